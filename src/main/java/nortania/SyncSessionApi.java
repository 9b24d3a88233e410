package nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The state of the current comparison as the compare panels see it: its groups, its root node, its status and
 * settings; the panels added as listeners are updated when the preferences change.
 */
public interface SyncSessionApi {

    /**
     * Returns the executor the session's background work runs on.
     */
    ProcessSettings getContext();

    PanelModel createPanel(Display display);

    ComparisonSettings getSettings();

    GroupCollection getPresenter();

    void addListener(DiffPanel listener);

    void removeListener(DiffPanel panel);

    TreeNode getRootNode();

    int getStatus();

    @NotNull
    GroupContext getState();
}
