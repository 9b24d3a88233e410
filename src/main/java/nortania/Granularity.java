/*
 * Levels of detail a TextEditor reports through getGranularity: none, blocks or characters.
 */
package nortania;

public enum Granularity {
    NONE,
    BLOCKS,
    CHARACTERS,
}
