package nortania;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;

import com.miratra.encoding.io.CancelledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The 3-way merge window: the left file, the merge file (editable) and the right file side by side, the changes of
 * the left and of the right file against the merge file marked (conflicts in their own colour). The toolbar takes the
 * left or the right side of the current change or line, or all of a side's changes, goes to the previous/next change
 * (Alt+Up/Alt+Down, F7/Shift+F7) or conflict (Ctrl+Alt+Up/Down), and saves the merge file (Ctrl+S); closing with
 * unsaved changes asks first.
 */
final class MergeWindow {
    @NotNull
    private final Shell shell;
    @NotNull
    private final MergeDocument document;
    @NotNull
    private final StyledText leftText;
    @NotNull
    private final StyledText mergeText;
    @NotNull
    private final StyledText rightText;
    @NotNull
    private final Label status;
    @NotNull
    private final Color leftColor;
    @NotNull
    private final Color rightColor;
    @NotNull
    private final Color bothColor;
    @NotNull
    private final Color conflictColor;
    @NotNull
    private final Color markColor;
    @NotNull
    private final String title;
    @NotNull
    private final PaneView leftView;
    @NotNull
    private final PaneView mergeView;
    @NotNull
    private final PaneView rightView;
    @NotNull
    private final SelectionSync leftSync;
    @NotNull
    private final SelectionSync rightSync;
    /** Where the focus goes after the take running. */
    @NotNull
    private FocusMode takeFocus = FocusMode.KEEP;
    private boolean updating;
    private boolean scrolling;

    MergeWindow(@NotNull Display display, @NotNull MergeDocument document, @NotNull String leftTitle,
                @NotNull String rightTitle) {
        this.document = document;
        final java.nio.file.Path name = document.getMergePath().getFileName();
        title = "Merge: " + (name != null ? name : document.getMergePath());
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText(title);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        shell.setLayout(layout);
        leftColor = new Color(display, 0xd6, 0xe6, 0xff);
        rightColor = new Color(display, 0xd9, 0xf2, 0xd9);
        bothColor = new Color(display, 0xee, 0xee, 0xee);
        conflictColor = new Color(display, 0xff, 0xd0, 0xd0);
        markColor = new Color(display, 0x80, 0x80, 0x80);

        final ToolBar toolBar = new ToolBar(shell, SWT.FLAT | SWT.WRAP);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        item(toolBar, "Previous Change", "Previous change (Alt+Up)", () -> navigate(false, false));
        item(toolBar, "Next Change", "Next change (Alt+Down)", () -> navigate(true, false));
        item(toolBar, "Previous Conflict", "Previous conflict (Ctrl+Alt+Up)", () -> navigate(false, true));
        item(toolBar, "Next Conflict", "Next conflict (Ctrl+Alt+Down)", () -> navigate(true, true));
        new ToolItem(toolBar, SWT.SEPARATOR);
        item(toolBar, "Take Left", "Take the left side of the change (Alt+Right)", () -> take(true));
        item(toolBar, "Take Right", "Take the right side of the change (Alt+Left)", () -> take(false));
        item(toolBar, "Take Left Line", "Take the line of the left side", () -> takeLine(true));
        item(toolBar, "Take Right Line", "Take the line of the right side", () -> takeLine(false));
        item(toolBar, "All Left", "Take all changes of the left file", () -> takeAll(true));
        item(toolBar, "All Right", "Take all changes of the right file", () -> takeAll(false));
        new ToolItem(toolBar, SWT.SEPARATOR);
        item(toolBar, "Save", "Save the merge file (Ctrl+S)", this::save);

        final Composite panes = new Composite(shell, SWT.NONE);
        panes.setLayout(new GridLayout(3, true));
        panes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        leftText = pane(panes, leftTitle, false);
        mergeText = pane(panes, document.getMergePath().toString(), true);
        rightText = pane(panes, rightTitle, false);

        status = new Label(shell, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        leftText.setText(String.join("", document.getLines(MergeSide.left)));
        rightText.setText(String.join("", document.getLines(MergeSide.right)));
        mergeText.setText(document.getMergeText());
        mergeText.addListener(SWT.Modify, event -> mergeEdited());
        // typed or pasted line ends become the merge file's own
        mergeText.addListener(SWT.Verify, event -> {
            if (!updating && event.text != null) {
                event.text = event.text.replaceAll("\r\n|\r|\n", Matcher.quoteReplacement(document.getLineSeparator()));
            }
        });
        leftView = new PaneView(leftText, MergeSide.left);
        mergeView = new PaneView(mergeText, MergeSide.unified);
        rightView = new PaneView(rightText, MergeSide.right);
        leftSync = new MergeSync(leftView, mergeView);
        rightSync = new MergeSync(mergeView, rightView);
        for (StyledText text : new StyledText[] {leftText, mergeText, rightText}) {
            text.addListener(SWT.KeyDown, this::handleKey);
            text.getVerticalBar().addListener(SWT.Selection, event -> syncScroll(text));
            text.addListener(SWT.MouseVerticalWheel, event -> display.asyncExec(() -> syncScroll(text)));
            text.addListener(SWT.KeyUp, event -> syncScroll(text));
            text.addListener(SWT.Paint, event -> paintEmptyRanges(text, event.gc));
        }
        shell.addListener(SWT.Close, this::closing);
        shell.addListener(SWT.Dispose, event -> {
            leftColor.dispose();
            rightColor.dispose();
            bothColor.dispose();
            conflictColor.dispose();
            markColor.dispose();
        });
        shell.setSize(1200, 750);
        markChanges();
    }

    void open() {
        shell.open();
        if (!document.getChunks().isEmpty()) {
            show(document.getChunks().get(0), MergeSide.unified);
        }
    }

    @NotNull
    Shell getShell() {
        return shell;
    }

    private static void item(@NotNull ToolBar toolBar, @NotNull String text, @NotNull String tip, @NotNull Runnable action) {
        final ToolItem item = new ToolItem(toolBar, SWT.PUSH);
        item.setText(text);
        item.setToolTipText(tip);
        item.addListener(SWT.Selection, event -> action.run());
    }

    @NotNull
    private StyledText pane(@NotNull Composite parent, @NotNull String heading, boolean editable) {
        final Composite column = new Composite(parent, SWT.NONE);
        column.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        column.setLayout(layout);
        final Label label = new Label(column, SWT.NONE);
        label.setText(heading);
        label.setToolTipText(heading);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        final Composite holder = new Composite(column, SWT.NONE);
        holder.setLayout(new FillLayout());
        holder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final StyledText text = new StyledText(holder, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setEditable(editable);
        final Font font = parent.getDisplay().getSystemFont();
        text.setFont(new Font(parent.getDisplay(), "Monospace", font.getFontData()[0].getHeight(), SWT.NORMAL));
        text.addListener(SWT.Dispose, event -> text.getFont().dispose());
        return text;
    }

    private void mergeEdited() {
        if (updating) {
            return;
        }
        try {
            document.setMergeText(mergeText.getText());
        }
        catch (CancelledException e) {
            return;
        }
        markChanges();
    }

    /** Colours the lines of each change in the three panes and tells the counts. */
    private void markChanges() {
        final StyledText[] texts = {leftText, mergeText, rightText};
        final MergeSide[] sides = {MergeSide.left, MergeSide.unified, MergeSide.right};
        for (StyledText text : texts) {
            text.setLineBackground(0, text.getLineCount(), null);
        }
        int conflicts = 0;
        for (MergeChunk chunk : document.getChunks()) {
            if (chunk.getKind() == MergeChunk.Kind.CONFLICT) {
                conflicts++;
            }
            for (int i = 0; i < texts.length; i++) {
                final int from = MergeDocument.from(chunk, sides[i]);
                final int count = Math.min(MergeDocument.to(chunk, sides[i]), texts[i].getLineCount()) - from;
                if (count > 0) {
                    texts[i].setLineBackground(from, count, color(chunk.getKind()));
                }
            }
        }
        final int changes = document.getChunks().size();
        status.setText(changes == 0 ? "No changes" : changes + (changes == 1 ? " change" : " changes") + ", "
                                                     + conflicts + (conflicts == 1 ? " conflict" : " conflicts"));
        shell.setText((document.isModified() ? "*" : "") + title);
        for (StyledText text : texts) {
            text.redraw();
        }
    }

    @NotNull
    private Color color(@NotNull MergeChunk.Kind kind) {
        switch (kind) {
            case LEFT:
                return leftColor;
            case RIGHT:
                return rightColor;
            case BOTH:
                return bothColor;
            default:
                return conflictColor;
        }
    }

    /** Draws a line where a change has no lines in the pane. */
    private void paintEmptyRanges(@NotNull StyledText text, @NotNull GC gc) {
        final MergeSide side = side(text);
        for (MergeChunk chunk : document.getChunks()) {
            final int from = MergeDocument.from(chunk, side);
            if (from == MergeDocument.to(chunk, side)) {
                final int y = from < text.getLineCount() ? text.getLinePixel(from)
                                                         : text.getLinePixel(text.getLineCount() - 1) + text.getLineHeight();
                gc.setForeground(chunk.getKind() == MergeChunk.Kind.CONFLICT ? conflictColor : markColor);
                gc.setLineWidth(2);
                gc.drawLine(0, Math.max(y, 1), text.getClientArea().width, Math.max(y, 1));
            }
        }
    }

    @NotNull
    private MergeSide side(@NotNull StyledText text) {
        return text == leftText ? MergeSide.left : text == rightText ? MergeSide.right : MergeSide.unified;
    }

    @NotNull
    private StyledText text(@NotNull MergeSide side) {
        return side == MergeSide.left ? leftText : side == MergeSide.right ? rightText : mergeText;
    }

    /** The pane the user works in (the merge pane when none of the three has the focus). */
    @NotNull
    private StyledText focused() {
        if (leftText.isFocusControl()) {
            return leftText;
        }
        return rightText.isFocusControl() ? rightText : mergeText;
    }

    private int caretLine(@NotNull StyledText text) {
        return text.getLineAtOffset(text.getCaretOffset());
    }

    @Nullable
    private MergeChunk current() {
        final StyledText text = focused();
        return document.getChunkAt(side(text), caretLine(text));
    }

    private void navigate(boolean forward, boolean conflictsOnly) {
        final StyledText text = focused();
        final MergeSide side = side(text);
        final int line = caretLine(text);
        final List<MergeChunk> chunks = document.getChunks();
        MergeChunk target = null;
        for (int i = 0; i < chunks.size(); i++) {
            final MergeChunk chunk = chunks.get(forward ? i : chunks.size() - 1 - i);
            final int from = MergeDocument.from(chunk, side);
            if ((!conflictsOnly || chunk.getKind() == MergeChunk.Kind.CONFLICT) && (forward ? from > line : from < line)) {
                target = chunk;
                break;
            }
        }
        if (target == null) {
            shell.getDisplay().beep();
            return;
        }
        show(target, side);
    }

    /** Puts the caret of every pane on the change and scrolls it into view. */
    private void show(@NotNull MergeChunk chunk, @NotNull MergeSide focus) {
        for (MergeSide side : new MergeSide[] {MergeSide.left, MergeSide.unified, MergeSide.right}) {
            final StyledText text = text(side);
            final int line = Math.min(MergeDocument.from(chunk, side), text.getLineCount() - 1);
            text.setCaretOffset(text.getOffsetAtLine(line));
            text.setTopIndex(Math.max(0, line - 5));
        }
        text(focus).setFocus();
    }

    private void take(boolean fromLeft) {
        final MergeChunk chunk = current();
        if (chunk == null || !chunk.isChangedOn(fromLeft)) {
            shell.getDisplay().beep();
            return;
        }
        transfer(fromLeft, new SelectionRange(chunk.getFrom(fromLeft), chunk.getTo(fromLeft)),
                 new SelectionRange(chunk.getMergeFrom(), chunk.getMergeTo()), FocusMode.FOCUS_NEXT_CHANGE);
    }

    private void takeLine(boolean fromLeft) {
        final StyledText text = focused();
        final MergeSide side = side(text);
        final MergeChunk chunk = current();
        if (chunk == null || !chunk.isChangedOn(fromLeft) || side == (fromLeft ? MergeSide.right : MergeSide.left)) {
            shell.getDisplay().beep();
            return;
        }
        // from the merge pane, the side's line at the same place in the change
        final int line = side == MergeSide.unified ? chunk.getFrom(fromLeft) + caretLine(text) - chunk.getMergeFrom() : caretLine(text);
        if (line < chunk.getFrom(fromLeft) || line >= chunk.getTo(fromLeft)) {
            shell.getDisplay().beep();
            return;
        }
        // it replaces the merge file's line at the same place in the change, or is added after the change's lines
        final int target = chunk.getMergeFrom() + line - chunk.getFrom(fromLeft);
        final SelectionRange mergeRange = target < chunk.getMergeTo() ? new SelectionRange(target, target + 1)
                                                                       : new SelectionRange(chunk.getMergeTo(), chunk.getMergeTo());
        transfer(fromLeft, new SelectionRange(line, line + 1), mergeRange, FocusMode.KEEP);
    }

    /** Takes the side's lines into the merge file through the side's {@link SelectionSync}. */
    private void transfer(boolean fromLeft, @NotNull SelectionRange sideRange, @NotNull SelectionRange mergeRange,
                          @NotNull FocusMode focus) {
        takeFocus = focus;
        if (fromLeft) {
            leftSync.transfer(sideRange, mergeRange, true);
        }
        else {
            rightSync.transfer(mergeRange, sideRange, false);
        }
    }

    private void takeAll(boolean fromLeft) {
        edit(() -> document.takeAll(fromLeft));
    }

    private interface Edit {
        void run() throws CancelledException;
    }

    private void edit(@NotNull Edit edit) {
        try {
            edit.run();
        }
        catch (CancelledException e) {
            return;
        }
        showMergeText();
    }

    /** Puts the document's merge text into its pane, replacing only the part that changed (the caret stays). */
    private void showMergeText() {
        final String old = mergeText.getText();
        final String now = document.getMergeText();
        int start = 0;
        while (start < old.length() && start < now.length() && old.charAt(start) == now.charAt(start)) {
            start++;
        }
        int end = 0;
        while (end < old.length() - start && end < now.length() - start
               && old.charAt(old.length() - 1 - end) == now.charAt(now.length() - 1 - end)) {
            end++;
        }
        updating = true;
        try {
            mergeText.replaceTextRange(start, old.length() - end - start, now.substring(start, now.length() - end));
        }
        finally {
            updating = false;
        }
        markChanges();
    }

    /** The merge window's view of one of its panes, for the {@link SelectionSync}s. */
    private final class PaneView implements EditorView, EditorView.Settings, LineMapper {
        @NotNull
        private final StyledText text;
        @NotNull
        private final MergeSide side;

        PaneView(@NotNull StyledText text, @NotNull MergeSide side) {
            this.text = text;
            this.side = side;
        }

        @Override
        public boolean isEditable() {
            return text.getEditable();
        }

        @NotNull
        @Override
        public Settings getSettings() {
            return this;
        }

        /** Only the merge pane takes lines, whole lines. */
        @NotNull
        @Override
        public Granularity getGranularity() {
            return side == MergeSide.unified ? Granularity.BLOCKS : Granularity.NONE;
        }

        @Override
        public boolean isSyncEnabled() {
            return !text.isDisposed();
        }

        @NotNull
        @Override
        public LineMapper getLineMapper() {
            return this;
        }

        @Nullable
        @Override
        public SelectionRange findNextChange(@NotNull SelectionRange range) {
            for (MergeChunk chunk : document.getChunks()) {
                if (MergeDocument.from(chunk, side) > range.getFrom()) {
                    return new SelectionRange(MergeDocument.from(chunk, side), MergeDocument.to(chunk, side));
                }
            }
            return null;
        }

        @Override
        public void select(@NotNull SelectionRange range) {
            final int line = Math.max(0, Math.min(range.getFrom(), text.getLineCount() - 1));
            text.setCaretOffset(text.getOffsetAtLine(line));
            text.setTopIndex(Math.max(0, line - 5));
            syncScroll(text);
        }

        @Override
        public void focus() {
            text.setFocus();
        }

        @NotNull
        @Override
        public String[] getLines(int from, int to) {
            return document.getLines(side).subList(from, to).toArray(new String[0]);
        }

        @Override
        public void replaceLines(int from, int to, @NotNull String[] lines) {
            if (side != MergeSide.unified) {
                return;
            }
            try {
                document.replaceLines(from, to, java.util.Arrays.asList(lines));
            }
            catch (CancelledException e) {
                return;
            }
            showMergeText();
        }

        @Override
        public boolean isEmpty() {
            return document.getLines(side).isEmpty();
        }

        @Nullable
        @Override
        public Integer getStartLine(@NotNull SelectionRange range) {
            return range.getFrom() <= document.getLines(side).size() ? range.getFrom() : null;
        }

        @Nullable
        @Override
        public Integer getEndLine(@NotNull SelectionRange range) {
            return range.getTo() <= document.getLines(side).size() ? range.getTo() : null;
        }

        @Override
        public void setLength(@NotNull SelectionRange range, int length) {
            range.setLineCount(length);
        }
    }

    /** Takes lines from a side pane into the merge pane; the focus goes as the take asks. */
    private final class MergeSync extends SelectionSync {
        MergeSync(@NotNull PaneView leftView, @NotNull PaneView rightView) {
            super(leftView, rightView, MergeWindow.this::focusedView);
        }

        @Override
        protected FocusMode resolveFocus(SelectionRange selection) {
            return takeFocus;
        }
    }

    @Nullable
    private PaneView focusedView() {
        for (PaneView view : new PaneView[] {leftView, mergeView, rightView}) {
            if (view.text.isFocusControl()) {
                return view;
            }
        }
        return null;
    }

    private boolean save() {
        try {
            document.save();
        }
        catch (IOException e) {
            final MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText(title);
            box.setMessage("Failed to save " + document.getMergePath() + ":\n" + (e.getMessage() != null ? e.getMessage() : e));
            box.open();
            return false;
        }
        markChanges();
        return true;
    }

    private void closing(@NotNull Event event) {
        if (!document.isModified()) {
            return;
        }
        final MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
        box.setText(title);
        box.setMessage("The merge file " + document.getMergePath() + " has been changed. Save the changes?");
        final int answer = box.open();
        if (answer == SWT.CANCEL || answer == SWT.YES && !save()) {
            event.doit = false;
        }
    }

    private void handleKey(@NotNull Event event) {
        final boolean alt = (event.stateMask & SWT.ALT) != 0;
        final boolean ctrl = (event.stateMask & SWT.MOD1) != 0;
        if (ctrl && !alt && (event.keyCode == 's' || event.keyCode == 'S')) {
            save();
        }
        else if (alt && event.keyCode == SWT.ARROW_DOWN || event.keyCode == SWT.F7 && (event.stateMask & SWT.SHIFT) == 0) {
            navigate(true, ctrl);
        }
        else if (alt && event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.F7 && (event.stateMask & SWT.SHIFT) != 0) {
            navigate(false, ctrl);
        }
        else if (alt && !ctrl && event.keyCode == SWT.ARROW_RIGHT) {
            take(true);
        }
        else if (alt && !ctrl && event.keyCode == SWT.ARROW_LEFT) {
            take(false);
        }
        else {
            return;
        }
        event.doit = false;
    }

    /** Scrolls the other panes to the lines that stand for the top line of the pane. */
    private void syncScroll(@NotNull StyledText source) {
        if (scrolling) {
            return;
        }
        scrolling = true;
        try {
            final MergeSide from = side(source);
            final int top = source.getTopIndex();
            for (MergeSide side : new MergeSide[] {MergeSide.left, MergeSide.unified, MergeSide.right}) {
                if (side != from) {
                    text(side).setTopIndex(mapLine(from, side, top));
                }
            }
        }
        finally {
            scrolling = false;
        }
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
}
