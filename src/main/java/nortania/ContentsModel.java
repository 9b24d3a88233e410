/*
 * Holds the current comparison result for a pair of texts and rebuilds it when comparison
 * settings, the read-only flag or line visibility change. updateContents reads both sides through
 * a ContentReader and returns early when the text and settings match the previous result.
 * Otherwise it runs a line diff, tokenizes and aligns both sides, and builds a left layout, a
 * right layout and a unified layout in which each run of hidden lines collapses into one MetaBlock
 * entry. The state and contents fields are read and replaced under lock. The diff in setOptions
 * and updateContents runs outside the lock, and setContents publishes its result only if the
 * result it started from is still current.
 */
package nortania;

import static nortania.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import com.miratra.encoding.io.CancelledException;
import com.miratra.encoding.io.CodingErrorHandler;
import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.StreamSource;
import com.miratra.util.io.TextEncoding;
import com.miratra.util.io.TextUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ContentsModel {
	protected static final Logger log = LoggerFactory.getLogger("sc.changesview.model");

	/**
	 * Source of comparison settings. setOptions and updateContents read it again through
	 * toComparisonSettings, so changes to it take effect on the next call to either method.
	 */
	@NotNull
	private final CompareOptions revisions;
	@NotNull
	private final SyncAction threadGuard;
	/**
	 * Guards state and contents. setContents asserts that the caller holds it.
	 */
	private final Object lock;
	@NotNull
	private Settings state;
	@Nullable
	private MergeResult contents;

	protected ContentsModel(
					 @NotNull List list,
					 @NotNull CompareOptions revisions,
					 @NotNull SyncAction threadGuard
	) {
		this.lock = new Object();
		this.revisions = revisions;
		this.threadGuard = threadGuard;
		// The initial state uses the default context and default context settings, is not
		// read-only, and has fullText set to true.
		this.state = new Settings(list, revisions.toComparisonSettings(), Context.DEFAULT, false, ContextSettings.DEFAULT, true);
	}

	@Nullable
	protected HintFactory createLineMarker(boolean leftSide, @NotNull FileSource contents) {
		return null;
	}

	/**
	 * Reads both sides, then picks a coding error handler for each side whose text is empty or a
	 * single unterminated line. A missing handler is taken first from that side's EOL fallback
	 * provider and then from the other side. The left side is resolved first, so the right side
	 * can borrow a handler the left side itself just borrowed. Example: left is empty with no
	 * handler, leftEolFallback is null, and right has handler H. Left takes H, so canEdit is true
	 * and each side is editable if it is not binary and its flag is set.
	 */
	public static FileSource loadContents(
					@NotNull ContentsLoader contentLoader, @NotNull ErrorHandlerProvider leftProvider, @NotNull ErrorHandlerProvider rightProvider,
					@Nullable StreamSource leftCharset, @Nullable StreamSource rightCharset,
					@Nullable TextEncoding leftEol, @Nullable TextEncoding rightEol, @Nullable ErrorHandlerProvider leftEolFallback,
					@Nullable ErrorHandlerProvider rightEolFallback, boolean leftEditable, boolean rightEditable, @NotNull Cancellation cancellation,
					@NotNull ContentsFactory contentsFactory, boolean binary
	) throws ReadException {
		TextLines leftSide = readSide(contentLoader, leftProvider, leftCharset, leftEol, cancellation, binary);
		TextLines rightSide = readSide(contentLoader, rightProvider, rightCharset, rightEol, cancellation, binary);
		CodingErrorHandler leftErrorHandler = leftProvider.getErrorHandler();
		CodingErrorHandler rightErrorHandler = rightProvider.getErrorHandler();
		if (isErrorOrEmpty(leftSide)) {
			if (leftErrorHandler == null && leftEolFallback != null) {
				leftErrorHandler = leftEolFallback.getErrorHandler();
			}

			if (leftErrorHandler == null && rightErrorHandler != null) {
				leftErrorHandler = rightErrorHandler;
			}
		}

		if (isErrorOrEmpty(rightSide)) {
			if (rightErrorHandler == null && rightEolFallback != null) {
				rightErrorHandler = rightEolFallback.getErrorHandler();
			}

			if (rightErrorHandler == null && leftErrorHandler != null) {
				rightErrorHandler = leftErrorHandler;
			}
		}

		boolean canEdit = leftErrorHandler != null && rightErrorHandler != null;
		// The reason string is only passed on to the factory; the editable flags computed here do
		// not depend on it.
		String editDisabledReason = leftSide.encoding == TextEncoding.MIXED || rightSide.encoding == TextEncoding.MIXED ? "Not editable because of mixed line-endings." : null;
		// With no explicit EOL, text appended to a side uses the line-ending encoding detected for
		// that side.
		TextEncoding leftAppendEol = leftEol != null ? leftEol : leftSide.encoding;
		TextEncoding rightAppendEol = rightEol != null ? rightEol : rightSide.encoding;
		return contentsFactory.createFileContents(leftSide, rightSide, !leftSide.binary && canEdit && leftEditable, !rightSide.binary && canEdit && rightEditable, editDisabledReason, leftProvider, rightProvider, leftErrorHandler, rightErrorHandler, leftSide.encoding, rightSide.encoding, leftAppendEol, rightAppendEol, binary);
	}

	@Nullable
	public MergeResult getContents() {
		// The guard is applied before taking the lock, as in every public accessor here.
		this.threadGuard.apply();
		synchronized (this.lock) {
			return this.contents;
		}
	}

	@NotNull
	public Context getOptions() {
		this.threadGuard.apply();
		synchronized (this.lock) {
			return this.state.context;
		}
	}

	/**
	 * Recomputes line visibility for the given range and side from the current layout, then
	 * rebuilds the result from the stored alignment, source, diff items and hints without running
	 * a new diff. It does nothing when no contents are loaded. The current contents are passed as
	 * both the old result and the expected result, so the resolvers are kept and the update is
	 * accepted.
	 */
	public void changeVisibility(MergeSide change, int start, int end) {
		this.threadGuard.apply();
		synchronized (this.lock) {
			if (this.contents == null) {
				return;
			}
			LineVisibility filter = this.contents.layout.forSide(start, end, change);
			setContents(this.buildContents(
							this.contents.options,
							this.contents.source,
							this.contents.properties,
							this.contents.settings,
							this.contents,
							this.contents.version,
							this.contents.leftHint,
							this.contents.rightHint,
							filter,
							this.state
				),
							this.contents
			);
		}
	}

	/**
	 * Returns early when the flag is unchanged. Otherwise it stores the new flag and rebuilds the
	 * visibility filter, because LineVisibility.create takes readOnly into account. The filter is
	 * built from scratch, so visibility set earlier by changeVisibility is not carried over.
	 */
	public final void setReadOnly(boolean readOnly) {
		threadGuard.apply();
		synchronized (this.lock) {
			if (this.state.readOnly == readOnly) {
				return;
			}
			this.state = new Settings(this.state.items, this.state.config, this.state.context, readOnly, this.state.contextSettings, this.state.fullText);
			if (this.contents == null) {
				return;
			}
			setContents(this.buildContents(
							this.contents.options,
							this.contents.source,
							this.contents.properties,
							this.contents.settings,
							this.contents,
							this.contents.version,
							this.contents.leftHint,
							this.contents.rightHint,
							this.createLineFilter(this.contents, this.state),
							state
				),
							this.contents
			);
		}
	}

	public final boolean isReadOnly() {
		this.threadGuard.apply();
		synchronized (lock) {
			return this.state.readOnly;
		}
	}

	/**
	 * Passing a null expected result skips the obsolete check in setContents, so this clears
	 * whatever is current.
	 */
	public void clear() {
		log.info("Clearing contents");
		this.threadGuard.apply();
		synchronized (this.lock) {
			this.setContents(null, null);
		}
	}

	/**
	 * Returns false when nothing needs rebuilding. The new state is still stored when no contents
	 * are loaded, so a later update uses it.
	 */
	public final boolean setOptions(@NotNull Context options) throws ReadException {
		this.threadGuard.revert();
		Settings unbuiltState;
		MergeResult beforeContents;
		synchronized (this.lock) {
			ComparisonSettings config = this.revisions.toComparisonSettings();
			// The comparison settings are compared with equals, but the context is compared by
			// reference.
			if (config.equals(this.state.config) && options == this.state.context) {
				return false;
			}

			// Keeps its own reference to this state, so the computation below uses these settings
			// even if another call replaces state meanwhile.
			unbuiltState = new Settings(this.state.items, config, options, this.state.readOnly, this.state.contextSettings, this.state.fullText);
			this.state = unbuiltState;
			beforeContents = this.contents;
			if (beforeContents == null) {
				return false;
			}
		}

		// Runs outside the lock so a long diff does not block readers. It re-diffs the previously
		// loaded source and keeps its version.
		MergeResult afterContents = this.computeContents(
						beforeContents.getContents(),
						beforeContents.properties,
						unbuiltState,
						beforeContents,
						beforeContents.version,
						unbuiltState.context,
						unbuiltState.config,
						null,
						Cancellation.NONE
		);

		// If another update replaced the contents meanwhile, setContents logs and discards this
		// result, yet the method still returns true.
		synchronized (this.lock) {
			this.setContents(afterContents, beforeContents);
		}
		return true;
	}

	/**
	 * A null reader clears the contents and returns whether anything was loaded. Otherwise it
	 * refreshes state with the current comparison settings and the given context, or the stored
	 * context when none is given. It then reads the contents and returns false if they match the
	 * previous result. Each new result gets version 0. If the reader yields null, null is
	 * published.
	 */
	protected final boolean updateContents(
					@Nullable ContentReader reader,
					@NotNull Attributes attributes,
					@Nullable Context options,
					boolean binary,
					boolean updateSettings,
					@NotNull Cancellation cancellation
	) throws ReadException {
		this.threadGuard.revert();
		MergeResult beforeContents;
		Settings unbuiltState;
		synchronized (this.lock) {
			beforeContents = this.contents;
			if (reader == null) {
				boolean found = this.contents != null;
				this.setContents(null, null);
				return found;
			}

			if (options == null) {
				options = this.state.context;
			}

			this.state = new Settings(this.state.items, this.revisions.toComparisonSettings(), options, this.state.readOnly, this.state.contextSettings, this.state.fullText);
			unbuiltState = this.state;
		}

		// Reading happens outside the lock and may throw ReadException.
		FileSource contents = reader.read(binary);
		FileSource beforeSource = null;
		if (beforeContents != null) {
			beforeSource = beforeContents.getContents();
		}

		// The update is skipped only when both sources exist, sameContents holds, the recursive
		// flags match, the stored diff settings equal the current ones by isSameSettings, and the
		// caller did not ask for a settings update.
		if (beforeSource != null && contents != null && sameContents(contents, beforeSource) && contents.recursive == beforeSource.recursive && ComparisonSettings.isSameSettings(beforeContents.diffOptions.config, this.state.config) && !updateSettings) {
			return false;
		} else {
			this.threadGuard.revert();
			MergeResult afterContents = null;
			if (contents != null) {
				afterContents = this.computeContents(contents, attributes, unbuiltState, beforeContents, 0, options, this.state.config, null, cancellation);
			}

			log.info("Updating contents to " + afterContents);
			synchronized (this.lock) {
				this.setContents(afterContents, beforeContents);
				return true;
			}
		}
	}

	/**
	 * Diffs the two sides, then tokenizes each side's lines into spans for the current context.
	 * Per-line additions from the diff are collected into slot arrays. All of these are combined
	 * into a DiffAlignment, from which the visibility filter and the final MergeResult are built.
	 */
	private MergeResult computeContents(
					@NotNull FileSource contents,
					@NotNull Attributes properties,
					@NotNull Settings settings,
					@Nullable MergeResult oldContents,
					int version,
					@NotNull Context options,
					@NotNull ComparisonSettings config,
					@Nullable LayoutTransform lineFilterTransformer,
					@NotNull Cancellation cancellation
	) throws ReadException {
		threadGuard.revert();
		Pair<ListBinding, SlotFiller> compareResult = computeDiff(contents, config, cancellation);
		List leftText = contents.getLeftText().getLines();
		List rightText = contents.getRightText().getLines();
		Span[][] leftSpans = SpanSource.toSpans(Tokenizer.tokenize(new StringListAdapter(leftText), options, false));
		Span[][] rightSpans = SpanSource.toSpans(Tokenizer.tokenize(new StringListAdapter(rightText), options, false));
		List deletes = compareResult.first.getItems();
		int leftSize = leftText.size();
		int rightSize = rightText.size();
		// One slot per line on each side. A slot stays null unless fillSlots stores an addition
		// for that line index.
		List[] sourceMark = newListArray(leftSize);
		List[] targetMark = newListArray(rightSize);
		SlotFiller diffAddition = compareResult.second;
		if (diffAddition != null) {
			diffAddition.fillSlots((i, addition) -> {
				sourceMark[i] = addition;
			}, (i, addition) -> {
				targetMark[i] = addition;
			}, leftSize, rightSize);
		}

		ListBinding listBinding = new ListBinding(deletes, compareResult.first.getSource());
		DiffAlignment aligned = DiffAlignment.align(
						leftText, rightText, leftSpans, rightSpans, deletes,
						sourceMark, targetMark, options, properties);
		// The alignment must reproduce each side's original lines exactly; the layouts built later
		// rely on this.
		Assertions.assertTrue(aligned.getTexts(true).equals(leftText));
		Assertions.assertTrue(aligned.getTexts(false).equals(rightText));
		HintFactory allowSourceMark = getSideMark(contents, true);
		HintFactory allowTargetMark = getSideMark(contents, false);
		// The default filter depends on the diff items, the read-only flag and the context
		// settings; an optional transformer may replace it.
		LineVisibility filter = LineVisibility.create(aligned, deletes, settings.readOnly, settings.contextSettings);
		if (lineFilterTransformer != null) {
			filter = lineFilterTransformer.transform(aligned, filter);
		}

		return buildContents(aligned, contents, properties, listBinding, oldContents, version, allowSourceMark, allowTargetMark, filter, settings);
	}

	/**
	 * Caller must hold lock. A non-null oldContents acts as an identity check: the new value is
	 * stored only if oldContents is still the current value. A null oldContents stores
	 * unconditionally. Example: setOptions starts from A, updateContents publishes B meanwhile,
	 * and then setContents(C, A) finds A != B and keeps B.
	 */
	private void setContents(@Nullable MergeResult contents, @Nullable MergeResult oldContents) {
		assertTrue(Thread.holdsLock(this.lock));
		if (log.isDebugEnabled()) {
			// At debug level, logs up to five caller frames, excluding setContents itself, each as
			// SimpleClassName.method:line.
			List<StackTraceElement> stack = Arrays.asList((new Exception()).getStackTrace());
			if (stack.size() > 1) {
				stack = stack.subList(1, stack.size());
			}

			if (stack.size() > 5) {
				stack = stack.subList(0, 5);
			}

			log.debug("Setting contents " + contents + " [" + (String) stack.stream().map(e -> {
				String qn = e.getClassName();
				return qn.substring(qn.lastIndexOf(".") + 1) + "." + e.getMethodName() + ":" + e.getLineNumber();
			}).collect(Collectors.joining(",")) + "]");
		}

		if (oldContents != null && oldContents != this.contents) {
			log.warn("Skipping update of obsolete contents " + this.contents + ", current contents: " + this.contents);
		} else {
			this.contents = contents;
		}
	}

	@Nullable
	private HintFactory getSideMark(FileSource contents, boolean leftSide) {
		boolean filter = leftSide && !contents.hidden || !leftSide && !contents.readOnly;
		if (filter) {
			return null;
		} else {
			TextLines side = leftSide ? contents.leftText : contents.rightText;
			if (!side.isBinary() && !side.isSizeExceeded() && !side.isMissing()) {
				return this.createLineMarker(leftSide, contents);
			} else {
				return null;
			}
		}
	}

	@NotNull
	private static TextLines readSide(@NotNull ContentsLoader contentLoader, @NotNull ErrorHandlerProvider errorHandlerProvider, @Nullable StreamSource encodingMode,
																 @Nullable TextEncoding eolMode, @NotNull Cancellation cancellation, boolean binary
	) throws ReadException {
		try {
			int targetSize = !binary ? FileCompareSettings.compareWindowMaxFileSize.getValue() : 0;
			BinaryFileInfo info = BinaryFileInfo.load(errorHandlerProvider, encodingMode, eolMode, !binary ? contentLoader.probe(errorHandlerProvider, encodingMode) : null, false, targetSize, cancellation);
			return new TextLines(info.getLines(), info.isBinary(), info.isSizeExceeded(), !info.getHasFile(), info.getEncoding());
		} catch (IOException e) {
			log.error(e.getMessage(), e);
			return readErrorSide(e);
		}
	}

	@NotNull
	private static TextLines readErrorSide(IOException ex) {
		Throwable cause = Exceptions.rootCause(ex);
		return new TextLines(Arrays.asList("Error reading file\n", "\n", "Details: " + cause.getMessage()), false, false, true, TextEncoding.NONE);
	}

	@NotNull
	private static MergeResult buildContents(@NotNull DiffAlignment aligned, @NotNull FileSource file, @NotNull Attributes properties,
						 ListBinding deletesSource, @Nullable MergeResult oldContents, int version,
																					 @Nullable HintFactory sideMark, @Nullable HintFactory marker, @NotNull LineVisibility filter,
																					 @NotNull Settings settings
	) {
		List deletes = deletesSource.getItems();
		TextLines leftFile = file.getLeftText();
		TextLines rightFile = file.getRightText();
		boolean keepMapping = oldContents != null && oldContents.source.isSameAs(file);
		LineView sides = aligned.getLineView(true);
		LineView left = aligned.getLineView(false);
		LineView both = aligned.getUnifiedView();
		LineLayout sidesLines = buildLines(sides, filter, keepMapping ? oldContents.leftSide.resolver : new Resolver(settings.items), true, false);
		LineLayout leftLines = buildLines(left, filter, keepMapping ? oldContents.rightSide.resolver : new Resolver(settings.items), false, true);
		LineLayout bothLines = buildLines(both, filter, keepMapping ? oldContents.merged.resolver : new Resolver(settings.items), true, true);
		assertTrue(Arrays.equals(sidesLines.compactMap, sidesLines.lineMap));
		assertTrue(Arrays.equals(leftLines.compactMap, leftLines.rightMap));
		// One list of side ranges is computed from both layouts and shared by both DiffSide
		// objects. Unchanged ranges stay in the full list but are dropped from the list used for
		// line marks.
		List<Range> sideChanges = computeChanges(deletes, sidesLines, leftLines);
		List<Range> filteredSideChanges = sideChanges.stream().filter(r -> r.getKind() != ChangeKind.unchanged).collect(Collectors.toList());
		List<ConflictRange> bothChanges = computeLineChanges(deletes, bothLines);
		List<ConflictRange> filteredBothChanges = bothChanges.stream().filter(r -> r.getKind() != ChangeKind.unchanged).collect(Collectors.toList());
		// Marks are indexed by displayed entry, so the bound is the entry count of each layout,
		// not its source line count.
		ChunkMap sideMarks = collectLineMarks(filteredSideChanges, true, sidesLines.texts.length);
		ChunkMap leftMarks = collectLineMarks(filteredSideChanges, false, leftLines.texts.length);
		DiffSide sideSide = new DiffSide(
						sidesLines.kinds,
						sidesLines.ids,
						Assertions.assertNotNull(sidesLines.sideMap),
						Assertions.assertNotNull(sidesLines.compactMap),
						sidesLines.texts,
						sidesLines.metas,
						sideMarks,
						sideMark != null,
						true,
						sideChanges,
						Assertions.assertNotNull(sidesLines.resolver),
						aligned
		);
		DiffSide rightSide = new DiffSide(
						leftLines.kinds,
						leftLines.ids,
						Assertions.assertNotNull(leftLines.sideMap),
						Assertions.assertNotNull(leftLines.compactMap),
						leftLines.texts,
						leftLines.metas,
						leftMarks,
						marker != null,
						false,
						sideChanges,
						Assertions.assertNotNull(leftLines.resolver),
						aligned
		);
		MergedSequence merged = new MergedSequence(
						bothLines.kinds,
						bothLines.ids,
						bothLines.sideMap,
						bothLines.compactMap,
						bothLines.texts,
						bothLines.metas,
						bothChanges,
						filteredBothChanges,
						Assertions.assertNotNull(bothLines.resolver),
						aligned
		);
		// The binary, size and missing flags of the result are true if either side has them.
		boolean binary = leftFile.isBinary() || rightFile.isBinary();
		boolean sizeExceeded = leftFile.isSizeExceeded() || rightFile.isSizeExceeded();
		boolean missing = leftFile.isMissing() || rightFile.isMissing();
		return new MergeResult(
						file,
						deletesSource,
						aligned.getOwner(),
						aligned,
						properties,
						version,
						binary,
						sizeExceeded,
						missing,
						file.getCharset(),
						file.getMimeType(),
						filteredSideChanges,
						sideChanges,
						sideSide,
						rightSide,
						merged,
						sideMark,
						marker,
						filter,
						settings
		);
	}

	private static ChunkMap collectLineMarks(List conflicts, boolean left, int lineCount) {
		ChunkMap marks = ChunkMap.create();
		if (conflicts == null) {
			return marks;
		} else {
			Iterator i = conflicts.iterator();

			while (true) {
				while (i.hasNext()) {
					Range conflict = (Range) i.next();
					int from = conflict.getStart(left);
					int to = conflict.getEnd(left);
					assertTrue(from >= 0 && from <= lineCount && to >= 0 && to <= lineCount);
					if (to <= from) {
						if (from < lineCount) {
							marks.add(from, conflict);
						}

						if (to > 0) {
							marks.add(to - 1, conflict);
						}
					} else {
						for (int line = from; line < to; ++line) {
							marks.add(line, conflict);
						}
					}
				}

				return marks;
			}
		}
	}

	/**
	 * True for no lines or a single line without a line separator. Example: ["abc"] gives true,
	 * while ["abc\n"] gives false.
	 */
	private static boolean isErrorOrEmpty(TextLines contents) {
		List lines = contents.getLines();
		return lines.isEmpty() ? true : lines.size() == 1 && !TextUtil.endsWithLineSeparator((String) lines.get(0));
	}

	/**
	 * Compares line lists and the binary, size-exceeded and missing flags; the encoding is not
	 * compared.
	 */
	private static boolean sameSide(TextLines left, TextLines right) {
		return left.lines.equals(right.lines) && left.isBinary() == right.isBinary() && left.isSizeExceeded() == right.isSizeExceeded() && left.isMissing() == right.isMissing();
	}

	/**
	 * Equal only if getContent matches by Objects.equals and both left sides and both right sides
	 * pass sameSide.
	 */
	private static boolean sameContents(FileSource left, FileSource right) {
		if (!Objects.equals(left.getContent(), right.getContent())) {
			return false;
		} else {
			TextLines leftText = left.getLeftText();
			TextLines rightText = right.getLeftText();
			if (!sameSide(leftText, rightText)) {
				return false;
			} else {
				TextLines leftTextRight = left.getRightText();
				TextLines rightTextRight = right.getRightText();
				return sameSide(leftTextRight, rightTextRight);
			}
		}
	}

	@NotNull
	private static Pair<ListBinding, SlotFiller> computeDiff(@NotNull FileSource contents, @NotNull ComparisonSettings settings, @NotNull Cancellation cancellation) throws ReadException {
		TextLines leftText = contents.getLeftText();
		TextLines rightText = contents.getRightText();
		if (leftText.isMissing() || rightText.isMissing()) {
			return new Pair<>(new ListBinding(null, settings), null);
		} else if (leftText.isBinary() != rightText.isBinary()) {
			return new Pair<>(new ListBinding(null, settings), null);
		} else {
			String[] leftTextData = leftText.toArray();
			String[] rightTextData = rightText.toArray();
			LineInput input = new LineInput(leftTextData, rightTextData);
			LineComparator comparator = settings.getComparator();
			DiffLimits diffLimits = settings.getLimits();

			try {
				DiffRunner runner = new DiffRunner(input, comparator, () -> {
					if (cancellation.isCancelled()) {
						// Thrown from inside the diff callbacks and converted to ReadException
						// below, so callers see cancellation as a read failure.
						throw new CancelledException();
					}
				}, diffLimits.getLimit());
				List diffResult = runner.compute();
				Pair result = LineDiff.compute(leftTextData, rightTextData, diffResult, settings, () -> {
					if (cancellation.isCancelled()) {
						throw new CancelledException();
					}
				});
				return new Pair<>(new ListBinding((List) result.first, settings), (SlotFiller) result.second);
			} catch (CancelledException e) {
				throw new ReadException(e);
			}
		}
	}

	@NotNull
	private static LineVisibility createLineFilter(MergeResult contents, Settings settings) {
		LineVisibility transform = LineVisibility.create(contents.options, contents.settings.getItems(), settings.readOnly, settings.contextSettings);
		return transform;
	}

	@NotNull
	private static LineLayout buildLines(@NotNull LineView lines, @NotNull LineVisibility filter, @Nullable Resolver resolver, boolean left, boolean right) {
		int lineCount = lines.getLineCount();
		List kinds = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();
		List texts = new ArrayList<>();
		List metas = new ArrayList<>();
		int[] sideMap = left ? newFilledArray(lines.getLeftCount(), -1) : null;
		int[] rightMap = right ? newFilledArray(lines.getRightCount(), -1) : null;
		int[] lineMap = newFilledArray(lines.getLineCount(), -1);
		// -1 means no hidden run is open.
		int hiddenStart = -1;
		boolean hasConflicts = false;

		for (int line = 0; line < lineCount; ++line) {
			int lineIndex = lines.getLineIndex(line);
			if (!filter.isVisible(lineIndex)) {
				if (hiddenStart == -1) {
					hiddenStart = line;
				}
			} else {
				// Flushes any pending hidden run first, so the block comes before this visible
				// line.
				addMetaBlock(hiddenStart, line, lineCount, kinds, ids, texts, metas, lines, sideMap, rightMap, lineMap);
				fillMapping(line, lines, sideMap, texts.size(), true);
				fillMapping(line, lines, rightMap, texts.size(), false);
				lineMap[line] = texts.size();
				Object[] markers = lines.getMarkers(line);
				String text = lines.getText(line);
				// Every non-final entry must end with a newline so the joined texts keep line
				// boundaries. The assertion allows a missing terminator only on a side's last line
				// or on a line absent from a side. A line followed by markers also gets one, so
				// its meta entries start on a fresh line.
				if (line < lineCount - 1 && !endsWithNewline(text)) {
					assertTrue(lines.getLeftLineNumber(line) == -1 || lines.getLeftLineNumber(line) == lines.getLeftCount() - 1 || lines.getRightLineNumber(line) == -1 || lines.getRightLineNumber(line) == lines.getRightCount() - 1);
					text = text + "\n";
				} else if (markers.length > 0 && !endsWithNewline(text)) {
					text = text + "\n";
				}

				kinds.add(SegmentKind.text);
				ids.add(lineIndex);
				texts.add(text);
				metas.add(null);
				int last = markers.length;

				for (int i = 0; i < last; ++i) {
					Object marker = markers[i];
					kinds.add(SegmentKind.meta);
					ids.add(-1);
					// The last marker of the last line gets empty text so the output does not end
					// with an extra newline.
					if (i >= last - 1 && line >= lineCount - 1) {
						texts.add("");
					} else {
						texts.add("\n");
					}

					metas.add(marker);
					// Marker entries have no view line mapped to them, so this flag lets
					// invertMapping accept gaps.
					hasConflicts = true;
				}

				hiddenStart = -1;
			}
		}

		// Closes a trailing hidden run; because line equals lineCount, that block's text is empty.
		addMetaBlock(hiddenStart, lineCount, lineCount, kinds, ids, texts, metas, lines, sideMap, rightMap, lineMap);
		int[] compact = invertMapping(lineMap, kinds.size(), hasConflicts);
		if (resolver != null) {
			resolver = remapLines(resolver, (int) kinds.size(), lineMap, compact);
		}

		return new LineLayout((int) kinds.size(), (SegmentKind[]) kinds.toArray((i) -> new SegmentKind[i]), ids.stream().mapToInt(Integer::intValue).toArray(), compact, lineMap, (String[]) texts.toArray((i) -> new String[i]), metas.toArray((i) -> new Object[i]), sideMap, rightMap, resolver);
	}


	@NotNull
	private static Resolver remapLines(@NotNull Resolver lines, int length, @NotNull int[] lineMap, int[] fullMap) {
		Resolver resolver = new Resolver(lines.keys);

		for (SourceKey key : lines.keys) {
			Location location = lines.resolve(key);
			if (location != null) {
				int index = Math.min(location.index, lineMap.length - 1);
				int newIndex = lineMap[index];
				assertTrue(newIndex < length);

				for (int last = location.count; newIndex < fullMap.length - 1 && last > 0 && fullMap[newIndex + 1] == -1; --last) {
					++newIndex;
				}

				resolver.resolve(key, newIndex, index, location.count);
			}
		}

		return resolver;
	}

	/**
	 * reverse[j] is the first view line mapped to entry j, or -1 when none is. Without gaps, the
	 * forward map may grow by at most one per step and every entry must be hit. Example: map [0,
	 * 1, 1, 2] with length 3 gives [0, 1, 3].
	 */
	private static int[] invertMapping(int[] map, int length, boolean allowGaps) {
		int[] reverse = newFilledArray(length, -1);

		for (int i = 0; i < map.length; ++i) {
			int j = map[i];
			assertTrue(j >= 0);
			if (!allowGaps) {
				assertTrue(i == 0 || map[i] <= map[i - 1] + 1);
			}

			if (reverse[j] == -1) {
				reverse[j] = i;
			}
		}

		for (int i = 1; i < reverse.length; ++i) {
			int j = reverse[i];
			assertTrue(allowGaps && j == -1 || j >= 0 && reverse[i - 1] < j);
		}

		return reverse;
	}

	/**
	 * Records the entry index for the side line of a view line. Lines absent on that side (-1) are
	 * skipped, and each side line may be mapped only once.
	 */
	private static void fillMapping(int line, @NotNull LineView lines, @Nullable int[] map, int newIndex, boolean left) {
		if (map == null) {
			return;
		} else if (line >= 0 && line < lines.getLineCount()) {
			int index = left ? lines.getLeftLineNumber(line) : lines.getRightLineNumber(line);
			if (index < 0) {
				return;
			} else {
				assertTrue(map[index] == -1);
				map[index] = newIndex;
			}
		}
	}

	// Collapses the hidden run [hiddenStart, line) into a single meta entry and maps its lines onto it.
	private static void addMetaBlock(int hiddenStart, int line, int lineCount, @NotNull List kinds, @NotNull List ids, @NotNull List texts, @NotNull List metas, @NotNull LineView lines, @Nullable int[] sideMap, @Nullable int[] rightMap, @NotNull int[] lineMap) {
		// A run needs at least one line. Its entry text is "\n" except at the end of the view,
		// where it is empty.
		if (hiddenStart != -1 && line - hiddenStart >= 1) {
			boolean newLine = line < lineCount;
			int start = texts.size();
			int i;
			int leftLine;
			if (sideMap != null) {
				for (i = hiddenStart; i < line; ++i) {
					leftLine = lines.getLeftLineNumber(i);
					if (leftLine >= 0) {
						sideMap[leftLine] = start;
					}
				}
			}

			if (rightMap != null) {
				for (i = hiddenStart; i < line; ++i) {
					leftLine = lines.getRightLineNumber(i);
					if (leftLine >= 0) {
						rightMap[leftLine] = start;
					}
				}
			}

			for (i = hiddenStart; i < line; ++i) {
				lineMap[i] = start;
			}

			kinds.add(SegmentKind.meta);
			ids.add(-1);
			texts.add(newLine ? "\n" : "");
			metas.add(new MetaBlock(line - hiddenStart, hiddenStart, line));
		}
	}

	private static boolean endsWithNewline(String s) {
		return s.endsWith("\n") || s.endsWith("\r") || s.endsWith("\r\n");
	}

	@NotNull
	private static int[] newFilledArray(int size, int fill) {
		int[] ints = new int[size];
		Arrays.fill(ints, fill);
		return ints;
	}

	/**
	 * Turns diff items into ranges over displayed entries on both sides, with unchanged ranges in
	 * the gaps and ids numbered in order. Diff ends are inclusive, so to = from - 1 means an empty
	 * side. Example with identity maps, 6 left and 4 right entries, and one removal with left 2..3
	 * and right 2..1: unchanged [0,2)/[0,2), removed [2,4)/[2,2), unchanged [4,6)/[2,4).
	 */
	private static List computeChanges(@Nullable List deletes, LineLayout left, LineLayout right) {
		int[] lineMap = left.lineMap;
		int srcLength = left.size;
		int[] rightMap = right.rightMap;
		int dstLength = right.size;
		if (deletes == null) {
			return Collections.singletonList(new Range(0, 0, srcLength, 0, dstLength, ChangeKind.unchanged, null));
		} else {
			List temp = new ArrayList<>();
			int lastLeftTo = -1;
			int lastRightTo = -1;
			int nextId = 0;

			for (Iterator i$ = deletes.iterator(); i$.hasNext(); ) {
				DiffRange c = (DiffRange) i$.next();
				int leftFrom = c.getLeftFrom();
				int rightFrom = c.getRightFrom();
				int leftTo = c.getLeftTo();
				int rightTo = c.getRightTo();
				int leftCount = leftTo - leftFrom + 1;
				int rightCount = rightTo - rightFrom + 1;
				int mappedLeftFrom = mapIndex(leftFrom, lineMap, srcLength);
				int mappedRightFrom = mapIndex(rightFrom, rightMap, dstLength);
				assertTrue(mappedLeftFrom >= 0 && mappedRightFrom >= 0);
				int mappedLeftTo = mapEnd(leftFrom, leftTo, mappedLeftFrom, lineMap, left.sideMap);
				int mappedRightTo = mapEnd(rightFrom, rightTo, mappedRightFrom, rightMap, right.sideMap);
				assertTrue((mappedLeftTo >= 0 || mappedLeftTo == -1 && leftTo < leftFrom) && (mappedRightTo >= 0 || mappedRightTo == -1 && rightTo < rightFrom));
				// Unchanged lines before this change must advance both sides; a right side that
				// does not advance means the two maps disagree.
				if (mappedLeftFrom > lastLeftTo + 1) {
					if (mappedRightFrom <= lastRightTo) {
						throw new MappingException("rightFrom > lastRight: leftFrom=" + mappedLeftFrom + ";leftTo=" + mappedLeftTo + ";rightFrom=" + mappedRightFrom + ";rightTo=" + mappedRightTo + ";lastLeft=" + lastLeftTo + ";lastRight=" + lastRightTo);
					}

					temp.add(new Range(nextId++, lastLeftTo + 1, mappedLeftFrom, lastRightTo + 1, mappedRightFrom, ChangeKind.unchanged, null));
				}

				ChangeKind kind;
				if (leftCount == 0) {
					assertTrue(rightCount > 0);
					kind = ChangeKind.added;
				} else if (rightCount == 0) {
					kind = ChangeKind.removed;
				} else {
					kind = ChangeKind.modified;
				}

				temp.add(new Range(nextId++, mappedLeftFrom, mappedLeftTo + 1, mappedRightFrom, mappedRightTo + 1, kind, wrapChange(c)));
				lastLeftTo = mappedLeftTo;
				lastRightTo = mappedRightTo;
			}

			// When only the left side has entries left over, the last left entry must be the empty
			// trailing text of a final meta entry.
			if (lastLeftTo < srcLength - 1) {
				if (lastRightTo < dstLength - 1) {
					temp.add(new Range(nextId, lastLeftTo + 1, srcLength, lastRightTo + 1, dstLength, ChangeKind.unchanged, null));
				} else {
					boolean applied = "".equals(left.texts[left.texts.length - 1]);
					assertTrue(lastLeftTo == -1 || applied);
				}
			}

			return temp;
		}
	}

	/**
	 * Maps each diff item to one contiguous run in the unified view, with removed entries first
	 * and added entries after them. The ConflictRange holds the start, the point where the added
	 * part begins, and the end, and the gaps between runs become unchanged ranges. Inclusive ends
	 * are clamped to the map lengths, and null diff items give an empty list.
	 */
	private static List computeLineChanges(@Nullable List deletes, LineLayout resolver) {
		if (deletes == null) {
			return Collections.emptyList();
		} else {
			int[] lineMap = resolver.lineMap;
			int[] rightMap = resolver.rightMap;
			int fullLength = resolver.size;
			List temp = new ArrayList<>();
			int lastLineEnd = 0;
			int nextId = 0;

			for (Iterator i$ = deletes.iterator(); i$.hasNext(); ) {
				DiffRange c = (DiffRange) i$.next();
				int srcAt = c.getLeftFrom();
				int dstAt = c.getRightFrom();
				int mappedSrcAt = Math.min(c.getLeftTo(), lineMap.length - 1);
				int mappedDstAt = Math.min(c.getRightTo(), rightMap.length - 1);
				int srcLen = mappedSrcAt - srcAt + 1;
				int dstLen = mappedDstAt - dstAt + 1;
				int srcFrom = mapIndex(srcAt, lineMap, fullLength);
				int dstFrom = mapIndex(dstAt, rightMap, fullLength);
				int srcTo = mapEnd(srcAt, mappedSrcAt, srcFrom, lineMap, resolver.sideMap);
				int dstTo = mapEnd(dstAt, mappedDstAt, dstFrom, rightMap, resolver.sideMap);
				int changeFrom;
				int rightFrom;
				int changeTo;
				ChangeKind type;
				if (srcLen > 0 && dstLen > 0) {
					assertTrue(srcFrom < dstTo);
					// The removed entries must end immediately before the added entries begin.
					assertTrue(srcFrom <= srcTo && srcTo == dstFrom - 1 && dstFrom <= dstTo);
					changeFrom = srcFrom;
					rightFrom = dstFrom;
					changeTo = dstTo + 1;
					type = ChangeKind.modified;
				} else if (srcLen > 0 && dstLen == 0) {
					assertTrue(srcFrom <= srcTo);
					assertTrue(dstFrom > dstTo);
					changeFrom = srcFrom;
					// The added part starts at the end of the range, so it is empty.
					rightFrom = changeTo = srcTo + 1;
					type = ChangeKind.removed;
				} else {
					if (srcLen != 0 || dstLen <= 0) {
						throw new IllegalValueException();
					}

					assertTrue(dstFrom <= dstTo);
					assertTrue(srcFrom > srcTo);
					rightFrom = dstFrom;
					changeFrom = dstFrom;
					changeTo = dstTo + 1;
					type = ChangeKind.added;
				}

				if (changeFrom > lastLineEnd) {
					temp.add(new ConflictRange(nextId++, lastLineEnd, lastLineEnd, changeFrom, ChangeKind.unchanged, null));
				}

				temp.add(new ConflictRange(nextId++, changeFrom, rightFrom, changeTo, type, wrapChange(c)));
				lastLineEnd = changeTo;
			}

			if (lastLineEnd < fullLength) {
				temp.add(new ConflictRange(nextId, lastLineEnd, lastLineEnd, fullLength, ChangeKind.unchanged, null));
			}

			return temp;
		}
	}

	/**
	 * An index one past the last line stands for the end position and maps to defaultIndex, which
	 * lets insertions at the end of a side be placed.
	 */
	private static int mapIndex(int index, int[] map, int defaultIndex) {
		return index == map.length ? defaultIndex : map[index];
	}

	/**
	 * For an empty side (to = from - 1), returns fromIndex - 1 so the range is empty. Otherwise it
	 * starts from forward[to] and extends over following entries whose backward value is -1, such
	 * as marker entries.
	 */
	private static int mapEnd(int from, int to, int fromIndex, int[] forward, int[] backward) {
		assertTrue(from <= to + 1);
		int toIndex;
		if (to < from) {
			toIndex = fromIndex - 1;
		} else {
			for (toIndex = forward[to]; toIndex < backward.length - 1 && backward[toIndex + 1] == -1; ++toIndex) {
				;
			}
		}

		return toIndex;
	}

	@NotNull
	private static ChangeDetails wrapChange(DiffRange details) {
		return new ChangeDetails(details);
	}

	@NotNull
	private static List[] newListArray(int length) {
		return new List[length];
	}
}
