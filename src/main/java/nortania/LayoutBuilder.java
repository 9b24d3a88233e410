package nortania;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A table grid for one composite. Each column and row is a track that is FIXED, FILL or GROW. A
 * positive track size is exact for FIXED and a minimum otherwise; 0 sizes the track to its
 * content. FILL tracks share leftover client space. Spanning cells widen FILL tracks, or GROW
 * tracks when the span has no FILL track. Controls and nested grids on the same composite occupy
 * cells.
 */
public final class LayoutBuilder {

    private static final Logger LOG = LoggerFactory.getLogger("q.layout.tableGrid");

    private final static SizeMeasure widthMeasure = new WidthExtent();
    private final static SizeMeasure heightMeasure = new HeightExtent();

    private final List columns;
    private final List rows;
    private final List controls;
    private final Composite composite;
    private final boolean skipInvisible;
    /**
     * Read once at construction; the default and secondary track sizes are multiplied by it when
     * the track is added.
     */
    private final int scale;
    /**
     * Holds every nested grid with its cell, whether it spans or not. It stays the shared empty
     * map until the first nested grid is placed.
     */
    private Map spanningCells;
    /**
     * When false, this grid is left out of its parent's track sizes in wrap mode only.
     */
    private boolean included;

    /**
     * cachedSize measures nested grids by their cachedSize. cachedWrapSize uses their wrap sizes
     * and skips nested grids that are not included. Layout positions always use the wrap variant.
     */
    private Point cachedSize;
    private Point cachedWrapSize;

    private boolean debugEnabled;

    /**
     * Installs a grid with one column and one row on the control's parent and places the control in its only cell.
     */
    public static void addToParentGrid(@NotNull final Control control) {
        LayoutBuilder gridLayout = forComposite(control.getParent());
        gridLayout.addColumn2();
        gridLayout.addRow();
        gridLayout.addControl(control, 0, 0);
    }

    /**
     * Lays out the widget's label and control in a new grid that is installed on their parent.
     */
    public static void layoutWidget(@NotNull final LabeledWidget parentLayoutWidget) {
        forWidgetChild(parentLayoutWidget).attach();
    }

    /**
     * Creates a new LayoutBuilder linked to the given Composite and registers it as the Composite's layout.
     */
    public static LayoutBuilder forComposite(@NotNull final Composite composite) {
        return forCompositeWithFlag(composite, false);
    }

    public static LayoutBuilder forCompositeWithFlag(@NotNull final Composite composite, boolean skipInvisible) {
        LayoutBuilder layoutBuilder = new LayoutBuilder(composite, skipInvisible);
        layoutBuilder.attach();
        return layoutBuilder;
    }

    /**
     * Creates a grid, not yet installed, with the widget's label in the first and its control in the third column.
     */
    @NotNull
    public static LayoutBuilder forWidgetParent(@NotNull final LabeledWidget panelWidget) {
        // Label and control must share this parent, because placeControl asserts it for both.
        LayoutBuilder gridLayout = new LayoutBuilder(panelWidget.getLabel().getParent());
        gridLayout.addColumn2();
        // fixed column between the label and the control
        gridLayout.addColumnOfSecondaryWidth();
        gridLayout.addColumn2();
        gridLayout.addRow();
        // Label goes into column 0 and the control two columns further, into column 2.
        gridLayout.addWidgetAt(panelWidget, 0, 0);
        return gridLayout;
    }

    /**
     * Creates a grid, not yet installed, with the widget's label in the first column and its control in a fill column.
     */
    @NotNull
    public static LayoutBuilder forWidgetChild(@NotNull final LabeledWidget widget) {
        LayoutBuilder gridLayout = new LayoutBuilder(widget.getControl().getParent());
        gridLayout.addColumn2();
        // fixed column between the label and the control
        gridLayout.addColumnOfSecondaryWidth();
        gridLayout.addFillColumn();
        // addRow returns the new row's index, 0 here.
        gridLayout.addWidgetAt(widget, gridLayout.addRow(), 0);
        return gridLayout;
    }

    public LayoutBuilder(@NotNull Composite composite) {
        this(composite, false);
    }

    private LayoutBuilder(@NotNull Composite composite, final boolean skipInvisible) {
        this.columns = new ArrayList();
        this.rows = new ArrayList();
        this.controls = new ArrayList();
        this.spanningCells = Collections.emptyMap();
        this.included = true;
        AppContext2.checkUiThread();
        this.composite = composite;
        this.skipInvisible = skipInvisible;
        // Must run on the UI thread before the composite is queried.
        this.scale = CompositeMetrics.getScale(composite);
    }

    public void attach() {
        LayoutBuilder.installLayout(this, this.composite);
    }

    public int getLastColumnIndex() {
        return this.columns.size() - 1;
    }

    public int getLastRowIndex() {
        return this.rows.size() - 1;
    }

    /**
     * Adds a fixed row that is sized to its content.
     */
    public int addRow() {
        return this.addRow(0);
    }

    /**
     * Adds a fixed row. A positive size fixes its height, 0 sizes it to its content.
     */
    public int addRow(int position) {
        return this.addRow(position, (TrackConstraint) null);
    }

    /**
     * Adds a fixed row with an optional constraint.
     */
    public int addRow(int position, @Nullable TrackConstraint maxHeight) {
        return this.addRowWithStretch(position, Stretch.FIXED, maxHeight);
    }

    /**
     * Adds a fill row that is sized to its content.
     */
    public int addFillRow() {
        return this.addFillRow(0);
    }

    /**
     * Adds a fill row; fill rows share the space beyond the preferred size.
     */
    public int addFillRow(int position) {
        return this.addFillRow(position, (TrackConstraint) null);
    }

    /**
     * Adds a fill row with an optional constraint.
     */
    public int addFillRow(int position, @Nullable TrackConstraint maxHeight) {
        return this.addRowWithStretch(position, Stretch.FILL, maxHeight);
    }

    /**
     * Adds a grow row that is sized to its content.
     */
    public int addGrowRow() {
        return this.addGrowRow(0);
    }

    /**
     * Adds a grow row with the given minimum height.
     */
    public int addGrowRow(int position) {
        return this.addGrowRow(position, (TrackConstraint) null);
    }

    /**
     * Adds a grow row with the given minimum height and an optional constraint.
     */
    public int addGrowRow(int position, @Nullable TrackConstraint minHeight) {
        return this.addRowWithStretch(position, Stretch.GROW, minHeight);
    }

    public int addRowOfDefaultHeight() {
        return this.addRow(LayoutMetrics.getInstance().getDefaultRowHeight() * (this.scale));
    }

    public int addRowOfSecondaryHeight() {
        return this.addRow(LayoutMetrics.getInstance().getSecondaryRowHeight() * (this.scale));
    }

    /**
     * Adds a fixed column that is sized to its content.
     */
    public int addColumn2() {
        return this.addColumn(0);
    }

    public int addColumn(int position) {
        return this.addColumn(position, (TrackConstraint) null);
    }

    public int addColumn(final int position, @Nullable final TrackConstraint maxWidth) {
        return this.addColumnWithStretch(position, Stretch.FIXED, maxWidth);
    }

    /**
     * Adds a fill column that is sized to its content.
     */
    public int addFillColumn() {
        return this.addFillColumn(0);
    }

    /**
     * Adds a fill column; fill columns share the space beyond the preferred size.
     */
    public int addFillColumn(int position) {
        return this.addFillColumn(position, (TrackConstraint) null);
    }

    /**
     * Adds a fill column with an optional constraint.
     */
    public int addFillColumn(int position, @Nullable TrackConstraint maxWidth) {
        return this.addColumnWithStretch(position, Stretch.FILL, maxWidth);
    }

    /**
     * Adds a grow column that is sized to its content.
     */
    public int addGrowColumn() {
        return this.addGrowColumn(0);
    }

    /**
     * Adds a grow column with the given minimum width.
     */
    public int addGrowColumn(int minSizeLimit) {
        return this.addGrowColumn(minSizeLimit, (TrackConstraint) null);
    }

    /**
     * Adds a grow column with the given minimum width and an optional constraint.
     */
    public int addGrowColumn(int minSizeLimit, @Nullable TrackConstraint maxSizeLimit) {
        return this.addColumnWithStretch(minSizeLimit, Stretch.GROW, maxSizeLimit);
    }

    public int addColumnOfDefaultWidth() {
        return this.addColumn(LayoutMetrics.getInstance().getDefaultColumnWidth() * (this.scale));
    }

    public int addColumnOfSecondaryWidth() {
        return this.addColumn(LayoutMetrics.getInstance().getSecondaryColumnWidth() * (this.scale));
    }

    public int addGrowColumnOfWidth() {
        return this.addGrowColumn(LayoutMetrics.getInstance().getGrowColumnWidth() * (this.scale));
    }

    /**
     * Adds a [Control] to the cell at [row], [col].
     */
    public void addControl(@NotNull Control control, int row, int col) {
        this.placeControl(control, row, col, 1, 1, true, true, true, true);
    }

    public void addControlSpan(@NotNull Control control, int row, int col, int rowSpan, int colSpan) {
        this.placeControl(control, row, col, rowSpan, colSpan, true, true, true, true);
    }

    public void addControlWithFlags(@NotNull Control control, int row, int col, boolean fillH, boolean fillV, boolean growH, boolean growV) {
        this.placeControl(control, row, col, 1, 1, fillH, fillV, growH, growV);
    }

    public void placeControl(@NotNull Control control, int row, int col, int rowSpan, int colSpan, boolean fillH, boolean fillV, boolean growH, boolean growV) {
        AppContext2.checkUiThread();
        // A control must be a child of this composite and must not have been placed yet. A control
        // therefore sits in at most one grid.
        Assertions.assertTrue(control.getParent() == this.composite);
        Assertions.assertTrue(control.getLayoutData() == null);
        // Example: col 2 with colSpan 2 needs 4 columns.
        if (col + colSpan > this.columns.size()) {
            throw new IllegalValueException("Not enough columns defined. Available: " + this.columns.size() + ", required: " + (col + colSpan));
        }
        if (row + rowSpan > this.rows.size()) {
            throw new IllegalValueException("Not enough rows defined. Available: " + this.rows.size() + ", required: " + (row + rowSpan));
        }
        // Only single-track cells join a track's size. Spanning cells are fitted afterwards by
        // distributeSpanSpace.
        if (colSpan == 1) {
            this.getColumn(col).addControl(control);
        }
        if (rowSpan == 1) {
            this.getRow(row).addControl(control);
        }
        this.controls.add(control);
        control.setLayoutData(new CellData(row, col, rowSpan, colSpan, fillH, fillV, growH, growV));
    }

    /**
     * Places the widget's label in the cell at the given row and column.
     */
    public void addWidget(@NotNull final LabeledWidget widget, final int position, final int location) {
        this.placeControl(widget.getLabel(), position, location, 1, 1, false, true, false, true);
    }

    /**
     * Places the widget's label at the given row and column and its control two columns further.
     */
    public void addWidgetAt(@NotNull LabeledWidget widget, int matrixPos, int recordPos) {
        this.addWidgetSpan(widget, matrixPos, recordPos, 1, 1);
    }

    public void addWidgetSpan(@NotNull LabeledWidget widget, int position, int location, int rowSpan, int columnSpan) {
        // Arguments are reordered to match addWidgetInternal's (columnSpan, rowSpan). The label
        // always stays a single cell; only the control spans.
        this.addWidgetInternal(widget, position, location, columnSpan, rowSpan, widget.isGrowVertical());
    }

    public void addItem(@NotNull final TableControl scopeTable, int position, int location) {
        this.addItemSpan(scopeTable, position, location, 1, 1);
    }

    /**
     * Places the table's control at the given row and column with the given row and column span.
     */
    public void addItemSpan(@NotNull TableControl scopeTable, int location, int position, int rowSpan, int columnSpan) {
        // Here location is the row and position the column.
        this.placeControl(scopeTable.getControl(), location, position, rowSpan, columnSpan, false, true, false, false);
    }

    public void addPanelSpan(@NotNull final PanelControl panel, final int position, final int location, int rowSpan, int columnSpan) {
        this.placeControl(panel.getControl(), position, location, rowSpan, columnSpan, true, true, true, false);
    }

    public void addChildGrid(@NotNull LayoutBuilder child, int row, int col) {
        this.placeChildGrid(child, row, col, 1, 1, true, true, true, true);
    }

    public void addChildGridSpan(@NotNull LayoutBuilder child, int row, int col, int rowSpan, int colSpan) {
        this.placeChildGrid(child, row, col, rowSpan, colSpan, true, true, true, true);
    }

    /**
     * Places a nested [LayoutBuilder] on the same composite in this grid, with spanning dimensions and fill/grow info.
     */
    public void placeChildGrid(@NotNull LayoutBuilder child, int row, int col, int rowSpan, int colSpan, boolean fillH, boolean fillV, boolean growH, boolean growV) {
        AppContext2.checkUiThread();
        Assertions.assertTrue(child.composite == this.composite);
        // A nested grid can be placed only once in this grid.
        Assertions.assertTrue(this.spanningCells.get(child) == null);
        if (col + colSpan > this.columns.size()) {
            throw new IllegalValueException("Not enough columns defined. Available: " + this.columns.size() + ", required: " + (col + colSpan));
        }
        if (row + rowSpan > this.rows.size()) {
            throw new IllegalValueException("Not enough rows defined. Available: " + this.rows.size() + ", required: " + (row + rowSpan));
        }

        if (colSpan == 1) {
            this.getColumn(col).addLayout(child);
        }

        if (rowSpan == 1) {
            this.getRow(row).addLayout(child);
        }

        // The shared empty map rejects put, so a real map is created on first use.
        if (this.spanningCells.isEmpty()) {
            this.spanningCells = new HashMap<LayoutBuilder, CellData>();
        }

        this.spanningCells.put(child, new CellData(row, col, rowSpan, colSpan, fillH, fillV, growH, growV));
    }

    public void sortTabOrder() {
        Control[] focusOrder = this.composite.getTabList();
        // Every control in the tab list needs CellData, otherwise getCellData throws. Arrays.sort
        // is stable for objects, so controls in the same cell keep their tab order.
        Arrays.sort(focusOrder, (a, b) -> {
            CellData gdA = getCellData(a);
            CellData gdB = getCellData(b);
            int result = Integer.compare(gdA.getRow(), gdB.getRow());
            return result != 0 ? result : Integer.compare(gdA.getColumn(), gdB.getColumn());
        });
        this.composite.setTabList(focusOrder);
    }

    /**
     * Computes the cached sizes if they are missing or if a refresh is requested.
     *
     * @param refresh true recomputes the cached sizes.
     */
    private void refreshCachedSizes(boolean refresh) {
        if (this.cachedSize == null || refresh) {
            this.cachedSize = this.computeGridSize(false);
        }
        if (this.cachedWrapSize == null || refresh) {
            this.cachedWrapSize = this.computeGridSize(true);
        }
    }

    /**
     * Computes the size of the grid including its outer margins.
     *
     * @param wrap selects which cached size of nested grids is used
     */
    private Point computeGridSize(boolean wrap) {
        int[] rowSize;
        int[] colSize = this.computeTrackSizes(this.columns, LayoutBuilder.widthMeasure, wrap);
        rowSize = this.computeTrackSizes(this.rows, LayoutBuilder.heightMeasure, wrap);

        // Spanning cells are applied after single-track sizes exist, so they only add what those
        // tracks lack.
        for (Control control : (List<Control>) this.controls) {
            CellData data = getCellData(control);
            if (data.getColumnSpan() > 1) {
                int col = data.getColumn();
                this.distributeSpanSpace(LayoutBuilder.widthMeasure.measure(LayoutBuilder.getControlPreferredSize(control)), this.columns, col, data.getColumnSpan(), colSize);
            }
            if (data.getRowSpan() > 1) {
                int row = data.getRow();
                this.distributeSpanSpace(LayoutBuilder.heightMeasure.measure(LayoutBuilder.getControlPreferredSize(control)), this.rows, row, data.getRowSpan(), rowSize);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.spanningCells.entrySet()) {
            LayoutBuilder nestedGrid = (LayoutBuilder) entry.getKey();
            CellData data = (CellData) entry.getValue();
            if (data.getColumnSpan() > 1) {
                int col = data.getColumn();
                this.distributeSpanSpace(LayoutBuilder.widthMeasure.measure(nestedGrid.getCachedSize(wrap)), this.columns, col, data.getColumnSpan(), colSize);
            }
            if (data.getRowSpan() > 1) {
                int row = data.getRow();
                this.distributeSpanSpace(LayoutBuilder.heightMeasure.measure(nestedGrid.getCachedSize(wrap)), this.rows, row, data.getRowSpan(), rowSize);
            }
        }

        // Track sizes exclude control margins; the outermost margins are added once around the
        // grid.
        Margins margin = this.computeMargins();
        return new Point(LayoutBuilder.sumArray(colSize) + margin.left + margin.right, LayoutBuilder.sumArray(rowSize) + margin.top + margin.bottom);
    }

    /**
     * @return [cachedWrapSize] if [wrap] else [cachedSize]
     */
    private Point getCachedSize(boolean wrap) {
        return wrap ? this.cachedWrapSize : this.cachedSize;
    }

    /**
     * Calculates the outer margin of the table: on each side the largest margin of the controls touching that side.
     *
     * @return outer margin.
     */
    private Margins computeMargins() {
        int outerMarginLeft = 0;
        int outerMarginRight = 0;
        int outerMarginTop = 0;
        int outerMarginBottom = 0;

        for (Control control : (List<Control>) this.controls) {
            CellData data = getCellData(control);
            Margins childMargin = Layouts.getMargins(control);
            int col = data.getColumn();
            int colSpan = data.getColumnSpan();
            if (col == 0) {
                outerMarginLeft = Math.max(outerMarginLeft, childMargin.left);
            }
            if (col + colSpan == this.columns.size()) {
                outerMarginRight = Math.max(outerMarginRight, childMargin.right);
            }
            int row = data.getRow();
            int rowSpan = data.getRowSpan();
            if (row == 0) {
                outerMarginTop = Math.max(outerMarginTop, childMargin.top);
            }
            if (row + rowSpan == this.rows.size()) {
                outerMarginBottom = Math.max(outerMarginBottom, childMargin.bottom);
            }
        }

        return new Margins(outerMarginLeft, outerMarginTop, outerMarginRight, outerMarginBottom);
    }

    /**
     * Computes the size of the composite laid out by this grid.
     *
     * @param composite The Composite whose size is to be computed
     * @param flush     true means the cached sizes are recomputed.
     * @return the computed size.
     */
    final Point computeSize(Composite composite, boolean flush) {
        if (this.debugEnabled) {
            LOG.debug("computeSize");
        }
        // Without flush a cached size skips updateChildren. Disposed or reparented controls stay
        // counted until a flush or a layout.
        if (!flush && this.cachedSize != null) {
            return new Point(this.cachedSize.x, this.cachedSize.y);
        }
        // updateChildren must run first: it refreshes the preferred sizes and nested caches that
        // the track sizing reads.
        this.updateChildren(composite, flush);
        this.refreshCachedSizes(flush);
        if (this.debugEnabled) {
            LOG.debug("computeSize: " + this.cachedSize);
        }
        return this.cachedSize;
    }

    final void layoutChildren(Composite composite, boolean flush) {
        Rectangle clientArea = composite.getClientArea();
        if (this.debugEnabled) {
            LOG.debug("layout: " + clientArea);
        }
        // Besides control sizes, this refreshes nested grids' caches, which the position code
        // reads directly through cachedWrapSize.
        this.updateChildren(composite, flush);
        this.layoutCells(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
    }

    private void layoutCells(int x, int y, int clientWidth, int clientHeight) {
        Margins margin = this.computeMargins();
        x += margin.left;
        y += margin.top;
        // The client area may end up negative here; FILL tracks then gain nothing.
        clientWidth -= margin.left + margin.right;
        clientHeight -= margin.top + margin.bottom;

        int[] colXPositions = this.computeColumnPositions(clientWidth, x);
        int[] rowYPositions = this.computeRowPositions(clientHeight, y);

        for (Control control : (List<Control>) this.controls) {
            this.setControlBounds(control, colXPositions, rowYPositions);
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.spanningCells.entrySet()) {
            LayoutBuilder nestedGrid = (LayoutBuilder) entry.getKey();
            CellData data = (CellData) entry.getValue();
            int positionX = colXPositions[data.getColumn()];
            int positionY = rowYPositions[data.getRow()];
            // Position arrays hold one more entry than tracks, so column + span indexes the far
            // border of the spanned area.
            nestedGrid.layoutCells(positionX, positionY, colXPositions[data.getColumn() + data.getColumnSpan()] - positionX, rowYPositions[data.getRow() + data.getRowSpan()] - positionY);
        }
    }

    /**
     * Flushes the cached size of the control's layout data.
     *
     * @param control the control whose cache is flushed
     * @return [true] when the control has layout data and [false] otherwise.
     */
    final boolean flushControlCache(Control control) {
        Object data = control.getLayoutData();
        if (data == null) {
            // A control without layout data is reported as not flushed instead of throwing.
            return false;
        }
        CellData gridData = getCellData(control);
        gridData.flushCache();
        return true;
    }

    private int addRowWithStretch(int position, Stretch stretch, @Nullable TrackConstraint limit) {
        AppContext2.checkUiThread();
        if (stretch == null) {
            throw new NullPointerException("stretchValue must not be null");
        }
        this.rows.add(new GridTrack(position, stretch, limit));
        return this.rows.size() - 1;
    }

    private int addColumnWithStretch(int position, Stretch stretch, @Nullable TrackConstraint limit) {
        AppContext2.checkUiThread();
        this.columns.add(new GridTrack(position, stretch, limit));
        return this.columns.size() - 1;
    }

    private void addWidgetInternal(@NotNull LabeledWidget widget, int matrixPos, int recordPos, int columnSpan, int rowSpan, boolean fillH) {
        this.addWidget(widget, matrixPos, recordPos);
        recordPos += 2;
        boolean multiRow = rowSpan > 1;
        this.placeControl(widget.getControl(), matrixPos, recordPos, rowSpan, columnSpan, multiRow, true, multiRow, fillH);
    }

    private void updateChildren(Composite composite, boolean flush) {
        // Disposed or reparented controls are dropped so they no longer affect sizes or get
        // bounds.
        this.controls.removeIf((Predicate<Control>) control -> {
            boolean remove = control.isDisposed() || control.getParent() != composite;
            return remove;
        });
        // Every child of the composite needs CellData, otherwise getCellData throws. Nested grids
        // share this composite, so their controls are refreshed here too.
        for (Control control : composite.getChildren()) {
            CellData data = getCellData(control);
            data.updateSize(control, flush);
            if (this.debugEnabled) {
                LOG.debug(" " + Environment.describe(control) + " at column=" + data.getColumn() + "/row=" + data.getRow() + ": " + data.getPreferredSize());
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.spanningCells.entrySet()) {
            LayoutBuilder nestedGrid = (LayoutBuilder) entry.getKey();
            nestedGrid.refreshCachedSizes(flush);
            if (this.debugEnabled) {
                CellData data = (CellData) entry.getValue();
                LOG.debug(" " + Environment.describe(nestedGrid) + " at column=" + data.getColumn() + "/row=" + data.getRow() + ": " + nestedGrid.cachedSize);
            }
        }
    }

    private GridTrack getColumn(int index) {
        return (GridTrack) this.columns.get(index);
    }

    private GridTrack getRow(int index) {
        return (GridTrack) this.rows.get(index);
    }

    /**
     * Distributes the space beyond the summed track sizes evenly over the fill tracks. Tracks never shrink below their
     * computed size.
     *
     * @param parentSize   the available size
     * @param cellPosition the track sizes, modified in place
     * @param tracks       the columns or rows with their stretch value.
     */
    private void growStretchedCells(int parentSize, int[] cellPosition, List tracks) {
        // Without FILL tracks, leftover space stays unused after the last track.
        int stretchedCellCount = LayoutBuilder.countStretchedTracks(tracks);
        if (stretchedCellCount == 0) {
            return;
        }
        int cellSize = 0;
        for (int l : cellPosition) {
            cellSize += l;
        }
        // Example: parent 200 and tracks [50 FIXED, 30 FILL, 40 FILL] sum to 120. That leaves 80 /
        // 2 = 40 each, giving [50, 70, 80]. A negative share leaves the sizes unchanged.
        double remainingSize = (double) (parentSize - cellSize) / (double) stretchedCellCount;
        int i = 0;
        for (GridTrack column : (List<GridTrack>) tracks) {
            int isPass = column.getStretch() == Stretch.FILL ? 1 : 0;
            // The cast truncates each share, so odd remainders stay unused. For example, 81 / 2
            // gives 40 and 40.
            cellPosition[i] = Math.max(cellPosition[i] + (int) (remainingSize * (double) isPass), cellPosition[i]);
            ++i;
        }
    }

    /**
     * Computes the column widths or row heights (depending on the measure).
     *
     * @param tracks       the columns or rows
     * @param sizeBehavior the measure to use, width or height.
     * @param wrap         selects which cached size of nested grids is used
     * @return the size of each track.
     */
    private int[] computeTrackSizes(List tracks, SizeMeasure sizeBehavior, boolean wrap) {
        int[] result = new int[tracks.size()];
        int i = 0;
        for (GridTrack track : (List<GridTrack>) tracks) {
            int size;
            int maxYSize = track.getSize();
            // The content size is computed only for non-FIXED tracks with a positive size, or for
            // size 0.
            if (maxYSize > 0) {
                if (track.getStretch() == Stretch.FIXED) {
                    size = maxYSize;
                } else {
                    int fixedSize = maxYSize;
                    int trackMaxSize = this.computeTrackMax(track, sizeBehavior, wrap);
                    size = Math.max(fixedSize, trackMaxSize);
                }
            } else {
                size = this.computeTrackMax(track, sizeBehavior, wrap);
            }
            result[i] = size;
            ++i;
        }
        return result;
    }

    /**
     * Computes the largest size of the controls and nested grids in a single column or row.
     *
     * @param track        the track measured (row or column).
     * @param sizeBehavior the measure used (height or width)
     * @param wrap         selects which cached size of nested grids is used
     * @return the largest size in the track.
     */
    private int computeTrackMax(GridTrack track, SizeMeasure sizeBehavior, boolean wrap) {
        int maxSize = 0;
        Iterator iter = track.controlIterator();
        while (iter.hasNext()) {
            Control control = (Control) iter.next();
            // Hidden controls are skipped only when skipInvisible was set, and only in
            // single-track sizing.
            if (this.skipInvisible && !control.getVisible()) continue;
            CellData info = getCellData(control);
            info.updateSize(control, false);
            maxSize = Math.max(sizeBehavior.measure(LayoutBuilder.getControlPreferredSize(control)), maxSize);
        }
        iter = track.layoutIterator();
        while (iter.hasNext()) {
            LayoutBuilder nestedFlowLayout = (LayoutBuilder) iter.next();
            // The nested cache is filled before the included check, so it exists even when
            // skipped.
            nestedFlowLayout.refreshCachedSizes(false);
            if (wrap && !nestedFlowLayout.included) continue;
            maxSize = Math.max(sizeBehavior.measure(nestedFlowLayout.getCachedSize(wrap)), maxSize);
        }
        return maxSize;
    }

    /**
     * Calculates the absolute x positions of the column borders.
     *
     * @param compositeSize the available width
     * @param golden        the x position of the first column.
     * @return the column borders, one more than there are columns.
     */
    private int[] computeColumnPositions(int compositeSize, int golden) {
        int[] colSize = this.computeTrackSizes(this.columns, LayoutBuilder.widthMeasure, true);
        for (Control control : (List<Control>) this.controls) {
            CellData data = getCellData(control);
            if (data.getColumnSpan() > 1) {
                this.distributeSpanSpace(LayoutBuilder.widthMeasure.measure(LayoutBuilder.getControlPreferredSize(control)), this.columns, data.getColumn(), data.getColumnSpan(), colSize);
            }
        }

        for (Map.Entry entry : (Set<Map.Entry>) this.spanningCells.entrySet()) {
            LayoutBuilder nestedGrid = (LayoutBuilder) entry.getKey();
            CellData data = (CellData) entry.getValue();
            if (data.getColumnSpan() > 1) {
                // Reads the field directly; updateChildren must already have filled it.
                this.distributeSpanSpace(LayoutBuilder.widthMeasure.measure(nestedGrid.cachedWrapSize), this.columns, data.getColumn(), data.getColumnSpan(), colSize);
            }
        }

        this.growStretchedCells(compositeSize, colSize, this.columns);
        // Columns start at the left edge after the margin.
        return LayoutBuilder.prefixSums(colSize, golden);
    }

    private int[] computeRowPositions(int compositeSize, int golden) {
        int[] rowSize = this.computeTrackSizes(this.rows, LayoutBuilder.heightMeasure, true);
        for (Control control : (List<Control>) this.controls) {
            CellData data = getCellData(control);
            if (data.getRowSpan() > 1) {
                this.distributeSpanSpace(LayoutBuilder.heightMeasure.measure(LayoutBuilder.getControlPreferredSize(control)), this.rows, data.getRow(), data.getRowSpan(), rowSize);
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) this.spanningCells.entrySet()) {
            LayoutBuilder nestedGrid = (LayoutBuilder) entry.getKey();
            CellData data = (CellData) entry.getValue();
            if (data.getRowSpan() > 1) {
                this.distributeSpanSpace(LayoutBuilder.heightMeasure.measure(nestedGrid.cachedWrapSize), this.rows, data.getRow(), data.getRowSpan(), rowSize);
            }
        }
        this.growStretchedCells(compositeSize, rowSize, this.rows);
        return LayoutBuilder.prefixSums(rowSize, golden);
    }

    /**
     * Enlarges the spanned tracks so that they can hold a cell of the given size. The missing space goes to the fill
     * tracks, or to the grow tracks if the span has no fill track; the last receiving track gets the remainder.
     */
    private void distributeSpanSpace(int targetSize, List tracks, int startTrack, int trackSpan, int[] trackSizes) {
        int stretchRatioCount = 0;
        int bestMeasure = 0;
        int rowSize = 0;
        int track = startTrack;
        for (int i = 0; i < trackSpan; ++i) {
            GridTrack column = (GridTrack) tracks.get(track);
            Stretch stretchValue = column.getStretch();
            if (stretchValue == Stretch.FILL) {
                ++stretchRatioCount;
            } else if (stretchValue == Stretch.GROW) {
                ++bestMeasure;
            }
            rowSize += trackSizes[track];
            ++track;
        }
        // Example: tracks [20 FIXED, 30 FILL, 10 FILL] and target 101 give 41 missing. Each FILL
        // track gets 41 / 2 = 20, and the last one gets the remaining 1 as well, giving [20, 50,
        // 31].
        int expandableSpace = targetSize - rowSize;
        if (expandableSpace <= 0) {
            return;
        }
        // A span of FIXED tracks only is never enlarged; the cell must fit or be clipped by its
        // bounds.
        if (stretchRatioCount == 0 && bestMeasure == 0) {
            return;
        }
        int bestRowPositions = stretchRatioCount > 0 ? stretchRatioCount : bestMeasure;
        int remainingSpace = expandableSpace;
        int count = bestRowPositions;
        track = startTrack;
        for (int i = 0; i < trackSpan; ++i) {
            Stretch stretchValue = ((GridTrack) tracks.get(track)).getStretch();
            // FILL tracks always receive space. GROW tracks receive it only when the span has no
            // FILL track.
            if (stretchValue != Stretch.FIXED && (stretchValue != Stretch.GROW || stretchRatioCount <= 0)) {
                int trackAddSize = expandableSpace / bestRowPositions;
                remainingSpace -= trackAddSize;
                if (--count == 0) {
                    trackAddSize += remainingSpace;
                }
                trackSizes[track] += trackAddSize;
            }
            ++track;
        }
    }

    private void setControlBounds(Control control, int[] colXPosition, int[] rowYPosition) {
        CellData gridData = getCellData(control);
        Point controlSize = LayoutBuilder.getControlPreferredSize(control);
        int cellX = colXPosition[gridData.getColumn()];
        int controlWidth = controlSize.x;
        int cellWidth;
        // a negative span gives a fixed control size within a single cell
        if (gridData.getColumnSpan() < 0) {
            controlWidth = -gridData.getColumnSpan();
            cellWidth = colXPosition[gridData.getColumn() + 1] - cellX;
        } else {
            cellWidth = colXPosition[gridData.getColumn() + gridData.getColumnSpan()] - cellX;
        }

        int cellY = rowYPosition[gridData.getRow()];
        int controlHeight = controlSize.y;
        int cellHeight;
        if (gridData.getRowSpan() < 0) {
            controlHeight = -gridData.getRowSpan();
            cellHeight = rowYPosition[gridData.getRow() + 1] - cellY;
        } else {
            cellHeight = rowYPosition[gridData.getRow() + gridData.getRowSpan()] - cellY;
        }

        Margins childMargin = Layouts.getMargins(control);

        // Adjust location and dimensions for margins
        int horizontalMargin = childMargin.left + childMargin.right;
        int verticalMargin = childMargin.top + childMargin.bottom;
        // The cell and control grow by the margins and shift left and up, so margins extend beyond
        // the track borders. Example: margin left 5, right 5 turns a 90 wide cell at x 100 into
        // 100 wide at x 95.
        cellWidth += horizontalMargin;
        cellHeight += verticalMargin;
        controlWidth += horizontalMargin;
        controlHeight += verticalMargin;
        cellX -= childMargin.left;
        cellY -= childMargin.top;

        Layouts.setBounds(control, controlWidth, controlHeight, cellX, cellY, cellWidth, cellHeight, gridData.isGrowHorizontal(), gridData.isGrowVertical(), gridData.isFillHorizontal(), gridData.isFillVertical());
        if (this.debugEnabled) {
            LOG.debug(" set bounds for " + Environment.describe(control) + ": " + new Rectangle(cellX, cellY, cellWidth, cellHeight));
        }
    }

    private static void installLayout(LayoutBuilder gridLayout, Composite composite) {
        // With assertions enabled an existing layout is never replaced; otherwise it is
        // overwritten.
        if (Environment.ASSERT_ENABLED && composite.getLayout() != null) {
            throw new IllegalValueException();
        }
        composite.setLayout(new GridLayoutDelegate(gridLayout));
    }

    @NotNull
    private static CellData getCellData(Control control) {
        Object data = control.getLayoutData();
        if (data == null) {
            throw new IllegalValueException(Environment.describe(control));
        }
        // Layout data of any other type fails this cast.
        CellData gridData = (CellData) data;
        return gridData;
    }

    /**
     * Returns the control's size without its margins, taken from its size override or else from its layout data.
     */
    private static Point getControlPreferredSize(Control control) {
        Point sizeHint = Layouts.getSizeOverride(control);
        if (sizeHint == null) {
            CellData gridData = LayoutBuilder.getCellData(control);
            sizeHint = gridData.getPreferredSize();
        }

        Margins childMargin = Layouts.getMargins(control);
        // Margins larger than the size clamp to 0. Example: width 100 with margins 5 and 5 gives
        // 90.
        return new Point(Math.max(sizeHint.x - childMargin.left - childMargin.right, 0), Math.max(sizeHint.y - childMargin.top - childMargin.bottom, 0));
    }

    /**
     * Counts the fill tracks.
     *
     * @param lines the columns or rows
     * @return the number of fill tracks.
     */
    private static int countStretchedTracks(List lines) {
        int count = 0;
        for (GridTrack column : (List<GridTrack>) lines) {
            Stretch stretchValue = column.getStretch();
            if (stretchValue != Stretch.FILL) continue;
            ++count;
        }
        return count;
    }

    /**
     * Computes cumulative sums for size and uses the offset at the first index. This method is intended to get
     * absolute coordinates from relative offsets.
     * <dl title="example:">[10, 10, 20] with offset 4 => [4, 14, 24, 44]</dl>
     *
     * @param offsets the positions relative to the preceding offset
     * @param start   the offset for the first item, usually left or top gap.
     * @return the absolute coordinates after applying the start position.
     */
    private static int[] prefixSums(int[] offsets, int start) {
        int[] result = new int[offsets.length + 1];
        result[0] = start;
        for (int i = 1; i < result.length; ++i) {
            result[i] = result[i - 1] + offsets[i - 1];
        }
        return result;
    }

    /**
     * Simple sum of an array.
     *
     * @return the result of adding all values.
     */
    private static int sumArray(int[] ary) {
        int sum = 0;
        for (int l : ary) {
            sum += l;
        }
        return sum;
    }
}
