package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * A named piece of work the program runs before it exits, once registered with {@link TaskRegistry}; subclasses put
 * the work into {@link #run()}.
 */
public abstract class AbstractTask {

    private final String name;

    protected AbstractTask(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    /**
     * Does the work; called on the UI thread.
     */
    protected abstract void run();
}
