/*
 * Tracks which registered group of controls holds focus and keeps each group's selectable in step
 * with it. register copies the controls into an entry, hooks FocusIn and FocusOut listeners on
 * every control, and adds two callbacks per group: a deselect callback at the front of the list
 * and a select callback at the end. When setFocusedComponent switches entries it runs the list in
 * order, so every group that lost focus is deselected before the newly focused one is selected.
 * The reported focused name is null when the focused entry has no available control.
 */
package nortania;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FocusManager {
  private static final Logger log = LoggerFactory.getLogger("q.multicontrol.focus");

  private final List focusListeners = new ArrayList();
  private final Set registeredComponents = new HashSet();
  private FocusGroupEntry focusedComponent;

  /**
   * Registers a component with the focus manager.
   * @param selectable the component whose focus state is being managed
   * @param name the name of the component
   * @param primaryControls the main controls of the component
   * @param secondaryControls further controls whose focus also activates the component
   */
  public void register(@NotNull Selectable selectable,
                       @NotNull String name,
                       @NotNull Set primaryControls,
                       @NotNull Set secondaryControls) {
    FocusGroupEntry entry = new FocusGroupEntry(name, primaryControls, secondaryControls);
    Assertions.assertTrue(!registeredComponents.contains(entry));

    attachListeners(entry, primaryControls);
    attachListeners(entry, secondaryControls);

    // Only the first group registered while one of its controls already has focus becomes focused
    // this way; later ones do not replace it.
    if (focusedComponent == null && entry.hasFocusedControl()) {
      focusedComponent = entry;
    }
    // Groups are matched by name, so two groups with the same name would be selected or deselected
    // together.
    focusListeners.add(0, (FocusChangeListener) () -> {
      String focusedComponentName = getFocusedComponentName();
      if (Objects.equals(focusedComponentName, name)) return;
      selectable.setSelected(false);
    });
    focusListeners.add((FocusChangeListener) () -> {
      String focusedComponentName = getFocusedComponentName();
      if (!Objects.equals(focusedComponentName, name)) return;
      selectable.setSelected(true);
    });
    // Sets the initial state directly, because the callbacks only run on a later change.
    selectable.setSelected(name.equals(getFocusedComponentName()));
  }

  @Nullable
  public String getFocusedComponentName() {
    if (focusedComponent == null) return null;
    // Example: if focus left a group whose controls were then all disabled, the name reads null
    // instead of naming that group.
    if (!focusedComponent.hasEnabledControl()) return null;
    return focusedComponent.name;
  }

  private void attachListeners(FocusGroupEntry entry, Set controls) {
    // Both event types make this entry the focused one, so the entry stays focused after FocusOut
    // until a control of another group gains focus.
    Listener focusListener = event -> {
      if (event.type == SWT.FocusIn) {
        if (log.isDebugEnabled()) {
          log.debug("Component " + entry + " gained focus");
        }
        setFocusedComponent(entry);
      }
      else if (event.type == SWT.FocusOut) {
        if (log.isDebugEnabled()) {
          log.debug("Component " + entry + " lost focus");
        }
        setFocusedComponent(entry);
      }
    };
    for(Iterator it = controls.iterator(); it.hasNext(); ) {
      Control control = (Control)it.next();
      control.addListener(SWT.FocusIn, focusListener);
      control.addListener(SWT.FocusOut, focusListener);
    }
  }

  private void setFocusedComponent(FocusGroupEntry component) {
    // Repeated events for the same entry return here, so listeners run only on an actual change.
    if (focusedComponent == component) return;
    focusedComponent = component;
    for(Iterator it = focusListeners.iterator(); it.hasNext(); ) {
      FocusChangeListener listener = (FocusChangeListener)it.next();
      listener.focusedComponentChanged();
    }
  }
}
