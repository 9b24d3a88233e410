package nortania;

/**
 * The welcome dialog as its panels see it: they close it once they started what the user chose.
 */
public interface StartDialog {

    void close();
}
