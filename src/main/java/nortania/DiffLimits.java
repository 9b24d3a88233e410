package nortania;

/**
 * Bounds the work of a line diff: {@link #getLimit()} is the largest edit distance searched for; a diff that
 * needs more is given as one coarse block.
 */
public final class DiffLimits {
    public static final DiffLimits DEFAULT = new DiffLimits(20000);

    private final int limit;

    public DiffLimits(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }
}
