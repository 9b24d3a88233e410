package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A long operation run off the UI thread with a progress dialog (see {@link MainPage#runOperation}).
 */
public interface Operation {

    /**
     * @return what to do on the UI thread afterwards, or null
     */
    @Nullable
    Callback run(@NotNull ProgressMonitor monitor, @NotNull Cancellation cancellation);
}
