package nortania;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import com.miratra.encoding.io.ErrorHandlerProvider;
import com.miratra.util.io.StreamSource;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Looks at the start of a file to tell whether it is binary before it is read as text. */
public class ContentsLoader {
    /** How many bytes are looked at. */
    private static final int PROBE_SIZE = 8192;

    /**
     * @return why the file is binary (a NUL character in its first {@value #PROBE_SIZE} bytes), or null for a text file or
     * no file
     */
    @Nullable
    public BinaryDetail probe(@NotNull ErrorHandlerProvider provider, @Nullable StreamSource stream) throws IOException {
        if (stream == null) {
            return null;
        }
        return (BinaryDetail) stream.readWith(input -> probe(provider, input));
    }

    @Nullable
    private static BinaryDetail probe(@NotNull ErrorHandlerProvider provider, @NotNull InputStream input) throws IOException {
        byte[] buffer = new byte[PROBE_SIZE];
        int total = 0;
        while (total < buffer.length) {
            int read = input.read(buffer, total, buffer.length - total);
            if (read < 0) {
                break;
            }
            total += read;
        }
        boolean nul = false;
        for (int i = 0; i < total && !nul; i++) {
            nul = buffer[i] == 0;
        }
        if (!nul) {
            return null;
        }
        // a UTF-16 text has NUL bytes too: binary only if the decoded text still has NUL characters
        try (Reader reader = provider.createReader(new ByteArrayInputStream(buffer, 0, total))) {
            char[] chars = new char[PROBE_SIZE];
            for (int read = reader.read(chars); read >= 0; read = reader.read(chars)) {
                for (int i = 0; i < read; i++) {
                    if (chars[i] == 0) {
                        return new BinaryDetail("contains NUL bytes");
                    }
                }
            }
        }
        return null;
    }
}
