package nortania;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import com.miratra.encoding.io.CancelledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The 3-way merge window, the first commit's merge view: a {@link DiffPane} for the left and for the right file and
 * the {@link DiffTextView} of the merge file between them, whose change bars mark the changes of the left and of the
 * right file against it. The take actions of {@link DiffActions} take a change, a line, an inner-line change or the
 * selected text of a side into the merge file, from the pane with the caret; the merge file is edited by typing too.
 * The menu and the tool bar are built from the actions; the window's own go to the previous/next change or conflict
 * and save the merge file. Closing with unsaved changes asks first.
 */
final class MergeWindow implements ViewHandler, DiffController, DiffSession, ScrollHost, ChangeBarSource {
    static final ActionKey PREVIOUS_CHANGE = ActionKey.of("previousChange");
    static final ActionKey NEXT_CHANGE = ActionKey.of("nextChange");
    static final ActionKey PREVIOUS_CONFLICT = ActionKey.of("previousConflict");
    static final ActionKey NEXT_CONFLICT = ActionKey.of("nextConflict");
    static final ActionKey SAVE = ActionKey.of("saveMerge");

    @NotNull
    private final Shell shell;
    @NotNull
    private final MergeDocument document;
    @NotNull
    private final DiffPane leftPane;
    @NotNull
    private final DiffTextView mergeView;
    @NotNull
    private final DiffPane rightPane;
    @NotNull
    private final Label status;
    @NotNull
    private final String title;
    /** The text pane the take actions and the tool bar work in. */
    @NotNull
    private StyledText focused;
    /** The top line of each pane (left, merge, right) the others were scrolled to last. */
    private final int[] tops = new int[3];
    private boolean updating;

    MergeWindow(@NotNull Display display, @NotNull MergeDocument document, @NotNull SyncRegistry registry,
                @NotNull String leftTitle, @NotNull String rightTitle, int tabWidth) {
        this.document = document;
        final java.nio.file.Path name = document.getMergePath().getFileName();
        title = "Merge: " + (name != null ? name : document.getMergePath());
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(title);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);

        final ColorPalette palette = new DiffPalette(display, null);
        final LineAttacher attacher = new MetaLineTexts();
        final Composite panes = ControlFactory.createThemedPanel(shell);
        panes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftPane = new DiffPane(true, palette, this, this, this, panes, attacher);
        mergeView = DiffTextView.create(palette, this, this, panes, attacher);
        rightPane = new DiffPane(false, palette, this, this, this, panes, attacher);
        final LayoutBuilder grid = LayoutBuilder.forComposite(panes);
        final int headings = grid.addRow();
        final int row = grid.addFillRow();
        final int leftRuler = grid.addColumn2();
        grid.addColumn(1);
        final int leftColumn = grid.addFillColumn();
        grid.addColumn(1);
        final int mergeColumn = grid.addFillColumn();
        grid.addColumn(1);
        final int rightColumn = grid.addFillColumn();
        grid.addColumn(1);
        final int rightRuler = grid.addColumn2();
        grid.addControl(heading(panes, leftTitle), headings, leftColumn);
        grid.addControl(heading(panes, document.getMergePath().toString()), headings, mergeColumn);
        grid.addControl(heading(panes, rightTitle), headings, rightColumn);
        grid.addControl(leftPane.refreshLineState(), row, leftRuler);
        grid.addControl(leftPane.getTextView(), row, leftColumn);
        grid.addControl(mergeView.getTextView().getParent(), row, mergeColumn);
        grid.addControl(rightPane.getTextView(), row, rightColumn);
        grid.addControl(rightPane.refreshLineState(), row, rightRuler);
        // the panes scroll sideways together
        leftPane.linkScroll(rightPane, () -> { });
        rightPane.linkScroll(leftPane, () -> { });
        mergeView.setBarSource(this);

        final StyledText mergeText = mergeView.getTextView();
        mergeText.setEditable(true);
        mergeText.addListener(SWT.Modify, event -> mergeEdited());
        // typed or pasted line ends become the merge file's own
        mergeText.addListener(SWT.Verify, event -> {
            if (!updating && event.text != null) {
                event.text = event.text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(document.getLineSeparator()));
            }
        });
        mergeText.addListener(SWT.Paint, event -> scrolled(mergeText));
        focused = mergeText;
        for (StyledText text : new StyledText[] {leftPane.getTextView(), mergeText, rightPane.getTextView()}) {
            text.addListener(SWT.FocusIn, event -> focused = text);
            text.setTabs(tabWidth);
        }

        final ActionRegistry actions = new ActionRegistry();
        register(actions, PREVIOUS_CHANGE, () -> navigate(false, false), CompareImages.getPreviousImage());
        register(actions, NEXT_CHANGE, () -> navigate(true, false), CompareImages.getNextImage());
        register(actions, PREVIOUS_CONFLICT, () -> navigate(false, true), null);
        register(actions, NEXT_CONFLICT, () -> navigate(true, true), null);
        register(actions, SAVE, this::save, null);
        final MenuSection file = new MenuSection("File");
        file.addItem(SAVE, FileManagerActions.REGISTRY, actions);
        final MenuSection changes = new MenuSection("Changes");
        for (ActionKey key : new ActionKey[] {PREVIOUS_CHANGE, NEXT_CHANGE, PREVIOUS_CONFLICT, NEXT_CONFLICT}) {
            changes.addItem(key, FileManagerActions.REGISTRY, actions);
        }
        changes.addSeparator();
        FileCompareWindow.registerTakes(new DiffActions(mergeView, leftPane, rightPane, this), actions, changes);
        final ActionRunner menus = new ActionRunner();
        menus.add(file);
        menus.add(changes);
        menus.createMenus(actions, null, shell);
        FileCompareWindow.createToolBar(List.of(actions.getAction(PREVIOUS_CHANGE), actions.getAction(NEXT_CHANGE),
                                                actions.getAction(PREVIOUS_CONFLICT), actions.getAction(NEXT_CONFLICT),
                                                actions.getAction(LineActionKeys.RIGHT_LINE),
                                                actions.getAction(LineActionKeys.LEFT_LINE), actions.getAction(SAVE)),
                                        registry, shell, panes, () -> focused.setFocus());

        status = new Label(shell, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        shell.addListener(SWT.Close, this::closing);
        shell.setSize(1200, 750);
        show();
    }

    /**
     * The labels and keys of the merge window's own actions (the take actions' are {@link FileCompareWindow}'s).
     */
    static void registerActions(@NotNull ActionBuilder registry) {
        final String group = "Merge";
        registry.add(PREVIOUS_CHANGE, "Previous Change").setGroup(group).setKeys(SWT.ALT, SWT.ARROW_UP);
        registry.add(NEXT_CHANGE, "Next Change").setGroup(group).setKeys(SWT.ALT, SWT.ARROW_DOWN);
        registry.add(PREVIOUS_CONFLICT, "Previous Conflict").setGroup(group).setKeys(SWT.CTRL | SWT.ALT, SWT.ARROW_UP);
        registry.add(NEXT_CONFLICT, "Next Conflict").setGroup(group).setKeys(SWT.CTRL | SWT.ALT, SWT.ARROW_DOWN);
        registry.add(SAVE, "Save").setGroup(group).setKeys(KeyModifiers.PRIMARY, 'S');
    }

    private static void register(@NotNull ActionRegistry actions, @NotNull ActionKey key, @NotNull Runnable runnable,
                                 @Nullable Image image) {
        final Action action = new RunnableAction(null, runnable);
        action.setKey(key);
        action.setImage(image);
        actions.registerAction(action);
    }

    @NotNull
    private static Label heading(@NotNull Composite parent, @NotNull String text) {
        final Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        label.setToolTipText(text);
        return label;
    }

    /** Opens the window with the caret on the first change. */
    void open() {
        shell.open();
        if (!document.getModel().getLines().isEmpty()) {
            mergeView.revealChange((ConflictRange) document.getModel().getLines().get(0));
        }
        mergeView.getTextView().setFocus();
    }

    @NotNull
    Shell getShell() {
        return shell;
    }

    @NotNull
    @Override
    public ComparisonPane getComparison() {
        return document;
    }

    @Override
    public void runMerge(@NotNull Runnable merge, @Nullable Boolean side) {
        merge.run();
    }

    /** The document compares the merge file again itself after each take. */
    @Override
    public void refresh() {
    }

    @Override
    public void showComparison(@NotNull ComparisonPane comparison, boolean left) {
        show();
    }

    /** The keys are the actions' (the menu's). */
    @Override
    public boolean handleKey(Event event) {
        return false;
    }

    /** The panes have no meta lines. */
    @Override
    public void metaLineActivated(int line, @NotNull Object meta) {
    }

    @Override
    public void leftScrolled(int topPixel) {
        scrolled(leftPane.getTextView());
    }

    @Override
    public void rightScrolled(int topPixel) {
        scrolled(rightPane.getTextView());
    }

    /** Shows the change clicked in a change bar with the caret at its start. */
    @Override
    public void changeClicked(@NotNull ConflictRange change, boolean left) {
        mergeView.revealChange(change);
        mergeView.getTextView().setFocus();
    }

    /** Shows the document in the three panes, their carets and scroll positions kept. */
    private void show() {
        updating = true;
        try {
            final StyledText[] texts = {leftPane.getTextView(), mergeView.getTextView(), rightPane.getTextView()};
            final int[] carets = new int[3];
            final int[] topPixels = new int[3];
            for (int i = 0; i < 3; i++) {
                carets[i] = texts[i].getCaretOffset();
                topPixels[i] = texts[i].getTopPixel();
            }
            leftPane.setDiff(document.getView(true), document.getItems(true));
            mergeView.showDiff(document.getModel(), document.getModel().getLines(), true, false);
            rightPane.setDiff(document.getView(false), document.getItems(false));
            for (int i = 0; i < 3; i++) {
                texts[i].setCaretOffset(Math.min(carets[i], texts[i].getCharCount()));
                texts[i].setTopPixel(topPixels[i]);
            }
        }
        finally {
            updating = false;
        }
        int conflicts = 0;
        for (MergeChunk chunk : document.getChunks()) {
            if (chunk.getKind() == MergeChunk.Kind.CONFLICT) {
                conflicts++;
            }
        }
        final int count = document.getChunks().size();
        status.setText(count == 0 ? "No changes" : count + (count == 1 ? " change" : " changes") + ", "
                                                   + conflicts + (conflicts == 1 ? " conflict" : " conflicts"));
        shell.setText((document.isModified() ? "*" : "") + title);
    }

    private void mergeEdited() {
        if (updating) {
            return;
        }
        try {
            document.setMergeText(mergeView.getTextView().getText());
        }
        catch (CancelledException e) {
            return;
        }
        show();
    }

    /** Goes from the merge file's caret to the previous or next change, or conflict. */
    private void navigate(boolean forward, boolean conflictsOnly) {
        final StyledText text = mergeView.getTextView();
        boolean found;
        if (conflictsOnly) {
            final int line = text.getLineAtOffset(text.getCaretOffset());
            final List<MergeChunk> chunks = document.getChunks();
            ConflictRange target = null;
            for (int i = 0; i < chunks.size(); i++) {
                final int index = forward ? i : chunks.size() - 1 - i;
                final int from = chunks.get(index).getMergeFrom();
                if (chunks.get(index).getKind() == MergeChunk.Kind.CONFLICT && (forward ? from > line : from < line)) {
                    target = (ConflictRange) document.getModel().getLines().get(index);
                    break;
                }
            }
            found = target != null && mergeView.revealChange(target);
        }
        else {
            found = mergeView.revealNextChange(forward);
        }
        if (!found) {
            shell.getDisplay().beep();
        }
        text.setFocus();
    }

    /** Scrolls the other panes to the lines that stand for the top line of the pane, once it scrolled. */
    private void scrolled(@NotNull StyledText source) {
        final MergeSide from = side(source);
        final int top = source.getTopIndex();
        if (top == tops[from.ordinal()]) {
            return;
        }
        tops[from.ordinal()] = top;
        for (MergeSide side : MergeSide.values()) {
            if (side != from) {
                tops[side.ordinal()] = mapLine(from, side, top);
                shell.getDisplay().asyncExec(() -> {
                    if (!shell.isDisposed()) {
                        text(side).setTopIndex(tops[side.ordinal()]);
                        // where it could go: its painting then finds it not scrolled by the user
                        tops[side.ordinal()] = text(side).getTopIndex();
                    }
                });
            }
        }
    }

    @NotNull
    private MergeSide side(@NotNull StyledText text) {
        return text == leftPane.getTextView() ? MergeSide.left : text == rightPane.getTextView() ? MergeSide.right : MergeSide.unified;
    }

    @NotNull
    private StyledText text(@NotNull MergeSide side) {
        return side == MergeSide.left ? leftPane.getTextView() : side == MergeSide.right ? rightPane.getTextView() : mergeView.getTextView();
    }

    /** The line of the other side that stands for the line (inside a change: the same distance from its start). */
    private int mapLine(@NotNull MergeSide from, @NotNull MergeSide to, int line) {
        int shift = 0;
        for (MergeChunk chunk : document.getChunks()) {
            final int start = MergeDocument.from(chunk, from);
            if (start > line) {
                break;
            }
            final int end = MergeDocument.to(chunk, from);
            if (line < end) {
                return Math.min(MergeDocument.from(chunk, to) + line - start, Math.max(MergeDocument.to(chunk, to) - 1, MergeDocument.from(chunk, to)));
            }
            shift = MergeDocument.to(chunk, to) - end;
        }
        return Math.max(0, line + shift);
    }

    private boolean save() {
        try {
            document.save();
        }
        catch (IOException e) {
            MessageDialogs.showError(null, title, "Failed to save " + document.getMergePath() + ".",
                                     e.getMessage() != null ? e.getMessage() : e.toString(), false, new PanelContext(shell));
            return false;
        }
        show();
        return true;
    }

    private void closing(@NotNull Event event) {
        if (!document.isModified()) {
            return;
        }
        final int answer = ChoiceDialogs.choose(ConfirmDialog.QUESTION_ICON, null, title, "The merge file " + document.getMergePath()
                                                                                           + " has been changed. Save the changes?",
                                                null, List.of("Save", "Don't Save"), 0, new PanelContext(shell)).open();
        if (answer == ChoiceResult.CANCEL || answer == 0 && !save()) {
            event.doit = false;
        }
    }
}
