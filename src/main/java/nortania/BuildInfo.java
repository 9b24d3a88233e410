package nortania;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Information about the application.
 */
public class BuildInfo {

	private static String version;
	private static String productName;
	private static String buildNumber;
	private static String buildDate;
	private static String platform;
	private static String edition;
	private static String buildTag;

	/**
	 * getInstance exists for callers that want an object. All the data is static and shared.
	 */
	private static final BuildInfo instance = new BuildInfo();


	/**
	 * Returns the build information as an object, for the code that takes it as one.
	 * @return the build information.
	 */
	@NotNull
	public static BuildInfo getInstance() {
		return instance;
	}


	/**
	 * Returns the product name.
	 * @return the product name.
	 */
	@NotNull
	public static String getProductName() {
		return productName;
	}


	/**
	 * Returns the version.
	 * @return the version.
	 */
	@NotNull
	public static String getVersion() {
		return version;
	}


	/**
	 * Returns the build number.
	 * @return the build number.
	 */
	@NotNull
	public static String getBuildNumber() {
		return buildNumber;
	}


	/**
	 * Returns the build date.
	 * @return the build date.
	 */
	@NotNull
	public static String getBuildDate() {
		return buildDate;
	}


	/**
	 * Returns the platform.
	 * @return the platform.
	 */
	@NotNull
	public static String getPlatform() {
		return platform;
	}


	/**
	 * Returns the edition.
	 * @return the edition.
	 */
	@NotNull
	public static String getEdition() {
		return edition;
	}


	/**
	 * Must be called at most once. Each field is checked to be unset before any of them is
	 * written.
	 */
	public static void initialize(@NotNull String version, @NotNull String productName, @NotNull String buildNumber,
	                              @NotNull String buildDate, @NotNull String platform, @NotNull String edition) {
		Assertions.assertTrue(BuildInfo.version == null);
		Assertions.assertTrue(BuildInfo.productName == null);
		Assertions.assertTrue(BuildInfo.buildNumber == null);
		Assertions.assertTrue(BuildInfo.buildDate == null);
		Assertions.assertTrue(BuildInfo.platform == null);
		Assertions.assertTrue(BuildInfo.edition == null);

		BuildInfo.version = version;
		BuildInfo.productName = productName;
		BuildInfo.buildNumber = buildNumber;
		BuildInfo.buildDate = buildDate;
		BuildInfo.platform = platform;
		BuildInfo.edition = edition;
	}

	/**
	 * Returns the build tag.
	 * @return the build tag or <code>null</code> if none is set.
	 */
	@Nullable
	public static String getBuildTag() {
		return buildTag;
	}
}
