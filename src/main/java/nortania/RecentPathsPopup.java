/*
 * Popup listing recent paths whose name segments start with the typed prefix, with favorites
 * marked by a configurable suffix. populate orders the candidates, then matches them in three
 * passes: last name element, earlier name elements, root. A path matched in one pass is skipped by
 * the later passes. Entries are PathEntry rows drawn through PathList2 and PathListRenderer.
 * Choosing one bumps its recent count and navigates the browser there, and Shift+Del with the
 * caret at the input's end drops a non-favorite entry from the recent paths.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.Nullable;

public final class RecentPathsPopup extends ListPopup
{
    /**
     * Style key for unmatched text, separators and favorite suffixes.
     */
    static final MessageKey otherLabel=new MessageKey("recentPath.other");
    private static final Setting favoriteSuffixSetting=new @ConfigSetting(key="recentPaths.favorite.suffix",
        def=" ♡",needsRestart=false,alternates=" ♥",
        desc="This string defines which suffix should be shown for favorite paths in the recent path popup.") FavoriteSuffixSetting();

    // Shift+Del removes the selected non-favorite entry from the recent paths
    private final KeyFilter keyFilter=KeyFilter.of(SWT.SHIFT,SWT.DEL);
    private final String favoriteSuffix;
    private final PathList2 popupList;
    private final FavoritesStore favorites;
    private final SessionSettings recentStore;
    private final Browser browser;
    private final Path currentPath;

    public RecentPathsPopup(
        Browser browser,FavoritesStore favorites,SessionSettings recentStore,
        ErrorHolder errorHolder)
    {
        super("Recent Paths",errorHolder);
        // The setting is read per popup, so a changed suffix shows in popups created afterwards.
        favoriteSuffix=favoriteSuffixSetting.getValue();
        this.favorites=favorites;
        this.recentStore=recentStore;
        this.browser=browser;
        // This path is removed from the candidates in populate and is never promoted as a
        // favorite.
        this.currentPath=browser.getLocalFileSystem().getRootPath();
        this.popupList=new PathList2(new PathListRenderer(this));
    }

    @Override
    public void paint(
        Object item,int lineIdx,int x,int y,int columnWidth,int lineHeight,
        boolean isHighlighted,Color windowForeground,Color windowBackground,
        Event event)
    {
        if(item instanceof PathEntry) {
            // Items that are not PathEntry objects are left unpainted.
            popupList.showEntry((PathEntry)item,x,y,columnWidth,true,event);
        }
    }

    @Override
    public void reset()
    {
        popupList.clear();
    }

    @Override
    protected void populate(String prefix,ItemSink sink)
    {
        final List paths=recentStore.getRecentPaths().getPaths();
        // The list from getPaths is edited in place here and below.
        paths.remove(currentPath);

        // LinkedHashSet keeps the favorites' order and drops duplicate paths.
        final Set favoritePaths=(Set)CollectionUtil.map(favorites.getFavorites(),new Function() {
            @Override
            public Object apply(Object item) {
                return ((Favorite)item).getPath();
            }
        },new LinkedHashSet());

        // Only when a prefix is typed. Each favorite in turn is moved or inserted to the front, so
        // the last favorite ends up first: favorites A, B give a list starting B, A.
        if(prefix.length()>0) {
            for(Iterator it=favoritePaths.iterator();it.hasNext();) {
                final Path path=(Path)it.next();
                if(!path.equals(currentPath)) {
                    paths.remove(path);
                    paths.add(0,path);
                }
            }
        }

        // An all-lowercase prefix matches case-insensitively, and any uppercase letter makes
        // matching exact. For example, doc matches Documents, but Doc does not match documents. An
        // empty prefix matches everything with length zero.
        final boolean ignoreCase=prefix.toLowerCase().equals(prefix);
        // Insertion order here is the display order.
        final Set entries=new LinkedHashSet();
        final Set matchedPaths=new HashSet();
        for(Iterator it=paths.iterator();it.hasNext();) {
            final Path path=(Path)it.next();
            // A root-only path has name count 0, so index -1 leaves it to the root pass.
            final int index=path.getNameCount()-1;
            if(index>=0) {
                addMatch(path.getName(index),index,prefix,ignoreCase,
                    path,favoritePaths,matchedPaths,entries);
            }
        }

        // Second pass tries earlier segments of unmatched paths from right to left; several
        // segments of one path can each add an entry.
        for(Iterator it=paths.iterator();it.hasNext();) {
            final Path path=(Path)it.next();
            if(matchedPaths.contains(path)) {
                continue;
            }
            // The post-decrement runs the body for n-1 down to 0, skipping the last name. Example:
            // /a/b/c has count 3, so n is 2 and i takes 1 (b), then 0 (a).
            for(int n=path.getNameCount()-1,i=n;i-->0;) {
                addMatch(path.getName(i),i,prefix,ignoreCase,path,favoritePaths,matchedPaths,entries);
            }
        }

        for(Iterator it=paths.iterator();it.hasNext();) {
            final Path path=(Path)it.next();
            if(matchedPaths.contains(path)) {
                continue;
            }

            // Relative paths have a null root, which addMatch ignores.
            addMatch(path.getRoot(),-1,prefix,ignoreCase,path,favoritePaths,matchedPaths,entries);
        }

        if(entries.isEmpty()) {
            // With no matches the sink is cleared rather than given an empty list.
            sink.clear();
        }
        else {
            sink.add(new ArrayList(entries),null);
        }
    }

    private void addMatch(@Nullable Path name,int index,String prefix,boolean ignoreCase,Path fullPath,
        Set favorites,Set matchedPaths,Set entries)
    {
        if(name==null) {
            return;
        }

        String text=name.toString();
        if(ignoreCase) {
            // prefix is already all lowercase in this case, so both sides compare in lowercase.
            text=text.toLowerCase();
        }

        if(text.startsWith(prefix)) {
            // Marking the path keeps the later passes from adding it again.
            matchedPaths.add(fullPath);
            // A null suffix marks a non-favorite, which handleEvent relies on to allow removal.
            entries.add(new PathEntry(
                    fullPath,index,prefix.length(),favorites.contains(fullPath)?favoriteSuffix:null));
        }
    }

    @Override
    public void handleEvent(Event event,@Nullable Object item)
    {
        // A null item passes this check, but nothing is removed for it below.
        if(item!=null && !(item instanceof PathEntry)) {
            return;
        }
        if(!keyFilter.matches(event)) {
            return;
        }

        final PathEntry entry=(PathEntry)item;

        final Text widget=(Text)event.widget;
        final Point selection=widget.getSelection();
        // Acts only with no text selection and the caret at the end of the input; otherwise the
        // keystroke keeps its normal editing effect.
        if(selection.x!=selection.y || selection.x!=widget.getCharCount()) {
            return;
        }

        // Favorites carry a suffix and are never removed here.
        if(entry!=null && entry.suffix==null) {
            recentStore.getRecentPaths().remove(entry.path);
            // Setting doit to false and type to SWT.None stops further handling of this keystroke.
            event.doit=false;
            event.type=SWT.None;
        }
    }

    @Override
    @Nullable
    protected Runnable createAction(Object item,final ContextInfo context)
    {
        if(!(item instanceof PathEntry)) {
            return null;
        }
        final Path path=((PathEntry)item).path;
        return new Runnable() {
            @Override
            public void run() {
                // The path's use count is incremented before navigating.
                recentStore.getRecentPaths().incrementCount(path);
                browser.navigateTo(LocalFileSystem.fromPath(path));
            }
        };
    }
}
