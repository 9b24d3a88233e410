package nortania;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * What the menus are built with beside their actions: listeners that fill a submenu (e.g. "tools") once it is created.
 */
public final class ToolsMenuRequest {

    private final Map<String, List<Consumer<ToolsMenuEntry>>> listeners = new LinkedHashMap<>();

    /**
     * Lets the listener fill the submenu of the id when it is created.
     */
    public void onMenu(@NotNull String id, @NotNull Consumer<ToolsMenuEntry> listener) {
        listeners.computeIfAbsent(id, key -> new ArrayList<>()).add(listener);
    }

    /**
     * Called by the menu builder when it has created the submenu of the id.
     */
    public void menuCreated(@NotNull String id, @NotNull Menu menu) {
        List<Consumer<ToolsMenuEntry>> list = listeners.get(id);
        if (list == null)
            return;
        ToolsMenuEntry entry = new ToolsMenuEntry(id, menu);
        for (Consumer<ToolsMenuEntry> listener : list)
            listener.accept(entry);
    }
}
