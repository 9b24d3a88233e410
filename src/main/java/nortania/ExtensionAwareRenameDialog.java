/*
 * Rename dialog for one file entry that, for anything but a directory, preselects the name up to
 * its extension and treats an unchanged name as invalid.
 */
package nortania;

import java.util.Objects;

class ExtensionAwareRenameDialog extends RenameDialogBase {
    final FileEntry2 file;
    final RenameAction context;

    ExtensionAwareRenameDialog(RenameAction context, boolean directory, String name, Browser browser, MainPage page, FileEntry2 file) {
        super(directory, name, browser, page);
        this.context = context;
        this.file = file;
    }

    @Override
    protected void applyText(String text, ContextInfo selection) {
        super.applyText(text, selection);
        if (!this.file.isDirectory()) {
            // preselect the name without its extension
            int extensionStart = text.lastIndexOf(46);
            // lastIndexOf gives -1 when there is no separator and 0 when it is the first
            // character, and both keep the base selection; a separator at index 6 selects
            // characters 0 to 5.
            if (extensionStart > 0) {
                selection.select(0, extensionStart);
            }
        }
    }

    @Override
    protected boolean isValidPath(String text) {
        // Submitting the current name unchanged fails validation, on top of the base class checks.
        return super.isValidPath(text) && !Objects.equals(text, this.file.getName());
    }
}
