package nortania;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Decodes the characters of a charset one at a time from bytes.
 */
public abstract class CharDecoder {

    private final Charset charset;

    protected CharDecoder(Charset charset) {
        this.charset = charset;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * @param resync true if the reader may stand inside a character and must find the start of the next one
     * @return the next character, or -1 at the end
     */
    public abstract int decodeChar(ByteReader read, boolean resync) throws IOException;
}
