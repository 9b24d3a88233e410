package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * An update that was downloaded but not yet installed: its version, build and package.
 */
final class VersionInfo {
    @NotNull
    final String version;
    final int build;
    @NotNull
    final Path packageFile;

    VersionInfo(@NotNull String version, int build, @NotNull Path packageFile) {
        this.version = version;
        this.build = build;
        this.packageFile = packageFile;
    }
}
