package nortania;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;

/**
 * The icon the system shows for a file type.
 */
public final class FileIcon {
    private final Image image;

    public FileIcon(@NotNull Image image) {
        this.image = image;
    }

    @NotNull
    public Image getImage() {
        return image;
    }
}
