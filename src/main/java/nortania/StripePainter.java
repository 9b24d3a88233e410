/*
 * A contract for drawing a stripe at given coordinates using colors from a StripeColors model.
 */
package nortania;

import org.eclipse.swt.graphics.GC;

public interface StripePainter {

  void setModel(final StripeColors model);

  void paint(int x, int y, int mx, final StripeColors model, final GC gc);

}
