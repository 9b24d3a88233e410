/*
 * Catches Ctrl+Space (Command+Space on macOS) in a Text or Combo and completes the path typed
 * there. Completion splits the text at its last separator into a directory part and a name prefix,
 * and resolves the directory, using the base directory when that part is empty or relative. It
 * asks the IoContext for matching entries and extends the text to the part the entries share,
 * ignoring case. When several entries match, it also shows a menu under the control to pick one.
 * The base directory can be set at any time and is read at each completion.
 */
package nortania;

import java.nio.file.Path;
import java.util.List;

import com.miratra.common.io.IoContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Completes the path typed into a text field or combo: Ctrl+Space completes the name as far as the matching entries
 * agree and pops up a menu of them when several match. Relative paths are resolved against the base directory.
 */
public final class PathCompleter {

    @NotNull
    private final IoContext context;
    private final boolean directoriesOnly;
    @Nullable
    private Path baseDirectory;

    /**
     * @param directoriesOnly whether only directories are proposed
     */
    public PathCompleter(@NotNull IoContext context, boolean directoriesOnly) {
        this.context = context;
        this.directoriesOnly = directoriesOnly;
    }

    public void setBaseDirectory(@Nullable Path directory) {
        this.baseDirectory = directory;
    }

    /**
     * Adds the completion to the control, a {@link Text} or a {@link Combo}.
     */
    public void install(@NotNull Control control) {
        control.addListener(SWT.KeyDown, event -> {
            if (event.character == ' ' && (event.stateMask & SWT.MOD1) != 0) {
                // Stops the space from being typed into the field.
                event.doit = false;
                complete(control);
            }
        });
    }

    private void complete(@NotNull Control control) {
        String text = getText(control);
        // Both '/' and the platform separator count. For "src/ma", dirText is "src/" and prefix is
        // "ma"; with no separator, separator is -1, dirText is empty and the whole text is the
        // prefix.
        int separator = Math.max(text.lastIndexOf('/'), text.lastIndexOf(java.io.File.separatorChar));
        String dirText = separator >= 0 ? text.substring(0, separator + 1) : "";
        String prefix = text.substring(separator + 1);

        // An empty directory part means the base directory; if that is unset, or parse gives null,
        // nothing happens.
        Path directory = dirText.isEmpty() ? baseDirectory : context.parse(dirText);
        if (directory == null)
            return;
        if (!directory.isAbsolute() && baseDirectory != null)
            directory = baseDirectory.resolve(directory);

        List<Path> matches = context.list(directory, prefix, directoriesOnly);
        if (matches.isEmpty())
            return;

        // Takes the casing of the first match: for "Main" and "main2", common stays "Main" because
        // case is ignored when comparing.
        String common = String.valueOf(matches.get(0).getFileName());
        for (Path match : matches) {
            String name = String.valueOf(match.getFileName());
            int n = 0;
            while (n < common.length() && n < name.length()
                    && Character.toLowerCase(common.charAt(n)) == Character.toLowerCase(name.charAt(n)))
                n++;
            common = common.substring(0, n);
        }
        // A common part shorter than the typed prefix never replaces the text, so typed characters
        // are not cut.
        if (common.length() >= prefix.length())
            setText(control, dirText + common);
        if (matches.size() == 1)
            return;

        Menu menu = new Menu(control);
        for (Path match : matches) {
            String name = String.valueOf(match.getFileName());
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(name);
            // Picking an item replaces the text with the directory part plus that name.
            item.addListener(SWT.Selection, e -> setText(control, dirText + name));
        }
        // Places the menu at the control's bottom-left corner, in display coordinates.
        Point location = control.toDisplay(0, control.getSize().y);
        menu.setLocation(location);
        menu.setVisible(true);
    }

    @NotNull
    private static String getText(@NotNull Control control) {
        // Any control that is not a Combo is cast to Text, so install takes only these two kinds.
        return control instanceof Combo ? ((Combo) control).getText() : ((Text) control).getText();
    }

    private static void setText(@NotNull Control control, @NotNull String text) {
        if (control instanceof Combo) {
            ((Combo) control).setText(text);
            ((Combo) control).setSelection(new Point(text.length(), text.length()));
        } else {
            ((Text) control).setText(text);
            ((Text) control).setSelection(text.length());
        }
    }
}
