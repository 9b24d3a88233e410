package nortania;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Class for opening and launching commands.
 */
public abstract class BrowserLauncher {

	/** Logger. */
	protected static final Logger log = LoggerFactory.getLogger("q.browserLauncher");

	/** The singleton instance used to launch the browser. */
	private static BrowserLauncher instance = new DefaultBrowserLauncher(BackgroundExecutor.INSTANCE);


	/**
	 * Opens the given URL in the default web browser.
	 * @param url the URL to open.
	 * @return whether or not a web browser could be launched.
	 */
	protected abstract boolean open(@NotNull String url);


	/**
	 * Opens the given URL in the default web browser.
	 * @param url the URL to open.
	 * @return whether or not a web browser could be launched.
	 */
	public static boolean openUrl(@NotNull String url) {
		// Goes to whichever launcher setInstance installed last. By default that is a
		// DefaultBrowserLauncher on the background executor.
		return instance.open(url);
	}

	/**
	 * Sets the singleton instance used to launch links.
	 * @param instance the singleton instance used to launch links.
	 */
	public static void setInstance(@NotNull BrowserLauncher instance) {
		BrowserLauncher.instance = instance;
	}

	/**
	 * Protected constructor.
	 */
	protected BrowserLauncher() {
	}

	/**
	 * Launches the given command in the working directory asynchronously by using the provided
	 * executor.
	 * @param executor the task executor to use to execute the launch task.
	 * @param command the command to launch.
	 */
	protected void launchAsync(@NotNull ProcessSettings executor, String... command) {
		// The command text and directory are resolved on the calling thread. The log line is
		// therefore written even if starting the process fails later.
		String c = formatCommand(command);
		File p = workingDirectory();
		log.info("Launching command='" + c + "' in '" + p + "'");
		// The task only starts the process. It neither waits for nor destroys it, and a start
		// failure is only logged.
		executor.execute(() -> {
			try {
				ProcessBuilder b = new ProcessBuilder(command);
				b.directory(p);
				// The child's stderr and stdout go to this process's own streams.
				b.redirectError(ProcessBuilder.Redirect.INHERIT);
				b.redirectOutput(ProcessBuilder.Redirect.INHERIT);
				b.start();
			} catch (IOException e) {
				log.error("Error launching command='" + c + "'", e);
			}
		});
	}

	/**
	 * Launches the given command in the working directory and returns whether or not the process
	 * exited successfully.
	 *
	 * @param command the command to launch.
	 * @return whether or not the process exited successfully.
	 */
	protected boolean launch(String... command) {
		String c = formatCommand(command);
		File p = workingDirectory();
		log.info("Launching command='" + c + "' in '" + p + "'");
		try {
			ProcessBuilder b = new ProcessBuilder(command);
			b.directory(p);
			b.redirectError(ProcessBuilder.Redirect.INHERIT);
			b.redirectOutput(ProcessBuilder.Redirect.INHERIT);
			Process w = b.start();
			try {
				return w.waitFor() == 0;
			} catch (InterruptedException e) {
				log.error("Error launching command='" + c + "'", e);
			} finally {
				// Runs on every path out of the wait, including interruption. On a process that
				// has already exited it has no effect.
				w.destroy();
			}
		} catch (IOException e) {
			log.error("Error launching command='" + c + "'", e);
		}
		return false;
	}

	/**
	 * Formats a command as a list of strings. Used for logging only.
	 */
	private String formatCommand(String[] command) {
		StringBuilder c = new StringBuilder();
		c.append("[");
		// The separator goes before every element except the first. {"which", "firefox"} becomes
		// ["which", "firefox"], and an empty array becomes [].
		boolean first = false;
		for (String w : command) {
			if (first) {
				c.append(", ");
			}
			first = true;
			c.append('"').append(w).append('"');
		}
		c.append("]");
		return c.toString();
	}

	/**
	 * Returns the path to the working directory.
	 * @return the path to the working directory.
	 */
	private File workingDirectory() {
		// Config.workingDirectory is read again on every launch, so changes apply to later
		// launches.
		return new File(Config.workingDirectory);
	}

}
