/*
 * Options page that lists favorites in a three-column table, with add and edit handled through
 * ItemTableEditor. importFavorites fills the table from a FavoritesStore and exportFavorites
 * writes the table's list back, so edits stay in the table until they are exported. addDirectory
 * either opens the existing favorite for a path or opens the add dialog prefilled with that path.
 * createControl must run before the other methods, because it creates table and tableEditor.
 */
package nortania;

import java.nio.file.Path;
import java.util.Collections;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FavoritesOptionsPage implements ConfigPage{
    private final PanelContext settings;

    /**
     * Package-visible; null until createControl runs.
     */
    ItemTable table;
    private ItemTableEditor tableEditor;

    public FavoritesOptionsPage(final PanelContext settings){
        this.settings = settings;
    }

    @Override
    public String getTitle(){
        return "Favorites";
    }

    @Override
    @NotNull
    public Control createControl(@NotNull final Composite parent){
        final Composite panel = ControlFactory.createThemedPanel(parent);
        final ColumnTable tableUi = new ColumnTable(false, panel);
        tableUi.addColumn(new FavoriteNameColumn(this, "Name"));
        tableUi.addColumn(new FavoriteDirectoryColumn(this, "Directory"));
        tableUi.addColumn(new FavoriteShortcutColumn(this, "Shortcut"));
        tableUi.setSizeHint(5, 200);
        table = new ItemTable(tableUi);
        (tableEditor = new ItemTableEditor(table, new FavoriteEditorCallbacks(this))).initialize();
        // No extra actions are passed for the button panel, unlike the tools page.
        final Control buttonPanel = tableEditor.createWidget(Collections.emptyList(), panel);
        
        final LayoutBuilder b = LayoutBuilder.forComposite(panel);
        b.addControl(tableUi.getControl(), b.addFillRow(), b.addFillColumn());
        b.addColumnOfDefaultWidth();
        b.addControl(buttonPanel, b.getLastRowIndex(), b.addColumn2());
        
        return panel;
    }

    @Override
    public void performApply(@NotNull final SearchInput input){
        tableEditor.applyFilter(input);
    }

    public void importFavorites(final FavoritesStore store){
        // Wraps the store's favorites in a new EditorEntryList, which replaces whatever the table
        // held before.
        table.setItems(new EditorEntryList(store.getFavorites()));
    }

    public void exportFavorites(final FavoritesStore store){
        store.setFavorites(table.getItems());
    }

    /**
     * Paths are matched with Path.equals. Example: for /home/a, when a favorite already has
     * /home/a, that row is selected and the edit dialog opens; after the edit the list is
     * refreshed and the row is selected again, because the favorite was changed in place.
     * Otherwise a new favorite named by the full path string is offered in the add dialog and,
     * when saved, appended and selected.
     */
    public void addDirectory(@NotNull final Path path){
        final EditorEntryList items = table.getItems();
        for (final Object item : items){
            final Favorite favorite = (Favorite)item;
            if (favorite.getPath().equals(path)){
                table.getSelectionModel().select(favorite);
                showEditDialog(favorite, () -> {
                    items.refresh();
                    table.getSelectionModel().select(favorite);
                });
                // The return stops the loop from reaching the add branch, so no duplicate favorite
                // is offered.
                return;
            }
        }
        showAddDialog(new Favorite(path.toString(), path), (Consumer<Favorite>)newFavorite -> {
            items.add(newFavorite);
            table.getSelectionModel().select(newFavorite);
        });
    }

    void showAddDialog(@Nullable final Favorite favorite, final Consumer consumer){
        new FavoriteEditDialog(Messages.addLabel(), "Add Favorite", table.getItems(), settings).openForAdd(favorite, consumer);
    }

    void showEditDialog(@NotNull final Favorite favorite, final Runnable op){
        new FavoriteEditDialog(Messages.editLabel(), "Edit Favorite", table.getItems(), settings).openForEdit(favorite, op);
    }
}
