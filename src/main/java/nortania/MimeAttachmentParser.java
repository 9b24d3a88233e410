/*
 * Walks a MIME message with mime4j's token stream and hands each body to a subclass through
 * handlePart. parse checks that the top-level header holds exactly one Date and one From field,
 * then steps through the tokens. A multipart is walked recursively through parseMultipart and
 * parseBodyPart, and a single-part message yields one body with empty name and charset. Every
 * token is read through nextState, which also keeps the indentation depth used only for debug
 * logging. Subclasses implement handlePart; parse on one instance reuses the same token stream and
 * depth counter.
 */
package nortania;

import java.io.IOException;
import java.io.InputStream;

import lombok.SneakyThrows;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.DecoderUtil;
import org.apache.james.mime4j.stream.EntityState;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeTokenStream;
import org.apache.james.mime4j.stream.RecursionMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MimeAttachmentParser {
    private static final Logger LOG = LoggerFactory.getLogger("filesystem.eml");
    private final MimeTokenStream tokenStream = new MimeTokenStream();
    /**
     * Nesting level used only to indent debug output; it changes only while debug logging is
     * enabled.
     */
    private int depth;

    protected abstract void handlePart(
            String fileName,
            String mimeType,
            String charset,
            InputStream stream
    );

    protected MimeAttachmentParser() {
        // With no recursion, embedded message parts are delivered as ordinary bodies rather than
        // parsed as nested messages.
        tokenStream.setRecursionMode(RecursionMode.M_NO_RECURSE);
    }

    /**
     * Exceptions from the token stream and from expectState propagate as MimeException or
     * IOException; a second Date or From field, or a missing one, aborts the parse before any body
     * is emitted.
     */
    @SneakyThrows
    public void parse(InputStream stream) throws IOException, MimeException {
        tokenStream.parse(stream);
        expectState(EntityState.T_START_MESSAGE, tokenStream.getState());
        expectState(EntityState.T_START_HEADER, nextState());

        boolean hasDate = false;
        boolean hasFrom = false;

        EntityState state;
        for (; (state = nextState()) == EntityState.T_FIELD; ) {
            String headerName = tokenStream.getField().getName();
            if ("Date".equals(headerName)) {
                if (hasDate) {
                    throw new MimeException("Duplicate Date header");
                }
                hasDate = true;
            } else if ("From".equals(headerName)) {
                if (hasFrom) {
                    throw new MimeException("Duplicate From header");
                }
                hasFrom = true;
            }
        }
        expectState(EntityState.T_END_HEADER, state);

        if (!hasDate || !hasFrom) {
            throw new MimeException("Date or From headers are missing");
        }

        // Top-level tokens other than a multipart start or a body, such as T_END_MESSAGE, are
        // skipped.
        while ((state = nextState()) != EntityState.T_END_OF_STREAM) {
            if (state == EntityState.T_START_MULTIPART) {
                parseMultipart();
            } else if (state == EntityState.T_BODY) {
                emitBody("", "");
            }
        }
    }

    /**
     * End states decrement depth before printing and start states increment after printing, so a
     * start and its matching end share indentation: T_START_MESSAGE at 0, T_START_HEADER at 1,
     * T_FIELD at 2, T_END_HEADER back at 1.
     */
    @SneakyThrows
    private EntityState nextState() {
        EntityState state = tokenStream.next();
        if (LOG.isDebugEnabled()) {
            switch (state) {
                case T_END_BODYPART:
                case T_END_HEADER:
                case T_END_MESSAGE:
                case T_END_MULTIPART: {
                    depth--;
                    break;
                }
            }
            StringBuilder logBuf = new StringBuilder();
            for (int i = 0; i < depth; i++) {
                logBuf.append("  ");
            }
            logBuf.append(state);

            if (state == EntityState.T_FIELD) {
                Field field = tokenStream.getField();
                logBuf.append(" ");
                logBuf.append(field.getName());
                logBuf.append(": ");
                logBuf.append(field.getBody());
            }
            LOG.debug(logBuf.toString());

            switch (state) {
                case T_START_BODYPART:
                case T_START_HEADER:
                case T_START_MESSAGE:
                case T_START_MULTIPART: {
                    depth++;
                    break;
                }
            }
        }
        return state;
    }

    private void parseMultipart() {
        EntityState state;
        while ((state = nextState()) != EntityState.T_END_MULTIPART) {
            if (state == EntityState.T_START_BODYPART) {
                parseBodyPart();
            }
        }
    }

    /**
     * Header fields arrive before the body, so the name and charset collected here apply to this
     * part's body; a later Content-Type name or Content-Disposition filename overwrites an earlier
     * one. Nested multiparts start again with empty values.
     */
    private void parseBodyPart() {
        String fileName = "";
        String charset = "";
        EntityState state;
        while ((state = nextState()) != EntityState.T_END_BODYPART) {
            if (state == EntityState.T_FIELD) {
                Field field = tokenStream.getField();
                String name = field.getName();
                if ("Content-Type".equals(name)) {
                    String value = getParameter("charset", field.getBody());
                    if (value != null) {
                        charset = value;
                    }

                    value = getParameter("name", field.getBody());
                    if (value != null) {
                        fileName = value;
                    }
                } else if ("Content-Disposition".equals(name)) {
                    String value = getParameter("filename", field.getBody());
                    if (value != null) {
                        fileName = value;
                    }
                }
            } else if (state == EntityState.T_BODY) {
                emitBody(fileName, charset);
            } else if (state == EntityState.T_START_MULTIPART) {
                parseMultipart();
            }
        }
    }

    /**
     * Splits the header body at ';', trims each piece and decodes encoded words before matching a
     * case-sensitive "param=" prefix. For `attachment; filename="a.pdf"` with param filename, the
     * second piece matches and unquote yields a.pdf. Returns null when no piece matches.
     */
    @Nullable
    private String getParameter(String param, String body) {
        param = param + "=";
        String[] parts = body.split(";");
        for (String part : parts) {
            part = part.trim();
            try {
                part = DecoderUtil.decodeEncodedWords(part, DecodeMonitor.SILENT, null);
            } catch (IllegalArgumentException ex) {
                LOG.warn("Could not decode '" + part + "'", ex);
            }
            if (part.startsWith(param)) {
                param = unquote(part.substring(param.length()));
                return param;
            }
        }
        return null;
    }

    /**
     * handlePart runs before the parser advances to the next token, so the decoded stream is read
     * while the token stream still points at this body.
     */
    private void emitBody(String fileName, String charset) {
        handlePart(
                fileName,
                tokenStream.getBodyDescriptor().getMimeType(),
                charset,
                tokenStream.getDecodedInputStream()
        );
    }

    @NotNull
    private String unquote(String value) {
        // Only strips a pair of surrounding quotes when something lies between them; a value that
        // is exactly two quotes is returned unchanged.
        if (value.length() > 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        String result = value;
        return result;
    }

    @SneakyThrows
    private static void expectState(EntityState expected, EntityState got) {
        if (got != expected) {
            throw new MimeException(expected + " expected");
        }
    }

    
}
