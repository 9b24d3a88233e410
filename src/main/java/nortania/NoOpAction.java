/*
 * SyncAction whose apply and revert both do nothing; SyncAction.NONE holds one instance.
 */
package nortania;

class NoOpAction implements SyncAction {
    @Override
    public void apply() {
    }

    @Override
    public void revert() {
    }
}
