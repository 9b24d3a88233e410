package nortania;

/**
 * The model behind a text document a diff panel shows ({@link LineProvider#getLine()}).
 */
public interface DocumentModel {
}
