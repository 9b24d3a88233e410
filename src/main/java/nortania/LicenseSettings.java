package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * The user's details for a licence request to the licence server (name and e-mail address), kept in the
 * preferences so the licence panel fills them in again.
 */
public final class LicenseSettings {

    private static final String NAME = "name";
    private static final String EMAIL = "email";

    private final ConfigSection section;

    public LicenseSettings(@NotNull ConfigSection section) {
        this.section = section;
    }

    @NotNull
    public String getName() {
        return section.getString(NAME, "");
    }

    @NotNull
    public String getEmail() {
        return section.getString(EMAIL, "");
    }

    public void set(@NotNull String name, @NotNull String email) {
        section.putString(NAME, name);
        section.putString(EMAIL, email);
    }
}
