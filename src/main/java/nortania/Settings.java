package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The state a {@link ContentsModel} builds its contents with. */
final class Settings {
    /** The {@link SourceKey}s whose positions the views keep. */
    @NotNull
    final List items;
    @NotNull
    final ComparisonSettings config;
    @NotNull
    final Context context;
    final boolean readOnly;
    @NotNull
    final ContextSettings contextSettings;
    final boolean fullText;

    Settings(@NotNull List items, @NotNull ComparisonSettings config, @NotNull Context context, boolean readOnly,
             @NotNull ContextSettings contextSettings, boolean fullText) {
        this.items = items;
        this.config = config;
        this.context = context;
        this.readOnly = readOnly;
        this.contextSettings = contextSettings;
        this.fullText = fullText;
    }
}
