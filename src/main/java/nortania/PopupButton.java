/*
 * Wraps a push button whose action opens a popup menu below it. The action is enabled only while a
 * menu provider is set, which is why setMenuProvider refreshes the enabled state. The menu opens
 * at the button made by createButton, which may be called only once.
 */
package nortania;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PopupButton implements ComponentFactory {
  Button button;
  @Nullable MenuProvider menuProvider;
  private final Action component;

  public PopupButton(@NotNull String name) {
    component = new PopupButtonAction(this);
    component.setImage(Images.getDropDown());
    component.setName(name);
    component.updateEnabledState();
  }

  @NotNull
  public Button createButton(@NotNull Composite parent) {
    // A second call fails this assertion, because the action reads this single button field.
    Assertions.assertTrue(button == null);
    button = ButtonFactory.createButton(component, parent);
    return button;
  }

  public void setMenuFiller(@NotNull MenuFiller menuFiller) {
    setMenuProvider(new ActionCallback(menuFiller));
  }

  public void setMenuProvider(@Nullable MenuProvider menuProvider) {
    this.menuProvider = menuProvider;
    component.updateEnabledState();
  }

  public void setButtonEnabled(boolean enabled) {
    component.setEnabled(enabled);
  }

  @NotNull
  public Object createComponent(@NotNull Object parent) {
    return createButton((Composite) parent);
  }
}
