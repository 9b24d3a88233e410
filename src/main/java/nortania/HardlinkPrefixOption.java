/*
 * Boolean setting, false by default, that LocalFileSystem reads to prefix POSIX mode strings with
 * h for hard links.
 */
package nortania;

class HardlinkPrefixOption extends @BooleanOption(
	key = "fileManager.fileMode.prefixForHardlink",
	def = false,
	desc = "If set to `true`, on Linux and macOS the file mode of hard links will be prefixed with h.") AbstractBooleanOption {
}
