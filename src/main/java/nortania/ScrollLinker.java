package nortania;

import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Keeps the horizontal scroll position of other text widgets equal to that of a source widget.
 */
final class ScrollLinker {
    @NotNull
    private final StyledText source;
    @NotNull
    private final List<StyledText> targets;
    private boolean syncing;

    ScrollLinker(@NotNull StyledText source, @NotNull List<StyledText> targets) {
        this.source = source;
        this.targets = targets;
    }

    /** Gives the targets the source's horizontal pixel. */
    void sync() {
        if (syncing || source.isDisposed()) {
            return;
        }
        syncing = true;
        try {
            final int pixel = source.getHorizontalPixel();
            for (StyledText target : targets) {
                if (!target.isDisposed() && target.getHorizontalPixel() != pixel) {
                    target.setHorizontalPixel(pixel);
                }
            }
        }
        finally {
            syncing = false;
        }
    }
}
