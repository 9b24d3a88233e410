/*
 * Removes from both panes of a folder comparison every pair of entries with equal name and equal
 * size, so each pane keeps only its differing entries. The other pane's entries are indexed by
 * name, each current-pane entry is looked up there, and both are dropped on a match.
 */
package nortania;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

final class DuplicateRemovalAction extends Action
{
    private final FolderComparison context;

    public DuplicateRemovalAction(FolderComparison context)
    {
        this.context=context;
    }

    @Override
    protected void execute()
    {
        final Browser current=context.getCurrent();
        final Browser other=context.getOther();

        final Set a=(Set)current.collectEntries(new HashSet());
        final Set b=(Set)other.collectEntries(new HashSet());

        // When the other pane holds several entries with one name, only the last one put into the
        // map is compared.
        final Map items=new HashMap();
        for(Iterator it=b.iterator();it.hasNext();) {
            final FileEntry2 e=(FileEntry2)it.next();
            items.put(e.getName(),e);
        }

        for(Iterator it=a.iterator();it.hasNext();) {
            final FileEntry2 ea=(FileEntry2)it.next();
            final FileEntry2 eb=(FileEntry2)items.get(ea.getName());
            if(eb!=null && isSameItem(ea,eb)) {
                b.remove(eb);
                // Removal goes through the iterator so that iterating over a is not broken.
                it.remove();
            }
        }

        current.setEntries(a);
        other.setEntries(b);
    }

    private boolean isSameItem(FileEntry2 ea,FileEntry2 eb)
    {
        // Only the size is compared; for example, two 1024-byte files named a.txt count as
        // duplicates.
        return ea.getSize()==eb.getSize();
    }
}
