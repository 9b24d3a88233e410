/*
 * Builds the advice text shown when the application runs out of memory. getRestartAdvice always
 * recommends a restart, and when the JVM's maximum heap is at most two billion bytes it adds
 * instructions from appendMemoryAdvice for raising -Xmx, either in the Mac bundle's Info.plist or
 * in the product's .vmoptions file under the base directory.
 */
package com.miratra.sc.application;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import nortania.BuildInfo;
import com.miratra.encoding.io.PathUtil;
import nortania.Platform;

public final class MemoryAdvice {
    private final boolean macBundle;

    @NotNull
    public static Path getVmOptionsPath() {
        // Lowercases the product name, so a product named Foo gives foo.vmoptions in the base
        // directory.
        return ApplicationPaths.getBaseDirectory().resolve(BuildInfo.getProductName().toLowerCase() + ".vmoptions");
    }

    public static void appendMemoryAdvice(boolean macBundle, StringBuilder text) {
        text.append("edit ");
        // The plist wording needs both a Mac host and the bundle flag; any other case, including a
        // Mac without the bundle flag, shows the vmoptions path.
        if (Platform.isMac() && macBundle) {
            text.append("Contents/Info.plist inside the ");
            final String appName = BuildInfo.getProductName();
            text.append(appName);
            text.append(" application bundle, increase the -Xmx value");
        } else {
            text.append(PathUtil.toDisplayString(getVmOptionsPath()));
            text.append(" increase the value of the -Xmx option, for example to -Xmx1024m (or add it if not yet existing)");
        }
    }

    public MemoryAdvice(boolean macBundle) {
        this.macBundle = macBundle;
    }

    public String getRestartAdvice() {
        final StringBuilder text = new StringBuilder();

        final String appName = BuildInfo.getProductName();
        text.append("It is strongly recommended to restart ");
        text.append(appName);
        text.append(".");

        /* Note that this is often only roughly like Xmx */
        final long maxMemory = Runtime.getRuntime().maxMemory();
        // Above two billion bytes only the restart sentence is returned; a 4 GB limit stops here,
        // while a 1 GB limit goes on to the instructions.
        if (maxMemory > 2_000_000_000L) {
            return text.toString();
        }

        // The blank line separates the restart sentence from the memory instructions.
        text.append("\n\n");

        text.append("To increase the maximum memory limit ");
        appendMemoryAdvice(macBundle, text);
        text.append(" and restart ");
        text.append(appName);
        text.append(".");

        return text.toString();
    }
}
