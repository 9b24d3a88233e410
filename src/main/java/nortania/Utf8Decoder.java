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

        return read.read();
    }
}
