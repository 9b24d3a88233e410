/*
 * Pair of apply and revert operations; APPLY and NONE are shared instances.
 */
package nortania;

public interface SyncAction {
    SyncAction APPLY = new ApplyAction();
    SyncAction NONE = new NoOpAction();

    void apply();

    void revert();
}
