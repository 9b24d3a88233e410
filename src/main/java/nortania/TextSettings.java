package nortania;

import org.jetbrains.annotations.NotNull;

/** How the compare panes lay out text: the tab width and the top offset, stored in the "textSettings" section. */
public final class TextSettings {
    private static final String TAB_WIDTH = "tabWidth";
    private static final int DEFAULT_TAB_WIDTH = 4;
    private static final String TOP_OFFSET = "topOffset";

    @NotNull
    private final ConfigSection section;

    public TextSettings(@NotNull ConfigSection section) {
        this.section = section;
    }

    public int getTabWidth() {
        return section.getInt(TAB_WIDTH, DEFAULT_TAB_WIDTH);
    }

    public void setTabWidth(int tabWidth) {
        section.putInt(TAB_WIDTH, tabWidth);
    }

    /** @return the pixels the panes' text is moved down by, above the first line */
    public int getTopOffset() {
        return section.getInt(TOP_OFFSET, 0);
    }

    public void setTopOffset(int topOffset) {
        section.putInt(TOP_OFFSET, topOffset);
    }

    public void copyFrom(@NotNull TextSettings that) {
        setTabWidth(that.getTabWidth());
        setTopOffset(that.getTopOffset());
    }

    public void accept(@NotNull CompareSettingsReceiver receiver) {
        receiver.setTabWidth(getTabWidth());
    }
}
