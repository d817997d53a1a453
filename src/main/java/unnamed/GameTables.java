/*
 * Builds constant lookup tables once, at interface initialization, through the builder methods of
 * the nested class. faceHintBlocks and faceLevels hold one entry for each face index 0 to 39 and
 * are read side by side. levelSetups and levelSeatSetups hold 28 rows each, so one row index picks
 * a row in both. pungPatternFaces lists indices into the 40-entry tables. The fields are
 * implicitly static and final, which fixes each reference but not the array contents.
 */
package unnamed;

public interface GameTables {
	/**
	 * Initializers run once, in declaration order, when the interface is first initialized, so
	 * every reader shares these same arrays.
	 */
	public final int[] faceHintBlocks = Init.initFaceHintBlocks();
	public final int[][] levelSetups = Init.initLevelSetups();
	public final int[][] levelSeatSetups = Init.initLevelSeatSetups();
	public final int[] pungPatternFaces = Init.initPungPatternFaces();
	/**
	 * Has 40 entries, the same count as faceHintBlocks, and every value lies in 1 to 5.
	 */
	public final int[] faceLevels = new int[] {4, 3, 3, 5, 4, 4, 3, 3, 5, 2, 4, 3, 3, 4, 4, 5, 3, 2, 3, 3, 3, 3, 2, 4, 3, 2, 5, 3, 4, 2, 2, 1, 5, 5, 2, 4, 2, 2, 2, 2};

	/**
	 * The builders stand in a class of their own: MicroEmulator's MIDlet class loader rewrites the
	 * game's classes with ASM 3, which turns a call to an interface's static method into a class
	 * method reference that the JVM rejects when the interface is initialized.
	 */
	static final class Init {
	
	/**
	 * Builds 40 entries, matching faceLevels. Every index not set below stays 0, and the set values
	 * are 1 to 3.
	 */
	static int[] initFaceHintBlocks() {
		// New int arrays are zero-filled, so only hinted faces need a store; faces 33 to 39 all
		// get 3, and of the rest only 5, 19, 24 and 31 get 2.
		int[] values = new int[40];
		values[0] = 1;
		values[4] = 1;
		values[5] = 2;
		values[11] = 1;
		values[13] = 1;
		values[18] = 1;
		values[19] = 2;
		values[23] = 1;
		values[24] = 2;
		values[28] = 1;
		values[30] = 1;
		values[31] = 2;
		values[33] = 3;
		values[34] = 3;
		values[35] = 3;
		values[36] = 3;
		values[37] = 3;
		values[38] = 3;
		values[39] = 3;
		return values;
	}
	
	/**
	 * Builds 28 rows of 10 ints. Rows 0 to 8 and 23 are set field by field, so skipped columns
	 * stay 0: row 0 has 0 in columns 0, 4 and 9, and row 5 has 0 in columns 3, 8 and 9.
	 */
	static int[][] initLevelSetups() {
		int[][] table = new int[28][];
		int[] record0 = new int[10];
		// Columns 1 to 3 of every row hold values from 0 to 39, so they fit as indices into the
		// 40-entry face tables.
		record0[1] = 19;
		record0[2] = 5;
		record0[3] = 31;
		record0[5] = 8;
		record0[6] = 300;
		record0[7] = 300;
		// Column 8 either repeats one of columns 1 to 3 of its row (here 31, as column 3) or holds
		// 50 or more; 51 to 61 each occur once, in row order.
		record0[8] = 31;
		table[0] = record0;
		int[] record1 = new int[10];
		record1[1] = 32;
		record1[2] = 7;
		record1[3] = 19;
		record1[4] = 1;
		record1[5] = 8;
		record1[6] = 300;
		record1[7] = 300;
		record1[8] = 50;
		table[1] = record1;
		int[] record2 = new int[10];
		record2[0] = 1;
		record2[1] = 19;
		record2[2] = 10;
		record2[3] = 15;
		record2[4] = 2;
		record2[5] = 8;
		record2[6] = 300;
		record2[7] = 300;
		record2[8] = 50;
		table[2] = record2;
		int[] record3 = new int[10];
		record3[0] = 2;
		record3[1] = 5;
		record3[2] = 7;
		record3[3] = 32;
		record3[4] = 1;
		record3[5] = 8;
		record3[6] = 300;
		record3[7] = 300;
		record3[8] = 7;
		table[3] = record3;
		int[] record4 = new int[10];
		record4[0] = 3;
		record4[1] = 5;
		record4[2] = 8;
		record4[3] = 3;
		record4[4] = 2;
		record4[5] = 8;
		record4[6] = 300;
		record4[7] = 300;
		record4[8] = 8;
		table[4] = record4;
		int[] record5 = new int[10];
		record5[0] = 3;
		record5[1] = 5;
		record5[2] = 10;
		record5[4] = 3;
		record5[5] = 16;
		record5[6] = 500;
		record5[7] = 500;
		table[5] = record5;
		int[] record6 = new int[10];
		record6[0] = 3;
		record6[1] = 25;
		record6[2] = 26;
		record6[3] = 24;
		record6[4] = 2;
		record6[5] = 8;
		record6[6] = 300;
		record6[7] = 300;
		record6[8] = 25;
		table[6] = record6;
		int[] record7 = new int[10];
		record7[0] = 3;
		record7[1] = 26;
		record7[2] = 23;
		record7[3] = 27;
		record7[4] = 2;
		record7[5] = 8;
		record7[6] = 300;
		record7[7] = 300;
		record7[8] = 51;
		table[7] = record7;
		int[] record8 = new int[10];
		record8[0] = 3;
		record8[1] = 13;
		record8[2] = 35;
		record8[3] = 18;
		record8[4] = 4;
		record8[5] = 8;
		record8[6] = 300;
		record8[7] = 300;
		record8[8] = 35;
		table[8] = record8;
		// In all rows, column 9 is 0 for rows 0 to 8, 1 for rows 9 to 19 and 2 for rows 20 to 27.
		// Column 5 is 4, 8 or 16, with column 7 at 100, 300 or 500 to match. Column 6 never
		// exceeds column 7, as with 250 against 300 here.
		table[9] = new int[]{30, 13, 19, 2, 5, 8, 250, 300, 2, 1};
		table[10] = new int[]{9, 37, 36, 38, 4, 8, 300, 300, 52, 1};
		table[11] = new int[]{9, 24, 19, 38, 4, 8, 300, 300, 38, 1};
		table[12] = new int[]{9, 14, 15, 5, 6, 8, 250, 300, 50, 1};
		table[13] = new int[]{12, 20, 21, 22, 4, 8, 300, 300, 53, 1};
		table[14] = new int[]{12, 23, 13, 5, 6, 16, 500, 500, 50, 1};
		table[15] = new int[]{12, 23, 13, 30, 4, 4, 100, 100, 30, 1};
		table[16] = new int[]{14, 3, 16, 9, 7, 4, 100, 100, 54, 1};
		table[17] = new int[]{14, 10, 12, 17, 8, 8, 300, 300, 55, 1};
		table[18] = new int[]{31, 12, 1, 6, 9, 8, 300, 300, 56, 1};
		table[19] = new int[]{31, 29, 28, 10, 10, 4, 100, 100, 57, 1};
		table[20] = new int[]{32, 19, 28, 15, 11, 16, 500, 500, 58, 2};
		table[21] = new int[]{20, 13, 14, 4, 12, 16, 500, 500, 14, 2};
		table[22] = new int[]{21, 13, 11, 4, 12, 16, 500, 500, 11, 2};
		// Row 23 leaves column 1 at 0 but shares columns 0 and 4 to 7 (33, 4, 16, 450, 500) with
		// rows 24 to 27.
		int[] record23 = new int[10];
		record23[0] = 33;
		record23[2] = 18;
		record23[3] = 23;
		record23[4] = 4;
		record23[5] = 16;
		record23[6] = 450;
		record23[7] = 500;
		record23[8] = 18;
		record23[9] = 2;
		table[23] = record23;
		table[24] = new int[]{33, 33, 34, 39, 4, 16, 450, 500, 59, 2};
		table[25] = new int[]{33, 13, 4, 23, 4, 16, 450, 500, 60, 2};
		table[26] = new int[]{33, 32, 15, 3, 4, 16, 450, 500, 32, 2};
		table[27] = new int[]{33, 5, 19, 24, 4, 16, 450, 500, 61, 2};
		return table;
	}
	
	/**
	 * Builds 28 rows of 8 ints, the same count as levelSetups. Column 1 is always 6. Column 0 never
	 * rises from one row to the next: it goes 4, 3, 2, 1, then 0 from row 21 on.
	 */
	static int[][] initLevelSeatSetups() {
		// Rows 0, 1 and 21 to 27 are set field by field, so skipped columns stay 0; rows 23, 24,
		// 25 and 27 come out as 0, 6, 0, 4, 0, 4, 0, 4.
		int[][] table = new int[28][];
		int[] row0 = new int[8];
		row0[0] = 4;
		row0[1] = 6;
		row0[2] = 2;
		row0[3] = 4;
		row0[4] = 2;
		row0[5] = 4;
		row0[7] = 1;
		table[0] = row0;
		int[] row1 = new int[8];
		row1[0] = 4;
		row1[1] = 6;
		row1[2] = 3;
		row1[3] = 5;
		row1[5] = 2;
		row1[7] = 2;
		table[1] = row1;
		table[2] = new int[]{3, 6, 2, 3, 2, 3, 2, 3};
		table[3] = new int[]{3, 6, 3, 3, 3, 2, 3, 2};
		table[4] = new int[]{3, 6, 2, 3, 2, 3, 2, 3};
		table[5] = new int[]{3, 6, 3, 2, 3, 2, 3, 2};
		table[6] = new int[]{3, 6, 3, 3, 3, 3, 3, 3};
		table[7] = new int[]{3, 6, 3, 3, 3, 3, 3, 3};
		table[8] = new int[]{3, 6, 3, 4, 3, 4, 3, 4};
		table[9] = new int[]{3, 6, 2, 4, 2, 4, 2, 3};
		table[10] = new int[]{3, 6, 3, 2, 3, 2, 3, 2};
		table[11] = new int[]{2, 6, 3, 3, 3, 3, 3, 3};
		table[12] = new int[]{2, 6, 3, 3, 3, 3, 2, 4};
		table[13] = new int[]{2, 6, 3, 3, 3, 3, 3, 3};
		table[14] = new int[]{2, 6, 2, 4, 2, 4, 3, 3};
		table[15] = new int[]{2, 6, 3, 4, 3, 4, 3, 4};
		table[16] = new int[]{2, 6, 3, 3, 3, 3, 3, 3};
		table[17] = new int[]{2, 6, 2, 4, 3, 3, 3, 3};
		table[18] = new int[]{2, 6, 3, 2, 2, 4, 2, 4};
		table[19] = new int[]{2, 6, 3, 2, 3, 2, 2, 4};
		table[20] = new int[]{1, 6, 4, 2, 4, 2, 4, 2};
		int[] row21 = new int[8];
		row21[1] = 6;
		row21[2] = 3;
		row21[3] = 3;
		row21[4] = 3;
		row21[5] = 3;
		row21[6] = 4;
		row21[7] = 2;
		table[21] = row21;
		int[] row22 = new int[8];
		row22[1] = 6;
		row22[2] = 4;
		row22[3] = 3;
		row22[4] = 4;
		row22[5] = 3;
		row22[6] = 3;
		row22[7] = 3;
		table[22] = row22;
		int[] row23 = new int[8];
		row23[1] = 6;
		row23[3] = 4;
		row23[5] = 4;
		row23[7] = 4;
		table[23] = row23;
		int[] row24 = new int[8];
		row24[1] = 6;
		row24[3] = 4;
		row24[5] = 4;
		row24[7] = 4;
		table[24] = row24;
		int[] row25 = new int[8];
		row25[1] = 6;
		row25[3] = 4;
		row25[5] = 4;
		row25[7] = 4;
		table[25] = row25;
		int[] row26 = new int[8];
		row26[1] = 6;
		row26[2] = 5;
		row26[3] = 3;
		row26[5] = 5;
		row26[7] = 5;
		table[26] = row26;
		int[] row27 = new int[8];
		row27[1] = 6;
		row27[3] = 4;
		row27[5] = 4;
		row27[7] = 4;
		table[27] = row27;
		return table;
	}
	
	/**
	 * Builds 14 strictly ascending values, all below 40, so each fits as an index into faceHintBlocks or
	 * faceLevels. Entry 0 stays 0.
	 */
	static int[] initPungPatternFaces() {
		// Every face below 31 with a nonzero faceHintBlocks value appears here, face 0 through the
		// untouched entry 0, while faces 25, 26 and 29 appear here with a hint value of 0.
		int[] values = new int[14];
		values[1] = 4;
		values[2] = 5;
		values[3] = 11;
		values[4] = 13;
		values[5] = 18;
		values[6] = 19;
		values[7] = 23;
		values[8] = 24;
		values[9] = 25;
		values[10] = 26;
		values[11] = 28;
		values[12] = 29;
		values[13] = 30;
		return values;
	}
	}
}
