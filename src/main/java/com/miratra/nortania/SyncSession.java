/*
 * Adapts a SyncModel to the session API: every query goes through the compare engine's current
 * comparison, and DiffPanel listeners are updated with that comparison's current value. One
 * preferences listener registered on the model at construction pushes the value to every
 * registered panel whenever the model notifies, and a newly added panel receives it immediately.
 */
package com.miratra.nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import nortania.ComparisonSettings;
import nortania.DiffPanel;
import nortania.ProcessSettings;
import nortania.GroupCollection;
import nortania.GroupContext;
import nortania.PanelModel;
import nortania.PanelModels;
import nortania.SyncSessionApi;
import nortania.TreeNode;

final class SyncSession implements SyncSessionApi {
    private final List<DiffPanel> listeners;
    private final ProcessSettings context;
    private final SyncModel model;

    SyncSession(@NotNull final ProcessSettings context, @NotNull final SyncModel model) {
        this.listeners = new ArrayList<>();
        this.context = context;
        this.model = model;
        // Registered once per session and not removed by this class, so the model keeps calling
        // into this session while the model holds it.
        this.model.addListener(() -> {
            for (final DiffPanel listener : this.listeners) {
                this.notifyListener(listener);
            }
        });
    }

    @Override
    public ProcessSettings getContext() {
        return this.context;
    }

    @Override
    public PanelModel createPanel(final Display display) {
        return PanelModels.of(this.model.getCompareEngine().getComparison().getModel());
    }

    @Override
    public ComparisonSettings getSettings() {
        // Returns the same groups object as getPresenter, seen as ComparisonSettings.
        return this.model.getCompareEngine().getComparison().getGroups();
    }

    @Override
    public GroupCollection getPresenter() {
        return this.model.getCompareEngine().getComparison().getGroups();
    }

    @Override
    public void addListener(final DiffPanel listener) {
        // The panel is updated before it is added, so it shows the current comparison even if the
        // model never notifies again.
        this.notifyListener(listener);
        this.listeners.add(listener);
    }

    @Override
    public void removeListener(final DiffPanel panel) {
        this.listeners.remove(panel);
    }

    @Override
    public TreeNode getRootNode() {
        return this.model.getCompareEngine().getComparison().getGroups().getRoot();
    }

    @Override
    public int getStatus() {
        return this.model.getCompareEngine().getComparison().getGroups().getStatus();
    }

    @NotNull
    @Override
    public GroupContext getState() {
        GroupContext state = this.model.getCompareEngine().getComparison().getState();
        return state;
    }

    private void notifyListener(final DiffPanel listener) {
        listener.update(this.model.getCompareEngine().getComparison().getCurrent());
    }
}
