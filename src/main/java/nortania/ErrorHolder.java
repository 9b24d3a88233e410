package nortania;

/**
 * Carries a value, mostly an error, out of a callback; or holds the texts typed into a popup section.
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

    /**
     * Add the text to the texts held, as the last one (once): a popup's history of typed texts
     * (see {@link ListPopup#getLastText()}).
     */
    public void add(String text) {
        java.util.List<Object> texts = value instanceof java.util.List
            ? (java.util.List<Object>) value : new java.util.ArrayList<>();
        texts.remove(text);
        texts.add(text);
        value = texts;
    }
}
