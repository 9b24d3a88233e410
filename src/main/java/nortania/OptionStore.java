package nortania;

/**
 * The program's store of the low-level options: the system properties that {@link Config} reads. The setup
 * wizard's page saves the crash-footprint opt-in into it.
 */
public class OptionStore implements SettingsSink {

    /**
     * The key of the crash-footprint opt-in: whether a footprint of an internal error is sent automatically.
     */
    public static final String CRASH_FOOTPRINTS = "bug.report.crashFootprints";

    /**
     * Stores the crash-footprint opt-in.
     */
    @Override
    public void accept(boolean value) {
        System.setProperty(CRASH_FOOTPRINTS, Boolean.toString(value));
    }
}
