/*
 * Builds the Preferences shell in run; open then lays out a page list beside a stack of page
 * controls, creates every page's control, fills the pages from the workspace's settings and
 * encodings, and shows the window. The list index and the stack's control index match because both
 * come from one loop over pages. OK runs save, which writes the tools page first so that an
 * invalid tool stops before any other page is written, then tells the workspace's listeners;
 * Cancel only closes.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.MainController;

/**
 * The Preferences window: the File Manager's pages (view, favorites, tools), the compare's file encodings and the
 * external editors in a list, one shown at a time. OK saves
 * every page into the preferences and tells the windows; Cancel drops the changes.
 */
public final class AppMenuActions {

    private final MainController controller;
    private final AppSettings settings;
    private final FileManagerOptionsPage viewPage = new FileManagerOptionsPage();
    private final FavoritesOptionsPage favoritesPage;
    private final ToolsOptionsPage toolsPage;
    private final FileEncodingPage encodingPage = new FileEncodingPage();
    private final EditorsPreferencePage editorsPage;
    /**
     * The compare engine's encoding settings, loaded into the encoding page by open and written
     * back by save.
     */
    private final EncodingSettings encodings;
    /**
     * Every page in the order the list shows them; open selects the first entry when no page title
     * matches.
     */
    private final List<ConfigPage> pages = new ArrayList<>();
    /**
     * Set by open; save uses it as the owner of its error message.
     */
    private Shell shell;

    private AppMenuActions(@NotNull MainController controller, @NotNull PanelContext context) {
        this.controller = controller;
        // Taken once from the compare engine; every page reads from and writes to this same
        // object.
        this.settings = controller.getWorkspace().getCompareEngine().getAppSettings();
        this.favoritesPage = new FavoritesOptionsPage(context);
        this.toolsPage = new ToolsOptionsPage(controller.getApplication(), context);
        this.editorsPage = new EditorsPreferencePage(context);
        this.encodings = controller.getWorkspace().getCompareEngine().getEncodingSettings();
        pages.add(viewPage);
        pages.add(encodingPage);
        pages.add(editorsPage);
        pages.add(favoritesPage);
        pages.add(toolsPage);
    }

    /**
     * Opens the Preferences window; with a directory at the Favorites page, where the directory's favorite is added
     * (or edited, if it is one), else at the first page. Must be called on the UI thread.
     */
    public static void run(@Nullable Path directory, @NotNull MainController controller,
                           @NotNull PanelContext context) {
        final Shell parent = context.getShell();
        // With a parent the window is application-modal; without one it is a plain top-level shell
        // on the default display.
        final Shell shell = parent != null ? new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL)
                                           : new Shell(Display.getDefault(), SWT.DIALOG_TRIM | SWT.RESIZE);
        // the pages' own dialogs (Add tool, ...) open over the modal Preferences window, not beside it
        AppMenuActions actions = new AppMenuActions(controller, new PanelContext(shell));
        // A null title selects the first page, since no title equals null.
        actions.open(directory != null ? actions.favoritesPage.getTitle() : null, shell);
        // The directory is added only after open has filled the favorites page from the settings,
        // so that the import does not replace it.
        if (directory != null) {
            actions.favoritesPage.addDirectory(directory);
        }
    }

    private void open(@Nullable String page, @NotNull Shell shell) {
        this.shell = shell;
        shell.setText("Preferences");
        shell.setLayout(new GridLayout(2, false));

        final org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(shell, SWT.BORDER | SWT.SINGLE);
        list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
        final Composite stack = new Composite(shell, SWT.NONE);
        stack.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final StackLayout stackLayout = new StackLayout();
        stack.setLayout(stackLayout);

        // One input is shared by all pages and finished only after the last page has been given
        // it.
        final SearchInput input = SearchInput.create();
        final List<Control> controls = new ArrayList<>();
        int selected = 0;
        for (ConfigPage configPage : pages) {
            list.add(configPage.getTitle());
            controls.add(configPage.createControl(stack));
            configPage.performApply(input);
            if (configPage.getTitle().equals(page)) {
                selected = pages.indexOf(configPage);
            }
        }
        input.finish();
        // The pages are filled only once all their controls exist.
        viewPage.populateFields(settings.getUiSettings());
        favoritesPage.importFavorites(settings.getFavorites());
        toolsPage.populateFields(settings.getTools());
        encodingPage.loadFrom(encodings);
        editorsPage.addEditor(settings.getTools().getAssociations());

        list.addListener(SWT.Selection, event -> {
            final int index = list.getSelectionIndex();
            // With no selection the index is -1 and the shown page stays.
            if (index >= 0) {
                stackLayout.topControl = controls.get(index);
                stack.layout();
            }
        });
        list.select(selected);
        // Selecting in code sends no Selection event, so the selected page is also put on top
        // here.
        stackLayout.topControl = controls.get(selected);

        final Composite buttons = new Composite(shell, SWT.NONE);
        buttons.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false, 2, 1));
        buttons.setLayout(new GridLayout(2, true));
        final Button ok = new Button(buttons, SWT.PUSH);
        ok.setText("OK");
        ok.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        ok.addListener(SWT.Selection, event -> {
            // The window stays open while save returns false.
            if (save()) {
                shell.close();
            }
        });
        final Button cancel = new Button(buttons, SWT.PUSH);
        cancel.setText("Cancel");
        cancel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        cancel.addListener(SWT.Selection, event -> shell.close());
        shell.setDefaultButton(ok);

        // The stack's size is taken from its largest page, so pack fits every page; open returns
        // at once.
        shell.pack();
        shell.open();
    }

    /**
     * Saves the pages into the preferences; a tool that is not valid keeps the window open with a message.
     */
    private boolean save() {
        try {
            // Tools go first: on a CommandException save returns before the other pages write
            // anything.
            toolsPage.saveFields(settings.getTools());
        } catch (CommandException e) {
            MessageDialogs.showError(null, "Preferences", e.getMessage(), e.getDetails(), false,
                                     new PanelContext(shell));
            return false;
        }
        viewPage.saveFields(settings.getUiSettings());
        favoritesPage.exportFavorites(settings.getFavorites());
        encodingPage.saveTo(encodings);
        editorsPage.readEditor(settings.getTools().getAssociations());
        // Listeners are told only after every page has been written.
        controller.getWorkspace().notifyListeners();
        return true;
    }
}
