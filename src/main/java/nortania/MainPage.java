/*
 * Builds the main window from two Browser panes placed side by side under a toolbar. The panes
 * share the icon cache, services, ConnectionHelper and hidden-files flag. The constructor
 * registers them for file-operation events and adds a refresh handler. shellCreated then builds
 * the FolderComparison and ContextMenu, which need the shell, and initializes both panes with
 * them; onDispose removes the registrations. runOperation runs work under ProgressRunner and may
 * beep afterwards, and updateTitle and findAction tolerate controllers that are still null.
 */
package nortania;

import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MainPage extends DialogBase {
   /**
    * Static, so every MainPage shares it; its value is read again at the end of each operation,
    * not cached.
    */
   private static final AbstractIntegerOption beepAfterInactiveOption = new BeepAfterInactiveSetting();
   private final ViewContext context;
   private final ObservableFlag showHidden;
   private final Browser leftPane;
   private final Browser rightPane;
   private final TaskQueue taskQueue;
   private final RefreshHandler refreshHandler;
   private final ConnectionHelper operations;
   /**
    * Both stay null until shellCreated, because they need the shell; code that can run earlier
    * must check them.
    */
   private FolderComparison syncController;
   private ContextMenu toolbarController;

   public MainPage(ViewContext context) {
      super(context.getParent(), "main");
      this.context = context;
      this.taskQueue = new TaskQueue(null);
      FileIconCache iconCache = context.getIconCache();
      AppServices services = context.getAppServices();
      // Starts from the stored show-hidden setting; both panes get this same instance, so toggling
      // it affects both.
      this.showHidden = new ObservableFlag(services.getSynchronizer().getUiSettings());
      this.operations = new ConnectionHelper(context.getAppServices().getSettings(), this, context.getFileOperations(), context.getPathSupplier());
      this.leftPane = new Browser(true, iconCache, services, this.operations, this.showHidden, context.getApplication(), context.getViewOptions());
      this.rightPane = new Browser(false, iconCache, services, this.operations, this.showHidden, context.getApplication(), context.getViewOptions());
      // Runs when the context signals a refresh: title first, then the comparison, then each
      // pane's appearance.
      this.refreshHandler = () -> {
         this.updateTitle();
         this.syncController.refresh();
         this.leftPane.updateAppearance();
         this.rightPane.updateAppearance();
      };
      context.addRefreshHandler(this.refreshHandler);
      FileOperations fileOps = context.getFileOperations();
      fileOps.addListener(this.leftPane);
      fileOps.addListener(this.rightPane);
      // Called before the shell exists, so syncController is null here and the title holds only
      // the application part.
      this.updateTitle();
      this.init();
   }

   @Override
   protected @NotNull Control createContents(@NotNull Composite parent) {
      Composite left = ControlFactory.createThemedPanel(parent);
      LayoutBuilder leftBuilder = this.leftPane.createControls(left);
      LayoutBuilder rightBuilder = this.rightPane.createControls(left);
      left.setTabList(new Control[]{this.leftPane.getControl(), this.rightPane.getControl()});
      SyncRegistry registry = this.context.getRegistry();
      Control toolbar = Toolbars.create(registry.get("file-mananger"), registry, left);
      LayoutBuilder panelLayoutBuilder = LayoutBuilder.forComposite(left);
      // One fill row holds the left grid, a default-width gap column and the right grid; the
      // toolbar spans every column from 0 to the last index.
      panelLayoutBuilder.addFillRow();
      panelLayoutBuilder.addChildGrid(leftBuilder, 0, panelLayoutBuilder.addFillColumn());
      panelLayoutBuilder.addColumnOfDefaultWidth();
      panelLayoutBuilder.addChildGrid(rightBuilder, 0, panelLayoutBuilder.addFillColumn());
      panelLayoutBuilder.placeControl(toolbar, 0, 0, 1, panelLayoutBuilder.getLastColumnIndex() + 1, false, false, true, true);
      return left;
   }

   @Override
   protected @Nullable Control createButtonBar(@NotNull Shell shell) {
      return null;
   }

   @Override
   protected void shellCreated(Shell shell) {
      // Order matters: the ContextMenu takes the comparison, and the panes take the ContextMenu,
      // so each must exist before the next step.
      this.syncController = new FolderComparison(this.leftPane, this.rightPane, this.taskQueue, shell, this.context.getAppServices().getSettings());
      // The title shows the comparison root's folder name, so it is rebuilt whenever the
      // comparison changes.
      this.syncController.addChangeListener(this::updateTitle);
      FileInfo fileInfo = this.context.getFileInfo();
      this.toolbarController = new ContextMenu(this.syncController, this.leftPane, this.rightPane, this.context, this, fileInfo, this.showHidden, this.operations);
      this.leftPane.init(this.toolbarController, this, this.context);
      this.rightPane.init(this.toolbarController, this, this.context);
   }

   @Override
   protected void shellOpened(@NotNull Shell shell) {
      this.toolbarController.show(shell);
   }

   @Override
   protected void setInitialFocus() {
      super.setInitialFocus();
      if (this.context.getAppServices().getSettings().isLastUsedRight()) {
         this.rightPane.setFocus();
      } else {
         this.leftPane.setFocus();
      }

   }

   @Override
   protected void onDispose() {
      FileOperations fileOps = this.context.getFileOperations();
      // Undoes the constructor's registrations before the superclass disposal; the ContextMenu is
      // disposed last.
      fileOps.removeListener(this.leftPane);
      fileOps.removeListener(this.rightPane);
      this.context.removeRefreshHandler(this.refreshHandler);
      super.onDispose();
      this.toolbarController.dispose();
   }

   public CopyErrorHandler createOperation(String operationName) {
      return new FileOperationErrorHandler(operationName, this.context.getApplication(), this.getShell());
   }

   public void queueTask(Runnable task) {
      this.taskQueue.add(task);
   }

   public void runOperation(String operationName, Operation operation) {
      this.runOperationIn(operationName, null, operation);
   }

   public void runOperationIn(String operationName, @Nullable Browser pane, Operation operation) {
      ProgressRunner.run((monitor, progress) -> {
         progress.setIndeterminate(true);
         // Start time for the beep check; the finally block measures even when the operation
         // throws.
         long startMillis = System.currentTimeMillis();

         try {
            return operation.run(monitor, progress);
         } finally {
            // beep after a long operation if no window of the application is active
            long elapsedSeconds = (System.currentTimeMillis() - startMillis) / 1000L;
            if (elapsedSeconds >= beepAfterInactiveOption.getValue()) {
               // The active-shell check runs later on the UI thread, so it sees focus after the
               // operation ended; it beeps only when no application shell is active.
               DisplayHelper.asyncExec(() -> {
                  if (DisplayHelper.getFocusTracker().getActiveShell() == null) {
                     DisplayHelper.beep();
                  }

               }, this);
            }

         }

      }, this.context.getFileInfo(), operationName, true, true, true, pane != null ? pane.getControl() : null, this.getShell());
   }

   /**
    * @return the tools' settings, among them the 7z executable
    */
   public @NotNull ToolsStore getTools() {
      return this.context.getAppServices().getSynchronizer().getTools();
   }

   public Storage getStorage() {
      return this.context.getAppServices().getStorage();
   }

   public void openEditor(CopyStrategy doc, @Nullable SearchOptions2 area) {
      (new ViewerWindow(doc, area, this.context)).show();
   }

   /**
    * Adds what this window builds into its menus beside the actions: on macOS, where the menus have no About,
    * Preferences and Exit items, the items of the application menu lead to them.
    */
   public void configureMenus(@NotNull ToolsMenuRequest request) {
      // Only macOS gets the hooks; elsewhere, and when the display has no system menu, nothing is
      // added.
      if (!Platform.isMac()) {
         return;
      }
      Menu systemMenu = this.getWindow().getDisplay().getSystemMenu();
      if (systemMenu == null) {
         return;
      }
      ActionHandler actionHandler = this.context.getActionHandler();
      for (MenuItem item : systemMenu.getItems()) {
         if (item.getID() == SWT.ID_ABOUT) {
            item.addListener(SWT.Selection, event -> actionHandler.showAbout(this.getPanelContext()));
         } else if (item.getID() == SWT.ID_PREFERENCES) {
            item.addListener(SWT.Selection, event -> actionHandler.showPreferences(null, this.getPanelContext()));
         } else if (item.getID() == SWT.ID_QUIT) {
            item.addListener(SWT.Selection, event -> this.getWindow().close());
         }
      }
   }

   /**
    * @return the action of the window's menus registered under the key, or null before the menus exist
    */
   public @Nullable Action findAction(@NotNull ActionKey key) {
      // Before shellCreated there is no ContextMenu and so no menu model to search.
      return this.toolbarController != null ? this.toolbarController.getMenuModel().findAction(key) : null;
   }

   public void refresh() {
      this.leftPane.refresh();
      this.rightPane.refresh();
   }

   private void updateTitle() {
      StringBuilder sb = new StringBuilder();
      // The folder prefix needs both an existing comparison and the show-directory-in-title
      // setting; otherwise only the application's part is appended.
      if (this.syncController != null && this.context.getAppServices().getSynchronizer().getUiSettings().isShowDirectoryInTitle()) {
         Path root = this.syncController.getCurrentState().requireRoot();
         // For a root such as /data/docs this gives docs, so the title starts with "docs - "; a
         // filesystem root like / has no file name, so the whole path is used.
         Path name = root.getFileName();
         if (name == null) {
            name = root;
         }

         sb.append(name.toString());
         sb.append(" - ");
      }

      this.context.getApplication().appendTitle(sb);
      this.setTitle(sb.toString());
   }
}
