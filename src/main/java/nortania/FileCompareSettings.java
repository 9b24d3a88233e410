package nortania;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Settings for file comparison.
 *
 */
public final class FileCompareSettings {
	/**
	 * Same key, default and alternates as declared on ChangesMaxFileSizeSetting, so both
	 * declarations must be kept in step.
	 */
	public static final AbstractIntegerOption changesMaxFileSize =
		new @IntegerOption(key = "changes.maximumFileSize", def = 1000000, needsRestart = false,
					   alternates = "compare.maximum-file-size, compare.maximumFileSize",
					   desc =
						   "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for the Changes view.")
		ChangesMaxFileSizeSetting();

	/**
	 * Same key and default as declared on CompareWindowMaxFileSizeSetting.
	 */
	static final AbstractIntegerOption compareWindowMaxFileSize =
		new @IntegerOption(key = "compareWindow.maximumFileSize", def = 5000000, needsRestart = false,
					   desc =
						   "By default, the file comparison is disabled for very large files for performance reasons. Use this setting to adjust at what size (in bytes) a file is considered /too large/ for standalone compare windows.")
		CompareWindowMaxFileSizeSetting();

	private static final Logger log = LoggerFactory.getLogger("sc.filecompare");

	@Nullable
	private List<ToolEntry> defaultTools;

	private FileCompareSettings() {
	}

	@NotNull
	public static FileCompareSettings create(@NotNull Path homeDir, @NotNull SettingsParts registry, @NotNull Set unreadableFiles) {
		return new FileCompareSettings();
	}

	/**
	 * Returns what takes the default tools when the application settings are new; they are stored by
	 * {@link #applySettings}.
	 */
	@NotNull
	public ToolTarget getValues() {
		// The returned target keeps only the last list handed to it.
		return tools -> defaultTools = tools;
	}

	/**
	 * Stores the default tools, if the application settings were new, into their "tools" section.
	 */
	public void applySettings(@NotNull ConfigSection settings) {
		if (defaultTools != null) {
			settings.getSection("tools").getStore("tools").writeEach(defaultTools, ToolEntry::write);
			// Cleared after writing, so a later call does not write the defaults again.
			defaultTools = null;
		}
	}

	/**
	 * The file compare settings live in the application settings, which the preferences part writes; there is
	 * nothing to turn on or off here.
	 */
	public void setEnabled(boolean enabled) {
	}
}
