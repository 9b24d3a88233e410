/*
 * Anything whose selected state can be switched on or off.
 */
package nortania;

public interface Selectable {
  void setSelected(boolean selected);
}
