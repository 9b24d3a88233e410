/*
 * Compares two files whose sides are edited through two SideEditor objects, which also serve as
 * the line markers of their sides. load resets both editors and then reads the files through the
 * given reader. compareEdited rebuilds the shown FileContents with each modified editor's lines in
 * place of that side's text, keeps every other field, and diffs again.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comparison of two files shown in a compare window; each editable side is edited by its {@link SideEditor}.
 */
final class FileCompareModel extends ContentsModel {
    @NotNull
    private final SideEditor leftEditor;
    @NotNull
    private final SideEditor rightEditor;

    FileCompareModel(@NotNull CompareOptions options, @NotNull SideEditor leftEditor, @NotNull SideEditor rightEditor) {
        super(new ArrayList<>(), options, SyncAction.NONE);
        this.leftEditor = leftEditor;
        this.rightEditor = rightEditor;
    }

    @Nullable
    @Override
    protected HintFactory createLineMarker(boolean leftSide, @NotNull FileSource contents) {
        // Markers of the left text come from leftEditor, those of the right text from rightEditor.
        return leftSide ? leftEditor : rightEditor;
    }

    /**
     * Reads both files and compares them; edits not saved are dropped.
     *
     * @return whether the comparison changed
     */
    boolean load(@NotNull ContentReader reader, @NotNull Cancellation cancellation) throws ReadException {
        // Both editors are reset before updateContents, so neither carries edits into the new
        // comparison.
        leftEditor.reset();
        rightEditor.reset();
        return updateContents(reader, Attributes.EMPTY, null, false, true, cancellation);
    }

    /**
     * Compares the editors' texts again (after a take).
     *
     * @return whether the comparison changed
     */
    boolean compareEdited(@NotNull Cancellation cancellation) throws ReadException {
        final MergeResult shown = getContents();
        // Nothing shown, or contents that are not FileContents, leaves nothing to compare again;
        // false reports no change.
        if (shown == null || !(shown.getContents() instanceof FileContents)) {
            return false;
        }
        final FileContents before = (FileContents) shown.getContents();
        // The reader ignores its argument and returns a copy of the previous contents in which
        // only the two texts may differ.
        return updateContents(binary -> new FileContents(before.getPath(true), before.getPath(false),
                                                         edited(before.leftText, leftEditor), edited(before.rightText, rightEditor),
                                                         before.hidden, before.readOnly, before.getMimeType(),
                                                         before.sourceFile, before.targetFile,
                                                         before.leftAttributes, before.rightAttributes,
                                                         before.leftLabel, before.rightLabel,
                                                         before.leftAppendEol, before.rightAppendEol, before.binary),
                              Attributes.EMPTY, null, before.binary, true, cancellation);
    }

    @NotNull
    private static TextLines edited(@NotNull TextLines text, @NotNull SideEditor editor) {
        final List<String> lines = editor.getLines();
        // A side with no editor lines or no modification keeps its TextLines instance unchanged.
        if (lines == null || !editor.isModified()) {
            return text;
        }
        // The lines are copied into a new list, while the binary, size-exceeded and missing flags
        // and the encoding carry over.
        return new TextLines(new ArrayList<>(lines), text.isBinary(), text.isSizeExceeded(),
                             text.isMissing(), text.encoding);
    }
}
