/*
 * Rename dialog whose validation accepts a name only when it contains no control characters below
 * code 32 and differs from the entry's current name.
 */
package nortania;

import java.util.Objects;

class RenameInputDialog extends RenameDialogBase {

    final FileEntry2 item;
    final RenameAction renamer;
    
    RenameInputDialog(RenameAction renamer, boolean directory, String oldName, Browser browser, MainPage options,
            FileEntry2 item) {
        super(directory, oldName, browser, options);
        this.renamer = renamer;
        this.item = item;
    }
    
    @Override
    protected boolean isValidPath(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 32) {
                return false;
            }
        }
        // The comparison is exact and case-sensitive, so changing "a.txt" to "A.txt" counts as a
        // new, valid name.
        return !Objects.equals(text, item.getName());
    }

}
