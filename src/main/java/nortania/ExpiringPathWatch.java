/*
 * Tracks a path with a deadline set from the drop handler's open timeout, and reports whether that
 * deadline has passed and whether a blink phase is on during a short window just before it.
 */
package nortania;

import java.nio.file.Path;

final class ExpiringPathWatch {
    final Path path;
    private final long windowStart;
    private final long deadline;
    private final long stepMillis;

    public ExpiringPathWatch(Path path) {
        this.path = path;
        long now = System.currentTimeMillis();
        int timeoutMillis = FileDropHandler.OPEN_TIMEOUT_OPTION.getValue();
        this.deadline = now + timeoutMillis;
        int steps = 4;
        // E.g. a 3000 ms timeout gives a 1000 ms base interval, 250 ms steps and a window starting
        // 1000 ms before the deadline.
        long baseInterval = Math.min(1000, timeoutMillis / 2);
        this.stepMillis = baseInterval / steps;
        // blinking happens during the last few steps before the deadline
        this.windowStart = deadline - (stepMillis * steps);
    }




    public boolean isExpired() {
        return System.currentTimeMillis() > deadline;
    }

    public boolean isBlinkOn() {
        long now = System.currentTimeMillis();
        if (now < windowStart || now > deadline) {
            return false;
        }
        long remaining = deadline - now;
        // With 250 ms steps, 600 ms remaining gives step 2 (on) and 900 ms gives step 3 (off), so
        // the state flips once per step.
        long step = remaining / stepMillis;
        return (step % 2L) == 0L;
    }
}
