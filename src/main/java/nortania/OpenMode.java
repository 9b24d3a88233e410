package nortania;

/**
 * How a {@link ShellDialog} opens: {@link #DEFAULT} shows it modal to its window and waits until it is closed.
 */
public enum OpenMode {
    DEFAULT
}
