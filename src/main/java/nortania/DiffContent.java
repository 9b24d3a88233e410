/*
 * Declares a line-based diff content over an item source, plus a static MD5 fingerprint of its
 * text. digest hashes each item's text with trailing carriage returns and line feeds removed, so
 * line-ending differences leave the result unchanged. No boundary between items is hashed, so
 * items whose trimmed texts join into the same string give the same digest.
 */
package nortania;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.Nullable;

public interface DiffContent extends ItemSource {
    Logger LOG = LoggerFactory.getLogger("sc.textcomponent.changesview.ui");

    SegmentKind getChange(int line);

    int getRangeEnd(int end);

    @Nullable Range findRange(int index, Placement placement);

    int indexOf(SourceKey key);

    boolean hasChanges();

    /**
     * Returns null, after a debug log, when the runtime offers no MD5.
     */
    static @Nullable BigInteger digest(DiffContent content) {
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LOG.debug(e.getMessage());
            return null;
        }

        int count = content.getCount();
        for (int i = 0; i < count; ++i) {
            String s = content.getItemText(i);
            int last = s.length();
            // Scans back from the end so only trailing CR and LF characters are trimmed; a text
            // made only of them adds nothing.
            for (; last >= 1; --last) {
                char c = s.charAt(last - 1);
                if (c != '\r' && c != '\n') break;
            }
            for (int j = 0; j < last; ++j) {
                char c = s.charAt(j);
                // Each char is fed as its low byte and then its high byte, so all 16 bits are
                // hashed.
                messageDigest.update((byte) (c & 0xFF));
                messageDigest.update((byte) (c >> 8));
            }
        }

        // The single-argument BigInteger constructor reads the digest as signed two's-complement,
        // so the value can be negative.
        return new BigInteger(messageDigest.digest());
    }
}
