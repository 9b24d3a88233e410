package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command the user can run from a menu item, a button or a key.
 * <p>
 * Subclasses put the work into {@link #execute()}; menus and buttons made
 * by {@link ButtonFactory} show the action's name, description and image,
 * are enabled as {@link #canExecute()} says and call {@link #perform()} when
 * chosen.
 */
public abstract class Action {

    @Nullable
    private ActionKey key;

    @Nullable
    private String name;

    @Nullable
    private String description;

    @Nullable
    private Image image;

    private boolean enabled = true;

    private boolean checked;

    private boolean checkedSet;

    private boolean defaultAction;

    @Nullable
    private KeyFilter keyFilter;

    private final List<Runnable> changeListeners = new ArrayList<>();

    protected Action() {
    }

    /**
     * Create an action with the given name (the label of its menu item or
     * button).
     */
    protected Action(@Nullable String name) {
        this.name = name;
    }

    /**
     * Do the work of the action.
     */
    protected abstract void execute();

    /**
     * Return whether the action can run now. By default it can while it is
     * enabled.
     */
    protected boolean canExecute() {
        return enabled;
    }

    /**
     * Return the key stroke that runs the action where it is bound to a control, or null.
     */
    @Nullable
    public KeyFilter getKeyFilter() {
        return keyFilter;
    }

    public void setKeyFilter(@Nullable KeyFilter keyFilter) {
        this.keyFilter = keyFilter;
    }

    /**
     * Run the action, if it can run now.
     */
    public final void perform() {
        if (canExecute())
            execute();
    }

    /**
     * Enable or disable the action.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        updateEnabledState();
    }

    /**
     * Let the menu items and buttons of this action show whether it can run
     * now; call this when what {@link #canExecute()} depends on has changed.
     */
    public void updateEnabledState() {
        fireChanged();
    }

    /**
     * Return the key the action is registered under, if any.
     */
    @Nullable
    public ActionKey getKey() {
        return key;
    }

    public void setKey(@Nullable ActionKey key) {
        this.key = key;
    }

    /**
     * Return the name, the label of the action's menu items and buttons.
     */
    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
        fireChanged();
    }

    /**
     * Return the longer description, shown as tool tip.
     */
    @Nullable
    public String getDescription() {
        return description;
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        fireChanged();
    }

    @Nullable
    public Image getImage() {
        return image;
    }

    public void setImage(@Nullable Image image) {
        this.image = image;
        fireChanged();
    }

    /**
     * Return whether the menu items of the action show a check mark that
     * follows {@link #isChecked()}. By default only an action whose checked
     * state was set before its menu item is made gets one.
     */
    public boolean isCheckable() {
        return checkedSet;
    }

    /**
     * Return whether the action is checked, such as the chosen one of some
     * entries.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        this.checkedSet = true;
        fireChanged();
    }

    /**
     * Return whether the menu item of the action is the default item of its
     * menu (shown emphasized).
     */
    /**
     * Return the menu of the action, shown as drop-down of its tool bar
     * button, or null if it has none.
     */
    @Nullable
    public MenuFiller asMenu() {
        return null;
    }

    /**
     * Return whether the action is an optional extra, which a menu or tool bar with only the essential actions
     * may leave out; by default it is not.
     */
    protected boolean isOptional() {
        return false;
    }

    public boolean isDefaultAction() {
        return defaultAction;
    }

    public void setDefaultAction(boolean defaultAction) {
        this.defaultAction = defaultAction;
    }

    /**
     * Call the listener whenever the name, description, image or enabled
     * state may have changed.
     */
    void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    void removeChangeListener(@NotNull Runnable listener) {
        changeListeners.remove(listener);
    }

    private void fireChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners))
            listener.run();
    }
}
