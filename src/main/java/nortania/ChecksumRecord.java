package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The checksums of one file, a row of the {@link ChecksumPage} table: lower-case hex digests.
 */
final class ChecksumRecord {
    @NotNull
    final String name;
    @NotNull
    final String md5;
    @NotNull
    final String sha1;
    @NotNull
    final String sha256;

    ChecksumRecord(@NotNull String name, @NotNull String md5, @NotNull String sha1, @NotNull String sha256) {
        this.name = name;
        this.md5 = md5;
        this.sha1 = sha1;
        this.sha256 = sha256;
    }
}
