package unnamed;

/**
 * Fan value of each flag of Hand.fanFlags. Flags 1-81 follow the 81 fans of the Chinese
 * official rules (88 down to 1 fan); index 0 is unused and 81 is the flowers, one fan each.
 */
public interface FanTable {
	public final int[] values = {
		0,
		88, 88, 88, 88, 88, 88, 88,	// 1-7
		64, 64, 64, 64, 64, 64,	// 8-13
		48, 48,	// 14-15
		32, 32, 32,	// 16-18
		24, 24, 24, 24, 24, 24, 24, 24, 24,	// 19-27
		16, 16, 16, 16, 16, 16,	// 28-33
		12, 12, 12, 12, 12,	// 34-38
		8, 8, 8, 8, 8, 8, 8, 8, 8,	// 39-47
		6, 6, 6, 6, 6, 6, 6,	// 48-54
		4, 4, 4, 4,	// 55-58
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2,	// 59-68
		1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1	// 69-81
	};
}
