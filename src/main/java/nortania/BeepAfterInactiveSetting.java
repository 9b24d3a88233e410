/*
 * Declares the integer option, default 30 seconds, that MainPage reads to decide whether a
 * finished operation beeps.
 */
package nortania;

@IntegerOption(
   key = "longOperation.beepAfterWhileInactive",
   def = 30,
   needsRestart = false,
   desc = "Use this option to configure after what time (in seconds) a beep should occur when finishing a longer operation while the application is in background."
)
class BeepAfterInactiveSetting extends AbstractIntegerOption {
}
