/*
 * Config setting for the suffix appended to favorite paths in the recent-paths popup, " ♡" by
 * default.
 */
package nortania;

class FavoriteSuffixSetting extends @ConfigSetting(key="recentPaths.favorite.suffix",
    alternates=" ♥",def=" ♡",needsRestart=false,
    desc="This string defines which suffix should be shown for favorite paths in the recent path popup.") Setting
{
}
