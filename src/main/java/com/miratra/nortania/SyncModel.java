/*
 * Builds the application's settings model: each settings object is created from the home
 * directory, the inherited registry and the enabled value definitions, then the compare engine's
 * app settings and the file comparer exchange values and the model loads. Enabling or disabling
 * reaches all six settings objects through applyEnabled, and refresh re-enables them. Listeners
 * registered here are called by notifyListeners, and createContext wraps the model in a
 * ModelAccess that reads its package-visible compare engine and content settings.
 */
package com.miratra.nortania;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.ApplicationContext;

import nortania.AbstractSyncModel;
import nortania.AppServices;
import nortania.Assertions;
import nortania.CompareEngine;
import nortania.ContentSettings;
import nortania.FileCache;
import nortania.FileCacheSettings;
import nortania.FileCompareSettings;
import nortania.FolderCheckSettings;
import nortania.PreferencesListener;
import nortania.ProfileStore;

public final class SyncModel extends AbstractSyncModel {
    /**
     * Holds PreferencesListener instances; addListener asserts the listener is not yet present and
     * removeListener asserts that it is.
     */
    private final List listeners = new ArrayList();
    private final FileCompareSettings fileComparer;
    private final FolderCheckSettings folderChecker;
    private final FileCacheSettings fileCache;
    final CompareEngine compareEngine;
    private final ProfileStore ignoreRules;
    final ContentSettings contentSettings;

    public SyncModel(@NotNull final Set enabledValueDefs, @NotNull final ApplicationContext appContext) {
        super();

        final Path appHomeDir = appContext.getHomeDirectory();

        this.fileComparer = FileCompareSettings.create(appHomeDir, registry, enabledValueDefs);
        this.fileCache = FileCacheSettings.create(appHomeDir, registry, enabledValueDefs);
        this.folderChecker = FolderCheckSettings.create(appHomeDir, registry, enabledValueDefs);
        this.compareEngine = CompareEngine.create(appHomeDir, registry, enabledValueDefs, appContext);

        this.ignoreRules = ProfileStore.create(appHomeDir, registry, enabledValueDefs);
        this.contentSettings = ContentSettings.create(appHomeDir, registry, enabledValueDefs);

        // The comparer's values go into the engine's app settings first, and the comparer is then
        // updated from those settings; both steps need the objects created above and finish before
        // load is called.
        this.compareEngine.getAppSettings().apply(this.fileComparer.getValues(), appContext);
        this.fileComparer.applySettings(this.compareEngine.getAppSettings().getSettings());

        this.load();
    }

    public void addListener(@NotNull final PreferencesListener listener) {
        Assertions.assertTrue(!this.listeners.contains(listener));
        this.listeners.add(listener);
    }

    public void removeListener(@NotNull final PreferencesListener listener) {
        Assertions.assertTrue(this.listeners.contains(listener));
        this.listeners.remove(listener);
    }

    @Override
    protected void applyEnabled(final boolean areEnabled) {
        this.fileComparer.setEnabled(areEnabled);
        this.folderChecker.setEnabled(areEnabled);
        this.fileCache.setEnabled(areEnabled);
        this.compareEngine.setEnabled(areEnabled);
        this.ignoreRules.setEnabled(areEnabled);
        this.contentSettings.setEnabled(areEnabled);
    }

    @NotNull
    public FileCompareSettings getFileComparer() {
        FileCompareSettings result = this.fileComparer;
        return result;
    }

    @NotNull
    public FolderCheckSettings getFolderChecker() {
        FolderCheckSettings result = this.folderChecker;
        return result;
    }

    /**
     * Returns the same object as getEnvironment, typed as FileCache.
     */
    @NotNull
    public FileCache getFileCache() {
        FileCacheSettings result = this.fileCache;
        return result;
    }

    /**
     * Returns the history the compared paths are remembered in.
     */
    @NotNull
    public FileCache getEnvironment() {
        return this.fileCache;
    }

    @NotNull
    public CompareEngine getCompareEngine() {
        CompareEngine result = this.compareEngine;
        return result;
    }

    @NotNull
    public ProfileStore getIgnoreRules() {
        ProfileStore result = this.ignoreRules;
        return result;
    }

    public ContentSettings getContentSettings() {
        return this.contentSettings;
    }

    /**
     * Listeners run in registration order; the list is iterated directly, so a listener must not
     * add or remove listeners from inside preferencesChanged.
     */
    public void notifyListeners() {
        final Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            final PreferencesListener listener = (PreferencesListener) iterator.next();
            listener.preferencesChanged();
        }
    }

    /**
     * Only re-enables the settings objects; load is not called again.
     */
    public void refresh() {
        this.applyEnabled(true);
    }

    /**
     * Each call creates a new ModelAccess bound to this model.
     */
    public AppServices createContext() {
        return new ModelAccess(this);
    }
}
