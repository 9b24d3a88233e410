package nortania;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.jetbrains.annotations.NotNull;

/**
 * The fonts of the theme's text views: the fixed-width editor font, in the height of the system font, and the empty
 * renderer the views start with.
 */
public final class ThemeFonts {

    static final ThemeFonts INSTANCE = new ThemeFonts();

    private ThemeFonts() {
    }

    /**
     * @return makes the fixed-width font of the text views
     */
    @NotNull
    public IFontSource getEditor() {
        return display -> {
            FontData[] system = display.getSystemFont().getFontData();
            int height = system.length > 0 ? system[0].getHeight() : 10;
            return new Font(display, "Monospace", height, SWT.NORMAL);
        };
    }

    /**
     * @return a renderer that shows an empty page
     */
    @NotNull
    public IRendererFactory getRenderer() {
        return new EmptyRenderer();
    }

    private static final class EmptyRenderer implements IRendererFactory {
        @Override
        public void start(ScrollState view, TextViewer model, long position, Runnable callback) {
            model.setLines(Collections.emptyList());
            view.setScroll(0, 0, 1);
        }

        @Override
        public void stop() {
        }

        @Override
        public long getPosition() {
            return 0;
        }

        @Override
        public void moveTo(double longitude, double latitude) {
        }

        @Override
        public void setWidth(int width) {
        }

        @Override
        public void setHeight(int height) {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void setSize(int width, int height) {
        }
    }
}
