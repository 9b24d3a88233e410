package nortania;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The two panes of the file compare: the left pane, the bar joining their changes, the right pane.
 */
final class FileComparePanel extends SyncTextPanel {
    @NotNull
    private final ColorPalette palette;
    @NotNull
    private final Supplier<ComparisonPane> input;
    @NotNull
    private final ViewHandler viewHandler;
    @NotNull
    private final DiffController controller;
    @NotNull
    private final LineAttacher attacher;
    private ScrollLinkBar bar;
    private DiffPane leftPane;
    private DiffPane rightPane;

    /**
     * @param input       the comparison shown (the panel asserts that its own input is the one given here)
     * @param viewHandler gets the keys the panes do not use
     * @param controller  told about double-clicks on meta lines
     * @param attacher    gives the texts of meta lines
     */
    FileComparePanel(@NotNull ColorPalette palette, @NotNull Supplier<ComparisonPane> input,
                     @NotNull ViewHandler viewHandler, @NotNull DiffController controller,
                     @NotNull LineAttacher attacher) {
        super(true, palette, input);
        this.palette = palette;
        this.input = input;
        this.viewHandler = viewHandler;
        this.controller = controller;
        this.attacher = attacher;
    }

    @Override
    protected Triple createPanes(Composite parent) {
        final ScrollLinkBar bar = new ScrollLinkBar(parent, palette, input);
        final DiffPane left = new DiffPane(true, palette, viewHandler, bar, controller, parent, attacher);
        final DiffPane right = new DiffPane(false, palette, viewHandler, bar, controller, parent, attacher);
        bar.setPanes(left, right);
        this.bar = bar;
        leftPane = left;
        rightPane = right;
        return new Triple<>(left, bar, right);
    }

    /** @return the left (true) or right pane, once {@link #initialize} made them */
    @NotNull
    DiffPane getPane(boolean left) {
        return left ? leftPane : rightPane;
    }

    /** Shows the comparison in both panes (null: empties them). */
    void showComparison(@Nullable ComparisonPane comparison) {
        // the input first: setting the panes' text scrolls them, and scrolling checks the input is the one shown
        setInput(comparison);
        if (comparison == null) {
            leftPane.clear();
            rightPane.clear();
        }
        else {
            final List ranges = comparison.getItems(false);
            leftPane.setDiff(comparison.getView(true), ranges);
            rightPane.setDiff(comparison.getView(false), ranges);
        }
        bar.redraw();
    }
}
