package unnamed;

/**
 * The same marker as ActionHandler, under the name that the engine classes implement.
 */
public interface RepaintListener extends ActionHandler {
}
