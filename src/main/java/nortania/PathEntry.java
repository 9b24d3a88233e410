/*
 * One row of the recent-paths popup: a path, the index of the name segment that matched the typed
 * prefix, the match length, and an optional favorite suffix. appendTo writes the path segment by
 * segment; the matched prefix uses the default style, and everything else uses the otherLabel
 * style.
 */
package nortania;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PathEntry
{
    final Path path;
    /**
     * -1 stands for the root component, otherwise the index of a name element.
     */
    private final int nameIndex;
    private final int matchLength;
    final String suffix;

    PathEntry(Path path,int matchIndex,int matchLength,@Nullable String suffix) {
        this.path=path;
        this.nameIndex=matchIndex;
        this.matchLength=matchLength;
        this.suffix=suffix;
    }

    public void appendTo(@NotNull CellWriter writer) {
        // A zero match length, as with an empty prefix, writes the whole path in the default style
        // without splitting it.
        if(matchLength==0) {
            writer.write(path.toString());
        }
        else {
            final Path root=path.getRoot();
            if(root!=null) {
                appendSegment(root,-1,writer);
            }

            for(int i=0;i<path.getNameCount();i++) {
                if(i>0) {
                    writer.write(File.separator,RecentPathsPopup.otherLabel);
                }
                appendSegment(path.getName(i),i,writer);
            }
        }

        if(suffix!=null) {
            writer.write(suffix,RecentPathsPopup.otherLabel);
        }
    }

    private void appendSegment(Path segment,int index,CellWriter writer)
    {
        final String s=segment.toString();
        // Example: segment Documents with match length 3 writes Doc in the default style and
        // uments in the otherLabel style.
        if(index==nameIndex) {
            // substring would throw if the match were longer than the segment.
            Assertions.assertTrue(matchLength<=s.length());
            writer.write(s.substring(0,matchLength));
            writer.write(s.substring(matchLength),RecentPathsPopup.otherLabel);
        }
        else {
            writer.write(s,RecentPathsPopup.otherLabel);
        }
    }
}
