package nortania;

/**
 * <p>
 * If this option is set the <code>false</code>, the Home and End keys scroll
 * horizontally (Ctrl/Cmd+Home and Ctrl/Cmd+End to scroll vertically). If set
 * to <code>true</code>, the Home and End keys scroll vertically instead.
 */
@BooleanOption(key = "fileManager.viewer.homeEndScrollVertically", def = true, needsRestart = false, desc = "If this option is set the `false`, the Home and End keys scroll horizontally (Ctrl/Cmd+Home and Ctrl/Cmd+End to scroll vertically). If set to `true`, the Home and End keys scroll vertically instead.")
class HomeEndScrollOption extends AbstractBooleanOption {}
