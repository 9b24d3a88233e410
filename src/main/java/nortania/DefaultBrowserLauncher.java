package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Default launcher for web browsers.
 */
public final class DefaultBrowserLauncher extends BrowserLauncher {

	/** Setting for the browser command. */
	private static final Setting browserCommandSetting =
			new @ConfigSetting(key = "browser.command", needsRestart = false,
					desc = "The command used to open an URL in the web browser. The default depends on the used " +
							"platform and installed applications.") BrowserCommandSetting();
	/** Executor for running processes. */
	private final ProcessSettings executor;


	/**
	 * Creates a new browser launcher.
	 * @param executor the executor to use to launch the web browser.
	 */
	public DefaultBrowserLauncher(@NotNull ProcessSettings executor) {
		this.executor = executor;
	}


	@Override
	public boolean open(@NotNull String url) {
		// A configured command wins on every platform. The URL is passed as its single argument.
		String command = browserCommandSetting.getValue();
		if (command != null) {
			launchAsync(executor, command, url);
			return true;
		} else if (Platform.isWindows()) {
			launchAsync(executor, "rundll32", "url.dll,FileProtocolHandler", url);
			return true;
		} else if (Platform.isMac()) {
			launchAsync(executor, "/usr/bin/open", url);
			return true;
		} else {
			// Assume Unix or Linux
			String[] browsers = {"xdg-open", "chromium", "firefox", "opera", "konqueror", "epiphany", "mozilla",
					"netscape"};
			for (String b : browsers) {
				if (launch("which", b)) {
					command = b;
					break;
				}
			}

			// Only this branch can report failure. The other branches return true once the launch
			// is queued.
			if (command == null) {
				log.error("Could not find web browser");
				return false;
			}

			launchAsync(executor, command, url);
			return true;
		}
	}

}
