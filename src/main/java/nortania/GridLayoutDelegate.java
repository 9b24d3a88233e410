/*
 * Adapts SWT's Layout callbacks to a LayoutBuilder, forwarding size queries, layout passes and
 * cache flushes to the owner, which holds all grid state.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

class GridLayoutDelegate extends Layout {
    final LayoutBuilder owner;

    GridLayoutDelegate(LayoutBuilder owner) {
        this.owner = owner;
    }

    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flush) {
        // Hints are ignored; the owner reuses its cached size unless flush is set.
        return this.owner.computeSize(composite, flush);
    }

    @Override
    protected void layout(Composite composite, boolean flush) {
        this.owner.layoutChildren(composite, flush);
    }

    @Override
    protected boolean flushCache(Control control) {
        return this.owner.flushControlCache(control);
    }
}
