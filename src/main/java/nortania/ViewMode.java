package nortania;

/**
 * How the licence panel of the running program opens; the panel has one view, the licence choice for the
 * current licence state.
 */
public enum ViewMode {
    DEFAULT
}
