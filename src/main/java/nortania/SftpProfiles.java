/*
 * Stores SFTP connection profiles in a settings section. The default profile is written straight
 * into the section's own keys, while named profiles are sections of its "profiles" store.
 * readProfile and writeProfile map one profile to one section, with the port defaulting to 22 and
 * the key file going through ConfigPaths. Profiles are matched by server, port and user, so name
 * and key file do not tell them apart.
 */
package nortania;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

public final class SftpProfiles {
    private final ConfigSection settings;
    private final ConfigStore profiles;

    public SftpProfiles(ConfigSection settings) {
        this.settings = settings;
        profiles = settings.getStore("profiles");
    }

    public SftpProfile getDefault() {
        return readProfile(settings);
    }

    public void setDefault(SftpProfile profile) {
        writeProfile(profile, settings);
    }

    /**
     * Sections without a name are skipped, and the rest are sorted by name with
     * ProfileNameComparator.
     */
    public List getProfileList() {
        List result = profiles.readEach((ConfigSection section) -> {
            SftpProfile profile = readProfile(section);
            return profile.name != null ? profile : null;
        });
        result.sort(new ProfileNameComparator(this));
        return result;
    }

    /**
     * Removing matching entries first turns adding into replacing: saving a profile for the same
     * server, port and user under a new name leaves only the new section.
     */
    public void addProfile(SftpProfile profile) {
        profiles.write(() -> {
            removeProfile(profile);
            writeProfile(profile, profiles.addSection());
            return null;
        });
    }

    /**
     * Every stored section matching server, port and user is removed, whatever its name or key
     * file.
     */
    public void removeProfile(SftpProfile profile) {
        profiles.write(() -> {
            for (ConfigSection it : (List<ConfigSection>) profiles.sections()) {
                SftpProfile p = readProfile(it);
                if (!Objects.equals(profile.server, p.server)) {
                    continue;
                }
                if (profile.port != p.port) {
                    continue;
                }
                if (!Objects.equals(profile.user, p.user)) {
                    continue;
                }
                profiles.remove(it);
            }
            return null;
        });
    }

    private static SftpProfile readProfile(ConfigSection section) {
        String name = section.getString("name", null);
        String server = section.getString("server", null);
        int port = section.getInt("port", 22);
        String user = section.getString("user", null);
        Path privateKeyFile = ConfigPaths.getPath("privateKeyFile", section);
        return new SftpProfile(name, server, port, user, privateKeyFile);
    }

    private static void writeProfile(SftpProfile profile, ConfigSection section) {
        if (profile.name != null) {
            section.putString("name", profile.name);
        }
        section.putString("server", profile.server);
        section.putInt("port", profile.port);
        section.putString("user", profile.user);
        ConfigPaths.putPath("privateKeyFile", profile.privateKeyFile, section);
    }
}
