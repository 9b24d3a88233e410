/*
 * Answers a copy step can return. The gzip move loop stops only on ABORT.
 */
package nortania;

public enum UserChoice {
    ABORT,
    OK,
    SKIP;
}
