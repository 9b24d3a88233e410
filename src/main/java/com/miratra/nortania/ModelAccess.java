/*
 * Exposes parts of a SyncModel as app services: local files, file system and session settings come
 * from the model's content settings, the synchronizer from its compare engine, and profiles from a
 * provider wrapping this object. It reads the model's package-visible fields on every call, so it
 * returns whatever those fields hold at that moment.
 */
package com.miratra.nortania;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import nortania.AppServices;
import nortania.AppSettings;
import nortania.FileSystem;
import nortania.LineProvider;
import nortania.LocalFiles;
import nortania.SessionSettings;
import nortania.Storage;

class ModelAccess implements AppServices {
    final SyncModel owner;

    ModelAccess(final SyncModel owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public LocalFiles getLocalFiles() {
        LocalFiles result = this.owner.contentSettings.getLocalFiles();
        return result;
    }

    @NotNull
    @Override
    public FileSystem getFileSystem() {
        FileSystem result = this.owner.contentSettings.getFileSystem();
        return result;
    }

    @NotNull
    @Override
    public AppSettings getSynchronizer() {
        AppSettings result = this.owner.compareEngine.getAppSettings();
        return result;
    }

    @NotNull
    @Override
    public SessionSettings getSettings() {
        SessionSettings result = this.owner.contentSettings.getSessionSettings();
        return result;
    }

    @NotNull
    @Override
    public LineProvider getProfiles() {
        // A new provider is created on each call, all bound to this same access object.
        return new SettingsProvider(this);
    }

    /**
     * The File Manager's windows keep their dialog sizes on the program's one display.
     */
    @NotNull
    @Override
    public Storage getStorage() {
        return Display::getDefault;
    }
}
