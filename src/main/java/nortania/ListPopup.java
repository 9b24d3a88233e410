package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.app.gui.theme.ColorSource;

/**
 * A section of the path popup (see {@link PanelBase}): a title and the rows it finds for the typed text, e.g.
 * the recent paths; its rows take their colours from the theme set at start-up.
 */
public abstract class ListPopup {
    @Nullable
    private static ColorSource theme;

    public static void setTheme(@NotNull ColorSource colors) {
        theme = colors;
    }

    /**
     * Return the style of the dimmed parts of a row.
     */
    @NotNull
    public static MessageKey getStyle() {
        return RecentPathsPopup.otherLabel;
    }

    /**
     * Return the theme colour of the style, or null if the theme has none.
     */
    @Nullable
    public static Color getColor(@NotNull MessageKey style) {
        return theme != null ? theme.getColor(style.getKey()) : null;
    }

    private final String title;
    private final ErrorHolder history;

    /**
     * @param title the title of the section
     * @param history the texts typed into this section before (see {@link ErrorHolder#add(String)})
     */
    protected ListPopup(@NotNull String title, @NotNull ErrorHolder history) {
        this.title = title;
        this.history = history;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    /**
     * Return the text typed last into this section, or null.
     */
    @Nullable
    public String getLastText() {
        List texts = history.get() instanceof List ? (List) history.get() : new ArrayList();
        return texts.isEmpty() ? null : (String) texts.get(texts.size() - 1);
    }

    /**
     * Remember the text typed when a row of this section was chosen.
     */
    void rememberText(@NotNull String text) {
        if (!text.isEmpty()) {
            history.add(text);
        }
    }

    /**
     * Draw a row on the paint event's GC.
     */
    public abstract void paint(Object item, int index, int x, int y, int width, int height, boolean selected,
        Color foreground, Color background, Event event);

    /**
     * Forget what was kept for drawing the rows; called when the popup closes.
     */
    public void reset() {
    }

    /**
     * Find the rows for the typed text and hand them to the sink.
     */
    protected abstract void populate(String text, ItemSink sink);

    /**
     * Handle a key typed into the popup's text field while the row (or null) is selected; setting
     * event.doit to false consumes the key and makes the popup search again.
     */
    public void handleEvent(Event event, @Nullable Object item) {
    }

    /**
     * Return what choosing the row does, run after the popup closed; null keeps the popup open (the row may
     * have changed the text field of the context).
     */
    @Nullable
    protected abstract Runnable createAction(Object item, ContextInfo context);
}
