package nortania;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's directory-compare profiles, kept in profiles.yml: the list of {@link Profile}s and the name of the
 * one last run (the selected one).
 */
public final class ProfileStore extends SettingsPart {

    private static final String PROFILES = "profiles";
    private static final String SELECTED = "selected";
    private static final String NAME = "name";
    private static final String LEFT = "left";
    private static final String RIGHT = "right";
    private static final String OPTIONS = "options";

    private ProfileStore(@NotNull Path homeDir, @NotNull SettingsParts registry, @NotNull Set unreadableFiles) {
        super(homeDir, "profiles.yml", registry, unreadableFiles);
    }

    @NotNull
    public static ProfileStore create(@NotNull Path homeDir, @NotNull SettingsParts registry,
                                      @NotNull Set unreadableFiles) {
        return new ProfileStore(homeDir, registry, unreadableFiles);
    }

    /**
     * Returns the profiles, in the order the user keeps them.
     */
    @NotNull
    public List<Profile> getProfiles() {
        return getRoot().getStore(PROFILES).readEach(ProfileStore::readProfile);
    }

    /**
     * Replaces the profiles with the given ones (a list of {@link Profile}s).
     */
    public void setProfiles(@NotNull List<?> profiles) {
        final List<Profile> list = new ArrayList<>();
        for (Object item : profiles) {
            list.add((Profile) item);
        }
        getRoot().getStore(PROFILES).writeEach(list, ProfileStore::writeProfile);
        final Profile selected = getSelectedProfile();
        if (selected == null) {
            getRoot().putString(SELECTED, null);
        }
    }

    /**
     * Returns the profile last run, or null.
     */
    @Nullable
    public Profile getSelectedProfile() {
        final String name = getRoot().getString(SELECTED, null);
        if (name == null) {
            return null;
        }
        for (Profile profile : getProfiles()) {
            if (profile.getProfileName().equals(name)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Returns the profile the profile manager shows selected: the one last run, or null.
     */
    @Nullable
    public Profile getCurrent() {
        return getSelectedProfile();
    }

    /**
     * Marks the profile as the one last run; null clears the mark.
     */
    public void select(@Nullable Profile profile) {
        getRoot().putString(SELECTED, profile != null ? profile.getProfileName() : null);
    }

    /**
     * Returns the profile comparing the two directories with the given options, adding it to the profiles if there
     * is none yet, and marks it as the one last run.
     */
    @NotNull
    public Profile createAction(@NotNull Path leftPath, @NotNull Path rightPath, @Nullable String optionsId) {
        final List<Profile> profiles = getProfiles();
        for (Profile profile : profiles) {
            if (profile.getLeftPath().equals(leftPath) && profile.getRightPath().equals(rightPath)
                    && java.util.Objects.equals(profile.getOptionsId(), optionsId)) {
                select(profile);
                return profile;
            }
        }
        final Profile profile = new Profile(uniqueName(Profile.createName(leftPath, rightPath), profiles),
                leftPath, rightPath, optionsId);
        profiles.add(profile);
        setProfiles(profiles);
        select(profile);
        return profile;
    }

    private static String uniqueName(String name, List<Profile> profiles) {
        String candidate = name;
        for (int i = 2; containsName(profiles, candidate); i++) {
            candidate = name + " (" + i + ")";
        }
        return candidate;
    }

    private static boolean containsName(List<Profile> profiles, String name) {
        for (Profile profile : profiles) {
            if (profile.getProfileName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static Profile readProfile(@NotNull ConfigSection section) {
        final String name = section.getString(NAME, null);
        final String left = section.getString(LEFT, null);
        final String right = section.getString(RIGHT, null);
        if (name == null || left == null || right == null) {
            return null;
        }
        try {
            return new Profile(name, Paths.get(left), Paths.get(right), section.getString(OPTIONS, null));
        } catch (InvalidPathException ex) {
            return null;
        }
    }

    private static void writeProfile(@NotNull Profile profile, @NotNull ConfigSection section) {
        section.putString(NAME, profile.getProfileName());
        section.putString(LEFT, profile.getLeftPath().toString());
        section.putString(RIGHT, profile.getRightPath().toString());
        section.putString(OPTIONS, profile.getOptionsId());
    }
}
