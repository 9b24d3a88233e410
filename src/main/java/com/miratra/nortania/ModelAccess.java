package com.miratra.nortania;

import org.jetbrains.annotations.NotNull;

import nortania.AppServices;
import nortania.AppSettings;
import nortania.FileSystemSettings;
import nortania.LineProvider;
import nortania.LocalFileSettings;
import nortania.SessionSettings;

class ModelAccess implements AppServices {
    final SyncModel owner;

    ModelAccess(final SyncModel owner) {
        this.owner = owner;
    }

    @NotNull
    @Override
    public LocalFileSettings getLocalFiles() {
        LocalFileSettings result = this.owner.contentSettings.getLocalFiles();
        return result;
    }

    @NotNull
    @Override
    public FileSystemSettings getFileSystem() {
        FileSystemSettings result = this.owner.contentSettings.getFileSystem();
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
        return new SettingsProvider(this);
    }
}
