package nortania;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a menu from bundle groups: the groups give the sections (the layout), the actions registered for the
 * menu give the items. Sections whose actions are all missing are left out.
 */
public abstract class AbstractMenuBuilder {

    /**
     * The registered bundle groups; as an action lookup they are the root of the menu's action set, and bring no
     * actions of their own.
     */
    protected static final class Groups implements ActionLookup {
        private final List<BundleGroup> groups = new ArrayList<>();

        public void register(@NotNull BundleGroup group) {
            groups.add(group);
        }

        @NotNull
        public List<BundleGroup> getGroups() {
            return Collections.unmodifiableList(groups);
        }

        @Override
        @Nullable
        public Action findAction(@NotNull ActionKey key) {
            return null;
        }

        @Override
        @NotNull
        public Action getAction(@NotNull ActionKey key) {
            throw new IllegalValueException("No action " + key);
        }

        @Override
        @NotNull
        public Set getKeys() {
            return Collections.emptySet();
        }
    }

    /** The menu's sections, each the keys of its items. */
    protected final List<List<ActionKey>> sections = new ArrayList<>();
    protected final Groups groups = new Groups();

    /**
     * Adds the sections of the group's source for the bundles to the sections.
     */
    protected void addGroup(@NotNull BundleGroup group, @NotNull List<List<ActionKey>> sections, @NotNull BundleSet bundles) {
        sections.addAll(group.getSource().getSections(bundles));
    }

    /**
     * Returns the lookup the menu's action set falls back to.
     */
    @NotNull
    public ActionLookup getRoot() {
        return groups;
    }

    /**
     * Adds an item to the menu for each of the actions that a section names, with separators between the sections.
     */
    public void fill(@NotNull Menu menu, @NotNull Collection actions) {
        Map<ActionKey, Action> byKey = new LinkedHashMap<>();
        for (Object object : actions) {
            Action action = (Action) object;
            if (action.getKey() != null) {
                byKey.put(action.getKey(), action);
            }
        }
        for (List<ActionKey> section : sections) {
            boolean first = true;
            for (ActionKey key : section) {
                Action action = byKey.get(key);
                if (action == null) {
                    continue;
                }
                if (first && menu.getItemCount() > 0) {
                    new MenuItem(menu, SWT.SEPARATOR);
                }
                first = false;
                MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
                item.setText(action.getName() != null ? action.getName() : key.toString());
                if (action.isCheckable()) {
                    item.setSelection(action.isChecked());
                }
                item.addListener(SWT.Selection, event -> ButtonFactory.perform(action, item));
            }
        }
    }
}
