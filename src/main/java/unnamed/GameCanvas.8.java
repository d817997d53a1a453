package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the tutorial, the intro panels, face selection and the fade-in screen. Each
 * update method reads keys through isPressed.
 */
public final class GameCanvas extends Canvas
  implements Runnable, GameConstants, ActionHandler
{
  public boolean needsRedraw;
  public boolean loaded;
  public boolean running = true;

  public long blinkTimer;
  public long lastTime;

  public String[] hintTexts = new String[2];
  public MahjongTable game;
  public static Random random;
  public Image backA;
  public Image backImage;
  public Image dividerImage;
  public Image hintImage;
  public Image[] pieceImages;
  public Image cellImage;
  public byte cellRow;
  public DialogBox assetLoader;
  public int animFrame;
  public int[] alphaTable;
  public int alphaScale;
  public GlyphFont bigFont2;
  public Tile[] cells;
  public Tile[] altCells;
  public Image fanLineImage;
  public int fadeStep;
  public String[] messages;
  public int cursorIndex;

  public int[] flags;
  public byte[] flags2;
  public Image gaugeImage;
  public int[] offsetBounds;
  public String[] dialogTexts1;
  public int dialogY1;
  public String[] bottomTextLines;
  public int bottomTextOffset;
  public byte phase;
  public  int timer;
  public int levelIndex;
  public int faceSelectionStep;
  public  int faceCount = 27;

  public  int[][] rowsA;
  public int[][] finalRankTable;
  public byte[] achievements;
  public  boolean hasPending;

  public Image[] badges;
  public String[] faceLabels;
  public String[] chStrings;
  public  String[] labelTexts;

  public SpriteAnimator cursor;
  public Image dialogFrame;
  public int selectRow;
  public int selectCol;
  public int pauseTimer;
  public int hintIndex;
  public int hintTimer;
  public int cursorMinIndex;
  public int hoverIndex;
  public int activeIndex;
  public boolean rowMoveFlag;
  public int targetCursorCol;
  public  int cursorCol;
  public boolean colMoveFlag;
  public boolean highlightFlag;
  public int targetSelectRow;
  public int focusSide;
  public boolean selectFlag;
  public int cursorRow;
  public boolean finishFlag;
  public int listOffset;
  public boolean drawn;
  public boolean exitFlag;
  public String[][] texts;
  public  String[] rawTutorialText;
  public boolean endFlag;
  public  SpriteAnimator cursorSprite;
  public int screenId = 21;

  // Stage 0 loads the flat tutorial string table, stage 1 splits it into one row per section
  private void loadTutorialText(int stage)
  {
    if (stage == 0)
    {
      // Every row is as wide as section 4, which is the longest at 36 strings (indexes 46 to 81).
      this.texts = new String[levelLengths.length][levelLengths[4]];
      this.rawTutorialText = new String[132];

       this.rawTutorialText = GfxUtil.loadStrings(132, "/str/tu.bin");
    }

    // This stage must run after stage 0, and only once, because it drops the raw table. The ranges
    // cover all 132 strings. Each range must hold as many entries as levelLengths gives that
    // section, because updateTutorial reads texts[selectCol][selectRow] for every row below that
    // length.
    if (stage == 1)
    {
      for (int i = 0; i < 2; i++)
        this.texts[0][(i - 0)] = this.rawTutorialText[i];
      for (int i = 2; i < 11; i++)
        this.texts[1][(i - 2)] = this.rawTutorialText[i];
      for (int i = 11; i < 29; i++)
        this.texts[2][(i - 11)] = this.rawTutorialText[i];
      for (int i = 29; i < 46; i++)
        this.texts[3][(i - 29)] = this.rawTutorialText[i];
      for (int i = 46; i < 82; i++)
        this.texts[4][(i - 46)] = this.rawTutorialText[i];
      for (int i = 82; i < 93; i++)
        this.texts[5][(i - 82)] = this.rawTutorialText[i];
      for (int i = 93; i < 102; i++)
        this.texts[6][(i - 93)] = this.rawTutorialText[i];
      for (int i = 102; i < 126; i++)
        this.texts[7][(i - 102)] = this.rawTutorialText[i];
      for (int i = 126; i < 128; i++)
        this.texts[8][(i - 126)] = this.rawTutorialText[i];
      for (int i = 128; i < 132; i++)
        this.texts[9][(i - 128)] = this.rawTutorialText[i];

      this.rawTutorialText = null;
    }
  }

  /**
   * Loads the tutorial images once and resets every cursor, target and flag. Each target starts
   * equal to its current value (-1 or 0), so the first lines can advance.
   */
  private void loadTutorialResources()
  {
    try
    {
      if (this.dialogFrame == null)
        this.dialogFrame = Image.createImage("/ui/tutorial_waku.png");

      if (this.bigFont2 == null)
        this.bigFont2 = new GlyphFont("/bmf/words.bmf", "fan");

      if (this.fanLineImage == null)
        this.fanLineImage = Image.createImage("/ui/fan_line.png");

      if (this.pieceImages == null)
        this.pieceImages = new Image[40];

      // Index i holds /face/f(i+1).png, the same naming loadFaceImages uses. Indexes 32, 15 and 19
      // are the ones named in rowsA and finalRankTable.
      this.pieceImages[(2 * 16)] = Image.createImage("/face/f33.png");
      this.pieceImages[(15)] = Image.createImage("/face/f16.png");
      this.pieceImages[(19)] = Image.createImage("/face/f20.png");

      if (this.dividerImage == null) {
        this.dividerImage = Image.createImage("/ui/facewaku.png");
      }
      initSpriteGrid();
      loadArrowImage();
      this.selectCol = 0;
      this.selectRow = 0;
      this.hoverIndex = -1;
      this.activeIndex = -1;
      this.targetCursorCol = -1;
      this.cursorCol = -1;
      this.targetSelectRow = -1;
      this.focusSide = -1;
      this.cursorMinIndex = 0;
      this.cursorRow = 0;
      this.pauseTimer = 0;
      this.hintTimer = 0;
      this.hintIndex = -1;
      this.finishFlag = false;
      this.rowMoveFlag = false;
      this.colMoveFlag = false;
      this.highlightFlag = false;
      this.selectFlag = false;
      this.listOffset = 0;
      this.drawn = false;
      this.exitFlag = false;
      this.chStrings = new String[40];
      this.chStrings = GfxUtil.loadStrings(40, "/str/ch.bin");

      return;
    } catch (IOException ex) {
      IOException error = ex;
      error.printStackTrace();
    }
  }

  /**
   * Sets tiles and targets when a section starts. Case 1 must run before the others because it
   * creates cells. Case 2 creates altCells, which cases 3, 4 and 7 reuse.
   */
  private void setStageSprites(int stage)
  {
    switch (stage)
    {
    case 1:
      this.cells = new Tile[14];

      byte cell4 = 0;
      while (cell4 < 3)
      {
        this.cells[cell4] = new Tile();
        this.cells[cell4].setCell(2, cell4);
        cell4++;
      }

      cell4 = 3;
      while (cell4 < 6)
      {
        this.cells[cell4] = new Tile();
        this.cells[cell4].setCell(0, cell4 + 3);
        cell4++;
      }

      cell4 = 6;
      while (cell4 < 9)
      {
        this.cells[cell4] = new Tile();
        this.cells[cell4].setCell(1, 2);
        cell4++;
      }

      cell4 = 9;
      while (cell4 < 12)
      {
        this.cells[cell4] = new Tile();
        this.cells[cell4].setCell(3, 0);
        cell4++;
      }

      cell4 = 12;
      while (cell4 < 14)
      {
        this.cells[cell4] = new Tile();
        this.cells[cell4].setCell(3, 4);
        cell4++;
      }

      return;
    case 2:
      this.cursor.setPose(0);

      this.cells[0].setCell(0, 0);
      this.cells[1].setCell(0, 2);
      this.cells[2].setCell(0, 3);
      this.cells[3].setCell(0, 3);
      this.cells[4].setCell(0, 4);
      this.cells[5].setCell(0, 4);
      this.cells[6].setCell(0, 4);
      this.cells[7].setCell(0, 5);
      this.cells[8].setCell(0, 5);
      this.cells[9].setCell(0, 5);
      this.cells[10].setCell(0, 7);
      this.cells[11].setCell(1, 2);
      this.cells[12].setCell(2, 8);

      this.altCells = new Tile[14];
      for (byte i = 0; i < 14; i = (byte)(i + 1))
      {
        this.altCells[i] = new Tile();
      }
      this.altCells[0].setCell(3, 4);
      this.altCells[1].setCell(1, 2);
      this.altCells[2].setCell(0, 1);

      // Targets for the next required moves. The advance check in updateTutorial compares
      // activeIndex with hoverIndex, cursorCol with targetCursorCol, and focusSide with
      // targetSelectRow.
      this.hoverIndex = 1;
      this.activeIndex = 1;
      this.targetSelectRow = 0;
      this.focusSide = 0;
      this.targetCursorCol = 13;
      this.cursorCol = 13;

      return;
    case 3:
      this.cursor.setPose(0);
      this.altCells[0].setCell(3, 2);
      this.altCells[1].setCell(0, 3);

      this.hoverIndex = 0;
      this.activeIndex = 0;

      return;
    case 4:
      this.cursor.setPose(0);
      this.altCells[0].setCell(0, 4);
      this.altCells[1].setCell(0, 5);
      this.altCells[2].setCell(0, 3);
      this.altCells[3].setCell(3, 3);

      this.hoverIndex = 2;
      this.activeIndex = 2;

      return;
    case 5:
      return;
    case 6:
      // Each row pairs a number with a pieceImages index loaded in loadTutorialResources. An index
      // of -1 means the row has no image.
      this.rowsA = new int[4][2];

      this.rowsA[0][0] = 590;
      this.rowsA[0][1] = (2 * 16);

      this.rowsA[1][0] = 520;
      this.rowsA[1][1] = (15);

      this.rowsA[2][0] = 480;
      this.rowsA[2][1] = (19);

      this.rowsA[3][0] = 410;
      this.rowsA[3][1] = -1;

      return;
    case 7:
      this.highlightFlag = true;
      this.cursor.setPose(0);

      this.altCells[0].setCell(3, 3);
      this.altCells[1].setCell(1, 0);
      this.altCells[2].setCell(3, 6);

      this.altCells[3].setCell(1, 1);
      this.altCells[4].setCell(0, 7);
      this.altCells[13].setCell(0, 7);

      this.hoverIndex = 3;
      this.activeIndex = 3;
      // Same layout as rowsA: a number and a pieceImages index, with -1 for none.
      this.finalRankTable = new int[4][2];
      this.finalRankTable[0][0] = 686;
      this.finalRankTable[0][1] = -1;

      this.finalRankTable[1][0] = 498;
      this.finalRankTable[1][1] = (2 * 16);

      this.finalRankTable[2][0] = 428;
      this.finalRankTable[2][1] = (15);

      this.finalRankTable[3][0] = 388;
      this.finalRankTable[3][1] = (19);

      this.timer = 30;
      stopAnimations();

      break;
    }
  }

  /**
   * Lays out the hand after a required move. cursorMinIndex rises 3, 6, 9, 12, which narrows the
   * columns cursorCol can reach.
   */
  private void setStageSpritesAfter(int stage)
  {
    switch (stage)
    {
    case 1:
      this.cells[0].setCell(0, 0);
      this.cells[1].setCell(0, 1);
      this.cells[2].setCell(0, 2);
      this.cells[3].setCell(0, 3);
      this.cells[4].setCell(0, 3);
      this.cells[5].setCell(0, 4);
      this.cells[6].setCell(0, 4);
      this.cells[7].setCell(0, 4);
      this.cells[8].setCell(0, 5);
      this.cells[9].setCell(0, 5);
      this.cells[10].setCell(0, 5);
      this.cells[11].setCell(0, 7);
      this.cells[12].setCell(1, 2);
      this.cells[13].setCell(2, 8);

      this.cursorCol = 13;
      this.cursorMinIndex = 3;

      return;
    case 2:
      this.cells[0].setCell(0, 0);
      this.cells[1].setCell(0, 1);
      this.cells[2].setCell(0, 2);
      this.cells[3].setCell(0, 3);
      this.cells[4].setCell(0, 3);
      this.cells[5].setCell(0, 3);
      this.cells[6].setCell(0, 4);
      this.cells[7].setCell(0, 4);
      this.cells[8].setCell(0, 4);
      this.cells[9].setCell(0, 5);
      this.cells[10].setCell(0, 5);
      this.cells[11].setCell(0, 5);
      this.cells[12].setCell(0, 7);
      this.cells[13].setCell(1, 2);

      this.cursorCol = 13;
      this.cursorMinIndex = 6;

      return;
    case 3:
      this.cells[0].setCell(0, 0);
      this.cells[1].setCell(0, 1);
      this.cells[2].setCell(0, 2);
      this.cells[3].setCell(0, 3);
      this.cells[4].setCell(0, 3);
      this.cells[5].setCell(0, 3);
      this.cells[6].setCell(0, 4);
      this.cells[7].setCell(0, 4);
      this.cells[8].setCell(0, 4);
      this.cells[9].setCell(0, 5);
      this.cells[10].setCell(0, 5);
      this.cells[11].setCell(0, 5);
      this.cells[12].setCell(0, 7);

      this.cells[13].setCell(0, 5);

      this.cursorCol = 13;
      this.cursorMinIndex = 9;

      this.cursor.setPose(0);
      return;
    case 4:
      this.cells[0].setCell(0, 0);
      this.cells[1].setCell(0, 1);
      this.cells[2].setCell(0, 2);
      this.cells[3].setCell(0, 3);
      this.cells[4].setCell(0, 3);
      this.cells[5].setCell(0, 3);
      this.cells[6].setCell(0, 4);
      this.cells[7].setCell(0, 4);
      this.cells[8].setCell(0, 4);
      this.cells[9].setCell(0, 5);
      this.cells[10].setCell(0, 5);
      this.cells[11].setCell(0, 5);
      this.cells[12].setCell(0, 7);

      this.cells[13].setCell(0, 3);

      this.cursorCol = 13;
      this.cursorMinIndex = 12;

      this.cursor.setPose(0);
      return;
    case 5:
      this.cells[0].setCell(0, 0);
      this.cells[1].setCell(0, 1);
      this.cells[2].setCell(0, 2);
      this.cells[3].setCell(0, 3);
      this.cells[4].setCell(0, 3);
      this.cells[5].setCell(0, 3);
      this.cells[6].setCell(0, 4);
      this.cells[7].setCell(0, 4);
      this.cells[8].setCell(0, 4);
      this.cells[9].setCell(0, 5);
      this.cells[10].setCell(0, 5);
      this.cells[11].setCell(0, 5);
      this.cells[12].setCell(0, 7);

      this.cells[13].setCell(3, 3);

      this.cursorCol = 13;
      this.cursorMinIndex = 12;
      this.finishFlag = true;

      break;
    }
  }

  // Which key advances the tutorial depends on the current section and line
  private boolean isAdvanceInput() {
    // At these lines only the listed keys advance; every other line uses keys 131072, 65536 or 32.
    if ((this.selectCol == 5) && (this.selectRow == 4)) {
      if ((isPressed(4096)) || (isPressed(4))) {
        return true;
      }

      return false;
    }

    if ((this.selectCol == 6) && (this.selectRow == 1)) {
      if ((isPressed(32768)) || (isPressed(256))) {
        return true;
      }

      return false;
    }

    if (((this.selectCol == 5) && (this.selectRow == 9)) || ((this.selectCol == 6) && (this.selectRow == 7))) {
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

  private void updateTutorial()
  {
    // While the exit prompt is up, keys 131072, 65536 and 32 leave for level 60 and drop the
    // tutorial resources. Key 262144 cancels the prompt, and all other input is ignored.
    if (this.exitFlag) {
      if ((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) {
        loadLevel(60);

        this.dialogFrame = null;
        this.bigFont2 = null;
        this.fanLineImage = null;

        this.texts = null;
      } else if (isPressed(262144)) {
        this.exitFlag = false;
      }

      return;
    }

    // Key 262144 opens the exit prompt only while drawn is set. Since drawn is cleared just below,
    // isAdvanceInput sees that key only when drawn is false.
    if ((isPressed(262144)) && (this.drawn)) {
      this.exitFlag = true;

      return;
    }

    this.drawn = false;
    // While a hint shows, input is ignored for 20 updates. The hint index clears when the count
    // reaches 0.
    if (this.hintTimer >= 1) {
      this.hintTimer -= 1;
      if (this.hintTimer == 0) {
        this.hintIndex = -1;
      }

      return;
    }

    // Pressing an advance key while a required side or column is still wrong starts the hint timer
    // instead of advancing. Only sections 2, 3 and 7 pick a hint; other sections just block input.
    if (((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) && (((this.selectFlag) && (this.focusSide != this.targetSelectRow)) || ((this.colMoveFlag) && (this.cursorCol != this.targetCursorCol))))
    {
      this.hintTimer = 20;
      if (this.selectCol == 2) {
        if (this.selectFlag)
          this.hintIndex = 0;
        else {
          this.hintIndex = 1;
        }return;
      }

      if (this.selectCol == 3) {
        this.hintIndex = 2;

        return;
      }

      if (this.selectCol == 7) {
        this.hintIndex = 3;

        return;
      }
      return;
    }

    // activeIndex wraps within 0..4.
    if (((isPressed(8192)) || (isPressed(16))) && (this.rowMoveFlag)) {
      this.cursor.setPose(0);
      if (this.activeIndex > 0)
        this.activeIndex -= 1;
      else {
        this.activeIndex = 4;
      }

    }

    if (((isPressed(16384)) || (isPressed(64))) && (this.rowMoveFlag)) {
      this.cursor.setPose(0);
      if (this.activeIndex < 4)
        this.activeIndex += 1;
      else {
        this.activeIndex = 0;
      }

    }

    // cursorCol wraps between cursorMinIndex and 13, so columns left of cursorMinIndex cannot be
    // reached.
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

    if (((isPressed(4096)) || (isPressed(4))) && (this.selectCol == 7) && (this.selectRow == 16))
    {
      this.listOffset = 0;
    }

    if (((isPressed(32768)) || (isPressed(256))) && (this.selectCol == 7) && (this.selectRow == 16))
    {
      this.listOffset = 1;
    }

    // Keys 16384 and 64 choose side 1; keys 8192 and 16 choose side 0.
    if (((isPressed(8192)) || (isPressed(16)) || (isPressed(16384)) || (isPressed(64))) && (this.selectFlag))
    {
      if ((isPressed(16384)) || (isPressed(64)))
        this.focusSide = 1;
      else {
        this.focusSide = 0;
      }

    }

    // A line advances in one of two ways: by the key from isAdvanceInput once every required
    // target is met, or on its own when pauseTimer reaches 1. While pauseTimer is above 1, no key
    // can advance the line.
    if (((isAdvanceInput()) || (this.pauseTimer == 1)) && (((this.pauseTimer == 0) && (this.activeIndex == this.hoverIndex) && (this.cursorCol == this.targetCursorCol) && (this.focusSide == this.targetSelectRow)) || (this.pauseTimer == 1))) {
      if (this.rowMoveFlag)
      {
        // This receives cursorRow before the increment, so the first call passes 0, which no case
        // handles.
        setStageSpritesAfter(this.cursorRow++);
        this.rowMoveFlag = false;
        if ((this.cursorRow >= 2) && (this.cursorRow <= 3)) {
          this.highlightFlag = true;
        }
      }

      if (this.colMoveFlag) {
        this.colMoveFlag = false;
        this.highlightFlag = false;
      }

      if (this.selectFlag) {
        setStageSpritesAfter(this.cursorRow++);
        this.selectFlag = false;

        this.highlightFlag = true;
      }

      this.selectRow += 1;

      // Entering a new section rebuilds its tiles and targets through setStageSprites.
      if (this.selectRow >= levelLengths[this.selectCol]) {
        this.selectCol += 1;
        this.selectRow = 0;
        setStageSprites(this.selectCol);
      }

      // The last section index is never shown; reaching it leaves for level 60. The guard below
      // must stay, because texts is null after this block.
      if (this.selectCol >= levelLengths.length - 1)
      {
        loadLevel(60);

        this.dialogFrame = null;
        this.bigFont2 = null;
        this.fanLineImage = null;

        this.texts = null;
      }

      if (this.selectCol < levelLengths.length - 1)
      {
        // Script codes in the tutorial text: pauses, required moves and selections
        String nowString;
        // A tutorial line can be a control code. "1", "5" and "r" set a pause of 20, 15 or 30
        // updates. "c", "p", "g" and "h" preset activeIndex and require moving it onto hoverIndex.
        // "x" requires choosing a side, and "s" requires moving cursorCol onto targetCursorCol.
        if ((nowString = this.texts[this.selectCol][this.selectRow]).equals("1"))
          this.pauseTimer = 20;
        else if (nowString.equals("5"))
          this.pauseTimer = 15;
        else if (nowString.equals("c")) {
          this.activeIndex = 1;

          this.rowMoveFlag = true;
        }
        else if (nowString.equals("p")) {
          this.activeIndex = 0;

          this.rowMoveFlag = true;
        }
        else if (nowString.equals("g")) {
          this.activeIndex = 2;

          this.rowMoveFlag = true;
        }
        else if (nowString.equals("h")) {
          this.activeIndex = 3;

          this.rowMoveFlag = true;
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

    // A pause of 20 drops to 19 here in the same update, so that line then advances on its own 19
    // updates later.
    if (this.pauseTimer > 0) this.pauseTimer -= 1;
  }

  private void updateIntro2()
  {
    // Phase 0 slides the panel in and phase 1 slides it out. Phase 2 opens face selection at
    // screen 61, starting from the first level. Key 262144 skips straight to the slide-out.
    scrollTopText();

    if (this.phase == 0) scrollPanel(true, 0);
    if (this.phase == 1) {
      scrollPanel(false, 0);
    }
    if (this.phase == 2) {
      this.levelIndex = 0;
      this.faceSelectionStep = 0;
      loadFaceImages();
      this.screenId = 61;
    }

    if (isPressed(262144))
      this.phase = 1;
  }

  /**
   * Slides the panel one step per call, where the step is half of menuMetrics[5][2]; a value of 40
   * moves 20 per call.
   */
  private void scrollPanel(boolean isTopPage, int contentType)
  {
    if (isTopPage) {
      if (this.offsetBounds[0] < 0)
        this.offsetBounds[0] += (menuMetrics[5][2] >> 1);
      if (this.offsetBounds[0] > 0)
        this.offsetBounds[0] = 0;
      // The text is built only on the call where the offset lands exactly on -menuMetrics[5][2]
      // after the step.
      if (this.offsetBounds[0] == -menuMetrics[5][2]) {
        if (contentType == 0)
          loadPanelText(true);
        else if (contentType == 1)
          loadPanelText(false);
      }
      // For content types 0 and 1, scrollLines ends the phase instead, once the text has scrolled.
      if ((contentType != 0) && (contentType != 1) && (this.offsetBounds[0] == 0)) {
        this.phase = 1;
      }

      if (this.offsetBounds[1] > 268)
        this.offsetBounds[1] -= (menuMetrics[5][2] >> 1);
      if (this.offsetBounds[1] < 268)
        this.offsetBounds[1] = 268;
    }
    else
    {
      if (this.offsetBounds[0] <= 0) {
        this.offsetBounds[0] -= (menuMetrics[5][2] >> 1);
      }if (this.offsetBounds[0] < menuMetrics[5][0])
        this.offsetBounds[0] = menuMetrics[5][0];
      if (this.offsetBounds[0] == -menuMetrics[5][2]) {
        if (contentType == 0)
          clearPanelText(true);
        else if (contentType == 1) {
          clearPanelText(false);
        }
      }
      if (this.offsetBounds[1] < 320)
        this.offsetBounds[1] += (menuMetrics[5][2] >> 1);
      if (this.offsetBounds[1] > 320) {
        this.offsetBounds[1] = 320;
      }
      // Phase 2 begins only when the lower edge is back at 320.
      if (this.offsetBounds[1] == 320)
        this.phase = 2;
    }
  }

  private void loadPanelText(boolean isTop)
  {
    // labelTexts must already be loaded here; only the other branch loads it.
    if (isTop) {
      this.dialogTexts1 = GfxUtil.wrapText(this.labelTexts[0], screenBounds[2]);
      // The text starts at screenBounds[1] + screenBounds[3], and scrollLines moves it up from
      // there.
      this.dialogY1 = (screenBounds[1] + screenBounds[3]);
    } else {
      if (this.labelTexts == null)
      {
        this.labelTexts = new String[70];

          this.labelTexts = GfxUtil.loadStrings(70, "/str/st.bin");
      }

      this.bottomTextLines = GfxUtil.wrapText(this.labelTexts[1], screenBounds[2]);
      this.bottomTextOffset = (screenBounds[1] + screenBounds[3]);
    }
  }

  private void clearPanelText(boolean isTop) {
    if (isTop)
      this.dialogTexts1 = null;
    else
      this.bottomTextLines = null;
  }

  /**
   * Moves the text up by a quarter step, but only while the panel sits at offset 0. It stops when
   * the last line's top is at or above screenBounds[1], and then sets the phase to 1.
   */
  private int scrollLines(String[] contentLines, int lineHeightOffset)
  {
    if (this.offsetBounds[0] == 0) {
      if (lineHeightOffset + (contentLines.length - 1) * GfxUtil.lineHeight > screenBounds[1])
        lineHeightOffset -= (menuMetrics[5][2] >> 2);
      else {
        this.phase = 1;
      }
    }
    return lineHeightOffset;
  }

  private void scrollTopText()
  {
    this.dialogY1 = scrollLines(this.dialogTexts1, this.dialogY1);
  }

  private void scrollBottomText() {
    this.bottomTextOffset = scrollLines(this.bottomTextLines, this.bottomTextOffset);
  }

  private void updateMenuSelection()
  {
    if ((isPressed(8192)) || (isPressed(16))) {
      // levelIndex wraps over 0..faceCount, which is 28 entries with the default of 27. When
      // bestScoreMove returns 0, the step is undone using the same wrap.
      int previous = this.levelIndex;
      this.levelIndex -= 1;

      if (this.levelIndex < 0) this.levelIndex = this.faceCount;

      if (bestScoreMove() == 0) {
        this.levelIndex += 1;
        if (this.levelIndex > this.faceCount) this.levelIndex = 0;
      }
      // Images reload only when the index actually changed.
      if (previous != this.levelIndex) {
        loadFaceImages();
        this.cursorSprite.setSprite(0);
        this.cursorSprite.setPose(0);
        this.cursorSprite.setLoop(true);
        return;
      }
    } else if ((isPressed(16384)) || (isPressed(64))) {
      int previous = this.levelIndex;
      this.levelIndex += 1;

      if (this.levelIndex > this.faceCount) this.levelIndex = 0;

      if (bestScoreMove() == 0) {
        this.levelIndex -= 1;
        if (this.levelIndex < 0) this.levelIndex = this.faceCount;
      }
      if (previous != this.levelIndex) {
        loadFaceImages();
        this.cursorSprite.setSprite(0);
        this.cursorSprite.setPose(0);
        this.cursorSprite.setLoop(true);
        return;
      }
    } else if ((isPressed(32)) || (isPressed(65536)) || (isPressed(131072))) {
      this.screenId = 62;
      this.endFlag = true;

      return;
    } else if (isPressed(262144)) {
      releaseCoreImages();
      releaseForScreen(61);

      loadLevel(40);
    }
  }

  /**
   * Confirming starts level 63 with achievement slots 3 and 4 and the pending flag cleared. Key
   * 262144 returns to screen 61.
   */
  private void handleDialogEnd() {
    if ((isPressed(131072)) || (isPressed(65536)) || (isPressed(32))) {
      releaseForScreen(62);
      loadLevel(63);

      this.achievements[3] = 0;
      this.achievements[4] = 0;
      this.hasPending = false;
      resetFifthCounter();
    } else if (isPressed(262144)) {
      this.screenId = 61;
    }
  }

  private void updateFadeIn() {
    // The background fades to white over frames 0..10 and back over frames 11..20; frame 5 gives
    // 5*255/10 = 127.
    if (this.animFrame <= 10)
      GfxUtil.setBackground(this.animFrame * 255 / 10, 16777215);
    else if (this.animFrame <= 20) {
      GfxUtil.setBackground((20 - this.animFrame) * 255 / 10, 16777215);
    }
    if ((this.alphaScale <= 100) && (this.animFrame >= 5)) {
      // alphaScale grows by an integer factor of 1.3 per frame from frame 5 while it is at most
      // 100. Starting from 10 it runs 13, 16, 20, 26, 33, 42, 54, 70, 91, 118 and then stops;
      // starting from 0 it never grows.
      this.alphaScale = (this.alphaScale * 13 / 10);

      // Scale the alpha byte of every entry by 1.3
      for (int alpha = 0; alpha < this.alphaTable.length; alpha++) {
        // An alpha of 64 becomes 64*13/10 = 83. The colour bits are kept, and the new alpha is
        // added back on top.
        int alphaValue = this.alphaTable[alpha] >> 24;
        alphaValue = alphaValue * 13 / 10;

        this.alphaTable[alpha] = (this.alphaTable[alpha] & 0xFFFFFF);

        this.alphaTable[alpha] += (alphaValue << 24);
      }

    }

    this.animFrame += 1;

    // Phase 2 begins after 30 frames.
    if (this.animFrame >= 30)
      this.phase = 2;
  }

  /**
   * Dispatches on phase; phase 5 releases screen 63 and moves to level 4.
   */
  private void updateByState() {
    if (this.phase == 0) {
      slideMenu(true);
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
      slideMenu(false);
    }
    else if (this.phase == 5) {
      releaseForScreen(63);
      initLayout();

      loadLevel(4);
    }
    else if (this.phase == 6) {
      updateFadeIn();
    }
  }

  /**
   * Entries 1..3 of each record index both chStrings and the face files, with the file number one
   * higher (32 gives /face/f33.png). chStrings must be loaded first.
   */
  private void loadFaceImages() {
    this.badges = new Image[3];
    this.faceLabels = new String[3];

    this.faceLabels[0] = this.chStrings[LevelTable.records[this.levelIndex][1]];

    this.faceLabels[1] = this.chStrings[LevelTable.records[this.levelIndex][2]];
    this.faceLabels[2] = this.chStrings[LevelTable.records[this.levelIndex][3]];

    try {
      this.badges[0] = Image.createImage(new StringBuffer().append("/face/f").append(1 + LevelTable.records[this.levelIndex][1]).append(".png").toString());
      this.badges[1] = Image.createImage(new StringBuffer().append("/face/f").append(1 + LevelTable.records[this.levelIndex][2]).append(".png").toString());
      this.badges[2] = Image.createImage(new StringBuffer().append("/face/f").append(1 + LevelTable.records[this.levelIndex][3]).append(".png").toString());

      if (this.dividerImage == null)
        this.dividerImage = Image.createImage("/ui/facewaku.png");
    }
    catch (IOException ex)
    {
      IOException error = ex;
      error.printStackTrace();
    }
  }
}
