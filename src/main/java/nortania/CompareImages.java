/*
 * Holds the compare icons for next and previous navigation and for the take-left and take-right
 * actions in static fields. They are loaded once by loadImages and then read through the getters.
 */
package nortania;

import org.eclipse.swt.graphics.Image;

public final class CompareImages {
    private static Image nextImage;
    private static Image previousImage;
    private static Image takeLeftImage;
    private static Image takeLeftRightImage;
    private static Image takeRightImage;
    private static Image takeRightLeftImage;

    /**
     * Must run once before any getter is used, and getters return null until then; it asserts that
     * nextImage is still null, so a second call trips the assertion.
     */
    public static void loadImages() {
        Assertions.assertTrue(nextImage == null);
        nextImage = loadImage("diff-next");
        previousImage = loadImage("diff-previous");
        takeLeftImage = loadImage("take-left");
        takeLeftRightImage = loadImage("take-left-right");
        takeRightImage = loadImage("take-right");
        takeRightLeftImage = loadImage("take-right-left");
    }

    public static Image getNextImage() {
        return nextImage;
    }

    public static Image getPreviousImage() {
        return previousImage;
    }

    public static Image getTakeLeftImage() {
        return takeLeftImage;
    }

    public static Image getTakeRightImage() {
        return takeRightImage;
    }

    /**
     * Resolves the name under /images/compare/ through AppContext2.getImages().
     */
    private static Image loadImage(String filename) {
        return AppContext2.getImages().loadImage("/images/compare/" + filename, true);
    }

}
