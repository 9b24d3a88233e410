/*
 * Reports the width and height of the given bounds as its preferred size, so a layout gives it
 * exactly the area of the image it paints.
 */
package nortania;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite that has a fixed size.
 */
class FixedSizeComposite extends Composite {

    FixedSizeComposite(IconMessage owner, Composite body, int style, Rectangle bounds) {
        super(body, style);
        this.owner = owner;
        this.bounds = bounds;
    }

    @Override
    public Point computeSize(int hint, int hint2, boolean changed) {
        // Both hints and the changed flag are ignored; x and y of the bounds play no part.
        return new Point(bounds.width, bounds.height);
    }

    final Rectangle bounds;

    final IconMessage owner;
}
