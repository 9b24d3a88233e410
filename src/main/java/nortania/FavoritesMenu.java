/*
 * A filterable popup that lists drives, saved favorites and, optionally, the opposite directory,
 * and navigates the pane to the row that is chosen. populate lowercases the typed text, keeps
 * drives whose path starts with it and favorites whose name or path contains it, and passes all
 * matches to the sink in one call. Choosing a row builds a runnable that asks the item for its
 * path through RecentPaths and navigates to it. Rows that are not path items get no action and are
 * not painted.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.Nullable;

final class FavoritesMenu extends LabeledMenu {

    private final Browser pane;
    private final FavoritesStore bookmarks;
    private final RecentPaths resolver;
    /**
     * When this is non-null, an Opposite Directory row is offered, but only while the filter text
     * is empty.
     */
    @Nullable
    final Path parentPath;

    public FavoritesMenu(Browser pane, FavoritesStore store, RecentPaths resolver, @Nullable Path parent, ErrorHolder ew)
    {
        super(Platform.isWindows() ? "Drive+Favorites" : "Favorites", ew);
        this.pane = pane;
        this.bookmarks = store;
        this.resolver = resolver;
        this.parentPath = parent;
        popupList.setMode(ListMode.WITH_DETAILS);
    }

    @Override
    protected void populate(String content, ItemSink sync)
    {
        String query = content.toLowerCase(Locale.ROOT);
        List<MenuItem2> items = new ArrayList<>();

        for (FileStoreInfo drive : DriveList.getDrives())
        {
            String path = drive.getPath().toString().toLowerCase(Locale.ROOT);
            // Drives match by prefix only, so typing c: keeps C:\ while a word in the middle of
            // the path does not. Favorites match anywhere in their name or path.
            if (false == path.startsWith(query))
            {
                continue;
            }
            items.add(new DriveItem(drive));
        }

        for (Favorite fav : bookmarks.getFavorites())
        {
            String name = fav.getName();
            String path = fav.getPath().toString();
            
            if (false == name.toLowerCase(Locale.ROOT).contains(query) &&
                false == path.toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            items.add(new FavoriteItem(fav));
        }

        if (parentPath != null && content.length() == 0)
        {
            items.add(new OppositeDirectoryItem(this));
        }

        sync.add(items, null);
    }

    @Override
    @Nullable
    protected Runnable createAction(Object o, ContextInfo vm)
    {
        if (o instanceof PathItem2)
        {
            PathItem2 item = (PathItem2)o;
            // The path is resolved when the row is chosen, not when it is listed.
            return () -> pane.navigate(item.getPath(resolver), true);
        }
        return null;
    }

    @Override
    public void paint(Object o, int i, int column, int x, int y, int modifiers, boolean deleteKey, Color hint, Color dimmed, Event e)
    {
        if (false == o instanceof PathItem2)
        {
            return;
        }
        drawItem((MenuItem2)o, i, column, x, modifiers, e);
    }

}
