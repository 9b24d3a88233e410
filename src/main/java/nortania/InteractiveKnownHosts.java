/*
 * Extends the sshj OpenSSH known-hosts verifier so that an unverifiable or changed host key goes
 * to the CopyErrorHandler for a decision. When the handler accepts, addHostKey appends the key to
 * the loaded entries and rewrites the file, so later connections can match it.
 */
package nortania;

import java.io.File;
import java.io.IOException;
import java.security.PublicKey;

import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;

class InteractiveKnownHosts extends OpenSSHKnownHosts {

    final SftpClient client;
    final CopyErrorHandler decider;
    final File knownHostsFile;

    InteractiveKnownHosts(SftpClient client, File location, CopyErrorHandler decider, File knownHostsFile) throws IOException {
        super(location);
        this.client = client;
        this.decider = decider;
        this.knownHostsFile = knownHostsFile;
    }

    @Override
    protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
        SftpClient.LOG.debug("Host key for " + hostname + " unverified.");
        KeyType type = KeyType.fromKey(key);
        String fingerprint = SecurityUtils.getFingerprint(key);
        // Short-circuits: a refused key is neither stored nor accepted, and an accepted key counts
        // only if it was also saved.
        return decider.shouldSkipEntry(hostname, type.toString(), fingerprint) && addHostKey(hostname, key);
    }

    @Override
    protected boolean hostKeyChangedAction(String hostname, PublicKey key) {
        SftpClient.LOG.warn("Host key for " + hostname + " changed!");
        KeyType type = KeyType.fromKey(key);
        String fingerprint = SecurityUtils.getFingerprint(key);
        // A changed key asks shouldSkipArchiveEntry, so the handler can treat it apart from a
        // first-seen key.
        return decider.shouldSkipArchiveEntry(hostname, type.toString(), fingerprint) && addHostKey(hostname, key);
    }

    private boolean addHostKey(String hostname, PublicKey key) {
        try {
            HostEntry entry = new HostEntry(null, hostname, KeyType.fromKey(key), key);
            entries().add(entry);
            // Creates the missing parent folders of knownHostsFile before write() saves the
            // entries; an IOException goes to onExtractError and rejects the key, although it
            // stays in entries().
            knownHostsFile.getParentFile().mkdirs();
            write();
            return true;
        } catch(IOException e) {
            decider.onExtractError(hostname, knownHostsFile, e);
            SftpClient.LOG.error("Failed to write host key for " + hostname + " to " + knownHostsFile, e);
        }
        return false;
    }
}
