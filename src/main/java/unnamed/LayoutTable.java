package unnamed;

/**
 * Example hands of the 18 highest fans in the help list, in fan order, 14 tiles each as (row,
 * col) pairs in the order they are drawn (four sets and the pair, unless noted). The fan at list
 * position 16 has two rows, so the last two fans take rows 17 and 18.
 */
public interface LayoutTable {
	public final int[][] layouts = {
		{3, 0, 3, 0, 3, 0, 3, 1, 3, 1, 3, 1, 3, 2, 3, 2, 3, 2, 3, 3, 3, 3, 3, 3, 0, 0, 0, 0},	// 1 big four winds
		{3, 4, 3, 4, 3, 4, 3, 5, 3, 5, 3, 5, 3, 6, 3, 6, 3, 6, 0, 0, 0, 1, 0, 2, 1, 4, 1, 4},	// 2 big three dragons
		{1, 1, 1, 2, 1, 3, 1, 1, 1, 2, 1, 3, 1, 5, 1, 5, 1, 5, 1, 7, 1, 7, 1, 7, 3, 5, 3, 5},	// 3 all green
		{0, 0, 0, 0, 0, 0, 0, 1, 0, 2, 0, 3, 0, 4, 0, 5, 0, 6, 0, 7, 0, 8, 0, 8, 0, 8, 0, 4},	// 4 nine gates (13 + 1)
		{0, 0, 0, 0, 0, 0, 1, 4, 1, 4, 1, 4, 2, 8, 2, 8, 2, 8, 3, 0, 3, 0, 3, 0, 3, 4, 3, 4},	// 5 four kongs (shown as kongs)
		{0, 0, 0, 0, 0, 1, 0, 1, 0, 2, 0, 2, 0, 3, 0, 3, 0, 4, 0, 4, 0, 5, 0, 5, 0, 6, 0, 6},	// 6 seven shifted pairs
		{0, 0, 0, 8, 1, 0, 1, 8, 2, 0, 2, 8, 3, 0, 3, 1, 3, 2, 3, 3, 3, 4, 3, 5, 3, 6, 0, 0},	// 7 thirteen orphans (13 + 1)
		{0, 0, 0, 0, 0, 0, 0, 8, 0, 8, 0, 8, 1, 0, 1, 0, 1, 0, 2, 8, 2, 8, 2, 8, 1, 8, 1, 8},	// 8 all terminals
		{3, 0, 3, 0, 3, 0, 3, 1, 3, 1, 3, 1, 3, 2, 3, 2, 3, 2, 0, 1, 0, 2, 0, 3, 3, 3, 3, 3},	// 9 little four winds
		{3, 4, 3, 4, 3, 4, 3, 5, 3, 5, 3, 5, 0, 2, 0, 3, 0, 4, 2, 6, 2, 7, 2, 8, 3, 6, 3, 6},	// 10 little three dragons
		{3, 0, 3, 0, 3, 0, 3, 1, 3, 1, 3, 1, 3, 4, 3, 4, 3, 4, 3, 5, 3, 5, 3, 5, 3, 6, 3, 6},	// 11 all honours
		{0, 1, 0, 1, 0, 1, 1, 4, 1, 4, 1, 4, 2, 6, 2, 6, 2, 6, 3, 2, 3, 2, 3, 2, 0, 8, 0, 8},	// 12 four concealed pungs
		{2, 0, 2, 1, 2, 2, 2, 0, 2, 1, 2, 2, 2, 6, 2, 7, 2, 8, 2, 6, 2, 7, 2, 8, 2, 4, 2, 4},	// 13 pure terminal chows
		{0, 1, 0, 2, 0, 3, 0, 1, 0, 2, 0, 3, 0, 1, 0, 2, 0, 3, 0, 1, 0, 2, 0, 3, 3, 4, 3, 4},	// 14 quadruple chow
		{1, 2, 1, 2, 1, 2, 1, 3, 1, 3, 1, 3, 1, 4, 1, 4, 1, 4, 1, 5, 1, 5, 1, 5, 3, 0, 3, 0},	// 15 four pure shifted pungs
		{2, 0, 2, 1, 2, 2, 2, 1, 2, 2, 2, 3, 2, 2, 2, 3, 2, 4, 2, 3, 2, 4, 2, 5, 3, 6, 3, 6},	// 16 four pure shifted chows, shifted by one
		{0, 0, 0, 1, 0, 2, 0, 2, 0, 3, 0, 4, 0, 4, 0, 5, 0, 6, 0, 6, 0, 7, 0, 8, 1, 8, 1, 8},	// 16 four pure shifted chows, shifted by two
		{0, 2, 0, 2, 0, 2, 1, 6, 1, 6, 1, 6, 3, 1, 3, 1, 3, 1, 2, 3, 2, 4, 2, 5, 3, 4, 3, 4},	// 17 three kongs (three shown as kongs)
		{0, 0, 0, 0, 0, 0, 1, 8, 1, 8, 1, 8, 3, 0, 3, 0, 3, 0, 3, 5, 3, 5, 3, 5, 2, 0, 2, 0}	// 18 all terminals and honours
	};
}
