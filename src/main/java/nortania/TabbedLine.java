/*
 * Holds a line with tabs alongside its tab-expanded form, kept in step by setTabSize. It converts
 * between character indices and display columns, where a tab advances to the next multiple of
 * tabSize.
 */
package nortania;

class TabbedLine {
    private final String text;
    private int tabSize;
    private String expanded;

    public TabbedLine(String text, int tabSize) {
        this.text = text;
        setTabSize(tabSize);
    }

    public void setTabSize(int tabSize) {
        this.tabSize = tabSize;
        this.expanded = expandTabs(tabSize, text);
    }

    public String getText() {
        return text;
    }

    public String getExpanded() {
        return expanded;
    }

    public int getExpandedLength() {
        return expanded.length();
    }

    /**
     * Example with tabSize 4 and the text a, tab, b: the tab at index 1 moves column 1 to 4, so
     * caret 2 maps to column 4. A caret at or past the end gives the full width.
     */
    public int columnOf(int caret) {
        if (caret <= 0) {
            return 0;
        }

        int column = 0;
        int len = text.length();

        for (int i = 0; i < len; ++i) {
            if (caret == i) {
                return column;
            }

            if (text.charAt(i) == '\t') {
                // tabSize must be positive whenever the text holds a tab, since the modulo would
                // throw on zero.
                column += tabSize - column % tabSize;
            } else {
                ++column;
            }
        }

        return column;
    }

    /**
     * Inverse of columnOf: a column inside a tab's span maps to the tab's index. With the same
     * line, column 2 lies in the tab's span from 1 to 4 and returns 1, and column 4 returns 2.
     * Columns past the end return the length.
     */
    public int indexOf(int position) {
        if (position <= 0) {
            return 0;
        }

        int column = 0;
        int len = text.length();

        for (int i = 0; i < len; ++i) {
            if (position == column) {
                return i;
            }

            if (text.charAt(i) == '\t') {
                column += tabSize - column % tabSize;

                if (position < column) {
                    return i;
                }
            } else {
                ++column;
            }
        }

        return len;
    }

    private static String expandTabs(int tabSize, String text) {
        int len = text.length();
        int tabCount = 0;

        for (int i = 0; i < len; ++i) {
            if (text.charAt(i) == '\t') {
                ++tabCount;
            }
        }

        if (tabCount == 0) {
            return text;
        }

        StringBuilder line = new StringBuilder(len + tabCount * tabSize);

        for (int i = 0; i < len; ++i) {
            char c = text.charAt(i);

            if (c == '\t') {
                // line.length() equals the current column because earlier tabs are already
                // expanded.
                int spaces = tabSize - line.length() % tabSize;

                while (spaces-- > 0) {
                    line.append(' ');
                }
            } else {
                line.append(c);
            }
        }

        return line.toString();
    }
}
