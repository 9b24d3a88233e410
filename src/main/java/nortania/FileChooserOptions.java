package nortania;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a file chooser opens: the filters it offers and its title.
 */
public final class FileChooserOptions {

    @Nullable
    private final FileTypeFilter filter;

    @Nullable
    private final FileTypeGroup group;

    @Nullable
    private final String title;

    /**
     * @param filter the filter selected first, or null.
     * @param group further filters, or null.
     * @param title the title of the chooser, or null for the default one.
     */
    @NotNull
    public static FileChooserOptions create(@Nullable FileTypeFilter filter, @Nullable FileTypeGroup group,
                                            @Nullable String title) {
        return new FileChooserOptions(filter, group, title);
    }

    private FileChooserOptions(@Nullable FileTypeFilter filter, @Nullable FileTypeGroup group,
                               @Nullable String title) {
        this.filter = filter;
        this.group = group;
        this.title = title;
    }

    /**
     * Let the user choose a file to open.
     *
     * @param shell the parent of the chooser.
     * @param initialPath the file selected first, or null.
     *
     * @return the chosen file, or null if the user cancelled.
     */
    @Nullable
    public String open(@NotNull Shell shell, @Nullable String initialPath) {
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        if (title != null) {
            dialog.setText(title);
        }

        List<FileTypeFilter> filters = new ArrayList<>();
        if (filter != null) {
            filters.add(filter);
        }
        if (group != null) {
            filters.addAll(group.getFilters());
        }
        if (!filters.isEmpty()) {
            filters.add(new FileTypeFilter("All Files", "*"));
            String[] names = new String[filters.size()];
            String[] patterns = new String[filters.size()];
            for (int i = 0; i < filters.size(); i++) {
                names[i] = filters.get(i).getName();
                patterns[i] = filters.get(i).getPattern();
            }
            dialog.setFilterNames(names);
            dialog.setFilterExtensions(patterns);
        }

        if (initialPath != null) {
            dialog.setFileName(initialPath);
        }
        return dialog.open();
    }
}
