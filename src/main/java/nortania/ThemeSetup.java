/*
 * Registers default colours for hidden and selected file entries and for other recent paths; the
 * selected colour blends the selection colour with a system colour at 0.3.
 */
package nortania;

import com.miratra.app.gui.theme.ColorRegistry;
import org.eclipse.swt.widgets.Display;

public class ThemeSetup {
  public static final MessageKey LOG = new MessageKey("info");

  public static void registerDefaults(ColorRegistry registry, Display display) {
    registry.registerColor("file.hidden", ColorUtil.gray(128));
    registry.registerColor("file.selected", ColorUtil.blend(ColorUtil.SELECTION, display.getSystemColor(24), 0.3));
    registry.registerColor("recentPath.other", ColorUtil.gray(128));
  }
}
