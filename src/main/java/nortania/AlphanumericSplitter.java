package nortania;

/** Runs of letters and digits are one token each; every other character is a token of its own. */
public final class AlphanumericSplitter extends SymbolSplitter {
    /**
     * Takes no settings, so every instance splits text the same way.
     */
    public AlphanumericSplitter() {
        super("");
    }
}
