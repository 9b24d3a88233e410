/*
 * Turns up to three command-line paths into left, right and optional base paths and classifies the
 * comparison as a file copy, two directories or three-way. Both the list constructor and
 * parseOptions, which needs registerOptions first, end in resolvePaths, which stores the paths,
 * completes a directory with another argument's file name and drops a path naming the same file as
 * another. Callers then read flags and paths through the getters.
 */
package com.miratra.nortania;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import joptsimple.OptionSpecBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.encoding.io.CharsetWriters;
import com.miratra.encoding.io.PathUtil;

import nortania.Config;
import nortania.Logger;
import nortania.LoggerFactory;

public final class SyncArguments {
    private static final Logger LOG = LoggerFactory.getLogger("nortania.interpreter");

    private OptionSpec rootOption;
    private OptionSpecBuilder waitOption;

    private boolean copyToFile;
    private boolean bothDirectories;
    private boolean threeWay;

    private Path leftPath;
    private Path rightPath;
    private Path basePath;

    private boolean waitUntilExit;

    public SyncArguments() {
    }

    /**
     * Takes paths in order with no working directory applied: a right path is read only after a
     * non-null left one and a base path only after a non-null right one, so a null parse result
     * ends the sequence.
     */
    public SyncArguments(final List<String> arguments) {
        Iterator<String> it = arguments.iterator();

        Path leftPath = it.hasNext() ? PathUtil.parse(it.next()) : null;
        Path rightPath = (it.hasNext() && leftPath != null) ? PathUtil.parse(it.next()) : null;
        Path basePath = (!it.hasNext() || rightPath == null) ? null : PathUtil.parse(it.next());

        resolvePaths(leftPath, rightPath, basePath);
    }

    public void registerOptions(final OptionParser parser) {
        rootOption = parser.accepts("root", "relative paths are given relative to this absolute path").withRequiredArg().ofType(File.class);
        waitOption = parser.accepts("wait-until-exit", "causes a second NortaNia process to wait until the first one exits");
    }

    /**
     * Each of the first three non-option arguments is resolved against the working directory from
     * resolveCwd; unlike the list constructor, a null left path does not stop the right one from
     * being read, though resolvePaths then ignores both.
     */
    public void parseOptions(final OptionSet options) {
        final Path cwd = resolveCwd(options);

        final Iterator<String> iterator = (Iterator<String>) options.nonOptionArguments().iterator();
        final Path leftPath = nextPath(iterator, cwd);
        final Path rightPath = nextPath(iterator, cwd);
        final Path basePath = nextPath(iterator, cwd);

        resolvePaths(leftPath, rightPath, basePath);

        waitUntilExit = options.has(waitOption);
    }

    public boolean isCopyToFile() {
        return copyToFile;
    }

    public boolean isBothDirectories() {
        return bothDirectories;
    }

    public boolean isThreeWay() {
        return threeWay;
    }

    public Path getLeftPath() {
        return leftPath;
    }

    public Path getRightPath() {
        return rightPath;
    }

    public Path getBasePath() {
        return basePath;
    }

    /**
     * Writes only a leading run of non-null paths, so when same-file pruning cleared the right
     * path, a remaining base path is left out too.
     */
    public String[] toArray() {
        final List<String> result = new ArrayList<>();

        if (leftPath != null) {
            result.add(PathUtil.getPathString(leftPath));
            if (rightPath != null) {
                result.add(PathUtil.getPathString(rightPath));
                if (basePath != null) {
                    result.add(PathUtil.getPathString(basePath));
                }
            }
        }

        return result.toArray(new String[0]);
    }

    public boolean isWaitUntilExit() {
        return waitUntilExit;
    }

    /**
     * A null base argument keeps any base path already stored, since the three-way branch tests
     * the field rather than the argument.
     */
    private void resolvePaths(@Nullable final Path leftPath, @Nullable final Path rightPath, @Nullable final Path basePath) {
        if (leftPath == null) {
            return;
        }
        this.leftPath = leftPath;

        if (rightPath == null) {
            return;
        }
        this.rightPath = rightPath;

        if (basePath != null) {
            this.basePath = basePath;
        }

        // Three-way case: if all three are directories, the method returns below with every mode
        // flag false.
        if (this.basePath != null) {
            final boolean isLeftDirectory = Files.isDirectory(this.leftPath);
            final boolean isRightDirectory = Files.isDirectory(this.rightPath);
            final boolean isBaseDirectory = Files.isDirectory(this.basePath);

            // a directory mixed with files is completed with the file name of another argument
            if (!isLeftDirectory || !isRightDirectory || !isBaseDirectory) {
                // Since at least one path is a file here, each directory takes the name of an
                // argument that is a file: with left /a a directory, right /x/f.txt and base
                // /y/g.txt, left becomes /a/f.txt, and with right also a directory, left and right
                // both end in g.txt.
                if (isLeftDirectory) {
                    this.leftPath = this.leftPath.resolve(PathUtil.getName(isRightDirectory ? this.basePath : this.rightPath));
                }
                if (isRightDirectory) {
                    this.rightPath = this.rightPath.resolve(PathUtil.getName(isLeftDirectory ? this.basePath : this.leftPath));
                }
                if (isBaseDirectory) {
                    this.basePath = this.basePath.resolve(PathUtil.getName(isLeftDirectory ? this.rightPath : this.leftPath));
                }
            } else {
                return;
            }

            // Two names for one file fall back to two-way: equal left and right drop the right
            // path, while a base equal to either side drops the base; the mode flags stay false,
            // so the final same-file check is skipped.
            this.threeWay = true;
            if (CharsetWriters.isSameFile(this.leftPath, this.rightPath, LOG)) {
                this.threeWay = false;
                this.rightPath = null;
            } else if (CharsetWriters.isSameFile(this.leftPath, this.basePath, LOG) ||
                CharsetWriters.isSameFile(this.rightPath, this.basePath, LOG)) {
                this.threeWay = false;
                this.basePath = null;
            }
        } else {
            // Two-way case: two directories set bothDirectories; otherwise copyToFile is set, and
            // a directory beside a file gets the file's name, so left /a and right /b/f.txt become
            // /a/f.txt and /b/f.txt.
            if (Files.isDirectory(this.leftPath)) {
                if (Files.isDirectory(this.rightPath)) {
                    this.bothDirectories = true;
                } else {
                    this.leftPath = this.leftPath.resolve(PathUtil.getName(this.rightPath));
                    this.copyToFile = true;
                }
            } else if (Files.isDirectory(this.rightPath)) {
                this.rightPath = this.rightPath.resolve(PathUtil.getName(this.leftPath));
                this.copyToFile = true;
            } else {
                this.copyToFile = true;
            }

        }

        // identical paths are not compared
        if ((this.copyToFile || this.bothDirectories) &&
            CharsetWriters.isSameFile(this.leftPath, this.rightPath, LOG)) {

            // Both flags are cleared and the right path dropped, so callers see neither mode and
            // only the left path.
            this.copyToFile = false;
            this.bothDirectories = false;

            this.rightPath = null;
        }
    }

    @Nullable
    private Path nextPath(@NotNull final Iterator<String> iterator, @NotNull final Path cwd) {
        if (!iterator.hasNext()) {
            return null;
        }

        final String argument = iterator.next();
        final Path path = PathUtil.parse(argument);

        if (path == null) {
            return null;
        }

        // A relative argument is resolved from its raw string against cwd; an absolute one is kept
        // as parsed.
        return path.isAbsolute() ? path : PathUtil.resolve(cwd, argument);
    }

    /**
     * Starts from Config.workingDirectory; a --root value replaces it only when absolute,
     * otherwise a warning goes to standard error and the working directory is kept.
     */
    private Path resolveCwd(OptionSet options) {
        Path result = Paths.get(Config.workingDirectory);
        if (options.has(rootOption)) {
            Path optionPath = ((File) options.valueOf(rootOption)).toPath();
            if (optionPath.isAbsolute()) {
                result = optionPath;
            } else {
                System.err.println("Warning: path '" + optionPath.toString() + "' given as argument for option --root is not absolute - will be ignored");
            }
        }
        return result;
    }
}
