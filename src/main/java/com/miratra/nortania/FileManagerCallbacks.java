/*
 * Gives the file manager its callbacks into the application. Each panel action rejects a null
 * PanelContext and then hands off, with the owner and panel, to a static runner or to a
 * collaborator held by MainController. Preference listeners registered here are kept in a list.
 * One listener installed on the SyncModel at construction notifies every listener in that list
 * whenever the model reports a change. The date format and root path come from the constructor's
 * collaborators and are checked for null before they are returned. All null violations go through
 * one helper, keyed by a call-site index.
 */
package com.miratra.nortania;

import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import nortania.DocumentSource;
import nortania.FileManagerApi;
import nortania.PanelContext;
import nortania.PanelFactory;
import nortania.PreferencesListener;
import nortania.ProcessSettings;
import nortania.SyncActions;
import nortania.AppInfo;
import nortania.AppMenuActions;
import nortania.CopyActions;
import nortania.OptionsDialogs;
import nortania.MainDialog;
import nortania.RemoteRunner;
import nortania.ViewMode;
import nortania.WebBrowser;

class FileManagerCallbacks
        implements FileManagerApi {
    /**
     * Raw list of PreferencesListener objects. Duplicates are allowed, so a listener added twice
     * is notified twice, and removal takes out only its first occurrence.
     */
    private final List listeners;
    final SyncModel workspace;
    final ProcessSettings context;
    final com.miratra.sc.application.Application application;
    final PanelFactory sessionStore;
    final DocumentSource config;
    final Path rootPath;
    final MainController owner;

    FileManagerCallbacks(MainController mainController, SyncModel syncModel, ProcessSettings processSettings, com.miratra.sc.application.Application application, PanelFactory sessionStore, DocumentSource documentSource, Path path) {
        super();
        this.owner = mainController;
        this.workspace = syncModel;
        this.context = processSettings;
        this.application = application;
        this.sessionStore = sessionStore;
        this.config = documentSource;
        this.rootPath = path;
        this.listeners = new ArrayList();
        // This single model listener lives as long as this object. It reads the list at
        // notification time, so listeners added after construction are still notified.
        syncModel.addListener(() -> {
            for (PreferencesListener listener : (List<PreferencesListener>) this.listeners) {
                listener.preferencesChanged();
            }
        });
    }

    @Override
    public void syncPaths(@Nullable Path leftPath, @Nullable Path rightPath, @NotNull PanelContext panel) {
        // A null panel throws IllegalArgumentException through the helper. Index 0 makes the
        // message name argument 2, the panel's zero-based position here.
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(0);
        }
        // The leading null is passed through unchanged, and either path may be null.
        SyncActions.run(null, leftPath, rightPath, this.owner, panel);
    }

    @Override
    public void copyPaths(Path leftPath, Path rightPath, @NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(1);
        }
        CopyActions.run(null, leftPath, rightPath, this.owner, panel);
    }

    @Override
    public void openMainSync(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(2);
        }
        MainDialog.run(null, this.owner, panel);
    }

    @Override
    public void openSinglePath(@Nullable Path path, @NotNull PanelContext panel) {
        // Index 3 maps to argument 1, because the panel is the second parameter of this method.
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(3);
        }
        AppMenuActions.run(path, this.owner, panel);
    }

    @Override
    public void runFileOperation(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(4);
        }
        // Whatever the method name suggests, the work is done by the owner's AboutController,
        // which shows its about view for this panel.
        this.owner.fileOperations.showAbout(panel);
    }

    @Override
    public void showOptions(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(5);
        }
        OptionsDialogs.run(this.context, panel);
    }

    @Override
    public void runRemote(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(6);
        }
        // Uses the owner's update-check service directly, with the compare engine's current update
        // context.
        this.owner.getUpdateChecker().run(this.workspace.getCompareEngine().getUpdateContext(), panel);
    }

    @Override
    public void runCompare(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(7);
        }
        // Goes through RemoteRunner with the same checker and context, adding the flag true.
        RemoteRunner.run(this.owner.getUpdateChecker(), this.workspace.getCompareEngine().getUpdateContext(), true, panel);
    }

    @Override
    public void openWebBrowser(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(8);
        }
        // The browser is opened in the application's context, with a fixed title string.
        WebBrowser.open(com.miratra.sc.application.ApplicationSupport.getContext(this.application), "Open Browser", panel);
    }

    @Override
    public void openDiffView(@NotNull PanelContext panel) {
        if (panel == null) {
            FileManagerCallbacks.throwNotNullViolation(9);
        }
        // Opens a panel from the session store with a null first argument and the owner's
        // launcher, then shows it in the default view mode.
        this.sessionStore.open(null, this.owner.launcher, panel).show(ViewMode.DEFAULT);
    }

    @Override
    @NotNull
    public DateFormat getDateFormat() {
        // The format is read from the document source on every call and is not cached. A null
        // result becomes IllegalStateException (index 10, no format argument).
        DateFormat dateFormat = this.config.getDateFormat();
        if (dateFormat == null) {
            FileManagerCallbacks.throwNotNullViolation(10);
        }
        return dateFormat;
    }

    @Override
    public void addListener(PreferencesListener preferencesListener) {
        // No null check is made here, so a null listener would be stored and then dereferenced at
        // the next model change.
        this.listeners.add(preferencesListener);
    }

    @Override
    public void removeListener(PreferencesListener preferencesListener) {
        this.listeners.remove(preferencesListener);
    }

    @Override
    public void appendVersion(StringBuilder stringBuilder) {
        // Anything already in the builder is kept. For a version of 2.0 the builder then gains the
        // product name and a space, then 2.0, then the parenthesised file-manager suffix.
        stringBuilder.append("NortaNia ");
        stringBuilder.append(AppInfo.getInstance().getVersion());
        stringBuilder.append(" (File Manager)");
    }

    @Override
    @NotNull
    public Path getRootPath() {
        // rootPath is final and set only in the constructor, so this check can fire only if the
        // constructor was given null.
        Path path = this.rootPath;
        if (path == null) {
            FileManagerCallbacks.throwNotNullViolation(11);
        }
        return path;
    }

    private static void throwNotNullViolation(int index) {
        String message;
        switch (index) {
            case 10:
            case 11:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argumentCount;
        switch (index) {
            case 10:
            case 11:
                argumentCount = 0;
                break;
            default:
                argumentCount = 1;
                break;
        }
        Object[] arguments = new Object[argumentCount];
        // Positions by index: index 3 is openSinglePath's panel, at position 1. Indices 2 and 4 to
        // 9 are single-parameter methods, at position 0. The default covers indices 0 and 1, whose
        // panel is the third parameter, at position 2.
        switch (index) {
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                arguments[0] = "0";
                break;
            case 3:
                arguments[0] = "1";
                break;
            case 10:
            case 11:
                break;
            default:
                arguments[0] = "2";
                break;
        }
        // With an empty argument array, format leaves the return message exactly as written.
        String formatted = String.format(message, arguments);
        RuntimeException exception;
        switch (index) {
            case 10:
            case 11:
                exception = new IllegalStateException(formatted);
                break;
            default:
                exception = new IllegalArgumentException(formatted);
                break;
        }
        throw exception;
    }
}
