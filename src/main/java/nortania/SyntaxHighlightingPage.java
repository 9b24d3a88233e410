/*
 * Modal dialog that lists the available syntax-highlighting contexts in a single headerless
 * column, with Context.NONE first as the no-highlighting entry. It preselects the given selection,
 * or that first entry when none is given. On save it stores the chosen context in selection,
 * turning index 0 back into null so callers see no highlighting as null.
 */
package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SyntaxHighlightingPage extends ModalDialog {

    @Nullable
    Context selection;

    private ResultsTable selector;

    protected SyntaxHighlightingPage(@Nullable Context selection, @NotNull PanelContext context) {
        super(
                268437616,
                "scTextMultiComponentSyntaxHighlightingSelection",
                context
        );
        this.selection = selection;

        setTitle("Select Syntax-Highlighting");
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite parent) {
        selector = new ResultsTable(false, parent);
        selector.setHeaderVisible(false);
        selector.applyDefaults();
        selector.initStyle();

        SyntaxHighlightingLabelProvider labelProvider = new SyntaxHighlightingLabelProvider(this, "");

        selector.addColumn(labelProvider);

        selector.setSizeHint(5, 200);

        // Activating a row runs the dialog's default action.
        selector.setActivateAction((Runnable) getDefaultAction());

        final List highlightings = HighlightingRegistry.getAll();
        // The capacity has one extra slot for the leading NONE entry.
        final List content = new ArrayList<>(highlightings.size() + 1);
        // the first entry stands for "no highlighting"
        content.add(Context.NONE);
        for (Object highlighting_ : highlightings) {
            final Pair highlighting = (Pair) highlighting_;
            final Context a = (Context) highlighting.first;
            // Registry pairs whose first element is null are skipped, so index 0 is the only entry
            // that does not come from the registry.
            if (a != null) {
                content.add(a);
            }
        }

        selector.setItems(content);

        if (selection != null) {
            selector.select(selection);
        } else {
            selector.selectIndex(0);
        }

        return selector.getControl();
    }

    @Override
    protected void saveSelection() {
        selection = (Context) selector.getSelectedItem();

        // Index 0 is NONE, which is stored as null.
        if (selector.getSelectionIndex() == 0) {
            selection = null;
        }

        // The selection is stored before the superclass save runs.
        super.saveSelection();
    }


}
