/*
 * Orders SFTP profiles by their name field: toKey casts each element to SftpProfile and hands its
 * name to KeyComparator as the key.
 */
package nortania;

class ProfileNameComparator extends KeyComparator {
    final SftpProfiles owner;

    ProfileNameComparator(SftpProfiles owner) {
        this.owner = owner;
    }

    protected String getName(SftpProfile profile) {
        return profile.name;
    }

    @Override
    protected String toKey(Object o) {
        SftpProfile profile = (SftpProfile) o;
        return getName(profile);
    }
}
