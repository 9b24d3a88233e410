package nortania;

/**
 * The context (a window or view) in which actions are looked up and run.
 */
public interface ActionContext {
}
