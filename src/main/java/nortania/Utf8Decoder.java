package nortania;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class Utf8Decoder extends CharDecoder {

    public Utf8Decoder() {
        super(StandardCharsets.UTF_8);
    }

    @Override
    public int decodeChar(ByteReader read, boolean resync) throws IOException {
        if (resync) {
            // skip up to three bytes until an ASCII byte or the end is reached
            for (int i = 0; i < 3; ++i) {
                int b = read.read();

                if (b < 0 || (b & 0x80) == 0) {
                    return b;
                }
            }
        }

        int b = read.read();
        if (b < 0xC0) {
            return b;
        }

        // a lead byte: combine it with its one to three continuation bytes
        int count = b < 0xE0 ? 1 : b < 0xF0 ? 2 : 3;
        int c = b & (0x3F >> count);
        for (int i = 0; i < count; ++i) {
            c = (c << 6) | (read.read() & 0x3F);
        }
        return c;
    }
}
