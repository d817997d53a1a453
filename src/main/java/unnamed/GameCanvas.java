package unnamed;

import base.GameMidlet;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, GameLayout, AnimationHost {
	public boolean exitRequested;
	public boolean minimalRepaint;
	public boolean running = true;
	// Set before a repaint is requested; cleared once paint has run.
	public static boolean repaintPending = false;
	public long currentTime;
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
	public Image boxImage;
	public Image backImage;
	public int frameCount2;
	public Image panelImage;
	public Image callPatternImage;
	public Image buttonImage;
	public Image boneArrowImage;
	public Image arrowImage;
	public Image[] callImages;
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
	public Image menuBackImage;
	public Image menuFrameImage;
	public byte mode = 0;
	public String[] bonePaths;
	public Image boneImage;
	public Image[] boneImages;
	public Image charKuang1Image;
	public Image cellImage;
	public Image[] sidelineImages;
	public Image tableImage;
	public Image handImage;
	public Image discardImage;
	public byte cellRow;
	public byte cellDepth;
	public byte cellCol;
	public int cellIndex;
	public Image cardsImage;
	public Image hudImage;
	public Image buhuaImage;
	public KtiFile opData;
	public KtiPlayer opPlayer;
	public SceneItem[] sceneItems;
	public int animFrame;
	public Image logoImage;
	public int[][] actorPositions;
	public Image groundImage;
	public int[] alphaTable;
	public int alphaScale;
	public int alphaStep = 0;
	public static Image logoImage2;
	public static Image copyImage;
	public TextFont charMenu;
	public TextFont bigFont;
	public TextFont bigFont2;
	public TextFont font;
	public Image iconA;
	public Image aboutImage;
	public int listCursor;
	public Image optionsImage;
	public int[] optionValues;
	public Image helpImage;
	public Image helpItemsImage;
	public String[] helpTexts;
	public int labelCount;
	public SlotSprite[] cells;
	public SlotSprite[] altCells;
	public Image fanLineImage;
	public int fanScroll;
	public String[] fanNames;
	public int fanTotal;
	public int[] flags;
	public byte[] flags2;
	public Image gaugeImage;
	public int[] scoreValues;
	public String[] resultTexts;
	public int cursorIndex;
	public String[] rankTexts;
	public int rankIndex;
	public byte dealPhase;
	public byte turnPhase;
	public int turnTimer;
	public int turnCount;
	public int roundCount;
	public boolean firstRun = true;
	public int faceSelectionStep;
	public int baseValue = 27;
	public Image[] faceImages;
	public Image[] faceGrayImages;
	public int[] faceOrder;
	public int faceCursor;
	public String statusText;
	public int faceSelection;
	public byte cursorDir;
	public boolean choiceMade;
	public int[][] initialScores;
	public int[][] rowsA;
	public int[][] finalRankTable;
	public int[][] currentScores;
	public int scoreBase;
	public int cursor2;
	public int countdown;
	public int delayCounter;
	public byte[] hdRecord;
	public int[] statValues;
	public byte[] stRecord;
	public byte[] cgRecord;
	public int[] statTotals;
	public byte[] bbRecord;
	public byte[] lnmRecord;
	public int[] fzValues;
	public byte[] fzRecord;
	public byte[] frmRecord;
	public boolean recordsLoaded;
	public byte[] wmRecord;
	public boolean achievementShown;
	public String[] achievementNames;
	public Image[] achievementIcons;
	public String[] infoLines;
	public boolean infoVisible;
	public String[] tipTexts;
	public String[] ruleTexts;
	public String[] fanTexts;
	public String[] aboutTexts;
	public String[] helpLines;
	public String[] storyTexts;
	public MapSprite[] thunderSprites;
	public SpriteBank thunderBank;
	public MapSprite circleSprite;
	public SpriteBank circleBank;
	public Image effectImage;
	public int pauseTimer;
	public int hintTimer;
	public int cursorMinIndex;
	public int hoverIndex;
	public int targetCursorCol;
	public int cursorCol;
	public int targetCursorRow;
	public int cursorRow;
	public boolean rowMoveFlag;
	public int focusSide;
	public int selectIndex;
	public boolean colMoveFlag;
	public boolean highlightFlag;
	public int selectRow;
	public int selectCol;
	public boolean selectFlag;
	public int selectCount;
	public boolean drawn;
	public int gridSize;
	public SlotSprite[][] grid;
	public boolean gridDirty;
	public boolean gridReady;
	public int[] indexMap = {17, 22, 24, 67, 79, 80};
	public String[][] texts;
	public String[] rawTutorialText;
	public static String[] faStrings;
	public static String[] faExtraStrings;
	public boolean tutorialActive;
	public int[][] tileIds;
	public byte[][][] tileData;
	public int dialogIndex;
	public MapSprite[] flagSprites;
	public SpriteBank flagSheet;
	public MapSprite cursorSprite;
	public SpriteBank fightSheet;
	public Image fightingImage;
	public Image[] curtainImages;
	public int curtainX = 0;
	public int curtainY = 0;
	public int curtainX2 = 0;
	public int curtainY2 = 0;
	public int screenId = 21;
	public int previousScreenId;
	public int loadedLevel;
	public Font systemFont;
	public boolean soundOn = false;
	public RecordStorage recordStorage;
	private boolean landscape;

	public final void sizeChanged(int width, int height) {
		// Landscape is treated like the canvas being hidden, and portrait like it being shown
		// again.
		if (width > height) {
			landscape = true;
			hideNotify();
			return;
		}
		landscape = false;
		showNotify();
	}

	private void checkOrientation() {
		if (getWidth() > getHeight()) {
			landscape = true;
			return;
		}
		landscape = false;
	}

	public GameCanvas(MIDlet midlet) {
		// Static and shared across all instances, and reseeded from the clock each time a canvas
		// is built.
		random = new Random();
		random.setSeed(System.currentTimeMillis());
		loadImageSet(0);
		loadImageSet(1);
		// Face 0, style 0 and size 8 select the plain small system font.
		systemFont = Font.getFont(0, 0, 8);
		TextLayout.setFont(systemFont);
	}

	// Requests a repaint and waits until paint has run.
	private void flushFrame() {
		// When a repaint is already pending, the frame is skipped rather than queued a second
		// time.
		if (!repaintPending) {
			repaintPending = true;
			// The 1x1 region is requested for one frame only; the flag is cleared so the next
			// frame repaints in full again.
			if (minimalRepaint) {
				repaint(0, 0, 1, 1);
				minimalRepaint = false;
			} else {
				repaint();
			}
			// Busy-waits until paint clears the static flag, so the game loop never runs ahead of
			// the screen. If paint never runs, this thread spins here for good.
			while (repaintPending) {
				Thread.yield();
			}
			serviceRepaints();
			return;
		}
	}

	// Keeps at least 50 ms between frames.
	private void waitForFrame() {
		currentTime = System.currentTimeMillis();
		// 50 ms is the minimum frame period, which caps the loop at 20 updates per second. A frame
		// that already took longer only yields once.
		if (currentTime - lastTime < 50L) {
			while (currentTime - lastTime < 50L) {
				currentTime = System.currentTimeMillis();
				Thread.yield();
			}
		} else {
			Thread.yield();
		}
		// Taken from the time after the wait, so a long frame does not shorten the next one.
		lastTime = currentTime;
	}

	public final void run() {
		try {
			screenId = 21;
			BgmManager.stopAll();
			this.currentTime = System.currentTimeMillis();
			lastTime = System.currentTimeMillis();
			// The order is: pace, read keys, update state, update music, then draw. Update sees
			// this frame's keys before the frame is painted.
			while (!exitRequested) {
				waitForFrame();
				updateKeys();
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

	private void update() {
		// Orientation is checked again every frame. While landscape, no screen logic runs, so all
		// game state freezes.
		checkOrientation();
		if (landscape) {
			return;
		}
		switch (screenId) {
			case 0:
				BgmManager.stopAll();
				frameTimes[0] = 0;
				frameTimes[1] = 0;
				setSoftkeyLabel("\u5f00\u59cb", 0);
				setSoftkeyLabel("\u7ed3\u675f", 1);
				if (isKeyPressed(131072)) {
					initRecords();
					enterScreen(11);
					setSoftkeyLabel("", 0);
					setSoftkeyLabel("", 1);
					return;
				}
				if (isKeyPressed(262144)) {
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
			case 5:
				screenId = 8;
				return;
			case 6:
				updateFanList();
				return;
			case 7:
				return;
			case 8:
				updateGame();
				return;
			case 9:
				updateDeal();
				return;
			case 10:
				opData = new KtiFile("/op/op.kti");
				opPlayer = new KtiPlayer(opData);
				screenId = 11;
				return;
			case 11:
				updateOpening();
				return;
			case 20:
				updateMainMenu();
				return;
			case 21:
				switch (PromptDialog.pollSoundChoice()) {
					case 1:
						BgmManager.getInstance().musicEnabled = true;
						BgmManager.getInstance().effectsEnabled = true;
						BgmManager.getInstance();
						BgmManager.setVolume(60);
						soundOn = true;
						return;
					case 2:
						BgmManager.getInstance().musicEnabled = false;
						BgmManager.getInstance().effectsEnabled = false;
						BgmManager.getInstance();
						BgmManager.setVolume(60);
						soundOn = false;
						return;
					case 3:
						initRecords();
						// Volume levels: option 0 gives 100, option 1 gives 60, option 2 gives 30.
						// Any other value keeps the current volume.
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
						// optionValues[0] mirrors the sound choice: 1 when sound is on, 0 when
						// off.
						if (soundOn) {
							optionValues[0] = 1;
						} else {
							optionValues[0] = 0;
						}
						enterScreen(11);
						break;
					default:
						break;
				}
				return;
			case 22:
				switch (PromptDialog.pollExitChoice(true)) {
					case 0:
						exitRequested = true;
						break;
					default:
						break;
				}
				return;
			case 30:
				handleMenuInput(menuItems.length);
				updateMenu();
				return;
			case 33:
				updateOptions();
				return;
			case 37:
				updateHelp();
				return;
			case 40:
				if (getPointerMode((byte) 0) == 0) {
					if (!isKeyPressed(4096) && !isKeyPressed(4)) {
						if (isKeyPressed(32768) || isKeyPressed(256)) {
							// Index 1 is the first entry reachable by keys. Moving down from the
							// last entry wraps to 1, and moving up from 1 wraps to the last, so
							// index 0 is never selected here.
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
					handlePointerMenu(menuItems.length);
				}
				updateListMenu();
				return;
			case 50:
				updateStatsPage();
				return;
			case 51:
				updateStatsDetail();
				return;
			case 52:
				updateStatsReset();
				return;
			case 60:
				updateDealIntro();
				return;
			case 61:
				updateDealAnim();
				return;
			case 62:
				updateDealResult();
				return;
			case 63:
				updateDealEnd();
				return;
			case 64:
				updateRoundStart();
				return;
			case 65:
				updateRoundResult();
				return;
			case 70:
				updateAchievements();
				return;
			case 71:
				updateAchievementDetail();
				return;
			case 73:
				updateRecordsPage();
				return;
			case 74:
				updateRecordsDetail();
				return;
			case 81:
				updateTutorialMenu();
				return;
			case 82:
				updateTutorial();
				return;
			case 83:
				updateTutorialEnd();
				return;
			case 100:
				// Incremented before loading, so starting from mode 0 the first step loaded is 1.
				mode++;
				loadStep(mode);
				return;
			case 200:
				updateTitleMenu();
				return;
			case 201:
				updateTitleSelect();
				return;
			case 202:
				updateTitleConfirm();
				return;
			case 300:
				updateDiscard();
				return;
			case 301:
				updateCall();
				return;
			case 500:
				updateResultScreen();
				return;
			case 501:
				updateResultSummary();
				return;
			case 711:
				updateAchievementList();
				return;
			case 821:
				updateTutorialStep(0);
				return;
			case 822:
				updateTutorialStep(1);
				return;
			case 823:
				updateTutorialNext();
				return;
			case 999:
				updatePause();
				return;
			case 8231:
				updateTutorialSub();
				return;
			default:
				break;
		}
	}

	private void enterPause() {
		// Leaves previousScreenId alone while already paused, so resuming always returns to the
		// screen that was active before the first pause.
		if (screenId != 999) {
			previousScreenId = screenId;
		}
		screenId = 999;
		BgmManager.getInstance().pause();
	}

	private void updatePause() {
		if (isKeyPressed(262144)) {
			// Clears the key so the resumed screen does not also act on the same press.
			keyPressed = 0;
			screenId = previousScreenId;
			if (optionValues[0] == 0) {
				// These menu screens restart track 5 on a loop instead of resuming the paused
				// track.
				if (screenId == 20 || screenId == 30 || screenId == 40 || screenId == 81 || screenId == 37 || screenId == 83) {
					BgmManager.getInstance().play(5, true);
					return;
				}
				if (screenId != 999) {
					BgmManager.getInstance().resume();
				}
				// Tutorial screens that have a game are paused again straight after the resume
				// above.
				if ((screenId == 82 || screenId == 821 || screenId == 822 || screenId == 823 || screenId == 8231) && game != null) {
					BgmManager.getInstance().pause();
				}
			}
		}
	}

	private void drawPause(Graphics graphics) {
		graphics.setColor(0);
		// The pause screen assumes a fixed 240x320 area. The text is drawn at its centre with
		// anchor 17, which is HCENTER | TOP.
		graphics.fillRect(0, 0, 240, 320);
		graphics.setColor(16777215);
		graphics.drawString("\u6682\u505c", 120, 160, 17);
		drawSoftkeys(graphics, 0, 11);
	}

	private void initRecords() {
		hdRecord = new byte[5];
		stRecord = new byte[4];
		cgRecord = new byte[5];
		fzRecord = new byte[12];
		bbRecord = new byte[1];
		lnmRecord = new byte[3];
		frmRecord = new byte[5];
		wmRecord = new byte[8];
		statValues = new int[40];
		statTotals = new int[40];
		fzValues = new int[8];
		bonePaths = new String[2];
		bonePaths[0] = "/bone/1.png";
		bonePaths[1] = "/bone/0.png";
		recordStorage = new RecordStorage();
		// Record names and sizes are listed in the same order as the record indices used by read
		// and write: 0 "op" has 2 bytes, 1 "hd" has 5, and so on up to 8 "wm" with 8. The arrays
		// above are sized to match.
		recordStorage.open(new String[]{"op", "hd", "st", "cg", "fz", "bb", "lnm", "frm", "wm"},
				new int[]{2, 5, 4, 5, 12, 1, 3, 5, 8});
		loadOptions(0);
	}

	private void loadRecords() {
		statValues = decodeCounts(statValues);
		// The stat counts are decoded before the bb record is read.
		fzValues = unpackInts(fzRecord);
		loadBbRecord();
	}

	private void loadOptions(int loadMode) {
		try {
			optionValues = new int[3];
			// Default volume option is 1, which gives 60. It stays in effect when no record exists
			// or reading fails.
			optionValues[1] = 1;
			byte[] bs;
			if ((bs = recordStorage.read(0, 0)) == null) {
				applyOptions();
				return;
			}
			// Mode 0 restores only the volume byte and does not call applyOptions. Mode 1 restores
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
			applyOptions();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveOptions() {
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
		// Keeps the stored volume byte and zeroes only the second option. applyOptions runs even
		// if the write failed.
		bs[1] = 0;
		try {
			recordStorage.write(0, 0, bs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		applyOptions();
	}

	private void loadHdRecord() {
		try {
			byte[] bs;
			// A missing record leaves the zero-filled array from initRecords in place. A stored
			// record replaces the array, at whatever length it was saved.
			if ((bs = recordStorage.read(1, 0)) == null) {
				return;
			}
			hdRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveHdRecord() {
		try {
			recordStorage.write(1, 0, hdRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetHdRecord() {
		hdRecord = new byte[5];
		saveHdRecord();
	}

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

	private void loadCgRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(3, 0)) == null) {
				return;
			}
			cgRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveCgRecord() {
		try {
			recordStorage.write(3, 0, cgRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetCgRecord() {
		cgRecord = new byte[5];
		saveCgRecord();
	}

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
		// fzValues is derived from fzRecord, so both are cleared together to stay consistent.
		fzValues = new int[8];
		fzRecord = new byte[12];
		saveFzRecord();
	}

	private void loadBbRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(5, 0)) == null) {
				return;
			}
			bbRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveBbRecord() {
		try {
			recordStorage.write(5, 0, bbRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetBbRecord() {
		bbRecord = new byte[1];
		saveBbRecord();
	}

	private void loadLnmRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(6, 0)) == null) {
				return;
			}
			lnmRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveLnmRecord() {
		try {
			recordStorage.write(6, 0, lnmRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetLnmRecord() {
		lnmRecord = new byte[3];
		saveLnmRecord();
	}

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

	private void loadWmRecord() {
		try {
			byte[] bs;
			if ((bs = recordStorage.read(8, 0)) == null) {
				return;
			}
			wmRecord = bs;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void saveWmRecord() {
		try {
			recordStorage.write(8, 0, wmRecord);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private void resetWmRecord() {
		wmRecord = new byte[8];
		saveWmRecord();
	}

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

	private void resetAllRecords() {
		resetHdRecord();
		resetStRecord();
		// Options are reset along with the records here, although saveAllRecords never writes
		// them.
		resetOptions();
		resetCgRecord();
		resetFzRecord();
		resetBbRecord();
		resetLnmRecord();
		resetFrmRecord();
		resetWmRecord();
	}

	private void resetFaceSelection() {
		dealPhase = 0;
		faceOrder = GameLayout.FACE_ORDER;
		faceSelection = 0;
	}

	private void initThunder() {
		// Built once. The three sprites share one bank, play without looping and start at frame 0.
		// playThunder needs this to have run first.
		if (thunderSprites == null) {
			thunderBank = new SpriteBank(this);
			thunderBank.load("/ani/thunder.dat", new int[1]);
			thunderSprites = new MapSprite[3];
			for (int i = 0; i < 3; i++) {
				thunderSprites[i] = new MapSprite(thunderBank);
				thunderSprites[i].setAnimation(0);
				thunderSprites[i].setFrame(0);
				thunderSprites[i].setLoop(false);
			}
			return;
		}
	}

	private void initCircle() {
		// Built once on first use and kept afterwards.
		if (circleSprite == null) {
			circleBank = new SpriteBank(this);
			circleBank.load("/ani/circle.dat", new int[1]);
			circleSprite = new MapSprite(circleBank);
			circleSprite.setAnimation(0);
			circleSprite.setFrame(0);
			circleSprite.setLoop(false);
		}
	}

	public final void playThunder() {
		for (int i = 0; i < 3; i++) {
			thunderSprites[i].setFrame(0);
			thunderSprites[i].setVisible(true);
		}
	}

	private void updatePlay() {
		this.game.tick();
		this.game.updateState();
		// End state 7 clears both the winner and the loser, and updateDeal then treats winner -1
		// as a round with no winner. End state 6 starts the fan list scrolled to its top position
		// of 59.
		if (this.game.endState == 7) {
			enterScreen(9);
			this.game.loser = -1;
			this.game.winner = -1;
		} else if (this.game.endState == 6) {
			enterScreen(9);
			this.game.fanScrollY = 59;
		}
		// The screen change above does not return, so these key checks still run this frame and
		// can set screenId again.
		if (isKeyPressed(262144)) {
			openGameMenu();
			return;
		}
		// While the game is locked, the first key pair is ignored and only the second pair can
		// open screen 301.
		if (!isKeyPressed(4096) && !isKeyPressed(4) || this.game.isLocked()) {
			if (isKeyPressed(32768) || isKeyPressed(256)) {
				screenId = 301;
			}
			return;
		}
		screenId = 300;
	}

	private void updateDeal() {
		if (dealPhase == 0) {
			dealTiles(true);
			return;
		}
		if (dealPhase == 1) {
			// With no winner, column 0 of every score row is zeroed and column 1 is reset from
			// initialScores. The game then passes through screen 5 and reaches screen 8 on the
			// next frame.
			if (game.winner == -1) {
				for (int i = 0; i < currentScores.length; i++) {
					currentScores[i][0] = 0;
					currentScores[i][1] = initialScores[i][1];
				}
				screenId = 5;
			} else {
				prepareScreen(6);
				screenId = 6;
				loadFanAssets();
			}
			// Runs only on the frame that leaves phase 1, because the screen changes in both
			// branches.
			BgmManager.getInstance().play(4, false);
		}
	}

	private void loadSmallArrow() {
		try {
			// Cleared first so a failed load leaves the field null rather than holding the old
			// image. It is reloaded on every call, unlike the two lazily loaded assets below.
			arrowImage2 = null;
			arrowImage2 = Image.createImage("/menu/smallarrow_g.png");
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}

	private void loadFanAssets() {
		loadSmallArrow();
		try {
			if (bigFont2 == null) {
				bigFont2 = new TextFont("/bmf/words.bmf", "fan");
			}
			if (fanLineImage == null) {
				fanLineImage = Image.createImage("/ui/fan_line.png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		game.showFanDetail = false;
	}

	private void updateFanList() {
		// Scrolling works only when there are fans and the list is not above its top position of
		// 59.
		if (game.fanCount > 0 && game.fanScrollY <= 59) {
			if (!isKeyPressed(4096) && !isKeyPressed(4)) {
				if (isKeyPressed(32768) || isKeyPressed(256)) {
					fanScroll++;
					// fanScroll is clamped to 0..fanCount, and fanScrollY moves 20 only when
					// fanScroll actually changed. Starting from 59, fanScrollY = 59 - 20 *
					// fanScroll, so 3 steps give -1.
					if (fanScroll > game.fanCount) {
						fanScroll = game.fanCount;
					} else if (fanScroll <= game.fanCount) {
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
		if (isKeyPressed(131072) || isKeyPressed(65536) || isKeyPressed(32)) {
			closeFanList();
			screenId = 8;
			fanScroll = 0;
			game.fanList = null;
			game.showFanDetail = false;
		}
	}
}
