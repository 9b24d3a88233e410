/*
 * Single-method callback; ModificationTracker calls notifyChanged from fireChanged on the UI
 * thread.
 */
package nortania;

/**
 * Получатель обновлений.
 *
 */
public interface ChangeListener {
    void notifyChanged();
}
