package unnamed;

/**
 * The same constants as GameConstants, under the name that some classes implement and qualify.
 */
public interface GameLayout extends GameConstants {
}
