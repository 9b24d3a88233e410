/*
 * Builds and hands out the per-session settings objects, each bound to its own subsection or keys
 * of one settings section. RecentPaths is created first because both panel PathSettings share that
 * instance. ensureSection("ssh", "sftp") runs before the "sftp" section is read for the SFTP
 * profiles.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

public final class SessionSettings {

    private final ConfigSection settings;
    private final PathSettings leftPanel;
    private final PathSettings rightPanel;
    private final RecentPaths recentPaths;
    private final ColumnWidthStore checkSumColumn;
    private final SftpProfiles sftpProfiles;

    public SessionSettings(@NotNull ConfigSection settings) {
        this.settings = settings;
        recentPaths = new RecentPaths(settings.getSection("recentPaths"));
        leftPanel = new PathSettings(settings.getSection("dirLeft"), recentPaths);
        rightPanel = new PathSettings(settings.getSection("dirRight"), recentPaths);
        checkSumColumn = new ColumnWidthStore("checkSumColumnWidth", settings);
        AppContext2.init();
        settings.ensureSection("ssh", "sftp");
        sftpProfiles = new SftpProfiles(settings.getSection("sftp"));
    }

    @NotNull
    public PathSettings getLeftDir() {
        return leftPanel;
    }

    @NotNull
    public PathSettings getRightDir() {
        return rightPanel;
    }

    @NotNull
    public RecentPaths getRecentPaths() {
        return recentPaths;
    }

    /**
     * Only the stored value "right" means the right panel; a missing value, "left" or any other
     * value means the left one.
     */
    public boolean isLastUsedRight() {
        return "right".equals(settings.getString("lastUsedSide", null));
    }

    public void setLastUsedRight(boolean lastUsedRight) {
        settings.putString("lastUsedSide", lastUsedRight ? "right" : "left");
    }

    public ColumnWidthStore getCheckSumColumn() {
        return checkSumColumn;
    }

    public SftpProfiles getSftpProfiles() {
        return sftpProfiles;
    }
}
