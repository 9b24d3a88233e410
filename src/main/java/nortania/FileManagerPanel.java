/*
 * Builds popup sections from the browser currently active in the tab context: favorites, recent
 * paths, typed-path completion and path history. The path and filter histories are fields, so they
 * persist across repeated section builds. The favorites menu gets a fresh holder on each build.
 */
package nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FileManagerPanel extends PanelBase {
   private final List recentPaths;
   private final ActionProvider sessionState;
   private final ErrorHolder menuData;
   private final FolderComparison tabContext;
   private final ErrorHolder pathCache;
   private final FavoritesStore fileSource;
   private final ErrorHolder filterCache;
   private final SessionSettings settings;
   private final MainPage panelContext;

   public FileManagerPanel(ActionProvider sessionState, FolderComparison tabContext, FavoritesStore fileSource, SessionSettings settings, MainPage panelContext) {
      super(panelContext.getWindow());
      this.recentPaths = new ArrayList();
      this.menuData = new ErrorHolder();
      this.pathCache = new ErrorHolder();
      this.filterCache = new ErrorHolder();
      this.sessionState = sessionState;
      this.tabContext = tabContext;
      this.fileSource = fileSource;
      this.settings = settings;
      this.panelContext = panelContext;
   }

   @Override
   protected ListPopup[] createSections() {
      Browser browser = this.tabContext.getCurrent();
      ArchiveItem location = browser.getFileSystem();
      // Only a local file system supplies a current path; other locations leave it null.
      Path currentPath = location instanceof LocalFileSystem ? ((LocalFileSystem)location).requireRoot() : null;
      LocalFileSystem rightFile = this.tabContext.getOtherFile();
      Path rightPath = rightFile != null ? rightFile.requireRoot() : null;
      FavoritesMenu favoritesMenu = new FavoritesMenu(browser, this.fileSource, this.settings.getRecentPaths(), rightPath, new ErrorHolder());
      RecentPathsPopup recentPathsPopup = new RecentPathsPopup(browser, this.fileSource, this.settings, this.menuData);
      if (currentPath != null) {
         // The current local path is added to the completion history on each build, before the
         // completion source receives that history.
         this.filterCache.add(currentPath.toString());
      }

      PathCompletionSource completionSource = new PathCompletionSource(browser, this.filterCache);
      PathHistory pathHistory = new PathHistory(this.sessionState, this.recentPaths, this.pathCache);
      return new ListPopup[]{favoritesMenu, recentPathsPopup, completionSource, pathHistory};
   }

   @Override
   protected void saveState(ChoiceResult result) {
      // Saves under the "recentPath" key using the panel context's storage, and anchors the result
      // to the current browser's shell.
      result.setStorage("recentPath", 400, this.panelContext.getStorage());
      result.setShell(this.tabContext.getCurrent().getShell());
   }
}
