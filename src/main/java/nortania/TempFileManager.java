package nortania;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The program's directory for temporary files, made at the start; it is deleted with its content when the program
 * ends.
 */
public final class TempFileManager {

    private static final Logger log = LoggerFactory.getLogger("temp-files");

    @Nullable
    private Path directory;

    /**
     * Takes the temporary directory the start made.
     *
     * @param registry the program's registry
     * @param runner   the executor of the program's background work
     */
    public synchronized void init(@NotNull Path directory, @NotNull SyncRegistry registry, @NotNull ProcessSettings runner) {
        if (this.directory != null) {
            throw new IllegalStateException("The temporary directory is set already");
        }
        this.directory = directory;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(directory), "delete-temp-files"));
    }

    private static void delete(@NotNull Path directory) {
        if (!Files.exists(directory)) {
            return;
        }
        try {
            Files.walkFileTree(directory, new SimpleFileVisitor<>() {
                @Override
                public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                    Files.deleteIfExists(file);
                    return FileVisitResult.CONTINUE;
                }

                @Override
                public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                    Files.deleteIfExists(dir);
                    return FileVisitResult.CONTINUE;
                }
            });
        } catch (IOException e) {
            log.warn("Could not delete the temporary directory " + directory + ": " + e.getMessage());
        }
    }
}
