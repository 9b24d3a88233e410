package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The inner-line changes of one change block, per line of each side, and where the block starts. */
public final class SlotEntry {
    final int leftStart;
    final int rightStart;
    @NotNull
    final Content content;

    public SlotEntry(int leftStart, int rightStart, @NotNull Content content) {
        this.leftStart = leftStart;
        this.rightStart = rightStart;
        this.content = content;
    }

    /** Per line of the block: the line's {@link InlineSegment}s, or null. */
    public static final class Content {
        @NotNull
        private final List[] leftSlots;
        @NotNull
        private final List[] rightSlots;

        public Content(@NotNull List[] leftSlots, @NotNull List[] rightSlots) {
            this.leftSlots = leftSlots;
            this.rightSlots = rightSlots;
        }

        @NotNull
        public List[] getLeftSlots() {
            return leftSlots;
        }

        @NotNull
        public List[] getRightSlots() {
            return rightSlots;
        }
    }
}
