/*
 * SyncAction whose apply calls AppContext2.checkUiThread and whose revert calls AppContext2.end.
 */
package nortania;

class ApplyAction implements SyncAction {
    @Override
    public void apply() {
        AppContext2.checkUiThread();
    }

    @Override
    public void revert() {
        AppContext2.end();
    }
}
