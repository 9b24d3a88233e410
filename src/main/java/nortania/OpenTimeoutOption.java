package nortania;

/**
 * How long the mouse has to hover over a directory while dragging until the directory is opened
 * ({@link FileDropHandler}).
 */
final class OpenTimeoutOption extends @IntegerOption(
    key = "fileManager.dnd.dirOpenTimeout",
    def = 2000,
    min = 500,
    needsRestart = false,
    desc = "This value defines how many ms one needs to hover over a directory until it is opened while dragging."
) AbstractIntegerOption {
}
