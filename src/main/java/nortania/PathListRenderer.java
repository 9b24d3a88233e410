/*
 * Draws each recent-path row by letting the PathEntry write its own styled text. No icons are
 * drawn, and the selection flag is ignored.
 */
package nortania;

import org.jetbrains.annotations.NotNull;

class PathListRenderer implements Renderer<PathEntry>
{
    final RecentPathsPopup popup;

    PathListRenderer(RecentPathsPopup popup) {
        this.popup=popup;
    }

    @Override
    public boolean supportsIcons() {
        return false;
    }

    @Override
    public void renderEntry(@NotNull PathEntry entry,boolean selected,@NotNull CellWriter writer) {
        entry.appendTo(writer);
    }
}
