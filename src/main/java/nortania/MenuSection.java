package nortania;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One menu of the menu bar ("File", "Edit" ...): its items, separators and
 * named submenus, in order.
 */
public final class MenuSection {

    /**
     * An item: an action key with its label, a separator (no key, no name) or
     * a named submenu (name only).
     */
    public static final class Item {
        @Nullable
        final ActionKey key;
        @Nullable
        final String label;
        @Nullable
        final String submenu;

        Item(@Nullable ActionKey key, @Nullable String label, @Nullable String submenu) {
            this.key = key;
            this.label = label;
            this.submenu = submenu;
        }
    }

    @NotNull
    private final String title;
    private final List<Item> items = new ArrayList<>();

    public MenuSection(@NotNull String title) {
        this.title = title;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /**
     * Add the action's item with the label the sink gives for it.
     */
    public void addItem(@NotNull ActionKey key, @NotNull MenuSink sink, @NotNull RegistryView registry) {
        addItem(key, sink.getLabel(key), registry);
    }

    /**
     * Add the action's item with the given label; without one the item shows the action's name, else the words of
     * its key (ActionRunner).
     */
    public void addItem(@NotNull ActionKey key, @Nullable String label, @NotNull RegistryView registry) {
        items.add(new Item(key, label, null));
    }

    /**
     * Add the item of an action that the window of the context registers; it shows the label the actions give the
     * key, else the action's own one.
     */
    public void addItem(@NotNull ActionKey key, @NotNull ActionContext context, @NotNull ActionMap actions) {
        items.add(new Item(key, null, null));
    }

    /**
     * Add the action's item with the given label, which the actions keep for the key.
     */
    public void addItem(@NotNull ActionKey key, @NotNull String label, @NotNull ActionMap actions) {
        actions.setLabel(key, label);
        items.add(new Item(key, label, null));
    }

    public void addSeparator() {
        items.add(new Item(null, null, null));
    }

    /**
     * Add a submenu that is filled by whoever asks for it by name.
     */
    public void addSubmenu(@NotNull String name) {
        items.add(new Item(null, null, name));
    }

    @NotNull
    List<Item> getItems() {
        return Collections.unmodifiableList(items);
    }
}
