package nortania;

/**
 * A monitor for one part of an operation: its whole progress fills the range [from, to] of total in the parent.
 */
public final class ProgressRange implements ProgressMonitor {

    private static final long STEPS = 1000L;

    private final ProgressMonitor parent;
    private final long from;
    private final long to;
    private final long total;

    public static ProgressMonitor of(ProgressMonitor parent, long from, long to, long total) {
        return new ProgressRange(parent, from, to, total);
    }

    /**
     * @return a monitor for the part [from, to] of a parent whose progress counts in tenths
     */
    public static ProgressMonitor sub(ProgressMonitor parent, long from, long to) {
        return of(parent, from, to, 10L);
    }

    private ProgressRange(ProgressMonitor parent, long from, long to, long total) {
        this.parent = parent;
        this.from = from;
        this.to = to;
        this.total = total;
    }

    @Override
    public void setText(String text) {
        parent.setText(text);
    }

    @Override
    public void setProgress(long done, long total) {
        long part = total > 0 ? (to - from) * STEPS * Math.min(done, total) / total : 0L;
        parent.setProgress(from * STEPS + part, this.total * STEPS);
    }
}
