package com.miratra.encoding.io;

/**
 * The options of a dialog that can be suppressed: whether it shows a "Don't show again" checkbox and whether that
 * is checked at first, and whether its affirmation is enabled only after a moment (so that it is not confirmed by
 * a key press meant for another window).
 */
public final class OptionFlags {
    public final boolean showCheckBox;
    public final boolean checkBoxSelected;
    public final boolean delayAffirmation;

    public OptionFlags(boolean showCheckBox, boolean checkBoxSelected, boolean delayAffirmation) {
        this.showCheckBox = showCheckBox;
        this.checkBoxSelected = checkBoxSelected;
        this.delayAffirmation = delayAffirmation;
    }
}
