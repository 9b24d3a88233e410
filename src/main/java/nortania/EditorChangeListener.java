package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Is told when the input of a field or the choice of an option changed.
 */
@FunctionalInterface
public interface EditorChangeListener {

    void editorChanged(@NotNull InputField field);
}
