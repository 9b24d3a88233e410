package nortania;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "Actions" section of the path popup: the File Manager's actions whose label contains the typed text;
 * with no text, the actions chosen here before, the last one first.
 */
final class PathHistory extends ListPopup {

    private final ActionProvider actions;
    private final List recentActions;

    /**
     * @param actions the actions and their labels
     * @param recentActions the actions chosen here before, the last one first; kept by the caller
     */
    PathHistory(@NotNull ActionProvider actions, @NotNull List recentActions, @NotNull ErrorHolder history) {
        super("Actions", history);
        this.actions = actions;
        this.recentActions = recentActions;
    }

    @Override
    public void paint(Object item, int index, int x, int y, int width, int height, boolean selected,
        Color foreground, Color background, Event event) {
        if (item instanceof Action) {
            event.gc.drawString(labelOf((Action) item), x, y, true);
        }
    }

    @Override
    protected void populate(String text, ItemSink sink) {
        String query = text.trim().toLowerCase(Locale.ROOT);
        List<Action> found = new ArrayList<>();
        if (query.isEmpty()) {
            for (Object action : recentActions) {
                if (actions.getActions().contains(action)) {
                    found.add((Action) action);
                }
            }
        }
        else {
            for (Object o : actions.getActions()) {
                Action action = (Action) o;
                if (labelOf(action).toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(action);
                }
            }
            found.sort(Comparator.comparing(this::labelOf, VersionComparator.INSTANCE));
        }

        if (found.isEmpty()) {
            sink.clear();
        }
        else {
            sink.add(found, null);
        }
    }

    @Override
    @Nullable
    protected Runnable createAction(Object item, ContextInfo context) {
        if (!(item instanceof Action)) {
            return null;
        }
        Action action = (Action) item;
        return () -> {
            recentActions.remove(action);
            recentActions.add(0, action);
            action.perform();
        };
    }

    @NotNull
    private String labelOf(@NotNull Action action) {
        String label = actions.getLabel(action);
        return label != null ? label.replace("&", "") : "";
    }
}
