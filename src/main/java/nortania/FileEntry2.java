/*
 * Mutable record of one listed file-system or archive entry: an immutable name and parent-link
 * flag, plus attributes set later through update and setSize. The hidden flag combines the
 * caller's value with the dot-prefix option, read once when the class is loaded.
 */
package nortania;

public final class FileEntry2 {
    /**
     * Read once at class initialisation; later changes to the option do not affect this class.
     */
    private static final boolean treatDotAsHidden = new DefaultEntryConfig().getValue();

    public static FileEntry2 parentEntry() {
        // The ".." entry is created as a directory and is the only kind with the parent-link flag.
        return new FileEntry2("..", true);
    }

    public static FileEntry2 named(String name) {
        return new FileEntry2(name, false);
    }

    private final String name;
    private final boolean parentLink;
    private boolean directory;
    private boolean symlink;
    private boolean hidden;
    /**
     * -1 means the size is unknown; update never changes it for directories.
     */
    private long size = -1L;
    private long modified;
    private String contentType;
    private boolean inArchive;

    private FileEntry2(final String entryName, final boolean parentLink) {
        this.name = entryName;
        this.parentLink = parentLink;
        this.directory = parentLink;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirectory() {
        return this.directory;
    }

    public boolean isSymlink() {
        return this.symlink;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isParentLink() {
        return this.parentLink;
    }

    public long getSize() {
        return this.size;
    }

    public long getModified() {
        return this.modified;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void update(final boolean directory, final boolean symlink, final boolean hidden, final long size, final long modified, final String contentType) {
        this.directory = directory;
        this.symlink = symlink;
        // Hidden if the caller says so or, for non-parent entries with the option on, if the name
        // starts with a dot. Example: ".git" with the option on is hidden even when passed false;
        // ".." is never hidden by this rule.
        this.hidden = hidden || !this.parentLink && treatDotAsHidden && this.getName().startsWith(".");
        // Directories keep their previous size, -1 unless setSize was called.
        if (!directory) {
            this.size = size;
        }

        this.modified = modified;
        this.contentType = contentType;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return whether the entry's attributes could not be read when it was listed, e.g. because it has been
     *     deleted since (its time is unknown then)
     */
    public boolean isMissing() {
        return this.modified < 0;
    }

    /**
     * @return whether the entry is one of an archive's listing rather than of a file system
     */
    public boolean isInArchive() {
        return this.inArchive;
    }

    void markInArchive() {
        this.inArchive = true;
    }
}
