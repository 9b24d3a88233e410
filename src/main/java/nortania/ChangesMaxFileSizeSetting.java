/*
 * Declares the Changes view's maximum file size option in bytes, defaulting to 1,000,000 and
 * listing two alternate keys.
 */
package nortania;

class ChangesMaxFileSizeSetting extends @IntegerOption(key = "changes.maximumFileSize", def = 1000000, needsRestart = false, alternates = "compare.maximum-file-size, compare.maximumFileSize",
																													desc = "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for the Changes view.") AbstractIntegerOption {}
