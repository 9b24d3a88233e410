/*
 * Moves a file or directory into the desktop's trash, choosing the route by platform. On Windows
 * it uses the AWT Desktop recycle-bin action. On macOS it moves the entry into ~/.Trash under a
 * name no entry there uses yet. Elsewhere it puts the entry in the home trash, which has a files
 * directory for the entries and an info directory for their records. The single shared instance
 * holds no state, and each call works from the absolute path.
 */
package nortania;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

import org.jetbrains.annotations.NotNull;

/**
 * The trash of the desktop: the recycle bin on Windows, ~/.Trash on macOS and the freedesktop.org home trash
 * ($XDG_DATA_HOME/Trash with its .trashinfo files) elsewhere.
 */
public final class DesktopTrash implements Trash {

    public static final DesktopTrash INSTANCE = new DesktopTrash();

    private DesktopTrash() {
    }

    @Override
    public void moveToTrash(@NotNull Path path) throws IOException {
        // Made absolute so that the Path= line of the info file and the Windows call get the full
        // location, not one relative to the working directory.
        path = path.toAbsolutePath();
        if (Platform.isWindows()) {
            // Either check failing is reported as an IOException, the same way the other routes
            // report their errors.
            if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.MOVE_TO_TRASH))
                throw new IOException("The recycle bin is not available.");
            if (!Desktop.getDesktop().moveToTrash(path.toFile()))
                throw new IOException("Could not move " + path + " to the recycle bin.");
        } else if (Platform.isMac()) {
            Path trash = Paths.get(System.getProperty("user.home"), ".Trash");
            // The empty suffix makes a taken name "a.txt" become "a.txt 2", then "a.txt 3", and so
            // on.
            Files.move(path, uniqueName(trash, path.getFileName().toString(), ""));
        } else {
            moveToHomeTrash(path);
        }
    }

    private static void moveToHomeTrash(@NotNull Path path) throws IOException {
        String dataHome = System.getenv("XDG_DATA_HOME");
        // An unset or empty XDG_DATA_HOME falls back to ~/.local/share/Trash under the home
        // directory.
        Path trash = dataHome != null && !dataHome.isEmpty()
                     ? Paths.get(dataHome, "Trash")
                     : Paths.get(System.getProperty("user.home"), ".local", "share", "Trash");
        Path filesDir = Files.createDirectories(trash.resolve("files"));
        Path infoDir = Files.createDirectories(trash.resolve("info"));

        // Reserve the name by creating its info file first, as the specification asks.
        String name = path.getFileName().toString();
        Path info;
        String trashName;
        // Tries "a.txt", "a.txt.2", "a.txt.3" and so on. A name is skipped if the files directory
        // already holds it. createFile fails with FileAlreadyExistsException when an info file of
        // that name exists, so the first info file created both claims the name and ends the loop.
        for (int n = 1; ; n++) {
            trashName = n == 1 ? name : name + "." + n;
            info = infoDir.resolve(trashName + ".trashinfo");
            if (Files.exists(filesDir.resolve(trashName)))
                continue;
            try {
                Files.createFile(info);
                break;
            } catch (java.nio.file.FileAlreadyExistsException e) {
                // try the next name
            }
        }

        String encodedPath;
        try {
            // The path-only URI percent-encodes characters not allowed in a URI path, so a space
            // becomes %20. If the path cannot form a URI, it is written as it is.
            encodedPath = new URI(null, null, path.toString(), null).getRawPath();
        } catch (URISyntaxException e) {
            encodedPath = path.toString();
        }
        String text = "[Trash Info]\nPath=" + encodedPath + "\nDeletionDate="
                      + LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME)
                      + "\n";
        try {
            Files.write(info, text.getBytes(StandardCharsets.UTF_8), StandardOpenOption.TRUNCATE_EXISTING);
            Files.move(path, filesDir.resolve(trashName));
        } catch (IOException e) {
            // Deletes the reserved info file when writing or moving fails, so the trash keeps no
            // record for an entry that never arrived, and then rethrows.
            Files.deleteIfExists(info);
            throw e;
        }
    }

    @NotNull
    private static Path uniqueName(@NotNull Path dir, @NotNull String name, @NotNull String suffix) {
        Path target = dir.resolve(name + suffix);
        // Numbering starts at 2, because the unnumbered name counts as the first.
        for (int n = 2; Files.exists(target); n++)
            target = dir.resolve(name + " " + n + suffix);
        return target;
    }
}
