/*
 * Holds an arbitrary-size integer and converts it to and from text in two positional notations: a
 * 64-symbol form written in groups of five digits joined by '-', and a 61-symbol compact form
 * without separators. format repeatedly divides by the alphabet size and prepends each remainder's
 * symbol, while parseDigits multiplies and adds left to right, skipping '-', so parsing a
 * formatted non-negative value gives it back. Raw bytes pass through BigInteger's two's-complement
 * encoding, and modPow does modular exponentiation on wrapped values.
 */
package com.miratra.encoding.io;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nortania.Assertions;
import nortania.IllegalValueException;
import nortania.Pair;

public class VariableBaseInteger {

    /**
     * Digits 0..9, A..Z, a..z, '<' and '>' (64 symbols).
     */
    private static final List alphabet64 = buildAlphabet64();
    /**
     * Digits 1..9, A..Z and a..z (61 symbols), i.e. without '0', '<' and '>'.
     */
    private static final List alphabet61 = buildAlphabet61();

    private final BigInteger value;

    /**
     * Same as parseStrict but rethrows a bad digit as IllegalValueException, which must be
     * unchecked since this method declares no throws clause.
     */
    public static VariableBaseInteger parse(String number) {
        try {
            return parseStrict(number);
        } catch (IOException e) {
            throw new IllegalValueException(e);
        }
    }

    /**
     * Accepts only the 64-symbol digits, with '-' allowed anywhere: "1a" gives 1*64+36 = 100, and
     * "1-a" or "-1a" give the same; an empty string gives zero.
     */
    public static VariableBaseInteger parseStrict(String number) throws IOException {
        return new VariableBaseInteger(parseDigits(number, VariableBaseInteger.alphabet64));
    }

    /**
     * Uses the 61-symbol alphabet, so '0', '<' and '>' are rejected; '1' is digit zero, so "2e" is
     * 1*61+39 = 100 and "12e" is also 100.
     */
    public static VariableBaseInteger parseCompact(String number) throws IOException {
        return new VariableBaseInteger(parseDigits(number, VariableBaseInteger.alphabet61));
    }

    public static VariableBaseInteger of(BigInteger value) {
        return new VariableBaseInteger(value);
    }

    /**
     * Big-endian two's complement, so a first byte with its top bit set gives a negative value;
     * toBytes reverses the conversion.
     */
    public static VariableBaseInteger fromBytes(byte[] bytes) {
        return new VariableBaseInteger(new BigInteger(bytes));
    }

    /**
     * expMod.first is used as the modulus and expMod.second as the exponent; BigInteger.modPow
     * throws ArithmeticException for a modulus of zero or less.
     */
    public static VariableBaseInteger modPow(VariableBaseInteger base, Pair<VariableBaseInteger, VariableBaseInteger> expMod) {
        BigInteger exp = expMod.second.value;
        BigInteger mod = expMod.first.value;

        return VariableBaseInteger.of(base.value.modPow(exp, mod));
    }

    private VariableBaseInteger(BigInteger value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof VariableBaseInteger
                && this.value.equals(((VariableBaseInteger) obj).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String  toString() {
        return toDefaultString();
    }

    public BigInteger getValue() {
        return value;
    }

    private String toDefaultString() {
        return format(value, alphabet64,
                /* group digits in sets of 5 */ 5, /* no minimum length */ 0);
    }

    public String toCompactString() {
        return format(value, alphabet61,
                /* no grouping */ Integer.MAX_VALUE, /* no minimum length */ 0);
    }

    public byte[] toBytes() {
        return value.toByteArray();
    }

    /**
     * Digits come out least significant first and are prepended, with a '-' prepended each time a
     * group of maxDigitGroup digits is complete, so groups count from the right: 64^5 formats as
     * "1-00000". Example 100 in base 64: 100 mod 64 = 36 gives 'a', 100/64 = 1 gives '1', result
     * "1a".
     */
    private static String format(BigInteger value, List alphabet, int maxDigitGroup, int minLength) {
        // '-' is the group separator, so it must never be one of the digits.
        Assertions.assertTrue(!alphabet.contains(Character.valueOf('-')));
        int base = alphabet.size();
        BigInteger alphabetSize = new BigInteger(String.valueOf(base));

        StringBuilder sb = new StringBuilder();
        int digitGroupCnt = 0;
        int digitCnt = 0;
        // The do-while emits at least one digit, so zero formats as "0", or "1" in the compact
        // alphabet; minLength pads with the zero symbol until that many digits exist.
        do {
            BigInteger modBase = value.mod(alphabetSize);
            value = value.divide(alphabetSize);

            char c = (Character) alphabet.get(modBase.intValue());

            // The separator is added before the next digit rather than after a full group, so no
            // leading '-' appears when the digit count is an exact multiple of the group size.
            if (digitGroupCnt == maxDigitGroup) {
                sb.insert(0, '-');
                digitGroupCnt = 0;
            }

            digitGroupCnt++;
            digitCnt++;

            sb.insert(0, c);
        } while (!value.equals(BigInteger.ZERO) || digitCnt < minLength);
        return sb.toString();
    }

    private static BigInteger parseDigits(String value, List alphabet) throws IOException {
        Assertions.assertTrue(!alphabet.contains(Character.valueOf('-')));
        int base = alphabet.size();
        BigInteger alphabetSize = new BigInteger(String.valueOf(base));


        BigInteger result = BigInteger.ZERO;

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // group separators are ignored
            if (c != '-') {
                // c is boxed to Character, so indexOf matches the stored Character symbols.
                int idx = alphabet.indexOf(c);
                if (idx == -1) {
                    throw new IOException("missing '-'");
                }

                result = result.multiply(alphabetSize).add(BigInteger.valueOf(idx));
            }
        }
        return result;
    }

    /**
     * Index equals digit value: '0'-'9' are 0 to 9, 'A' is 10, 'a' is 36, '<' is 62 and '>' is 63.
     */
    private static List buildAlphabet64() {
        List symbols = new ArrayList();
        for (int i = 0; i < 64; i++) {
            char c;
            if (i < 10) {
                // 0..9
                c = (char) ('0' + i);
            } else if (i < 36) {
                // A..Z
                c = (char) ('A' + i - 10);
            } else if (i < 62) {
                // a..z
                c = (char) ('a' + i - 36);
            } else if (i < 63) {
                c = '<';
            } else {
                c = '>';
            }
            symbols.add(Character.valueOf(c));
        }
        return Collections.unmodifiableList(symbols);
    }

    /**
     * Shifted by one against alphabet64: '1' is 0, 'A' is 9, 'a' is 35 and 'z' is 60.
     */
    private static List buildAlphabet61() {
        List symbols = new ArrayList();
        for (int i = 0; i < 61; i++) {
            char c;
            if (i < 9) {
                // 1..9
                c = (char) ('1' + i);
            } else if (i < 35) {
                // A..Z
                c = (char) ('A' + i - 9);
            } else {
                // a..z
                c = (char) ('a' + i - 35);
            }
            symbols.add(Character.valueOf(c));
        }
        return Collections.unmodifiableList(symbols);
    }
}
