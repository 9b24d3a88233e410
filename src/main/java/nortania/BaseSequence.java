package nortania;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The entries of one view of a compare (side or unified), read from a {@link DiffAlignment}. */
public abstract class BaseSequence implements ItemSource {
    @NotNull
    private final SegmentKind[] kinds;
    /** Entry -> aligned line, -1 for meta entries. */
    @NotNull
    private final int[] ids;
    @NotNull
    private final String[] texts;
    @NotNull
    private final Object[] metas;
    @NotNull
    private final DiffAlignment alignment;
    private final boolean left;

    protected BaseSequence(@NotNull SegmentKind[] kinds, @NotNull int[] ids, @NotNull String[] texts, @NotNull Object[] metas,
                           @NotNull DiffAlignment alignment, boolean left) {
        this.kinds = kinds;
        this.ids = ids;
        this.texts = texts;
        this.metas = metas;
        this.alignment = alignment;
        this.left = left;
    }

    @Nullable
    private String wholeText;

    /** The view's whole text: the entries' texts one after the other (each holds its own line end). */
    @NotNull
    @Override
    public String getTitle() {
        if (wholeText == null) {
            wholeText = String.join("", texts);
        }
        return wholeText;
    }

    @Override
    public int getCount() {
        return texts.length;
    }

    @Override
    public SegmentKind getItem(int index) {
        return kinds[index];
    }

    @Override
    public String getItemText(int index) {
        return texts[index];
    }

    @Nullable
    @Override
    public Object getItemData(int index) {
        return metas[index];
    }

    @Nullable
    @Override
    public Span[] getSpans(int index) {
        int line = ids[index];
        return line >= 0 ? alignment.getFragments(line, left) : null;
    }

    /** The inner-line changes of the entry, or null. */
    @Nullable
    @Override
    public List getItemList(int index) {
        int line = ids[index];
        return line >= 0 ? alignment.getInnerChanges(line) : null;
    }

    /** The aligned line of the entry ({@link DiffAlignment}), or -1 for a meta entry. */
    int getAlignedLine(int index) {
        return ids[index];
    }

    @NotNull
    DiffAlignment getAlignment() {
        return alignment;
    }

    /** The left file line of the entry, or -1. */
    protected int leftIndex(int index) {
        int line = ids[index];
        return line >= 0 ? alignment.getLineNumber(line, true) : -1;
    }

    /** The right file line of the entry, or -1. */
    protected int rightIndex(int index) {
        int line = ids[index];
        return line >= 0 ? alignment.getLineNumber(line, false) : -1;
    }
}
