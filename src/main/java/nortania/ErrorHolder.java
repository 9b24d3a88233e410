package nortania;

/**
 * Carries a value, mostly an error, out of a callback.
 */
public final class ErrorHolder {

    private Object value;

    public ErrorHolder() {
    }

    public ErrorHolder(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
    }
}
