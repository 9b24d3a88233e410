/*
 * Declares the standalone compare window's maximum file size option in bytes, defaulting to
 * 5,000,000, with no restart needed.
 */
package nortania;

class CompareWindowMaxFileSizeSetting extends @IntegerOption(key = "compareWindow.maximumFileSize", def = 5000000, needsRestart = false, desc = "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for standalone compare windows.") AbstractIntegerOption {}
