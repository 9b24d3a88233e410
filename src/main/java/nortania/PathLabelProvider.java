/*
 * Renders directory nodes as cells. Values are looked up by the resolved node's key in the node's
 * tree. The text is the node's name followed by "/" and its archive path when it has one, or "."
 * when the name is empty.
 */
package nortania;

final class PathLabelProvider implements CellRenderer<DirectoryNode> {

    @Override
    public CellValue resolveNode(final DirectoryNode node, final ResolvedNode resolvedNode) {
        return node.getTree().find(resolvedNode.getKey());
    }

    @Override
    public void writePathText(final DirectoryNode node, final ResolvedNode resolvedNode, final CellWriter cellWriter) {
        final String directoryName = node.getName();

        // An empty name is written as "." and no archive path follows it.
        if (directoryName.length() == 0) {
            cellWriter.write(".");
            return;
        }

        cellWriter.write(directoryName);
        final String archivePath = node.getArchivePath();
        if (archivePath == null) {
            return;
        }

        // For example, name "lib" with archive path "x.zip" gives "lib/x.zip".
        cellWriter.write("/");
        cellWriter.write(archivePath);
    }

    /**
     * Nodes without a path produce an empty cell.
     */
    @Override
    public void writeEmptyPath(final DirectoryNode node, final CellWriter cellWriter) {
    }
}
