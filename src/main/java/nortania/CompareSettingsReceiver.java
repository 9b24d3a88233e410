package nortania;

import org.jetbrains.annotations.NotNull;

/** A compare view that takes the compare settings and applies them. */
public interface CompareSettingsReceiver {
    /** Takes the diff options. */
    void setSettings(@NotNull ComparisonSettings settings);

    /** Takes the width of a tab in columns. */
    void setTabWidth(int tabWidth);

    /** Applies what was taken (diffs again and shows it). */
    void apply();
}
