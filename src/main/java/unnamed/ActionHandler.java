package unnamed;

/**
 * Marker interface: it declares nothing, and nothing is called through it.
 */
public interface ActionHandler {
}
