package nortania;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** Finds how the lines of a changed block pair up; null when it finds no pairing. */
public interface AlignmentFinder {
    @Nullable
    Alignment findAlignment(List leftRanges, List rightRanges, boolean ignoreWhiteSpaces, ProgressMonitor monitor);
}
