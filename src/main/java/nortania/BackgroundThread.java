package nortania;

/**
 * A daemon thread of the program doing work in the background, named by {@link Threads}. An exception of the
 * work is an internal error: it is reported.
 */
public abstract class BackgroundThread extends Thread {

    protected BackgroundThread() {
        super(Threads.createName());
        setDaemon(true);
    }

    /**
     * Do the work of the thread.
     */
    protected abstract void doRun();

    @Override
    public final void run() {
        if (!Threads.isEnabled()) {
            doRun();
            return;
        }
        try {
            doRun();
        } catch (RuntimeException | Error e) {
            Assertions.handle(e);
        }
    }
}
