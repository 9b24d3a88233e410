package nortania;

class ApplyAction implements SyncAction {
    @Override
    public void apply() {
        AppContext2.begin();
    }

    @Override
    public void revert() {
        AppContext2.end();
    }
}
