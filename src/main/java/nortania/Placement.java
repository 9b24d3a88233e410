/*
 * Three-valued position choice: before, at or after.
 */
package nortania;

public enum Placement {
    before,
    at,
    after,
}
