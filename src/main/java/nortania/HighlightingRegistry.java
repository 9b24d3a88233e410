/*
 * Holds a fixed table of syntax-highlighting modes for the compare, each a Context paired with the
 * file extensions it is meant for. Every mode gives Context a display name, a keyword set, then
 * what appear to be the line-comment marker, the block-comment start and end markers, and the
 * quote characters; null stands where a language has no such marker (Python and Shell have no
 * block comments, XML/HTML no line comment). The table is built once at class load, and getAll
 * hands the same list to every caller.
 */
package nortania;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The syntax-highlighting modes the compare offers, each with the file extensions it is meant for.
 */
public final class HighlightingRegistry {

    /**
     * The double and single quote shared by most modes; JavaScript adds the backtick, SQL uses
     * only the single quote and XML/HTML only the double quote.
     */
    private static final String C_QUOTES = "\"'";

    /**
     * Set.of throws IllegalArgumentException on a repeated element, so a keyword listed twice in
     * one set would make class loading fail. It also compares with case, which is why SQL lists
     * every keyword in lower and upper case, while Python keeps the capitals of True, False and
     * None.
     */
    private static final List<Pair<Context, List<String>>> MODES = List.of(
            mode(new Context("Java", Set.of(
                    "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
                    "continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
                    "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
                    "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
                    "super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
                    "volatile", "while", "var", "record", "true", "false", "null"),
                    "//", "/*", "*/", C_QUOTES), "java"),
            mode(new Context("C/C++", Set.of(
                    "auto", "bool", "break", "case", "catch", "char", "class", "const", "constexpr", "continue",
                    "default", "delete", "do", "double", "else", "enum", "explicit", "extern", "false", "float",
                    "for", "friend", "goto", "if", "inline", "int", "long", "namespace", "new", "nullptr",
                    "operator", "private", "protected", "public", "register", "return", "short", "signed",
                    "sizeof", "static", "struct", "switch", "template", "this", "throw", "true", "try", "typedef",
                    "typename", "union", "unsigned", "using", "virtual", "void", "volatile", "while"),
                    "//", "/*", "*/", C_QUOTES), "c", "h", "cpp", "cc", "cxx", "hpp", "hh", "hxx"),
            mode(new Context("C#", Set.of(
                    "abstract", "as", "base", "bool", "break", "byte", "case", "catch", "char", "class", "const",
                    "continue", "decimal", "default", "delegate", "do", "double", "else", "enum", "event",
                    "explicit", "extern", "false", "finally", "float", "for", "foreach", "if", "implicit", "in",
                    "int", "interface", "internal", "is", "lock", "long", "namespace", "new", "null", "object",
                    "out", "override", "private", "protected", "public", "readonly", "ref", "return", "sealed",
                    "short", "static", "string", "struct", "switch", "this", "throw", "true", "try", "typeof",
                    "uint", "ulong", "using", "var", "virtual", "void", "while"),
                    "//", "/*", "*/", C_QUOTES), "cs"),
            mode(new Context("JavaScript", Set.of(
                    "async", "await", "break", "case", "catch", "class", "const", "continue", "debugger",
                    "default", "delete", "do", "else", "export", "extends", "false", "finally", "for", "function",
                    "if", "import", "in", "instanceof", "let", "new", "null", "return", "super", "switch", "this",
                    "throw", "true", "try", "typeof", "undefined", "var", "void", "while", "yield"),
                    "//", "/*", "*/", "\"'`"), "js", "mjs", "ts"),
            mode(new Context("Python", Set.of(
                    "and", "as", "assert", "async", "await", "break", "class", "continue", "def", "del", "elif",
                    "else", "except", "False", "finally", "for", "from", "global", "if", "import", "in", "is",
                    "lambda", "None", "nonlocal", "not", "or", "pass", "raise", "return", "True", "try", "while",
                    "with", "yield"),
                    "#", null, null, C_QUOTES), "py"),
            mode(new Context("Shell", Set.of(
                    "case", "do", "done", "elif", "else", "esac", "export", "fi", "for", "function", "if", "in",
                    "local", "read", "return", "select", "then", "until", "while"),
                    "#", null, null, C_QUOTES), "sh", "bash"),
            mode(new Context("SQL", Set.of(
                    "select", "from", "where", "insert", "into", "values", "update", "set", "delete", "create",
                    "table", "drop", "alter", "index", "join", "left", "right", "inner", "outer", "on", "and",
                    "or", "not", "null", "order", "by", "group", "having", "as", "distinct", "union",
                    "SELECT", "FROM", "WHERE", "INSERT", "INTO", "VALUES", "UPDATE", "SET", "DELETE", "CREATE",
                    "TABLE", "DROP", "ALTER", "INDEX", "JOIN", "LEFT", "RIGHT", "INNER", "OUTER", "ON", "AND",
                    "OR", "NOT", "NULL", "ORDER", "BY", "GROUP", "HAVING", "AS", "DISTINCT", "UNION"),
                    "--", "/*", "*/", "'"), "sql"),
            mode(new Context("XML/HTML", Set.of(), null, "<!--", "-->", "\""), "xml", "html", "htm", "xhtml"),
            mode(new Context("Properties", Set.of(), "#", null, null, ""), "properties", "ini", "conf")
    );

    /**
     * Only static members are used, so no instance is ever made.
     */
    private HighlightingRegistry() {
    }

    /**
     * The modes, each paired with the lower-case file extensions (without the dot) it is meant for.
     */
    @NotNull
    public static List<Pair<Context, List<String>>> getAll() {
        // List.of makes both this list and each extension list unmodifiable, so a caller that
        // tries to add or remove a mode or an extension gets an UnsupportedOperationException
        // instead of changing the table for everyone.
        return MODES;
    }

    /**
     * Pairs a context with its extensions, e.g. mode(java, "java") gives (java, ["java"]). The
     * extensions are expected in lower case and without the dot, as getAll promises.
     */
    @NotNull
    private static Pair<Context, List<String>> mode(@NotNull Context context, @NotNull String... extensions) {
        // List.of turns the varargs array into an immutable list and throws a NullPointerException
        // if an extension is null.
        return new Pair<>(context, List.of(extensions));
    }
}
