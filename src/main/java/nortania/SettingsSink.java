package nortania;

/**
 * Takes the value of a boolean option when a form saves it.
 */
public interface SettingsSink {

    void accept(boolean value);
}
