package nortania;

/**
 * Passes progress on to a monitor only when it moved by a thousandth at least, so that a copy of many small
 * blocks does not flood the display.
 */
public final class MonitorWrapper implements ProgressMonitor {

    private final ProgressMonitor monitor;
    private long lastPermille = -1L;

    public MonitorWrapper(ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void setText(String text) {
        monitor.setText(text);
    }

    @Override
    public void setProgress(long done, long total) {
        long permille = total > 0 ? done * 1000L / total : 0L;
        if (permille != lastPermille) {
            lastPermille = permille;
            monitor.setProgress(done, total);
        }
    }
}
