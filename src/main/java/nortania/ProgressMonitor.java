package nortania;

/**
 * Shows what a long operation does and how far it is.
 */
public interface ProgressMonitor {

    void setText(String text);

    void setProgress(long done, long total);
}
