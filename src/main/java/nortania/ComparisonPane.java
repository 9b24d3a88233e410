/*
 * Contract for a two-sided comparison view: most members take a boolean that picks the left or
 * right side and expose its view, items and selection, while applyChange and insertAt edit by
 * source key.
 */
package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ComparisonPane {
    DiffContent getView(boolean left);

    @NotNull
    DiffDocument getModel();

    @NotNull
    List getItems(boolean left);

    void appendTo(StringBuilder output);

    void applyChange(boolean fromLeft, SourceKey key, int offset, boolean insert);

    void insertAt(SourceKey key, int line, boolean before);

    @Nullable
    RangeAcceptor getSelection(boolean left);

    boolean isActive();

    boolean isValid();
}
