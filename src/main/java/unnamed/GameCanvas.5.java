package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
	implements Runnable, GameLayout, RepaintListener {
    public boolean needsRedraw;
    public boolean loaded;
    public boolean running = true;
    public long blinkTimer;
    public long lastTime;
    public int frameCount = 0;
    public int keyState = 0;
    public int keyPressed = 0;
    public int keyLast = 0;
    public String[] hintTexts = new String[2];
    public Image[] iconImages = new Image[2];
    public int[] frameTimes = new int[2];
    public MahjongTable game;
    public static Random random;
    public Image backA;
    public Image backB;
    public Image bgFrameC;
    public Image bottomImage;
    public Image overlayImage;
    public Image frameImage;
    public int stage;
    public Image panelImage;
    public Image callPatternImage;
    public Image buttonImage;
    public Image boneArrowImage;
    public Image arrowImage;
    public Image[] tileImages;
    public Image bannerImage;
    public Image[] softkeyImages;
    public Image dividerImage;
    public Image bottomWordsImage;
    public Image bgImage;
    public Image wakuImage;
    public Image boneFaceImage;
    public Image tileImage;
    public Image cursorImage;
    public String[] menuItems;
    public int menuIndex = 0;
    public Image arrowImage2;
    public String[] resourcePaths;
    public Image bgBox;
    public Image[] pieceImages;
    public Image boardImage;
    public Image arrowImage3;
    public Image[] sidelineImages;
    public Image arrowImage4;
    public Image charKuang1Image;
    public Image cellImage;
    public byte gameMode;
    public int timer;
    public Image logoImage;
    public Image hudImage;
    public Image buhuaImage;
    public FrameAnimator menu;
    public Effect effect;
    public FadingSprite[] sprites;
    public int animFrame;
    public Image boardBackground;
    public int[][] actorPositions;
    public Image markerImage;
    public int[] scoreValues;
    public int turn;
    public int page = 0;
    public static Image copyImage;
    public static Image logoImage2;
    public TextFont charMenu;
    public TextFont bigFont;
    public TextFont bigFont2;
    public Image iconA;
    public Image aboutImage;
    public int listCursor;
    public Image aboutBackground;
    public int[] optionValues;
    public Image helpImage;
    public Image helpItemsImage;
    public Actor[] actors;
    public int cursorIndex;
    public int[] flags;
    public Image gaugeImage;
    public String[] infoTexts;
    public byte panelState;
    public Image[] dotImages;
    public Image[] bgLayers;
    public int[] choices;
    public byte[] flags3;
    public int[] statCounts;
    public String[] listItems;
    public Image[] badges;
    public String[] faceLabels;
    public boolean interrupted;
    public String[] dialogTexts;
    public String[] chStrings;
    public String[] labelTexts;
    public String[] buttonTexts;
    public String[] hints;
    public String[] lbStrings;
    public Entry[] entries;
    public Pane dialog;
    public Entry cursor;
    public Pane panel;
    public boolean restartPending;
    public int listScroll;
    public Image[] curtainImages;
    public int curtainX = 0;
    public int curtainY = 0;
    public int curtainX2 = 0;
    public int curtainY2 = 0;
    public int screenId = 21;

    private void setLabel(String s, int i) {
	// Index 0 is the left label and index 1 the right. Zeroing frameTimes switches that side back
	// to text.
	hintTexts[i] = s;
	frameTimes[i] = 0;
    }

    private void clearLabel(int i) {
	iconImages[i] = null;
	hintTexts[i] = "";
	frameTimes[i] = 0;
    }

    private void pollInput() {
	keyState = frameCount;
	// A bit counts as pressed only on the poll where it goes from up to down. For example, keyLast
	// 0x20 and keyState 0x1020 give keyPressed 0x1000, so a held key fires once rather than every
	// frame.
	keyPressed = ~keyLast & keyState;
	keyLast = keyState;
	if (screenId != 999) {
	    // left soft key, fire or key 5 / right soft key
	    if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
		SplashScreen.requestStart();
		return;
	    }
	    if (isPressed(262144))
		SplashScreen.requestContinue();
	}
    }

    private boolean isHeld(int i) {
	if ((keyState & i) != 0)
	    return true;
	return false;
    }

    public final boolean isPressed(int i) {
	if ((keyPressed & i) != 0)
	    return true;
	return false;
    }

    private void clearInput() {
	keyState = 0;
	keyPressed = 0;
	keyLast = 0;
    }

    private void drawLabels(Graphics g) {
	g.setColor(0x00ffffff);
	// A value of 1 in frameTimes selects the icon; anything else draws the text. Anchor 36 is
	// BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
	if (frameTimes[0] == 1) {
	    GfxUtil.drawImage(g, iconImages[0], 1, 319, 36, 0);
	} else {
	    g.drawString(hintTexts[0], 1, 319, Graphics.LEFT | Graphics.BOTTOM);
	}
	if (frameTimes[1] == 1) {
	    GfxUtil.drawImage(g, iconImages[1], 239, 319, 40, 0);
	} else {
	    g.drawString(hintTexts[1], 239, 319,
			 Graphics.BOTTOM | Graphics.RIGHT);
	}
    }

    private void clearAndDrawLabels(Graphics g) {
	// The clip is reset first so the black fill covers the whole screen whatever clip was left by
	// earlier drawing.
	g.setClip(0, 0, 240, 320);
	g.setColor(0);
	g.fillRect(0, 0, 240, 320);
	drawLabels(g);
    }

    public final void showNotify() {
	if (screenId == 21) {
	    SplashScreen.resume();
	    return;
	}
	if (screenId == 11)
	    AudioPlayer.getInstance().play(5, true);
	if (game != null)
	    game.lastUpdateTime = System.currentTimeMillis();
    }

    public final void hideNotify() {
	if (screenId != 21 && screenId != 22) {
	    if (screenId != 0 && screenId != 21)
		interrupted = true;
	    AudioPlayer.getInstance().stop();
	    // keyLast is zeroed as well, so a key that is still set in frameCount will count as a
	    // fresh press on the next poll.
	    clearInput();
	    // Screens 4 and 200 pause the game. Screens 201 and 202 only stop audio and clear input.
	    // Every other screen goes through onInterrupt.
	    if (screenId != 4 && screenId != 200) {
		if (screenId != 201 && screenId != 202)
		    onInterrupt();
		return;
	    }
	    pauseGame();
	    return;
	}
	// Screens 21 and 22 skip all of the above and only pause the splash.
	SplashScreen.pause();
    }

    // each key sets its own bit in the raw key state
    public final void keyPressed(int keyCode) {
	switch (keyCode) {
	case -10:
	    return;
	case -7:
	    frameCount |= 0x40000;
	    return;
	case -6:
	    frameCount |= 0x20000;
	    return;
	case 35:
	    frameCount |= 0x800;
	    return;
	case 42:
	    frameCount |= 0x400;
	    return;
	case 48:
	    frameCount |= 1;
	    return;
	case 49:
	    frameCount |= 2;
	    return;
	case 50:
	    frameCount |= 4;
	    return;
	case 51:
	    frameCount |= 8;
	    return;
	case 52:
	    frameCount |= 0x10;
	    return;
	case 53:
	    frameCount |= 0x20;
	    return;
	case 54:
	    frameCount |= 0x40;
	    return;
	case 55:
	    frameCount |= 0x80;
	    return;
	case 56:
	    frameCount |= 0x100;
	    return;
	case 57:
	    frameCount |= 0x200;
	    return;
	default:
	    switch (getGameAction(keyCode)) {
	    case 1:
		frameCount |= 0x1000;
		return;
	    case 2:
		frameCount |= 0x2000;
		return;
	    case 5:
		frameCount |= 0x4000;
		break;
	    case 6:
		frameCount |= 0x8000;
		return;
	    case 8:
		frameCount |= 0x10000;
		return;
	    default:
		break;
	    }
	    return;
	}
    }

    /**
     * This must clear exactly the bit that keyPressed sets for the same code. Any mismatch leaves
     * that bit stuck on in the raw state.
     */
    public final void keyReleased(int keyCode) {
	switch (keyCode) {
	case -10:
	    return;
	case -7:
	    frameCount &= ~0x40000;
	    return;
	case -6:
	    frameCount &= ~0x20000;
	    return;
	case 35:
	    frameCount &= ~0x800;
	    return;
	case 42:
	    frameCount &= ~0x400;
	    return;
	case 48:
	    frameCount &= ~1;
	    return;
	case 49:
	    frameCount &= ~2;
	    return;
	case 50:
	    frameCount &= ~4;
	    return;
	case 51:
	    frameCount &= ~8;
	    return;
	case 52:
	    frameCount &= ~0x10;
	    return;
	case 53:
	    frameCount &= ~0x20;
	    return;
	case 54:
	    frameCount &= ~0x40;
	    return;
	case 55:
	    frameCount &= ~0x80;
	    return;
	case 56:
	    frameCount &= ~0x100;
	    return;
	case 57:
	    frameCount &= ~0x200;
	    return;
	default:
	    switch (getGameAction(keyCode)) {
	    case 1:
		frameCount &= ~0x1000;
		return;
	    case 2:
		frameCount &= ~0x2000;
		return;
	    case 5:
		frameCount &= ~0x4000;
		break;
	    case 6:
		frameCount &= ~0x8000;
		return;
	    case 8:
		frameCount &= ~0x10000;
		return;
	    default:
		break;
	    }
	    return;
	}
    }

    public static int randomBelow(int i) {
	// The divisor must be positive: zero throws ArithmeticException, and random must already be
	// assigned.
	return Math.abs(random.nextInt()) % i;
    }

    /**
     * This returns a value from i up to j - 1, so j must exceed i. For example, randomBetween(1,
     * 11) yields 1 to 10.
     */
    public static int randomBetween(int i, int j) {
	return i + randomBelow(j - i);
    }

    private void updateGame() {
	if (game == null) {
	    game = new MahjongTable(this);
	    game.init();
	}
	// The restart request is consumed once, after any lazy creation and before this frame's
	// update.
	if (restartPending) {
	    game.restart();
	    restartPending = false;
	}
	game.update();
    }

    private void releaseSomeImages() {
	bgFrameC = null;
	panelImage = null;
	callPatternImage = null;
	buttonImage = null;
	boneArrowImage = null;
	arrowImage = null;
	dividerImage = null;
	labelTexts = null;
	entries = null;
	dialog = null;
	cursor = null;
	panel = null;
	hudImage = null;
	buhuaImage = null;
	bannerImage = null;
	hints = null;
	System.gc();
    }

    private void releaseCoreImages() {
	backA = null;
	backB = null;
	// Dropping game makes the next updateGame build and init a new MahjongTable.
	game = null;
	releaseSomeImages();
    }

    private void releaseMenuImages() {
	bgBox = null;
	pieceImages = null;
	boardImage = null;
	arrowImage3 = null;
	arrowImage4 = null;
	charKuang1Image = null;
	cellImage = null;
	iconA = null;
	softkeyImages = null;
	bottomWordsImage = null;
    }

    private void releaseTextList() {
	lbStrings = null;
	releaseNames();
    }

    private void releaseNames() {
	chStrings = null;
    }

    private void releaseMapImages() {
	bgImage = null;
	wakuImage = null;
	cursorImage = null;
    }

    private void releaseBoxImages() {
	bgBox = null;
	wakuImage = null;
	gaugeImage = null;
	dotImages = null;
    }

    private void releaseIcons() {
	bgLayers = null;
	arrowImage3 = null;
	sidelineImages = null;
	badges = null;
	faceLabels = null;
	dividerImage = null;
    }

    private void releaseSceneImages() {
	helpImage = null;
	bottomImage = null;
	arrowImage3 = null;
	sidelineImages = null;
	bigFont2 = null;
    }

    private void releaseBannerImages() {
	bgBox = null;
	arrowImage3 = null;
	bottomImage = null;
	arrowImage2 = null;
	cursorImage = null;
    }

    /**
     * Screen ids not listed here release nothing.
     */
    private void releaseForScreen(int i) {
	switch (i) {
	case 30:
	case 40:
	    releaseMapImages();
	    return;

	case 51:
	    releaseBannerImages();
	    break;

	case 82:
	    releaseSceneImages();
	    return;

	case 4:
	    releaseCoreImages();
	    return;

	case 5:
	case 6:
	    releaseSomeImages();
	    return;

	case 71:
	case 73:
	case 74:
	    releaseMenuImages();
	    return;

	case 50:
	case 70:
	    releaseMenuImages();
	    releaseTextList();
	    return;

	case 60:
	case 61:
	case 62:
	    releaseBoxImages();
	    return;

	case 63:
	case 65:
	    releaseBoxImages();
	    releaseIcons();
	    return;
	}
    }

    private void loadBaseImages() {
	try {
	    if (bgImage == null)
		bgImage = Image.createImage("/ui/bg.png");
	    if (wakuImage == null)
		wakuImage = Image.createImage("/ui/waku.png");
	    if (boneFaceImage == null)
		boneFaceImage = Image.createImage("/ui/bone_face.png");
	    // Unlike the other images, the tile sheet is always reloaded because its path comes from
	    // resourcePaths[0]. Nulling it first lets the old sheet be collected before the new one is
	    // allocated.
	    tileImage = null;
	    tileImage = Image.createImage(resourcePaths[0]);
	    if (copyImage == null)
		copyImage = Image.createImage("/tl/copy.png");
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
    }

    private void loadMenuImages() {
	try {
	    if (cursorImage == null)
		cursorImage = Image.createImage("/menu/menu_select.png");
	    arrowImage2 = null;
	    arrowImage2 = Image.createImage("/menu/smallarrow.png");
	} catch (IOException ioexception) {
	    ioexception.printStackTrace();
	}
    }

    private void buildMenuItems(byte status) {
	menuItems = null;
	// Status 0 takes dialogTexts 1 to 7 and status 1 takes 8 to 10. Any other status leaves
	// menuItems null.
	if (status == 0) {
	    menuItems = new String[7];
	    for (byte b = 0; b < menuItems.length; b++)
		menuItems[b] = dialogTexts[1 + b];
	    return;
	}
	if (status == 1) {
	    menuItems = new String[3];
	    for (byte b = 0; b < menuItems.length; b++)
		menuItems[b] = dialogTexts[8 + b];
	    return;
	}
    }

    private void drawScrollingBg(Graphics g) {
	GfxUtil.drawImage(g, bgImage, 0, page, 0, 0);
	GfxUtil.drawImage(g, bgImage, 0, page + 210, 0, 0);
	GfxUtil.drawImage(g, bgImage, 0, page + 420, 0, 0);
	// The copies are 210 apart. Stepping page from 0 down to -210 by 2 and then snapping back to 0
	// makes the loop seamless, since both ends show the same picture.
	if (page > -210)
	{
	    page -= 2;
	} else {
	    page = 0;
	}
    }

    private void drawCurtain(Graphics g) {
	if (curtainX == -230)
	    curtainY = (randomBetween(1, 11) * 320) / 8;
	if (curtainX2 == -140) {
	    curtainY2 = (randomBetween(1, 11) * 320) / 8;
	    // There is one re-roll only, so the two strips can still land on the same row.
	    if (curtainY == curtainY2)
		curtainY2 = (randomBetween(1, 11) * 320) / 8;
	}
	GfxUtil.drawImage(g, curtainImages[0], curtainX, curtainY, 0, 0);
	// Each strip moves 2 right and 1 up per frame. Once x reaches 240 it jumps back to its start,
	// and that exact value triggers the next row pick above.
	if (curtainX < 240) {
		curtainX += 2;
		curtainY--;
	} else {
		curtainX = -230;
	}
	GfxUtil.drawImage(g, curtainImages[1], curtainX2, curtainY2, 0, 0);
	if (curtainX2 < 240) {
		curtainX2 += 2;
		curtainY2--;
	} else {
		curtainX2 = -140;
	}
    }

    private void drawTitleBar(Graphics g) {
	GfxUtil.drawImageRegion(g, 0, 0, wakuImage, 0, 0, 240, 52, 0);
	GfxUtil.drawImageRegion(g, 0, 268, wakuImage, 0, 52, 240, 52, 0);
    }

    private void drawGridCells(Graphics g, boolean flag) {
	int i = 146;
	if (!flag)
	    i = GameLayout.rowPositions[8][1];

	for (byte b = 0; b < 13; b++) {
	    // Tiles are 17 wide on a 16 pixel stride, so neighbours overlap by 1. Each face is inset 2
	    // right and 6 down.
	    GfxUtil.drawImageRegion(g,15 + 16 * b, i, tileImage, 0, 0, 17, 26, 0);
	    GfxUtil.drawImageRegion(g,15 + 16 * b + 2, i + 6, boneFaceImage,
			     GameLayout.boneOffsets[b][0], GameLayout.boneOffsets[b][1],13,18, 0);
	}
    }

    private void drawGridCellsN(Graphics g, int i) {
	// i must not exceed the number of rows in boneOffsets.
	for (byte b = 0; b < i; b++) {
	    GfxUtil.drawImageRegion(g,15 + 16 * b, 146, tileImage, 0, 0, 17, 26, 0);
	    GfxUtil.drawImageRegion(g,15 + 16 * b + 2, 152, boneFaceImage,
			     GameLayout.boneOffsets[b][0], GameLayout.boneOffsets[b][1],13,18, 0);
	}
    }

    private void drawBlinkText(Graphics g) {
	// The text shows for 500 ms, then hides for 500 ms.
	if ((blinkTimer / 500L) % 2L == 0L)
	    GfxUtil.drawBitmapText(g, dialogTexts[0], 120, 236, charMenu, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawBottomWords(Graphics g, int i, int j) {
	try {
	    if (bottomWordsImage == null)
		bottomWordsImage = Image.createImage("/ui/bottom_words.png");
	} catch (IOException ioexception) {
	    ioexception.printStackTrace();
	}
	// The left word appears only for 7. For 11 and 12, the right word comes from different rows of
	// the same sheet.
	if (i == 7)
		GfxUtil.drawImageRegion(g, 1, 305, bottomWordsImage, 0, 14, 28, 14, 0);
	if (j == 11)
		GfxUtil.drawImageRegion(g,211, 305, bottomWordsImage, 28, 14, 28, 14, 0);
	if (j == 12)
		GfxUtil.drawImageRegion(g,211, 305, bottomWordsImage, 28, 70, 28, 14, 0);
    }

    private void drawTitleScreen(Graphics g) {
	drawScrollingBg(g);
	drawTitleBar(g);
    }

    private void drawMainMenu(Graphics g) {
	drawBackground2(g);
	drawTopBar(g);
	if (panelState == 1) {
		drawPanelA(g);
		drawMenuOptions(g);
		drawChoiceButtons(g, true, true, 1);
	}
    }

    private void drawMenuOptions(Graphics g) {
	GfxUtil.drawImageRegion(g, 72, 81, iconA, 0, 0, 96, 22, 0);
	// For example, menuIndex 0 gives y 120, just below the first text row at 115. Each row is 22
	// lower.
	GfxUtil.drawImage(g, cursorImage,120, 71 + 22 * (2 + menuIndex) + 5, 17, 0);
	GfxUtil.drawBitmapText(g, lbStrings[0], 120, 115, bigFont, Graphics.HCENTER | Graphics.TOP);
	GfxUtil.drawBitmapText(g, lbStrings[1], 120, 137, bigFont, Graphics.HCENTER | Graphics.TOP);
	GfxUtil.drawBitmapText(g, lbStrings[2], 120, 159, bigFont, Graphics.HCENTER | Graphics.TOP);
    }

    private void drawPanelScreen2(Graphics g) {
	drawBackground2(g);
	drawCells(g, choices);
	drawCursor(g);
	drawBorder(g, 0, 234);
	drawLabel(g,choices);
	drawPointer(g);
	drawTopBanner(g);
    }

    private void drawPictureScreen(Graphics g) {
	drawBackground2(g);
	if (panelState == 1) {
	    GfxUtil.drawImage(g, aboutImage, 120, 160, 3, 0);
	}
	drawTopBar(g);
    }

    private void drawHeaderBar(Graphics g) {
	GfxUtil.fillRect(g, 0, 14, 236, 215, 0xa79998);
	GfxUtil.drawImageRegion(g, 0, 0, gaugeImage, 0, 0, 81, 15, 0);
	GfxUtil.drawImageRegion(g,159, 0, gaugeImage, 0, 0, 81, 15, 8192);
	for (byte b = 0; b < 7; b++)
	    GfxUtil.drawImageRegion(g,0, 15 + 28 * b, gaugeImage, 0, 15, 10, 28, 0);
	// Seven 28 pixel side pieces reach from 15 to 211. This extra piece at 201 fills down to 229,
	// where the bottom edge starts.
	GfxUtil.drawImageRegion(g, 0, 201, gaugeImage, 0, 15, 10, 28, 0);
	GfxUtil.drawImageRegion(g, 0, 229, gaugeImage, 0, 43, 81, 5, 0);
	GfxUtil.drawImageRegion(g,159, 229, gaugeImage, 0, 43, 81, 5, 8192);
	for (byte b = 0; b < 7; b++)
	    GfxUtil.drawImageRegion(g,230, 15 + 28 * b, gaugeImage, 0, 15, 10, 28, 8192);
	GfxUtil.drawImageRegion(g,230, 201, gaugeImage, 0, 15, 10, 28, 8192);
	GfxUtil.drawImageRegion(g,81, 9, gaugeImage, 31, 9, 50, 6, 0);
	GfxUtil.drawImageRegion(g,131, 9, gaugeImage, 31, 9, 50, 6, 0);
	GfxUtil.drawImageRegion(g,81, 229, gaugeImage, 31, 43, 50, 5, 0);
	GfxUtil.drawImageRegion(g,131, 229, gaugeImage, 31, 43, 50, 5, 0);
    }

    private void drawListScreen(Graphics g) {
	drawBackground2(g);
	drawHeaderBar(g);
	drawBorder(g, 0, 234);
	drawTopBanner(g);
	GfxUtil.drawImageRegion(g,72, 20, iconA, 0, 22, 96, 22, 0);
	drawBlinkCursors(g,113, GameLayout.listOrigin[0], GameLayout.listOrigin[1], listCursor, 0, 22);
	drawScrollList(g);
	// Each list row has its description at lbStrings[26 + row].
	String[] as = GfxUtil.wrapText(lbStrings[(26 + listCursor)], 185);
	GfxUtil.drawLines(g, as, 120, 252, 2, 17);
    }

    private void drawScrollList(Graphics g) {
	// keep the selected row inside the five visible rows
	if (listScroll > listCursor) {
	    listScroll = listCursor;
	} else if (listScroll + 5 - 1 < listCursor) {
	    listScroll = listCursor - 5 + 1;
	}
	// All 23 rows are drawn and the clip hides those outside the window, so listItems needs at
	// least 23 entries.
	g.setClip(0, GameLayout.listOrigin[0] + 9 + 1, 240, 110);
	GfxUtil.drawImage(g, cursorImage, 120, 20 + 22 * (2 + listCursor) + 3 - 22 * listScroll, 17, 0);
	for (byte b = 0; b < 23; b++)
	    GfxUtil.drawBitmapText(g, listItems[b], 120, 64 + 22 * b + 0 - 22 * listScroll,
				 bigFont, Graphics.HCENTER | Graphics.TOP);
	// The full 240x320 clip is restored so that later drawing is not cut to the list window.
	g.setClip(0, 0, 240, 320);
    }

    private void drawStatsScreen(Graphics g) {
	drawBackground2(g);
	drawHeaderBar(g);
	drawBorder(g, 0, 234);
	drawTopBanner(g);
	GfxUtil.drawImageRegion(g,72, 20, iconA, 0, 44, 96, 22, 0);
	// The labels are lbStrings 49 to 54, paired with statCounts 0 to 5 on the right.
	for (byte b = 0; b < 6; b++)
	    GfxUtil.drawBitmapText(g, lbStrings[49 + b], 20, 20 + 22 * (b + 2),
				 bigFont, Graphics.TOP | Graphics.LEFT);
	for (byte b = 0; b < 6; b++)
	    GfxUtil.drawBitmapText(g, new StringBuffer().append(statCounts[b]).append("\u6b21").toString(),
				 220, 20 + 22 * (b + 2), bigFont, Graphics.TOP | Graphics.RIGHT);
	String[] as = GfxUtil.wrapText(lbStrings[55], 240);
	GfxUtil.drawLines(g, as, 120, 252, 2, 17);
    }

    private void drawResultScreen(Graphics g) {
	drawTitleScreen(g);
	drawMenuItems(g);
	GfxUtil.drawBackground(g);
	drawTitleLogo(g);
	drawResultButtons(g);
	drawCenteredText(g, dialogTexts[12]);
    }

    private void drawResultButtons(Graphics g) {
	GfxUtil.drawBitmapText(g, buttonTexts[13], 48, 188, charMenu, Graphics.TOP | Graphics.LEFT);
	GfxUtil.drawBitmapText(g, buttonTexts[14], 177, 188, charMenu, Graphics.TOP | Graphics.LEFT);
    }

    private static void drawCenteredText(Graphics g, String s) {
	String[] as = GfxUtil.wrapText(s, 174);
	GfxUtil.drawLines(g, as, 120, 124, 2, 17);
    }

    private void drawOptionScreen(Graphics g) {
	drawScrollingBg(g);
	drawTitleBar(g);
	drawPanelA(g);
	drawOptionItems(g);
    }

    private void drawOptionItems(Graphics g) {
	GfxUtil.drawImageRegion(
			g,72, 81, aboutBackground, 0, 0,96,
			22, 0);
	GfxUtil.drawImage(g, cursorImage,120, 71 + 22 * (2 + menuIndex) + 5, 17, 0);
	GfxUtil.drawBitmapText(g, dialogTexts[33], 55, 115, charMenu, Graphics.TOP | Graphics.LEFT);
	// Option 0 indexes dialogTexts 28 to 29, option 1 starts at 30, and option 2 starts at 36. The
	// third row appears only when flags3[0] is nonzero.
	GfxUtil.drawBitmapText(g, dialogTexts[28 + optionValues[0]], 165, 115,
			     charMenu, Graphics.HCENTER | Graphics.TOP);
	GfxUtil.drawBitmapText(g, dialogTexts[34], 55, 137, charMenu, Graphics.TOP | Graphics.LEFT);
	GfxUtil.drawBitmapText(g, dialogTexts[30 + optionValues[1]], 165, 137,
			     charMenu, Graphics.HCENTER | Graphics.TOP);
	if (flags3[0] != 0) {
	    GfxUtil.drawBitmapText(g, dialogTexts[35], 55, 159, charMenu, Graphics.TOP | Graphics.LEFT);
	    GfxUtil.drawBitmapText(g, dialogTexts[36 + optionValues[2]],
				 165, 159, charMenu, Graphics.HCENTER | Graphics.TOP);
	}
    }

    private void drawSubMenu(Graphics g) {
	drawBackground(g);
	drawTopBanner(g);
	GfxUtil.drawImageRegion(g,72, 62, helpImage, 0, 0, 96, 22, 0);
	// For example, menuIndex 0 gives y 102, beside the row drawn at 100. Rows are 38 apart.
	GfxUtil.drawImage(g, arrowImage2, 70, 62 + 38 * (menuIndex + 1) + 2 + 0, 0, 4096);
	// The selected row takes its source from column 72 of helpItemsImage and the others from
	// column 0.
	if (menuIndex == 0)
	    GfxUtil.drawImageRegion(g,84, 100, helpItemsImage,
			     72, 0, 72, 19, 0);
	else
	    GfxUtil.drawImageRegion(g,84, 100, helpItemsImage, 0, 0, 72,
			     19, 0);
	if (menuIndex == 1)
	    GfxUtil.drawImageRegion(g,84, 138, helpItemsImage,
			     72, 19, 72, 19, 0);
	else
	    GfxUtil.drawImageRegion(g,84, 138, helpItemsImage, 0, 19, 72,
			     19, 0);
	if (menuIndex == 2)
	    GfxUtil.drawImageRegion(g,84, 176, helpItemsImage,
			     72, 38, 72, 19, 0);
	else
	    GfxUtil.drawImageRegion(g,84, 176, helpItemsImage, 0, 38, 72,
			     19, 0);
    }

    private void drawChoiceScreen(Graphics g, int i) {
	drawBackground(g);
	drawTopBanner(g);
	GfxUtil.drawBackground(g);
	drawPanelB(g);
	drawSlotsB(g);
	if (i == 0)
	    GfxUtil.drawImageRegion(g,72, 78, helpImage, 0, 22, 96, 22, 0);
	else
	if (i == 1)
	    GfxUtil.drawImageRegion(g,72, 78, helpImage, 0, 44, 96, 22, 0);
	drawMessageText(g, 116, 2);
	drawBlinkArrows(g,110, 130, 259, cursorIndex, flags[0], flags[1]);
	drawChoiceButtons(g, false, true, 0);
    }

}
