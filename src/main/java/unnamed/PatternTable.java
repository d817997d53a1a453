package unnamed;

/**
 * Preset deals: cells[groups][variant] is the pattern that MahjongTable.dealPattern lays for a
 * seat with that group count, one row {kind, n} per set: kind 0 puts n copies of one tile, kind 1
 * a run of n ranks. Groups 1, 2-3 and 4-5 read 2, 3 and 4 rows; group 0 reads none. Variant 1 is
 * the usual one, and variant 2, for the characters in GameTables.pungPatternFaces, leans on pungs.
 * Variant 0 is never picked.
 */
public interface PatternTable {
	public final byte[][][][] cells = {
		{{}, {}, {}},
		{{}, {{1, 3}, {0, 2}}, {{0, 3}, {0, 2}}},
		{{}, {{1, 3}, {1, 3}, {0, 2}}, {{0, 3}, {1, 3}, {0, 2}}},
		{{}, {{1, 3}, {0, 3}, {0, 2}}, {{0, 3}, {0, 3}, {0, 2}}},
		{{}, {{1, 3}, {1, 3}, {1, 3}, {0, 2}}, {{0, 3}, {0, 3}, {1, 3}, {0, 2}}},
		{{}, {{1, 3}, {1, 3}, {0, 3}, {0, 2}}, {{0, 3}, {0, 3}, {0, 3}, {0, 2}}}};
}
