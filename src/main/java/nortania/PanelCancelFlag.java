/*
 * Cancellation token for a panel search. It reports cancelled once cancel() has been called or
 * once the panel's host stops, and it ignores setActive.
 */
package nortania;

class PanelCancelFlag implements Cancellation {
    
    private boolean cancelled;
    final SearchPanel panel;
    
    PanelCancelFlag(SearchPanel searchPanel) {
        this.panel = searchPanel;
    }

    @Override
    public synchronized boolean isCancelled() {
        return panel.host.isStopped() || cancelled;
    }

    @Override
    public void setActive(boolean active) {
    }

    public synchronized void cancel() {
        cancelled = true;
    }
}
