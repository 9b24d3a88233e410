package nortania;

/**
 * What an {@link Operation} leaves to do on the UI thread once it has finished.
 */
public interface Callback {

    void run(ProgressMonitor monitor);
}
