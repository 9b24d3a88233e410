package nortania;

/**
 * The minimum width of the name column of the file tables (see {@link NameColumnSizer}).
 */
@IntegerOption(
    key = "fileManager.minNameColumnWidth",
    def = 150,
    needsRestart = false,
    desc = "This value defines the minimum width of the name column."
)
class MinNameColumnWidthSetting extends AbstractIntegerOption {
}
