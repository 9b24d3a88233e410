/*
 * Result column that shows an entry's byte size with locale grouping, for example 1234567 as
 * 1,234,567 in an English locale, and sorts on the raw long value.
 */
package nortania;

import java.text.NumberFormat;

import org.jetbrains.annotations.NotNull;

class SizeColumn extends NumericColumn<FileEntry> {
    
    private final NumberFormat sizeFormat;
    
    final SearchPanel panel;

    SizeColumn(SearchPanel searchPanel, String text) {
        super(text);
        this.panel = searchPanel;
        sizeFormat = NumberFormat.getIntegerInstance();
    }

    @Override
    protected long longValueOf(FileEntry i) {
        return i.size;
    }

    @Override
    public String textOf(@NotNull FileEntry i) {
        return sizeFormat.format(longValueOf(i));
    }

    @Override
    public int compare(@NotNull FileEntry j, @NotNull FileEntry k, boolean ascending) {
        // Negating the base comparison reverses its order for the same direction flag, just as
        // LastModifiedColumn does.
        return -super.compare(j, k, ascending);
    }
    
}
