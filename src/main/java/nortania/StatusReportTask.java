package nortania;

/**
 * Reports the program's status to the update server now and again each time its delay has passed: the subclass
 * adds (and sends) the status entries.
 */
public abstract class StatusReportTask extends DeferredTask {
    private final boolean reportInMainThread;

    /**
     * @param reportInMainThread whether the entries are added on the UI thread; otherwise on a worker thread.
     */
    protected StatusReportTask(boolean reportInMainThread) {
        super(0, true);
        this.reportInMainThread = reportInMainThread;
    }

    /**
     * Adds the status entries to the report and sends it.
     */
    protected abstract void addStatusEntries();

    @Override
    protected void flush() {
        if (reportInMainThread) {
            addStatusEntries();
        } else {
            AppContext2.execute(this::addStatusEntries);
        }
        trigger();
    }
}
