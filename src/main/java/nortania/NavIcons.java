package nortania;

import org.eclipse.swt.graphics.Image;

/**
 * Icons and images used by the file manager.
 */
public class NavIcons {
    private static StripIcon firstIcon;   // Files icon (first in strip)
    private static StripIcon secondIcon;  // Files icon (second in strip)
    private static StripIcon thirdIcon;   // Files icon (third in strip)
    private static Image driveImage;      // Drive icon
    private static Image prevImage;       // Previous navigation icon
    private static Image nextImage;       // Next navigation icon

    /**
     * Initialize all file manager icons.
     * Loads icon strip containing three file icons and individual navigation images.
     */
    public static void init() {
        // The getters return null until this has run; calling it again replaces every field.
        IconStrip strip = new IconStrip(
            1,
            3,
            loadImage("files")
        );

        firstIcon = strip.getIcon(0, 0);
        secondIcon = strip.getIcon(0, 1);
        thirdIcon = strip.getIcon(0, 2);

        driveImage = loadImage("drive");
        prevImage = loadImage("prev");
        nextImage = loadImage("next");
    }

    public static StripIcon getFirstIcon() {
        return firstIcon;
    }

    public static StripIcon getSecondIcon() {
        return secondIcon;
    }

    public static StripIcon getThirdIcon() {
        return thirdIcon;
    }

    public static Image getDriveImage() {
        return driveImage;
    }

    public static Image getPrevImage() {
        return prevImage;
    }

    public static Image getNextImage() {
        return nextImage;
    }

    /**
     * Loads an image from the file manager image resources.
     */
    private static Image loadImage(String name) {
        return loadImage(name, true);
    }

    /**
     * The one-argument form always passes cache as true; names resolve under
     * /images/file-manager/.
     */
    private static Image loadImage(String name, boolean cache) {
        return AppContext2.getImages().loadImage(
            "/images/file-manager/" + name,
            cache
        );
    }
}
