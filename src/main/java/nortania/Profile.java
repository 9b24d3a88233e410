package nortania;

import java.nio.file.Path;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A directory-compare profile: the two directories compared and the id of the compare options. Running it opens
 * the directory-compare window ({@link ProfileWindow}). Profiles are equal when their name, directories and
 * options are.
 */
public final class Profile extends Action {

    private final String profileName;
    private final Path leftPath;
    private final Path rightPath;
    @Nullable
    private final String optionsId;

    public Profile(@NotNull String name, @NotNull Path leftPath, @NotNull Path rightPath, @Nullable String optionsId) {
        super(name);
        this.profileName = name;
        this.leftPath = leftPath;
        this.rightPath = rightPath;
        this.optionsId = optionsId;
    }

    /**
     * Returns the name a profile of the two directories gets: "left <-> right".
     */
    @NotNull
    public static String createName(@NotNull Path leftPath, @NotNull Path rightPath) {
        return leftPath + " <-> " + rightPath;
    }

    @NotNull
    public String getProfileName() {
        return profileName;
    }

    @NotNull
    public Path getLeftPath() {
        return leftPath;
    }

    @NotNull
    public Path getRightPath() {
        return rightPath;
    }

    @Nullable
    public String getOptionsId() {
        return optionsId;
    }

    @Override
    protected void execute() {
        ProfileWindow.open(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Profile)) {
            return false;
        }
        final Profile that = (Profile) o;
        return profileName.equals(that.profileName) && leftPath.equals(that.leftPath)
                && rightPath.equals(that.rightPath) && Objects.equals(optionsId, that.optionsId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(profileName, leftPath, rightPath, optionsId);
    }

    @Override
    public String toString() {
        return profileName;
    }
}
