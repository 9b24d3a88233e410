package nortania;

/**
 * The editor of one side of a shown comparison: takes lines or parts of lines from the other side into its file
 * ({@link RangeAcceptor#accept}).
 */
public interface LayoutHint extends RangeAcceptor {
}
