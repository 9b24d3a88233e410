package com.miratra.util.io;

/**
 * The line separator a text uses: one kind, several kinds (MIXED) or none at all.
 */
public enum TextEncoding {
    LF("\n"), CRLF("\r\n"), CR("\r"), MIXED(null), NONE(null);

    public static final TextEncoding DEFAULT = "\r\n".equals(System.lineSeparator()) ? CRLF : LF;

    private final String separator;

    TextEncoding(String separator) {
        this.separator = separator;
    }

    public static TextEncoding of(String separator) {
        for (TextEncoding encoding : values()) {
            if (separator.equals(encoding.separator)) {
                return encoding;
            }
        }
        return NONE;
    }
}
