/*
 * Callback the focus manager runs after its focused group changes.
 */
package nortania;

public interface FocusChangeListener {
  void focusedComponentChanged();
}
