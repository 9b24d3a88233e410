package nortania;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * The program's background threads: the names they get, and whether they catch their own exceptions.
 */
public final class Threads {

    private static final List<FormListener> nameProviders = new ArrayList<>();

    private static final AtomicInteger counter = new AtomicInteger();

    private static volatile boolean enabled = true;

    private Threads() {
    }

    /**
     * Register a provider of the name of the background threads started from now on; the last registered one that
     * is enabled names them.
     */
    public static void register(@NotNull FormListener nameProvider) {
        synchronized (nameProviders) {
            nameProviders.add(nameProvider);
        }
    }

    /**
     * Set whether background threads catch the exceptions of their work and report them with
     * {@link Assertions#handle(Throwable)} (the default); if not, the exceptions end the thread and reach the
     * report through the uncaught-exception handler.
     */
    public static void setEnabled(boolean enabled) {
        Threads.enabled = enabled;
    }

    static boolean isEnabled() {
        return enabled;
    }

    /**
     * Return the name of a new background thread: the name of the last enabled provider, else "Background", and a
     * number.
     */
    @NotNull
    static String createName() {
        String name = "Background";
        synchronized (nameProviders) {
            for (int i = nameProviders.size() - 1; i >= 0; i--) {
                final FormListener provider = nameProviders.get(i);
                if (provider.isEnabled()) {
                    name = provider.getName();
                    break;
                }
            }
        }
        return name + "-" + counter.incrementAndGet();
    }
}
