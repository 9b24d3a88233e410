/*
 * Setting type whose annotation gives the browser command's configuration key and description.
 */
package nortania;

class BrowserCommandSetting extends @ConfigSetting(key = "browser.command", needsRestart = false, desc =
		"The command used to open an URL in the web browser. The default depends on the used platform and " +
				"installed applications.") Setting {
}
