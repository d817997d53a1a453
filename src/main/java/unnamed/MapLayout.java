package unnamed;

/**
 * Centre of each of the 28 levels on the story map, in order: four rows of seven, 30 apart,
 * left to right, then right to left, and so on.
 */
public interface MapLayout {
	public final int[][] points = {
		{30, 60}, {60, 60}, {90, 60}, {120, 60}, {150, 60}, {180, 60}, {210, 60},
		{210, 110}, {180, 110}, {150, 110}, {120, 110}, {90, 110}, {60, 110}, {30, 110},
		{30, 160}, {60, 160}, {90, 160}, {120, 160}, {150, 160}, {180, 160}, {210, 160},
		{210, 210}, {180, 210}, {150, 210}, {120, 210}, {90, 210}, {60, 210}, {30, 210}};
}
