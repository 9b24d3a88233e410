/*
 * Boolean option, off by default and applied without restart, deciding whether keypad Enter
 * presses the default button.
 */
package nortania;

class KeypadCrOption extends @BooleanOption(
      key = "controls.keypadCrShouldTriggerDefaultButton",
      def = false,
      needsRestart = false,
      desc = "If this option is set to `true`, pressing the CR (Enter) key on the keypad will trigger the default button. " +
          "Otherwise it will be treated as CR character.") AbstractBooleanOption {
}
