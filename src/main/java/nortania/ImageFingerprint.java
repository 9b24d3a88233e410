/*
 * Decodes an image from a stream while computing an MD5 digest of the bytes read, and keeps both.
 * Equality and hash code use only the digest. Two fingerprints read from identical bytes are
 * therefore equal even though each holds its own decoded data. ZoomableImageView relies on this
 * equality to skip reloading an image that has not changed.
 */
package nortania;

import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.jetbrains.annotations.Nullable;

public final class ImageFingerprint {

  private final ImageData imageData;
  private final byte[] digest;

  @Nullable
  public static ImageFingerprint fromStream(final InputStream stream) {
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      final DigestInputStream decoratedStream = new DigestInputStream(stream, digest);
      // The digest is updated as ImageData reads through the wrapping stream. It therefore covers
      // only the bytes the decoder consumed, and it is taken after decoding finishes.
      final ImageData imageData = new ImageData(decoratedStream);

      return new ImageFingerprint(imageData, digest.digest());
    }
    catch (NoSuchAlgorithmException e) {
      throw new IllegalValueException(e);
    }
    catch (SWTException e) {
      return null;
    }
  }

  private ImageFingerprint(final ImageData imageData, final byte[] digest) {
    this.imageData = imageData;
    this.digest = digest;
  }

  @Override
  public boolean equals(@Nullable final Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final ImageFingerprint that = (ImageFingerprint)o;
    return Arrays.equals(this.digest, that.digest);
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(digest);
  }

  /**
   * Each call creates a new Image, which the caller must dispose.
   */
  public Image createImage(final Device display) {
    return new Image(display, this.imageData);
  }
}
