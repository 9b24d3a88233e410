/*
 * Scanner that passes each decoded line and its start position to a LineCollector. It answers true
 * until the line at the limit marker's line position has been passed on.
 */
package nortania;

class TextCollector extends FileScanner {
    final LineCollector cursor;
    final FileMarker limit;
    final SelectionController owner;

    TextCollector(SelectionController owner, ByteSource source, TextEncoding encoding, LineCollector cursor, FileMarker limit) {
        super(source, encoding);
        this.owner = owner;
        this.cursor = cursor;
        this.limit = limit;
    }

    @Override
    protected boolean onChunk(long pos, long newPos) {
        cursor.appendLine(pos, getLine());
        return pos < limit.linePosition;
    }
}
