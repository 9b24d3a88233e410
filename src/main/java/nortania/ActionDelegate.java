package nortania;

/**
 * An action that delegates its execution to its owner's cache.
 */
class ActionDelegate extends Action {

    ActionDelegate(ActionOwner owner) {
        super();

        this.owner = owner;
    }

    final ActionOwner owner;

    @Override
    protected void execute()
    {
        // Running this action only empties the owner's cache.
        owner.cache.clear();
    }
}
