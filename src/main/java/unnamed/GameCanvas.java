/*
 * Runs a four-seat tile game on one 240x320 MIDP Canvas, with its own thread in run: each pass
 * waits until 50 ms have passed since the last frame, turns raw key bits into fresh presses,
 * updates the current screen, and then repaints and spins until paint clears repaintPending. The
 * integer screenId selects both the handler in update and the drawing in drawScreen, and each
 * screen keeps its sub-state in shared fields such as phase, menuIndex and delayCounter. Heavy
 * screen changes go through startLoading, which switches to screen 100 so that loadStep can
 * reload, over five updates, what releaseForScreen freed from the screen being left. After each
 * hand, settleScores moves the points, updateHandResult derives unlock bits, streaks and
 * statistics, and saveAllRecords writes them to nine record stores through RecordStorage. The
 * tutorial follows a string table in which one-character lines act as script codes for pauses and
 * required moves.
 */
package unnamed;

import base.GameMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, GameConstants, ActionHandler {
	/**
	 * Set by the exit paths and by screen 2. run leaves its loop at the next check and calls
	 * destroyApp, and paint stops drawing while the flag is set.
	 */
	public boolean exitRequested;
	/**
	 * When set, the next flushFrame requests a repaint of only the 1x1 top-left area and clears
	 * the flag, so the paint for that frame may be clipped to a single pixel.
	 */
	public boolean minimalRepaint;
	public boolean firstPaint = true;
	// Set before a repaint is requested; cleared once paint has run.
	public static volatile boolean repaintPending = false;
	/**
	 * Start time of the current frame in ms, set by waitForFrame. Blink effects and delay counters
	 * divide it by 300 or 500 and test the parity, so they follow wall time rather than the number
	 * of frames.
	 */
	public long frameTime;
	public long lastTime;
	/**
	 * rawKeys is written by keyPressed and keyReleased on the event thread, one bit per key.
	 * pollInput copies it into keyState once per frame, and the keyPressed field keeps only the
	 * bits that went from 0 to 1 since keyLast, the state of the previous frame.
	 */
	public int rawKeys = 0;
	public int keyState = 0;
	public int keyPressed = 0;
	public int keyLast = 0;
	/**
	 * Index 0 is the left label, drawn at x 1, and index 1 the right label, drawn at x 239. A
	 * softkeyModes entry of 1 draws that side's icon instead of its text.
	 */
	public String[] softkeyTexts = new String[2];
	public Image[] softkeyIcons = new Image[2];
	public int[] softkeyModes = new int[2];
	/**
	 * Created on demand by updateGame and dropped by releaseCoreImages. The table handlers and the
	 * in-game menus dereference it directly, so they may run only while a table exists.
	 */
	public MahjongTable game;
	/**
	 * Shared by the static helpers randomBelow and randomBetween. It stays null until the first
	 * GameCanvas is constructed, and each construction reseeds it from the clock.
	 */
	public static Random random;
	public Image tileFaceImage;
	public Image tileSideImage;
	public Image tileBackImage;
	public Image bottomImage;
	public Image boxImage;
	public Image backImage;
	/**
	 * Table state to restore when the in-game menu closes; openGameMenu captures it and
	 * updateGameMenu passes it back to game.setState.
	 */
	public int savedGameState;
	public Image panelImage;
	public Image callPatternImage;
	public Image buttonImage;
	public Image markerImage;
	public Image windImage;
	public Image[] actionImages;
	public Image bannerImage;
	public Image[] buttonEdgeImages;
	public Image faceFrameImage;
	public Image bottomWordsImage;
	public Image bgImage;
	public Image wakuImage;
	public Image boneFaceImage;
	public Image tileImage;
	public Image cursorImage;
	/**
	 * Labels of the list menus on screens 30 and 40, filled by buildMenuItems. menuIndex is the
	 * selected row in many menus, and each screen's own key handler sets its range.
	 */
	public String[] menuItems;
	public int menuIndex = 0;
	public Image smallArrowImage;
	public Image loadingWordsImage;
	public Image playBgImage;
	/**
	 * Counts the steps of the loading screen 100. update increments it before each loadStep, so
	 * steps run from 1, and the last step resets it to 0; drawSlots draws one tile for each step
	 * done.
	 */
	public byte loadingStep = 0;
	/**
	 * Two resource paths: index 0 is the tile sheet, also used as the side image on the table, and
	 * index 1 is the back image. applyTileStyle rebuilds both from optionValues[2]; images already
	 * loaded keep the old style until they are loaded again.
	 */
	public String[] bonePaths;
	public Image bgBox;
	public Image[] faceImages;
	public Image boardImage;
	public Image kuangImage;
	public Image[] sidelineImages;
	public Image pointerImage;
	public Image charKuangImage;
	public Image cellImage;
	/**
	 * Cursor of the 40-cell portrait and picture grids: gridPage 0 or 1, gridRow 0 to 3 and
	 * gridCol 0 to 4, combined into cellIndex as page*20 + row*5 + col. In free play cellIndex
	 * also holds the player's chosen role.
	 */
	public byte gridPage;
	public byte gridCol;
	public byte gridRow;
	public int cellIndex;
	public Image cardsImage;
	public Image hudImage;
	public Image buhuaImage;
	public AnimationSheet introSheet;
	public FrameAnimator introAnimator;
	public FadingSprite[] introSprites;
	public int animFrame;
	public Image logoImage;
	/**
	 * Mutable copy of the rows of GameConstants.TITLE_LAYOUT, made by prepareScreen so that the
	 * intro can move its rows without changing the table. Rows 0 to 2 are moving sprites, row 3
	 * the flash region, row 5 the band positions, and rows 6 to 9 the ground, logo and tile-row
	 * positions.
	 */
	public int[][] actorPositions;
	public Image groundImage;
	/**
	 * ARGB pixels of the glow in the level intro, read back from an image. fadeGlow and
	 * updateFadeIn rescale only the alpha byte of each pixel and keep the colour bits.
	 */
	public int[] glowPixels;
	public int alphaScale;
	/**
	 * Offset of the scrolling menu background, moving from 0 down to -210; see drawScrollingBg.
	 */
	public int bgScrollY = 0;
	public static Image publisherLogoImage;
	public static Image copyImage;
	public GlyphFont menuFont;
	public GlyphFont bigFont;
	public GlyphFont fanListFont;
	public GlyphFont font;
	public Image iconImage;
	public Image cgImage;
	public int listCursor;
	public Image optionAboutImage;
	/**
	 * Three option values. [0] is sound, 0 for on and 1 for off. [1] is the volume choice, where
	 * 0, 1 and 2 give volume 100, 60 and 30. [2] is the tile style that selects bonePaths. Only
	 * [1] and [2] are stored, by saveSettings.
	 */
	public int[] optionValues;
	public Image helpImage;
	public Image helpItemsImage;
	public String[] layoutNames;
	public int layoutIndex;
	public Tile[] handTiles;
	public Tile[] extraTiles;
	public Image fanLineImage;
	public int fanScroll;
	public String[] textLines;
	public int textY;
	public int[] textScrollRange;
	/**
	 * Choices made on screen 51. [0] picks the start score and the number of rounds, [2] picks
	 * aiSearchMode, and [1] and [3] are two-way options. A value of 0 in [3] is one of the
	 * conditions for achievement bit 15.
	 */
	public byte[] setupChoices;
	public Image gaugeImage;
	/**
	 * Y of the top and bottom 52-pixel bands on the prologue, epilogue, collection and picture
	 * screens. [0] slides between a negative start and 0, and [1] slides between 320 and 268.
	 */
	public int[] bandY;
	public String[] topTextLines;
	public int topTextOffset;
	public String[] bottomTextLines;
	public int bottomTextOffset;
	/**
	 * Sub-state of whichever screen is active. Its meaning differs from screen to screen, so any
	 * screen change that relies on it must set it, as several startLoading callers and loadStep
	 * do.
	 */
	public byte phase;
	/**
	 * 15 while the score changes of the hand are shown. After that it is 0 when another round
	 * follows or 1 when the session is over, and this picks the header of the comparison card.
	 */
	public byte resultCardMode;
	/**
	 * timer counts down from 30 and drives the ranking comparison animation; fadeDelay holds it at
	 * 15 for about ten updates.
	 */
	public int fadeDelay;
	public int timer;
	public int levelIndex;
	public boolean firstRun = true;
	/**
	 * Highest uncleared level index that the story map still marks; the prologue resets it to 0.
	 */
	public int fightMarkLimit;
	/**
	 * Index of the last story level. Levels run from 0 to 27, and levelIndex wraps back to 0 past
	 * this value.
	 */
	public int lastLevel = 27;
	public Image[] dotImages;
	public Image[] bgLayers;
	/**
	 * Y positions of the two background layers bgLayers[0] and bgLayers[1], moved by slideBars.
	 */
	public int[] layerY;
	public int titleX;
	public String levelTitle;
	public int delayCounter;
	/**
	 * Outcome of the last settled hand: 0 means the session ended with the goal met or the player
	 * on top, 1 means it ended otherwise, 2 means another round follows, and -1 means no outcome
	 * is set.
	 */
	public byte sessionResult;
	public boolean storyMode;
	/**
	 * One row per seat: [0] is the score and [1] the role id, which indexes chStrings and the
	 * portraits; the story player's id is -1. ranking holds copies of these rows sorted by score,
	 * highest first, and previousRanking holds the order shown before the last change.
	 */
	public int[][] seatScores;
	public int[][] ranking;
	public int[][] previousRanking;
	/**
	 * Score change of the last hand as (delta, role id) pairs. After a win, slot 0 holds the
	 * winner rather than seat 0.
	 */
	public int[][] scoreDeltas;
	public int roundsLeft;
	public int totalRounds;
	/**
	 * Set to 8 for story matches and to 8 or 4 for free play; it is stored here for the table to
	 * read.
	 */
	public int aiSearchMode;
	public int choiceCursor;
	/**
	 * Persistent bitsets, each loaded from and saved to its own record store. faceUnlockBits (hd)
	 * holds 40 unlock bits, stRecord (st) one bit per cleared level plus bit 31, cgUnlockBits (cg)
	 * 40 picture bits, achievementBits (lnm) 24 bits, and frmRecord (frm) 40 bits of roles beaten
	 * in free play. faceUnlocked and cgUnlocked are unpacked views of 40 entries, each 0 or 1.
	 */
	public byte[] faceUnlockBits;
	public int[] faceUnlocked;
	public byte[] stRecord;
	public byte[] cgUnlockBits;
	public int[] cgUnlocked;
	/**
	 * tileStyleUnlock[0] is 0 when no extra styles are unlocked, 1 for two styles and 2 for four
	 * styles; unlockTileStyles sets it.
	 */
	public byte[] tileStyleUnlock;
	public byte[] achievementBits;
	public int[] statCounts;
	public byte[] fzRecord;
	public byte[] frmRecord;
	public boolean twentyBeaten;
	/**
	 * Eight session counters kept in the wm store. [0] counts clears ranked last on a level whose
	 * bit is set, [1] and [2] are flags, [3] counts hands lost to the player's own discard, [4] is
	 * 1 when the session had no player win, [5] is the win streak, [6] shows whether the last
	 * story finish was first, and [7] counts the run of first finishes.
	 */
	public byte[] achievements;
	public boolean playerWon;
	public String[] infoLines;
	public Image[] opponentFaces;
	public String[] faceLabels;
	public boolean interrupted;
	public String[] dialogTexts;
	public String[] chStrings;
	public String[] labelTexts;
	public String[] buttonTexts;
	public String[] hints;
	public String[] lbStrings;
	/**
	 * Three one-shot animations that share thunderBank, one for each opponent seat; initThunder
	 * creates them once.
	 */
	public SpriteAnimator[] thunderSprites;
	public SpriteBank thunderBank;
	public SpriteAnimator cursor;
	public SpriteBank circleBank;
	public Image dialogFrame;
	/**
	 * Position in the tutorial script: tutorialSection indexes the rows of tutorialTexts, and
	 * tutorialStep indexes the line within that row.
	 */
	public int tutorialStep;
	public int tutorialSection;
	/**
	 * pauseTimer advances a script line by itself when it reaches 1. hintTimer blocks input while
	 * a hint is shown, and hintIndex is the hint row in section 9, or -1.
	 */
	public int pauseTimer;
	public int hintIndex;
	public int hintTimer;
	/**
	 * Lowest hand index the tutorial cursor may reach. Tiles below it are drawn as revealed
	 * groups.
	 */
	public int cursorMinIndex;
	/**
	 * Required target and current value of the three tutorial choices: the action button (0 to 4),
	 * the tile column, and the side (0 or 1). -1 means no choice is pending; a line advances only
	 * when every current value equals its target.
	 */
	public int targetButton;
	public int buttonCursor;
	/**
	 * Which tutorial choice is active: buttonMoveFlag moves buttonCursor, colMoveFlag moves
	 * cursorCol and selectFlag moves focusSide. highlightFlag draws the marker on cursorCol.
	 */
	public boolean buttonMoveFlag;
	public int targetCursorCol;
	public int cursorCol;
	public boolean colMoveFlag;
	public boolean highlightFlag;
	public int targetSide;
	public int focusSide;
	public boolean selectFlag;
	public int lessonStage;
	public boolean kongDeclared;
	public int listScroll;
	/**
	 * Four fixed discard piles for tutorial section 5, built by initPresetHands.
	 */
	public Tile[][] presetHands;
	public boolean backSoftkeyShown;
	public boolean quitPromptShown;
	/**
	 * Indexes into faStrings and FanTable.values for the six rows of the tutorial fan list.
	 * listScroll 0 shows rows 0 to 4 and listScroll 1 shows rows 1 to 5.
	 */
	public int[] fanIndices = {17, 22, 24, 67, 79, 80};
	public String[][] tutorialTexts;
	public String[] rawTutorialText;
	public static String[] faStrings;
	public static String[] faExtraStrings;
	public static String[] bonusNames;
	public Image bubbleImage;
	public boolean startRoundPending;
	public int[][] seatSetup;
	/**
	 * One row per seat, taken from PatternTable.cells by initStoryMatch.
	 */
	public byte[][][] dealPatterns;
	public int menuOffset;
	/**
	 * One flag animation per level from 0 to lastLevel, created the first time the map loads;
	 * cursorSprite marks the selected level.
	 */
	public SpriteAnimator[] flagSprites;
	public SpriteBank flagSheet;
	public SpriteAnimator cursorSprite;
	public SpriteBank fightSheet;
	public Image fightingImage;
	/**
	 * Two images drawn by drawCurtain. curtainX and curtainY belong to the first image, curtainX2
	 * and curtainY2 to the second.
	 */
	public Image[] curtainImages;
	public int curtainX = 0;
	public int curtainY = 0;
	public int curtainX2 = 0;
	public int curtainY2 = 0;
	/**
	 * Current screen. It starts at 21 and run sets it to 21 again. update and drawScreen both
	 * switch on it, so a new screen needs a case in each.
	 */
	public int screenId = 21;
	public int previousScreenId;
	public int nextScreen;
	public Font systemFont;
	public boolean soundOn = false;
	/**
	 * Store indexes 0 to 8 follow the names given to setStores in initRecords: 0 op, 1 hd, 2 st, 3
	 * cg, 4 fz, 5 bb, 6 lnm, 7 frm and 8 wm.
	 */
	public RecordStorage recordStorage;
	/**
	 * True while the canvas is wider than it is tall. While it is set, update does nothing and
	 * drawScreen draws only the rotate message.
	 */
	private boolean landscape;
    public AnimationSheet effect;
    public Tile[] actors;
    public boolean titleSoundPending;
    public String[] resultTexts;

	public GameMidlet midlet;
	public int animTimer;

	/**
	 * Called by the platform when the size changes. Going to landscape calls hideNotify, so the
	 * game stops its music and pauses as if it were hidden; going back to portrait calls
	 * showNotify.
	 */
	public final void sizeChanged(int width, int height) {
		if (width > height) {
			landscape = true;
			hideNotify();
			return;
		}
		landscape = false;
		showNotify();
	}

	/**
	 * Called at the start of every update, so landscape follows the current size even when no
	 * sizeChanged call arrives.
	 */
	private void checkOrientation() {
		if (getWidth() > getHeight()) {
			landscape = true;
			return;
		}
		landscape = false;
	}

	/**
	 * The menu images (set 0) and the fonts and string tables (set 1) load here; the table images
	 * (set 2) load later through screen 100. Both soft key labels start empty and text-based.
	 */
	public GameCanvas(MIDlet midlet) {
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		loadImageSet(0);
		loadImageSet(1);
		clearLabel(0);
		clearLabel(1);
		systemFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		GfxUtil.setFont(systemFont);
		// The four free-play rules of screen 51, each a choice index starting at 0.
		setupChoices = new byte[4];
	}

	// Requests a repaint and waits until paint has run.
	private void flushFrame() {
		// Runs on the game thread. repaint only queues a paint on the UI thread; paint clears the
		// volatile repaintPending, and this loop yields until that happens, so update never runs
		// while a frame is being drawn. Without the wait, update could change fields that paint is
		// reading.
		if (!repaintPending) {
			repaintPending = true;
			if (minimalRepaint) {
				repaint(0, 0, 1, 1);
				minimalRepaint = false;
			} else {
				repaint();
			}
			while (repaintPending) {
				Thread.yield();
			}
			serviceRepaints();
			return;
		}
	}

	// Keeps at least 50 ms between frames.
	private void waitForFrame() {
		// Busy-waits so that frames start at least 50 ms apart, which allows at most 20 per
		// second. Example: with the last frame at 1000 and the clock at 1020, the loop yields
		// until the clock reads 1050, and lastTime becomes 1050. At 1070 it yields once and goes
		// on at once.
		frameTime = System.currentTimeMillis();
		if (frameTime - lastTime < 50L) {
			while (frameTime - lastTime < 50L) {
				frameTime = System.currentTimeMillis();
				Thread.yield();
			}
		} else {
			Thread.yield();
		}
		lastTime = frameTime;
	}

	/**
	 * The game thread. Each pass waits for the frame slot, reads input, updates the current screen
	 * and the music, then paints. An exception ends the thread after printing its trace, and
	 * destroyApp is not called on that path.
	 */
	public final void run() {
		try {
			screenId = 21;
			BgmManager.stopAll();
			this.frameTime = System.currentTimeMillis();
			lastTime = System.currentTimeMillis();
			while (!exitRequested) {
				waitForFrame();
				pollInput();
				update();
				if (BgmManager.getInstance() != null) {
					BgmManager.getInstance().update();
				}
				flushFrame();
			}
			GameMidlet.instance.destroyApp(true);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Advances the active screen by one frame. Handlers change screenId themselves, and the
	 * handler of the new screen first runs on the next frame.
	 */
	private void update() {
		checkOrientation();
		if (landscape) {
			return;
		}
		switch (screenId) {
			// Screen 0: bit 131072 (key code -6) loads the records and starts the opening, and bit
			// 262144 (key code -7) goes to screen 2, which ends the loop.
			case 0:
				BgmManager.stopAll();
				softkeyModes[0] = 0;
				softkeyModes[1] = 0;
				setSoftkeyLabel("\u5f00\u59cb", 0);
				setSoftkeyLabel("\u7ed3\u675f", 1);
				if (isPressed(131072)) {
					initRecords();
					enterScreen(11);
					setSoftkeyLabel("", 0);
					setSoftkeyLabel("", 1);
					return;
				}
				if (isPressed(262144)) {
					screenId = 2;
					return;
				}
				break;
			case 2:
				exitRequested = true;
				break;
			case 4:
				setSoftkeyLabel("", 0);
				setSoftkeyLabel("", 1);
				updatePlay();
				return;
			// Screen 5 waits one frame and then shows the hand result on screen 8.
			case 5:
				screenId = 8;
				return;
			case 6:
				updateFanList();
				return;
			case 7:
				return;
			case 8:
				updateHandResult();
				return;
			case 9:
				updateHandEnd();
				return;
			// enterScreen(11) sets screen 10 first. This case builds the animation sheet and the
			// frame animator, and only then lets updateIntro run on screen 11.
			case 10:
				introSheet = new AnimationSheet("/op/op.kti");
				introAnimator = new FrameAnimator(introSheet);
				screenId = 11;
				return;
			case 11:
				updateIntro();
				return;
			case 20:
				updateTitle();
				return;
			// Splash screen. Result 1 or 2 turns sound on or off at volume 60. Result 3 loads the
			// records, applies the stored volume and enters the opening. Any other result does
			// nothing this frame.
			case 21:
				switch (SplashScreen.update()) {
					case 1:
						BgmManager.getInstance().bgmEnabled = true;
						BgmManager.getInstance().sfxEnabled = true;
						BgmManager.getInstance();
						BgmManager.setVolume(60);
						soundOn = true;
						return;
					case 2:
						BgmManager.getInstance().bgmEnabled = false;
						BgmManager.getInstance().sfxEnabled = false;
						BgmManager.getInstance();
						BgmManager.setVolume(60);
						soundOn = false;
						return;
					case 3:
						initRecords();
						// optionValues[1] is the stored volume choice that initRecords just
						// loaded. 0, 1 and 2 give 100, 60 and 30, and any other value leaves the
						// volume as it was.
						switch (optionValues[1]) {
							case 0:
								BgmManager.getInstance();
								BgmManager.setVolume(100);
								break;
							case 1:
								BgmManager.getInstance();
								BgmManager.setVolume(60);
								break;
							case 2:
								BgmManager.getInstance();
								BgmManager.setVolume(30);
								break;
							default:
								break;
						}
						// optionValues[0] mirrors the sound choice as the options read it: 0 when
						// sound is on, 1 when off.
						if (soundOn) {
							optionValues[0] = 0;
						} else {
							optionValues[0] = 1;
						}
						enterScreen(11);
						break;
					default:
						break;
				}
				return;
			// Screen 22 hands input to SplashScreen. A result of 0 ends the game loop.
			case 22:
				switch (SplashScreen.handleInput(true)) {
					case 0:
						exitRequested = true;
						break;
					default:
						break;
				}
				return;
			case 30:
				moveSelectionWrap(menuItems.length);
				updateMainMenu();
				return;
			case 33:
				updateExitConfirm();
				return;
			case 37:
				updateMoreGamesPrompt();
				return;
			// Start menu. While bit 0 of stRecord is clear, row 0 is hidden and the cursor wraps
			// within row 1 to the last row: with three rows, up from 1 goes to 2 and down from 2
			// goes back to 1. Up is bit 4096 or key 2 (bit 4); down is bit 32768 or key 8 (bit
			// 256).
			case 40:
				if (getAchievedBit((byte) 0) == 0) {
					if (!isPressed(4096) && !isPressed(4)) {
						if (isPressed(32768) || isPressed(256)) {
							if (menuIndex == menuItems.length - 1) {
								menuIndex = 1;
							} else {
								menuIndex++;
							}
						}
					} else if (menuIndex == 1) {
						menuIndex = menuItems.length - 1;
					} else {
						menuIndex--;
					}
				} else {
					moveSelectionClamp(menuItems.length);
				}
				updateStartMenu();
				return;
			case 50:
				updateCharacterSelect();
				return;
			case 51:
				updateMatchSettings();
				return;
			case 52:
				updateMatchIntro();
				return;
			case 60:
				updatePrologue();
				return;
			case 61:
				updateStoryMap();
				return;
			case 62:
				updateBriefing();
				return;
			case 63:
				updateLevelIntro();
				return;
			case 64:
				updateEpilogue();
				return;
			case 65:
				updateRestartPrompt();
				return;
			case 70:
				updateCollectionMenu();
				return;
			case 71:
				updateGallery();
				return;
			case 73:
				updateAchievementList();
				return;
			case 74:
				updateStatsScreen();
				return;
			case 81:
				updateOptionsMenu();
				return;
			case 82:
				updateHelpMenu();
				return;
			case 83:
				updateAboutScreen();
				return;
			case 100:
				// Incremented before loading, so starting from loadingStep 0 the first step loaded is 1.
				loadingStep++;
				loadStep(loadingStep);
				return;
			case 200:
				updateGameMenu();
				return;
			case 201:
				updateLeaveGamePrompt();
				return;
			case 202:
				updateGameSettings();
				return;
			case 300:
				updateHandsView();
				return;
			case 301:
				updateScoreView();
				return;
			case 500:
				updateTutorialPrompt();
				return;
			case 501:
				updateTutorial();
				return;
			case 711:
				updateCgView();
				return;
			case 821:
				updateHelpText(0);
				return;
			case 822:
				updateHelpText(1);
				return;
			case 823:
				updateLayoutList();
				return;
			case 999:
				updatePause();
				return;
			case 8231:
				updateLayoutView();
				return;
			default:
				break;
		}
	}

	/**
	 * Remembers the screen to come back to. The check keeps a second pause from overwriting it
	 * with 999, which would leave no way out of the pause screen.
	 */
	private void enterPause() {
		if (screenId != 999) {
			previousScreenId = screenId;
		}
		screenId = 999;
		BgmManager.getInstance().pause();
	}

	/**
	 * Bit 262144 resumes the remembered screen. Music restarts only when sound is on: the menu
	 * screens replay title track 5, other screens resume the paused track, and the help screens
	 * reached from a game pause it again. keyPressed is cleared so the press is spent here.
	 */
	private void updatePause() {
		if (isPressed(262144)) {
			keyPressed = 0;
			screenId = previousScreenId;
			if (optionValues[0] == 0) {
				if (screenId == 20 || screenId == 30 || screenId == 40 || screenId == 81 || screenId == 37 || screenId == 83) {
					BgmManager.getInstance().playBgm(5, true);
					return;
				}
				if (screenId != 999) {
					BgmManager.getInstance().resumeBgm();
				}
				if ((screenId == 82 || screenId == 821 || screenId == 822 || screenId == 823 || screenId == 8231) && game != null) {
					BgmManager.getInstance().pause();
				}
			}
		}
	}

	/**
	 * Black full screen with one word centred at (120, 160). In MIDP, anchor 17 is TOP|HCENTER.
	 */
	private void drawPause(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawString("\u6682\u505c", 120, 160, 17);
		drawBottomWords(graphics, 0, 11);
	}

	/**
	 * Allocates zeroed arrays whose sizes match the sizes passed to setStores, so a fresh install
	 * starts with nothing unlocked; loadRecords then swaps in any stored record. bonePaths gets
	 * its default paths before loadOptions, which may rebuild them through applyTileStyle.
	 */
	private void initRecords() {
		faceUnlockBits = new byte[5];
		stRecord = new byte[4];
		cgUnlockBits = new byte[5];
		fzRecord = new byte[12];
		tileStyleUnlock = new byte[1];
		achievementBits = new byte[3];
		frmRecord = new byte[5];
		achievements = new byte[8];
		faceUnlocked = new int[40];
		cgUnlocked = new int[40];
		statCounts = new int[8];
		bonePaths = new String[2];
		bonePaths[0] = "/bone/1.png";
		bonePaths[1] = "/bone/0.png";
		recordStorage = new RecordStorage();
		recordStorage.setStores(new String[]{"op", "hd", "st", "cg", "fz", "bb", "lnm", "frm", "wm"},
				new int[]{2, 5, 4, 5, 12, 1, 3, 5, 8});
		loadOptions(0);
		loadRecords();
	}

	/**
	 * Each array must be loaded before it is unpacked: hd before faceUnlocked, and fz before
	 * statCounts.
	 */
	private void loadRecords() {
		loadHdRecord();
		loadStRecord();
		loadCgRecord();
		loadFzRecord();
		loadLnmRecord();
		loadFrmRecord();
		loadWmRecord();
		faceUnlocked = unpackFaceUnlockBits(faceUnlocked);
		statCounts = unpackStats(fzRecord);
		loadBbRecord();
	}

	/**
	 * Store 0 holds two bytes, the volume choice and the tile style. With no stored record the
	 * defaults stay (volume choice 1, style 0) and applyTileStyle runs, which gives the paths for
	 * style 0. Any exception, such as a record shorter than needed, keeps what was set up to that
	 * point.
	 */
	private void loadOptions(int loadMode) {
		try {
			optionValues = new int[3];
			optionValues[1] = 1;
			byte[] bs;
			if ((bs = recordStorage.read(0, 0)) == null) {
				applyTileStyle();
				return;
			}
			// Mode 0 restores only the volume byte and does not call applyTileStyle. Mode 1 restores
			// both bytes and applies them. Any other mode keeps the defaults.
			if (loadMode == 0) {
				optionValues[1] = bs[0];
				return;
			}
			if (loadMode != 1) {
				return;
			}
			optionValues[1] = bs[0];
			optionValues[2] = bs[1];
			applyTileStyle();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Writes the volume choice and the tile style as two bytes to store 0. The sound on/off value
	 * optionValues[0] is not saved here. Failures only print their trace.
	 */
	private void saveSettings() {
		byte[] bs;
		(bs = new byte[2])[0] = (byte) optionValues[1];
		bs[1] = (byte) optionValues[2];
		try {
			recordStorage.write(0, 0, bs);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetOptions() {
		byte[] bs;
		(bs = new byte[2])[0] = (byte) optionValues[1];
		// Keeps the stored volume byte and zeroes only the second option. applyTileStyle runs even
		// if the write failed.
		bs[1] = 0;
		try {
			recordStorage.write(0, 0, bs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyTileStyle();
	}

	/**
	 * Store 1. A null read means nothing is stored, and the empty array from initRecords stays.
	 * Otherwise the stored bytes replace the field whole, so the array has whatever length was
	 * last written. The other load methods follow the same rule for their own store.
	 */
	private void loadHdRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(1, 0)) == null) {
				return;
			}
			faceUnlockBits = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Writes the whole current array. Errors are printed and ignored, so a failed save leaves no
	 * trace in the game state.
	 */
	private void saveHdRecord() {
		try {
			recordStorage.write(1, 0, faceUnlockBits);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Clears the array and saves it in one step, so the stored copy matches memory; the other
	 * reset methods do the same.
	 */
	private void resetHdRecord() {
		faceUnlockBits = new byte[5];
		saveHdRecord();
	}

	/**
	 * Store 2 holds the cleared-level bits and bit 31, read through getAchievedBit.
	 */
	private void loadStRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(2, 0)) == null) {
				return;
			}
			stRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveStRecord() {
		try {
			recordStorage.write(2, 0, stRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetStRecord() {
		stRecord = new byte[4];
		saveStRecord();
	}

	/**
	 * Store 3 holds the picture unlock bits, read through getCgBit and unpackCgBits.
	 */
	private void loadCgRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(3, 0)) == null) {
				return;
			}
			cgUnlockBits = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveCgRecord() {
		try {
			recordStorage.write(3, 0, cgUnlockBits);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetCgRecord() {
		cgUnlockBits = new byte[5];
		saveCgRecord();
	}

	/**
	 * Store 4 holds the 12 packed statistic bytes; loadRecords unpacks them into statCounts
	 * afterwards.
	 */
	private void loadFzRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(4, 0)) == null) {
				return;
			}
			fzRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveFzRecord() {
		try {
			recordStorage.write(4, 0, fzRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetFzRecord() {
		// statCounts is derived from fzRecord, so both are cleared together to stay consistent.
		statCounts = new int[8];
		fzRecord = new byte[12];
		saveFzRecord();
	}

	/**
	 * Store 5 holds tileStyleUnlock, which decides how many tile styles the options offer.
	 */
	private void loadBbRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(5, 0)) == null) {
				return;
			}
			tileStyleUnlock = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveBbRecord() {
		try {
			recordStorage.write(5, 0, tileStyleUnlock);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetBbRecord() {
		tileStyleUnlock = new byte[1];
		saveBbRecord();
	}

	/**
	 * Store 6 holds achievementBits, read through getAchievementBit.
	 */
	private void loadLnmRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(6, 0)) == null) {
				return;
			}
			achievementBits = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveLnmRecord() {
		try {
			recordStorage.write(6, 0, achievementBits);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetLnmRecord() {
		achievementBits = new byte[3];
		saveLnmRecord();
	}

	/**
	 * Store 7 holds the bits of roles beaten in free play, which updateHandResult counts for
	 * twentyBeaten.
	 */
	private void loadFrmRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(7, 0)) == null) {
				return;
			}
			frmRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveFrmRecord() {
		try {
			recordStorage.write(7, 0, frmRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetFrmRecord() {
		frmRecord = new byte[5];
		saveFrmRecord();
	}

	/**
	 * Store 8 holds the eight achievement counters.
	 */
	private void loadWmRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(8, 0)) == null) {
				return;
			}
			achievements = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveWmRecord() {
		try {
			recordStorage.write(8, 0, achievements);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetWmRecord() {
		achievements = new byte[8];
		saveWmRecord();
	}

	/**
	 * Called after every settled hand and before exit. Options are saved separately by
	 * saveSettings.
	 */
	private void saveAllRecords() {
		saveHdRecord();
		saveStRecord();
		saveCgRecord();
		saveFzRecord();
		saveBbRecord();
		saveLnmRecord();
		saveFrmRecord();
		saveWmRecord();
	}

	/**
	 * Used by the restart prompt. Every store is cleared, and resetOptions keeps the volume byte
	 * while zeroing the tile style.
	 */
	private void resetAllRecords() {
		resetHdRecord();
		resetStRecord();
		resetOptions();
		resetCgRecord();
		resetFzRecord();
		resetBbRecord();
		resetLnmRecord();
		resetFrmRecord();
		resetWmRecord();
	}

	/**
	 * Puts the two background layers at their start offsets with phase 0, ready for
	 * slideBars(true) to slide them in.
	 */
	private void resetBarSlide() {
		phase = 0;
		layerY = new int[] {GameConstants.HAND_END_BARS_START[0], GameConstants.HAND_END_BARS_START[1]};
		delayCounter = 0;
	}

	/**
	 * Builds the animators only once; later calls keep the existing ones. The three animators
	 * share one bank and do not loop, so each plays once until playThunder rewinds it.
	 */
	private void initThunder() {
		if (thunderSprites == null) {
			thunderBank = new SpriteBank(this);
			thunderBank.load("/ani/thunder.dat", new int[1]);
			thunderSprites = new SpriteAnimator[3];
			for (int i = 0; i < 3; i++) {
				thunderSprites[i] = new SpriteAnimator(thunderBank);
				thunderSprites[i].setAnimation(0);
				thunderSprites[i].setPose(0);
				thunderSprites[i].setLoop(false);
			}
			return;
		}
	}

	/**
	 * Same pattern as initThunder, for the single cursor animation of the action panel.
	 */
	private void initCircle() {
		if (cursor == null) {
			circleBank = new SpriteBank(this);
			circleBank.load("/ani/circle.dat", new int[1]);
			cursor = new SpriteAnimator(circleBank);
			cursor.setAnimation(0);
			cursor.setPose(0);
			cursor.setLoop(false);
		}
	}

	/**
	 * Rewinds and shows all three thunder animations; initThunder must have run first.
	 */
	public final void playThunder() {
		for (int i = 0; i < 3; i++) {
			thunderSprites[i].setPose(0);
			thunderSprites[i].setVisible(true);
		}
	}

	/**
	 * One frame of the table on screen 4. The table handles its own input and turn logic first;
	 * then the canvas checks the end states, the game-menu key, and the views of all hands and of
	 * the scores.
	 */
	private void updatePlay() {
		this.game.handleInput();
		this.game.updateTurn();
		// End state 7 clears both the winner and the loser, and updateHandEnd then treats winnerSeat -1
		// as a round with no winner. End state 6 starts the fan list scrolled to its top position
		// of 59.
		if (this.game.state == 7) {
			enterScreen(9);
			this.game.discardSeat = -1;
			this.game.winnerSeat = -1;
			return;
		} else if (this.game.state == 6) {
			enterScreen(9);
			this.game.fanScrollY = 59;
			return;
		}
		// The screen change above returns, so a key pressed on that frame cannot set screenId
		// again.
		if (isPressed(262144)) {
			openGameMenu();
			return;
		}
		// Up (bit 4096) or key 2 opens the hands view, screen 300, once any tile has been
		// discarded. Down (bit 32768) or key 8 opens the score view, screen 301.
		if (!isPressed(4096) && !isPressed(4) || this.game.noDiscardsYet()) {
			if (isPressed(32768) || isPressed(256)) {
				screenId = 301;
			}
			return;
		}
		screenId = 300;
	}

	/**
	 * End-of-hand transition on screen 9. Phase 0 slides the background layers in. When slideBars
	 * reaches phase 1, the next screen is chosen once: the result screen, by way of screen 5, for
	 * a hand with no winner, or otherwise the fan list on screen 6 with its assets.
	 */
	private void updateHandEnd() {
		if (phase == 0) {
			slideBars(true);
			return;
		}
		if (phase == 1) {
			// With no winner, column 0 of every score row is zeroed and column 1 is reset from
			// seatScores. The game then passes through screen 5 and reaches screen 8 on the
			// next frame.
			if (game.winnerSeat == -1) {
				for (int i = 0; i < scoreDeltas.length; i++) {
					scoreDeltas[i][0] = 0;
					scoreDeltas[i][1] = seatScores[i][1];
				}
				screenId = 5;
			} else {
				prepareScreen(6);
				screenId = 6;
				loadFanAssets();
			}
			BgmManager.getInstance().playBgm(4, false);
		}
	}

	/**
	 * Loads the green variant of the small arrow for the fan list. loadMenuImages and
	 * loadArrowImage replace it with the plain arrow.
	 */
	private void loadSmallArrow() {
		try {
			smallArrowImage = null;
			smallArrowImage = Image.createImage("/menu/smallarrow_g.png");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Loads what the fan list needs; the font and the line image are kept if already loaded.
	 * Clearing rowsMeasured makes the table measure the rows of the new hand again.
	 */
	private void loadFanAssets() {
		loadSmallArrow();
		try {
			if (fanListFont == null) {
				fanListFont = new GlyphFont("/bmf/words.bmf", "fan");
			}
			if (fanLineImage == null) {
				fanLineImage = Image.createImage("/ui/fan_line.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		game.rowsMeasured = false;
	}

	/**
	 * Fan list on screen 6. Up or key 2 and down or key 8 scroll only when the hand has extra rows
	 * and the list is at or above its top position of 59. Any select key releases the table images
	 * and goes to the result screen, 8.
	 */
	private void updateFanList() {
		if (game.extraRows > 0 && game.fanScrollY <= 59) {
			if (!isPressed(4096) && !isPressed(4)) {
				if (isPressed(32768) || isPressed(256)) {
					fanScroll++;
					// fanScroll is clamped to 0..extraRows, and fanScrollY moves 20 only when
					// fanScroll actually changed. Starting from 59, fanScrollY = 59 - 20 *
					// fanScroll, so 3 steps give -1.
					if (fanScroll > game.extraRows) {
						fanScroll = game.extraRows;
					} else if (fanScroll <= game.extraRows) {
						game.fanScrollY -= 20;
					}
				}
			} else {
				fanScroll--;
				if (fanScroll < 0) {
					fanScroll = 0;
				} else if (fanScroll >= 0) {
					game.fanScrollY += 20;
				}
			}
		}
		if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
			releaseTableImages();
			screenId = 8;
			fanScroll = 0;
			game.viewedHand = null;
			game.rowsMeasured = false;
		}
	}

    /**
     * Result of a settled hand on screen 8, run as a chain of phases: 1 settles and records once,
     * 2 plays the score cards on a timer, 4 waits for input, 6 slides the bars out, and 5 routes
     * to the next screen. Phase is still 1 from the bar slide on screen 9 when this screen starts.
     */
    private void updateHandResult() {
        byte b;
        if (this.phase == 1) {
            // The hand's scores are settled first: the checks below and the timed screen of
            // phase 2 read the settled scores, deltas and order.
            this.settleScores();
            byte playerRank = 0;
            // Finds the row for this result. In story mode this is the row with id -1;
            // otherwise it is the row whose id equals cellIndex. A later match overrides an
            // earlier one, and with no match the index stays 0. ranking is sorted, so playerRank is
            // a rank: 0 is the top and 3 is the bottom.
            for (b = 0; b < 4; b++) {
                if (this.storyMode) {
                    if (this.ranking[b][1] == -1) {
                        playerRank = b;
                    }
                } else if (this.ranking[b][1] == this.cellIndex) {
                    playerRank = b;
                }
            }
            // ranking[playerRank][0] is the player's score. A negative score sets achievements[1],
            // which later unlocks achievement bit 4.
            if (this.ranking[playerRank][0] < 0) {
                this.achievements[1] = 1;
            }
            this.updateWinStreak(this.game.winnerSeat == 0);
            // The player lost by discarding to another seat's win. Three such hands unlock
            // achievement bit 8.
            if (this.game.winnerSeat != 0 && this.game.discardSeat == 0) {
                this.achievements[3]++;
            }
            if (this.game.winnerSeat == 0) {
                this.playerWon = true;
            }
            // If every seat is still at or above zero, the session only ends when roundsLeft runs
            // out. If any seat is negative, it ends now whatever roundsLeft is.
            if (this.seatScores[0][0] >= 0 && this.seatScores[1][0] >= 0 && this.seatScores[2][0] >= 0 && this.seatScores[3][0] >= 0) {
                // roundsLeft is spent only when the round moves on. roundIndex cycles through
                // 0..15.
                if (this.game.forceNextRound || !this.game.keepsDealer()) {
                    this.roundsLeft--;
                    this.game.roundIndex++;
                    if (this.game.roundIndex == 16) {
                        this.game.roundIndex = 0;
                    }
                }
                // Last round: achievements[4] becomes 1 only if playerWon was never set by a
                // seat-0 win.
                if (this.roundsLeft == 0) {
                    System.out.println("m_hasWon:" + this.playerWon);
                    if (this.playerWon) {
                        this.achievements[4] = 0;
                    } else {
                        this.achievements[4] = 1;
                    }
                    // Story mode judges the level goal: a met goal gives sessionResult 0 and
                    // records progress, a missed one gives 1. Otherwise sessionResult is 0 only when
                    // the row with id cellIndex is on top.
                    if (this.storyMode) {
                        if (this.isLevelComplete()) {
                            this.sessionResult = 0;
                            this.recordLevelClear();
                            if (this.getAchievedBit((byte)this.levelIndex) > 0 && playerRank == 3) {
                                this.achievements[0]++;
                            }
                            this.updateTopFinishStreak(playerRank == 0);
                        } else {
                            this.sessionResult = 1;
                        }
                    } else {
                        this.statCounts = this.computeStats(this.statCounts, true);
                        if (this.ranking[0][1] == this.cellIndex) {
                            this.sessionResult = 0;
                        } else {
                            this.sessionResult = 1;
                        }
                    }
                } else {
                    // sessionResult 2 means another round follows. Phases 4 and 5 then route to
                    // slideBars or screen 4.
                    this.sessionResult = 2;
                    this.statCounts = this.computeStats(this.statCounts, false);
                }
            } else {
                if (this.playerWon) {
                    this.achievements[4] = 0;
                } else {
                    this.achievements[4] = 1;
                }
                if (this.storyMode) {
                    if (this.isLevelComplete()) {
                        this.sessionResult = 0;
                        this.recordLevelClear();
                        if (this.getAchievedBit((byte)this.levelIndex) > 0 && playerRank == 3) {
                            this.achievements[0]++;
                        }
                        if (playerRank == 0 && this.ranking[3][0] < 0) {
                            this.achievements[2] = 1;
                        }
                        this.updateTopFinishStreak(playerRank == 0);
                    } else {
                        this.sessionResult = 1;
                    }
                } else {
                    this.statCounts = this.computeStats(this.statCounts, true);
                    if (this.ranking[0][1] == this.cellIndex) {
                        this.sessionResult = 0;
                    } else {
                        this.sessionResult = 1;
                    }
                }
            }
            // From here the deltas stay on screen until delayCounter reaches 12. Then the
            // comparison animation starts with timer 30, and phase 4 follows once delayCounter
            // reaches 52.
            this.phase = 2;
            this.resultCardMode = 15;
            // resultCardMode was just set to 15, so this runs for every round with no winner (seat
            // -1). The waiting state is skipped and delayCounter starts at 22, so the countdown
            // may run at once.
            if (this.game.winnerSeat == -1 && this.resultCardMode == 15) {
                if (this.sessionResult == 2) {
                    this.resultCardMode = 0;
                } else {
                    this.resultCardMode = 1;
                }
                this.delayCounter = 22;
            }
            // Only outside story mode: a seat-0 win applies cellIndex to frmRecord before the
            // board is saved.
            if (!this.storyMode) {
                if (this.game.winnerSeat == 0) {
                    this.frmRecord = this.setBeatenBit(this.frmRecord, this.cellIndex);
                }
                this.saveFrmRecord();
                int beatenCount = 0;
                for (b = 0; b < 5; b++) {
                    for (int i = 0; i < 8; i++) {
                        // Counts set bits over the first five bytes (40 cells). The & 1 reads bit
                        // 7 correctly even though byte is signed. twentyBeaten needs 20 bits; for
                        // example, bytes FF, FF, 0F, 00, 00 give 8 + 8 + 4.
                        if ((this.frmRecord[b] >> i & 1) != 1) continue;
                        beatenCount++;
                    }
                }
                if (beatenCount >= 20) {
                    this.twentyBeaten = true;
                } else {
                    this.twentyBeaten = false;
                }
            }
            // achievementBits is updated in both modes.
            this.achievementBits = this.unlockAchievements(this.achievementBits);
            // Every hand's stats, achievements and statCounts are kept at once.
            this.saveAllRecords();
            return;
        }
        // Phase 2 runs every update while the cards are shown. The timer only moves once
        // delayCounter has reached 22.
        if (this.phase == 2) {
            if (this.resultCardMode != 15) {
                // When the countdown reaches 15, fadeDelay is armed to 10 and the countdown holds
                // until fadeDelay drains back to 0, about ten updates.
                if (this.timer == 15 && this.fadeDelay == 0) {
                    this.fadeDelay = 10;
                }
                if (this.fadeDelay > 0) {
                    --this.fadeDelay;
                }
                if (this.timer >= 1 && this.fadeDelay == 0 && this.delayCounter >= 22) {
                    --this.timer;
                }
            }
            if (this.resultCardMode == 15 && this.delayCounter >= 12) {
                if (this.sessionResult == 2) {
                    this.resultCardMode = 0;
                } else {
                    this.resultCardMode = 1;
                }
                this.timer = 30;
            } else if (this.delayCounter >= 52) {
                // The copy is sized by previousRanking, so ranking must be at least that large. It
                // snapshots the final order before phase 4.
                for (int i = 0; i < this.previousRanking.length; ++i) {
                    for (b = 0; b < this.previousRanking[0].length; b++) {
                        this.previousRanking[i][b] = this.ranking[i][b];
                    }
                }
                this.phase = 4;
            }
            // delayCounter only advances while frameTime is in an odd 500 ms window. It counts
            // update ticks during every other half second, not at a fixed rate.
            if (this.frameTime / 500 % 2 != 0) {
                ++this.delayCounter;
            }
            this.choiceCursor = 0;
            if (this.delayCounter == 5) {
                this.loadSoftkeys();
            }
            return;
        }

        if (this.phase == 4) {

            // sessionResult selects the phase-4 input: 0 waits for a select key, 1 lets choiceCursor toggle
            // first, and 2 slides the menu.
            switch (sessionResult) {
                case 0:
                    this.handleSelectKey();
                    break;
                case 1:
                    this.handleNavKeys();
                    break;
                case 2:
                    slideBars(false);
            }

            return;
        }

        // Phase 6 slides the bars back out; slideBars(false) sets phase 5 once they are gone.
        if (this.phase == 6) {
            slideBars(false);
            return;
        }

        if (this.phase != 5) {
            return;
        }

        // Phase 5 routes by sessionResult. 0 goes on: in story mode to the map at the next level,
        // or once to the epilogue on reaching level 23, and in free play back to character select.
        // 1 retries the match (choiceCursor 0) or leaves it (1). 2 deals the next round.
        switch (sessionResult) {
            case 0:

                if (storyMode) { // 进入下一关
                    firstRun = false;
                    releaseForScreen(40);
                    releaseForScreen(4);
                    levelIndex++;
                    if (levelIndex > lastLevel) levelIndex = 0;

                    if (levelIndex == 23 && getAchievedBit((byte)31) == 0) { // 到达第 23 关且尚未解锁时
                        // 0x80 in byte 3 is bit 31 of stRecord, so getAchievedBit(31) returns 1
                        // from now on and the epilogue is shown only once.
                        stRecord[3] = (byte) (stRecord[3] | 0x80);
                        saveStRecord();
                        startLoading(64);
                        phase = 0;
                        return;
                    }
                    startLoading(61);
                } else {
                    releaseForScreen(40);
                    releaseForScreen(4);
                    startLoading(50);
                }
                break;
            case 1:
                switch (choiceCursor) {
                    case 0:
                        if (storyMode) {
                            firstRun = false;
                            releaseForScreen(63);
                            initStoryMatch();
                            startLoading(4);
                        } else {
                            releaseForScreen(63);
                            startLoading(52);
                            initFreeMatch();
                        }
                        break;
                    case 1:
                        if (storyMode) {
                            releaseForScreen(6);
                            releaseForScreen(4);
                            startLoading(61);
                            // -1 matches no case in phase 4 or 5, so nothing more is acted on
                            // until sessionResult is set again.
                            sessionResult = -1;
                        } else {
                            releaseForScreen(40);
                            releaseForScreen(4);
                            startLoading(50);
                        }
                        break;
                }
                break;
            case 2:
                releaseForScreen(63);
                // The next round is dealt by updateGame when the table is shown again.
                startRoundPending = true;
                startLoading(4);
                break;
        }
    }

    /**
     * Loads the cursor and arrow images and both button-edge images for the result screen. The
     * array is new on each call, so both edges load again every time.
     */
    private void loadSoftkeys() {
        loadMenuImages();
        buttonEdgeImages = new Image[2];
        try {
            if (buttonEdgeImages[0] == null) {
                buttonEdgeImages[0] = Image.createImage("/ui/softkey_kuang1.png");
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        try {
            if (buttonEdgeImages[1] == null) {
                buttonEdgeImages[1] = Image.createImage("/ui/softkey_kuang2.png");
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Session won, or over with no choice offered: any select key starts the slide-out.
     */
    private void handleSelectKey() {
        if (this.isPressed(131072) || this.isPressed(65536) || this.isPressed(32)) {
            this.phase = 6;
        }
    }

    private void handleNavKeys() {
        // choiceCursor only takes 0 or 1 and wraps in both directions.
        if (this.isPressed(4096) || this.isPressed(4)) {
            --this.choiceCursor;
            if (this.choiceCursor < 0) {
                this.choiceCursor = 1;
            }
            return;
        }
        if (this.isPressed(32768) || this.isPressed(256)) {
            ++this.choiceCursor;
            if (this.choiceCursor > 1) {
                this.choiceCursor = 0;
            }
            return;
        }
        if (this.isPressed(131072) || this.isPressed(65536) || this.isPressed(32)) {
            this.phase = 6;
            this.startRoundPending = true;
        }
    }

    /**
     * Moves the points for the hand just played, fills scoreDeltas, clears all four hands, and
     * rebuilds ranking from seatScores. The point changes always add up to zero.
     */
    private void settleScores() {
        byte j;
        if (this.game.winnerSeat == -1) {
            // No winner (seat -1): scores stay unchanged and every delta is zero. Here scoreDeltas
            // is indexed by seat, not by outcome.
            for (j = 0; j < this.scoreDeltas.length; ++j) {
                this.scoreDeltas[j][0] = 0;
                this.scoreDeltas[j][1] = this.seatScores[j][1];
            }
        } else if (this.game.winnerSeat == this.game.discardSeat) {
            int[] winnerRow = this.seatScores[this.game.winnerSeat];
            winnerRow[0] = winnerRow[0] + (24 + this.game.fanCount * 3);
            this.scoreDeltas[0][0] = 24 + this.game.fanCount * 3;
            this.scoreDeltas[0][1] = this.seatScores[this.game.winnerSeat][1];
            // Slot 0 of scoreDeltas always holds the winner. Slots 1..3 hold the other seats in
            // seat order.
            byte slot = 1;
            for (byte i = 0; i < this.seatScores.length; ++i) {
                if (i == this.game.winnerSeat) continue;
                int[] row = this.seatScores[i];
                row[0] = row[0] - (8 + this.game.fanCount);
                this.scoreDeltas[slot][0] = - this.game.fanCount - 8;
                this.scoreDeltas[slot][1] = this.seatScores[i][1];
                slot = (byte)(slot + 1);
            }
        } else {
            int[] row;

            // Win on a discard: the winner gains 24 plus the fan count, the discarder pays 8 plus
            // the fan count in slot 3, and the other two pay 8 each. With fanCount 8 this gives
            // +32, -16, -8 and -8, a total of 0.
            if (this.game.winnerSeat != this.game.discardSeat) {
                row = this.seatScores[this.game.winnerSeat];
                row[0] = row[0] + (this.game.fanCount +24);
                this.scoreDeltas[0][0] =  this.game.fanCount +24;
                this.scoreDeltas[0][1] = this.seatScores[this.game.winnerSeat][1];
                row = this.seatScores[this.game.discardSeat];
                row[0] = row[0] - (8 + this.game.fanCount);
                this.scoreDeltas[3][0] = - this.game.fanCount - 8;
                this.scoreDeltas[3][1] = this.seatScores[this.game.discardSeat][1];
                int i = 1;
                for (byte seat = 0; seat < this.seatScores.length; ++seat) {
                    if (seat == this.game.winnerSeat) continue;
                    if (seat == this.game.discardSeat) continue;
                    row = this.seatScores[seat];
                    row[0] = row[0] - 8;
                    this.scoreDeltas[i][0] = -8;
                    this.scoreDeltas[i][1] = this.seatScores[seat][1];
                    i++;
                }

            }

        }
        // The hands are cleared for the next deal before the ranking is built.
        for (j = 0; j < 4; ++j) {
            this.game.players[j].clearHand();
        }
        // The ranking rows are new arrays copied from seatScores, so the sort only swaps ranking's
        // own rows. It swaps only when a row's score is less than the next one, so ties keep seat
        // order. Scores of 10, 30, 30 and 20 for seats 0 to 3 sort as seats 1, 2, 3, 0.
        this.ranking = new int[4][2];
        for (int i = 0; i < this.ranking.length; ++i) {
            for (j = 0; j < this.ranking[0].length; j = (byte)(j + 1)) {
                this.ranking[i][j] = this.seatScores[i][j];
            }
        }
        for (int i = 0; i < this.ranking.length - 1; ++i) {
            for (j = 0; j < this.ranking.length - 1; j = (byte)(j + 1)) {
                if (this.ranking[j][0] >= this.ranking[j + 1][0]) continue;
                int[] swap = this.ranking[j];
                this.ranking[j] = this.ranking[j + 1];
                this.ranking[j + 1] = swap;
            }
        }
    }

    /**
     * Checks the level goal named in column 4 of the level's setup row; the player's seat is the
     * one whose role id is -1. Goals 0, 1, 8, 9 and 11 need a non-negative score and the listed
     * roles off the top. Goals 2, 3 and 7 need at least 330, 550 or 120 points. Goal 4 needs the
     * player on top. Goals 5, 6, 10 and 12 need a non-negative score and the listed role third or
     * fourth. Any other goal fails.
     */
    private boolean isLevelComplete() {
        int counter = 0;
        boolean result = false;
        byte playerSeat = 0;
        for (byte i = 0; i < 4; i++) {
            if (this.seatScores[i][1] != -1) {
                continue;
            }
            playerSeat = i;
        }
        switch (GameTables.levelSetups[this.levelIndex][4]) {
            case 0:
                if (this.seatScores[playerSeat][0] >= 0 && this.ranking[0][1] != 31) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 1:
                if (this.seatScores[playerSeat][0] >= 0 && this.ranking[0][1] != 32 && this.ranking[0][1] != 7) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 2:
                if (this.seatScores[playerSeat][0] >= 330) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 3:
                if (this.seatScores[playerSeat][0] >= 550) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 4:
                if (this.ranking[0][1] == -1) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 5:
                if (this.seatScores[playerSeat][0] >= 0 && (this.ranking[2][1] == 2 || this.ranking[3][1] == 2)) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 6:
                if (this.seatScores[playerSeat][0] >= 0 && (this.ranking[2][1] == 5 || this.ranking[3][1] == 5)) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 7:
                if (this.seatScores[playerSeat][0] >= 120) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 8:
                if (this.seatScores[playerSeat][0] >= 0 && this.ranking[0][1] != 12 && this.ranking[0][1] != 17) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 9:
                if (this.seatScores[playerSeat][0] >= 0 && this.ranking[0][1] != 1 && this.ranking[0][1] != 6) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 10:
                if (this.seatScores[playerSeat][0] >= 0 && (this.ranking[2][1] == 10 || this.ranking[3][1] == 10)) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 11:
                if (this.seatScores[playerSeat][0] >= 0 && this.ranking[0][1] != 19 && this.ranking[0][1] != 15) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 12:
                if (this.seatScores[playerSeat][0] >= 0 && (this.ranking[2][1] == 4 || this.ranking[3][1] == 4)) {
                    result = true;
                    break;
                } else {
                    result = false;
                }
        }

        return result;

    }

    /**
     * Order matters here. faceUnlockBits must be set before they are unpacked into faceUnlocked, and
     * saveAllRecords runs last so the record includes every update above.
     */
    private void recordLevelClear() {
        unlockLevelFaces();
        faceUnlocked = unpackFaceUnlockBits(faceUnlocked);
        stRecord = setLevelBit(stRecord);
        statCounts = computeStats(statCounts, true);
        cgUnlockBits = unlockCgPictures(cgUnlockBits);
        unlockTileStyles();
        saveAllRecords();
    }

    /**
     * Column 8 of the level's setup row names what the clear unlocks: 0 to 39 is one face bit, 51
     * to 61 a fixed group of two or three bits, and 50 nothing. getLevelText and getLevelCgLabel
     * read the same codes, so the three tables must stay in step. Codes of 40 or below 0 change
     * nothing.
     */
    private void unlockLevelFaces() {
        int type;
        if ((type = GameTables.levelSetups[levelIndex][8]) >= 0 && type < 40) {

            faceUnlockBits = setBit(faceUnlockBits, type);
            return;
        }
        if (type > 40) {
            switch (type) {
                case 50:
                    return;
                case 51:
                    faceUnlockBits = setBit(faceUnlockBits, 26);
                    faceUnlockBits = setBit(faceUnlockBits, 27);
                    return;
                case 52:
                    faceUnlockBits = setBit(faceUnlockBits, 37);
                    faceUnlockBits = setBit(faceUnlockBits, 36);
                    return;
                case 53:
                    faceUnlockBits = setBit(faceUnlockBits, 20);
                    faceUnlockBits = setBit(faceUnlockBits, 21);
                    faceUnlockBits = setBit(faceUnlockBits, 22);
                    return;
                case 54:
                    faceUnlockBits = setBit(faceUnlockBits, 3);
                    faceUnlockBits = setBit(faceUnlockBits, 16);
                    faceUnlockBits = setBit(faceUnlockBits, 9);
                    return;
                case 55:
                    faceUnlockBits = setBit(faceUnlockBits, 12);
                    faceUnlockBits = setBit(faceUnlockBits, 17);
                    return;
                case 56:
                    faceUnlockBits = setBit(faceUnlockBits, 1);
                    faceUnlockBits = setBit(faceUnlockBits, 6);
                    return;
                case 57:
                    faceUnlockBits = setBit(faceUnlockBits, 10);
                    faceUnlockBits = setBit(faceUnlockBits, 29);
                    return;
                case 58:
                    faceUnlockBits = setBit(faceUnlockBits, 28);
                    faceUnlockBits = setBit(faceUnlockBits, 15);
                    return;
                case 59:
                    faceUnlockBits = setBit(faceUnlockBits, 33);
                    faceUnlockBits = setBit(faceUnlockBits, 34);
                    faceUnlockBits = setBit(faceUnlockBits, 39);
                    return;
                case 60:
                    faceUnlockBits = setBit(faceUnlockBits, 13);
                    faceUnlockBits = setBit(faceUnlockBits, 4);
                    faceUnlockBits = setBit(faceUnlockBits, 23);
                    return;
                case 61:
                    faceUnlockBits = setBit(faceUnlockBits, 5);
                    faceUnlockBits = setBit(faceUnlockBits, 19);
                    faceUnlockBits = setBit(faceUnlockBits, 24);
            }
        }
    }

    /**
     * Sets bit id % 8 of byte id / 8 and returns the same array, changed in place. Example: id 27
     * sets 0x08 in bits[3]. Ids outside 0 to 39 change nothing, and the array needs five bytes for
     * ids 32 and up.
     */
    private static byte[] setBit(byte[] bits, int id) {

        if (id >= 0 && id < 8) {
            bits[0] |= (1 << id) & 0xff;
        } else if (id >= 8 && id < 16) {
            id -= 8;
            bits[1] |= (1 << id) & 0xff;
        } else if (id >= 16 && id < 24) {
            id -= 16;
            bits[2] |= (1 << id) & 0xff;
        } else if (id >= 24 && id < 32) {
            id -= 24;
            bits[3] |= (1 << id) & 0xff;
        } else if (id >= 32 && id < 40) {
            id -= 32;
            bits[4] |= (1 << id) & 0xff;
        }
        return bits;
    }

    /**
     * Text for a level's unlock code, built from chStrings with the same code table as
     * unlockLevelFaces. Group codes join the names with "/", and unknown codes give the empty
     * string.
     */
    private String getLevelText(final int id) {
        String text = "";
        if (id >= 0 && id < 40) {
            text = this.chStrings[id];
        } else {
            switch (id) {
                case 50: {
                    text = "--";
                    break;
                }
                case 51: {
                    text = this.chStrings[26] + "/" + this.chStrings[27];
                    break;
                }
                case 52: {
                    text = this.chStrings[37] + "/" + this.chStrings[36];
                    break;
                }
                case 53: {
                    text = this.chStrings[20] + "/" + this.chStrings[21] + "/" + this.chStrings[22];
                    break;
                }
                case 54: {
                    text = this.chStrings[3] + "/" + this.chStrings[16] + "/" + this.chStrings[9];
                    break;
                }
                case 55: {
                    text = this.chStrings[12] + "/" + this.chStrings[17];
                    break;
                }
                case 56: {
                    text = this.chStrings[1] + "/" + this.chStrings[6];
                    break;
                }
                case 57: {
                    text = this.chStrings[10] + "/" + this.chStrings[29];
                    break;
                }
                case 58: {
                    text = this.chStrings[28] + "/" + this.chStrings[15];
                    break;
                }
                case 59: {
                    text = this.chStrings[33] + "/" + this.chStrings[34] + "/" + this.chStrings[39];
                    break;
                }
                case 60: {
                    text = this.chStrings[13] + "/" + this.chStrings[4] + "/" + this.chStrings[23];
                    break;
                }
                case 61: {
                    text = this.chStrings[5] + "/" + this.chStrings[19] + "/" + this.chStrings[24];
                    break;
                }
            }
        }
        return text;
    }

    /**
     * Draws the level's unlock text centred at x 120, shifted down by yOffset.
     */
    private void drawLevelText(final Graphics graphics, final int yOffset) {
        GfxUtil.drawBitmapText(graphics, this.getLevelText(GameTables.levelSetups[levelIndex][8]), 120, 130 + yOffset,
                this.font, 17);
    }

    /**
     * Expands five bytes into 40 flags of 0 or 1: flags[i] is bit i % 8 of bits[i / 8]. The mask
     * is applied before the shift, so bit 7 of a negative byte still reads as 1. flags is filled
     * in place and returned, and it needs 40 entries.
     */
    private static int[] unpackBits(int[] flags, final byte[] bits) {
        for (byte i = 0; i < 8; i++) {
            flags[i] = ((bits[0] & (1 << i)) >> i) == 1 ? 1 : 0;
        }
        for (byte i = 8; i < 16; i++) {
            flags[i] = ((bits[1] & (1 << (i - 8))) >> (i - 8)) == 1 ? 1 : 0;
        }
        for (byte i = 16; i < 24; i++) {
            flags[i] = ((bits[2] & (1 << (i - 16))) >> (i - 16)) == 1 ? 1 : 0;
        }
        for (byte i = 24; i < 32; i++) {
            flags[i] = ((bits[3] & (1 << (i - 24))) >> (i - 24)) == 1 ? 1 : 0;
        }
        for (byte i = 32; i < 40; i++) {
            flags[i] = ((bits[4] & (1 << (i - 32))) >> (i - 32)) == 1 ? 1 : 0;
        }
        return flags;
    }

    private int[] unpackFaceUnlockBits(int[] target) {
        return unpackBits(target, faceUnlockBits);
    }

    /**
     * Like setBit, but bytes 3 and 4 are written only when the array is long enough. So the 3-byte
     * achievementBits accepts ids up to 23 and the 4-byte stRecord ids up to 31, and larger ids
     * are ignored.
     */
    private static byte[] setBitChecked(byte[] bits, int id) {

        if (id >= 0 && id < 8) {
            bits[0] |= (1 << id) & 0xff;
        } else if (id >= 8 && id < 16) {
            id -= 8;
            bits[1] |= (1 << id) & 0xff;
        } else if (id >= 16 && id < 24) {
            id -= 16;
            bits[2] |= (1 << id) & 0xff;
        }
        if (bits.length > 3 && id >= 24 && id < 32) {
            id -= 24;
            bits[3] |= (1 << id) & 0xff;
        }
        if (bits.length > 4 && id >= 32 && id < 40) {
            id -= 32;
            bits[4] |= (1 << id) & 0xff;
        }
        return bits;
    }

    /**
     * Marks the current level as cleared in stRecord.
     */
    private byte[] setLevelBit(byte[] bits) {
        return setBitChecked(bits, this.levelIndex);
    }

    /**
     * Reads one bit in the 5-byte layout and gives 0 for indexes outside 0 to 39 or past the end
     * of the array. Example: index 10 reads bit 2 of bits[1].
     */
    private static int getBit(final byte[] bits, final byte index) {
        int ret = 0;
        if (index >= 0 && index < 8) {
            ret = ( (bits[0] & (1 << index)) >> index ) == 1 ? 1 : 0;
        } else if (index >= 8 && index < 16) {
            ret = (( bits[1] & (1 << (index - 8)) ) >> ( index - 8 )) == 1 ? 1 : 0;
        } else if (index >= 16 && index < 24) {
            ret = (( bits[2] & (1 << (index - 16)) ) >> ( index - 16 )) == 1 ? 1 : 0;
        }
        if (bits.length > 3 && index >= 24 && index < 32) {
            ret = (( bits[3] & (1 << (index - 24)) ) >> ( index - 24 )) == 1 ? 1 : 0;
        }
        if (bits.length > 4 && index >= 32 && index < 40) {
            ret = (( bits[4] & (1 << (index - 32)) ) >> ( index - 32 )) == 1 ? 1 : 0;
        }
        return ret;
    }

    private int getAchievedBit(final byte index) {
        return getBit(this.stRecord, index);
    }

    /**
     * Whether a level can be picked on the map. Level 0 is always open. Otherwise column 0 of its
     * setup row names a prerequisite: 0 to 27 is one cleared level, and 30 to 33 are several
     * cleared levels multiplied together, so all must be set; 30 needs levels 5 and 7. Any other
     * prerequisite keeps the level closed.
     */
    private int getLevelOpenBit(final byte levelIdx) {
        byte prerequisite;
        int value = 0;
        prerequisite = (byte) GameTables.levelSetups[levelIdx][0];
        if (levelIdx == 0) {
            value = 1;
        } else if (prerequisite >= 0 && prerequisite < 28) {
            value = getAchievedBit(prerequisite);
        } else {
            switch (prerequisite) {
                case 30: {
                    value = getAchievedBit((byte) 5) * getAchievedBit((byte) 7);
                    break;
                }
                case 31: {
                    value = getAchievedBit((byte) 16) * getAchievedBit((byte) 17);
                    break;
                }
                case 32: {
                    value = getAchievedBit((byte) 18) * getAchievedBit((byte) 19);
                    break;
                }
                case 33: {
                    value = getAchievedBit((byte) 10) * getAchievedBit((byte) 11)
                            * getAchievedBit((byte) 13) * getAchievedBit((byte) 22);
                }
            }
        }
        return value;

    }

    private int getCurrentLevelOpenBit() {
        return getLevelOpenBit((byte)this.levelIndex);
    }

    private int getAchievementBit(final byte index) {
        return getBit(this.achievementBits, index);
    }

    private byte[] setBitByIndex(byte[] bits, final int index) {
        return setBitChecked(bits, index);
    }

    /**
     * achievements[5] is the run of hands won in a row.
     */
    private void resetWinStreak()
    {
        achievements[5] = 0;
    }

    private void updateWinStreak(boolean won)
    {
        if (won)
        {
            achievements[5]++;
        }
        else
        {
            resetWinStreak();
        }
    }

    /**
     * achievements[6] records whether the last clear finished first, and achievements[7] counts
     * such finishes in a row. Any other finish clears both.
     */
    private void updateTopFinishStreak(boolean finishedFirst)
    {
        if (finishedFirst)
        {
            achievements[6] = 1;
            achievements[7]++;
        }
        else
        {
            achievements[6] = 0;
            achievements[7] = 0;
        }
    }

    /**
     * Sets achievement bits from the counters and returns the array. Most tests use ==, so a bit
     * is set on the update when the counter equals the threshold, and the bit then stays set. It
     * is called with achievementBits itself, so result and the field are the same array and every
     * bit lands in the same bytes.
     */
    private byte[] unlockAchievements(byte[] data)
    {
        byte[] result = data;
        if (statCounts[3] == 20)
        {
            result = setBitByIndex(result, 0);
        }
        if (statCounts[3] == 50)
        {
            result = setBitByIndex(result, 1);
        }
        if (achievements[0] == 30)
        {
            result = setBitByIndex(result, 2);
        }
        // Bit 3 needs ten first finishes in a row.
        if (achievements[6] == 1 && achievements[7] == 10)
        {
            result = setBitByIndex(result, 3);
        }
        if (achievements[1] != 0)
        {
            result = setBitByIndex(result, 4);
        }
        if (achievements[2] != 0)
        {
            result = setBitByIndex(result, 5);
        }
        // Bits 6-10 are written straight into the achievementBits field, not into the returned array. The
        // threshold for achievements[5] depends on totalRounds: 3 at 4 rounds, 6 at 8 or 16 rounds.
        if (totalRounds == 4 && achievements[5] == 3)
        {
            achievementBits = setBitByIndex(achievementBits, 6);
        }
        if ((totalRounds == 8 || totalRounds == 16) && achievements[5] == 6)
        {
            achievementBits = setBitByIndex(achievementBits, 7);
        }
        if (achievements[3] == 3)
        {
            achievementBits = setBitByIndex(achievementBits, 8);
        }
        if (totalRounds == 8 && achievements[4] == 1)
        {
            achievementBits = setBitByIndex(achievementBits, 9);
        }
        if (totalRounds == 16 && achievements[4] == 1)
        {
            achievementBits = setBitByIndex(achievementBits, 10);
        }
        if (statCounts[0] == 100)
        {
            result = setBitByIndex(result, 11);
        }
        if (statCounts[1] == 50)
        {
            result = setBitByIndex(result, 12);
        }
        if (statCounts[2] == 100)
        {
            result = setBitByIndex(result, 13);
        }
        if (statCounts[4] > 0)
        {
            result = setBitByIndex(result, 14);
        }
        if (!storyMode && setupChoices[3] == 0 && game.scoreLabelShown)
        {
            result = setBitByIndex(result, 15);
        }
        // Bits 16 to 19 need whole groups of pictures: 0 to 9, 10 to 19, and 20 to 30; bit 19
        // needs pictures 31 to 39 plus achievement bits 16 to 18.
        if (getCgBit((byte)0) > 0 && getCgBit((byte)1) > 0 && getCgBit((byte)2) > 0
                && getCgBit((byte)3) > 0 && getCgBit((byte)4) > 0 && getCgBit((byte)5) > 0
                && getCgBit((byte)6) > 0 && getCgBit((byte)7) > 0 && getCgBit((byte)8) > 0
                && getCgBit((byte)9) > 0)
        {
            result = setBitByIndex(result, 16);
        }
        if (getCgBit((byte)10) > 0 && getCgBit((byte)11) > 0 && getCgBit((byte)12) > 0
                && getCgBit((byte)13) > 0 && getCgBit((byte)14) > 0
                && getCgBit((byte)15) > 0 && getCgBit((byte)16) > 0
                && getCgBit((byte)17) > 0 && getCgBit((byte)18) > 0
                && getCgBit((byte)19) > 0)
        {
            result = setBitByIndex(result, 17);
        }
        if (getCgBit((byte)20) > 0 && getCgBit((byte)21) > 0 && getCgBit((byte)22) > 0
                && getCgBit((byte)23) > 0 && getCgBit((byte)25) > 0
                && getCgBit((byte)26) > 0 && getCgBit((byte)24) > 0
                && getCgBit((byte)27) > 0 && getCgBit((byte)30) > 0
                && getCgBit((byte)29) > 0 && getCgBit((byte)28) > 0)
        {
            result = setBitByIndex(result, 18);
        }
        if (getAchievementBit((byte)16) > 0 && getAchievementBit((byte)17) > 0 && getAchievementBit((byte)18) > 0
                && getCgBit((byte)31) > 0 && getCgBit((byte)32) > 0
                && getCgBit((byte)33) > 0 && getCgBit((byte)34) > 0
                && getCgBit((byte)35) > 0 && getCgBit((byte)36) > 0
                && getCgBit((byte)37) > 0 && getCgBit((byte)38) > 0
                && getCgBit((byte)39) > 0)
        {
            result = setBitByIndex(result, 19);
        }
        if (twentyBeaten)
        {
            result = setBitByIndex(result, 20);
        }
        // Bits 21 and 22 follow the clears of levels 22 and 27.
        if (getAchievedBit((byte)22) == 1)
        {
            result = setBitByIndex(result, 21);
        }
        if (getAchievedBit((byte)27) == 1)
        {
            result = setBitByIndex(result, 22);
        }
        return result;
    }

    // Stats 0-3 are stored as two base-255 digits each, stats 4-7 as one byte each.
    private static int[] unpackStats(byte[] packed)
    {
        int[] stats = new int[8];
        int[] raw = new int[12];
        // Bytes are signed in Java, so values below 0 get 256 added to read as 0 to 255. Example:
        // bytes 10 and 2 give stats[0] = 10 + 2 * 255 = 520.
        for (int i = 0; i < raw.length; i++)
        {
            if (packed[i] >= 0)
            {
                raw[i] = packed[i];
            }
            else
            {
                raw[i] = packed[i] + 256;
            }
        }
        stats[0] = raw[0] + raw[1] * 255;
        stats[1] = raw[2] + raw[3] * 255;
        stats[2] = raw[4] + raw[5] * 255;
        stats[3] = raw[6] + raw[7] * 255;
        stats[4] = raw[8];
        stats[5] = raw[9];
        stats[6] = raw[10];
        stats[7] = raw[11];
        return stats;
    }

    /**
     * Inverse of unpackStats. Stats 0 to 3 become a low digit (value % 255, from 0 to 254) and a
     * high digit (value / 255), so 520 packs as 10 and 2. Values above 255 * 255 + 254 wrap in the
     * high byte, and stats 4 to 7 keep only their low 8 bits.
     */
    private static byte[] packStats(int[] stats)
    {
        byte[] packed = new byte[12];
        packed[0] = (byte)(stats[0] % 255 & 0xFF);
        packed[1] = (byte)(stats[0] / 255 & 0xFF);
        packed[2] = (byte)(stats[1] % 255 & 0xFF);
        packed[3] = (byte)(stats[1] / 255 & 0xFF);
        packed[4] = (byte)(stats[2] % 255 & 0xFF);
        packed[5] = (byte)(stats[2] / 255 & 0xFF);
        packed[6] = (byte)(stats[3] % 255 & 0xFF);
        packed[7] = (byte)(stats[3] / 255 & 0xFF);
        packed[8] = (byte)(stats[4] & 0xFF);
        packed[9] = (byte)(stats[5] & 0xFF);
        packed[10] = (byte)(stats[6] & 0xFF);
        packed[11] = (byte)(stats[7] & 0xFF);
        return packed;
    }

    /**
     * Adds this hand to counts in place, writes the packed form to fzRecord, and returns the same
     * array. [0] counts player wins, [1] wins on the player's own draw, [2] hands the player
     * discarded into, [3] first places when countFirstPlace is set, and [4] to [7] tallies of the
     * fan flags in the player's winning hands.
     */
    private int[] computeStats(int[] counts, boolean countFirstPlace)
    {
        int[] result = counts;
        if (game.winnerSeat == 0)
        {
            result[0]++;
        }
        if (game.winnerSeat == 0 && game.discardSeat == 0)
        {
            result[1]++;
        }
        if (game.winnerSeat != 0 && game.discardSeat == 0)
        {
            result[2]++;
        }
        // In a drawn game this needs ranking[0][1] to be -1. Otherwise it needs ranking[0][1] to equal
        // cellIndex.
        if (countFirstPlace
                && ((game.fixedLayout && ranking[0][1] == -1) || (!game.fixedLayout && ranking[0][1] == cellIndex)))
        {
            result[3]++;
        }
        if (game.winnerSeat == 0)
        {
            if (game.scoreLabelShown)
            {
                result[4]++;
                result[5]++;
            }
            // The four ranges overlap, so one yaku flag can raise several stats. Example: flags
            // set at 2 and 10 add 1 to [4], 1 to [5], 2 to [6] and 2 to [7]. fanFlags needs at
            // least 28 entries.
            for (int i = 0; i <= 7; i++)
            {
                if (game.players[0].fanFlags[i] != 0)
                {
                    result[4]++;
                }
            }
            for (int i = 8; i <= 13; i++)
            {
                if (game.players[0].fanFlags[i] != 0)
                {
                    result[5]++;
                }
            }
            for (int i = 0; i <= 18; i++)
            {
                if (game.players[0].fanFlags[i] != 0)
                {
                    result[6]++;
                }
            }
            for (int i = 0; i <= 27; i++)
            {
                if (game.players[0].fanFlags[i] != 0)
                {
                    result[7]++;
                }
            }
        }
        fzRecord = packStats(result);
        return result;
    }

    /**
     * setCgBit and setBeatenBit both just call setBitChecked with id as the bit.
     */
    private byte[] setCgBit(byte[] data, int id)
    {
        return setBitChecked(data, id);
    }

    /**
     * Unlocks pictures for the level just cleared. The checks run in order on the array passed in,
     * which is cgUnlockBits itself, so a picture set here is already visible to getCgBit in later
     * checks of the same call. Several checks test the same level, so one clear may unlock several
     * pictures.
     */
    private byte[] unlockCgPictures(byte[] data)
    {
        byte[] result = data;
        byte playerSeat = 0;
        // The loop keeps overwriting playerSeat, so playerSeat ends as the highest seat in 0-3 whose
        // seatScores[i][1] is -1. If no seat matches, playerSeat stays 0.
        for (byte i = 0; i < 4; i++)
        {
            if (seatScores[i][1] == -1)
            {
                playerSeat = i;
            }
        }
        // Level 5 tests seatScores[playerSeat][0]; the other score thresholds test ranking[playerSeat][0].
        if (levelIndex == 5 && seatScores[playerSeat][0] >= 600)
        {
            result = setCgBit(result, 0);
        }
        if (levelIndex == 18 && playerSeat == 0)
        {
            result = setCgBit(result, 1);
        }
        if (levelIndex == 9 && playerSeat == 0)
        {
            result = setCgBit(result, 2);
        }
        if (levelIndex == 16 && ranking[playerSeat][0] >= 150)
        {
            result = setCgBit(result, 3);
        }
        if (levelIndex == 25 && statCounts[7] > 0)
        {
            result = setCgBit(result, 4);
        }
        if (levelIndex == 27 && statCounts[7] > 0)
        {
            result = setCgBit(result, 5);
        }
        if (levelIndex == 18 && playerSeat == 0)
        {
            result = setCgBit(result, 6);
        }
        if (levelIndex == 3 && playerSeat == 0 && ranking[playerSeat][0] >= 350)
        {
            result = setCgBit(result, 7);
        }
        if (levelIndex == 4)
        {
            result = setCgBit(result, 8);
        }
        if (levelIndex == 16)
        {
            result = setCgBit(result, 9);
        }
        if (levelIndex == 19 && playerSeat == 0 && ranking[playerSeat][0] >= 140)
        {
            result = setCgBit(result, 10);
        }
        if (levelIndex == 22 && playerSeat == 0)
        {
            result = setCgBit(result, 11);
        }
        if (levelIndex == 17 && playerSeat == 0)
        {
            result = setCgBit(result, 12);
        }
        if (levelIndex == 25 && statCounts[7] > 0)
        {
            result = setCgBit(result, 13);
        }
        if (levelIndex == 21 && playerSeat == 0)
        {
            result = setCgBit(result, 14);
        }
        if (levelIndex == 20 && playerSeat == 0)
        {
            result = setCgBit(result, 15);
        }
        if (levelIndex == 16 && ranking[playerSeat][0] >= 150)
        {
            result = setCgBit(result, 16);
        }
        if (levelIndex == 17)
        {
            result = setCgBit(result, 17);
        }
        if (levelIndex == 23)
        {
            result = setCgBit(result, 18);
        }
        if (levelIndex == 27 && statCounts[7] > 0)
        {
            result = setCgBit(result, 19);
        }
        if (levelIndex == 13 && ranking[playerSeat][0] >= 350)
        {
            result = setCgBit(result, 20);
        }
        if (levelIndex == 13)
        {
            result = setCgBit(result, 21);
        }
        if (levelIndex == 13 && ranking[playerSeat][0] >= 350)
        {
            result = setCgBit(result, 22);
        }
        if (levelIndex == 25 && statCounts[7] > 0)
        {
            result = setCgBit(result, 23);
        }
        if (levelIndex == 27 && statCounts[7] > 0)
        {
            result = setCgBit(result, 24);
        }
        if (levelIndex == 6)
        {
            result = setCgBit(result, 25);
        }
        if (levelIndex == 7 && ranking[playerSeat][0] >= 350)
        {
            result = setCgBit(result, 26);
        }
        if (levelIndex == 7 && ranking[playerSeat][0] >= 380)
        {
            result = setCgBit(result, 27);
        }
        if (levelIndex == 20 && ranking[playerSeat][0] >= 600)
        {
            result = setCgBit(result, 28);
        }
        if (levelIndex == 19 && playerSeat == 0)
        {
            result = setCgBit(result, 29);
        }
        if (levelIndex == 15)
        {
            result = setCgBit(result, 30);
        }
        if (levelIndex == 0)
        {
            result = setCgBit(result, 31);
        }
        if (levelIndex == 26 && statCounts[6] > 0)
        {
            result = setCgBit(result, 32);
        }
        // Pictures 33 and 35 to 39 also need another picture unlocked before, and 35 to 38 need
        // level 24 cleared, which is bit 24 of stRecord.
        if (levelIndex == 24 && ranking[playerSeat][0] >= 550 && getCgBit((byte)16) == 1)
        {
            result = setCgBit(result, 33);
        }
        if (levelIndex == 24 && ranking[playerSeat][0] >= 550)
        {
            result = setCgBit(result, 34);
        }
        if (levelIndex == 8 && ranking[playerSeat][0] >= 380 && getAchievedBit((byte)24) == 1
                && getCgBit((byte)13) == 1)
        {
            result = setCgBit(result, 35);
        }
        if (levelIndex == 10 && ranking[playerSeat][0] >= 380 && getAchievedBit((byte)24) == 1
                && getCgBit((byte)23) == 1)
        {
            result = setCgBit(result, 36);
        }
        if (levelIndex == 10 && ranking[playerSeat][0] >= 380 && getAchievedBit((byte)24) == 1
                && getCgBit((byte)26) == 1)
        {
            result = setCgBit(result, 37);
        }
        if (levelIndex == 11 && ranking[playerSeat][0] >= 380 && getAchievedBit((byte)24) == 1
                && getCgBit((byte)19) == 1)
        {
            result = setCgBit(result, 38);
        }
        if (levelIndex == 24 && ranking[playerSeat][0] >= 550 && getCgBit((byte)19) == 1)
        {
            result = setCgBit(result, 39);
        }
        return result;
    }

    private int getCgBit(byte index)
    {
        return getBit(cgUnlockBits, index);
    }

    /**
     * Name of a picture when it is unlocked, or "--" otherwise; here chStrings is indexed by
     * picture number.
     */
    private String getCgLabel(byte index)
    {
        String label;
        if (getCgBit(index) == 1)
        {
            label = chStrings[index];
        }
        else
        {
            label = "--";
        }
        return label;
    }

    // Codes 0-39 name a single entry; codes 51-61 join several entries with "/".
    private String getLevelCgLabel()
    {
        String label = "--";
        byte code;
        if ((code = (byte) GameTables.levelSetups[levelIndex][8]) >= 0 && code < 40)
        {
            label = getCgLabel(code);
        }
        else
        {
            switch (code)
            {
                case 50:
                {
                    label = "--";
                    break;
                }
                case 51:
                {
                    label = getCgLabel((byte)26) + "/" + getCgLabel((byte)27);
                    break;
                }
                case 52:
                {
                    label = getCgLabel((byte)37) + "/" + getCgLabel((byte)36);
                    break;
                }
                case 53:
                {
                    label = getCgLabel((byte)20) + "/" + getCgLabel((byte)21) + "/" + getCgLabel((byte)22);
                    break;
                }
                case 54:
                {
                    label = getCgLabel((byte)3) + "/" + getCgLabel((byte)16) + "/" + getCgLabel((byte)9);
                    break;
                }
                case 55:
                {
                    label = getCgLabel((byte)12) + "/" + getCgLabel((byte)17);
                    break;
                }
                case 56:
                {
                    label = getCgLabel((byte)1) + "/" + getCgLabel((byte)6);
                    break;
                }
                case 57:
                {
                    label = getCgLabel((byte)10) + "/" + getCgLabel((byte)29);
                    break;
                }
                case 58:
                {
                    label = getCgLabel((byte)28) + "/" + getCgLabel((byte)15);
                    break;
                }
                case 59:
                {
                    label = getCgLabel((byte)33) + "/" + getCgLabel((byte)34) + "/" + getCgLabel((byte)39);
                    break;
                }
                case 60:
                {
                    label = getCgLabel((byte)13) + "/" + getCgLabel((byte)4) + "/" + getCgLabel((byte)23);
                    break;
                }
                case 61:
                {
                    label = getCgLabel((byte)5) + "/" + getCgLabel((byte)19) + "/" + getCgLabel((byte)24);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        return label;
    }

    /**
     * Unpacked 0/1 view used by the gallery grid.
     */
    private int[] unpackCgBits(int[] target)
    {
        return unpackBits(target, cgUnlockBits);
    }

    private byte[] setBeatenBit(byte[] data, int id)
    {
        return setBitChecked(data, id);
    }

    /**
     * Called on the UI thread. The game thread spins in flushFrame until repaintPending is false,
     * so clearing it at the end is what lets the next update start.
     */
    public final void paint(Graphics graphics)
    {
        // With exitRequested set, nothing is drawn, but repaintPending is still cleared.
        if (!exitRequested)
        {
            // firstPaint starts true, so only the first paint clears the 240x320 screen to black and
            // draws the labels a second time. After that, firstPaint is false and later paints draw
            // over the previous frame.
            if (firstPaint)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            }
            drawScreen(graphics);
            drawLabels(graphics);
            if (firstPaint)
            {
                drawLabels(graphics);
                firstPaint = false;
            }
        }
        repaintPending = false;
    }

    /**
     * Only levels 5 and 14 write tileStyleUnlock[0]; on other levels it keeps its old value.
     */
    private void unlockTileStyles()
    {
        if (levelIndex == 5)
        {
            tileStyleUnlock[0] = 1;
        }
        else if (levelIndex == 14)
        {
            tileStyleUnlock[0] = 2;
        }
    }

    /**
     * X of a tile in a seat's row, 16 px per tile. Seat 0 runs right from 4, seat 2 runs left from
     * 206, and seats 1 and 3 are fixed columns. Example: offset 3 gives 52 for seat 0 and 158 for
     * seat 2. Unknown seats give 0.
     */
    private static int getColumnX(int kind, int offset)
    {
        int result = 0;
        switch (kind)
        {
            case 0:
            {
                result = 4 + 16 * offset;
                break;
            }
            case 1:
            {
                result = 213;
                break;
            }
            case 2:
            {
                result = 206 - 16 * offset;
                break;
            }
            case 3:
            {
                result = 13;
                break;
            }
            default:
            {
                break;
            }
        }
        return result;
    }

    /**
     * The matching Y: seat 0 is fixed at 276, seat 1 runs up from 242, seat 2 is fixed at 6 and
     * seat 3 runs down from 52. Offset 3 gives 194 for seat 1 and 100 for seat 3.
     */
    private static int getRowY(int kind, int offset)
    {
        int result = 0;
        switch (kind)
        {
            case 0:
                result = 276;
                break;
            case 1:
            {
                result = 242 - 16 * offset;
                break;
            }
            case 2:
            {
                result = 6;
                break;
            }
            case 3:
            {
                result = 52 + 16 * offset;
                break;
            }
            default:
            {
                break;
            }
        }
        return result;
    }

    /**
     * Passes 0 to 3 through unchanged and turns any other value into 0.
     */
    private static int normalizeIndex(int index)
    {
        int normalized = 0;
        switch (index)
        {
            case 0:
            {
                normalized = 0;
                break;
            }
            case 1:
            {
                normalized = 1;
                break;
            }
            case 2:
            {
                normalized = 2;
                break;
            }
            case 3:
            {
                normalized = 3;
                break;
            }
            default:
            {
                break;
            }
        }
        return normalized;
    }

    /**
     * Maps a seat to the row of WIND_LABEL_CLIP used for its wind label: 0 to 1, 1 to 3, 2 to 2, 3
     * to 0, and anything else to 0.
     */
    private static int mapSeatOrder(int index)
    {
        int normalized = 0;
        switch (index)
        {
            case 0:
            {
                normalized = 1;
                break;
            }
            case 1:
            {
                normalized = 3;
                break;
            }
            case 2:
            {
                normalized = 2;
                break;
            }
            case 3:
            {
                normalized = 0;
                break;
            }
            default:
            {
                break;
            }
        }
        return normalized;
    }

    /**
     * Shows the tutorial dialog near the top of the screen. Lines of one character are script
     * codes such as "c" or "1", so no box is drawn for them unless a hint is showing; a hint takes
     * its text from row 9.
     */
    private void paintDialogTop(Graphics graphics)
    {
        if ((tutorialTexts[tutorialSection][tutorialStep].length() != 1 && !tutorialTexts[tutorialSection][tutorialStep].equals("1"))
                || hintIndex >= 0)
        {
            GfxUtil.drawImage(graphics, dialogFrame, 120, 210, 3, 0);
            if (hintIndex >= 0)
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(tutorialTexts[9][hintIndex], GameConstants.wrapWidths[2]), 120, 185, 2, 17);
            }
            else
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(tutorialTexts[tutorialSection][tutorialStep], GameConstants.wrapWidths[2]), 120, 185, 2, 17);
            }
        }
    }

    /**
     * Same as paintDialogTop, 35 px lower, for screens whose upper half shows a score card.
     */
    private void paintDialogBottom(Graphics graphics)
    {
        if ((tutorialTexts[tutorialSection][tutorialStep].length() != 1 && !tutorialTexts[tutorialSection][tutorialStep].equals("1"))
                || hintIndex >= 0)
        {
            GfxUtil.drawImage(graphics, dialogFrame, 120, 245, 3, 0);
            if (hintIndex >= 0)
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(tutorialTexts[9][hintIndex], GameConstants.wrapWidths[2]), 120, 220, 2, 17);
            }
            else
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(tutorialTexts[tutorialSection][tutorialStep], GameConstants.wrapWidths[2]), 120, 220, 2, 17);
            }
        }
    }

    /**
     * Draws one discard pile from the tutorial presets. Pile 0 puts 8 tiles on its first row and
     * the rest 26 px below, pile 2 uses a single row, and piles 1 and 3 use rows of 5. Tiles with
     * row -1 are skipped. x is the pile origin plus 16 per tile.
     */
    private void paintTileRow(Graphics graphics, Tile[] tiles, int index)
    {
        if (index == 0)
        {
            for (byte i = 0; i < 8; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, tileFaceImage, tileSideImage,
                            GameConstants.discardPileOrigins[index][0] + 16 * i,
                            GameConstants.discardPileOrigins[index][1]);
                }
            }
            for (byte i = 8; i < tiles.length; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, tileFaceImage, tileSideImage,
                            GameConstants.discardPileOrigins[index][0] + 16 * (i - 8),
                            GameConstants.discardPileOrigins[index][1] + 26);
                }
            }
        }
        if (index == 2)
        {
            for (byte i = 0; i < tiles.length; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, tileFaceImage, tileSideImage,
                            GameConstants.discardPileOrigins[index][0] + 16 * i,
                            GameConstants.discardPileOrigins[index][1]);
                }
            }
        }
        if (index == 1 || index == 3)
        {
            for (byte i = 0; i < 5; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, tileFaceImage, tileSideImage,
                            GameConstants.discardPileOrigins[index][0] + 16 * i,
                            GameConstants.discardPileOrigins[index][1]);
                }
            }
            for (byte i = 5; i < tiles.length; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, tileFaceImage, tileSideImage,
                            GameConstants.discardPileOrigins[index][0] + 16 * (i - 5),
                            GameConstants.discardPileOrigins[index][1] + 26);
                }
            }
        }
        drawBottomWords(graphics, 0, 11);
    }

    /**
     * Tutorial copy of the in-game score screen, showing the fixed ranking set up for section 6.
     */
    private void paintScoreCard(Graphics graphics)
    {
        drawCardStats(graphics, 16, ranking);
        GfxUtil.drawBitmapText(graphics, "\u5317\u56db\u5c40", 120, 78, font, 17);
    }

    /**
     * Compares previousRanking with ranking under header kind 1, driven by the shared timer.
     */
    private void paintScoreCompare(Graphics graphics)
    {
        drawCardCompare(graphics, 1, previousRanking, ranking);
    }

    // Draws the five-button action panel with the cursor on the active button.
    private void paintPanel(Graphics graphics, int y)
    {
        // buttonCursor -1 means no action is offered, so no panel is drawn.
        if (buttonCursor == -1)
        {
            return;
        }
        GfxUtil.drawImage(graphics, panelImage, 120, y, 24, 0);
        GfxUtil.drawImage(graphics, panelImage, 120, y, 20, 8192);
        GfxUtil.drawImage(graphics, callPatternImage, 120, y + 15, 17, 0);
        GfxUtil.drawImage(graphics, callPatternImage, 120, y + 43, 33, 0);
        // Each button is 20 px wide with a 7 px gap, so button i starts at 56 + 27*i. Example:
        // button 4 starts at 164. The image strip holds three 16 px rows: 0 for normal, 16 for
        // the target button, 32 for the target button under the cursor.
        for (byte i = 0; i < 5; i++)
        {
            if (i != targetButton)
            {
                GfxUtil.drawImageRegion(graphics, 49 + 7 * (i + 1) + 20 * i, y + 21,
                        buttonImage, i * 20, 0, 20, 16, 0);
            }
            else if (i == buttonCursor)
            {
                GfxUtil.drawImageRegion(graphics, 49 + 7 * (i + 1) + 20 * i, y + 21,
                        buttonImage, i * 20, 32, 20, 16, 0);
            }
            else
            {
                GfxUtil.drawImageRegion(graphics, 49 + 7 * (i + 1) + 20 * i, y + 21,
                        buttonImage, i * 20, 16, 20, 16, 0);
            }
        }
        cursor.drawFrame(graphics, 49 + 7 * (buttonCursor + 1) + 20 * buttonCursor + 10 - 4,
                y + 21 + 8 - 4);
    }

   private void drawActionPanel(Graphics graphics) {
      paintPanel(graphics, 194);
   }

   /**
    * The mock table of the tutorial: three opponent faces, their 13-tile hands drawn from
    * handTiles at each seat's positions, the wind labels, and the player's hand in its current
    * teaching state.
    */
   private void drawTutorialTable(Graphics graphics) {
      GfxUtil.drawImage(graphics, faceImages[32], seatPositions[1][0], seatPositions[1][1], 3, 0);
      GfxUtil.drawImage(graphics, faceImages[15], seatPositions[2][0], seatPositions[2][1], 3, 0);
      GfxUtil.drawImage(graphics, faceImages[19], seatPositions[3][0], seatPositions[3][1], 3, 0);
      // The player's own wind label uses its own offset, while the other three seats use
      // MARKER_OFFSET inside the loop. Each label is a 28 by 14 region of windImage.
      GfxUtil.drawImageRegion(graphics, seatPositions[0][0] + COMPACT_MARKER_OFFSET[0], seatPositions[0][1] + COMPACT_MARKER_OFFSET[1], windImage, WIND_LABEL_CLIP[mapSeatOrder(0)][0], WIND_LABEL_CLIP[mapSeatOrder(0)][1], 28, 14, 0);

      for (byte seat = 1; seat < 4; ++seat) {
         for (int index = 0; index < 13; ++index) {
            if (index == 0 && seat == 1 || index == 12 && seat == 3) {
               handTiles[index].paintSmall(graphics, tileBackImage, getColumnX(seat, index), getRowY(seat, index), normalizeIndex(seat));
            }

            handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(seat, index), getRowY(seat, index), normalizeIndex(seat));
         }

         GfxUtil.drawImage(graphics, faceFrameImage, seatPositions[seat][0], seatPositions[seat][1], 3, 0);
         GfxUtil.drawImageRegion(graphics, seatPositions[seat][0] + MARKER_OFFSET[seat][0], seatPositions[seat][1] + MARKER_OFFSET[seat][1], windImage, WIND_LABEL_CLIP[mapSeatOrder(seat)][0], WIND_LABEL_CLIP[mapSeatOrder(seat)][1], 28, 14, 0);
      }

      // Every three revealed tiles add one group to the row at y 276. cursorMinIndex is also where
      // the loose hand tiles start further down.
      if (cursorMinIndex >= 3) {
         drawTileRun(graphics, handTiles, true, 276, 0, 3, 1);
      }

      if (cursorMinIndex >= 6) {
         if (kongDeclared) {
            drawStackedRun(graphics, handTiles, 276, 3, 6, 1);
         } else {
            drawTileRun(graphics, handTiles, true, 276, 3, 6, 1);
         }
      }

      if (cursorMinIndex >= 9) {
         drawStackedRun(graphics, handTiles, 276, 6, 9, 1);
      }

      if (cursorMinIndex >= 12) {
         drawCellRow(graphics, handTiles, 276, 9, 12, 1);
      }

      if (!selectFlag && !highlightFlag) {
         for (int index = cursorMinIndex; index < 13; ++index) {
            handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
         }
      }

      // small markers above the tiles of the hinted group
      if (buttonMoveFlag && targetButton == buttonCursor) {
         switch (lessonStage) {
            case 0:
               for (int index = 0; index < 4; ++index) {
                  if (index != 2) {
                     GfxUtil.drawImageRegion(graphics, getColumnX(0, index) + 6, getRowY(0, index) - 3, markerImage, 0, 0, 5, 3, 0);
                  }
               }
               break;
            case 2:
               for (int index = 3; index < 5; ++index) {
                  GfxUtil.drawImageRegion(graphics, getColumnX(0, index) + 6, getRowY(0, index) - 3, markerImage, 0, 0, 5, 3, 0);
               }
               break;
            case 3:
               for (int index = 6; index < 9; ++index) {
                  GfxUtil.drawImageRegion(graphics, getColumnX(0, index) + 6, getRowY(0, index) - 3, markerImage, 0, 0, 5, 3, 0);
               }
               break;
            case 4:
               for (int index = 9; index < 12; ++index) {
                  GfxUtil.drawImageRegion(graphics, getColumnX(0, index) + 6, getRowY(0, index) - 3, markerImage, 0, 0, 5, 3, 0);
               }
               break;
            default:
               break;
         }
      }

      // Column mode: the tile under cursorCol gets the marker, and column 13 is the drawn tile
      // shown at newTilePosition.
      if (highlightFlag) {
         for (int index = cursorMinIndex; index < 13; ++index) {
            if (index == cursorCol) {
               handTiles[index].paintWithMarker(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
            } else {
               handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
            }
         }

         if (cursorCol == 13) {
            handTiles[13].paintWithMarker(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, newTilePosition[0][0], newTilePosition[0][1], normalizeIndex(0));
         } else {
            handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], normalizeIndex(0));
         }
      }

      // Side choice: focusSide 0 marks tiles 0 and 1, focusSide 1 marks tiles 1 and 3, and the
      // tile at the other end gets a marker on its right.
      if (selectFlag) {
         int index;
         if (focusSide == 0) {
            for (index = 0; index < 13; ++index) {
               if (index == 0 || index == 1) {
                  handTiles[index].paintWithMarker(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               } else {
                  if (index == 3) {
                     Tile.paintMarkerRight(graphics, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
                  }

                  handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               }
            }
         } else {
            for (index = 0; index < 13; ++index) {
               if (index == 1 || index == 3) {
                  handTiles[index].paintWithMarker(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               } else {
                  if (index == 0) {
                     Tile.paintMarkerRight(graphics, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
                  }

                  handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               }
            }
         }
      }

      GfxUtil.drawImageRegion(graphics, 0, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
      GfxUtil.drawImageRegion(graphics, 11, 306, bottomWordsImage, 0, 0, 28, 14, 0);
      GfxUtil.drawImageRegion(graphics, 39, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
      drawBackSoftkey(graphics);
   }

   private void drawOkSoftkey(Graphics graphics) {
      GfxUtil.drawImageRegion(graphics, 0, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
      // Same left button as on the board, but with the label from the second 14 px row of
      // bottomWordsImage.
      GfxUtil.drawImageRegion(graphics, 11, 306, bottomWordsImage, 0, 14, 28, 14, 0);
      GfxUtil.drawImageRegion(graphics, 39, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
   }

   /**
    * Sets backSoftkeyShown while drawing. updateTutorial reads it on the next update and allows
    * the quit prompt only while this key is on screen.
    */
   private void drawBackSoftkey(Graphics graphics) {
      GfxUtil.drawImageRegion(graphics, 190, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
      GfxUtil.drawImageRegion(graphics, 201, 306, bottomWordsImage, 28, 70, 28, 14, 0);
      GfxUtil.drawImageRegion(graphics, 229, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
      backSoftkeyShown = true;
   }

   /**
    * Quit prompt drawn over the dimmed tutorial screen.
    */
   private void drawQuitDialog(Graphics graphics) {
      GfxUtil.drawBackground(graphics);
      drawPromptFrame(graphics);
      GfxUtil.drawStyledText(graphics, "是否退出教学？", 120, 153, 2, 17);
      drawChoiceButtons(graphics, true, true, 2);
   }

   /**
    * Fixed tutorial score card: a winner line of +276 against three lines of -92, which add up to
    * zero.
    */
   private void drawTutorialScores(Graphics graphics) {
      GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 22, 109, 22, 0);
      GfxUtil.drawBitmapText(graphics, buttonTexts[9], 49, 128, font, 0);
      GfxUtil.drawBitmapText(graphics, chStrings[32], 49, 153, font, 0);
      GfxUtil.drawBitmapText(graphics, chStrings[15], 49, 178, font, 0);
      GfxUtil.drawBitmapText(graphics, chStrings[19], 49, 203, font, 0);
      GfxUtil.drawBitmapText(graphics, "+276", 133, 128, font, 0);
      GfxUtil.drawBitmapText(graphics, "-92", 133, 153, font, 0);
      GfxUtil.drawBitmapText(graphics, "-92", 133, 178, font, 0);
      GfxUtil.drawBitmapText(graphics, "-92", 133, 203, font, 0);
   }

   /**
    * Tutorial fan list: the sample hand laid out in groups at y 170, then five rows of fan names
    * and values from fanIndices starting at listScroll. With six entries listScroll may be 0 or 1,
    * and the arrows cover that range.
    */
   private void drawTutorialFanList(Graphics graphics) {
      drawTileRun(graphics, handTiles, true, 170, 0, 3, 0);
      drawStackedRun(graphics, handTiles, 170, 3, 6, 0);
      drawStackedRun(graphics, handTiles, 170, 6, 9, 0);
      drawCellRow(graphics, handTiles, 170, 9, 12, 0);
      drawTileRun(graphics, handTiles, true, 170, 12, 13, 0);
      drawTileRun(graphics, extraTiles, true, 170, 13, 14, 5);

      for (int row = listScroll; row < listScroll + 5; ++row) {
         GfxUtil.drawBitmapText(graphics, faStrings[fanIndices[row]], 20, 59 + 20 * (row - listScroll), fanListFont, 20);
         GfxUtil.drawBitmapText(graphics, FanTable.values[fanIndices[row]] + "番", 210, 59 + 20 * (row - listScroll), fanListFont, 24);
      }

      drawVerticalArrows(graphics, 210, 69, 144, 
         listScroll, 0, 1);
   }

   /**
    * Draws the tutorial from its section and step. Which tiles, icons and panels appear is keyed
    * to the step numbers of each section, so the script in tutorialTexts and these ranges must
    * change together.
    */
   private void drawTutorial(Graphics graphics) {
      drawBackground(graphics);
      drawBottomBar(graphics);
      // tutorialSection runs from 0 to 8. Other values draw only the background, the banner and,
      // when set, the quit prompt.
      switch (tutorialSection) {
         case 0:
            paintDialogTop(graphics);
            drawBackSoftkey(graphics);
            drawOkSoftkey(graphics);
            break;
         case 1:
            // the group of the current step blinks every 300 ms
            if (tutorialStep != 3 || frameTime / 300L % 2L == 0L) {
               drawTileRun(graphics, handTiles, true, 50, 0, 3, 30);
               drawTileRun(graphics, handTiles, true, 50, 3, 6, 45);
            }

            if (tutorialStep != 4 || frameTime / 300L % 2L == 0L) {
               drawTileRun(graphics, handTiles, true, 50, 6, 9, 60);
               drawStackedRun(graphics, handTiles, 90, 9, 12, -115);
            }

            if (tutorialStep != 5 || frameTime / 300L % 2L == 0L) {
               drawTileRun(graphics, handTiles, true, 90, 12, 14, -91);
            }

            paintDialogTop(graphics);
            drawBackSoftkey(graphics);
            drawOkSoftkey(graphics);
            break;
         case 2:
            drawTutorialTable(graphics);
            if (tutorialStep >= 4 && tutorialStep <= 5) {
               extraTiles[tutorialStep - 4].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[tutorialStep - 3][0], lastDiscardPositions[tutorialStep - 3][1], 0);
            } else if (tutorialStep >= 6 && tutorialStep <= 11) {
               extraTiles[2].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[3][0], lastDiscardPositions[3][1], 0);
            } else if (tutorialStep >= 16) {
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[0][0], lastDiscardPositions[0][1], 0);
            }

            if (tutorialStep == 12) {
               GfxUtil.drawImage(graphics, actionImages[1], actionIconPosition[0][0], actionIconPosition[0][1], 3, 0);
            }

            if (tutorialStep >= 6 && tutorialStep <= 10) {
               drawActionPanel(graphics);
            }

            paintDialogTop(graphics);
            break;
         case 3:
            drawTutorialTable(graphics);
            if (tutorialStep == 4) {
               extraTiles[tutorialStep - 4].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[tutorialStep - 3][0], lastDiscardPositions[tutorialStep - 3][1], 0);
            } else if (tutorialStep >= 5 && tutorialStep <= 10) {
               extraTiles[1].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[2][0], lastDiscardPositions[2][1], 0);
            } else if (tutorialStep >= 15) {
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[0][0], lastDiscardPositions[0][1], 0);
            }

            if (tutorialStep == 11) {
               GfxUtil.drawImage(graphics, actionImages[0], actionIconPosition[0][0], actionIconPosition[0][1], 3, 0);
            }

            if (tutorialStep >= 5 && tutorialStep <= 10) {
               drawActionPanel(graphics);
            }

            paintDialogTop(graphics);
            break;
         case 4:
            drawTutorialTable(graphics);
            if (tutorialStep >= 9 && tutorialStep <= 14) {
               extraTiles[0].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[1][0], lastDiscardPositions[1][1], 0);
            } else if (tutorialStep >= 19 && tutorialStep <= 23) {
               extraTiles[1].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
            } else if (tutorialStep >= 26 && tutorialStep <= 30) {
               extraTiles[2].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
            } else if (tutorialStep >= 33) {
               extraTiles[3].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
            }

            if (tutorialStep == 15 || tutorialStep == 24 || tutorialStep == 31) {
               GfxUtil.drawImage(graphics, actionImages[2], actionIconPosition[0][0], actionIconPosition[0][1], 3, 0);
            }

            if (tutorialStep >= 9 && tutorialStep <= 14 || tutorialStep >= 20 && tutorialStep <= 23 || tutorialStep >= 26 && tutorialStep <= 30) {
               drawActionPanel(graphics);
            }

            paintDialogTop(graphics);
            break;
         case 5:
            if (tutorialStep > 4 && tutorialStep < 10) {
               for (int group = 0; group < 4; ++group) {
                  paintTileRow(graphics, presetHands[group], group);
               }

               paintDialogTop(graphics);
            } else {
               drawTutorialTable(graphics);
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
               paintDialogTop(graphics);
            }
            break;
         case 6:
            if (tutorialStep > 1 && tutorialStep < 8) {
               shiftOrigin(graphics, 0, -30);
               paintScoreCard(graphics);
               shiftOrigin(graphics, 0, 30);
               drawBottomWords(graphics, 0, 11);
               paintDialogBottom(graphics);
            } else {
               drawTutorialTable(graphics);
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
               paintDialogTop(graphics);
            }
            break;
         // Section 7 ends with the score card and a comparison that is driven here in paint: timer
         // and fadeDelay count down once per paint, so the speed follows the frame rate.
         case 7:
            if (tutorialStep <= 14) {
               drawTutorialTable(graphics);
               if (tutorialStep >= 2 && tutorialStep <= 5) {
                  extraTiles[tutorialStep - 2].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, lastDiscardPositions[tutorialStep - 2][0], lastDiscardPositions[tutorialStep - 2][1], 0);
               } else if (tutorialStep >= 6 && tutorialStep <= 14) {
                  extraTiles[4].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
               }

               if (tutorialStep == 11) {
                  for (int seat = 1; seat < 4; ++seat) {
                     if (!thunderSprites[seat - 1].isDone()) {
                        thunderSprites[seat - 1].drawFrame(graphics, seatPositions[seat][0], seatPositions[seat][1] + 28);
                     }
                  }
               } else if (tutorialStep == 13) {
                  GfxUtil.drawImageRegion(graphics, 65, 101, hudImage, 0, 0, 56, 60, 0);
               } else if (tutorialStep == 14) {
                  GfxUtil.drawImageRegion(graphics, 65, 101, hudImage, 0, 0, 117, 60, 0);
               }

               if (tutorialStep >= 6 && tutorialStep <= 10) {
                  drawActionPanel(graphics);
               }

               paintDialogTop(graphics);
            } else if (tutorialStep >= 15 && tutorialStep <= 20) {
               shiftOrigin(graphics, 0, -20);
               drawTutorialFanList(graphics);
               shiftOrigin(graphics, 0, 20);
               paintDialogBottom(graphics);
            } else if (tutorialStep == 21) {
               shiftOrigin(graphics, 0, -30);
               drawTutorialScores(graphics);
               shiftOrigin(graphics, 0, 30);
            } else if (tutorialStep >= 22) {
               shiftOrigin(graphics, 0, -30);
               paintScoreCompare(graphics);
               shiftOrigin(graphics, 0, 30);
               if (timer == 15 && fadeDelay == 0) {
                  fadeDelay = 10;
               }

               if (fadeDelay > 0) {
                  --fadeDelay;
               }

               if (timer >= 1 && fadeDelay == 0) {
                  --timer;
               }

               paintDialogBottom(graphics);
            }
            break;
         case 8:
            shiftOrigin(graphics, 0, -30);
            paintScoreCompare(graphics);
            shiftOrigin(graphics, 0, 30);
            if (timer == 15 && fadeDelay == 0) {
               fadeDelay = 10;
            }

            if (fadeDelay > 0) {
               --fadeDelay;
            }

            if (timer >= 1 && fadeDelay == 0) {
               --timer;
            }

            paintDialogBottom(graphics);
            break;
         default:
            break;
      }

      if (quitPromptShown) {
         drawQuitDialog(graphics);
      }

   }

   /**
    * Moves the drawing origin. Every shift is undone with the opposite values after drawing.
    */
   private static void shiftOrigin(Graphics graphics, int dx, int dy) {
      graphics.translate(dx, dy);
   }

   /**
    * Draws tiles from index from up to to-1 with paintFallback, 16 px apart, then one more copy of
    * the first tile 6 px higher over the second slot.
    */
   private void drawCellRow(Graphics graphics, Tile[] tiles, int y, int from, int to, int offsetX) {
      for (byte index = (byte)from; index < (byte)to; ++index) {
         tiles[index].paintFallback(graphics, tileImage, 3 + 16 * index + offsetX, y);
      }

      tiles[from].paintPart(graphics, boneFaceImage, tileImage, 3 + 16 * (from + 1) + offsetX, y - 6, 0);
   }

   /**
    * In landscape, a 320x240 message asks the user to rotate the device and nothing else is drawn.
    */
   private void drawScreen(Graphics graphics) {
      if (landscape) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, 320, 240);
         graphics.setColor(0, 0, 0);
         graphics.drawString("应用程序不支持", 160, 60, 17);
         graphics.drawString("该画面方向的显示，", 160, 90, 17);
         graphics.drawString("请旋转您的手机", 160, 120, 17);
         graphics.drawString("至正确方向。", 160, 150, 17);
         return;
      }
      // Each screenId selects one screen. States 2 and 5 and any unlisted value draw nothing.
      // Case 7 uses break, but nothing follows the switch, so it ends the same way as the others.
      switch (screenId) {
         case 0:
            clearAndDrawLabels(graphics);
            return;
         case 2:
            return;
         case 4:
            clearAndDrawLabels(graphics);
            game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, bottomWordsImage, buttonEdgeImages);
            return;
         case 5:
            return;
         case 6:
            clearAndDrawLabels(graphics);
            drawFanList(graphics, game.winnerSeat);
            return;
         case 7:
            clearAndDrawLabels(graphics);
            break;
         case 8:
            drawHandResult(graphics);
            return;
         case 9:
            drawLevelIntro(graphics);
            return;
         case 11:
            drawIntro(graphics);
            return;
         case 20:
            drawTitleScreen(graphics);
            drawBottomWords(graphics, 7, 0);
            return;
         case 21:
            SplashScreen.render(graphics, 240, 320);
            return;
         case 22:
            SplashScreen.renderInfo(graphics, 240, 320);
            return;
         case 30:
            drawMenuBackground(graphics);
            drawMenuItems(graphics);
            drawBottomWords(graphics, 7, 12);
            return;
         case 33:
            drawExitConfirm(graphics);
            return;
         case 37:
            drawMoreGamesPrompt(graphics);
            return;
         case 40:
            drawMenuBackground(graphics);
            drawMenuItems(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 50:
            drawCharacterSelect(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 51:
            drawMatchSettings(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 52:
            drawMatchIntro(graphics);
            return;
         case 60:
            drawPrologue(graphics);
            return;
         case 61:
            drawStoryMap(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 62:
            drawBriefing(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 63:
            drawLevelIntro(graphics);
            drawBottomWords(graphics, 0, 0);
            return;
         case 64:
            drawEpilogue(graphics);
            return;
         case 65:
            drawRestartPrompt(graphics);
            return;
         case 70:
            drawCollectionMenu(graphics);
            return;
         case 71:
            drawGallery(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 73:
            drawAchievementScreen(graphics);
            drawAchievementScreen(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 74:
            drawStatsScreen(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 81:
            drawOptionScreen(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 82:
            drawHelpMenu(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 83:
            drawTextScreen(graphics, 0);
            drawBottomWords(graphics, 0, 11);
            return;
         case 100:
            drawSlots(graphics, loadingStep);
            drawBottomWords(graphics, 0, 0);
            return;
         case 200:
            if (game != null) {
               game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, bottomWordsImage, buttonEdgeImages);
            }

            drawGameMenu(graphics, 1);
            return;
         case 201:
            if (game != null) {
               game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, bottomWordsImage, buttonEdgeImages);
            }

            drawGameMenu(graphics, 2);
            return;
         case 202:
            if (game != null) {
               game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, bottomWordsImage, buttonEdgeImages);
            }

            drawGameMenu(graphics, 3);
            return;
         case 300:
            drawAllHands(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 301:
            drawScoreScreen(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 500:
            drawTutorialPrompt(graphics);
            return;
         case 501:
            drawTutorial(graphics);
            return;
         case 711:
            drawPictureScreen(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 821:
            drawTextScreen(graphics, 0);
            return;
         case 822:
            drawTextScreen(graphics, 1);
            return;
         case 823:
            drawPatternList(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 999:
            drawPause(graphics);
            return;
         case 8231:
            drawPatternDetail(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         default:
            break;
      }
   }

    private void setSoftkeyLabel(String s, int i) {
	// Index 0 is the left label and index 1 the right. Zeroing softkeyModes switches that side back
	// to text.
	softkeyTexts[i] = s;
	softkeyModes[i] = 0;
    }

    /**
     * Empties one soft key label and drops its icon.
     */
    private void clearLabel(int i) {
	softkeyIcons[i] = null;
	softkeyTexts[i] = "";
	softkeyModes[i] = 0;
    }

    /**
     * Runs once per frame, before update. Example: with keyLast 0x20 and rawKeys 0x1020,
     * keyPressed becomes 0x1000, so only the new key counts as pressed. keyLast then takes the
     * whole state, so a held key fires only once.
     */
    private void pollInput() {
	keyState = rawKeys;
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

    /**
     * True for as long as the key is down, unlike isPressed, which is true only in the frame the
     * key went down; used for continuous text scrolling.
     */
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

    /**
     * Zeroing keyLast makes any key that is still held count as newly pressed on the next poll.
     */
    private void clearInput() {
	keyState = 0;
	keyPressed = 0;
	keyLast = 0;
    }

    private void drawLabels(Graphics g) {
	g.setColor(0x00ffffff);
	// A value of 1 in softkeyModes selects the icon; anything else draws the text. Anchor 36 is
	// BOTTOM|LEFT and 40 is BOTTOM|RIGHT.
	if (softkeyModes[0] == 1) {
	    GfxUtil.drawImage(g, softkeyIcons[0], 1, 319, 36, 0);
	} else {
	    g.drawString(softkeyTexts[0], 1, 319, Graphics.LEFT | Graphics.BOTTOM);
	}
	if (softkeyModes[1] == 1) {
	    GfxUtil.drawImage(g, softkeyIcons[1], 239, 319, 40, 0);
	} else {
	    g.drawString(softkeyTexts[1], 239, 319,
			 Graphics.BOTTOM | Graphics.RIGHT);
	}
    }

    private void clearAndDrawLabels(Graphics g) {
	g.setClip(0, 0, 240, 320);
	g.setColor(0);
	g.fillRect(0, 0, 240, 320);
	drawLabels(g);
    }

    /**
     * Called when the canvas becomes visible. On the splash screen only the splash resumes. The
     * opening restarts track 5, and the table's lastTickTime restarts from now so its timing
     * starts over.
     */
    public final void showNotify() {
	if (screenId == 21) {
	    SplashScreen.resume();
	    return;
	}
	if (screenId == 11)
	    BgmManager.getInstance().playBgm(5, true);
	if (game != null)
	    game.lastTickTime = System.currentTimeMillis();
    }

    public final void hideNotify() {
	if (screenId != 21 && screenId != 22) {
	    if (screenId != 0 && screenId != 21)
		interrupted = true;
	    BgmManager.getInstance().clearBgm();
	    // keyLast is zeroed as well, so a key that is still set in rawKeys will count as a
	    // fresh press on the next poll.
	    clearInput();
	    // Screens 4 and 200 pause the game. Screens 201 and 202 only stop audio and clear input.
	    // Every other screen goes through enterPause.
	    if (screenId != 4 && screenId != 200) {
		if (screenId != 201 && screenId != 202)
		    enterPause();
		return;
	    }
	    openGameMenu();
	    return;
	}
	SplashScreen.pause();
    }

    // each key sets its own bit in the raw key state
    public final void keyPressed(int keyCode) {
	// Number keys use their character codes, 48 for 0 up to 57 for 9, and get bits 1 to 0x200; key
	// codes -6 and -7 get 0x20000 and 0x40000. Other codes go through getGameAction: UP sets
	// 0x1000, LEFT 0x2000, RIGHT 0x4000, DOWN 0x8000 and FIRE 0x10000. Handlers test a direction
	// together with a number key, such as up (4096) with key 2 (bit 4).
	switch (keyCode) {
	case -10:
	    return;
	case -7:
	    rawKeys |= 0x40000;
	    return;
	case -6:
	    rawKeys |= 0x20000;
	    return;
	case 35:
	    rawKeys |= 0x800;
	    return;
	case 42:
	    rawKeys |= 0x400;
	    return;
	case 48:
	    rawKeys |= 1;
	    return;
	case 49:
	    rawKeys |= 2;
	    return;
	case 50:
	    rawKeys |= 4;
	    return;
	case 51:
	    rawKeys |= 8;
	    return;
	case 52:
	    rawKeys |= 0x10;
	    return;
	case 53:
	    rawKeys |= 0x20;
	    return;
	case 54:
	    rawKeys |= 0x40;
	    return;
	case 55:
	    rawKeys |= 0x80;
	    return;
	case 56:
	    rawKeys |= 0x100;
	    return;
	case 57:
	    rawKeys |= 0x200;
	    return;
	default:
	    switch (getGameAction(keyCode)) {
	    case 1:
		rawKeys |= 0x1000;
		return;
	    case 2:
		rawKeys |= 0x2000;
		return;
	    case 5:
		rawKeys |= 0x4000;
		break;
	    case 6:
		rawKeys |= 0x8000;
		return;
	    case 8:
		rawKeys |= 0x10000;
		return;
	    default:
		break;
	    }
	    return;
	}
    }

    /**
     * Clears the same bit that keyPressed set, so a key's bit stays on from press to release.
     */
    public final void keyReleased(int keyCode) {
	switch (keyCode) {
	case -10:
	    return;
	case -7:
	    rawKeys &= ~0x40000;
	    return;
	case -6:
	    rawKeys &= ~0x20000;
	    return;
	case 35:
	    rawKeys &= ~0x800;
	    return;
	case 42:
	    rawKeys &= ~0x400;
	    return;
	case 48:
	    rawKeys &= ~1;
	    return;
	case 49:
	    rawKeys &= ~2;
	    return;
	case 50:
	    rawKeys &= ~4;
	    return;
	case 51:
	    rawKeys &= ~8;
	    return;
	case 52:
	    rawKeys &= ~0x10;
	    return;
	case 53:
	    rawKeys &= ~0x20;
	    return;
	case 54:
	    rawKeys &= ~0x40;
	    return;
	case 55:
	    rawKeys &= ~0x80;
	    return;
	case 56:
	    rawKeys &= ~0x100;
	    return;
	case 57:
	    rawKeys &= ~0x200;
	    return;
	default:
	    switch (getGameAction(keyCode)) {
	    case 1:
		rawKeys &= ~0x1000;
		return;
	    case 2:
		rawKeys &= ~0x2000;
		return;
	    case 5:
		rawKeys &= ~0x4000;
		break;
	    case 6:
		rawKeys &= ~0x8000;
		return;
	    case 8:
		rawKeys &= ~0x10000;
		return;
	    default:
		break;
	    }
	    return;
	}
    }

    /**
     * A value from 0 to i-1 taken from the shared generator; i must be positive.
     */
    public static int randomBelow(int i) {
	return Math.abs(random.nextInt()) % i;
    }

    /**
     * A value from i to j-1, so randomBetween(10, 19) gives 10 to 18 and randomBetween(1, 2)
     * always gives 1.
     */
    public static int randomBetween(int i, int j) {
	return i + randomBelow(j - i);
    }

    /**
     * Builds the table on first use, deals any pending round, then runs one step of the table.
     * Called from the last loading step before screen 4 is shown.
     */
    private void updateGame() {
	if (game == null) {
	    game = new MahjongTable(this);
	    game.init();
	}
	if (startRoundPending) {
	    game.startRound();
	    startRoundPending = false;
	}
	game.handleInput(); game.updateTurn();
    }

    private void releaseTableImages() {
	tileBackImage = null;
	panelImage = null;
	callPatternImage = null;
	buttonImage = null;
	markerImage = null;
	windImage = null;
	faceFrameImage = null;
	// labelTexts stays: the result screen (8) that follows the fan list draws the level's name.
	thunderSprites = null;
	thunderBank = null;
	cursor = null;
	circleBank = null;
	hudImage = null;
	buhuaImage = null;
	bannerImage = null;
	hints = null;
	System.gc();
    }

    /**
     * Also drops the table itself, so the next updateGame builds a new one.
     */
    private void releaseCoreImages() {
	tileFaceImage = null;
	tileSideImage = null;
	game = null;
	releaseTableImages();
    }

    /**
     * Images of the character, gallery and list screens; loadImageSet(0) brings them back.
     */
    private void releaseMenuImages() {
	bgBox = null;
	faceImages = null;
	boardImage = null;
	kuangImage = null;
	pointerImage = null;
	charKuangImage = null;
	cellImage = null;
	iconImage = null;
	buttonEdgeImages = null;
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
	kuangImage = null;
	sidelineImages = null;
	opponentFaces = null;
	faceLabels = null;
	faceFrameImage = null;
    }

    private void releaseSceneImages() {
	helpImage = null;
	bottomImage = null;
	kuangImage = null;
	sidelineImages = null;
	fanListFont = null;
    }

    private void releaseBannerImages() {
	bgBox = null;
	kuangImage = null;
	bottomImage = null;
	smallArrowImage = null;
	cursorImage = null;
    }

    /**
     * Frees what the screen being left holds, keyed by that screen; screens without a case free
     * nothing. Callers pair it with startLoading, whose steps reload the freed images.
     */
    private void releaseForScreen(int leavingScreen) {
	switch (leavingScreen) {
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
	    releaseTableImages();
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
	    // bonePaths[0]. Nulling it first lets the old sheet be collected before the new one is
	    // allocated.
	    tileImage = null;
	    tileImage = Image.createImage(bonePaths[0]);
	    if (copyImage == null)
		copyImage = Image.createImage("/tl/copy.png");
	} catch (Exception exception) {
	    exception.printStackTrace();
	}
    }

    /**
     * Reloads the small arrow every time, replacing the green variant that loadSmallArrow sets for
     * the fan list.
     */
    private void loadMenuImages() {
	try {
	    if (cursorImage == null)
		cursorImage = Image.createImage("/menu/menu_select.png");
	    smallArrowImage = null;
	    smallArrowImage = Image.createImage("/menu/smallarrow.png");
	} catch (IOException ioexception) {
	    ioexception.printStackTrace();
	}
    }

    /**
     * Status 0 fills seven rows from dialogTexts 1 to 7 for the main menu, and status 1 fills
     * three rows from dialogTexts 8 to 10 for the start menu. Any other status leaves menuItems
     * null.
     */
    private void buildMenuItems(byte status) {
	menuItems = null;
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
	GfxUtil.drawImage(g, bgImage, 0, bgScrollY, 0, 0);
	GfxUtil.drawImage(g, bgImage, 0, bgScrollY + 210, 0, 0);
	GfxUtil.drawImage(g, bgImage, 0, bgScrollY + 420, 0, 0);
	// The copies are 210 apart. Stepping bgScrollY from 0 down to -210 by 2 and then snapping back to 0
	// makes the loop seamless, since both ends show the same picture.
	if (bgScrollY > -210)
	{
	    bgScrollY -= 2;
	} else {
	    bgScrollY = 0;
	}
    }

    /**
     * Two images cross the map diagonally, each step moving right 2 and up 1, and past x 240 each
     * goes back to its start x. At the start x a new y is chosen from randomBetween(1, 11) * 320 /
     * 8, which gives 40 to 400 in steps of 40; the second y is drawn again once if it equals the
     * first.
     */
    private void drawCurtain(Graphics g) {
	if (curtainX == -230)
	    curtainY = (randomBetween(1, 11) * 320) / 8;
	if (curtainX2 == -140) {
	    curtainY2 = (randomBetween(1, 11) * 320) / 8;
	    if (curtainY == curtainY2)
		curtainY2 = (randomBetween(1, 11) * 320) / 8;
	}
	GfxUtil.drawImage(g, curtainImages[0], curtainX, curtainY, 0, 0);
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

    /**
     * Draws the top half of wakuImage at y 0 and the bottom half at 268, so both 52-px bands touch
     * the screen edges.
     */
    private void drawBands(Graphics g) {
	GfxUtil.drawImageRegion(g, 0, 0, wakuImage, 0, 0, 240, 52, 0);
	GfxUtil.drawImageRegion(g, 0, 268, wakuImage, 0, 52, 240, 52, 0);
    }

    /**
     * Thirteen tiles 16 px apart, each a back from tileImage with a face from boneFaceImage 2 px
     * right and 6 px down. The intro row sits at y 146 and the title row at the y in TITLE_LAYOUT.
     */
    private void drawTileRow(Graphics g, boolean inIntro) {
	int i = 146;
	if (!inIntro)
	    i = GameConstants.TITLE_LAYOUT[8][1];

	for (byte b = 0; b < 13; b++) {
	    GfxUtil.drawImageRegion(g,15 + 16 * b, i, tileImage, 0, 0, 17, 26, 0);
	    GfxUtil.drawImageRegion(g,15 + 16 * b + 2, i + 6, boneFaceImage,
			     GameConstants.TILE_FACE_OFFSETS[b][0], GameConstants.TILE_FACE_OFFSETS[b][1],13,18, 0);
	}
    }

    private void drawTileRowPart(Graphics g, int tileCount) {
	// tileCount must not exceed the number of rows in TILE_FACE_OFFSETS.
	for (byte b = 0; b < tileCount; b++) {
	    GfxUtil.drawImageRegion(g,15 + 16 * b, 146, tileImage, 0, 0, 17, 26, 0);
	    GfxUtil.drawImageRegion(g,15 + 16 * b + 2, 152, boneFaceImage,
			     GameConstants.TILE_FACE_OFFSETS[b][0], GameConstants.TILE_FACE_OFFSETS[b][1],13,18, 0);
	}
    }

    /**
     * Visible during the even half seconds of frameTime.
     */
    private void drawBlinkText(Graphics g) {
	if ((frameTime / 500L) % 2L == 0L)
	    GfxUtil.drawBitmapText(g, dialogTexts[0], 120, 236, menuFont, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Bottom labels from bottomWordsImage, which is loaded on first use. leftWord 7 draws the left
     * label, and rightWord 11 or 12 one of two right labels; other values draw nothing, so (0, 0)
     * draws no label.
     */
    private void drawBottomWords(Graphics g, int leftWord, int rightWord) {
	try {
	    if (bottomWordsImage == null)
		bottomWordsImage = Image.createImage("/ui/bottom_words.png");
	} catch (IOException ioexception) {
	    ioexception.printStackTrace();
	}
	if (leftWord == 7)
		GfxUtil.drawImageRegion(g, 1, 305, bottomWordsImage, 0, 14, 28, 14, 0);
	if (rightWord == 11)
		GfxUtil.drawImageRegion(g,211, 305, bottomWordsImage, 28, 14, 28, 14, 0);
	if (rightWord == 12)
		GfxUtil.drawImageRegion(g,211, 305, bottomWordsImage, 28, 70, 28, 14, 0);
    }

    private void drawMenuBackground(Graphics g) {
	drawScrollingBg(g);
	drawBands(g);
    }

    private void drawCollectionMenu(Graphics g) {
	drawBoxBackground(g);
	drawSlidingBands(g);
	if (phase == 1) {
		drawShortPanel(g);
		drawCollectionItems(g);
		drawChoiceButtons(g, true, true, 1);
	}
    }

    /**
     * Collection menu rows 22 px apart. The cursor y of 71 + 22 * (2 + menuIndex) + 5 gives 120
     * for row 0, just below its text at 115.
     */
    private void drawCollectionItems(Graphics g) {
	GfxUtil.drawImageRegion(g, 72, 81, iconImage, 0, 0, 96, 22, 0);
	GfxUtil.drawImage(g, cursorImage,120, 71 + 22 * (2 + menuIndex) + 5, 17, 0);
	GfxUtil.drawBitmapText(g, lbStrings[0], 120, 115, bigFont, Graphics.HCENTER | Graphics.TOP);
	GfxUtil.drawBitmapText(g, lbStrings[1], 120, 137, bigFont, Graphics.HCENTER | Graphics.TOP);
	GfxUtil.drawBitmapText(g, lbStrings[2], 120, 159, bigFont, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Same grid as character select, with cgUnlocked deciding which cells show an image.
     */
    private void drawGallery(Graphics g) {
	drawBoxBackground(g);
	drawCells(g, cgUnlocked);
	drawCursor(g);
	drawBorder(g, 0, 234);
	drawLabel(g,cgUnlocked);
	drawPageArrow(g);
	drawBottomBar(g);
    }

    private void drawPictureScreen(Graphics g) {
	drawBoxBackground(g);
	if (phase == 1) {
	    GfxUtil.drawImage(g, cgImage, 120, 160, 3, 0);
	}
	drawSlidingBands(g);
    }

    /**
     * Bordered list frame built from gaugeImage pieces: corners, 28-px side segments down both
     * edges (mirrored on the right), and joins along the top and bottom.
     */
    private void drawListFrame(Graphics g) {
	GfxUtil.fillRect(g, 0, 14, 236, 215, 0xa79998);
	GfxUtil.drawImageRegion(g, 0, 0, gaugeImage, 0, 0, 81, 15, 0);
	GfxUtil.drawImageRegion(g,159, 0, gaugeImage, 0, 0, 81, 15, 8192);
	for (byte b = 0; b < 7; b++)
	    GfxUtil.drawImageRegion(g,0, 15 + 28 * b, gaugeImage, 0, 15, 10, 28, 0);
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

    /**
     * The list frame, the heading, blinking arrows for listCursor 0 to 22, the clipped list, and
     * the description of the selected achievement from lbStrings 26 onward.
     */
    private void drawAchievementScreen(Graphics g) {
	drawBoxBackground(g);
	drawListFrame(g);
	drawBorder(g, 0, 234);
	drawBottomBar(g);
	GfxUtil.drawImageRegion(g,72, 20, iconImage, 0, 22, 96, 22, 0);
	drawVerticalArrows(g,113, GameConstants.listArrowY[0], GameConstants.listArrowY[1], listCursor, 0, 22);
	drawAchievementList(g);
	GfxUtil.drawLines(g, GfxUtil.wrapText(lbStrings[(26 + listCursor)], 185), 120, 252, 2, 17);
    }

    private void drawAchievementList(Graphics g) {
	// keep the selected row inside the five visible rows
	if (menuOffset > listCursor) {
	    menuOffset = listCursor;
	} else if (menuOffset + 5 - 1 < listCursor) {
	    menuOffset = listCursor - 5 + 1;
	}
	// All 23 rows are drawn and the clip hides those outside the window, so infoLines needs at
	// least 23 entries.
	g.setClip(0, GameConstants.listArrowY[0] + 9 + 1, 240, 110);
	GfxUtil.drawImage(g, cursorImage, 120, 20 + 22 * (2 + listCursor) + 3 - 22 * menuOffset, 17, 0);
	for (byte b = 0; b < 23; b++)
	    GfxUtil.drawBitmapText(g, infoLines[b], 120, 64 + 22 * b + 0 - 22 * menuOffset,
				 bigFont, Graphics.HCENTER | Graphics.TOP);
	g.setClip(0, 0, 240, 320);
    }

    /**
     * Six statistics 22 px apart from y 64: names from lbStrings 49 to 54 on the left, and counts
     * from statCounts 0 to 5 on the right.
     */
    private void drawStatsScreen(Graphics g) {
	drawBoxBackground(g);
	drawListFrame(g);
	drawBorder(g, 0, 234);
	drawBottomBar(g);
	GfxUtil.drawImageRegion(g,72, 20, iconImage, 0, 44, 96, 22, 0);
	for (byte b = 0; b < 6; b++)
	    GfxUtil.drawBitmapText(g, lbStrings[49 + b], 20, 20 + 22 * (b + 2),
				 bigFont, Graphics.TOP | Graphics.LEFT);
	for (byte b = 0; b < 6; b++)
	    GfxUtil.drawBitmapText(g, statCounts[b] + "\u6b21",
				 220, 20 + 22 * (b + 2), bigFont, Graphics.TOP | Graphics.RIGHT);
	GfxUtil.drawLines(g, GfxUtil.wrapText(lbStrings[55], 240), 120, 252, 2, 17);
    }

    /**
     * Prompt over the dimmed main menu, showing dialogTexts[12].
     */
    private void drawMoreGamesPrompt(Graphics g) {
	drawMenuBackground(g);
	drawMenuItems(g);
	GfxUtil.drawBackground(g);
	drawPromptFrame(g);
	drawPromptButtons(g);
	drawCenteredText(g, dialogTexts[12]);
    }

    /**
     * Two fixed labels at x 48 and 177, from buttonTexts 13 and 14.
     */
    private void drawPromptButtons(Graphics g) {
	GfxUtil.drawBitmapText(g, buttonTexts[13], 48, 188, menuFont, Graphics.TOP | Graphics.LEFT);
	GfxUtil.drawBitmapText(g, buttonTexts[14], 177, 188, menuFont, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Wraps the text to 174 px and centres it at (120, 124).
     */
    private static void drawCenteredText(Graphics g, String s) {
	GfxUtil.drawLines(g, GfxUtil.wrapText(s, 174), 120, 124, 2, 17);
    }

    private void drawOptionScreen(Graphics g) {
	drawScrollingBg(g);
	drawBands(g);
	drawShortPanel(g);
	drawOptionItems(g);
    }

    private void drawOptionItems(Graphics g) {
	GfxUtil.drawImageRegion(
			g,72, 81, optionAboutImage, 0, 0,96,
			22, 0);
	GfxUtil.drawImage(g, cursorImage,120, 71 + 22 * (2 + menuIndex) + 5, 17, 0);
	GfxUtil.drawBitmapText(g, dialogTexts[33], 55, 115, menuFont, Graphics.TOP | Graphics.LEFT);
	// Option 0 indexes dialogTexts 28 to 29, option 1 starts at 30, and option 2 starts at 36. The
	// third row appears only when tileStyleUnlock[0] is nonzero.
	GfxUtil.drawBitmapText(g, dialogTexts[28 + optionValues[0]], 165, 115,
			     menuFont, Graphics.HCENTER | Graphics.TOP);
	GfxUtil.drawBitmapText(g, dialogTexts[34], 55, 137, menuFont, Graphics.TOP | Graphics.LEFT);
	GfxUtil.drawBitmapText(g, dialogTexts[30 + optionValues[1]], 165, 137,
			     menuFont, Graphics.HCENTER | Graphics.TOP);
	if (tileStyleUnlock[0] != 0) {
	    GfxUtil.drawBitmapText(g, dialogTexts[35], 55, 159, menuFont, Graphics.TOP | Graphics.LEFT);
	    GfxUtil.drawBitmapText(g, dialogTexts[36 + optionValues[2]],
				 165, 159, menuFont, Graphics.HCENTER | Graphics.TOP);
	}
    }

    /**
     * Three items 38 px apart. The selected one uses the right-hand column of helpItemsImage (x
     * 72) and gets the arrow.
     */
    private void drawHelpMenu(Graphics g) {
	drawBackground(g);
	drawBottomBar(g);
	GfxUtil.drawImageRegion(g,72, 62, helpImage, 0, 0, 96, 22, 0);
	GfxUtil.drawImage(g, smallArrowImage, 70, 62 + 38 * (menuIndex + 1) + 2 + 0, 0, 4096);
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

    /**
     * Scrolling text over a panel. helpTopic 0 or 1 picks the heading, and other values draw none.
     * The text moves with textY within textScrollRange.
     */
    private void drawTextScreen(Graphics g, int helpTopic) {
	drawBackground(g);
	drawBottomBar(g);
	GfxUtil.drawBackground(g);
	drawTallPanel(g);
	drawTallSidelines(g);
	if (helpTopic == 0)
	    GfxUtil.drawImageRegion(g,72, 78, helpImage, 0, 22, 96, 22, 0);
	else
	if (helpTopic == 1)
	    GfxUtil.drawImageRegion(g,72, 78, helpImage, 0, 44, 96, 22, 0);
	drawClippedLines(g, 116, 2);
	drawHorizontalArrows(g,110, 130, 259, textY, textScrollRange[0], textScrollRange[1]);
	drawChoiceButtons(g, false, true, 0);
    }

    /** 番种列表：左右两列各 9 项 */
    private void drawPatternList(Graphics graphics) {
        drawBackground(graphics);
        drawBottomBar(graphics);
        GfxUtil.drawImageRegion(graphics, 72, 20, helpItemsImage, 0, 66, 96, 22, 0);
        // Two columns of 9 at x 20 and 130 with a 22 px row pitch, so layoutNames needs 18
        // entries.
        for (byte i = 0; i < 9; i++) {
            GfxUtil.drawBitmapText(graphics, layoutNames[i], 20, 90 + 22 * i, fanListFont, 0);
        }
        for (byte i = 9; i < 18; i++) {
            GfxUtil.drawBitmapText(graphics, layoutNames[i], 130, 90 + 22 * (i - 9), fanListFont, 0);
        }
        // The arrow sits 17 px above the selected row, in the column that holds layoutIndex.
        if (layoutIndex >= 0 && layoutIndex <= 8) {
            GfxUtil.drawImage(graphics, smallArrowImage, 8, 90 + 22 * layoutIndex - 17, 0, 4096);
            return;
        }
        if (layoutIndex >= 9 && layoutIndex <= 17) {
            GfxUtil.drawImage(graphics, smallArrowImage, 118, 90 + 22 * (layoutIndex - 9) - 17, 0, 4096);
        }
    }

    /** 番种详情：名称、番数及示例牌型 */
    private void drawPatternDetail(Graphics graphics) {
        // Heading with the fan value of the layout's tier, for items 1 to 7, 8 to 13, 14 to 15,
        // and 16 onward; then the sample tiles, grouped by case. Item 16 uses two rows, handTiles
        // and extraTiles, both loaded by loadLayoutTiles.
        drawBackground(graphics);
        drawBottomBar(graphics);
        String s1 = "";
        if (layoutIndex + 1 < 8) {
            s1 = "88\u756a";
        } else if (layoutIndex + 1 >= 8 && layoutIndex + 1 < 14) {
            s1 = "64\u756a";
        } else if (layoutIndex + 1 >= 14 && layoutIndex + 1 < 16) {
            s1 = "48\u756a";
        } else if (layoutIndex + 1 >= 16) {
            s1 = "32\u756a";
        }
        GfxUtil.drawBitmapText(graphics, layoutNames[layoutIndex] + s1, 120, 70, fanListFont, 17);
        switch (layoutIndex + 1) {
            case 4:
            case 7:
                drawTileRun(graphics, handTiles, true, 150, 0, 13, 0);
                drawTileRun(graphics, handTiles, true, 150, 13, 14, 4);
                return;
            case 5:
                drawStackedRun(graphics, handTiles, 150, 0, 3, 0);
                drawStackedRun(graphics, handTiles, 150, 3, 6, 2);
                drawStackedRun(graphics, handTiles, 150, 6, 9, 4);
                drawStackedRun(graphics, handTiles, 150, 9, 12, 6);
                drawTileRun(graphics, handTiles, true, 150, 12, 14, 8);
                return;
            case 6:
                drawTileRun(graphics, handTiles, true, 150, 0, 12, 0);
                drawTileRun(graphics, handTiles, true, 150, 12, 14, 4);
                return;
            case 12:
                drawTileRun(graphics, handTiles, false, 150, 0, 3, 0);
                drawTileRun(graphics, handTiles, false, 150, 3, 6, 2);
                drawTileRun(graphics, handTiles, false, 150, 6, 9, 4);
                drawTileRun(graphics, handTiles, false, 150, 9, 12, 6);
                drawTileRun(graphics, handTiles, true, 150, 12, 14, 8);
                return;
            case 16:
                drawTileGroups(graphics, handTiles, 150);
                drawTileGroups(graphics, extraTiles, 190);
                return;
            case 17:
                drawStackedRun(graphics, handTiles, 150, 0, 3, 0);
                drawStackedRun(graphics, handTiles, 150, 3, 6, 2);
                drawStackedRun(graphics, handTiles, 150, 6, 9, 4);
                drawTileRun(graphics, handTiles, true, 150, 9, 12, 6);
                drawTileRun(graphics, handTiles, true, 150, 12, 14, 8);
                return;
            default:
                drawTileGroups(graphics, handTiles, 150);
                return;
        }
    }

    /**
     * x is 3 + 16 * i + gap, so gap shifts the whole run by a fixed amount. oriented draws with
     * paintPart, otherwise paintSimple is used.
     */
    private void drawTileRun(Graphics graphics, Tile[] tiles, boolean oriented, int y, int from, int to, int gap) {
        if (oriented) {
            for (byte i = (byte) from; i < (byte) to; i++) {
                tiles[i].paintPart(graphics, boneFaceImage, tileImage, 3 + 16 * i + gap, y, 0);
            }
            return;
        }
        for (byte i = (byte) from; i < (byte) to; i++) {
            tiles[i].paintSimple(graphics, boneFaceImage, tileImage, 3 + 16 * i + gap, y);
        }
    }

    /** 画一组牌，并在其上方再叠一张（杠） */
    private void drawStackedRun(Graphics graphics, Tile[] tiles, int y, int from, int to, int gap) {
        for (byte i = (byte) from; i < (byte) to; i++) {
            tiles[i].paintPart(graphics, boneFaceImage, tileImage, 3 + 16 * i + gap, y, 0);
        }
        tiles[from].paintPart(graphics, boneFaceImage, tileImage, 3 + 16 * (from + 1) + gap, y - 6, 0);
    }

    /**
     * Five groups of 3, 3, 3, 3 and 2 tiles, each shifted 2 px further right than the one before
     * to leave a gap.
     */
    private void drawTileGroups(Graphics graphics, Tile[] tiles, int y) {
        drawTileRun(graphics, tiles, true, y, 0, 3, 0);
        drawTileRun(graphics, tiles, true, y, 3, 6, 2);
        drawTileRun(graphics, tiles, true, y, 6, 9, 4);
        drawTileRun(graphics, tiles, true, y, 9, 12, 6);
        drawTileRun(graphics, tiles, true, y, 12, 14, 8);
    }

    /**
     * Clips the text to a window 157 px wide starting at (41, 103) and restores the full-screen
     * clip afterwards.
     */
    private void drawClippedLines(Graphics graphics, int clipHeight, int style) {
        graphics.setClip(41, 103, 157, clipHeight);
        GfxUtil.drawLines(graphics, textLines, 120, textY, style, 17);
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawExitConfirm(Graphics graphics) {
        drawMenuBackground(graphics);
        drawMenuItems(graphics);
        GfxUtil.drawBackground(graphics);
        drawPromptFrame(graphics);
        drawPromptButtons(graphics);
        drawCenteredText(graphics, dialogTexts[16]);
    }

    /** 闪烁的左右箭头 */
    private void drawHorizontalArrows(Graphics graphics, int firstX, int secondX, int y, int value, int low, int high) {
        // Both arrows blink in phase, visible while frameTime / 500 is odd. The firstX arrow shows
        // only while value < high, the secondX arrow only while value > low.
        if (value < high && frameTime / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, smallArrowImage, firstX, y, 24, 24576);
        }
        if (value > low && frameTime / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, smallArrowImage, secondX, y, 20, 0);
        }
    }

    /** 闪烁的上下箭头 */
    private void drawVerticalArrows(Graphics graphics, int x, int topY, int bottomY, int value, int low, int high) {
        if (value < high && frameTime / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, smallArrowImage, x, bottomY, 36, 0);
        }
        if (value > low && frameTime / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, smallArrowImage, x, topY, 20, 24576);
        }
    }

    /**
     * Two buttons at x 52 and 148. Layout 0 moves them 30 px down, layouts 2 and 3 move them 10 px
     * up, and the others keep y 200. Layout 3 uses a different right label.
     */
    private void drawChoiceButtons(Graphics graphics, boolean showLeft, boolean showRight, int layout) {
        int offsetY = 0;
        if (layout == 0) {
            offsetY = 30;
        } else if (layout == 1) {
            offsetY = 0;
        } else if (layout != 2 && layout != 3) {
            if (layout == 4) {
                offsetY = 0;
            }
        } else {
            offsetY = -10;
        }
        if (showLeft) {
            GfxUtil.drawImageRegion(graphics, 52, 200 + offsetY, buttonEdgeImages[1], 0, 0, 6, 14, 0);
            GfxUtil.drawImageRegion(graphics, 58, 200 + offsetY, bottomWordsImage, 0, 14, 28, 14, 0);
            GfxUtil.drawImageRegion(graphics, 86, 200 + offsetY, buttonEdgeImages[1], 6, 0, 6, 14, 0);
        }
        if (showRight) {
            GfxUtil.drawImageRegion(graphics, 148, 200 + offsetY, buttonEdgeImages[1], 0, 0, 6, 14, 0);
            if (layout == 3) {
                GfxUtil.drawImageRegion(graphics, 154, 200 + offsetY, bottomWordsImage, 0, 70, 28, 14, 0);
            } else {
                GfxUtil.drawImageRegion(graphics, 154, 200 + offsetY, bottomWordsImage, 28, 14, 28, 14, 0);
            }
            GfxUtil.drawImageRegion(graphics, 182, 200 + offsetY, buttonEdgeImages[1], 6, 0, 6, 14, 0);
        }
    }

    /** 背景：左半幅与镜像的右半幅 */
    public final void drawBackground(Graphics graphics) {
        GfxUtil.drawImage(graphics, playBgImage, 0, 0, 0, 0);
        GfxUtil.drawImage(graphics, playBgImage, 120, 0, 0, 8192);
    }

    private void drawBottomBar(Graphics graphics) {
        GfxUtil.drawImage(graphics, bottomImage, 120, 320, 33, 0);
    }

    private void drawBlankScreen(Graphics graphics) {
        drawBackground(graphics);
        drawLevelName(graphics);
    }

    /**
     * Phase 2 shows either the deltas card (mode 15) or the comparison. Phase 4 shows a summary or
     * the options unless another round follows.
     */
    private void drawHandResult(Graphics graphics) {
        drawBackground(graphics);
        drawLevelName(graphics);
        if (phase == 2) {
            if (resultCardMode == 15) {
                drawCardStats(graphics, resultCardMode, scoreDeltas);
                return;
            }
            drawCardCompare(graphics, resultCardMode, previousRanking, ranking);
            return;
        }
        if (phase == 4 && sessionResult != 2) {
            drawResultPanel(graphics);
        }
    }

    /**
     * sessionResult 0 shows the summary and 1 shows the retry/leave options; other values draw
     * nothing.
     */
    private void drawResultPanel(Graphics graphics) {
        if (sessionResult == 0) {
            drawResultSummary(graphics);
            return;
        }
        if (sessionResult == 1) {
            drawFrame(graphics);
            drawResultOptions(graphics);
        }
    }

    private void drawOkButton(Graphics graphics) {
        GfxUtil.drawImageRegion(graphics, 52, 200, buttonEdgeImages[1], 0, 0, 6, 14, 0);
        GfxUtil.drawImageRegion(graphics, 58, 200, bottomWordsImage, 0, 14, 28, 14, 0);
        GfxUtil.drawImageRegion(graphics, 86, 200, buttonEdgeImages[1], 6, 0, 6, 14, 0);
    }

    /**
     * Story mode shows the clear card with the level's unlock text and picture labels. Free play
     * shows only the card, placed lower.
     */
    private void drawResultSummary(Graphics graphics) {
        if (storyMode) {
            GfxUtil.drawImageRegion(graphics, 65, 78, cardsImage, 0, 44, 109, 22, 0);
        } else {
            GfxUtil.drawImageRegion(graphics, 65, 128, cardsImage, 0, 44, 109, 22, 0);
        }
        if (storyMode) {
            GfxUtil.drawImageRegion(graphics, 65, 106, cardsImage, 0, 66, 109, 22, 0);
            drawLevelText(graphics, 0);
            GfxUtil.drawImageRegion(graphics, 65, 150, cardsImage, 0, 88, 109, 22, 0);
            GfxUtil.drawBitmapText(graphics, getLevelCgLabel(), 120, 172, font, 17);
        }
        GfxUtil.drawImageRegion(graphics, 0, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
        GfxUtil.drawImageRegion(graphics, 11, 306, bottomWordsImage, 0, 14, 28, 14, 0);
        GfxUtil.drawImageRegion(graphics, 39, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
    }

    private void drawResultOptions(Graphics graphics) {
        GfxUtil.drawImageRegion(graphics, 65, 78, cardsImage, 0, 132, 109, 22, 0);
        GfxUtil.drawImageRegion(graphics, 65, 118, cardsImage, 0, 154, 109, 22, 0);
        // Cursor y is 78 + 20 * (4 + choiceCursor): choice 0 gives 158 and choice 1 gives 178,
        // just below the two option lines at 154 and 174.
        GfxUtil.drawImage(graphics, cursorImage, 120, 78 + 20 * (4 + choiceCursor), 17, 0);
        GfxUtil.drawStyledText(graphics, resultTexts[7], 120, 154, 2, 17);
        GfxUtil.drawStyledText(graphics, resultTexts[8], 120, 174, 2, 17);
        drawOkButton(graphics);
    }

    private void drawFanList(Graphics graphics, int winnerSeat) {
        drawBackground(graphics);
        drawLevelName(graphics);
        // State -1 draws only the background and header. Otherwise the arrows cover fanScroll
        // from 0 to game.extraRows.
        if (winnerSeat != -1) {
            drawVerticalArrows(graphics, 210, 69, 144, fanScroll, 0, game.extraRows);
            GfxUtil.drawBitmapText(graphics, "\u8bf7\u6309\u786e\u8ba4\u952e", 120, 205, menuFont, 17);
            game.drawScoreList(graphics, fanListFont);
            game.viewedHand.draw(graphics, boneFaceImage, tileImage, 170);
        }
    }

    /** 移动选择（首尾循环） */
    private void moveSelectionWrap(int count) {
        // Up (4096) or key 2 moves back and down (32768) or key 8 moves forward, wrapping at both
        // ends: with count 3, down from 2 gives 0 and up from 0 gives 2.
        if (!isPressed(4096) && !isPressed(4)) {
            if (isPressed(32768) || isPressed(256)) {
                if (menuIndex >= count - 1) {
                    menuIndex = 0;
                    return;
                }
                menuIndex++;
            }
            return;
        }
        if (menuIndex <= 0) {
            menuIndex = count - 1;
            return;
        }
        menuIndex--;
    }

    /** 移动选择（阻止越界） */
    private void moveSelectionClamp(int count) {
        // With count 0, down leaves menuIndex at -1 and up leaves it at 0.
        if (!isPressed(4096) && !isPressed(4)) {
            if (isPressed(32768) || isPressed(256)) {
                menuIndex++;
                if (menuIndex > count - 1) {
                    menuIndex = count - 1;
                }
            }
        } else {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 0;
            }
        }
    }

    /**
     * Bit 0 of stRecord stays clear until level 0 is cleared. dialogTexts[8] is compared by
     * reference, which works because buildMenuItems stores that same String object.
     */
    private void drawMenuItems(Graphics graphics) {
        // The cursor sits 6 px below its item; both shift up 25 px per menuOffset step. Example:
        // menuIndex 2 and menuOffset 1 put the item at y 105 and the cursor at 111.
        GfxUtil.drawImage(graphics, cursorImage, 120, 80 + 25 * menuIndex + 6 - 25 * menuOffset, 17, 0);
        for (byte i = 0; i < menuItems.length; i++) {
            // 无存档时不显示首项 dialogTexts[8]
            if (getAchievedBit((byte) 0) != 0 || i != 0 || menuItems[i] != dialogTexts[8]) {
                GfxUtil.drawBitmapText(graphics, menuItems[i], 120, 80 + 25 * i - 25 * menuOffset, menuFont, 17);
            }
        }
    }

    /**
     * Title screen: the scrolling background, ground and logo at TITLE_LAYOUT rows 6 and 7, the
     * tile row, the blinking prompt, and the publisher logo at (120, 260).
     */
    private void drawTitleScreen(Graphics graphics) {
        drawMenuBackground(graphics);
        GfxUtil.drawImage(graphics, groundImage, GameConstants.TITLE_LAYOUT[6][0], GameConstants.TITLE_LAYOUT[6][1], 0, 0);
        GfxUtil.drawImage(graphics, logoImage, GameConstants.TITLE_LAYOUT[7][0], GameConstants.TITLE_LAYOUT[7][1], 0, 0);
        drawTileRow(graphics, false);
        drawBlinkText(graphics);
        GfxUtil.drawImage(graphics, publisherLogoImage, 120, 260, 3, 0);
    }

    /** 片头动画逐帧更新；播完或按键跳过后进入标题画面 */
    private void updateIntro() {
        introAnimator.step();
        introSprites[0].update(introAnimator.frame, actorPositions[0][0], actorPositions[0][1]);
        introSprites[1].update(introAnimator.frame, actorPositions[1][0], actorPositions[1][1]);
        introSprites[2].update(introAnimator.frame, actorPositions[2][0], actorPositions[2][1]);
        // Sprite 3 reuses the x of row 2 and takes column 2 of that row as its y. Rows 0 to 2 move
        // by their column-3 speed inside their frame windows.
        introSprites[3].update(introAnimator.frame, actorPositions[2][0], actorPositions[2][2]);
        introSprites[8].update(introAnimator.frame, actorPositions[7][0], actorPositions[7][1]);
        introSprites[9].update(introAnimator.frame, actorPositions[8][0], actorPositions[8][1]);
        introSprites[10].update(introAnimator.frame, actorPositions[9][0], actorPositions[9][1]);
        if (introAnimator.frame >= GameConstants.SPRITE0_MOVE_FRAMES[0] && introAnimator.frame <= GameConstants.SPRITE0_MOVE_FRAMES[1]) {
            actorPositions[0][1] += actorPositions[0][3];
        }
        if (introAnimator.frame >= GameConstants.SPRITE1_MOVE_FRAMES[0] && introAnimator.frame <= GameConstants.SPRITE1_MOVE_FRAMES[1]) {
            actorPositions[1][1] -= actorPositions[1][3];
        }
        if (introAnimator.frame >= GameConstants.SPRITE2_MOVE_FRAMES[0] && introAnimator.frame <= GameConstants.SPRITE2_MOVE_FRAMES[1] && actorPositions[2][1] < actorPositions[2][2]) {
            actorPositions[2][1] += actorPositions[2][3];
        }
        // Flash alphas are indexed by the number of frames since the window opened, so each alpha
        // table needs one entry per frame of its window.
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.FLASH_FRAMES[1]) {
            GfxUtil.setBackground(GameConstants.FLASH_ALPHAS[introAnimator.frame - GameConstants.FLASH_FRAMES[0]], 16777215);
        }
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[2] && introAnimator.frame <= GameConstants.FLASH_FRAMES[3]) {
            GfxUtil.setBackground(GameConstants.FLASH_ALPHAS[introAnimator.frame - GameConstants.FLASH_FRAMES[2]], 16777215);
        }
        if (introAnimator.frame >= GameConstants.REGION_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.REGION_FLASH_FRAMES[1]) {
            GfxUtil.setViewport(GameConstants.REGION_FLASH_ALPHAS[introAnimator.frame - GameConstants.REGION_FLASH_FRAMES[0]], 16777215, actorPositions[3][0], actorPositions[3][1], actorPositions[3][2], actorPositions[3][3]);
        }
        if (introAnimator.frame >= GameConstants.LOGO_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.LOGO_FLASH_FRAMES[1]) {
            GfxUtil.setBackground(GameConstants.LOGO_FLASH_ALPHAS[introAnimator.frame - GameConstants.LOGO_FLASH_FRAMES[0]], 16777215);
        }
        updateCurtains();
        resumePendingMusic();
        // Key 262144 skips the rest of the intro. The intro objects are dropped after loadBaseImages,
        // so nothing that reads introAnimator, introSprites or actorPositions may run once screenId
        // is 20.
        if (introAnimator.frame == introAnimator.lastFrame || isPressed(262144)) {
            screenId = 20;
            loadBaseImages();
            introSprites = null;
            introSheet = null;
            introAnimator = null;
            actorPositions = null;
        }
    }

    /**
     * The intro asks for title music through titleSoundPending. The music plays once the player is
     * ready, so the request carries over frames where it is not.
     */
    private void resumePendingMusic() {
        if (titleSoundPending && BgmManager.getInstance().isReady()) {
            BgmManager.getInstance().playBgm(5, true);
            titleSoundPending = false;
        }
    }

    /**
     * Any select key opens the main menu: the volume and style options are loaded, the intro
     * objects dropped and the menu rows built.
     */
    private void updateTitle() {
        resumePendingMusic();
        if (isPressed(65536) || isPressed(131072) || isPressed(32)) {
            screenId = 30;
            menuOffset = 0;
            introSheet = null;
            introAnimator = null;
            loadOptions(1);
            loadMenuImages();
            buildMenuItems((byte) 0);
        }
    }

    /** 上下黑边向画面外收起 */
    private void updateCurtains() {
        // From CURTAIN_START_FRAME the top band (row 5, column 0) moves down to 0 and the bottom
        // band (column 1) up to 268 at the speed in column 2, clamped so they stop exactly at the
        // edges.
        if (introAnimator.frame >= GameConstants.CURTAIN_START_FRAME) {
            if (actorPositions[5][0] < 0) {
                actorPositions[5][0] += actorPositions[5][2];
            }
            if (actorPositions[5][0] > 0) {
                actorPositions[5][0] = 0;
            }
            if (actorPositions[5][1] > 268) {
                actorPositions[5][1] -= actorPositions[5][2];
            }
            if (actorPositions[5][1] < 268) {
                actorPositions[5][1] = 268;
            }
        }
    }

    private void drawCurtains(Graphics graphics) {
        if (introAnimator.frame >= GameConstants.CURTAIN_START_FRAME) {
            GfxUtil.drawImageRegion(graphics, 0, actorPositions[5][0], wakuImage, 0, 0, 240, 52, 0);
            GfxUtil.drawImageRegion(graphics, 0, actorPositions[5][1], wakuImage, 0, 52, 240, 52, 0);
        }
    }

    /**
     * A black screen first, then from frame 60 the play background; the sprites and flashes follow
     * in layer order.
     */
    private void drawIntro(Graphics graphics) {
        GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
        if (introAnimator.frame >= 60) {
            drawBackground(graphics);
        }
        introAnimator.render(graphics);
        if (introSprites[0] != null) {
            introSprites[0].draw(graphics);
        }
        if (introSprites[1] != null) {
            introSprites[1].draw(graphics);
        }
        if (introSprites[2] != null) {
            introSprites[2].draw(graphics);
        }
        if (introSprites[4] != null) {
            introSprites[4].draw(graphics);
        }
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.FLASH_FRAMES[1]) {
            GfxUtil.drawBackground(graphics);
        }
        if (introAnimator.frame >= GameConstants.REGION_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.REGION_FLASH_FRAMES[1]) {
            graphics.translate(15, 146);
            GfxUtil.drawBackground(graphics);
            graphics.translate(-15, -146);
        }
        drawIntroFront(graphics);
        drawIntroLogo(graphics);
        drawCurtains(graphics);
        drawSkipLabel(graphics, bottomWordsImage, 20, false);
        drawSkipLabel(graphics, bottomWordsImage, 20, false);
    }

    /**
     * From frame 137 the tile row builds up one tile every two frames: frame 147 shows (147 - 137)
     * >> 1 = 5 tiles.
     */
    private void drawIntroFront(Graphics graphics) {
        if (introSprites[3] != null) {
            introSprites[3].draw(graphics);
        }
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[2] && introAnimator.frame <= GameConstants.FLASH_FRAMES[3]) {
            GfxUtil.drawBackground(graphics);
        }
        if (introAnimator.frame >= 137 && introAnimator.frame < GameConstants.TITLE_LOGO_FRAMES[0]) {
            drawTileRowPart(graphics, introAnimator.frame - 137 >> 1);
        }
        if (introAnimator.frame >= GameConstants.TITLE_LOGO_FRAMES[0] && introAnimator.frame <= GameConstants.TITLE_LOGO_FRAMES[1]) {
            drawTileRow(graphics, true);
        }
    }

    private void drawIntroLogo(Graphics graphics) {
        if (introAnimator.frame >= GameConstants.LOGO_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.LOGO_FLASH_FRAMES[1]) {
            GfxUtil.drawBackground(graphics);
        }
        if (introAnimator.frame >= GameConstants.LOGO_FLASH_FRAMES[0]) {
            GfxUtil.drawImage(graphics, groundImage, actorPositions[6][0], actorPositions[6][1], 0, 0);
        }
        if (introSprites[8] != null) {
            introSprites[8].draw(graphics);
        }
        if (introAnimator.frame >= GameConstants.LOGO_FRAMES[1]) {
            GfxUtil.drawImage(graphics, logoImage, actorPositions[7][0], actorPositions[7][1], 0, 0);
        }
        drawIntroTiles(graphics);
    }

    /** 一排 13 张牌：牌背与牌面 */
    private void drawIntroTiles(Graphics graphics) {
        if (introSprites[9] != null && introSprites[10] != null && introAnimator.frame >= GameConstants.TILE_ROW_FRAMES[0] && introAnimator.frame <= GameConstants.TILE_ROW_FRAMES[1]) {
            for (byte i = 0; i < 13; i++) {
                introSprites[9].drawRegion(graphics, actorPositions[8][0] + 16 * i, actorPositions[8][1], 0, 0, 17, 26);
                introSprites[10].drawRegion(graphics, actorPositions[9][0] + 16 * i, actorPositions[9][1], GameConstants.TILE_FACE_OFFSETS[i][0], GameConstants.TILE_FACE_OFFSETS[i][1], 13, 18);
            }
        }
    }

    /**
     * Starts a screen change through the loading screen 100. The music stops, the tile sheet is
     * reloaded from bonePaths[0] so a style change takes effect, and nextScreen is kept for
     * loadStep.
     */
    private void startLoading(int nextScreen) {
        BgmManager.getInstance().clearBgm();
        try {
            if (boneFaceImage == null) {
                boneFaceImage = Image.createImage("/ui/bone_face.png");
            }
            tileImage = null;
            tileImage = Image.createImage(bonePaths[0]);
            if (playBgImage == null) {
                playBgImage = Image.createImage("/ui/play_bg.png");
            }
            if (loadingWordsImage == null) {
                loadingWordsImage = Image.createImage("/ui/loadingwords.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        screenId = 100;
        this.nextScreen = nextScreen;
    }

    /**
     * One step of the loading screen. Each step loads a part of what the screens draw, the part
     * that releaseForScreen may have freed; the last step shows screen nextScreen. A table is
     * built and dealt before it is shown.
     */
    private void loadStep(byte step) {
        // update increments loadingStep before this call, so steps 1 to 4 load one set each and
        // step 5 does the setup for nextScreen and shows it. Loading therefore takes five updates,
        // and drawSlots shows up to four tiles.
        switch (step) {
            case 1:
                loadBaseImages();
                loadMenuImages();
                loadFrameImages();
                return;
            case 2:
                loadImageSet(0);
                return;
            case 3:
                loadImageSet(1);
                return;
            case 4:
                loadImageSet(2);
                return;
            default:
                if (nextScreen == 501) {
                    // The tutorial's script and its mock table.
                    loadTutorialText(0);
                    loadTutorialText(1);
                    loadTutorialResources();
                }
                if (nextScreen == 60 || nextScreen == 64) {
                    // The prologue and the epilogue: the panel slides in from its start offsets.
                    bandY = new int[] {slideMetrics[5][0], 320};
                    phase = 0;
                }
                if (nextScreen == 60 || nextScreen == 61) {
                    // The story map: a flag on every cleared level and the cursor on the current
                    // one. The prologue goes on to the map without loading.
                    if (flagSprites == null) {
                        flagSheet = new SpriteBank(this);
                        flagSheet.load("/ani/flag.dat", new int[1]);
                        fightSheet = new SpriteBank(this);
                        fightSheet.load("/ani/fight.dat", new int[1]);
                        flagSprites = new SpriteAnimator[lastLevel + 1];
                        for (int i = 0; i <= lastLevel; i++) {
                            flagSprites[i] = new SpriteAnimator(flagSheet);
                            flagSprites[i].setAnimation(0);
                            flagSprites[i].setPose(0);
                            flagSprites[i].setLoop(true);
                        }
                        cursorSprite = new SpriteAnimator(fightSheet);
                    }
                    cursorSprite.setAnimation(0);
                    cursorSprite.setPose(0);
                    cursorSprite.setLoop(true);
                }
                if (nextScreen == 61) {
                    loadFaceImages();
                }
                if (nextScreen == 63) {
                    // The level intro: the bars slide in and the title slides in from the left.
                    layerY = new int[] {320, slideMetrics[5][0]};
                    titleX = -120;
                    delayCounter = 0;
                    glowPixels = null;
                    phase = 0;
                }
                if (nextScreen == 4) {
                    updateGame();
                }
                loadingStep = 0;
                screenId = nextScreen;
        }
    }

    /**
     * Loads what is not loaded yet of one set: 0 the images of the menus and the screens, 1 the
     * fonts and string tables, 2 the table's images and animations.
     */
    private void loadImageSet(int set) {
        try {
            if (set == 0) {
                loadFrameImages();
                if (bottomImage == null) {
                    bottomImage = Image.createImage("/ui/bottom.png");
                }
                if (helpImage == null) {
                    helpImage = Image.createImage("/menu/help.png");
                }
                if (helpItemsImage == null) {
                    helpItemsImage = Image.createImage("/menu/helpitems.png");
                }
                if (playBgImage == null) {
                    playBgImage = Image.createImage("/ui/play_bg.png");
                }
                if (bottomWordsImage == null) {
                    bottomWordsImage = Image.createImage("/ui/bottom_words.png");
                }
                if (buttonEdgeImages == null) {
                    buttonEdgeImages = new Image[] {Image.createImage("/ui/softkey_kuang1.png"), Image.createImage("/ui/softkey_kuang2.png")};
                }
                if (boxImage == null) {
                    boxImage = Image.createImage("/menu/box.png");
                }
                if (iconImage == null) {
                    iconImage = Image.createImage("/menu/icon.png");
                }
                if (bgBox == null) {
                    bgBox = Image.createImage("/ui/bg_box.png");
                }
                if (boardImage == null) {
                    boardImage = Image.createImage("/ui/board.png");
                }
                if (charKuangImage == null) {
                    charKuangImage = Image.createImage("/ui/char_kuang.png");
                }
                // The 40 portraits of the character and gallery grids: index i holds
                // /face/f(i+1).png. The tutorial may have loaded only three of them.
                if (faceImages == null) {
                    faceImages = new Image[40];
                }
                for (int i = 0; i < 40; i++) {
                    if (faceImages[i] == null) {
                        faceImages[i] = Image.createImage("/face/f" + (i + 1) + ".png");
                    }
                }
                if (cellImage == null) {
                    cellImage = Image.createImage("/ui/cell.png");
                }
                if (pointerImage == null) {
                    pointerImage = Image.createImage("/ui/pointer.png");
                }
                if (cardsImage == null) {
                    cardsImage = Image.createImage("/ui/cards.png");
                }
                if (gaugeImage == null) {
                    gaugeImage = Image.createImage("/ui/gauge.png");
                }
                if (fightingImage == null) {
                    fightingImage = Image.createImage("/ui/fighting.png");
                }
                if (bgLayers == null) {
                    bgLayers = new Image[] {Image.createImage("/ui/layer0.png"), Image.createImage("/ui/layer1.png")};
                }
                if (curtainImages == null) {
                    curtainImages = new Image[] {Image.createImage("/ui/curtain.png"), Image.createImage("/ui/curtain.png")};
                }
                if (groundImage == null) {
                    groundImage = Image.createImage("/tl/ground.png");
                }
                if (logoImage == null) {
                    logoImage = Image.createImage("/tl/logo.png");
                }
                if (publisherLogoImage == null) {
                    publisherLogoImage = Image.createImage("/tl/sega.png");
                }
            } else if (set == 1) {
                // One font object serves all four font fields unless a field was already set.
                if (font == null) {
                    font = new GlyphFont("/bmf/words.bmf", "fan");
                    menuFont = font;
                    bigFont = font;
                }
                if (fanListFont == null) {
                    fanListFont = font;
                }
                // Each table is loaded with its entry count. Later code indexes the tables by
                // fixed numbers, so the counts and the files must match.
                if (dialogTexts == null) {
                    dialogTexts = GfxUtil.loadStrings(49, "/str/ui.bin");
                }
                if (lbStrings == null) {
                    lbStrings = GfxUtil.loadStrings(56, "/str/lb.bin");
                }
                if (faStrings == null) {
                    faStrings = GfxUtil.loadStrings(82, "/str/fa.bin");
                    bonusNames = GfxUtil.loadStrings(2, "/str/bonus.bin");
                }
                if (buttonTexts == null) {
                    buttonTexts = GfxUtil.loadStrings(15, "/str/bt.bin");
                }
                if (resultTexts == null) {
                    resultTexts = GfxUtil.loadStrings(9, "/str/rs.bin");
                }
                if (hints == null) {
                    hints = GfxUtil.loadStrings(60, "/str/hint.bin");
                }
                if (labelTexts == null) {
                    labelTexts = GfxUtil.loadStrings(70, "/str/st.bin");
                }
                if (chStrings == null) {
                    chStrings = GfxUtil.loadStrings(40, "/str/ch.bin");
                }
            } else {
                if (tileFaceImage == null) {
                    tileFaceImage = Image.createImage("/ui/bone_face.png");
                }
                // The side and back images are always loaded, from the style that bonePaths names.
                tileSideImage = Image.createImage(bonePaths[0]);
                tileBackImage = Image.createImage(bonePaths[1]);
                if (markerImage == null) {
                    markerImage = Image.createImage("/ui/marker.png");
                }
                if (windImage == null) {
                    windImage = Image.createImage("/ui/wind.png");
                }
                if (hudImage == null) {
                    hudImage = Image.createImage("/ui/hud.png");
                }
                if (buhuaImage == null) {
                    buhuaImage = Image.createImage("/ui/buhua.png");
                }
                if (bannerImage == null) {
                    bannerImage = Image.createImage("/ui/banner.png");
                }
                if (panelImage == null) {
                    panelImage = Image.createImage("/ui/panel.png");
                }
                if (callPatternImage == null) {
                    callPatternImage = Image.createImage("/ui/call.png");
                }
                if (buttonImage == null) {
                    buttonImage = Image.createImage("/ui/button.png");
                }
                if (actionImages == null) {
                    actionImages = new Image[] {Image.createImage("/ui/action0.png"), Image.createImage("/ui/action1.png"), Image.createImage("/ui/action2.png")};
                }
                if (faceFrameImage == null) {
                    faceFrameImage = Image.createImage("/ui/facewaku.png");
                }
                if (bubbleImage == null) {
                    bubbleImage = Image.createImage("/ui/bubble.png");
                }
                // Set 2 also builds the thunder and cursor animations, each only once.
                initThunder();
                initCircle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes on to a screen once prepareScreen has set it up. The opening is entered through
     * screen 10, which opens its animation.
     */
    private void enterScreen(int screen) {
        prepareScreen(screen);
        screenId = screen == 11 ? 10 : screen;
    }

    /**
     * Sets up a screen before it is shown: the end of a hand (9) starts its slide from the top,
     * and the opening (11) builds its sprites from the rows of TITLE_LAYOUT.
     */
    private void prepareScreen(int screen) {
        if (screen == 9) {
            resetBarSlide();
        } else if (screen == 11) {
            loadBaseImages();
            loadImageSet(0);
            actorPositions = new int[10][];
            for (int i = 0; i < 10; i++) {
                actorPositions[i] = new int[GameConstants.TITLE_LAYOUT[i].length];
                System.arraycopy(GameConstants.TITLE_LAYOUT[i], 0, actorPositions[i], 0, actorPositions[i].length);
            }
            introSprites = new FadingSprite[11];
            introSprites[0] = openingSprite("/op/0.png", GameConstants.SPRITE0_MOVE_FRAMES[0]);
            introSprites[1] = openingSprite("/op/1.png", GameConstants.SPRITE1_MOVE_FRAMES[0]);
            introSprites[2] = openingSprite("/op/3.png", GameConstants.SPRITE2_MOVE_FRAMES[0]);
            introSprites[3] = openingSprite("/op/4.png", GameConstants.FLASH_FRAMES[2]);
            introSprites[8] = openingSprite("/op/5.png", GameConstants.LOGO_FLASH_FRAMES[0]);
            introSprites[9] = openingSprite(bonePaths[0], GameConstants.TILE_ROW_FRAMES[0]);
            introSprites[10] = openingSprite("/ui/bone_face.png", GameConstants.TILE_ROW_FRAMES[0]);
            titleSoundPending = true;
        }
    }

    /**
     * An opening sprite that fades in from frame first, a step of 32 a frame, and stays until the
     * title logo's last frame.
     */
    private static FadingSprite openingSprite(String path, int first) {
        // The alpha rises by 32 per frame from first and reaches 255 on the eighth frame, then
        // stays until TITLE_LOGO_FRAMES[1]; the array has one entry for each frame of that span.
        int[] alphas = new int[GameConstants.TITLE_LOGO_FRAMES[1] - first + 1];
        for (int i = 0; i < alphas.length; i++) {
            alphas[i] = Math.min(255, 32 * (i + 1));
        }
        return new FadingSprite(path, first, GameConstants.TITLE_LOGO_FRAMES[1], alphas);
    }

    /**
     * Stops the seats' animations: each shows its first frame again, hidden.
     */
    public final void stopAnimations() {
        for (int i = 0; i < 3; i++) {
            thunderSprites[i].setPose(0);
            thunderSprites[i].setVisible(false);
        }
    }

	/**
	 * 绘制选择框
	 * @param graphics
	 * @param tileCount 要画的牌数
	 */
	private void drawSlots(Graphics graphics, byte tileCount) {
		drawBackground(graphics);
		GfxUtil.drawImage(graphics, loadingWordsImage, 120, 160, 3, 0);
		// Tiles step 16 pixels but are 17 wide, so neighbours overlap by one pixel. The face sits
		// 2 right and 6 down inside each tile. tileCount must not exceed the number of rows in
		// TILE_FACE_OFFSETS.
		for (byte i = 0; i < tileCount; i++) {
			GfxUtil.drawImageRegion(graphics, 15 + 16 * i, 180, tileImage, 0, 0, 17, 26, 0);
			GfxUtil.drawImageRegion(graphics, 15 + 16 * i + 2, 186,
					boneFaceImage, GameConstants.TILE_FACE_OFFSETS[i][0],
					GameConstants.TILE_FACE_OFFSETS[i][1],
					13, 18, 0);
		}
	}

	/** 主菜单 */
	private void updateMainMenu() {
		// Select picks by menuIndex: 0 the start menu 40, 1 the collection 70, 2 the exit prompt
		// 33, 3 the options 81, 4 help 82, 5 about 83, and 6 the prompt 37. Bit 262144 also opens
		// screen 37.
		resumePendingMusic();
		if (isPressed(32) || isPressed(131072) || isPressed(65536)) {
			switch (menuIndex) {
				case 0:
					screenId = 40;
					buildMenuItems((byte) 1);
					menuIndex = 0;
					if (getAchievedBit((byte) 0) == 0) {
						menuIndex = 1;
					}
					break;
				case 1:
					releaseForScreen(30);
					startLoading(70);
					menuIndex = 0;
					// The bar slides in from off screen, as the picture panel does in loadCgPicture.
					bandY = new int[2];
					bandY[0] = -52;
					bandY[1] = 320;
					phase = 0;
					break;
				case 2:
					screenId = 33;
					loadFrameImages();
					break;
				case 3:
					screenId = 81;
					enterOptionsScreen();
					break;
				case 4:
					releaseForScreen(30);
					startLoading(82);
					loadArrowImage();
					menuIndex = 0;
					break;
				case 5:
					screenId = 83;
					enterAboutScreen();
					break;
				case 6:
					screenId = 37;
					loadFrameImages();
					break;
				default:
					break;
			}
		}

		if (isPressed(262144)) {
			screenId = 37;
			loadFrameImages();
		}
	}

	/**
	 * 更新开始游戏菜单
	 */
	private void updateStartMenu() {
		// Row 0 opens the story map. Row 1 goes to the restart prompt once level 0 is cleared, or
		// to the tutorial prompt before that. Row 2 opens character select.
		resumePendingMusic();
		if (isPressed(32) || isPressed(131072) || isPressed(65536)) {
			switch (menuIndex) {
				case 0:
					releaseForScreen(40);
					startLoading(61);
					break;
				case 1:
					releaseForScreen(40);
					if (getAchievedBit((byte) 0) > 0) {
						startLoading(65);
						break;
					}
					startLoading(500);
					break;
				case 2:
					releaseForScreen(40);
					startLoading(50);
					break;
				default:
					break;
			}
		}

		if (isPressed(262144)) {
			screenId = 30;
			menuOffset = 0;
			loadMenuImages();
			buildMenuItems((byte) 0);
			menuIndex = 0;
		}
	}

	/**
	 * Grid cursor and selection over the 40 portraits. Bit 262144 returns to the start menu with
	 * row 2 selected.
	 */
	private void updateCharacterSelect() {
		updateCursor();
		handleCharacterKeys();
		if (isPressed(262144)) {
			releaseForScreen(50);
			startLoading(40);
			menuIndex = 2;
		}
	}

	/** 开局设置 */
	private void updateMatchSettings() {
		moveSelectionWrap(4);
		handleMatchSettingKeys();
	}

	/**
	 * 切换当前设置项的取值, 或开始/返回
	 */
	private void handleMatchSettingKeys() {
		// Bit 131072 starts the match and bit 262144 goes back to character select. Fire or key 5
		// cycles the value of the selected row.
		if (!isPressed(65536) && !isPressed(32)) {
			if (isPressed(131072)) {
				releaseForScreen(50);
				startLoading(52);
				initFreeMatch();
				return;
			}
			if (isPressed(262144)) {
				releaseForScreen(51);
				releaseCoreImages();
				startLoading(50);
			}
		} else {
			// 第0项有3个取值, 其余2个
			switch (menuIndex) {
				case 0:
					setupChoices[menuIndex]++;
					if (setupChoices[menuIndex] > 2) {
						setupChoices[menuIndex] = 0;
						return;
					}
					break;
				default:
					setupChoices[menuIndex]++;
					if (setupChoices[menuIndex] > 1) {
						setupChoices[menuIndex] = 0;
						return;
					}
					break;
			}
		}
	}

	/**
	 * 按设置初始化新牌局: 起始分数, 局数, 四家角色与排名
	 */
	private void initFreeMatch() {
		// Resets the per-session counters, as updateBriefing does for story matches.
		storyMode = false;
		achievements[3] = 0;
		achievements[4] = 0;
		playerWon = false;
		resetBarSlide();
		// {起始分数, 局数}
		int[] setup = new int[2];
		// Choices 0, 1 and 2 give 150, 300 or 500 points over 4, 8 or 16 rounds. Any other value
		// leaves both at 0; handleMatchSettingKeys only cycles this item through 0-2.
		switch (setupChoices[0]) {
			case 0:
				setup[0] = 150;
				setup[1] = 4;
				break;
			case 1:
				setup[0] = 300;
				setup[1] = 8;
				break;
			case 2:
				setup[0] = 500;
				setup[1] = 16;
				break;
			default:
				break;
		}
		seatScores = new int[4][2];
		// The player always takes seat 0 with role cellIndex.
		seatScores[0][1] = cellIndex;
		// 其他三家从玩家不在的三组角色中各随机一个
		switch (cellIndex / 10) {
			case 0:
				seatScores[1][1] = randomBetween(10, 19);
				seatScores[2][1] = randomBetween(20, 29);
				seatScores[3][1] = randomBetween(30, 39);
				break;
			case 1:
				seatScores[1][1] = randomBetween(0, 9);
				seatScores[2][1] = randomBetween(20, 29);
				seatScores[3][1] = randomBetween(30, 39);
				break;
			case 2:
				seatScores[1][1] = randomBetween(0, 9);
				seatScores[2][1] = randomBetween(10, 19);
				seatScores[3][1] = randomBetween(30, 39);
				break;
			case 3:
				seatScores[1][1] = randomBetween(0, 9);
				seatScores[2][1] = randomBetween(10, 19);
				seatScores[3][1] = randomBetween(20, 29);
				break;
			default:
				break;
		}
		// All four seats start with the same score.
		int startScore = setup[0];
		seatScores[3][0] = startScore;
		seatScores[2][0] = startScore;
		seatScores[1][0] = startScore;
		seatScores[0][0] = startScore;
		scoreDeltas = new int[4][2];
		seatSetup = new int[4][2];
		// The player's level is fixed at 6. Opponents take theirs from GameTables by role, so
		// every role must be a valid index into faceLevels.
		seatSetup[0][1] = 6;
		seatSetup[1][1] = GameTables.faceLevels[seatScores[1][1]];
		seatSetup[2][1] = GameTables.faceLevels[seatScores[2][1]];
		seatSetup[3][1] = GameTables.faceLevels[seatScores[3][1]];
		ranking = new int[4][2];
		// Copied element by element so that sorting ranking leaves seatScores unchanged.
		for (int i = 0; i < ranking.length; i++) {
			for (int j = 0; j < ranking[0].length; j++) {
				ranking[i][j] = seatScores[i][j];
			}
		}
		// 按分数从高到低排序
		for (int i = 0; i < ranking.length - 1; i++) {
			for (int j = 0; j < ranking.length - 1; j++) {
				if (ranking[j][0] < ranking[j + 1][0]) {
					int[] swap = ranking[j];
					ranking[j] = ranking[j + 1];
					ranking[j + 1] = swap;
				}
			}
		}
		// A separate copy of the starting ranking, not an alias of ranking.
		previousRanking = new int[4][2];
		for (int i = 0; i < previousRanking.length; i++) {
			for (int j = 0; j < previousRanking[0].length; j++) {
				previousRanking[i][j] = ranking[i][j];
			}
		}
		roundsLeft = setup[1];
		totalRounds = setup[1];
		// Choice 0 gives 8 and choice 1 gives 4; handleMatchSettingKeys cycles this item between 0 and
		// 1.
		aiSearchMode = 8 - 4 * setupChoices[2];
		startRoundPending = true;
	}

	/**
	 * Match intro on screen 52: slide in, blink count, slide out, then load the table.
	 */
	private void updateMatchIntro() {
		if (phase == 0) {
			slideBars(true);
			return;
		}
		if (phase == 1) {
			countBlink();
			return;
		}
		if (phase == 4) {
			slideBars(false);
			return;
		}
		if (phase == 5) {
			releaseForScreen(52);
			startLoading(4);
		}
	}

	/**
	 * Collection menu: the bands slide in first, and then the three rows take input.
	 */
	private void updateCollectionMenu() {
		if (phase == 0) {
			scrollPanel(true, 2);
		}
		if (phase == 1) {
			moveSelectionWrap(3);
			handleCollectionKeys();
		}
	}

	/**
	 * 选择图鉴
	 */
	private void updateGallery() {
		updateCursor();
		handleGalleryKeys();
	}

	/**
	 * cellIndex is recomputed from the grid cursor on each update, before any key is handled.
	 */
	private void handleGalleryKeys() {
		cellIndex = gridPage * 20 + gridRow * 5 + gridCol;
		if (isPressed(262144)) {
			releaseForScreen(71);
			startLoading(70);
			menuIndex = 0;
			return;
		}
		// 只有已解锁的图可以查看
		if ((isPressed(32) || isPressed(65536) || isPressed(131072))
				&& cgUnlocked[cellIndex] == 1) {
			loadCgPicture();
			screenId = 711;
		}
	}

	/**
	 * Loads picture number cellIndex from /cg and places the bands off screen for scrollPanel.
	 */
	private void loadCgPicture() {
		try {
			cgImage = Image.createImage("/cg/" + cellIndex + ".png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		bandY = new int[2];
		bandY[0] = -52;
		bandY[1] = 320;
		phase = 0;
	}

	/**
	 * Row 0 opens the gallery with cgUnlocked unpacked, row 1 the achievements and row 2 the
	 * statistics. Bit 262144 returns to the main menu.
	 */
	private void handleCollectionKeys() {
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				releaseForScreen(70);
				startLoading(30);
				menuIndex = 1;
			}
			return;
		}
		switch (menuIndex) {
			case 0:
				releaseForScreen(70);
				startLoading(71);
				cgUnlocked = unpackCgBits(cgUnlocked);
				return;
			case 1:
				// Built while lbStrings is loaded; releaseForScreen(70) drops it.
				initAchievementLines();
				releaseForScreen(70);
				startLoading(73);
				menuOffset = 0;
				return;
			case 2:
				releaseForScreen(70);
				startLoading(74);
				break;
			default:
				break;
		}
	}

	/**
	 * Picture view: the bands slide in, and then bit 262144 returns to the gallery.
	 */
	private void updateCgView() {
		if (phase == 0) {
			scrollPanel(true, 2);
		}
		if (phase == 1 && isPressed(262144)) {
			screenId = 71;
		}
	}

	/**
	 * Unlocked achievements show their names from lbStrings 3 to 25; the others show "????".
	 */
	private void initAchievementLines() {
		infoLines = new String[23];
		for (byte y = 0; y < 23; y++) {
			if (getAchievementBit(y) != 0) {
				infoLines[y] = lbStrings[3 + y];
			} else {
				infoLines[y] = "????";
			}
		}
	}

	/**
	 * listCursor is clamped to the 23 rows, 0 to 22.
	 */
	private void updateAchievementList() {
		if (!isPressed(4096) && !isPressed(4)) {
			if (isPressed(32768) || isPressed(256)) {
				listCursor++;
				if (listCursor > 22) {
					listCursor = 22;
				}
			}
		} else {
			listCursor--;
			if (listCursor < 0) {
				listCursor = 0;
			}
		}

		if (isPressed(262144)) {
			releaseForScreen(73);
			startLoading(70);
			menuOffset = 0;
		}
	}

	/** 只在没有按上下键时处理返回键 */
	private void updateStatsScreen() {
		if (!isPressed(4096) && !isPressed(4)) {
			if (!isPressed(32768) && !isPressed(256)) {
				if (isPressed(262144)) {
					releaseForScreen(74);
					startLoading(70);
				}
			}
		}
	}

	/**
	 * Loaded once and kept.
	 */
	private void loadAboutImage() {
		try {
			if (optionAboutImage != null) {
				return;
			}
			optionAboutImage = Image.createImage("/menu/option_about.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFrameImages() {
		try {
			if (kuangImage == null) {
				kuangImage = Image.createImage("/ui/kuang.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new array is made on every call, so both sideline images are loaded each time; only
		// kuangImage is reused.
		sidelineImages = new Image[2];
		try {
			if (sidelineImages[0] == null) {
				sidelineImages[0] = Image.createImage("/ui/sideline1.png");
			}
			if (sidelineImages[1] != null) {
				return;
			}
			sidelineImages[1] = Image.createImage("/ui/sideline2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 进入声音设置, 按当前音乐开关设定选项 */
	private void enterOptionsScreen() {
		loadAboutImage();
		menuIndex = 0;
		// The option follows the current music state, not the stored one.
		if (BgmManager.getInstance().bgmEnabled) {
			optionValues[0] = 0;
			return;
		}
		optionValues[0] = 1;
	}

	/**
	 * The about screen scrolls dialogTexts[15].
	 */
	private void enterAboutScreen() {
		loadAboutImage();
		setupText(dialogTexts[15]);
		loadArrowImage();
	}

	/**
	 * 按宽度拆分文本并准备滚动范围和软键图
	 */
	private void setupText(String text) {
		// textScrollRange[0] lets the last line reach the bottom of the box. For example, if
		// lineHeight is 16 and there are 10 lines, it is 209 - 160 - 10 = 39, so textY runs from
		// 104 down to 39.
		textLines = GfxUtil.wrapText(text, 144);
		textY = 104;
		textScrollRange = new int[2];
		textScrollRange[0] = 209 - textLines.length * GfxUtil.lineHeight - 10;
		textScrollRange[1] = 104;
		buttonEdgeImages = new Image[2];
		try {
			if (bottomWordsImage == null) {
				bottomWordsImage = Image.createImage("/ui/bottom_words.png");
			}
			if (buttonEdgeImages[0] == null) {
				buttonEdgeImages[0] = Image.createImage("/ui/softkey_kuang1.png");
			}
			if (buttonEdgeImages[1] != null) {
				return;
			}
			buttonEdgeImages[1] = Image.createImage("/ui/softkey_kuang2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a text screen is left.
	 */
	private void clearText() {
		textLines = null;
		textScrollRange = null;
	}

	private void loadArrowImage() {
		try {
			smallArrowImage = null;
			smallArrowImage = Image.createImage("/menu/smallarrow.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Confirm saves every record, stops the music and ends the loop. Bit 262144 returns to the
	 * main menu on row 2.
	 */
	private void updateExitConfirm() {
		resumePendingMusic();
		GfxUtil.setBackground(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				screenId = 30;
				menuOffset = 0;
				menuIndex = 2;
			}
			return;
		}
		exitRequested = true;
		saveAllRecords();
		BgmManager.getInstance().stopBgm();
	}

	/**
	 * The tile style row exists only once a style is unlocked, so the cursor wraps over 3 rows or
	 * over 2.
	 */
	private void updateOptionsMenu() {
		resumePendingMusic();
		if (tileStyleUnlock[0] != 0) {
			moveSelectionWrap(3);
		} else {
			moveSelectionWrap(2);
		}
		handleOptionKeys(1);
	}

	/**
	 * 设置菜单按键处理
	 * @param source 1: 从主菜单进入, 2: 从牌局中进入
	 */
	private void handleOptionKeys(int source) {
		if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
			switch (menuIndex) {
				case 0:
					// 音乐开关
					optionValues[0]++;
					if (optionValues[0] > 1) {
						optionValues[0] = 0;
					}
					if (optionValues[0] == 0) {
						BgmManager.getInstance().bgmEnabled = true;
						BgmManager.getInstance().sfxEnabled = true;
						if (source == 1) {
							BgmManager.getInstance().playBgm(5, true);
						}
						return;
					}
					BgmManager.getInstance().bgmEnabled = false;
					BgmManager.getInstance().sfxEnabled = false;
					BgmManager.getInstance().stopBgm();
					BgmManager.getInstance().releaseEffects();
					return;
				case 1:
					// 音量
					optionValues[1]++;
					if (optionValues[1] > 2) {
						optionValues[1] = 0;
					}
					switch (optionValues[1]) {
						case 0:
							BgmManager.getInstance();
							BgmManager.setVolume(100);
							return;
						case 1:
							BgmManager.getInstance();
							BgmManager.setVolume(60);
							return;
						case 2:
							BgmManager.getInstance();
							BgmManager.setVolume(30);
							break;
						default:
							break;
					}
					return;
				case 2:
					// 骨牌样式, 可选数量取决于解锁情况
					if (tileStyleUnlock[0] == 1) {
						optionValues[2]++;
						if (optionValues[2] > 1) {
							optionValues[2] = 0;
						}
					} else if (tileStyleUnlock[0] == 2) {
						optionValues[2]++;
						if (optionValues[2] > 3) {
							optionValues[2] = 0;
						}
					}
					applyTileStyle();
					break;
				default:
					break;
			}
			return;
		}
		if (isPressed(262144)) {
			// Back saves the settings on either path; from a game it returns to screen 200 and
			// drops backImage.
			if (source == 1) {
				screenId = 30;
				menuOffset = 0;
				menuIndex = 3;
				saveSettings();
				return;
			}
			if (source == 2) {
				screenId = 200;
				backImage = null;
				saveSettings();
			}
		}
	}

	/**
	 * Style s uses sheet 2s+1 and back 2s, so style 2 gives /bone/5.png and /bone/4.png.
	 */
	private void applyTileStyle() {
		bonePaths[0] = "/bone/" + (optionValues[2] * 2 + 1) + ".png";
		bonePaths[1] = "/bone/" + (optionValues[2] * 2) + ".png";
	}

	private void updateHelpMenu() {
		moveSelectionWrap(3);
		handleHelpMenu();
	}

	/**
	 * Select opens text screen 821, text screen 822 or the layout list 823. Back goes to the main
	 * menu, or, when a table exists, back to the in-game menu 200 after dropping the help images.
	 */
	private void handleHelpMenu() {
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				if (game == null) {
					releaseForScreen(82);
					startLoading(30);
					menuIndex = 4;
					return;
				}
				// 牌局中进入时返回牌局
				helpImage = null;
				fanListFont = null;
				menuIndex = 0;
				loadMenuImages();
				screenId = 200;
				BgmManager.getInstance().resumeBgm();
			}
			return;
		}
		switch (menuIndex) {
			case 0:
				screenId = 821;
				setupText(dialogTexts[13]);
				return;
			case 1:
				screenId = 822;
				setupText(dialogTexts[14]);
				return;
			case 2:
				screenId = 823;
				initLayoutList();
				break;
			default:
				break;
		}
	}

	/**
	 * returnIndex restores the help-menu row the text was opened from.
	 */
	private void updateHelpText(int returnIndex) {
		GfxUtil.setBackground(128, 0);
		scrollText();
		if (isPressed(262144)) {
			screenId = 82;
			menuIndex = returnIndex;
			clearText();
		}
	}

	private void initLayoutList() {
		loadArrowImage();
		layoutNames = new String[18];
		for (byte b = 0; b < layoutNames.length; b++) {
			// faStrings[0] is skipped, so faStrings needs at least 19 entries.
			layoutNames[b] = faStrings[b + 1];
		}
		layoutIndex = 0;
	}

	/** 牌型列表分两列, 每列9项 */
	private void updateLayoutList() {
		// Up and down step through all 18 entries and wrap. Left only moves from the right column
		// and right only from the left column, each by 9. Select opens the detail view.
		if (isPressed(4096) || isPressed(4)) {
			layoutIndex--;
			if (layoutIndex < 0) {
				layoutIndex = layoutNames.length - 1;
			}
		} else if (isPressed(32768) || isPressed(256)) {
			layoutIndex++;
			if (layoutIndex > layoutNames.length - 1) {
				layoutIndex = 0;
			}
		} else if (isPressed(8192) || isPressed(16)) {
			if (layoutIndex > 8) {
				layoutIndex -= 9;
			}
		} else if (isPressed(16384) || isPressed(64)) {
			if (layoutIndex < 9) {
				layoutIndex += 9;
			}
		} else {
			if (isPressed(262144)) {
				screenId = 82;
				menuIndex = 2;
				return;
			}
			if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
				screenId = 8231;
				loadLayoutTiles();
			}
		}
	}

	/**
	 * 载入所选牌型的14张牌; 第16项用两组数据, 其后的项向后错开一位
	 */
	private void loadLayoutTiles() {
		// Each LayoutTable row holds 14 (a, b) pairs for setCell. Item 16 (layoutIndex 15) shows
		// rows 15 and 16, and later items skip a row, so layoutIndex 16 reads row 17.
		if (layoutIndex + 1 == 16) {
			handTiles = new Tile[14];
			extraTiles = new Tile[14];
			for (byte b = 0; b < 14; b++) {
				handTiles[b] = new Tile();
				handTiles[b].setCell(LayoutTable.layouts[layoutIndex][b * 2], LayoutTable.layouts[layoutIndex][b * 2 + 1]);
				extraTiles[b] = new Tile();
				extraTiles[b].setCell(LayoutTable.layouts[layoutIndex + 1][b * 2], LayoutTable.layouts[layoutIndex + 1][b * 2 + 1]);
			}
			return;
		}
		if (layoutIndex + 1 < 16) {
			handTiles = new Tile[14];
			for (byte b = 0; b < 14; b++) {
				handTiles[b] = new Tile();
				handTiles[b].setCell(LayoutTable.layouts[layoutIndex][b * 2], LayoutTable.layouts[layoutIndex][b * 2 + 1]);
			}
			return;
		}
		if (layoutIndex + 1 > 16) {
			handTiles = new Tile[14];
			for (byte b = 0; b < 14; b++) {
				handTiles[b] = new Tile();
				handTiles[b].setCell(LayoutTable.layouts[layoutIndex + 1][b * 2], LayoutTable.layouts[layoutIndex + 1][b * 2 + 1]);
			}
		}
	}

	private void clearLayoutTiles() {
		handTiles = null;
		extraTiles = null;
	}

	private void updateLayoutView() {
		if (isPressed(262144)) {
			screenId = 823;
			clearLayoutTiles();
		}
	}

	/**
	 * Confirm goes to screen 22 and stops the music. Bit 262144 returns to the main menu on row 6.
	 */
	private void updateMoreGamesPrompt() {
		resumePendingMusic();
		GfxUtil.setBackground(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				screenId = 30;
				menuOffset = 0;
				menuIndex = 6;
			}
			return;
		}
		screenId = 22;
		BgmManager.getInstance().stopBgm();
	}

	/**
	 * Scrolls the about text, and bit 262144 returns to the main menu on row 5.
	 */
	private void updateAboutScreen() {
		resumePendingMusic();
		scrollText();
		if (isPressed(262144)) {
			screenId = 30;
			menuOffset = 0;
			menuIndex = 5;
			clearText();
		}
	}

	/** 按住上下键滚动文本 */
	private void scrollText() {
		// Uses isHeld, so scrolling goes on at 8 pixels per update while a key is down. Up moves
		// the text down toward textScrollRange[1]; down moves it up toward textScrollRange[0].
		if (!isHeld(4096) && !isHeld(4)) {
			if (isHeld(32768) || isHeld(256)) {
				textY -= 8;
				if (textY < textScrollRange[0]) {
					textY = textScrollRange[0];
				}
			}
		} else {
			textY += 8;
			if (textY > textScrollRange[1]) {
				textY = textScrollRange[1];
			}
		}
	}

	/**
	 * Confirm wipes every stored record and goes to the tutorial prompt. Bit 262144 returns to the
	 * start menu.
	 */
	private void updateRestartPrompt() {
		GfxUtil.setBackground(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				releaseForScreen(65);
				startLoading(40);
			}
			return;
		}
		resetAllRecords();
		screenId = 500;
	}

	/**
	 * Confirm loads the tutorial, screen 501. Bit 262144 skips it and loads the prologue, screen
	 * 60.
	 */
	private void updateTutorialPrompt() {
		GfxUtil.setBackground(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				releaseForScreen(40);
				startLoading(60);
			}
			return;
		}
		releaseForScreen(40);
		startLoading(501);
	}

	/** 预设的四组手牌, 前两组9张和8张, 后两组各7张 */
	private void initPresetHands() {
		presetHands = new Tile[4][];
		for (int i = 0; i < 4; i++) {
			if (i < 2) {
				presetHands[i] = new Tile[9 - i];
			} else {
				presetHands[i] = new Tile[7];
			}
			for (int j = 0; j < presetHands[i].length; j++) {
				presetHands[i][j] = new Tile();
			}
		}
		// Each setCell call takes two numbers for one tile; the piles are shown in tutorial
		// section 5.
		presetHands[0][0].setCell(1, 1);
		presetHands[0][1].setCell(2, 3);
		presetHands[0][2].setCell(0, 8);
		presetHands[0][3].setCell(3, 2);
		presetHands[0][4].setCell(2, 4);
		presetHands[0][5].setCell(0, 8);
		presetHands[0][6].setCell(1, 0);
		presetHands[0][7].setCell(2, 8);
		presetHands[0][8].setCell(1, 2);
		presetHands[1][0].setCell(3, 3);
		presetHands[1][1].setCell(1, 0);
		presetHands[1][2].setCell(2, 2);
		presetHands[1][3].setCell(2, 4);
		presetHands[1][4].setCell(3, 2);
		presetHands[1][5].setCell(0, 2);
		presetHands[1][6].setCell(3, 4);
		presetHands[1][7].setCell(3, 2);
		presetHands[2][0].setCell(2, 8);
		presetHands[2][1].setCell(1, 6);
		presetHands[2][2].setCell(0, 6);
		presetHands[2][3].setCell(2, 3);
		presetHands[2][4].setCell(2, 4);
		presetHands[2][5].setCell(3, 3);
		presetHands[2][6].setCell(1, 2);
		presetHands[3][0].setCell(1, 6);
		presetHands[3][1].setCell(2, 7);
		presetHands[3][2].setCell(3, 3);
		presetHands[3][3].setCell(2, 4);
		presetHands[3][4].setCell(3, 6);
		presetHands[3][5].setCell(3, 5);
		presetHands[3][6].setCell(2, 5);
	}

  // Stage 0 loads the flat tutorial string table, stage 1 splits it into one row per section
  private void loadTutorialText(int stage)
  {
    if (stage == 0)
    {
      this.tutorialTexts = new String[tutorialSectionLengths.length][tutorialSectionLengths[4]];
      this.rawTutorialText = new String[132];

       this.rawTutorialText = GfxUtil.loadStrings(132, "/str/tu.bin");
    }

    // This stage must run after stage 0, and only once, because it drops the raw table. The ranges
    // cover all 132 strings. Each range must hold as many entries as tutorialSectionLengths gives that
    // section, because updateTutorial reads tutorialTexts[tutorialSection][tutorialStep] for every row below that
    // length.
    if (stage == 1)
    {
      for (int i = 0; i < 2; i++)
        this.tutorialTexts[0][(i - 0)] = this.rawTutorialText[i];
      for (int i = 2; i < 11; i++)
        this.tutorialTexts[1][(i - 2)] = this.rawTutorialText[i];
      for (int i = 11; i < 29; i++)
        this.tutorialTexts[2][(i - 11)] = this.rawTutorialText[i];
      for (int i = 29; i < 46; i++)
        this.tutorialTexts[3][(i - 29)] = this.rawTutorialText[i];
      for (int i = 46; i < 82; i++)
        this.tutorialTexts[4][(i - 46)] = this.rawTutorialText[i];
      for (int i = 82; i < 93; i++)
        this.tutorialTexts[5][(i - 82)] = this.rawTutorialText[i];
      for (int i = 93; i < 102; i++)
        this.tutorialTexts[6][(i - 93)] = this.rawTutorialText[i];
      for (int i = 102; i < 126; i++)
        this.tutorialTexts[7][(i - 102)] = this.rawTutorialText[i];
      for (int i = 126; i < 128; i++)
        this.tutorialTexts[8][(i - 126)] = this.rawTutorialText[i];
      for (int i = 128; i < 132; i++)
        this.tutorialTexts[9][(i - 128)] = this.rawTutorialText[i];

      this.rawTutorialText = null;
    }
  }

  /**
   * Loads the tutorial's images and three portraits, then resets every tutorial state field to its
   * start: no targets (-1), section 0, step 0 and all flags off. chStrings is reloaded because the
   * mock cards read names from it.
   */
  private void loadTutorialResources()
  {
    try
    {
      if (this.dialogFrame == null)
        this.dialogFrame = Image.createImage("/ui/tutorial_waku.png");

      if (this.fanListFont == null)
        this.fanListFont = new GlyphFont("/bmf/words.bmf", "fan");

      if (this.fanLineImage == null)
        this.fanLineImage = Image.createImage("/ui/fan_line.png");

      if (this.faceImages == null)
        this.faceImages = new Image[40];

      // Index i holds /face/f(i+1).png, the same naming loadFaceImages uses. Indexes 32, 15 and 19
      // are the ones named in ranking and previousRanking.
      this.faceImages[(2 * 16)] = Image.createImage("/face/f33.png");
      this.faceImages[(15)] = Image.createImage("/face/f16.png");
      this.faceImages[(19)] = Image.createImage("/face/f20.png");

      if (this.faceFrameImage == null) {
        this.faceFrameImage = Image.createImage("/ui/facewaku.png");
      }
      initPresetHands();
      loadArrowImage();
      this.tutorialSection = 0;
      this.tutorialStep = 0;
      this.targetButton = -1;
      this.buttonCursor = -1;
      this.targetCursorCol = -1;
      this.cursorCol = -1;
      this.targetSide = -1;
      this.focusSide = -1;
      this.cursorMinIndex = 0;
      this.lessonStage = 0;
      this.pauseTimer = 0;
      this.hintTimer = 0;
      this.hintIndex = -1;
      this.kongDeclared = false;
      this.buttonMoveFlag = false;
      this.colMoveFlag = false;
      this.highlightFlag = false;
      this.selectFlag = false;
      this.listScroll = 0;
      this.backSoftkeyShown = false;
      this.quitPromptShown = false;
      this.chStrings = new String[40];
      this.chStrings = GfxUtil.loadStrings(40, "/str/ch.bin");

      return;
    } catch (IOException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Sets tiles and targets when a section starts. Case 1 must run before the others because it
   * creates handTiles. Case 2 creates extraTiles, which cases 3, 4 and 7 reuse.
   */
  private void initLessonTiles(int stage)
  {
    switch (stage)
    {
    // Five groups of one tile kind each: three tiles for each of four groups, then two.
    case 1:
      this.handTiles = new Tile[14];

      byte handSlot = 0;
      while (handSlot < 3)
      {
        this.handTiles[handSlot] = new Tile();
        this.handTiles[handSlot].setCell(2, handSlot);
        handSlot++;
      }

      handSlot = 3;
      while (handSlot < 6)
      {
        this.handTiles[handSlot] = new Tile();
        this.handTiles[handSlot].setCell(0, handSlot + 3);
        handSlot++;
      }

      handSlot = 6;
      while (handSlot < 9)
      {
        this.handTiles[handSlot] = new Tile();
        this.handTiles[handSlot].setCell(1, 2);
        handSlot++;
      }

      handSlot = 9;
      while (handSlot < 12)
      {
        this.handTiles[handSlot] = new Tile();
        this.handTiles[handSlot].setCell(3, 0);
        handSlot++;
      }

      handSlot = 12;
      while (handSlot < 14)
      {
        this.handTiles[handSlot] = new Tile();
        this.handTiles[handSlot].setCell(3, 4);
        handSlot++;
      }

      return;
    case 2:
      this.cursor.setPose(0);

      this.handTiles[0].setCell(0, 0);
      this.handTiles[1].setCell(0, 2);
      this.handTiles[2].setCell(0, 3);
      this.handTiles[3].setCell(0, 3);
      this.handTiles[4].setCell(0, 4);
      this.handTiles[5].setCell(0, 4);
      this.handTiles[6].setCell(0, 4);
      this.handTiles[7].setCell(0, 5);
      this.handTiles[8].setCell(0, 5);
      this.handTiles[9].setCell(0, 5);
      this.handTiles[10].setCell(0, 7);
      this.handTiles[11].setCell(1, 2);
      this.handTiles[12].setCell(2, 8);

      this.extraTiles = new Tile[14];
      for (byte i = 0; i < 14; i = (byte)(i + 1))
      {
        this.extraTiles[i] = new Tile();
      }
      this.extraTiles[0].setCell(3, 4);
      this.extraTiles[1].setCell(1, 2);
      this.extraTiles[2].setCell(0, 1);

      // Targets for the next required moves. The advance check in updateTutorial compares
      // buttonCursor with targetButton, cursorCol with targetCursorCol, and focusSide with
      // targetSide.
      this.targetButton = 1;
      this.buttonCursor = 1;
      this.targetSide = 0;
      this.focusSide = 0;
      this.targetCursorCol = 13;
      this.cursorCol = 13;

      return;
    case 3:
      this.cursor.setPose(0);
      this.extraTiles[0].setCell(3, 2);
      this.extraTiles[1].setCell(0, 3);

      this.targetButton = 0;
      this.buttonCursor = 0;

      return;
    case 4:
      this.cursor.setPose(0);
      this.extraTiles[0].setCell(0, 4);
      this.extraTiles[1].setCell(0, 5);
      this.extraTiles[2].setCell(0, 3);
      this.extraTiles[3].setCell(3, 3);

      this.targetButton = 2;
      this.buttonCursor = 2;

      return;
    case 5:
      return;
    case 6:
      // Each row pairs a number with a faceImages index loaded in loadTutorialResources. An index
      // of -1 means the row has no image.
      this.ranking = new int[4][2];

      this.ranking[0][0] = 590;
      this.ranking[0][1] = (2 * 16);

      this.ranking[1][0] = 520;
      this.ranking[1][1] = (15);

      this.ranking[2][0] = 480;
      this.ranking[2][1] = (19);

      this.ranking[3][0] = 410;
      this.ranking[3][1] = -1;

      return;
    case 7:
      this.highlightFlag = true;
      this.cursor.setPose(0);

      this.extraTiles[0].setCell(3, 3);
      this.extraTiles[1].setCell(1, 0);
      this.extraTiles[2].setCell(3, 6);

      this.extraTiles[3].setCell(1, 1);
      this.extraTiles[4].setCell(0, 7);
      this.extraTiles[13].setCell(0, 7);

      this.targetButton = 3;
      this.buttonCursor = 3;
      // Same layout as ranking: a number and a faceImages index, with -1 for none.
      this.previousRanking = new int[4][2];
      this.previousRanking[0][0] = 686;
      this.previousRanking[0][1] = -1;

      this.previousRanking[1][0] = 498;
      this.previousRanking[1][1] = (2 * 16);

      this.previousRanking[2][0] = 428;
      this.previousRanking[2][1] = (15);

      this.previousRanking[3][0] = 388;
      this.previousRanking[3][1] = (19);

      this.timer = 30;
      stopAnimations();

      break;
    }
  }

  /**
   * Each stage rewrites all 14 tiles as the next group is revealed and raises cursorMinIndex by
   * three, to 3, 6, 9 and then 12. Stage 5 keeps 12 and sets kongDeclared, so the second group is
   * drawn stacked.
   */
  private void advanceLessonTiles(int stage)
  {
    switch (stage)
    {
    case 1:
      this.handTiles[0].setCell(0, 0);
      this.handTiles[1].setCell(0, 1);
      this.handTiles[2].setCell(0, 2);
      this.handTiles[3].setCell(0, 3);
      this.handTiles[4].setCell(0, 3);
      this.handTiles[5].setCell(0, 4);
      this.handTiles[6].setCell(0, 4);
      this.handTiles[7].setCell(0, 4);
      this.handTiles[8].setCell(0, 5);
      this.handTiles[9].setCell(0, 5);
      this.handTiles[10].setCell(0, 5);
      this.handTiles[11].setCell(0, 7);
      this.handTiles[12].setCell(1, 2);
      this.handTiles[13].setCell(2, 8);

      this.cursorCol = 13;
      this.cursorMinIndex = 3;

      return;
    case 2:
      this.handTiles[0].setCell(0, 0);
      this.handTiles[1].setCell(0, 1);
      this.handTiles[2].setCell(0, 2);
      this.handTiles[3].setCell(0, 3);
      this.handTiles[4].setCell(0, 3);
      this.handTiles[5].setCell(0, 3);
      this.handTiles[6].setCell(0, 4);
      this.handTiles[7].setCell(0, 4);
      this.handTiles[8].setCell(0, 4);
      this.handTiles[9].setCell(0, 5);
      this.handTiles[10].setCell(0, 5);
      this.handTiles[11].setCell(0, 5);
      this.handTiles[12].setCell(0, 7);
      this.handTiles[13].setCell(1, 2);

      this.cursorCol = 13;
      this.cursorMinIndex = 6;

      return;
    case 3:
      this.handTiles[0].setCell(0, 0);
      this.handTiles[1].setCell(0, 1);
      this.handTiles[2].setCell(0, 2);
      this.handTiles[3].setCell(0, 3);
      this.handTiles[4].setCell(0, 3);
      this.handTiles[5].setCell(0, 3);
      this.handTiles[6].setCell(0, 4);
      this.handTiles[7].setCell(0, 4);
      this.handTiles[8].setCell(0, 4);
      this.handTiles[9].setCell(0, 5);
      this.handTiles[10].setCell(0, 5);
      this.handTiles[11].setCell(0, 5);
      this.handTiles[12].setCell(0, 7);

      this.handTiles[13].setCell(0, 5);

      this.cursorCol = 13;
      this.cursorMinIndex = 9;

      this.cursor.setPose(0);
      return;
    case 4:
      this.handTiles[0].setCell(0, 0);
      this.handTiles[1].setCell(0, 1);
      this.handTiles[2].setCell(0, 2);
      this.handTiles[3].setCell(0, 3);
      this.handTiles[4].setCell(0, 3);
      this.handTiles[5].setCell(0, 3);
      this.handTiles[6].setCell(0, 4);
      this.handTiles[7].setCell(0, 4);
      this.handTiles[8].setCell(0, 4);
      this.handTiles[9].setCell(0, 5);
      this.handTiles[10].setCell(0, 5);
      this.handTiles[11].setCell(0, 5);
      this.handTiles[12].setCell(0, 7);

      this.handTiles[13].setCell(0, 3);

      this.cursorCol = 13;
      this.cursorMinIndex = 12;

      this.cursor.setPose(0);
      return;
    case 5:
      this.handTiles[0].setCell(0, 0);
      this.handTiles[1].setCell(0, 1);
      this.handTiles[2].setCell(0, 2);
      this.handTiles[3].setCell(0, 3);
      this.handTiles[4].setCell(0, 3);
      this.handTiles[5].setCell(0, 3);
      this.handTiles[6].setCell(0, 4);
      this.handTiles[7].setCell(0, 4);
      this.handTiles[8].setCell(0, 4);
      this.handTiles[9].setCell(0, 5);
      this.handTiles[10].setCell(0, 5);
      this.handTiles[11].setCell(0, 5);
      this.handTiles[12].setCell(0, 7);

      this.handTiles[13].setCell(3, 3);

      this.cursorCol = 13;
      this.cursorMinIndex = 12;
      this.kongDeclared = true;

      break;
    }
  }

  // Which key advances the tutorial depends on the current section and line
  private boolean isAdvanceInput() {
    // Step 4 of section 5 needs up or key 2, and step 1 of section 6 needs down or key 8. Step 9
    // of section 5 and step 7 of section 6 need bit 262144.
    if ((this.tutorialSection == 5) && (this.tutorialStep == 4)) {
      if ((isPressed(4096)) || (isPressed(4))) {
        return true;
      }

      return false;
    }

    if ((this.tutorialSection == 6) && (this.tutorialStep == 1)) {
      if ((isPressed(32768)) || (isPressed(256))) {
        return true;
      }

      return false;
    }

    if (((this.tutorialSection == 5) && (this.tutorialStep == 9)) || ((this.tutorialSection == 6) && (this.tutorialStep == 7))) {
      if (isPressed(262144)) {
        return true;
      }

      return false;
    }

    if ((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) {
      return true;
    }

    return false;
  }

  /**
   * One update of the tutorial. The quit prompt takes all input while it is shown, and a hint
   * blocks input for 20 updates. Otherwise keys move the active choice, and a line advances when
   * the advance key matches and every choice is on its target, or when a pause runs out.
   */
  private void updateTutorial()
  {
    if (this.quitPromptShown) {
      if ((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) {
        startLoading(60);

        this.dialogFrame = null;
        this.fanListFont = null;
        this.fanLineImage = null;

        this.tutorialTexts = null;
      } else if (isPressed(262144)) {
        this.quitPromptShown = false;
      }

      return;
    }

    // Key 262144 opens the quit prompt only while backSoftkeyShown is set. Since it is cleared just below,
    // isAdvanceInput sees that key only when backSoftkeyShown is false.
    if ((isPressed(262144)) && (this.backSoftkeyShown)) {
      this.quitPromptShown = true;

      return;
    }

    this.backSoftkeyShown = false;
    if (this.hintTimer >= 1) {
      this.hintTimer -= 1;
      if (this.hintTimer == 0) {
        this.hintIndex = -1;
      }

      return;
    }

    // Pressing select while a choice is off its target shows a hint instead of advancing; the hint
    // text depends on the section.
    if (((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) && (((this.selectFlag) && (this.focusSide != this.targetSide)) || ((this.colMoveFlag) && (this.cursorCol != this.targetCursorCol))))
    {
      this.hintTimer = 20;
      if (this.tutorialSection == 2) {
        if (this.selectFlag)
          this.hintIndex = 0;
        else {
          this.hintIndex = 1;
        }return;
      }

      if (this.tutorialSection == 3) {
        this.hintIndex = 2;

        return;
      }

      if (this.tutorialSection == 7) {
        this.hintIndex = 3;

        return;
      }
      return;
    }

    // buttonCursor wraps within 0..4.
    if (((isPressed(8192)) || (isPressed(16))) && (this.buttonMoveFlag)) {
      this.cursor.setPose(0);
      if (this.buttonCursor > 0)
        this.buttonCursor -= 1;
      else {
        this.buttonCursor = 4;
      }

    }

    if (((isPressed(16384)) || (isPressed(64))) && (this.buttonMoveFlag)) {
      this.cursor.setPose(0);
      if (this.buttonCursor < 4)
        this.buttonCursor += 1;
      else {
        this.buttonCursor = 0;
      }

    }

    if (((isPressed(8192)) || (isPressed(16))) && (this.colMoveFlag)) {
      if (this.cursorCol > this.cursorMinIndex)
        this.cursorCol -= 1;
      else {
        this.cursorCol = 13;
      }

    }

    if (((isPressed(16384)) || (isPressed(64))) && (this.colMoveFlag)) {
      if (this.cursorCol < 13)
        this.cursorCol += 1;
      else {
        this.cursorCol = this.cursorMinIndex;
      }

    }

    if (((isPressed(4096)) || (isPressed(4))) && (this.tutorialSection == 7) && (this.tutorialStep == 16))
    {
      this.listScroll = 0;
    }

    if (((isPressed(32768)) || (isPressed(256))) && (this.tutorialSection == 7) && (this.tutorialStep == 16))
    {
      this.listScroll = 1;
    }

    if (((isPressed(8192)) || (isPressed(16)) || (isPressed(16384)) || (isPressed(64))) && (this.selectFlag))
    {
      if ((isPressed(16384)) || (isPressed(64)))
        this.focusSide = 1;
      else {
        this.focusSide = 0;
      }

    }

    // pauseTimer == 1 advances whatever the keys; above 1 nothing advances. A pause line sets 20,
    // 15 or 30, the decrement at the end of this update makes it 19 for a "1" line, and after 18
    // more updates it reads 1 and the next line follows.
    if (((isAdvanceInput()) || (this.pauseTimer == 1)) && (((this.pauseTimer == 0) && (this.buttonCursor == this.targetButton) && (this.cursorCol == this.targetCursorCol) && (this.focusSide == this.targetSide)) || (this.pauseTimer == 1))) {
      if (this.buttonMoveFlag)
      {
        // This receives lessonStage before the increment, so the first call passes 0, which no case
        // handles.
        advanceLessonTiles(this.lessonStage++);
        this.buttonMoveFlag = false;
        if ((this.lessonStage >= 2) && (this.lessonStage <= 3)) {
          this.highlightFlag = true;
        }
      }

      if (this.colMoveFlag) {
        this.colMoveFlag = false;
        this.highlightFlag = false;
      }

      if (this.selectFlag) {
        advanceLessonTiles(this.lessonStage++);
        this.selectFlag = false;

        this.highlightFlag = true;
      }

      this.tutorialStep += 1;

      // Entering a new section rebuilds its tiles and targets through initLessonTiles.
      if (this.tutorialStep >= tutorialSectionLengths[this.tutorialSection]) {
        this.tutorialSection += 1;
        this.tutorialStep = 0;
        initLessonTiles(this.tutorialSection);
      }

      // The last section index is never shown; reaching it leaves for level 60. The guard below
      // must stay, because tutorialTexts is null after this block.
      if (this.tutorialSection >= tutorialSectionLengths.length - 1)
      {
        startLoading(60);

        this.dialogFrame = null;
        this.fanListFont = null;
        this.fanLineImage = null;

        this.tutorialTexts = null;
      }

      if (this.tutorialSection < tutorialSectionLengths.length - 1)
      {
        // Script codes in the tutorial text: pauses, required moves and selections
        String nowString;
        // A tutorial line can be a control code. "1", "5" and "r" set a pause of 20, 15 or 30
        // updates. "c", "p", "g" and "h" preset buttonCursor and require moving it onto targetButton.
        // "x" requires choosing a side, and "s" requires moving cursorCol onto targetCursorCol.
        if ((nowString = this.tutorialTexts[this.tutorialSection][this.tutorialStep]).equals("1"))
          this.pauseTimer = 20;
        else if (nowString.equals("5"))
          this.pauseTimer = 15;
        else if (nowString.equals("c")) {
          this.buttonCursor = 1;

          this.buttonMoveFlag = true;
        }
        else if (nowString.equals("p")) {
          this.buttonCursor = 0;

          this.buttonMoveFlag = true;
        }
        else if (nowString.equals("g")) {
          this.buttonCursor = 2;

          this.buttonMoveFlag = true;
        }
        else if (nowString.equals("h")) {
          this.buttonCursor = 3;

          this.buttonMoveFlag = true;
        }
        else if (nowString.equals("x"))
        {
          this.selectFlag = true;
        }
        else if (nowString.equals("s"))
        {
          this.colMoveFlag = true;
        }
        else if (nowString.equals("r")) this.pauseTimer = 30;
      }

    }

    if (this.pauseTimer > 0) this.pauseTimer -= 1;
  }

  private void updatePrologue()
  {
    // Phase 0 slides the panel in and phase 1 slides it out. Phase 2 opens the story map at
    // screen 61, starting from the first level. Key 262144 skips straight to the slide-out.
    scrollTopText();

    if (this.phase == 0) scrollPanel(true, 0);
    if (this.phase == 1) {
      scrollPanel(false, 0);
    }
    if (this.phase == 2) {
      this.levelIndex = 0;
      this.fightMarkLimit = 0;
      loadFaceImages();
      this.screenId = 61;
    }

    if (isPressed(262144))
      this.phase = 1;
  }

  /**
   * Slides the panel one step per call, where the step is half of slideMetrics[5][2]; a value of 40
   * moves 20 per call.
   */
  private void scrollPanel(boolean slideIn, int contentType)
  {
    if (slideIn) {
      if (this.bandY[0] < 0)
        this.bandY[0] += (slideMetrics[5][2] >> 1);
      if (this.bandY[0] > 0)
        this.bandY[0] = 0;
      // The text is built only on the call where the offset lands exactly on -slideMetrics[5][2]
      // after the step.
      if (this.bandY[0] == -slideMetrics[5][2]) {
        if (contentType == 0)
          loadPanelText(true);
        else if (contentType == 1)
          loadPanelText(false);
      }
      if ((contentType != 0) && (contentType != 1) && (this.bandY[0] == 0)) {
        this.phase = 1;
      }

      // The bottom band moves up to 268 at the same step.
      if (this.bandY[1] > 268)
        this.bandY[1] -= (slideMetrics[5][2] >> 1);
      if (this.bandY[1] < 268)
        this.bandY[1] = 268;
    }
    else
    {
      if (this.bandY[0] <= 0) {
        this.bandY[0] -= (slideMetrics[5][2] >> 1);
      }if (this.bandY[0] < slideMetrics[5][0])
        this.bandY[0] = slideMetrics[5][0];
      if (this.bandY[0] == -slideMetrics[5][2]) {
        if (contentType == 0)
          clearPanelText(true);
        else if (contentType == 1) {
          clearPanelText(false);
        }
      }
      if (this.bandY[1] < 320)
        this.bandY[1] += (slideMetrics[5][2] >> 1);
      if (this.bandY[1] > 320) {
        this.bandY[1] = 320;
      }
      if (this.bandY[1] == 320)
        this.phase = 2;
    }
  }

  /**
   * Wraps labelTexts[0] for the prologue or labelTexts[1] for the epilogue to the width of the
   * text box. The epilogue path loads the table when it is missing.
   */
  private void loadPanelText(boolean isTop)
  {
    if (isTop) {
      this.topTextLines = GfxUtil.wrapText(this.labelTexts[0], textBox[2]);
      // The text starts at textBox[1] + textBox[3], and scrollLines moves it up from
      // there.
      this.topTextOffset = (textBox[1] + textBox[3]);
    } else {
      if (this.labelTexts == null)
      {
        this.labelTexts = new String[70];

          this.labelTexts = GfxUtil.loadStrings(70, "/str/st.bin");
      }

      this.bottomTextLines = GfxUtil.wrapText(this.labelTexts[1], textBox[2]);
      this.bottomTextOffset = (textBox[1] + textBox[3]);
    }
  }

  private void clearPanelText(boolean isTop) {
    if (isTop)
      this.topTextLines = null;
    else
      this.bottomTextLines = null;
  }

  /**
   * Moves the text up by a quarter step, but only while the panel sits at offset 0. It stops when
   * the last line's top is at or above textBox[1], and then sets the phase to 1.
   */
  private int scrollLines(String[] contentLines, int linesY)
  {
    if (this.bandY[0] == 0) {
      if (linesY + (contentLines.length - 1) * GfxUtil.lineHeight > textBox[1])
        linesY -= (slideMetrics[5][2] >> 2);
      else {
        this.phase = 1;
      }
    }
    return linesY;
  }

  private void scrollTopText()
  {
    this.topTextOffset = scrollLines(this.topTextLines, this.topTextOffset);
  }

  private void scrollBottomText() {
    this.bottomTextOffset = scrollLines(this.bottomTextLines, this.bottomTextOffset);
  }

  private void updateStoryMap()
  {
    if ((isPressed(8192)) || (isPressed(16))) {
      // levelIndex wraps over 0..lastLevel, which is 28 entries with the default of 27. When
      // getCurrentLevelOpenBit returns 0, the step is undone using the same wrap.
      int previous = this.levelIndex;
      this.levelIndex -= 1;

      if (this.levelIndex < 0) this.levelIndex = this.lastLevel;

      if (getCurrentLevelOpenBit() == 0) {
        this.levelIndex += 1;
        if (this.levelIndex > this.lastLevel) this.levelIndex = 0;
      }
      if (previous != this.levelIndex) {
        loadFaceImages();
        this.cursorSprite.setAnimation(0);
        this.cursorSprite.setPose(0);
        this.cursorSprite.setLoop(true);
        return;
      }
    } else if ((isPressed(16384)) || (isPressed(64))) {
      int previous = this.levelIndex;
      this.levelIndex += 1;

      if (this.levelIndex > this.lastLevel) this.levelIndex = 0;

      if (getCurrentLevelOpenBit() == 0) {
        this.levelIndex -= 1;
        if (this.levelIndex < 0) this.levelIndex = this.lastLevel;
      }
      if (previous != this.levelIndex) {
        loadFaceImages();
        this.cursorSprite.setAnimation(0);
        this.cursorSprite.setPose(0);
        this.cursorSprite.setLoop(true);
        return;
      }
    } else if ((isPressed(32)) || (isPressed(65536)) || (isPressed(131072))) {
      this.screenId = 62;
      this.startRoundPending = true;

      return;
    } else if (isPressed(262144)) {
      releaseCoreImages();
      releaseForScreen(61);

      startLoading(40);
    }
  }

  /**
   * Confirm loads the level intro and resets the session counters and the win streak. Back returns
   * to the map.
   */
  private void updateBriefing() {
    if ((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) {
      releaseForScreen(62);
      startLoading(63);

      this.achievements[3] = 0;
      this.achievements[4] = 0;
      this.playerWon = false;
      resetWinStreak();
    } else if (isPressed(262144)) {
      this.screenId = 61;
    }
  }

  /**
   * Fade for phase 6 of the level intro. The white overlay's alpha rises over frames 0 to 10 and
   * falls over 10 to 20, so frame 5 gives 127. From frame 5 the glow alpha is multiplied by 1.3
   * each frame while alphaScale is at most 100, giving 8, 10, 13, 16 and so on up to 118. At frame
   * 30, phase 2 starts the fade-out.
   */
  private void updateFadeIn() {
    if (this.animFrame <= 10)
      GfxUtil.setBackground(this.animFrame * 255 / 10, 16777215);
    else if (this.animFrame <= 20) {
      GfxUtil.setBackground((20 - this.animFrame) * 255 / 10, 16777215);
    }
    if ((this.alphaScale <= 100) && (this.animFrame >= 5)) {
      this.alphaScale = (this.alphaScale * 13 / 10);

      // Scale the alpha byte of every entry by 1.3
      for (int i = 0; i < this.glowPixels.length; i++) {
        // An alpha of 64 becomes 64*13/10 = 83, and 200 is capped at 255. The colour bits are
        // kept, and the new alpha is added back on top.
        int alphaValue = this.glowPixels[i] >>> 24;
        alphaValue = Math.min(alphaValue * 13 / 10, 255);

        this.glowPixels[i] = (this.glowPixels[i] & 0xFFFFFF);

        this.glowPixels[i] += (alphaValue << 24);
      }

    }

    this.animFrame += 1;

    if (this.animFrame >= 30)
      this.phase = 2;
  }

  /**
   * Level intro phases: 0 slides in, 1 slides the title in and then starts the fade (phase 6), 6
   * fades the glow in, 2 fades it out, 3 counts blinks, 4 slides out, and 5 builds the story match
   * and loads the table.
   */
  private void updateLevelIntro() {
    if (this.phase == 0) {
      slideBars(true);
      buildLevelTitle();
    }
    else if (this.phase == 1) {
      fadeGlow(true);
    }
    else if (this.phase == 2) {
      fadeGlow(false);
    }
    else if (this.phase == 3) {
      countBlink();
    }
    else if (this.phase == 4) {
      slideBars(false);
    }
    else if (this.phase == 5) {
      releaseForScreen(63);
      initStoryMatch();

      startLoading(4);
    }
    else if (this.phase == 6) {
      updateFadeIn();
    }
  }

  /**
   * Loads the level's three opponents: names from chStrings by role id (columns 1 to 3 of the
   * setup row), and portraits from /face/f(role+1).png.
   */
  private void loadFaceImages() {
    this.opponentFaces = new Image[3];
    this.faceLabels = new String[3];

    this.faceLabels[0] = this.chStrings[GameTables.levelSetups[this.levelIndex][1]];

    this.faceLabels[1] = this.chStrings[GameTables.levelSetups[this.levelIndex][2]];
    this.faceLabels[2] = this.chStrings[GameTables.levelSetups[this.levelIndex][3]];

    try {
      this.opponentFaces[0] = Image.createImage("/face/f" + (1 + GameTables.levelSetups[this.levelIndex][1]) + ".png");
      this.opponentFaces[1] = Image.createImage("/face/f" + (1 + GameTables.levelSetups[this.levelIndex][2]) + ".png");
      this.opponentFaces[2] = Image.createImage("/face/f" + (1 + GameTables.levelSetups[this.levelIndex][3]) + ".png");

      if (this.faceFrameImage == null)
        this.faceFrameImage = Image.createImage("/ui/facewaku.png");
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
  }
	/**
	 * Builds a story match from the level tables: column 6 holds the player's start score, column
	 * 7 every opponent's score, column 5 the rounds, and columns 1 to 3 the opponents' roles.
	 * levelSeatSetups gives two values per seat.
	 */
	private void initStoryMatch() {
		storyMode = true;
		sessionResult = -1;
		seatScores=new int[4][2];
		seatScores[0][0]=GameTables.levelSetups[levelIndex][6];
		seatScores[0][1]=-1;
		seatScores[1][0]=GameTables.levelSetups[levelIndex][7];
		seatScores[1][1]=GameTables.levelSetups[levelIndex][1];
		seatScores[2][0]=GameTables.levelSetups[levelIndex][7];
		seatScores[2][1]=GameTables.levelSetups[levelIndex][2];
		seatScores[3][0]=GameTables.levelSetups[levelIndex][7];
		seatScores[3][1]=GameTables.levelSetups[levelIndex][3];
		roundsLeft = GameTables.levelSetups[levelIndex][5];
		totalRounds = roundsLeft;
		seatSetup=new int[4][2];
		seatSetup[0][0]=GameTables.levelSeatSetups[levelIndex][0];
		seatSetup[0][1]=GameTables.levelSeatSetups[levelIndex][1];
		seatSetup[1][0]=GameTables.levelSeatSetups[levelIndex][2];
		seatSetup[1][1]=GameTables.levelSeatSetups[levelIndex][3];
		seatSetup[2][0]=GameTables.levelSeatSetups[levelIndex][4];
		seatSetup[2][1]=GameTables.levelSeatSetups[levelIndex][5];
		seatSetup[3][0]=GameTables.levelSeatSetups[levelIndex][6];
		seatSetup[3][1]=GameTables.levelSeatSetups[levelIndex][7];
		dealPatterns=new byte[4][4][2];
		// The upper bound comes from dealPatternBound, which is 3 for listed or -1 entries and 2
		// otherwise.
		dealPatterns[0]=PatternTable.cells[seatSetup[0][0]][randomBetween(1, dealPatternBound(seatScores[0][0]))];
		dealPatterns[1]=PatternTable.cells[seatSetup[1][0]][randomBetween(1, dealPatternBound(seatScores[1][0]))];
		dealPatterns[2]=PatternTable.cells[seatSetup[2][0]][randomBetween(1, dealPatternBound(seatScores[2][0]))];
		dealPatterns[3]=PatternTable.cells[seatSetup[3][0]][randomBetween(1, dealPatternBound(seatScores[3][0]))];
		aiSearchMode = 8;
		scoreDeltas=new int[4][2];
		ranking=new int[4][2];
		// Copies values element by element, so sorting ranking swaps its own row arrays and leaves
		// seatScores in its original order.
		for(int i=0;i<ranking.length;i++){
			for(int j=0;j<ranking[0].length;j++){
				ranking[i][j]=seatScores[i][j];
			}
		}
		// Bubble sort on column 0, largest first. It swaps only on strict "<", so tied rows keep
		// their order from seatScores. Keys 5,9,9,2 become 9,9,5,2.
		for(int i=0;i<ranking.length-1;i++){
			for(int j=0;j<ranking.length-1;j++){
				if(ranking[j][0]<ranking[j+1][0]){
					int temp[]=ranking[j];
					ranking[j]=ranking[j+1];
					ranking[j+1]=temp;
				}
			}
		}
		// A second value copy, so later changes to ranking rows leave the final ranking unchanged.
		previousRanking=new int[4][2];
		for(int i=0;i<previousRanking.length;i++){
			for(int j=0;j<previousRanking[0].length;j++){
				previousRanking[i][j]=ranking[i][j];
			}
		}
	}
	/**
	 * Both layers step by half of slideMetrics[5][2] and are then clamped. The clamp makes the
	 * exact-equality phase checks reachable even when the step does not divide the distance.
	 */
	private void slideBars(boolean slideIn) {
		if (slideIn) {
			if(layerY[1]<0){
				layerY[1]+=slideMetrics[5][2]>>1;
			}
			if(layerY[1]>0){
				layerY[1]=0;
			}
			if(layerY[0]>261){
				layerY[0]-=slideMetrics[5][2]>>1;
			}
			if(layerY[0]<261){
				layerY[0]=261;
			}
			if(layerY[0]==261){
				phase=1;
			}
		}else{
			if(layerY[1]>slideMetrics[5][0]){
				layerY[1]-=slideMetrics[5][2]>>1;
			}
			if(layerY[1]<slideMetrics[5][0]){
				layerY[1]=slideMetrics[5][0];
			}
			if(layerY[0]<320){
				layerY[0]+=slideMetrics[5][2]>>1;
			}
			if(layerY[0]>320){
				layerY[0]=320;
			}
			if(layerY[0]==320){
				phase=5;
			}
		}
	}
	
	/**
	 * Builds the level number from the digit strings labelTexts 60 to 69, placed between
	 * labelTexts[58] and [59]. Level 12 gives [69] + [62], level 19 gives [61] + [69], and level
	 * 25 gives [61] + [69] + [65].
	 */
	private void buildLevelTitle() {
		if(levelIndex<10){
			levelTitle=labelTexts[58] + labelTexts[60+levelIndex] + labelTexts[59];
		}else if(levelIndex>=10&&levelIndex<19){
			levelTitle=labelTexts[58] + labelTexts[69] + labelTexts[60+levelIndex%10] + labelTexts[59];
		}else if(levelIndex==19){
			levelTitle=labelTexts[58] + labelTexts[61] + labelTexts[69] + labelTexts[59];
		}else if(levelIndex>19){
			levelTitle=labelTexts[58] + labelTexts[60+levelIndex/10-1] + labelTexts[69] + labelTexts[60+levelIndex%10] + labelTexts[59];
		}
	}
	/**
	 * Phase 1 slides the title in; the fade setup then builds glowPixels at 8% of the image's
	 * alpha, so alpha 255 becomes 20. Phase 2 fades the pixels by 0.9 per call until alphaScale
	 * reaches 0, then drops them, and the next call moves to phase 3.
	 */
	private void fadeGlow(boolean fadeIn) {
		int scaledAlpha;
		if(fadeIn){
			if(titleX<120){
				titleX+=slideMetrics[5][2]>>1;
				return;
			}
			if(titleX>=120){
				// Counts calls made while frameTime/500 is odd. Only the first such count
				// (exactly 1) sets up the fade, so the setup runs once.
				if((frameTime/500)%2!=0){
					delayCounter++;
				}
				if(delayCounter==1){
					phase=6;
					animFrame=0;
					alphaScale=8;
					if(glowPixels==null){
						try {
							groundImage=Image.createImage("/op/2.png");
							glowPixels=new int[groundImage.getWidth()*groundImage.getHeight()];
							groundImage.getRGB(glowPixels, 0, groundImage.getWidth(), 0, 0, groundImage.getWidth(), groundImage.getHeight());
							groundImage=null;
							for(int i=0;i<glowPixels.length;i++){
								scaledAlpha=(glowPixels[i]>>>24)*8/100;
								glowPixels[i]=(glowPixels[i]&0xffffff)+(scaledAlpha<<24);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					GfxUtil.setBackground(0, 0xffffff);
				}
			}
		}else{
			if(glowPixels==null){
				phase=3;
				delayCounter=0;
			}
			if(alphaScale>0){
				alphaScale=alphaScale*9/10;
				for(int i=0;i<glowPixels.length;i++){
					scaledAlpha=(glowPixels[i]>>>24)*9/10;
					glowPixels[i]=(glowPixels[i]&0xffffff)+(scaledAlpha<<24);
				}
			}else{
				glowPixels=null;
			}
		}
	}
	
	/**
	 * Counts calls made during odd half seconds. At exactly 20 the phase moves to 4, so
	 * delayCounter must start below 20.
	 */
	private void countBlink() {
		if((frameTime/500)%2!=0){
			delayCounter++;
		}
		if(delayCounter==20){
			phase=4;
		}
	}

	private void updateEpilogue() {
		// Phase 0 slides the panel in while its text scrolls. Phase 1 loads the logos and slides
		// the panel out. Phase 2 drops the logos and loads the map.
		if(phase==0){
			scrollPanel(true,1);
		}
		scrollBottomText();
		if(phase==1){
			try {
				if (publisherLogoImage == null) {
					publisherLogoImage =Image.createImage("/tl/sega.png");
				}
				if(copyImage==null){
					copyImage =Image.createImage("/tl/copy.png");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			scrollPanel(false, 1);
		}
		if(phase==2){
			publisherLogoImage=null;
			copyImage=null;
			// levelIndex is reset after startLoading, so the level load does not see the zeroed
			// value.
			startLoading(61);
			levelIndex=0;
		}
	}

	private void openGameMenu() {
			choiceCursor = 0;
			screenId = 200;
			BgmManager.getInstance().clearBgm();
			// Remembers the state to return to. While the game is in state 8 its nextState is
			// saved instead, so resuming does not land back in state 8.
			if(game.state!=8){
				savedGameState=game.state;
			}else{
				savedGameState = game.nextState;
			}
	}
	/**
	 * In-game menu of four rows: 0 resumes the saved table state, 1 asks whether to leave, 2 opens
	 * help with its resources, and 3 opens the settings. Bit 262144 also resumes. Music restarts
	 * only when sound is on.
	 */
	private void updateGameMenu() {
		GfxUtil.setBackground(0x80, 0);
		if (isPressed(4096) || isPressed(4)) {
			choiceCursor--;
			// choiceCursor wraps within 0..3 in both directions.
			if (choiceCursor < 0) {
				choiceCursor = 3;
			}
		} else if (isPressed(32768) || isPressed(256)) {
			choiceCursor++;
			if (choiceCursor > 3) {
				choiceCursor = 0;
			}
		} else if (isPressed(262144)) {
			screenId = 4;
			if(game != null){
				game.lastTickTime = System.currentTimeMillis();
			}
			game.setState(savedGameState);
			if(optionValues[0]==0){
				BgmManager.getInstance().playBgm(2,true);
			}
		} else if (isPressed(131072) || isPressed(65536)	|| isPressed(32)) {
			if (choiceCursor == 0) {
				screenId = 4;
				game.setState(savedGameState);
				if(optionValues[0]==0){
					BgmManager.getInstance().playBgm(2,true);
				}
			} else if (choiceCursor == 1) {
				screenId = 201;
			} else if (choiceCursor == 2){
					System.gc();
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}			
					try {
						if(fanListFont==null){
							fanListFont=new GlyphFont("/bmf/words.bmf", "fan");
						}
						if(helpImage==null){
							helpImage = Image.createImage("/menu/help.png");
							}
						if (helpItemsImage==null){
							helpItemsImage = Image.createImage("/menu/helpitems.png");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					loadArrowImage();
					menuIndex=0;
					screenId=82;
			}else if(choiceCursor==3){
				screenId=202;
				menuIndex=0;
				try {
					if(backImage==null)
					backImage = Image.createImage("/menu/set.png");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Confirm frees the table and loads the start menu. Back returns to the in-game menu.
	 */
	private void updateLeaveGamePrompt() {
		if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
			releaseForScreen(4);
			startLoading(40);
			// Picks the start entry from storyMode and from achieved bit 0.
			if(storyMode){
				if(getAchievedBit((byte)0)==0){
					menuIndex=1;
				}else{
					menuIndex=0;
				}
			}else{
				menuIndex=2;
			}
		}else if(isPressed(262144)){
			loadMenuImages();
			screenId = 200;
		}
	}

	/**
	 * Only two rows here, sound and volume, so the tile style cannot change during a game.
	 */
	private void updateGameSettings() {
		moveSelectionWrap(2);
		handleOptionKeys(2);
	}
	/**
	 * Back or down returns to the table, and lastTickTime restarts so the time spent in the view
	 * is not counted.
	 */
	private void updateHandsView() {
		if (isPressed(262144)  ||isPressed(32768)) {
			if(game != null){ 
				game.lastTickTime = System.currentTimeMillis();
			}
			screenId = 4;
		}
	}
	private void updateScoreView() {
		if (isPressed(262144) || isPressed(4096)) {
			if (game != null) {
				game.lastTickTime = System.currentTimeMillis();
			}
			screenId = 4;
		}
	}


	/**
	 * Moves the grid cursor. Left from column 0 of page 1 goes to column 4 of page 0, and right
	 * from column 4 of page 0 goes to column 0 of page 1; the other edges stop. Rows stop at 0 and
	 * at 3.
	 */
	private void updateCursor(){
			if (isPressed(8192) || isPressed(16)) {
				if(gridPage==1){
					if(gridCol==0){
						gridPage=0;
						gridCol=4;
					}else{
						gridCol--;
					}
				}else if(gridPage==0){
					if(gridCol>0){
						gridCol--;
					}
				}
			} else if (isPressed(16384) || isPressed(64)) {
				if(gridPage==0){
					if(gridCol==4){
						gridPage=1;
						gridCol=0;
					}else{
						gridCol++;
					}
				}else if(gridPage==1){
					if(gridCol<4){
						gridCol++;
					}
				}
			} else if (isPressed(4096) || isPressed(4)) {
				if(gridRow>0){
					
					gridRow--;
				}
			} else if (isPressed(32768) || isPressed(256)) {
				if(gridRow<3){
					gridRow++;
				}
			}
	}
	private void handleCharacterKeys() {
		// Grid of 2 pages by 4 rows by 5 columns, so the range is 0..39. Page 1, row 2, column 3
		// gives 20+10+3=33.
		cellIndex=gridPage*20+gridRow*5+gridCol;
		if((isPressed(32) || isPressed(65536) || isPressed(131072))&&faceUnlocked[cellIndex]==1){
			releaseForScreen(50);
			startLoading(51);
		}
	}

	/**
	 * Returns 3 when index is -1 or appears in GameTables.pungPatternFaces, otherwise 2.
	 */
	private static int dealPatternBound(int index) {
		int kind=0;
		for (int k=0;k<GameTables.pungPatternFaces.length;k++) {
			if (GameTables.pungPatternFaces[k] == index) {
				kind=3;
				break;
			}
		}
		if(kind!=3){
			kind = 2;
		}
		if (index == -1) {
			kind = 3;
		}
		return kind;
	}
	private void drawBoxBackground(Graphics g){
		GfxUtil.drawImage(g, bgBox, 120, 160, 3, 0);
	}
	/**
	 * Character select: the grid, the cursor, the page arrow, the border, and the name of the cell
	 * under the cursor.
	 */
	private void drawCharacterSelect(Graphics g) {
		drawBoxBackground(g);
		drawCells(g,faceUnlocked);
		drawCursor(g);
		drawPageArrow(g);
        drawBorder(g, 0, 234);
		drawLabel(g, faceUnlocked);
		drawBottomBar(g);
	}
	/**
	 * Match settings screen with its four rows and their current values.
	 */
	private void drawMatchSettings(Graphics g){
		drawBoxBackground(g);
		drawTallPanel(g);
		drawSettingCursor(g);
		drawSettingRows(g);
		drawBottomBar(g);
	}
	private void drawSettingCursor(Graphics g){
		GfxUtil.drawImage(g, smallArrowImage,  49, 92 +  40*menuIndex, 0, 4096);
		GfxUtil.drawImageRegion(g,  84, 92 +  40*menuIndex+5, cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 0);
	}

	private void drawSettingRows(Graphics g){
		for(byte i=0;i<4;i++){
			GfxUtil.drawStyledText(g, dialogTexts[17+i], 69,  92+40*i, 2, 20);
		}
		// setupChoices[1] and setupChoices[3] share the same text base of 24.
		GfxUtil.drawStyledText(g, dialogTexts[21+setupChoices[0]], 178, 92, 2,24);
		GfxUtil.drawStyledText(g, dialogTexts[24+setupChoices[1]], 178, 132, 2,24);
		GfxUtil.drawStyledText(g, dialogTexts[26+setupChoices[2]], 178, 172, 2,24);
		GfxUtil.drawStyledText(g, dialogTexts[24+setupChoices[3]], 178, 212, 2,24);
	}
    private void drawMatchIntro(Graphics g) {
		drawBackground(g);
		drawBackLayers(g);
        drawStartScores(g);
	}

    /**
     * The starting scores appear on card 10 while phase is 1.
     */
    private void drawStartScores(Graphics g) {
        if (phase == 1) {
			drawCardStats(g,10,seatScores);
        }
    }
    private void drawRestartPrompt(Graphics g){
    	drawBoxBackground(g);
    	drawBottomBar(g);
    	GfxUtil.drawBackground(g);
    	drawPromptFrame(g);
    	drawRestartText(g);
    }
    private void drawTutorialPrompt(Graphics g){
    	drawBoxBackground(g);
    	drawBottomBar(g);
    	GfxUtil.drawBackground(g);
    	drawPromptFrame(g);
    	GfxUtil.drawStyledText(g, "\u662f\u5426\u8fdb\u5165\u6559\u5b66\uff1f",120,153,2,17);
    	drawChoiceButtons(g,true,true,3);
    }
    private void drawRestartText(Graphics g){
    	GfxUtil.drawStyledText(g, dialogTexts[11],120,153,2,17);
    	drawChoiceButtons(g,true,true,2);
    }
    /**
     * Draws the skip label only when idx is 20 and sub is false.
     */
    private static void drawSkipLabel(Graphics g, Image image, int idx, boolean sub) {
        if (idx == 20&&!sub) {
            GfxUtil.drawImageRegion(g, 212, 306, image, 0, 14 * 5, 28, 14, 0);
        }
    }
    
    /**
     * The text appears only while the top band sits at y 0.
     */
    private void drawPrologue(Graphics g) {
		drawBoxBackground(g);
		drawSlidingBands(g);
		if (bandY[0] == 0) {
			drawFrame(g);
			drawPrologueText(g);
		}
		drawSkipLabel(g, bottomWordsImage, 20, false);
	}
    private void drawEpilogue(Graphics g) {
		drawBoxBackground(g);
		drawSlidingBands(g);
		if (bandY[0] == 0) {
			drawFrame(g);
			drawEpilogueText(g);
		}
	}
    /**
     * kind 1 shows the menu rows, 2 the leave prompt and 3 the settings, each over the dimmed
     * table.
     */
    private void drawGameMenu(Graphics g, int kind) {
		GfxUtil.drawBackground(g);
		drawSlots(g);
		if (kind == 1) {
			drawGameMenuItems(g);
		} else if(kind==2){
			drawLeaveGamePrompt(g);
		}else if(kind==3){
			drawGameSettings(g);
		}
	}
    private void drawLeaveGamePrompt(Graphics g){
    	GfxUtil.drawStyledText(g, "\u8fd4\u56de\u6e38\u620f\u9009\u62e9\u83dc\u5355\uff1f", 120,107,6,17);
    	drawChoiceButtons(g,true,true,4);
    }
    /**
     * backImage is cut into squares one eighth of its width: a two-square label at column 0, the
     * sound value at column 3 or 4, a second label from column 1, and the volume value at columns
     * 5 to 7.
     */
    private void drawGameSettings(Graphics g){
    	int width=backImage.getWidth()/8;
    	GfxUtil.drawImageRegion(g,  84, 84, boxImage, 0, 72, 72, 18, 0);
    	GfxUtil.drawImage(g,cursorImage,  120, 84+23*(2+menuIndex)+5, 17, 0);
    	GfxUtil.drawImageRegion(g,  60, 130, backImage, 0, 0, width*2, width, 0);
    	GfxUtil.drawImageRegion(g,  165, 130, backImage, width*(3+optionValues[0]), 0, width, width, 0);
    	GfxUtil.drawImageRegion(g,  60, 153, backImage, width, 0, width*2, width, 0);
    	GfxUtil.drawImageRegion(g,  165, 153, backImage, width*(5+optionValues[1]), 0, width, width, 0);
    	drawChoiceButtons(g,true,true,4);
    }

    /**
     * All four hands at their seats over the background.
     */
    private void drawAllHands(Graphics g) {
		drawBackground(g);
		game.players[0].draw(g, (byte)0, tileFaceImage, tileSideImage);
		game.players[1].draw(g, (byte)1, tileFaceImage, tileSideImage);
		game.players[2].draw(g, (byte)2, tileFaceImage, tileSideImage);
		game.players[3].draw(g, (byte)3, tileFaceImage, tileSideImage);
		drawBottomBar(g);
	}
    /**
     * The ranking on card 16, with the table's round label above it.
     */
    private void drawScoreScreen(Graphics g) {
		drawBackground(g);
		drawCardStats(g,16,ranking);
		GfxUtil.drawBitmapText(g,game.roundLabel(),120,78,font,17);
		drawBottomBar(g);
	}
	/**
	 * A centred frame with each sideline image drawn four times, mirrored with transform flags so
	 * that one image serves all corners.
	 */
	private void drawPromptFrame(Graphics g) {
		GfxUtil.drawImage(g, kuangImage, 120, 160, 3, 0);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 107, 40, 0);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 107, 36, 8192);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 213, 24, 16384);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 213, 20, 24576);
        GfxUtil.drawImage(g, sidelineImages[1], 33, 160, 40, 0);
        GfxUtil.drawImage(g, sidelineImages[1], 33, 160, 24, 16384);
        GfxUtil.drawImage(g, sidelineImages[1], 207, 160, 36, 8192);
        GfxUtil.drawImage(g, sidelineImages[1], 207, 160, 20, 24576);
    }

    /**
     * Selected rows take the left half of boxImage and get the cursor; the other rows take the
     * right half, at x 72.
     */
    private void drawGameMenuItems(Graphics g){
    	GfxUtil.drawImageRegion(g, 84, 84, boxImage, 0, 0, 72, 18, 0);
    	if(choiceCursor==0){
    		GfxUtil.drawImage(g, cursorImage, 120, 107+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 107, boxImage, 0, 18, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 107, boxImage, 72, 18, 72, 18, 0);
    	}
    	if(choiceCursor==1){
    		GfxUtil.drawImage(g, cursorImage, 120, 130+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 130, boxImage, 0, 36, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 130, boxImage, 72, 36, 72, 18, 0);
    	}
    	if(choiceCursor==2){

	    	GfxUtil.drawImage(g, cursorImage, 120, 153+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 153, boxImage, 0, 54, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 153, boxImage, 72, 54, 72, 18, 0);
    	}
    	if(choiceCursor==3){

	    	GfxUtil.drawImage(g, cursorImage, 120, 176+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 176, boxImage, 0, 72, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 176, boxImage, 72, 72, 72, 18, 0);
    	}
    	drawChoiceButtons(g,true,true,4);
    }
    

    private void drawSlidingBands(Graphics g) {
		GfxUtil.drawImageRegion(g,  0, bandY[0],  wakuImage, 0, 0, 240, 52, 0);
		GfxUtil.drawImageRegion(g,  0, bandY[1],  wakuImage, 0, 52, 240, 52, 0);
	}
    
    /**
     * Clips to the text box. Screen 64 uses text style 3 and the others style 2; null lines draw
     * nothing.
     */
    private void drawTextBlock(Graphics g, String[] lines, int y) {
        g.setClip(textBox[0], textBox[1], textBox[2], textBox[3]);
        if (lines!= null) {
            if (screenId == 64) {
                GfxUtil.drawLines(g, lines, 120, y, 3, 17);
            } else {
                GfxUtil.drawLines(g, lines, 120, y, 2, 17);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    private void drawPrologueText(Graphics g) {
        drawTextBlock(g, topTextLines,  topTextOffset);
    }

    private void drawEpilogueText(Graphics g) {
        drawTextBlock(g, bottomTextLines,  bottomTextOffset);
    }

	/**
	 * Bordered frame of gaugeImage pieces around a filled rectangle starting at (25, 89).
	 */
	private void drawFrame(Graphics graphics) {
		GfxUtil.fillRect(graphics, 25, 89, 190, 156, 10983832);
		GfxUtil.drawImageRegion(graphics, 15, 75, gaugeImage, 0, 0, 81, 15, 0);
		for (byte index = 0; index < 5; ++index) {
			GfxUtil.drawImageRegion(graphics, 15, (90 + (28 * index)),
					gaugeImage, 0, 15, 10, 28, 0);
		}
		GfxUtil.drawImageRegion(graphics, 15, 220, gaugeImage, 0, 15, 10, 28, 0);
		GfxUtil.drawImageRegion(graphics, 15, 245, gaugeImage, 0, 43, 81, 5, 0);
		GfxUtil.drawImageRegion(graphics, 144, 75, gaugeImage, 0, 0, 81, 15,
				8192);
		for (byte index = 0; index < 5; ++index) {
			GfxUtil.drawImageRegion(graphics, 215, (90 + (28 * index)),
					gaugeImage, 0, 15, 10, 28, 8192);
		}
		GfxUtil.drawImageRegion(graphics, 215, 220, gaugeImage, 0, 15, 10, 28,
				8192);
		GfxUtil.drawImageRegion(graphics, 144, 245, gaugeImage, 0, 43, 81, 5,
				8192);

		GfxUtil.drawImageRegion(graphics, 96, 84, gaugeImage, 31, 9, 50, 6, 0);
		GfxUtil.drawImageRegion(graphics, 109, 84, gaugeImage, 31, 9, 50, 6, 0);
		GfxUtil.drawImageRegion(graphics, 96, 245, gaugeImage, 31, 43, 50, 5, 0);
		GfxUtil.drawImageRegion(graphics, 109, 245, gaugeImage, 31, 43, 50, 5,
				0);
	}

	/**
	 * Map layers: the background, the level marks, the drifting curtains, the level name and the
	 * three opponents.
	 */
	private void drawStoryMap(Graphics graphics) {
		drawBoxBackground(graphics);

		drawMapSprites(graphics);

		drawCurtain(graphics);

		drawLevelName(graphics);

		drawOpponentFaces(graphics);

		GfxUtil.drawImage(graphics, bottomImage, 120, 320, 33, 0);

	}

	/**
	 * opponentFaces needs at least 3 entries. They sit at x 60, 120 and 180, with the face frame one pixel
	 * above each.
	 */
	private void drawOpponentFaces(Graphics graphics) {
		if (opponentFaces == null || faceLabels == null)
			return;
		for (int index = 0; index < 3; ++index) {
			if (opponentFaces[index] != null) {
				GfxUtil.drawImage(graphics, opponentFaces[index],
						(1 + index) * 60, 10, 17, 0);
				GfxUtil.drawImage(graphics,
						faceFrameImage, ((1 + index) * 60), 9, 17,
						0);
			}
		}
	}

	private void drawMapSprites(Graphics graphics) {
		int offsetX = 0;
		int offsetY = 0;
		// Both loops run to lastLevel inclusive, so MapLayout.points and flagSprites need
		// lastLevel + 1 entries (28 with the default 27). Levels not yet cleared show the fighting mark only up
		// to fightMarkLimit.
		for (byte index = 0; index <= lastLevel; ++index) {
			int x = MapLayout.points[index][0], y = MapLayout.points[index][1];

			if (index == levelIndex)
				continue;
			if (getAchievedBit(index) > 0) {
				flagSprites[index].drawFrame(graphics, x , y );
			} else {
				if (index > fightMarkLimit)
					continue;
				GfxUtil.drawImage(graphics, fightingImage, x ,
						y , 3, 0);
			}
		}
		// The current level's cursor is drawn last so it stays on top.
		for (byte index = 0; index <= lastLevel; ++index) {
			int x = MapLayout.points[index][0], y = MapLayout.points[index][1];

			if (index == levelIndex) {
				cursorSprite.drawFrame(graphics, x , y  );
			}
		}
	}

	private void drawLevelName(Graphics graphics) {
		GfxUtil.drawImage(graphics, gaugeImage, 78, 256, 0, 0);
		GfxUtil.drawImage(graphics, gaugeImage, 159, 256, 0, 8192);
		// Level names start at labelTexts[2]. With 28 levels they fill indexes 2..29, which is why
		// drawLevelDescription's texts start at 30.
		GfxUtil.drawStyledText(graphics,
				labelTexts[2 + levelIndex], 159, 275, 2, 17);
		GfxUtil.drawImage(graphics, smallArrowImage, 103, 278, 17,
				28672);
		GfxUtil.drawImage(graphics, smallArrowImage, 215, 278, 17,
				4096);
	}

	/**
	 * Briefing: the frame, the level description, the opponents and the bottom bar.
	 */
	private void drawBriefing(Graphics graphics) {
		drawBoxBackground(graphics);
		drawFrame(graphics);
		drawLevelDescription(graphics);

		drawOpponentFaces(graphics);


		GfxUtil.drawImage(graphics, bottomImage, 120, 320, 33, 0);

	}

	private void drawLevelDescription(Graphics graphics) {
		// Titles start at labelTexts[30], one per level, and are wrapped against textBox[2].
		GfxUtil.drawLines(graphics,
				GfxUtil.wrapText(labelTexts[30 + levelIndex],
						GameConstants.textBox[2]), 120, GameConstants.textBox[1],
				2, 17);
	}

	private void drawGlowOverlay(Graphics graphics) {
		if (phase == 6 && levelTitle != null) {
			if (animFrame >= 0 && animFrame <= 20)
				GfxUtil.drawBackground(graphics);
			if (glowPixels != null && animFrame >= 5) {
				// The overlay is 234 x 167 pixels at (5, 54) with alpha processing, so glowPixels
				// needs at least 234 * 167 = 39078 ints. It appears from animFrame 5 on.
				graphics.drawRGB(glowPixels,0,234, 5, 54, 234, 167, true);
			}
			GfxUtil.drawStyledText(graphics,
					levelTitle, titleX, 140, 1, 17);
			GfxUtil.drawStyledText(graphics,
					labelTexts[2 + levelIndex], titleX, 180, 1,
					17);
		} else if (phase == 2) {
			if (glowPixels != null && animFrame >= 5) {
				graphics.drawRGB(glowPixels,0,234, 5, 54, 234, 167, true);
			}
		}
	}

	/**
	 * Draw order: background, glow overlay, layers, title, and in phase 3 the start card.
	 */
	private void drawLevelIntro(Graphics graphics) {
		drawBackground(graphics);

		drawGlowOverlay(graphics);

		drawBackLayers(graphics);

		drawLevelTitle(graphics);


		drawStartCard(graphics);

	}

	private void drawBackLayers(Graphics graphics) {
		GfxUtil.drawImage(graphics, bgLayers[0], 0,
				layerY[0], 0, 0);
		GfxUtil.drawImage(graphics, bgLayers[1], 0,
				layerY[1], 0, 0);
	}

	/**
	 * The title shows only in phases 1 and 2.
	 */
	private void drawLevelTitle(Graphics graphics) {
		if (levelTitle == null)
			return;
		if (phase != 1 && phase != 2)
			return;
		GfxUtil.drawStyledText(graphics,
				levelTitle, titleX, 140, 1, 17);
		GfxUtil.drawStyledText(graphics,
				labelTexts[2 + levelIndex], titleX, 180, 1,
				17);
	}

	/**
	 * Phase 3 card: the player (label -1) together with the opponents' roles and the start scores
	 * from the level row.
	 */
	private void drawStartCard(Graphics graphics) {
		if (phase == 3) {
			drawCard(graphics, 10, -1, GameTables.levelSetups[levelIndex][1], GameTables.levelSetups[levelIndex][2],
					GameTables.levelSetups[levelIndex][3], GameTables.levelSetups[levelIndex][6],
					GameTables.levelSetups[levelIndex][7],
					GameTables.levelSetups[levelIndex][7],
					GameTables.levelSetups[levelIndex][7]);
		}
	}

	private void drawShortPanel(Graphics graphics) {
		// The image is loaded on first use. If loading fails it stays null and is retried on the
		// next call. drawTallPanel and drawBorder read it without loading it, so this method must
		// have run before them.
		if (kuangImage == null) {
			try {
				kuangImage = Image.createImage("/ui/kuang.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		GfxUtil.drawImageRegion(graphics, 33, 66, kuangImage, 0, 0,
				174, 99, 0);
		GfxUtil.drawImageRegion(graphics, 33, 125, kuangImage, 0, 7,
				174, 99, 0);
	}

	/**
	 * Like drawShortPanel, with the lower half 30 px further down; kuangImage must already be
	 * loaded.
	 */
	private void drawTallPanel(Graphics graphics) {
		GfxUtil.drawImageRegion(graphics, 33, 66, kuangImage, 0, 0,
				174, 99, 0);
		GfxUtil.drawImageRegion(graphics, 33, 155, kuangImage, 0, 7,
				174, 99, 0);
	}

	/**
	 * Frame sides for the short panel: corner pieces mirrored with transform flags and 3 + 50 px
	 * of stretched filler on each side.
	 */
	private void drawShortSidelines(Graphics graphics) {
		GfxUtil.drawImage(graphics, sidelineImages[0], 29, 62, 0, 0);
		GfxUtil.drawImage(graphics, sidelineImages[0], 120, 62, 0,
				8192);
		GfxUtil.drawImage(graphics, sidelineImages[1], 29, 66, 0, 0);
		GfxUtil.drawImageRegion(graphics, 29, 119, sidelineImages[1], 0,
				3, 4, 3, 0);
		GfxUtil.drawImageRegion(graphics, 29, 122, sidelineImages[1], 0,
				3, 4, 50, 0);
		GfxUtil.drawImage(graphics, sidelineImages[1], 29, 172, 0,
				16384);
		GfxUtil.drawImage(graphics, sidelineImages[1], 207, 66, 0, 8192);
		GfxUtil.drawImageRegion(graphics, 207, 119, sidelineImages[1], 0,
				3, 4, 3, 8192);
		GfxUtil.drawImageRegion(graphics, 207, 122, sidelineImages[1], 0,
				3, 4, 50, 8192);
		GfxUtil.drawImage(graphics, sidelineImages[1], 207, 172, 0, 24576);
		GfxUtil.drawImage(graphics, sidelineImages[0], 29, 225, 0, 16384);
		GfxUtil.drawImage(graphics, sidelineImages[0], 120, 225, 0, 24576);
	}

	/**
	 * Same layout as drawShortSidelines, but the sides get 50 + 33 px of filler instead of 3 + 50. This
	 * puts the bottom pieces 30 px lower.
	 */
	private void drawTallSidelines(Graphics graphics) {
		GfxUtil.drawImage(graphics, sidelineImages[0], 29, 62, 0, 0);
		GfxUtil.drawImage(graphics, sidelineImages[0], 120, 62, 0,
				8192);
		GfxUtil.drawImage(graphics, sidelineImages[1], 29, 66, 0, 0);
		GfxUtil.drawImageRegion(graphics, 29, 119, sidelineImages[1], 0,
				3, 4, 50, 0);
		GfxUtil.drawImageRegion(graphics, 29, 169, sidelineImages[1], 0,
				3, 4, 33, 0);
		GfxUtil.drawImage(graphics, sidelineImages[1], 29, 202, 0,
				16384);
		GfxUtil.drawImage(graphics, sidelineImages[1], 207, 66, 0, 8192);
		GfxUtil.drawImageRegion(graphics, 207, 119, sidelineImages[1], 0,
				3, 4, 50, 8192);
		GfxUtil.drawImageRegion(graphics, 207, 169, sidelineImages[1], 0,
				3, 4, 33, 8192);
		GfxUtil.drawImage(graphics, sidelineImages[1], 207, 202, 0, 24576);
		GfxUtil.drawImage(graphics, sidelineImages[0], 29, 255, 0, 16384);
		GfxUtil.drawImage(graphics, sidelineImages[0], 120, 255, 0, 24576);
	}

	/**
	 * Short frame and panel for the in-game menus.
	 */
	private void drawSlots(Graphics graphics) {
		drawShortSidelines(graphics);
		drawShortPanel(graphics);
	}

	/**
	 * Header by kind: 0 and 1 pick card images, 10 the start card, 15 picks one by sessionResult,
	 * 16 draws none, and other kinds draw a text from buttonTexts. Label -1 uses buttonTexts[9]
	 * and other labels chStrings. Kind 15 shifts the values 14 px left and marks gains: 32 shows
	 * as "+32" and -16 as "-16".
	 */
	private void drawCard(Graphics graphics, int kind, int label1,
			int label2, int label3, int label4, int value1,
			int value2, int value3, int value4) {
		switch (kind) {
		case 0:
			GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 0,
					109, 22, 0);
			break;
		case 1:
			GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 22,
					109, 22, 0);
			break;
		case 10:
			GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 110,
					109, 22, 0);
			break;
		case 15:
			if (sessionResult == 2) {
				GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 0,
						109, 22, 0);
			} else {
				GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 22,
						109, 22, 0);
			}
			break;
		case 16:
			break;
		default:
			GfxUtil.drawStyledText(graphics, buttonTexts[kind], 120,
					78, 2, 17);
			break;
		}

		GfxUtil.drawBitmapText(graphics, (label1 == -1 ? buttonTexts[9]
				: chStrings[label1]), 49, 128, font, 0);
		GfxUtil.drawBitmapText(graphics, (label2 == -1 ? buttonTexts[9]
				: chStrings[label2]), 49, 153, font, 0);
		GfxUtil.drawBitmapText(graphics, (label3 == -1 ? buttonTexts[9]
				: chStrings[label3]), 49, 178, font, 0);
		GfxUtil.drawBitmapText(graphics, (label4 == -1 ? buttonTexts[9]
				: chStrings[label4]), 49, 203, font, 0);

		int shift = 0;
		if (kind == 15)
			shift = -14;
		if (kind == 15 && value1 >= 0) {
			GfxUtil.drawBitmapText(graphics, "+" + value1, 147 + shift, 128, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					"" + value1,
					147 + shift, 128, font, 0);
		}
		if (kind == 15 && value2 >= 0) {
			GfxUtil.drawBitmapText(graphics, "+" + value2, 147 + shift, 153, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					"" + value2,
					147 + shift, 153, font, 0);
		}
		if (kind == 15 && value3 >= 0) {
			GfxUtil.drawBitmapText(graphics, "+" + value3, 147 + shift, 178, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					"" + value3,
					147 + shift, 178, font, 0);
		}
		if (kind == 15 && value4 >= 0) {
			GfxUtil.drawBitmapText(graphics, "+" + value4, 147 + shift, 203, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					"" + value4,
					147 + shift, 203, font, 0);
		}
	}

	/**
	 * Passes the four rows of stats, with role ids as labels and scores as values.
	 */
	private void drawCardStats(Graphics graphics, int kind,
			int[][] stats) {
		drawCard(graphics, kind, stats[0][1], stats[1][1],
				stats[2][1], stats[3][1], stats[0][0],
				stats[1][0], stats[2][0],
				stats[3][0]);
	}

	// During the first 15 ticks each row slides from its start slot to the
	// slot of the matching goal row; afterwards its value counts toward the goal.
	private void drawCardCompare(Graphics graphics, int kind,
			int[][] goal, int[][] start) {
		switch (kind) {
		case 0:
			GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 0,
					109, 22, 0);
			break;
		case 1:
			GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 22,
					109, 22, 0);
			break;
		default:
			GfxUtil.drawStyledText(graphics, buttonTexts[kind], 120,
					78, 2, 17);
			break;
		}
		for (int row = 3; row >= 0; --row) {
			for (int col = 0; col < 4; ++col) {
				if (start[row][1] == goal[col][1]) {
					// Traced with goal previousRanking and start ranking, as drawHandResult passes
					// them, while timer counts down from 30. From 30 to 15 a row sits at its old
					// slot col and its number runs from the old score to the new one; old 100 and
					// new 130 show 110 at timer 25. Below 15 the row slides from slot col toward
					// slot row and reaches it at 0.
					if (timer >= 15) {
						GfxUtil.drawBitmapText(graphics,
								(start[row][1] == -1 ? buttonTexts[9]
										: chStrings[start[row][1]]), 49,
								(78 + (25 * (2 + col))), font, 0);
						GfxUtil.drawBitmapText(graphics,
								"" + (start[row][0]
												+ ((goal[col][0] - start[row][0])
														* (timer - 15) / 15)), 147,
								(78 + (25 * (2 + col))), font, 0);
					} else {
						GfxUtil.drawBitmapText(graphics,
								(start[row][1] == -1 ? buttonTexts[9]
										: chStrings[start[row][1]]), 49,
								(78 + (25 * (2 + row))
										+ (25 * (col - row) * timer / 15)),
								font, 0);
						GfxUtil.drawBitmapText(graphics, "" + start[row][0], 147,
								(78 + (25 * (2 + row))
										+ (25 * (col - row) * timer / 15)),
								font, 0);
					}
					break;
				}
			}
		}
	}

	private void drawSelectBox(Graphics graphics, int x, int y) {
		GfxUtil.drawImage(graphics, charKuangImage, x, y, 0, 0);
	}

	private void drawCursor(Graphics graphics) {
		// The cursor sits at the cell pitch of drawCells (38 x 56). For gridCol 2 and gridRow 1,
		// the corners go at x 101/120 and y 60/88.
		GfxUtil.drawImage(graphics, cellImage, (25 + 38 * gridCol),
				(4 + 56 * gridRow), 0, 0);
		GfxUtil.drawImage(graphics, cellImage, 44 + 38 * gridCol,
				(4 + 56 * gridRow), 0, 8192);
		GfxUtil.drawImage(graphics, cellImage, (25 + 38 * gridCol),
				(32 + 56 * gridRow), 0, 16384);
		GfxUtil.drawImage(graphics, cellImage, 44 + 38 * gridCol,
				(32 + 56 * gridRow), 0, 24576);
	}

	/**
	 * unlocked holds two pages of 20: gridPage 0 uses 0..19 and gridPage 1 uses 20..39. Any other
	 * gridPage falls back to page 0. The grid is 5 columns 38 px apart and 4 rows 56 px apart (y 4,
	 * 60, 116, 172).
	 */
	private void drawCells(Graphics graphics, int[] unlocked) {
		int offset = 0;

		if (gridPage == 0) {
			offset = 0;
		} else if (gridPage == 1) {
			offset = 20;
		}
		for (byte slot = 0; slot < 5; ++slot) {
			if (unlocked[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, faceImages[slot + offset],
						25 + 38 * slot, 4, 0, 0);
				drawSelectBox(graphics, 25 + 38 * slot, 4);
			} else {
				GfxUtil.drawImage(graphics, boardImage, (25 + 38 * slot), 4, 0,
						0);
			}
		}
		for (byte slot = 5; slot < 10; ++slot) {
			if (unlocked[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, faceImages[slot + offset],
						25 + 38 * (slot - 5), 60, 0, 0);
				drawSelectBox(graphics, 25 + 38 * (slot - 5), 60);
			} else {
				GfxUtil.drawImage(graphics, boardImage,
						(25 + 38 * (slot - 5)), 60, 0, 0);
			}
		}
		for (byte slot = 10; slot < 15; ++slot) {
			if (unlocked[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, faceImages[slot + offset],
						25 + 38 * (slot - 10), 116, 0, 0);
				drawSelectBox(graphics, 25 + 38 * (slot - 10), 116);
			} else {
				GfxUtil.drawImage(graphics, boardImage,
						(25 + 38 * (slot - 10)), 116, 0, 0);
			}
		}
		for (byte slot = 15; slot < 20; ++slot) {
			if (unlocked[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, faceImages[slot + offset],
						25 + 38 * (slot - 15), 172, 0, 0);
				drawSelectBox(graphics, 25 + 38 * (slot - 15), 172);
			} else {
				GfxUtil.drawImage(graphics, boardImage,
						(25 + 38 * (slot - 15)), 172, 0, 0);
			}
		}
	}

	private void drawPageArrow(Graphics graphics) {
		int x = 0;
		int flip = 0;

		// gridPage 0 puts the arrow on the right at x 228, and gridPage 1 puts it mirrored on the
		// left at x 12. Any other value leaves it at x 0.
		if (gridPage == 0) {
			x = 228;
			flip = 0;
		} else if (gridPage == 1) {
			x = 12;
			flip = 8192;
		}

		GfxUtil.drawImage(graphics, pointerImage, x, 135, 3, flip);

	}

	/**
	 * A 240-px border of 58-px pieces in two rows 35 px tall: the left end, three middle pieces at
	 * 58, 116 and 174, and the right end at 182, which overlaps the last middle piece by 50 px.
	 */
	private void drawBorder(Graphics graphics, int x, int y) {
		GfxUtil.drawImageRegion(graphics, x, y, kuangImage, 0, 0,
				58, 35, 0);
		GfxUtil.drawImageRegion(graphics, x, y + 35
				+ 0, kuangImage, 0, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 58, y, kuangImage, 58,
				0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 116, y, kuangImage,
				58, 0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 174, y, kuangImage,
				58, 0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 58, y + 35
				+ 0, kuangImage, 58, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 116, y + 35
				+ 0, kuangImage, 58, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 174, y + 35
				+ 0, kuangImage, 58, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, (x + 240) - 58, y,
				kuangImage, 116, 0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, (x + 240) - 58, y
				+ 35 + 0, kuangImage, 116, 71, 58, 35, 0);
	}

	private void drawLabel(Graphics graphics, int[] unlocked) {
		graphics.setColor(0xffffff);

		// cellIndex indexes both unlocked and chStrings. Cells that are not set show "--".
		if (unlocked[cellIndex] == 1) {
			GfxUtil.drawBitmapText(graphics, chStrings[cellIndex],
					120, 269, font, 33);
		} else {
			GfxUtil.drawBitmapText(graphics, "--", 120, 269,
					font, 33);
		}
	}
}
