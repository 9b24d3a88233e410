package nortania;

/**
 * Shows that a window is busy with a background job (the wait cursor); callable from any thread.
 */
public interface WindowBusy {

    void setBusy(boolean busy);
}
