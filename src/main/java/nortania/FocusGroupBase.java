/*
 * Base for a control that joins a focus manager as one named group, so its selected state follows
 * focus. Registration passes the subclass's main controls, optional extra controls and setSelected
 * as the callback.
 */
package nortania;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

public abstract class FocusGroupBase extends ControlBase {
  private final FocusManager focusGroup;

  protected abstract Set getControls();

  protected FocusGroupBase(@NotNull String name, @NotNull String toolTip, @NotNull FocusManager focusGroup) {
    super(name, toolTip);
    this.focusGroup = focusGroup;
  }

  @Override
  protected void registerFocusGroup() {
    super.registerFocusGroup();
    // The control sets are copied when the group is registered here, so controls added to them
    // afterwards are not tracked.
    focusGroup.register(this::setSelected, getName(), getControls(), getExtraControls());
  }

  protected Set getExtraControls() {
    return Collections.emptySet();
  }

  @Override
  protected void focusControl(Control control) {
    Set controls = getControls();
    // Only a group with exactly one control focuses that control directly; with zero or several
    // controls, or when the single control refuses focus, the superclass handles it.
    if (controls.size() != 1
        // If the single control can't take the focus, fall back to the default handling.
        || !((Control)controls.iterator().next()).setFocus()) {
      super.focusControl(control);
    }
  }
}
