package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 麻将游戏主场景
 */
public final class GameCanvas extends Canvas implements Runnable,
		GameConstants, ActionHandler {
	/** 已确认退出 */
	public boolean exitRequested;
	public boolean paused;
	/** 运行 */
	public boolean running = true;
	public long startTime;
	public long lastTime;

	/** 场景帧图片 */
	public Image[] flipbookImages = new Image[2];

	/** flipbookImages 内的动画计数 */
	public int[] AnimationT2 = new int[2];

	/** 当前牌局, 没有进行中的牌局时为 null */
	public MahjongTable core;

	public Image pauseImage;
	public Image[] softkeyFrames;
	public Image bottomWordsImage;
	public Image boneFaceImage;
	public Image tileImage;

	/** 当前菜单选项 */
	public int MiEnd = 0;
	public Image smallArrowImage;
	public Image hintImage;

	/** 骨牌图片路径 */
	public String[] boneImagePaths;
	public Image frameImage;
	public Image[] sidelineImages;

	/** 图鉴: 页, 列, 行 */
	public byte cardPage;
	public byte cardColumn;
	public byte cardRow;
	public int cardIndex;

	public GameMidlet midlet;

	public static Image sharedImage;

	public Animation menuAnimation;
	public Animation gameAnimation;
	public Animation titleAnimation;

	public Image backgroundImage;
	public Image bigCardImg;

	/** 信息列表的光标 */
	public int listCursor;
	public Image aboutImage;
	public int[] optionValues;
	public Image gameImage;
	public Image overlayImage;

	/** 牌型列表 */
	public String[] layoutNames;
	public int layoutIndex;
	public Tile[] layoutTiles;
	public Tile[] extraLayoutTiles;

	/** 滚动文本 */
	public String[] textLines;
	public int textY;
	/** 文本滚动范围 {最小y, 最大y} */
	public int[] textBounds;

	/** 开局设置的各项选择 */
	public byte[] setupChoices;
	public Image cardFrameImage;
	public int[] offsetBounds;
	public byte phase;
	public int animFrame;
	public int animTimer;
	public boolean gameOver;

	/** 四家 {分数, 角色} */
	public int[][] players;
	public int[][] rankedPlayers;
	public int[][] savedRanking;
	public int[][] roundScores;
	public int roundsLeft;
	public int totalRounds;
	public int turnDelay;

	public int[] cgUnlocked;
	public byte[] unlockFlags;
	public byte[] gameState;
	public boolean roundActive;
	public String[] infoLines;
	public String[] texts;
	public String[] lbStrings;
	public Tile[][] presetHands;
	public static String[] layoutTitles;
	public boolean newGame;
	public int[][] playerLevels;
	public int menuOffset;

	/** 当前场景状态 */
	public int screenId = 21;

	/**
	 * 绘制选择框
	 * @param graphics
	 * @param clickedIndex 要画的牌数
	 */
	private void drawSlots(Graphics graphics, byte clickedIndex) {
		drawBackground(graphics);
		GfxUtil.drawImage(graphics, hintImage, 120, 160, 3, 0);
		// Tiles step 16 pixels but are 17 wide, so neighbours overlap by one pixel. The face sits
		// 2 right and 6 down inside each tile. clickedIndex must not exceed the number of rows in
		// TILE_FACE_OFFSETS.
		for (byte y = 0; y < clickedIndex; y++) {
			GfxUtil.drawRegion(graphics, 15 + 16 * y, 180, tileImage, 0, 0, 17, 26, 0);
			GfxUtil.drawRegion(graphics, 15 + 16 * y + 2, 186,
					boneFaceImage, GameConstants.TILE_FACE_OFFSETS[y][0],
					GameConstants.TILE_FACE_OFFSETS[y][1],
					13, 18, 0);
		}
	}

	/** 主菜单 */
	private void updateMainMenu() {
		resumePendingMusic();
		if (isPressed(32) || isPressed(131072) || isPressed(65536)) {
			switch (MiEnd) {
				case 0:
					screenId = 40;
					buildMenuItems((byte) 1);
					MiEnd = 0;
					// The cursor starts on the second item until bit 0 is set.
					if (getAchievedBit((byte) 0) == 0) {
						MiEnd = 1;
					}
					break;
				case 1:
					releaseForScreen(30);
					loadLevel(70);
					MiEnd = 0;
					break;
				case 2:
					screenId = 33;
					loadFrameImages();
					break;
				case 3:
					screenId = 81;
					toggleSound();
					break;
				case 4:
					releaseForScreen(30);
					loadLevel(82);
					loadArrowImage();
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
	private void updateOptionMenu() {
		resumePendingMusic();
		if (isPressed(32) || isPressed(131072) || isPressed(65536)) {
			switch (MiEnd) {
				case 0:
					releaseForScreen(40);
					loadLevel(61);
					break;
				case 1:
					releaseForScreen(40);
					// The same bit picks the level: 65 once it is set, 500 before that.
					if (getAchievedBit((byte) 0) > 0) {
						loadLevel(65);
						break;
					}
					loadLevel(500);
					break;
				case 2:
					releaseForScreen(40);
					loadLevel(50);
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
			MiEnd = 0;
		}
	}

	private void updateIntro() {
		updateCursor();
		checkItemAction();
		if (isPressed(262144)) {
			releaseForScreen(50);
			loadLevel(40);
			MiEnd = 2;
		}
	}

	/** 开局设置 */
	private void updateSelection() {
		moveSelectionWrap(4);
		updateBoneSelect();
	}

	/**
	 * 切换当前设置项的取值, 或开始/返回
	 */
	private void updateBoneSelect() {
		// Here only 65536 and 32 change a value. 131072 starts the game instead, unlike the other
		// menus, where it acts like the other two.
		if (!isPressed(65536) && !isPressed(32)) {
			if (isPressed(131072)) {
				releaseForScreen(50);
				loadLevel(52);
				initRanking();
				return;
			}
			if (isPressed(262144)) {
				releaseForScreen(51);
				releaseCoreImages();
				loadLevel(50);
			}
		} else {
			// 第0项有3个取值, 其余2个
			switch (MiEnd) {
				case 0:
					setupChoices[MiEnd]++;
					if (setupChoices[MiEnd] > 2) {
						setupChoices[MiEnd] = 0;
						return;
					}
					break;
				default:
					setupChoices[MiEnd]++;
					if (setupChoices[MiEnd] > 1) {
						setupChoices[MiEnd] = 0;
						return;
					}
					break;
			}
		}
	}

	/**
	 * 按设置初始化新牌局: 起始分数, 局数, 四家角色与排名
	 */
	private void initRanking() {
		gameOver = false;
		gameState[3] = 0;
		gameState[4] = 0;
		roundActive = false;
		resetTable();
		// {起始分数, 局数}
		int[] setup = new int[2];
		// Choices 0, 1 and 2 give 150, 300 or 500 points over 4, 8 or 16 rounds. Any other value
		// leaves both at 0; updateBoneSelect only cycles this item through 0-2.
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
		players = new int[4][2];
		// The player always takes seat 0 with role cardIndex.
		players[0][1] = cardIndex;
		// 其他三家从玩家不在的三组角色中各随机一个
		switch (cardIndex / 10) {
			case 0:
				players[1][1] = randomBetween(10, 19);
				players[2][1] = randomBetween(20, 29);
				players[3][1] = randomBetween(30, 39);
				break;
			case 1:
				players[1][1] = randomBetween(0, 9);
				players[2][1] = randomBetween(20, 29);
				players[3][1] = randomBetween(30, 39);
				break;
			case 2:
				players[1][1] = randomBetween(0, 9);
				players[2][1] = randomBetween(10, 19);
				players[3][1] = randomBetween(30, 39);
				break;
			case 3:
				players[1][1] = randomBetween(0, 9);
				players[2][1] = randomBetween(10, 19);
				players[3][1] = randomBetween(20, 29);
				break;
			default:
				break;
		}
		int startScore = setup[0];
		players[3][0] = startScore;
		players[2][0] = startScore;
		players[1][0] = startScore;
		players[0][0] = startScore;
		roundScores = new int[4][2];
		playerLevels = new int[4][2];
		// The player's level is fixed at 6. Opponents take theirs from CharacterTable by role, so
		// every role must be a valid index into levels.
		playerLevels[0][1] = 6;
		playerLevels[1][1] = CharacterTable.levels[players[1][1]];
		playerLevels[2][1] = CharacterTable.levels[players[2][1]];
		playerLevels[3][1] = CharacterTable.levels[players[3][1]];
		rankedPlayers = new int[4][2];
		// Copied element by element so that sorting rankedPlayers leaves players unchanged.
		for (int i = 0; i < rankedPlayers.length; i++) {
			for (int j = 0; j < rankedPlayers[0].length; j++) {
				rankedPlayers[i][j] = players[i][j];
			}
		}
		// 按分数从高到低排序
		for (int i = 0; i < rankedPlayers.length - 1; i++) {
			for (int j = 0; j < rankedPlayers.length - 1; j++) {
				if (rankedPlayers[j][0] < rankedPlayers[j + 1][0]) {
					int[] swap = rankedPlayers[j];
					rankedPlayers[j] = rankedPlayers[j + 1];
					rankedPlayers[j + 1] = swap;
				}
			}
		}
		// A separate copy of the starting ranking, not an alias of rankedPlayers.
		savedRanking = new int[4][2];
		for (int i = 0; i < savedRanking.length; i++) {
			for (int j = 0; j < savedRanking[0].length; j++) {
				savedRanking[i][j] = rankedPlayers[i][j];
			}
		}
		roundsLeft = setup[1];
		totalRounds = setup[1];
		// Choice 0 gives 8 and choice 1 gives 4; updateBoneSelect cycles this item between 0 and
		// 1.
		turnDelay = 8 - 4 * setupChoices[2];
		newGame = true;
	}

	private void runPhaseAction() {
		if (phase == 0) {
			slideMenu(true);
			return;
		}
		if (phase == 1) {
			countBlink();
			return;
		}
		if (phase == 4) {
			slideMenu(false);
			return;
		}
		if (phase == 5) {
			releaseForScreen(52);
			loadLevel(4);
		}
	}

	private void handleAltAction() {
		// The checks are not exclusive. If scrollPanel sets phase to 1, the phase-1 handling also
		// runs in the same call.
		if (phase == 0) {
			scrollPanel(true, 2);
		}
		if (phase == 1) {
			moveSelectionWrap(3);
			updateAfterLoad();
		}
	}

	/**
	 * 选择图鉴
	 */
	private void updateGridSelect() {
		updateCursor();
		updateGridCell();
	}

	private void updateGridCell() {
		// Gallery index is 20 per page and 5 per row: page 1, row 2, column 3 gives 20 + 10 + 3 =
		// 33.
		cardIndex = cardPage * 20 + cardRow * 5 + cardColumn;
		if (isPressed(262144)) {
			releaseForScreen(71);
			loadLevel(70);
			MiEnd = 0;
			return;
		}
		// 只有已解锁的图可以查看
		if ((isPressed(32) || isPressed(65536) || isPressed(131072))
				&& cgUnlocked[cardIndex] == 1) {
			loadCardImage();
			screenId = 711;
		}
	}

	private void loadCardImage() {
		try {
			bigCardImg = Image.createImage(new StringBuffer("/cg/").append(cardIndex).append(".png").toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		offsetBounds = new int[2];
		offsetBounds[0] = -52;
		offsetBounds[1] = 320;
		// Phase 0 makes updateCgView scroll the panel starting from the next update.
		phase = 0;
	}

	private void updateAfterLoad() {
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				releaseForScreen(70);
				loadLevel(30);
				MiEnd = 1;
			}
			return;
		}
		switch (MiEnd) {
			case 0:
				releaseForScreen(70);
				loadLevel(71);
				cgUnlocked = refreshCgFlags(cgUnlocked);
				return;
			case 1:
				releaseForScreen(70);
				loadLevel(73);
				menuOffset = 0;
				return;
			case 2:
				releaseForScreen(70);
				loadLevel(74);
				break;
			default:
				break;
		}
	}

	private void updateCgView() {
		if (phase == 0) {
			scrollPanel(true, 2);
		}
		if (phase == 1 && isPressed(262144)) {
			screenId = 71;
		}
	}

	private void initInfoLines() {
		infoLines = new String[23];
		for (byte y = 0; y < 23; y++) {
			// Locked entries show "????". An unlocked entry y uses lbStrings[3 + y], so y = 0
			// reads lbStrings[3].
			if (getCoinBit(y) != 0) {
				infoLines[y] = lbStrings[3 + y];
			} else {
				infoLines[y] = "????";
			}
		}
	}

	private void scrollInfo() {
		if (!isPressed(4096) && !isPressed(4)) {
			if (isPressed(32768) || isPressed(256)) {
				listCursor++;
				// Clamped to 0-22, matching the 23 info lines.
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
			loadLevel(70);
			menuOffset = 0;
		}
	}

	/** 只在没有按上下键时处理返回键 */
	private void checkCancelKey() {
		// Back is handled only in an update with no up or down key pressed.
		if (!isPressed(4096) && !isPressed(4)) {
			if (!isPressed(32768) && !isPressed(256)) {
				if (isPressed(262144)) {
					releaseForScreen(74);
					loadLevel(70);
				}
			}
		}
	}

	private void loadAboutImage() {
		try {
			if (aboutImage != null) {
				return;
			}
			aboutImage = Image.createImage("/menu/option_about.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadFrameImages() {
		try {
			if (frameImage == null) {
				frameImage = Image.createImage("/ui/kuang.png");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A new array is made on every call, so both sideline images are loaded each time; only
		// frameImage is reused.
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
	private void toggleSound() {
		loadAboutImage();
		MiEnd = 0;
		if (BgmManager.getInstance().musicOn) {
			optionValues[0] = 0;
			return;
		}
		optionValues[0] = 1;
	}

	private void enterAboutScreen() {
		loadAboutImage();
		setupText(texts[15]);
		loadSmallArrow();
	}

	/**
	 * 按宽度拆分文本并准备滚动范围和软键图
	 */
	private void setupText(String text) {
		textLines = GfxUtil.wrapText(text, 144);
		textY = 104;
		textBounds = new int[2];
		// This is the lowest y, where the last line ends 10 above 209. For example, 10 lines with
		// a lineHeight of 16 give 209 - 160 - 10 = 39. Text scrolls between this value and 104,
		// where it starts.
		textBounds[0] = 209 - textLines.length * GfxUtil.lineHeight - 10;
		textBounds[1] = 104;
		// As with the sideline images, a new array forces both soft key frames to load on every
		// call; bottomWordsImage is kept once loaded.
		softkeyFrames = new Image[2];
		try {
			if (bottomWordsImage == null) {
				bottomWordsImage = Image.createImage("/ui/bottom_words.png");
			}
			if (softkeyFrames[0] == null) {
				softkeyFrames[0] = Image.createImage("/ui/softkey_kuang1.png");
			}
			if (softkeyFrames[1] != null) {
				return;
			}
			softkeyFrames[1] = Image.createImage("/ui/softkey_kuang2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void clearText() {
		textLines = null;
		textBounds = null;
	}

	private void loadSmallArrow() {
		try {
			// Cleared first, so a failed load leaves null instead of the earlier image.
			smallArrowImage = null;
			smallArrowImage = Image.createImage("/menu/smallarrow.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void updateExitConfirm() {
		resumePendingMusic();
		GfxUtil.setMode(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				screenId = 30;
				menuOffset = 0;
				MiEnd = 2;
			}
			return;
		}
		exitRequested = true;
		Storage.saveAll();
		BgmManager.getInstance().stopBgm();
	}

	private void updateSoundMenu() {
		resumePendingMusic();
		if (unlockFlags[0] != 0) {
			moveSelectionWrap(3);
		} else {
			moveSelectionWrap(2);
		}
		handleSoundMenu(1);
	}

	/**
	 * 设置菜单按键处理
	 * @param source 1: 从主菜单进入, 2: 从牌局中进入
	 */
	private void handleSoundMenu(int source) {
		if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
			switch (MiEnd) {
				case 0:
					// 音乐开关
					optionValues[0]++;
					if (optionValues[0] > 1) {
						optionValues[0] = 0;
					}
					// 0 means on. Music and effects switch together. Music restarts here only when
					// the menu was entered from the main menu.
					if (optionValues[0] == 0) {
						BgmManager.getInstance().musicOn = true;
						BgmManager.getInstance().sfxOn = true;
						if (source == 1) {
							BgmManager.getInstance().playBgm(5, true);
						}
						return;
					}
					BgmManager.getInstance().musicOn = false;
					BgmManager.getInstance().sfxOn = false;
					BgmManager.getInstance().stopBgm();
					BgmManager.getInstance().closePlayer();
					return;
				case 1:
					// 音量
					optionValues[1]++;
					if (optionValues[1] > 2) {
						optionValues[1] = 0;
					}
					// Levels 0, 1 and 2 set the volume to 100, 60 and 30.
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
					if (unlockFlags[0] == 1) {
						optionValues[2]++;
						if (optionValues[2] > 1) {
							optionValues[2] = 0;
						}
					} else if (unlockFlags[0] == 2) {
						optionValues[2]++;
						if (optionValues[2] > 3) {
							optionValues[2] = 0;
						}
					}
					updateBonePaths();
					break;
				default:
					break;
			}
			return;
		}
		if (isPressed(262144)) {
			// Back saves the settings on either path; from a game it returns to screen 200 and
			// drops pauseImage.
			if (source == 1) {
				screenId = 30;
				menuOffset = 0;
				MiEnd = 3;
				saveSettings();
				return;
			}
			if (source == 2) {
				screenId = 200;
				pauseImage = null;
				saveSettings();
			}
		}
	}

	private void updateBonePaths() {
		// Style n uses one odd and one even image: style 1 gives /bone/3.png in slot 0 and
		// /bone/2.png in slot 1.
		boneImagePaths[0] = new StringBuffer("/bone/").append(optionValues[2] * 2 + 1).append(".png").toString();
		boneImagePaths[1] = new StringBuffer("/bone/").append(optionValues[2] * 2).append(".png").toString();
	}

	private void updateHelpMenu() {
		moveSelectionWrap(3);
		handleHelpMenu();
	}

	private void handleHelpMenu() {
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				// With no game in progress, back returns to the main menu. Otherwise it drops the
				// game images, rebuilds the menu images and goes back to screen 200 with music
				// resumed.
				if (core == null) {
					releaseForScreen(82);
					loadLevel(30);
					MiEnd = 4;
					return;
				}
				// 牌局中进入时返回牌局
				gameImage = null;
				gameAnimation = null;
				MiEnd = 0;
				loadMenuImages();
				screenId = 200;
				BgmManager.getInstance().resumeBgm();
			}
			return;
		}
		switch (MiEnd) {
			case 0:
				screenId = 821;
				setupText(texts[13]);
				return;
			case 1:
				screenId = 822;
				setupText(texts[14]);
				return;
			case 2:
				screenId = 823;
				initLayoutList();
				break;
			default:
				break;
		}
	}

	private void updateHelpText(int returnIndex) {
		GfxUtil.setMode(128, 0);
		scrollText();
		if (isPressed(262144)) {
			screenId = 82;
			MiEnd = returnIndex;
			clearText();
		}
	}

	private void initLayoutList() {
		loadArrowImage();
		layoutNames = new String[18];
		for (byte b = 0; b < layoutNames.length; b++) {
			// layoutTitles[0] is skipped, so layoutTitles needs at least 19 entries.
			layoutNames[b] = layoutTitles[b + 1];
		}
		layoutIndex = 0;
	}

	/** 牌型列表分两列, 每列9项 */
	private void updateLayoutList() {
		// Up and down wrap over all 18 entries and cross between columns.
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
			// Left and right jump between the two columns of 9, only when the target exists: index
			// 12 goes left to 3, and index 3 goes right to 12.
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
				MiEnd = 2;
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
		// Entry 16 (index 15) shows two hands, layouts[15] and layouts[16]. Every later entry
		// reads the row after its own, so index 17 reads layouts[18], and the table needs 19 rows
		// for 18 names. Each row holds 14 tiles as 28 values, with tile b taking values 2b and
		// 2b+1.
		if (layoutIndex + 1 == 16) {
			layoutTiles = new Tile[14];
			extraLayoutTiles = new Tile[14];
			for (byte b = 0; b < 14; b++) {
				layoutTiles[b] = new Tile();
				layoutTiles[b].set(LayoutTable.layouts[layoutIndex][b * 2], LayoutTable.layouts[layoutIndex][b * 2 + 1]);
				extraLayoutTiles[b] = new Tile();
				extraLayoutTiles[b].set(LayoutTable.layouts[layoutIndex + 1][b * 2], LayoutTable.layouts[layoutIndex + 1][b * 2 + 1]);
			}
			return;
		}
		if (layoutIndex + 1 < 16) {
			layoutTiles = new Tile[14];
			for (byte b = 0; b < 14; b++) {
				layoutTiles[b] = new Tile();
				layoutTiles[b].set(LayoutTable.layouts[layoutIndex][b * 2], LayoutTable.layouts[layoutIndex][b * 2 + 1]);
			}
			return;
		}
		if (layoutIndex + 1 > 16) {
			layoutTiles = new Tile[14];
			for (byte b = 0; b < 14; b++) {
				layoutTiles[b] = new Tile();
				layoutTiles[b].set(LayoutTable.layouts[layoutIndex + 1][b * 2], LayoutTable.layouts[layoutIndex + 1][b * 2 + 1]);
			}
		}
	}

	private void clearLayoutTiles() {
		layoutTiles = null;
		extraLayoutTiles = null;
	}

	private void updateLayoutView() {
		if (isPressed(262144)) {
			screenId = 823;
			clearLayoutTiles();
		}
	}

	private void updateReturnPrompt() {
		resumePendingMusic();
		GfxUtil.setMode(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				screenId = 30;
				menuOffset = 0;
				MiEnd = 6;
			}
			return;
		}
		screenId = 22;
		BgmManager.getInstance().stopBgm();
	}

	private void updateAboutScreen() {
		resumePendingMusic();
		scrollText();
		if (isPressed(262144)) {
			screenId = 30;
			menuOffset = 0;
			MiEnd = 5;
			clearText();
		}
	}

	/** 按住上下键滚动文本 */
	private void scrollText() {
		// Uses isHeld, so scrolling goes on at 8 pixels per update while a key is down. Up moves
		// the text down toward textBounds[1]; down moves it up toward textBounds[0].
		if (!isHeld(4096) && !isHeld(4)) {
			if (isHeld(32768) || isHeld(256)) {
				textY -= 8;
				if (textY < textBounds[0]) {
					textY = textBounds[0];
				}
			}
		} else {
			textY += 8;
			if (textY > textBounds[1]) {
				textY = textBounds[1];
			}
		}
	}

	private void updateRestartPrompt() {
		GfxUtil.setMode(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				releaseForScreen(65);
				loadLevel(40);
			}
			return;
		}
		screenId = 500;
	}

	private void updateStartPrompt() {
		GfxUtil.setMode(128, 0);
		if (!isPressed(131072) && !isPressed(65536) && !isPressed(32)) {
			if (isPressed(262144)) {
				releaseForScreen(40);
				loadLevel(60);
			}
			return;
		}
		releaseForScreen(40);
		loadLevel(501);
	}

	/** 预设的四组手牌, 前两组9张和8张, 后两组各7张 */
	private void initPresetHands() {
		presetHands = new Tile[4][];
		for (int i = 0; i < 4; i++) {
			if (i < 2) {
				// For i of 0 and 1 this gives 9 and 8 tiles.
				presetHands[i] = new Tile[9 - i];
			} else {
				presetHands[i] = new Tile[7];
			}
			for (int j = 0; j < presetHands[i].length; j++) {
				presetHands[i][j] = new Tile();
			}
		}
		presetHands[0][0].set(1, 1);
		presetHands[0][1].set(2, 3);
		presetHands[0][2].set(0, 8);
		presetHands[0][3].set(3, 2);
		presetHands[0][4].set(2, 4);
		presetHands[0][5].set(0, 8);
		presetHands[0][6].set(1, 0);
		presetHands[0][7].set(2, 8);
		presetHands[0][8].set(1, 2);
		presetHands[1][0].set(3, 3);
		presetHands[1][1].set(1, 0);
		presetHands[1][2].set(2, 2);
		presetHands[1][3].set(2, 4);
		presetHands[1][4].set(3, 2);
		presetHands[1][5].set(0, 2);
		presetHands[1][6].set(3, 4);
		presetHands[1][7].set(3, 2);
		presetHands[2][0].set(2, 8);
		presetHands[2][1].set(1, 6);
		presetHands[2][2].set(0, 6);
		presetHands[2][3].set(2, 3);
		presetHands[2][4].set(2, 4);
		presetHands[2][5].set(3, 3);
		presetHands[2][6].set(1, 2);
		presetHands[3][0].set(1, 6);
		presetHands[3][1].set(2, 7);
		presetHands[3][2].set(3, 3);
		presetHands[3][3].set(2, 4);
		presetHands[3][4].set(3, 6);
		presetHands[3][5].set(3, 5);
		presetHands[3][6].set(2, 5);
	}
}
