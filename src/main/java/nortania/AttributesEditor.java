/*
 * Base for an attribute form: it first builds its controls into a panel, then turns their state
 * into an applier.
 */
package nortania;

import org.eclipse.swt.widgets.Composite;

abstract class AttributesEditor {

  protected abstract void createControls(SearchInput search, Composite panel);
  
  protected abstract AttributeApplier createApplier();
  
}
