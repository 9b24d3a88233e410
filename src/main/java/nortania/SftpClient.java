/*
 * Wraps one SSHJ connection and offers file operations on a remote host over SFTP. connect must
 * run first: it installs a host key verifier, applies the configured timeouts, connects and
 * authenticates, and keeps the SSHClient in a field shared by all other methods until disconnect
 * clears it. Each file operation opens its own SFTP subsystem through openSftpClient and closes it
 * when done. Downloads land in a local directory and remove partial files on failure; uploads go
 * to a temporary remote name and are renamed into place.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.miratra.encoding.io.PathUtil;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.FileAttributes;
import net.schmizz.sshj.sftp.FileMode;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyProvider;
import net.schmizz.sshj.userauth.method.AuthPublickey;

import org.jetbrains.annotations.Nullable;

public final class SftpClient {
    static final Logger LOG = LoggerFactory.getLogger("sftp.client");
    private final String host;
    private final int port;
    private final String user;
    private final Path keyFile;
    private final char[] password;
    private SSHClient client;
    /**
     * Option values are in seconds and are multiplied by 1000 in connect; the default 3600 s read
     * timeout becomes 3,600,000 ms.
     */
    private static final AbstractIntegerOption readTimeout
            = new @IntegerOption(key = "ssh.readTimeout", def = 60 * 60, needsRestart = false, desc =
            "The read timeout in s for the built-in SSH client.") AbstractIntegerOption() {
    };
    private static final AbstractIntegerOption connectTimeout
            = new @IntegerOption(key = "ssh.connectTimeout", def = 10, needsRestart = false, desc =
            "The connect timeout in s for the built-in SSHJ-SSH client.") AbstractIntegerOption() {
    };

    public SftpClient(String host, int port, String user, @Nullable Path keyFile_, char[] password) {
        this.host = host;
        this.port = port;
        this.user = user;
        keyFile = keyFile_;
        this.password = password;
    }

    /**
     * The port is shown only when it differs from 22, e.g. user u, host h, port 2222 gives
     * "u@h:2222".
     */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(user);
        sb.append('@');
        sb.append(host);
        if (port != 22) {
            sb.append(':');
            sb.append(port);
        }
        return sb.toString();
    }

    @SneakyThrows
    public void connect(CopyErrorHandler handler) throws IOException {
        LOG.debug("Connecting to SSH server " + host + ":" + port);

        DefaultConfig config = new DefaultConfig();
        SSHClient client = new SSHClient(config);
        client.addHostKeyVerifier(createHostKeyVerifier(handler));
        client.setConnectTimeout(connectTimeout.getValue() * 1000);
        client.setTimeout(readTimeout.getValue() * 1000);
        // The client is stored before connecting so that disconnect can close it when connecting
        // or authenticating fails.
        this.client = client;
        boolean connected = false;
        try {
            client.connect(host, port);
            authenticate(client);
            connected = true;
        } finally {
            if (!connected) {
                disconnect();
            }
        }
    }

    /**
     * Calling this when not connected does nothing; a failed disconnect is only logged, and the
     * field is cleared either way.
     */
    public void disconnect() {
        if (client == null) {
            return;
        }
        LOG.debug("closing " + host + ":" + port);
        try {
            client.disconnect();
        } catch (IOException ex) {
            LOG.error("Failed to disconnect", ex);
        }
        client = null;
    }

    @SneakyThrows
    public List<RemoteFileInfo> listDirectory(RemotePath dir) throws IOException {
        LOG.debug("Listing directory " + dir);
        try (SFTPClient sftp = openSftpClient()) {
            List ls = sftp.ls(dir.toPathString());
            List result = new ArrayList<>(ls.size());
            for (RemoteResourceInfo info : (List<RemoteResourceInfo>) ls) {
                FileAttributes attrs = info.getAttributes();
                boolean symlink = attrs.getType() == FileMode.Type.SYMLINK;
                boolean dirContent = info.isDirectory();
                // For a symlink the directory flag comes from the link target: readlink's result
                // is resolved against the listed directory and stat'ed, and a missing target
                // counts as not a directory.
                if (symlink) {
                    RemotePath child = resolveLink(info.getPath(), dir, sftp);
                    FileAttributes targetAttrs = sftp.statExistence(child.toPathString());
                    dirContent = (targetAttrs != null && targetAttrs.getType() == FileMode.Type.DIRECTORY);
                }
                // Permissions become an octal string, so a mask of 0755 is stored as "755"; mtime
                // is converted from seconds to milliseconds.
                String perms = Integer.toOctalString(attrs.getMode().getPermissionsMask());
                result.add(new RemoteFileInfo(
                        info.getName(),
                        attrs.getMtime() * 1000L,
                        attrs.getSize(),
                        dirContent,
                        symlink,
                        perms
                ));
            }
            return result;
        }
    }

    @SneakyThrows
    public RemotePath getHomeDir() throws IOException {
        LOG.debug("Detecting home...");
        try (Session session = client.startSession()) {
            session.exec("echo $HOME");
            byte[] bytes = session.getInputStream().readAllBytes();
            // Takes the text before the first newline of the command output, so "/home/u\n" gives
            // "/home/u"; output without a newline yields null.
            String home = StringUtils.substringBetween(new String(bytes), "", "\n");
            LOG.debug("home: " + home);
            return RemotePath.of(home);
        }
    }

    public void downloadFile(RemotePath remote, Path dest) throws IOException {
        // The temporary directory sits beside dest, and the download is moved from there onto
        // dest; the directory is deleted afterwards.
        Path dir = Files.createTempDirectory(dest.getParent(), "sftp-");
        try {
            Files.move(downloadTo(remote, dir, ProgressMonitor.SILENT, Cancellation.NONE), dest);
        } finally {
            Files.delete(dir);
        }
    }

    /**
     * Returns dir resolved with the remote name, which is where the transfer writes the file. On
     * failure a regular file left at that path is deleted, while a directory is kept; an invalid
     * local path is reported as IOException.
     */
    @SneakyThrows
    public Path downloadTo(
            RemotePath remote,
            Path dir,
            ProgressMonitor progress,
            Cancellation cancellation
    ) {
        LOG.debug("Download " + remote + " to " + dir);
        DownloadTransferListener listener = new DownloadTransferListener(
                this,
                progress,
                cancellation,
                progress
        );
        try {
            Path result = dir.resolve(remote.getName());
            boolean success = false;
            try {
                try (SFTPClient sftp = openSftpClient()) {
                    // Attributes are not copied, so the local file gets default permissions and
                    // time stamps.
                    sftp.getFileTransfer().setPreserveAttributes(false);
                    sftp.getFileTransfer().setTransferListener(new RecursiveTransferListener(listener));
                    sftp.get(remote.toPathString(), dir.toString());
                }
                success = true;
            } finally {
                // remove a partly downloaded file
                if (!success && !Files.isDirectory(result, LinkOption.NOFOLLOW_LINKS)) {
                    Files.deleteIfExists(result);
                }
            }
            return result;
        } catch (InvalidPathException ex) {
            throw new IOException(ex);
        }
    }

    @SneakyThrows
    public void createDirectory(RemotePath dir) throws IOException {
        LOG.debug("Creating dir " + dir);
        try (SFTPClient sftp = openSftpClient()) {
            sftp.mkdirs(dir.toPathString());
        }
    }

    @SneakyThrows
    public void uploadFile(
            Path src,
            RemotePath dest,
            ProgressMonitor progress,
            Cancellation cancellation
    ) {
        LOG.debug("Uploading file " + dest);
        ProgressListener listener = new ProgressListener(progress, cancellation);
        try (SFTPClient sftp = openSftpClient()) {
            String tempFilename;
            // upload to an unused temporary name first, then rename it into place
            do {
                // Candidate name is "~", the target name, "-" and a random int in base 32; for
                // example 1000 gives "~a.txt-v8". Candidates are drawn until one does not exist.
                tempFilename = dest.getParent().resolve("~" + dest.getName() + "-" + Integer.toString(
                        new Random().nextInt(),
                        32
                )).toPathString();
            } while (sftp.statExistence(tempFilename) != null);

            sftp.getFileTransfer().setTransferListener(new RecursiveTransferListener(listener));
            try {
                sftp.put(src.toString(), tempFilename);
            } catch (ArchiveException ex) {
                LOG.debug("Delete partly uploaded " + dest);
                sftp.rm(tempFilename);
                throw ex;
            }
            // The target is checked only after the upload; an existing file stops the rename with
            // an IOException.
            if (sftp.statExistence(dest.toPathString()) != null) {
                throw new IOException("File " + dest.getPath() + " already exists.");
            }
            sftp.rename(tempFilename, dest.toPathString());
        }
    }

    @SneakyThrows
    public void deleteFile(RemotePath path) throws IOException {
        LOG.debug("Delete file " + path);
        try (SFTPClient sftp = openSftpClient()) {
            sftp.rm(path.toPathString());
        }
    }

    @SneakyThrows
    public void deleteDirectory(RemotePath dir) throws IOException {
        LOG.debug("Delete dir " + dir);
        try (SFTPClient sftp = openSftpClient()) {
            sftp.rmdir(dir.toPathString());
        }
    }

    @SneakyThrows
    public void renameFile(RemotePath orig, RemotePath dest, ScanCallback resolveConflict) throws IOException {
        LOG.debug("Rename " + orig + " to " + dest);
        try (SFTPClient sftp = openSftpClient()) {
            FileAttributes attrs = sftp.statExistence(dest.toPathString());
            if (attrs != null) {
                // When the target exists the callback decides: false leaves both paths untouched,
                // true removes the target before renaming.
                if (!resolveConflict.onEntry(orig, dest, attrs.getType() == FileMode.Type.DIRECTORY)) {
                    return;
                }
                sftp.rm(dest.toPathString());
            }
            sftp.rename(orig.toPathString(), dest.toPathString());
        }
    }

    @SneakyThrows
    public Pair<RemotePath, FileMode.Type> resolveSymlink(RemotePath path) {
        LOG.debug("Resolve symlink for " + path);
        try (SFTPClient sftp = openSftpClient()) {
            // The link is read and resolved against its parent; the returned type is null when the
            // target does not exist.
            path = resolveLink(path.toPathString(), path.getParent(), sftp);
            FileAttributes attrs = sftp.statExistence(path.toPathString());
            return new Pair<>(path, attrs != null ? attrs.getType() : null);
        }
    }

    @Nullable
    @SneakyThrows
    public FileAttributes getFileAttributes(RemotePath path) {
        LOG.debug("Get file attributes for " + path);
        try (SFTPClient sftp = openSftpClient()) {
            FileAttributes entry = sftp.statExistence(path.toPathString());
            return entry;
        }
    }

    @SneakyThrows
    public void setMode(RemotePath path, int mode) {
        LOG.debug("Set mode " + Integer.toOctalString(mode) + " for " + path);
        try (SFTPClient sftp = openSftpClient()) {
            FileMode newFmt = sftp.stat(path.toPathString()).getMode();
            // Keeps only permission, setuid, setgid and sticky bits, e.g. 0100644 becomes 0644,
            // then combines them with the file's current type bits.
            mode &= 07777;
            newFmt = new FileMode(newFmt.getTypeMask() | mode);

            // Only the MODE flag is set, so the other zero values in these attributes are not
            // applied by setattr.
            FileAttributes attrs = new FileAttributes(
                    FileAttributes.Flag.MODE.get(),
                    0L,
                    0,
                    0,
                    newFmt,
                    0L,
                    0L,
                    Collections.emptyMap()
            );
            sftp.setattr(path.toPathString(), attrs);
        }
    }

    @SneakyThrows
    private SFTPClient openSftpClient() {
        // An IllegalStateException from SSHJ is turned into an IOException for callers.
        try {
            return client.newSFTPClient();
        } catch (IllegalStateException ex) {
            throw new IOException("Failed to create SFTP client.", ex);
        }
    }

    @SneakyThrows
    private void authenticate(SSHClient client) {
        if (keyFile != null) {
            LOG.debug("authenticating as " + user + " with private key file " + keyFile);
            KeyProvider keys = client.loadKeys(PathUtil.getPathString(keyFile), password);
            client.auth(user, new AuthPublickey(keys));

        } else {
            LOG.debug("authenticating as " + user + " with password");
            client.authPassword(user, password);
        }
        // Every character of the password array is overwritten after authentication succeeds; when
        // authentication throws, this fill is not reached.
        Arrays.fill(password, '?');
    }

    private HostKeyVerifier createHostKeyVerifier(CopyErrorHandler handler) throws IOException {
        // Known hosts are kept in ".ssh/hosts" under the application home directory; the same file
        // is passed twice to InteractiveKnownHosts.
        File knownHosts = new File(Config.HOME_DIR, ".ssh/hosts");
        return new InteractiveKnownHosts(this, knownHosts, handler, knownHosts);
    }

    @SneakyThrows
    private RemotePath resolveLink(String path, RemotePath basePath, SFTPClient sftp) {
        return basePath.resolve(sftp.readlink(path));
    }
}
