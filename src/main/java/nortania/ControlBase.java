package nortania;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A named part of a window, made of controls, that can be selected (shown as the active part) and focused.
 */
public abstract class ControlBase implements Selectable {
    private final String name;
    private final String toolTip;
    private boolean selected;

    protected ControlBase(@NotNull String name, @NotNull String toolTip) {
        this.name = name;
        this.toolTip = toolTip;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getToolTip() {
        return toolTip;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Registers the controls with the focus tracking once they exist; subclasses that track the focus add to it.
     */
    protected void registerFocusGroup() {
    }

    /**
     * Moves the focus to the given control.
     */
    protected void focusControl(@NotNull Control control) {
        control.setFocus();
    }

    @Override
    public String toString() {
        return name;
    }
}
