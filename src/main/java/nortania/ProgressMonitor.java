package nortania;

/**
 * Shows what a long operation does and how far it is.
 */
public interface ProgressMonitor extends ProgressIndicator {

    /**
     * A monitor that shows nothing, for operations nobody watches.
     */
    ProgressMonitor SILENT = new ProgressMonitor() {
        @Override
        public void setText(String text) {
        }

        @Override
        public void setProgress(long done, long total) {
        }
    };

    void setText(String text);

    void setProgress(long done, long total);
}
