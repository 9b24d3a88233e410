package nortania;

/**
 * The renderer a {@link TextViewer} shows before its input is set: it draws an empty page.
 */
public interface IRendererFactory extends SyncEngine {
}
