package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The encodings the files of the left and of the right directory of a compare are read with: the name of a
 * charset, or null to detect the encoding of each file.
 */
public final class EncodingSettings {

    private final ConfigSection section;

    public EncodingSettings(@NotNull ConfigSection section) {
        this.section = section;
    }

    @Nullable
    public String getLeft() {
        return section.getString("left", null);
    }

    public void setLeft(@Nullable String encoding) {
        section.putString("left", encoding);
    }

    @Nullable
    public String getRight() {
        return section.getString("right", null);
    }

    public void setRight(@Nullable String encoding) {
        section.putString("right", encoding);
    }
}
