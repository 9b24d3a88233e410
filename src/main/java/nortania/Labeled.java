package nortania;

/** Something with a label to show in the UI. */
public interface Labeled {
    String getLabel();
}
