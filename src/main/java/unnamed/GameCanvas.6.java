package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas
        implements Runnable, GameConstants, ActionHandler {

    public boolean running;
    public boolean paused;
    public boolean firstFrame = true;
    public long clock;               // 闪烁用计时
    public long lastClock;
    public int counter = 0;
    public MahjongTable table;
    public Image splashImage;
    public Image bottomBarImage;
    public Image titleImage;
    public Image frameImage;
    public Image[] buttonEdgeImages;
    public Image buttonLabelImage;
    public Image curtainImage;
    public Image boneFaceImage;
    public Image tileSetImage;
    public Image cursorImage;
    public String[] menuItems;       // 按钮文字列表
    public int rdoIndex = 0;         // 当前选中项
    public Image arrowImage;
    public Image loadingWordsImage;
    public Image playBgImage;
    public byte subState = 0;
    public String[] tileSetPaths;
    public Image popupImage;
    public Image[] iconImages;
    public Image boardImage;
    public Image panelImage;
    public Image[] digitImages;
    public Image scoreImage;
    public Image windImage;
    public Image dealerImage;
    public byte mode;
    public Image resultLabelImage;
    public DialogBox dialog;
    public FrameAnimator introAnimator;
    public FadingSprite[] introSprites;
    public Image logoImage;
    public int[][] actorPositions;
    public Image emblemImage;
    public int loadProgress = 0;
    public static Image pressKeyImage;
    public static Image copyImage;
    public GlyphFont menuFont;
    public GlyphFont smallFont;
    public GlyphFont textFont;
    public GlyphFont numberFont;
    public Image helpTitleImage;
    public Image levelTitleImage;
    public String[] patternNames;
    public int patternIndex;
    public Tile[] exampleTiles;
    public Tile[] extraTiles;
    public int handScroll;
    public String[] helpLines;
    public int helpScrollY;
    public int[] helpScrollRange;
    public byte hintMode;
    public byte hintPattern;
    public byte resultPage;
    public boolean showDetails;
    public int[][] patternTiles;
    public int[][] patternGroups;
    public int[][] specialPatternTiles;
    public int resultChoice;
    public boolean titleSoundPending;
    public String[] uiTexts;
    public String[] resultTexts;
    public int menuScroll;
    public int screen = 21;
    public int nextScreen;

    /** 番种列表：左右两列各 9 项 */
    private void drawLevelList(Graphics graphics) {
        drawBackground(graphics);
        drawBottomBar(graphics);
        GfxUtil.drawRegion(graphics, 72, 20, levelTitleImage, 0, 66, 96, 22, 0);
        // Two columns of 9 at x 20 and 130 with a 22 px row pitch, so patternNames needs 18
        // entries.
        for (byte i = 0; i < 9; i++) {
            GfxUtil.drawText(graphics, patternNames[i], 20, 90 + 22 * i, textFont, 0);
        }
        for (byte i = 9; i < 18; i++) {
            GfxUtil.drawText(graphics, patternNames[i], 130, 90 + 22 * (i - 9), textFont, 0);
        }
        // The arrow sits 12 px left of its column and 17 px above the row's y. Example: index 11
        // is in the right column at y 90 + 44 - 17 = 117. An index outside 0 to 17 draws no arrow.
        if (patternIndex >= 0 && patternIndex <= 8) {
            GfxUtil.drawImage(graphics, arrowImage, 8, 90 + 22 * patternIndex - 17, 0, 4096);
            return;
        }
        if (patternIndex >= 9 && patternIndex <= 17) {
            GfxUtil.drawImage(graphics, arrowImage, 118, 90 + 22 * (patternIndex - 9) - 17, 0, 4096);
        }
    }

    /** 番种详情：名称、番数及示例牌型 */
    private void drawPatternDetail(Graphics graphics) {
        drawBackground(graphics);
        drawBottomBar(graphics);
        String s1 = "";
        if (patternIndex + 1 < 8) {
            s1 = "88\u756a";
        } else if (patternIndex + 1 >= 8 && patternIndex + 1 < 14) {
            s1 = "64\u756a";
        } else if (patternIndex + 1 >= 14 && patternIndex + 1 < 16) {
            s1 = "48\u756a";
        } else if (patternIndex + 1 >= 16) {
            s1 = "32\u756a";
        }
        GfxUtil.drawText(graphics, new StringBuffer(String.valueOf(patternNames[patternIndex])).append(s1).toString(), 120, 70, textFont, 17);
        switch (patternIndex + 1) {
            case 4:
            case 7:
                drawTileRun(graphics, exampleTiles, true, 150, 0, 13, 0);
                drawTileRun(graphics, exampleTiles, true, 150, 13, 14, 4);
                return;
            case 5:
                drawStackedRun(graphics, exampleTiles, 150, 0, 3, 0);
                drawStackedRun(graphics, exampleTiles, 150, 3, 6, 2);
                drawStackedRun(graphics, exampleTiles, 150, 6, 9, 4);
                drawStackedRun(graphics, exampleTiles, 150, 9, 12, 6);
                drawTileRun(graphics, exampleTiles, true, 150, 12, 14, 8);
                return;
            case 6:
                drawTileRun(graphics, exampleTiles, true, 150, 0, 12, 0);
                drawTileRun(graphics, exampleTiles, true, 150, 12, 14, 4);
                return;
            case 12:
                drawTileRun(graphics, exampleTiles, false, 150, 0, 3, 0);
                drawTileRun(graphics, exampleTiles, false, 150, 3, 6, 2);
                drawTileRun(graphics, exampleTiles, false, 150, 6, 9, 4);
                drawTileRun(graphics, exampleTiles, false, 150, 9, 12, 6);
                drawTileRun(graphics, exampleTiles, true, 150, 12, 14, 8);
                return;
            case 16:
                drawTileGroups(graphics, exampleTiles, 150);
                drawTileGroups(graphics, extraTiles, 190);
                return;
            case 17:
                drawStackedRun(graphics, exampleTiles, 150, 0, 3, 0);
                drawStackedRun(graphics, exampleTiles, 150, 3, 6, 2);
                drawStackedRun(graphics, exampleTiles, 150, 6, 9, 4);
                drawTileRun(graphics, exampleTiles, true, 150, 9, 12, 6);
                drawTileRun(graphics, exampleTiles, true, 150, 12, 14, 8);
                return;
            default:
                drawTileGroups(graphics, exampleTiles, 150);
                return;
        }
    }

    /**
     * Tile x is 3 + 16 * i + gap with i the absolute array index, so separate calls continue one
     * row and gap only widens the space between groups. Example: tile 12 with gap 8 sits at x 3 +
     * 192 + 8 = 203. The byte counter limits from and to to 127.
     */
    private void drawTileRun(Graphics graphics, Tile[] tiles, boolean oriented, int y, int from, int to, int gap) {
        if (oriented) {
            for (byte i = (byte) from; i < (byte) to; i++) {
                tiles[i].drawOriented(graphics, boneFaceImage, tileSetImage, 3 + 16 * i + gap, y, 0);
            }
            return;
        }
        for (byte i = (byte) from; i < (byte) to; i++) {
            tiles[i].draw(graphics, boneFaceImage, tileSetImage, 3 + 16 * i + gap, y);
        }
    }

    /** 画一组牌，并在其上方再叠一张（杠） */
    private void drawStackedRun(Graphics graphics, Tile[] tiles, int y, int from, int to, int gap) {
        for (byte i = (byte) from; i < (byte) to; i++) {
            tiles[i].drawOriented(graphics, boneFaceImage, tileSetImage, 3 + 16 * i + gap, y, 0);
        }
        tiles[from].drawOriented(graphics, boneFaceImage, tileSetImage, 3 + 16 * (from + 1) + gap, y - 6, 0);
    }

    /**
     * A full 14-tile hand: four groups of three and a final pair, with each group 2 px further
     * right than the one before.
     */
    private void drawTileGroups(Graphics graphics, Tile[] tiles, int y) {
        drawTileRun(graphics, tiles, true, y, 0, 3, 0);
        drawTileRun(graphics, tiles, true, y, 3, 6, 2);
        drawTileRun(graphics, tiles, true, y, 6, 9, 4);
        drawTileRun(graphics, tiles, true, y, 9, 12, 6);
        drawTileRun(graphics, tiles, true, y, 12, 14, 8);
    }

    private void drawHelpScreen(Graphics graphics) {
        drawBoard(graphics);
        drawBoardFrame(graphics);
        drawInfoPanel(graphics);
        drawHelpPage(graphics);
        drawHorizontalArrows(graphics, 110, 130, 239, helpScrollY, helpScrollRange[0], helpScrollRange[1]);
    }

    private void drawHelpPage(Graphics graphics) {
        GfxUtil.drawRegion(graphics, 72, 74, helpTitleImage, 0, 22, 96, 22, 0);
        drawClippedLines(graphics, 106, 2);
    }

    private void drawClippedLines(Graphics graphics, int clipHeight, int style) {
        // The clip restricts the scrolled help text to the window at (41, 103), 157 px wide. It is
        // reset to the full 240x320 screen so later drawing is not cut off.
        graphics.setClip(41, 103, 157, clipHeight);
        GfxUtil.drawTextLines(graphics, helpLines, 120, helpScrollY, style, 17);
        graphics.setClip(0, 0, 240, 320);
    }

    private void drawMainMenu(Graphics graphics) {
        drawMenuBackground(graphics);
        drawMenuItems(graphics);
        GfxUtil.drawOverlay(graphics);
        drawMenuTitle(graphics);
        drawSoftkeys(graphics);
        drawCaption(graphics, uiTexts[16]);
    }

    /** 闪烁的左右箭头 */
    private void drawHorizontalArrows(Graphics graphics, int firstX, int secondX, int y, int value, int low, int high) {
        // Both arrows blink in phase, visible while clock / 500 is odd. The firstX arrow shows
        // only while value < high, the secondX arrow only while value > low.
        if (value < high && clock / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, arrowImage, firstX, y, 24, 24576);
        }
        if (value > low && clock / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, arrowImage, secondX, y, 20, 0);
        }
    }

    /** 闪烁的上下箭头 */
    private void drawVerticalArrows(Graphics graphics, int x, int topY, int bottomY, int value, int low, int high) {
        if (value < high && clock / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, arrowImage, x, bottomY, 36, 0);
        }
        if (value > low && clock / 500L % 2L != 0L) {
            GfxUtil.drawImage(graphics, arrowImage, x, topY, 20, 24576);
        }
    }

    private void drawSoftkeyButtons(Graphics graphics, boolean showLeft, boolean showRight, int layout) {
        // Layout 0 lowers the buttons by 30 px, layouts 2 and 3 raise them by 10, and every other
        // value leaves them at y 200. Each button is a 6 px edge, a 28 px label and a 6 px edge,
        // so the left one spans x 52 to 92.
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
            GfxUtil.drawRegion(graphics, 52, 200 + offsetY, buttonEdgeImages[1], 0, 0, 6, 14, 0);
            GfxUtil.drawRegion(graphics, 58, 200 + offsetY, buttonLabelImage, 0, 14, 28, 14, 0);
            GfxUtil.drawRegion(graphics, 86, 200 + offsetY, buttonEdgeImages[1], 6, 0, 6, 14, 0);
        }
        if (showRight) {
            GfxUtil.drawRegion(graphics, 148, 200 + offsetY, buttonEdgeImages[1], 0, 0, 6, 14, 0);
            // Only layout 3 takes the right button's label from row 70 of the label image.
            if (layout == 3) {
                GfxUtil.drawRegion(graphics, 154, 200 + offsetY, buttonLabelImage, 0, 70, 28, 14, 0);
            } else {
                GfxUtil.drawRegion(graphics, 154, 200 + offsetY, buttonLabelImage, 28, 14, 28, 14, 0);
            }
            GfxUtil.drawRegion(graphics, 182, 200 + offsetY, buttonEdgeImages[1], 6, 0, 6, 14, 0);
        }
    }

    /** 背景：左半幅与镜像的右半幅 */
    public final void drawBackground(Graphics graphics) {
        GfxUtil.drawImage(graphics, playBgImage, 0, 0, 0, 0);
        GfxUtil.drawImage(graphics, playBgImage, 120, 0, 0, 8192);
    }

    private void drawBottomBar(Graphics graphics) {
        GfxUtil.drawImage(graphics, bottomBarImage, 120, 320, 33, 0);
    }

    private void drawBlankScreen(Graphics graphics) {
        drawBackground(graphics);
        drawHeader(graphics);
    }

    private void drawHintScreen(Graphics graphics) {
        drawBackground(graphics);
        drawHeader(graphics);
        // Mode 2 draws a pattern hint, with pattern 15 using the special tile table. Mode 4 draws
        // the result panel except on page 2. Any other mode shows only the background and header.
        if (hintMode == 2) {
            if (hintPattern == 15) {
                drawSpecialPattern(graphics, hintPattern, specialPatternTiles);
                return;
            }
            drawPattern(graphics, hintPattern, patternGroups, patternTiles);
            return;
        }
        if (hintMode == 4 && resultPage != 2) {
            drawResultPanel(graphics);
        }
    }

    private void drawResultPanel(Graphics graphics) {
        if (resultPage == 0) {
            drawResultSummary(graphics);
            return;
        }
        if (resultPage == 1) {
            drawResultFrame(graphics);
            drawResultOptions(graphics);
        }
    }

    private void drawOkButton(Graphics graphics) {
        GfxUtil.drawRegion(graphics, 52, 200, buttonEdgeImages[1], 0, 0, 6, 14, 0);
        GfxUtil.drawRegion(graphics, 58, 200, buttonLabelImage, 0, 14, 28, 14, 0);
        GfxUtil.drawRegion(graphics, 86, 200, buttonEdgeImages[1], 6, 0, 6, 14, 0);
    }

    private void drawResultSummary(Graphics graphics) {
        // Without details the title is centred alone at y 128; with details it moves up to 78 to
        // make room for the score rows.
        if (showDetails) {
            GfxUtil.drawRegion(graphics, 65, 78, resultLabelImage, 0, 44, 109, 22, 0);
        } else {
            GfxUtil.drawRegion(graphics, 65, 128, resultLabelImage, 0, 44, 109, 22, 0);
        }
        if (showDetails) {
            GfxUtil.drawRegion(graphics, 65, 106, resultLabelImage, 0, 66, 109, 22, 0);
            drawScoreRow(graphics, 0);
            GfxUtil.drawRegion(graphics, 65, 150, resultLabelImage, 0, 88, 109, 22, 0);
            GfxUtil.drawText(graphics, getTotalText(), 120, 172, numberFont, 17);
        }
        GfxUtil.drawRegion(graphics, 0, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
        GfxUtil.drawRegion(graphics, 11, 306, buttonLabelImage, 0, 14, 28, 14, 0);
        GfxUtil.drawRegion(graphics, 39, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
    }

    private void drawResultOptions(Graphics graphics) {
        GfxUtil.drawRegion(graphics, 65, 78, resultLabelImage, 0, 132, 109, 22, 0);
        GfxUtil.drawRegion(graphics, 65, 118, resultLabelImage, 0, 154, 109, 22, 0);
        // Cursor y is 78 + 20 * (4 + resultChoice): choice 0 gives 158 and choice 1 gives 178,
        // just below the two option lines at 154 and 174.
        GfxUtil.drawImage(graphics, cursorImage, 120, 78 + 20 * (4 + resultChoice), 17, 0);
        GfxUtil.drawStyledText(graphics, resultTexts[7], 120, 154, 2, 17);
        GfxUtil.drawStyledText(graphics, resultTexts[8], 120, 174, 2, 17);
        drawOkButton(graphics);
    }

    private void drawTableScreen(Graphics graphics, int state) {
        drawBackground(graphics);
        drawHeader(graphics);
        // State -1 draws only the background and header. Otherwise the arrows cover handScroll
        // from 0 to table.maxScroll.
        if (state != -1) {
            drawVerticalArrows(graphics, 210, 69, 144, handScroll, 0, table.maxScroll);
            GfxUtil.drawText(graphics, "\u8bf7\u6309\u786e\u8ba4\u952e", 120, 205, menuFont, 17);
            table.draw(graphics, textFont);
            table.hand.draw(graphics, boneFaceImage, tileSetImage, 170);
        }
    }

    /** 移动选择（首尾循环） */
    private void moveSelectionWrap(int count) {
        // Up (4096 or 4) is tested before down (32768 or 256), so up wins when both are pressed.
        // Example with count 5: down on index 4 wraps to 0, and up on 0 wraps to 4. With count 0,
        // up sets -1.
        if (!isPressed(4096) && !isPressed(4)) {
            if (isPressed(32768) || isPressed(256)) {
                if (rdoIndex >= count - 1) {
                    rdoIndex = 0;
                    return;
                }
                rdoIndex++;
            }
            return;
        }
        if (rdoIndex <= 0) {
            rdoIndex = count - 1;
            return;
        }
        rdoIndex--;
    }

    /** 移动选择（阻止越界） */
    private void moveSelectionClamp(int count) {
        // With count 0, down leaves rdoIndex at -1 and up leaves it at 0.
        if (!isPressed(4096) && !isPressed(4)) {
            if (isPressed(32768) || isPressed(256)) {
                rdoIndex++;
                if (rdoIndex > count - 1) {
                    rdoIndex = count - 1;
                }
            }
        } else {
            rdoIndex--;
            if (rdoIndex < 0) {
                rdoIndex = 0;
            }
        }
    }

    private void drawMenuItems(Graphics graphics) {
        // The cursor sits 6 px below its item; both shift up 25 px per menuScroll step. Example:
        // rdoIndex 2 and menuScroll 1 put the item at y 105 and the cursor at 111.
        GfxUtil.drawImage(graphics, cursorImage, 120, 80 + 25 * rdoIndex + 6 - 25 * menuScroll, 17, 0);
        for (byte i = 0; i < menuItems.length; i++) {
            // 无存档时不显示首项 uiTexts[8]
            if (readRecord((byte) 0) != 0 || i != 0 || menuItems[i] != uiTexts[8]) {
                GfxUtil.drawText(graphics, menuItems[i], 120, 80 + 25 * i - 25 * menuScroll, menuFont, 17);
            }
        }
    }

    private void drawTitleScreen(Graphics graphics) {
        drawMenuBackground(graphics);
        GfxUtil.drawImage(graphics, emblemImage, GameConstants.TITLE_LAYOUT[6][0], GameConstants.TITLE_LAYOUT[6][1], 0, 0);
        GfxUtil.drawImage(graphics, logoImage, GameConstants.TITLE_LAYOUT[7][0], GameConstants.TITLE_LAYOUT[7][1], 0, 0);
        drawLogo(graphics, false);
        drawTitleDecor(graphics);
        GfxUtil.drawImage(graphics, pressKeyImage, 120, 260, 3, 0);
    }

    /** 片头动画逐帧更新；播完或按键跳过后进入标题画面 */
    private void updateIntro() {
        introAnimator.step();
        introSprites[0].update(introAnimator.frame, actorPositions[0][0], actorPositions[0][1]);
        introSprites[1].update(introAnimator.frame, actorPositions[1][0], actorPositions[1][1]);
        introSprites[2].update(introAnimator.frame, actorPositions[2][0], actorPositions[2][1]);
        // Sprite 3 stays on sprite 2's x and uses sprite 2's target y, actorPositions[2][2], as
        // its fixed y.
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
        // Sprite 2 moves by actorPositions[2][3] per frame until it reaches the target y. It stops
        // on the first step at or past the target, so it can overshoot by less than one step.
        if (introAnimator.frame >= GameConstants.SPRITE2_MOVE_FRAMES[0] && introAnimator.frame <= GameConstants.SPRITE2_MOVE_FRAMES[1] && actorPositions[2][1] < actorPositions[2][2]) {
            actorPositions[2][1] += actorPositions[2][3];
        }
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.FLASH_FRAMES[1]) {
            // 16777215 is 0xFFFFFF, so all of these overlays flash white.
            GfxUtil.setOverlay(GameConstants.FLASH_SOURCES[introAnimator.frame - GameConstants.FLASH_FRAMES[0]], 16777215);
        }
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[2] && introAnimator.frame <= GameConstants.FLASH_FRAMES[3]) {
            GfxUtil.setOverlay(GameConstants.FLASH_SOURCES[introAnimator.frame - GameConstants.FLASH_FRAMES[2]], 16777215);
        }
        if (introAnimator.frame >= GameConstants.REGION_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.REGION_FLASH_FRAMES[1]) {
            GfxUtil.setOverlayRegion(GameConstants.REGION_FLASH_SOURCES[introAnimator.frame - GameConstants.REGION_FLASH_FRAMES[0]], 16777215, actorPositions[3][0], actorPositions[3][1], actorPositions[3][2], actorPositions[3][3]);
        }
        if (introAnimator.frame >= GameConstants.LOGO_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.LOGO_FLASH_FRAMES[1]) {
            GfxUtil.setOverlay(GameConstants.LOGO_FLASH_SOURCES[introAnimator.frame - GameConstants.LOGO_FLASH_FRAMES[0]], 16777215);
        }
        // The flash windows index their source arrays by frame minus window start, so each array
        // needs one entry per frame of its window.
        updateCurtains();
        playPendingSound();
        // Key 262144 skips the rest of the intro. The intro objects are dropped after enterTitle,
        // so nothing that reads introAnimator, introSprites or actorPositions may run once screen
        // is 20.
        if (introAnimator.frame == introAnimator.lastFrame || isPressed(262144)) {
            screen = 20;
            enterTitle();
            introSprites = null;
            dialog = null;
            introAnimator = null;
            actorPositions = null;
        }
    }

    private void playPendingSound() {
        // The flag is cleared only after play, so the title music is retried every frame until
        // audio is ready. This runs on both the intro and the title screen.
        if (titleSoundPending && AudioManager.getInstance().isReady()) {
            AudioManager.getInstance().play(5, true);
            titleSoundPending = false;
        }
    }

    private void updateTitle() {
        playPendingSound();
        if (isPressed(65536) || isPressed(131072) || isPressed(32)) {
            screen = 30;
            menuScroll = 0;
            dialog = null;
            introAnimator = null;
            changeState(1);
            loadMenuImages();
            openMenu((byte) 0);
        }
    }

    /** 上下黑边向画面外收起 */
    private void updateCurtains() {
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
            GfxUtil.drawRegion(graphics, 0, actorPositions[5][0], curtainImage, 0, 0, 240, 52, 0);
            GfxUtil.drawRegion(graphics, 0, actorPositions[5][1], curtainImage, 0, 52, 240, 52, 0);
        }
    }

    private void drawIntro(Graphics graphics) {
        GfxUtil.fillRect(graphics, 0, 0, 240, 320, 0);
        // The board appears only from frame 60. The draw order below sets the layering.
        if (introAnimator.frame >= 60) {
            drawBoard(graphics);
        }
        introAnimator.draw(graphics);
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
            GfxUtil.drawOverlay(graphics);
        }
        if (introAnimator.frame >= GameConstants.REGION_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.REGION_FLASH_FRAMES[1]) {
            // The region overlay is drawn relative to (15, 146). The translation is undone at once
            // so later layers keep screen coordinates.
            graphics.translate(15, 146);
            GfxUtil.drawOverlay(graphics);
            graphics.translate(-15, -146);
        }
        drawIntroFront(graphics);
        drawIntroLogo(graphics);
        drawCurtains(graphics);
        drawSkipHint(graphics, buttonLabelImage, 20, false);
        drawSkipHint(graphics, buttonLabelImage, 20, false);
    }

    private void drawIntroFront(Graphics graphics) {
        if (introSprites[3] != null) {
            introSprites[3].draw(graphics);
        }
        if (introAnimator.frame >= GameConstants.FLASH_FRAMES[2] && introAnimator.frame <= GameConstants.FLASH_FRAMES[3]) {
            GfxUtil.drawOverlay(graphics);
        }
        if (introAnimator.frame >= 137 && introAnimator.frame < GameConstants.TITLE_LOGO_FRAMES[0]) {
            // The fade level goes up by 1 every 2 frames from frame 137. Example: frame 141 gives
            // level 2.
            drawFade(graphics, introAnimator.frame - 137 >> 1);
        }
        if (introAnimator.frame >= GameConstants.TITLE_LOGO_FRAMES[0] && introAnimator.frame <= GameConstants.TITLE_LOGO_FRAMES[1]) {
            drawLogo(graphics, true);
        }
    }

    private void drawIntroLogo(Graphics graphics) {
        if (introAnimator.frame >= GameConstants.LOGO_FLASH_FRAMES[0] && introAnimator.frame <= GameConstants.LOGO_FLASH_FRAMES[1]) {
            GfxUtil.drawOverlay(graphics);
        }
        if (introAnimator.frame >= GameConstants.LOGO_FLASH_FRAMES[0]) {
            GfxUtil.drawImage(graphics, emblemImage, actorPositions[6][0], actorPositions[6][1], 0, 0);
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
        // 13 tiles with a 16 px pitch. The backs use a 17x26 region; the faces use 13x18 regions
        // from TILE_FACE_OFFSETS, which needs 13 rows.
        if (introSprites[9] != null && introSprites[10] != null && introAnimator.frame >= GameConstants.TILE_ROW_FRAMES[0] && introAnimator.frame <= GameConstants.TILE_ROW_FRAMES[1]) {
            for (byte i = 0; i < 13; i++) {
                introSprites[9].drawRegion(graphics, actorPositions[8][0] + 16 * i, actorPositions[8][1], 0, 0, 17, 26);
                introSprites[10].drawRegion(graphics, actorPositions[9][0] + 16 * i, actorPositions[9][1], GameConstants.TILE_FACE_OFFSETS[i][0], GameConstants.TILE_FACE_OFFSETS[i][1], 13, 18);
            }
        }
    }

    private void startLoading(int nextScreen) {
        AudioManager.getInstance().stop();
        // Audio is stopped before loading. The tile set is reloaded on every call, and its old
        // reference is dropped before the new image is created. The other images are loaded only
        // once.
        try {
            if (boneFaceImage == null) {
                boneFaceImage = Image.createImage("/ui/bone_face.png");
            }
            tileSetImage = null;
            tileSetImage = Image.createImage(tileSetPaths[0]);
            if (playBgImage == null) {
                playBgImage = Image.createImage("/ui/play_bg.png");
            }
            if (loadingWordsImage == null) {
                loadingWordsImage = Image.createImage("/ui/loadingwords.png");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        screen = 100;
        this.nextScreen = nextScreen;
    }
}
