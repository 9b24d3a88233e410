/*
 * Feeds the action factory: getActions returns a fresh unordered set of the menu's keyed actions
 * plus its current tools, and getLabel names keyed actions through the label provider and others
 * by their own name.
 */
package nortania;

import java.util.HashSet;
import java.util.Set;

class ActionSource implements ActionProvider {

    final LabelProvider nameSource;
    final ContextMenu owner;

    ActionSource(ContextMenu owner, LabelProvider nameSource) {
        this.owner = owner;
        this.nameSource = nameSource;
    }

    @Override
    public Set getActions() {
        Set set = new HashSet(owner.menuModel.getActions());
        set.addAll(owner.tools);
        return set;
    }

    @Override
    public String getLabel(Action k) {
        ActionKey actionKey = k.getKey();
        return actionKey != null ? nameSource.getMenuItemName(actionKey) : k.getName();
    }
}
