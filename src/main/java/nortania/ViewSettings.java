/*
 * Five display options for file views, each backed by a ConfigFlag in the given config section.
 * The getters and setters read and write the flag directly, and no value is cached here.
 */
package nortania;

public final class ViewSettings {
    private final ConfigFlag showDirsInBrackets;
    private final ConfigFlag showExtensionSeparately;
    private final ConfigFlag showCompactSize;
    private final ConfigFlag showHiddenFiles;
    private final ConfigFlag showDirectoryInTitle;

    /**
     * Defaults: directory brackets and separate extensions start off, while compact sizes, hidden
     * files and the directory in the title start on.
     */
    ViewSettings(ConfigSection section) {
        showDirsInBrackets = new ConfigFlag("showDirsInBrackets", false, section);
        showExtensionSeparately = new ConfigFlag("showExtensionSeparately", false, section);
        showCompactSize = new ConfigFlag("showCompactSize", true, section);
        showHiddenFiles = new ConfigFlag("showHiddenFiles", true, section);
        showDirectoryInTitle = new ConfigFlag("showDirectoryInTitle", true, section);
    }

    public boolean isShowDirsInBrackets() {
        return showDirsInBrackets.get();
    }

    public void setShowDirsInBrackets(boolean showDirsInBrackets) {
        this.showDirsInBrackets.set(showDirsInBrackets);
    }

    public boolean isShowExtensionSeparately() {
        return showExtensionSeparately.get();
    }

    public void setShowExtensionSeparately(boolean showExtensionSeparately) {
        this.showExtensionSeparately.set(showExtensionSeparately);
    }

    public boolean isShowCompactSize() {
        return showCompactSize.get();
    }

    public void setShowCompactSize(boolean showCompactSize) {
        this.showCompactSize.set(showCompactSize);
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles.get();
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles.set(showHiddenFiles);
    }

    public boolean isShowDirectoryInTitle() {
        return showDirectoryInTitle.get();
    }

    public void setShowDirectoryInTitle(boolean showDirectoryInTitle) {
        this.showDirectoryInTitle.set(showDirectoryInTitle);
    }
}
