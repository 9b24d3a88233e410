package nortania;

/**
 * Short waits of a thread; an interrupt ends the wait early and stays set.
 */
public final class StartupDelay {

    private StartupDelay() {
    }

    public static void sleepMillis(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleepSeconds(double seconds) {
        sleepMillis((long) (seconds * 1000));
    }
}
