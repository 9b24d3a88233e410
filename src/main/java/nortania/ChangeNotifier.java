package nortania;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a model that tells its listeners when it changed.
 */
public abstract class ChangeNotifier {
    private final List<Runnable> listeners = new ArrayList<>();

    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    protected void fireChanged() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }
}
