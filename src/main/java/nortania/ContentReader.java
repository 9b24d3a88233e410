/*
 * Declares one read step that yields a FileSource or throws ReadException.
 */
package nortania;

public interface ContentReader
{
    FileSource read( boolean includeEmpty ) throws ReadException;
}
