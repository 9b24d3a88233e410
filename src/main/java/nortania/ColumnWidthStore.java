/*
 * Persists a results table's column names and their two widths as a list of sections in a config
 * store.
 */
package nortania;

import java.util.List;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

public final class ColumnWidthStore {
  private final ConfigStore store;

  public ColumnWidthStore(String key, ConfigSection preferences) {
    store = preferences.getStore(key);
  }

  /**
   * Loads saved column specs into the table and registers a dispose listener. The listener writes
   * the table's columns back, so widths are persisted when the control goes away rather than on
   * each change.
   */
  public void attach(ResultsTable grid) {
    List widths = readColumns();
    grid.setColumns(widths);

    grid.getControl().addListener(SWT.Dispose, event -> writeColumns(grid.getColumns()));
  }

  private @NotNull List readColumns() {
    // Entries without a name or without any width are skipped.
    List result = store.readEach(section -> {
      String name = section.getString("name", null);
      int w1 = section.getInt("width", 0);
      int w2 = section.getInt("width2x", 0);
      // A null result drops the entry. For example, a name with width 0 and width2x 0 is dropped,
      // while a width2x of 0 alone still keeps the entry.
      return name != null && (w1 != 0 || w2 != 0)
          ? new ColumnSpec(name, w1, w2)
          : null;
    });
    return result;
  }

  private void writeColumns(List columns) {
    store.writeEach(columns, (column, section) -> {
      ColumnSpec spec = (ColumnSpec)column;
      section.putString("name", spec.getName());
      section.putInt("width", spec.getWidth());
      section.putInt("width2x", spec.getWidth2x());
    });
  }
}
