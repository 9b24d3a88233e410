package nortania;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a model that tells its listeners when it changed, the actions that follow it too.
 */
public abstract class ChangeNotifier extends ObservableModel {
    private final List<Runnable> listeners = new ArrayList<>();

    public void addChangeListener(Runnable listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        listeners.remove(listener);
    }

    @Override
    public void fireChanged() {
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
        super.fireChanged();
    }
}
