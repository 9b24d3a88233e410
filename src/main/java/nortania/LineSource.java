package nortania;

/** Lines to read one by one (a text view, a list of strings). */
public interface LineSource {
    int getLineCount();

    String getLine(int line);
}
