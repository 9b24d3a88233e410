/*
 * Task that opens a search dialog seeded with the selected text or the last pattern, stores the
 * dialog's answers, and runs the search on the viewer's SelectionController. The pattern and two
 * flags live in fileName, writable and autoDetect. DialogResultHandler writes them and reload
 * reads them. When options are given, a ContextListener triggers one reload once the model has a
 * selection.
 */
package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileSource3 extends AbstractTask2<SelectionModel> {
    final ListenerList listeners = new ListenerList();
    final TextViewer document;
    private final PanelContext settings;
    @Nullable String fileName;
    boolean writable = true;
    boolean autoDetect;

    public FileSource3(@Nullable SearchOptions2 options, TextViewer document, SelectionModel model, PanelContext settings) {
        super(model);

        this.document = document;
        this.settings = settings;

        if (options != null) {
            fileName = options.pattern;
            // writable is stored as the negation of matchCase.
            writable = !options.matchCase;
            autoDetect = options.wholeWords;
        }

        init();

        if (options != null) {
            model.addListener(new ContextListener(this, model));
        }
    }

    @Override
    protected boolean isEligible(@NotNull SelectionModel model) {
        return model.getSelection() instanceof SelectionController;
    }

    @Override
    protected void execute(@NotNull SelectionModel model) {
        SyncEngine selection = model.getSelection();
        if (!(selection instanceof SelectionController)) return;

        String text = ((SelectionController)selection).getSelectedText();
        // An empty selection falls back to the stored pattern, which may be null.
        String pattern = text.length() > 0 ? text : fileName;
        SearchDialog2 dialog = new SearchDialog2(pattern, writable, autoDetect, settings);
        dialog.open(new DialogResultHandler(this, dialog, model));
    }

    public Action createAction() {
        return new ReloadAction(this, (SelectionModel) getContext());
    }

    final void reload() {
        // Nothing happens without a pattern or when the renderer isn't a SelectionController.
        if (fileName != null) {
            SyncEngine selection = document.getRenderer();
            if (selection instanceof SelectionController) {
                SelectionController controller = (SelectionController)selection;
                SearchMatcher matcher = new SearchMatcher(fileName, writable, autoDetect);
                controller.search(new SearchDriver(this, matcher, controller));
            }
        }
    }
}
