package nortania;

/**
 * Where a short message is shown over a control.
 */
public enum Anchor {
    /**
     * The message covers the upper half of the control.
     */
    TOP_HALF,
    /**
     * The message covers the lower half of the control.
     */
    BOTTOM_HALF
}
