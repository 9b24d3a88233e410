package nortania;

import org.jetbrains.annotations.NotNull;

/**
 * Makes the editor of an editable side for each comparison built ({@link ContentsModel#createLineMarker}); the
 * factory itself edits the side as last bound.
 */
public interface HintFactory extends LayoutHint {
    /** @return the editor bound to the comparison */
    @NotNull
    HintFactory create(@NotNull MergeResult result);
}
