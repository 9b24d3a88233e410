package nortania;

/**
 * What an {@link Operation} leaves to do on the UI thread once it has finished, given the window it ran for.
 */
public interface Callback {

    void run(PanelContext context);
}
