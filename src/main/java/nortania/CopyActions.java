package nortania;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.nortania.MainController;

/**
 * "Compare Files…" of the File Manager: opens the file compare for the files selected in its two panes.
 */
public final class CopyActions {
    private CopyActions() {
    }

    /**
     * @param onOpened  run once the compare window is open (null: nothing)
     * @param leftPath  the left file (null: the window opens with the left side empty)
     * @param rightPath the right file (null: the right side empty)
     */
    public static void run(@Nullable Runnable onOpened, @Nullable Path leftPath, @Nullable Path rightPath,
                           @NotNull MainController controller, @NotNull PanelContext panel) {
        controller.runSync(leftPath, PathOptions.defaults(), rightPath, PathOptions.defaults(), panel,
                           onOpened != null ? onOpened : PanelDefaults.NONE);
    }
}
