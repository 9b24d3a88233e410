/*
 * Immutable SFTP connection details. A null name marks an unnamed profile, which the four-argument
 * constructor creates; SftpProfiles stores such a profile as the default and leaves unnamed
 * entries out of its profile list.
 */
package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public final class SftpProfile {
    public final String name;
    public final String server;
    public final int port;
    public final String user;
    public final Path privateKeyFile;

    public SftpProfile(@Nullable String name, String server, int port, String user, @Nullable Path privateKeyFile) {
        this.name = name;
        this.server = server;
        this.port = port;
        this.user = user;
        this.privateKeyFile = privateKeyFile;
    }

    public SftpProfile(String server, int port, String user, @Nullable Path privateKeyFile) {
        this(null, server, port, user, privateKeyFile);
    }
}
