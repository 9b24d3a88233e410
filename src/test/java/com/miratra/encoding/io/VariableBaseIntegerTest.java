/*
 * Checks conversions between BigInteger and VariableBaseInteger's two text forms, modular powers,
 * and that the parsers reject bad digits.
 */
package com.miratra.encoding.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.math.BigInteger;

import nortania.IllegalValueException;
import nortania.Pair;
import org.junit.jupiter.api.Test;

class VariableBaseIntegerTest {

    @Test
    void encodesAndDecodesInBothAlphabets() throws IOException {
        BigInteger value = BigInteger.valueOf(64).pow(6).add(BigInteger.valueOf(63));
        VariableBaseInteger number = VariableBaseInteger.of(value);
        assertEquals("10-0000>", number.toString());
        assertEquals(value, VariableBaseInteger.parse("10-0000>").getValue());
        // 64 prints as 10, so the default form counts in base 64.
        assertEquals("10", VariableBaseInteger.of(BigInteger.valueOf(64)).toString());

        assertEquals("21", VariableBaseInteger.of(BigInteger.valueOf(61)).toCompactString());
        assertEquals(BigInteger.valueOf(61), VariableBaseInteger.parseCompact("21").getValue());

        // The pair holds the modulus first and the exponent second: 4^13 mod 497 = 445.
        VariableBaseInteger powered = VariableBaseInteger.modPow(VariableBaseInteger.of(BigInteger.valueOf(4)),
                new Pair<>(VariableBaseInteger.of(BigInteger.valueOf(497)), VariableBaseInteger.of(BigInteger.valueOf(13))));
        assertEquals(BigInteger.valueOf(445), powered.getValue());
    }

    @Test
    void rejectsADigitOutsideTheAlphabet() {
        // parseStrict and parseCompact report a bad digit as IOException, while parse throws
        // IllegalValueException.
        assertThrows(IOException.class, () -> VariableBaseInteger.parseStrict("12#4"));
        assertThrows(IOException.class, () -> VariableBaseInteger.parseCompact("10"));
        assertThrows(IllegalValueException.class, () -> VariableBaseInteger.parse("ab*"));
    }
}
