package nortania;

import org.eclipse.swt.graphics.GC;

public interface StripePainter {

  void setModel(final StripeModel model);

  void paint(int x, int y, int mx, final StripeModel model, final GC gc);

}
