/*
 * Cancellation token for a find-panel search. It reports cancelled after cancel() is called or
 * once the window's host stops, and it ignores setActive.
 */
package nortania;

class SearchCancelFlag implements Cancellation {
    
    private boolean cancelled;
    final FindPanel window;
    
    SearchCancelFlag(FindPanel window) {
        this.window = window;
    }

    @Override
    public synchronized boolean isCancelled() {
        return window.host.isStopped() || cancelled;
    }

    @Override
    public void setActive(boolean active) {
    }

    public synchronized void cancel() {
        cancelled = true;
    }
}
