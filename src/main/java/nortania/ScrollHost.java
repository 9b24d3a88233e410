package nortania;

/**
 * Told when one of the two compare panes was scrolled (painted at another top pixel).
 */
interface ScrollHost {
    void leftScrolled(int topPixel);

    void rightScrolled(int topPixel);
}
