package nortania;

/**
 * Settings for file comparison.
 *
 */
public final class FileCompareSettings {
	public static final AbstractIntegerOption changesMaxFileSize =
		new @IntegerOption(key = "changes.maximumFileSize", def = 1000000, needsRestart = false,
					   alternates = "compare.maximum-file-size, compare.maximumFileSize",
					   desc =
						   "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for the Changes view.")
		ChangesMaxFileSizeSetting();

	private static final AbstractIntegerOption compareWindowMaxFileSize =
		new @IntegerOption(key = "compareWindow.maximumFileSize", def = 5000000, needsRestart = false,
					   desc =
						   "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for standalone compare windows.")
		CompareWindowMaxFileSizeSetting();

	private static final Logger log = LoggerFactory.getLogger("sc.filecompare");
}
