package unnamed;

/**
 * Layout and timing constants for a 240x320 screen. Seats are 0 at the bottom (the player), then
 * 1 on the right, 2 at the top and 3 on the left.
 */
public interface GameConstants {
	/**
	 * Centre of each seat's portrait and of its frame, both drawn with anchor 3. The portraits sit
	 * in the corners of the table inside the four hands; animations play 28 below the centre.
	 */
	public final int[][] seatPositions = {{56, 246}, {180, 246}, {180, 62}, {56, 62}};
	/**
	 * Top-left of a seat's 28x14 wind label, relative to seatPositions, when hands are not
	 * compact: beside the portrait, toward the middle of the table.
	 */
	public final int[][] MARKER_OFFSET = {{20, 14}, {-48, 14}, {-48, -28}, {20, -28}};
	/**
	 * Wind label offset from seatPositions in compact mode, the same for every seat: across the
	 * lower part of the portrait.
	 */
	public final int[] COMPACT_MARKER_OFFSET = {-14, 14};
	/**
	 * Source x and y of the 28x14 label for each wind code 0-3, stacked in one column.
	 */
	public final int[][] WIND_LABEL_CLIP = {{0, 0}, {0, 14}, {0, 28}, {0, 42}};
	/**
	 * Top-left of each seat's discard pile. Seats 0 and 2 lay rows of 8 and seats 1 and 3 rows of
	 * 5, 16 apart, each row 26 lower than the last.
	 */
	public final int[][] discardPileOrigins = {{54, 196}, {119, 114}, {54, 36}, {37, 114}};
	/**
	 * Where a seat's newest discard is shown (a 17x26 tile, top-left), between its hand and the
	 * middle of the table. The win animation plays at +(9, 26), the tile's bottom centre.
	 */
	public final int[][] lastDiscardPositions = {{110, 176}, {150, 142}, {110, 108}, {70, 142}};
	/**
	 * Top-left of each seat's drawn tile. Seat 0's sits 8 right of its 13-tile row at y 276.
	 */
	public final int[][] newTilePosition = {{221, 276}, {223, 8}, {0, 34}, {36, 250}};
	/**
	 * Centre (anchor 3) of the call icon for each seat.
	 */
	public final int[][] actionIconPosition = {{120, 232}, {176, 160}, {120, 80}, {64, 160}};
	/**
	 * Source x and y of the 14x14 digits 0-9 in the counter image.
	 */
	public final int[][] DIGIT_CLIPS = {{0, 42}, {14, 42}, {28, 42}, {42, 42}, {0, 56}, {14, 56}, {28, 56}, {42, 56}, {0, 70}, {14, 70}};
	/**
	 * Source x and y of the 13x18 faces of the 13-tile row on the title (13 cells of the face
	 * sheet, 13 * col by 18 * row): 1 and 9 of each suit, then the seven honours.
	 */
	public final int[][] TILE_FACE_OFFSETS = {{0, 0}, {104, 0}, {0, 18}, {104, 18}, {0, 36}, {104, 36}, {0, 54}, {13, 54}, {26, 54}, {39, 54}, {52, 54}, {65, 54}, {78, 54}};
	/**
	 * Title layout, one row per opening actor in the order actorPositions uses: [0]-[2] sprites
	 * {x, y, target y, step}, [3] the flash region {x, y, w, h}, [4] sprite 4, [5] curtains {top y,
	 * bottom y, step}, [6] emblem, [7] logo, [8] tile row backs and [9] its faces. The sprites move
	 * inside the screen: MicroEmulator's drawRGB does not clip.
	 */
	public final int[][] TITLE_LAYOUT = {{20, 0, 0, 2}, {140, 260, 0, 2}, {80, 0, 100, 5}, {15, 146, 209, 26}, {0, 0}, {-52, 320, 4}, {96, 56}, {30, 100}, {15, 146}, {17, 152}};
	/**
	 * Opening frame windows {first, last}. The opening runs frames 0 to 159; the tile row fades in
	 * from frame 137 and the full title row shows from TITLE_LOGO_FRAMES[0].
	 */
	public final int[] SPRITE0_MOVE_FRAMES = {0, 29};
	public final int[] SPRITE1_MOVE_FRAMES = {10, 39};
	public final int[] SPRITE2_MOVE_FRAMES = {20, 59};
	/**
	 * Two white flashes, {first, last, first, last}; both read FLASH_ALPHAS from their start.
	 */
	public final int[] FLASH_FRAMES = {52, 59, 104, 111};
	public final int[] LOGO_FLASH_FRAMES = {80, 87};
	/**
	 * [0] the logo starts to fade in, [1] the logo image is drawn from this frame.
	 */
	public final int[] LOGO_FRAMES = {88, 100};
	public final int[] REGION_FLASH_FRAMES = {120, 127};
	public final int[] TILE_ROW_FRAMES = {112, 149};
	public final int[] TITLE_LOGO_FRAMES = {150, 159};
	public final int CURTAIN_START_FRAME = 128;
	/**
	 * Overlay alpha for each frame of a flash window, one entry per frame: white fading out.
	 */
	public final int[] FLASH_ALPHAS = {255, 224, 192, 160, 128, 96, 64, 32};
	public final int[] REGION_FLASH_ALPHAS = {255, 224, 192, 160, 128, 96, 64, 32};
	public final int[] LOGO_FLASH_ALPHAS = {255, 224, 192, 160, 128, 96, 64, 32};
	/**
	 * Panel slide metrics {lower limit, resting y of the lower band, step}; only row 5 is read.
	 * The panels move half a step per call, so the top band goes from -52 to 0 in 13 calls.
	 */
	public final int[][] slideMetrics = {{-52, 268, 8}, {-52, 268, 8}, {-52, 268, 8}, {-52, 268, 8}, {-52, 268, 8}, {-52, 268, 8}};
	/**
	 * Text box {x, y, w, h} inside the frame filled at (25, 89, 190, 156): the clip of scrolled
	 * text, and [2] the wrap width.
	 */
	public final int[] textBox = {30, 92, 180, 150};
	/**
	 * Text wrap widths; [2] is the tutorial dialog's.
	 */
	public final int[] wrapWidths = {200, 200, 200};
	/**
	 * Number of strings in each of the ten sections of /str/tu.bin.
	 */
	public final int[] tutorialSectionLengths = {2, 9, 18, 17, 36, 11, 9, 24, 2, 4};
	/**
	 * Top-left of the speech bubble of seats 1-3 (seat 0 has none); text starts at +(12, 24).
	 */
	public final int[][] bubblePos = {{0, 0}, {20, 168}, {20, 92}, {72, 92}};
	/**
	 * Top and bottom arrow y of the achievement list, whose five 22-pixel rows show from y 64.
	 */
	public final int[] listArrowY = {54, 184};
	/**
	 * Start y of the two bars of the slide at the end of a hand (screen 9), off screen as the level
	 * intro's: the lower bar slides up to 261, the upper one down to 0. resetBarSlide copies it.
	 */
	public final int[] HAND_END_BARS_START = {320, -52};
	/**
	 * The six knitted layouts: columns 0-8 are the ranks (col) 0,3,6 / 1,4,7 / 2,5,8 of suits 0, 1
	 * and 2, one permutation per row, and columns 9-15 the seven honours.
	 */
	public final int[][] knittedLayouts = {
		{0, 3, 6, 1, 4, 7, 2, 5, 8, 0, 1, 2, 3, 4, 5, 6},
		{0, 3, 6, 2, 5, 8, 1, 4, 7, 0, 1, 2, 3, 4, 5, 6},
		{1, 4, 7, 0, 3, 6, 2, 5, 8, 0, 1, 2, 3, 4, 5, 6},
		{1, 4, 7, 2, 5, 8, 0, 3, 6, 0, 1, 2, 3, 4, 5, 6},
		{2, 5, 8, 0, 3, 6, 1, 4, 7, 0, 1, 2, 3, 4, 5, 6},
		{2, 5, 8, 1, 4, 7, 0, 3, 6, 0, 1, 2, 3, 4, 5, 6}};
	/**
	 * Suit (Tile.row) of each column of knittedLayouts.
	 */
	public final int[] knittedLayoutSuits = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3};
}
