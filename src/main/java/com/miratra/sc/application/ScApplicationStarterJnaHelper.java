package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

import com.sun.jna.Native;
import com.sun.jna.Platform;

import nortania.Logger;

/**
 * Loads JNA's native library at the start, so that a broken JNA setup shows in the log at once rather than at the
 * first native call.
 */
public final class ScApplicationStarterJnaHelper {

    private ScApplicationStarterJnaHelper() {
    }

    /**
     * Loads JNA (unpacking its library into jna.tmpdir, which the start set to the settings directory) and logs its
     * version, or why it failed.
     */
    public static void initJna(@NotNull ApplicationPaths paths, @NotNull Logger logger) {
        try {
            // reading POINTER_SIZE initializes Native, which loads the library
            final int pointerSize = Native.POINTER_SIZE;
            logger.info("JNA " + Native.VERSION_NATIVE + " loaded for " + Platform.RESOURCE_PREFIX + " ("
                        + pointerSize * 8 + " bit), unpacked into " + System.getProperty("jna.tmpdir",
                        paths.getSettingsDirectory().toString()));
        } catch (Throwable e) {
            logger.warn("JNA could not be loaded; native features are off", e);
        }
    }
}
