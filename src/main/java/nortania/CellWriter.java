package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the text of one table cell, popup row or notification: plain, bold and coloured runs, line breaks
 * and links.
 */
public final class CellWriter {
    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> styles = new ArrayList<>();
    private boolean bold;
    @Nullable
    private MessageKey color;

    /**
     * Appends the text, bold if {@link #setBold} says so.
     */
    public void write(@NotNull String part) {
        if (color != null) {
            write(part, color);
            return;
        }
        if (bold) {
            addStyle(part, SWT.BOLD, null);
        }
        text.append(part);
    }

    /**
     * Appends the text in the theme colour of the key (see {@link ListPopup#getColor}); the style has the key as data.
     */
    public void write(@NotNull String part, @NotNull MessageKey colorKey) {
        StyleRange style = addStyle(part, bold ? SWT.BOLD : SWT.NORMAL, null);
        style.data = colorKey;
        text.append(part);
    }

    /**
     * Sets the theme colour of the text written next by {@link #write(String)}; null for the plain colour.
     */
    public void write(@Nullable MessageKey colorKey) {
        color = colorKey;
    }

    public void writeBold(@NotNull String part) {
        addStyle(part, SWT.BOLD, null);
        text.append(part);
    }

    /**
     * Sets whether the text written next is bold.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void newLines(int count) {
        for (int i = 0; i < count; i++) {
            text.append('\n');
        }
    }

    /**
     * Appends a link; clicking it hands the action on (see {@link Notification#performAction}).
     */
    public void writeLink(@NotNull String label, @NotNull String action) {
        addStyle(label, bold ? SWT.BOLD : SWT.NORMAL, action);
        text.append(label);
    }

    @NotNull
    public String getText() {
        return text.toString();
    }

    /**
     * Returns the styles of the bold runs and links, in text order; a link's style has its action as data.
     */
    @NotNull
    public StyleRange[] getStyles() {
        return styles.toArray(new StyleRange[0]);
    }

    private StyleRange addStyle(@NotNull String part, int fontStyle, String action) {
        StyleRange style = new StyleRange();
        style.start = text.length();
        style.length = part.length();
        style.fontStyle = fontStyle;
        if (action != null) {
            style.underline = true;
            style.underlineStyle = SWT.UNDERLINE_LINK;
            style.data = action;
        }
        styles.add(style);
        return style;
    }
}
