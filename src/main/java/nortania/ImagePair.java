/*
 * Holds the left and right images to show side by side; either may be null, and DualScrollPane
 * gives each to its own pane.
 */
package nortania;

import org.jetbrains.annotations.Nullable;

public class ImagePair {

  @Nullable public final ImageFingerprint leftImage;
  @Nullable public final ImageFingerprint rightImage;

  public ImagePair(@Nullable final ImageFingerprint leftImage,
                   @Nullable final ImageFingerprint rightImage) {
    this.leftImage = leftImage;
    this.rightImage = rightImage;
  }
}
