/*
 * Gives access to held content as a TextLines2 list of lines.
 */
package nortania;

public interface HasLines {
    TextLines2 getLines();
}
