package nortania;

/**
 * The option whether the confirmation buttons of a dialog sit right beside
 * the aborting button.
 */
class RightAlignedButtonsOption extends @BooleanOption(
    key = "dialog.buttonsRightAligned", def = false,
    desc = "Configures whether the confirmation buttons in a dialog " +
        "should be right beside the aborting button." ) AbstractBooleanOption {
}
