package nortania;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * One line of a file as its bytes, the line end included.
 */
public final class Line {

    private final byte[] bytes;

    public Line(@NotNull byte[] bytes) {
        this.bytes = bytes;
    }

    @NotNull
    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Line && Arrays.equals(bytes, ((Line) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
