package nortania;

/**
 * A count found while reading the output of a command, e.g. the number of files in a 7z archive.
 */
public final class FileCounter {

    private volatile int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
