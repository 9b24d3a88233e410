/*
 * Builds a list model and a table model from one shared view context and hands them out through
 * getters.
 */
package nortania;

public final class ModelPair {
   private final FileManagerActions listModel;
   private final MenuBuilder tableModel;

   public ModelPair(ViewContext context) {
      this.listModel = new FileManagerActions(context);
      this.tableModel = new MenuBuilder(context);
   }

   public FileManagerActions getListModel() {
      return this.listModel;
   }

   public MenuBuilder getTableModel() {
      return this.tableModel;
   }
}
