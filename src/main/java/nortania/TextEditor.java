/*
 * Editable TextView that adds undo and redo, grouped edits through beginGroup and endGroup, text
 * insertion and replacement, and a granularity setting.
 */
package nortania;

/**
 * Текстовый редактор с поддержкой отмены/возврата.
 *
 */
public interface TextEditor extends TextView {

    void undo();

    void redo();

    boolean canUndo();

    boolean canRedo();

    void beginGroup();

    void endGroup();

    Granularity getGranularity();

    void insertText(String text);

    void replaceText(int offset, int length, String text);
}
