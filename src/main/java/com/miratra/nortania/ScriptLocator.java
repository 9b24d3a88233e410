/*
 * A Launcher subclass whose only behaviour of its own is resolving the launch script under a given
 * directory. The application, file manager and int argument go straight to the superclass. The
 * MainController owner is stored but not read in this class.
 */
package com.miratra.nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import nortania.FileManager;

class ScriptLocator extends com.miratra.sc.application.Launcher {
    final MainController owner;

    ScriptLocator(MainController owner,
                   com.miratra.sc.application.Application application,
                   FileManager fileManager,
                   int n) {
        super(application, fileManager, n);
        this.owner = owner;
    }

    @Override
    @NotNull
    protected Path resolveScript(@NotNull Path path) {
        // A null directory throws IllegalArgumentException for argument 0.
        if (path == null) {
            throwNotNullViolation(0);
        }
        // Resolves a fixed relative script path under the directory; for example, /opt/app gives
        // /opt/app/bin/nortania.sh.
        Path script = path.resolve("bin/nortania.sh");
        // Path.resolve returns a path rather than null, so this check guards only the return
        // contract. It would throw IllegalStateException.
        if (script == null) {
            throwNotNullViolation(1);
        }
        return script;
    }

    /**
     * Index 1 is the return check and throws IllegalStateException; any other index reports
     * parameter 0 as IllegalArgumentException.
     */
    private static void throwNotNullViolation(int index) {
        String message;
        switch (index) {
            case 1:
                message = "@NotNull method must not return null";
                break;
            default:
                message = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        int argumentCount;
        switch (index) {
            case 1:
                argumentCount = 0;
                break;
            default:
                argumentCount = 1;
                break;
        }
        Object[] arguments = new Object[argumentCount];
        switch (index) {
            case 1:
                break;
            default:
                arguments[0] = "0";
                break;
        }
        String formatted = String.format(message, arguments);
        RuntimeException exception;
        switch (index) {
            case 1:
                exception = new IllegalStateException(formatted);
                break;
            default:
                exception = new IllegalArgumentException(formatted);
                break;
        }
        throw exception;
    }
}
