package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, GameConstants,ActionHandler {
	public boolean loaded,needsRedraw;
	public long blinkTimer;
	public long lastTime;
	public String hintTexts[]=new String[2];
	public Image iconImages[]=new Image[2];
	public GameEngine game;
	public Image backA,backB,boxImage,backImage;
	public int frameCount2;
	public Image hintImage,wakuImage,cursorImage;
	public int menuIndex = 0;
	public Image arrowImage2,gaugeImage,bgBox,arrowImage3;
	public Image sidelineImages[];
	public byte cellRow,cellDepth,cellCol;
	public int cellIndex;
	public Image logoImage,hudImage,cardsImage;
	public FrameAnimator menu;
	public TransitionEffect transition;
	public FadingSprite sprites[];
	public int animFrame;
	public Image bottomWordsImage;
	public int[][] grid;
	public Image groundImage;
	public int alphaTable[];
	public int alphaScale;
	public int page = 0;
	public static Image copyImage, logoImage2;
	public GlyphFont bigFont,charMenu,bigFont2,font;
	public int[] optionValues;
	public Image helpImage, helpItemsImage;
	public String[] levelTexts;
	public int[] flags;
	public byte[] flags2;
	public Image buhuaImage;
	public int[] offsetBounds;
	public String[] dialogTexts1;
	public int dialogY1;
	public String[] bottomTextLines;
	public int bottomTextOffset;
	public byte phase, battleCursor;
	public int animStep,timer,levelIndex;
	public int[] layerY;
	public int countdown;
	public String levelTitle;
	public int delayCounter;
	public byte cursorDir;
	public boolean confirmed;
	public int[][] pieces, rowsA, finalRankTable, moveDeltas;
	public int baseValue,bitsPerPixel,cellSize;
	public int cursor2;
	public int[] faceUnlocked;
	public String[] dialogTexts, labelTexts;
	public int[][] tileIds;
	public byte[][][] tileData;
	public int screenId=21;
	private void initLayout() {
		confirmed = true;
		cursorDir = -1;
		pieces=new int[4][2];
		pieces[0][0]=GameTables.records[levelIndex][6];
		pieces[0][1]=-1;
		pieces[1][0]=GameTables.records[levelIndex][7];
		pieces[1][1]=GameTables.records[levelIndex][1];
		pieces[2][0]=GameTables.records[levelIndex][7];
		pieces[2][1]=GameTables.records[levelIndex][2];
		pieces[3][0]=GameTables.records[levelIndex][7];
		pieces[3][1]=GameTables.records[levelIndex][3];
		baseValue = GameTables.records[levelIndex][5];
		bitsPerPixel = baseValue;
		tileIds=new int[4][2];
		tileIds[0][0]=GameTables.rows[levelIndex][0];
		tileIds[0][1]=GameTables.rows[levelIndex][1];
		tileIds[1][0]=GameTables.rows[levelIndex][2];
		tileIds[1][1]=GameTables.rows[levelIndex][3];
		tileIds[2][0]=GameTables.rows[levelIndex][4];
		tileIds[2][1]=GameTables.rows[levelIndex][5];
		tileIds[3][0]=GameTables.rows[levelIndex][6];
		tileIds[3][1]=GameTables.rows[levelIndex][7];
		tileData=new byte[4][4][2];
		// The upper bound comes from classifyCell, which is 3 for listed or -1 entries and 2
		// otherwise.
		tileData[0]=PatternTable.cells[tileIds[0][0]][randomBetween(1, classifyCell(pieces[0][0]))];
		tileData[1]=PatternTable.cells[tileIds[1][0]][randomBetween(1, classifyCell(pieces[1][0]))];
		tileData[2]=PatternTable.cells[tileIds[2][0]][randomBetween(1, classifyCell(pieces[2][0]))];
		tileData[3]=PatternTable.cells[tileIds[3][0]][randomBetween(1, classifyCell(pieces[3][0]))];
		cellSize = 8;
		moveDeltas=new int[4][2];
		rowsA=new int[4][2];
		// Copies values element by element, so sorting rowsA swaps its own row arrays and leaves
		// pieces in its original order.
		for(int i=0;i<rowsA.length;i++){
			for(int j=0;j<rowsA[0].length;j++){
				rowsA[i][j]=pieces[i][j];
			}
		}
		// Bubble sort on column 0, largest first. It swaps only on strict "<", so tied rows keep
		// their order from pieces. Keys 5,9,9,2 become 9,9,5,2.
		for(int i=0;i<rowsA.length-1;i++){
			for(int j=0;j<rowsA.length-1;j++){
				if(rowsA[j][0]<rowsA[j+1][0]){
					int temp[]=rowsA[j];
					rowsA[j]=rowsA[j+1];
					rowsA[j+1]=temp;
				}
			}
		}
		// A second value copy, so later changes to rowsA rows leave the final ranking unchanged.
		finalRankTable=new int[4][2];
		for(int i=0;i<finalRankTable.length;i++){
			for(int j=0;j<finalRankTable[0].length;j++){
				finalRankTable[i][j]=rowsA[i][j];
			}
		}
	}
	/**
	 * Both layers step by half of SLIDE_PARAMS[5][2] and are then clamped. The clamp makes the
	 * exact-equality phase checks reachable even when the step does not divide the distance.
	 */
	private void slideMenu(boolean b) {
		if (b) {
			if(layerY[1]<0){
				layerY[1]+=SLIDE_PARAMS[5][2]>>1;
			}
			if(layerY[1]>0){
				layerY[1]=0;
			}
			if(layerY[0]>261){
				layerY[0]-=SLIDE_PARAMS[5][2]>>1;
			}
			if(layerY[0]<261){
				layerY[0]=261;
			}
			if(layerY[0]==261){
				phase=1;
			}
		}else{
			if(layerY[1]>SLIDE_PARAMS[5][0]){
				layerY[1]-=SLIDE_PARAMS[5][2]>>1;
			}
			if(layerY[1]<SLIDE_PARAMS[5][0]){
				layerY[1]=SLIDE_PARAMS[5][0];
			}
			if(layerY[0]<320){
				layerY[0]+=SLIDE_PARAMS[5][2]>>1;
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
	 * Builds the title from label pieces. Index 12 uses labels 58,69,62,59. Index 25 uses
	 * 58,61,69,65,59 (tens digit at 60+2-1). Index 19 appends no units label.
	 */
	private void buildLevelTitle() {
		if(levelIndex<10){
			levelTitle=new StringBuffer().append(labelTexts[58]).append(labelTexts[60+levelIndex]).append(labelTexts[59]).toString();
		}else if(levelIndex>=10&&levelIndex<19){
			levelTitle=new StringBuffer().append(labelTexts[58]).append(labelTexts[69]).append(labelTexts[60+levelIndex%10]).append(labelTexts[59]).toString();
		}else if(levelIndex==19){
			levelTitle=new StringBuffer().append(labelTexts[58]).append(labelTexts[61]).append(labelTexts[69]).append(labelTexts[59]).toString();
		}else if(levelIndex>19){
			levelTitle=new StringBuffer().append(labelTexts[58]).append(labelTexts[60+levelIndex/10-1]).append(labelTexts[69]).append(labelTexts[60+levelIndex%10]).append(labelTexts[59]).toString();
		}
	}
	private void fadeGlow(boolean b) {
		int temp;
		if(b){
			if(countdown<120){
				countdown+=SLIDE_PARAMS[5][2]>>1;
				return;
			}
			if(countdown>=120){
				// Counts calls made while blinkTimer/500 is odd. Only the first such count
				// (exactly 1) sets up the fade, so the setup runs once.
				if((blinkTimer/500)%2!=0){
					delayCounter++;
				}
				if(delayCounter==1){
					phase=6;
					animFrame=0;
					alphaScale=8;
					// The pixels are read once and the image reference is dropped, so only the
					// ARGB array stays in memory. Each alpha is cut to 8/100; an alpha of 100
					// becomes 8.
					if(alphaTable==null){
						try {
							groundImage=Image.createImage("/op/2.png");
							alphaTable=new int[groundImage.getWidth()*groundImage.getHeight()];
							groundImage.getRGB(alphaTable, 0, groundImage.getWidth(), 0, 0, groundImage.getWidth(), groundImage.getHeight());
							groundImage=null;
							for(int i=0;i<alphaTable.length;i++){
								temp=(alphaTable[i]>>24)*8/100;
								alphaTable[i]=(alphaTable[i]&0xffffff)+(temp<<24);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					GfxUtil.setBackground(0, 0xffffff);
				}
			}
		}else{
			if(alphaTable==null){
				phase=3;
				delayCounter=0;
			}
			// Integer 9/10 decay takes alphaScale from 8 down 7,6,5,4,3,2,1,0, which is eight
			// steps. The next call frees the table and the call after that moves to phase 3.
			if(alphaScale>0){
				alphaScale=alphaScale*9/10;
				for(int i=0;i<alphaTable.length;i++){
					temp=(alphaTable[i]>>24)*9/10;
					alphaTable[i]=(alphaTable[i]&0xffffff)+(temp<<24);
				}
			}else{
				alphaTable=null;
			}
		}
	}
	
	private void countBlink() {
		// Phase 4 starts when the count reaches exactly 20. Any other value leaves the phase
		// unchanged.
		if((blinkTimer/500)%2!=0){
			delayCounter++;
		}
		if(delayCounter==20){
			phase=4;
		}
	}

	private void updateState() {
		if(phase==0){
			scrollPanel(true,1);
		}
		scrollBottomText();
		if(phase==1){
			try {
				// The logo images are static and loaded only if absent. Phase 2 clears them again.
				if (logoImage2 == null) {
					logoImage2 =Image.createImage("/tl/sega.png");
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
			logoImage2=null;
			copyImage=null;
			// levelIndex is reset after loadLevel, so the level load does not see the zeroed
			// value.
			loadLevel(61);
			levelIndex=0;
		}
	}

	private void resetSelection() {
			cursor2 = 0;
			screenId = 200;
			BgmManager.getInstance().clearBgm();
			// Remembers the state to return to. While the game is in state 8 its resumeState is
			// saved instead, so resuming does not land back in state 8.
			if(game.state!=8){
				frameCount2=game.state;
			}else{
				frameCount2 = game.resumeState;
			}
	}
	private void handleMenuKeys() {
		GfxUtil.setBackground(0x80, 0);
		if (isPressed(4096) || isPressed(4)) {
			cursor2--;
			// cursor2 wraps within 0..3 in both directions.
			if (cursor2 < 0) {
				cursor2 = 3;
			}
		} else if (isPressed(32768) || isPressed(256)) {
			cursor2++;
			if (cursor2 > 3) {
				cursor2 = 0;
			}
		} else if (isPressed(262144)) {
			screenId = 4;
			if(game != null){
				game.resumeTime = System.currentTimeMillis();
			}
			game.setState(frameCount2);
			// Music restarts only when the first option value is 0.
			if(optionValues[0]==0){
				BgmManager.getInstance().playBgm(2,true);
			}
		} else if (isPressed(131072) || isPressed(65536)	|| isPressed(32)) {
			if (cursor2 == 0) {
				screenId = 4;
				game.setState(frameCount2);
				if(optionValues[0]==0){
					BgmManager.getInstance().playBgm(2,true);
				}
			} else if (cursor2 == 1) {
				screenId = 201;
			} else if (cursor2 == 2){
					// Collects garbage and pauses briefly before loading the help font and images.
					// Each is loaded only if still null.
					System.gc();
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}			
					try {
						if(bigFont2==null){
							bigFont2=new GlyphFont("/bmf/words.bmf", "fan");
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
			}else if(cursor2==3){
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

	private void handleHelpKeys() {
		if (isPressed(131072) || isPressed(65536) || isPressed(32)) {
			System.gc();
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
			releaseForScreen(4);
			loadLevel(40);
			// Picks the start entry from confirmed and from achieved bit 0.
			if(confirmed){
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

	private void enterMenuState() {
		moveSelectionWrap(2);
		handleMenuChoice(2);
	}
	private void onSkipKey() {
		if (isPressed(262144)  ||isPressed(32768)) {
			if(game != null){ 
				game.resumeTime = System.currentTimeMillis();
			}
			screenId = 4;
		}
	}
	private void onConfirmKey() {
		if (isPressed(262144) || isPressed(4096)) {
			if (game != null) {
				game.resumeTime = System.currentTimeMillis();
			}
			screenId = 4;
		}
	}


	private void updateCursor(){
			if (isPressed(8192) || isPressed(16)) {
				// Stepping left past depth 0 of row 1 wraps to depth 4 of row 0. Row 0 stops at
				// depth 0.
				if(cellRow==1){
					if(cellDepth==0){
						cellRow=0;
						cellDepth=4;
					}else{
						cellDepth--;
					}
				}else if(cellRow==0){
					if(cellDepth>0){
						cellDepth--;
					}
				}
			} else if (isPressed(16384) || isPressed(64)) {
				// Stepping right past depth 4 of row 0 continues at depth 0 of row 1. Row 1 stops
				// at depth 4.
				if(cellRow==0){
					if(cellDepth==4){
						cellRow=1;
						cellDepth=0;
					}else{
						cellDepth++;
					}
				}else if(cellRow==1){
					if(cellDepth<4){
						cellDepth++;
					}
				}
			} else if (isPressed(4096) || isPressed(4)) {
				// Columns clamp to 0..3 and never wrap.
				if(cellCol>0){
					
					cellCol--;
				}
			} else if (isPressed(32768) || isPressed(256)) {
				if(cellCol<3){
					cellCol++;
				}
			}
	}
	private void checkItemAction() {
		// Grid of 2 rows by 4 columns by 5 depths, so the range is 0..39. Row 1, column 2, depth 3
		// gives 20+10+3=33.
		cellIndex=cellRow*20+cellCol*5+cellDepth;
		// Only cells whose faceUnlocked entry is exactly 1 can be opened.
		if((isPressed(32) || isPressed(65536) || isPressed(131072))&&faceUnlocked[cellIndex]==1){
			releaseForScreen(50);
			loadLevel(51);
		}
	}

	/**
	 * Returns 3 when index is -1 or appears in GameTables.indexes, otherwise 2.
	 */
	private static int classifyCell(int index) {
		int kind=0;
		for (int k=0;k<GameTables.indexes.length;k++) {
			if (GameTables.indexes[k] == index) {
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
	private void drawBackground2(Graphics g){
		GfxUtil.drawImage(g, bgBox, 120, 160, 3, 0);
	}
	private void drawMainScreen(Graphics g) {
		drawBackground2(g);
		drawCells(g,faceUnlocked);
		drawCursor(g);
		drawPointer(g);
        drawBorder(g, 0, 234);
		drawLabel(g, faceUnlocked);
		drawTopBanner(g);
	}
	private void drawMenuScreen2(Graphics g){
		drawBackground2(g);
		drawPanelB(g);
		drawOptionButtons(g);
		drawSideLabels(g);
		drawTopBanner(g);
	}
	private void drawOptionButtons(Graphics g){
		// Option rows are 40 pixels apart, starting at y=92.
		GfxUtil.drawImage(g, arrowImage2,  49, 92 +  40*menuIndex, 0, 4096);
		GfxUtil.drawImageRegion(g,  84, 92 +  40*menuIndex+5, cursorImage, 0, 0, cursorImage.getWidth(), cursorImage.getHeight(), 0);
	}

	private void drawSideLabels(Graphics g){
		for(byte i=0;i<4;i++){
			GfxUtil.drawStyledText(g, dialogTexts[17+i], 69,  92+40*i, 2, 20);
		}
		// flags2[1] and flags2[3] share the same text base of 24.
		GfxUtil.drawStyledText(g, dialogTexts[21+flags2[0]], 178, 92, 2,24);
		GfxUtil.drawStyledText(g, dialogTexts[24+flags2[1]], 178, 132, 2,24);
		GfxUtil.drawStyledText(g, dialogTexts[26+flags2[2]], 178, 172, 2,24);
		GfxUtil.drawStyledText(g, dialogTexts[24+flags2[3]], 178, 212, 2,24);
	}
    private void drawLevelScreen(Graphics g) {
		drawBackground(g);
		drawBackLayers(g);
        drawLevelBoard(g);
	}

    private void drawLevelBoard(Graphics g) {
        // Card stats appear only during phase 1.
        if (phase == 1) {
			drawCardStats(g,10,pieces);
        }
    }
    private void drawMessageScreen(Graphics g){
    	drawBackground2(g);
    	drawTopBanner(g);
    	GfxUtil.drawBackground(g);
    	drawTitleLogo(g);
    	drawConfirmText(g);
    }
    private void drawConfirmScreen(Graphics g){
    	drawBackground2(g);
    	drawTopBanner(g);
    	GfxUtil.drawBackground(g);
    	drawTitleLogo(g);
    	GfxUtil.drawStyledText(g, "\u662f\u5426\u8fdb\u5165\u6559\u5b66\uff1f",120,153,2,17);
    	drawChoiceButtons(g,true,true,3);
    }
    private void drawConfirmText(Graphics g){
    	GfxUtil.drawStyledText(g, dialogTexts[11],120,153,2,17);
    	drawChoiceButtons(g,true,true,2);
    }
    private static void drawIconIf20(Graphics g, Image image, int idx, boolean sub) {
        // Draws only for index 20 when sub is false, using the source row at 5*14=70.
        if (idx == 20&&!sub) {
            GfxUtil.drawImageRegion(g, 212, 306, image, 0, 14 * 5, 28, 14, 0);
        }
    }
    
    private void drawPanelScreen(Graphics g) {
		drawBackground2(g);
		drawTopBar(g);
		// Dialog text is drawn only when the top bar sits at offset 0.
		if (offsetBounds[0] == 0) {
			drawFrame(g);
			drawDialogOne(g);
		}
		drawIconIf20(g, hintImage, 20, false);
	}
    private void drawPanelNoHud(Graphics g) {
		drawBackground2(g);
		drawTopBar(g);
		if (offsetBounds[0] == 0) {
			drawFrame(g);
			drawDialogTwo(g);
		}
	}
    private void drawPauseScreen(Graphics g, int kind) {
		GfxUtil.drawBackground(g);
		drawSlots(g);
		if (kind == 1) {
			drawMenuItems2(g);
		} else if(kind==2){
			drawReturnPrompt(g);
		}else if(kind==3){
			drawOptionDialog(g);
		}
	}
    private void drawReturnPrompt(Graphics g){
    	GfxUtil.drawStyledText(g, "\u8fd4\u56de\u6e38\u620f\u9009\u62e9\u83dc\u5355\uff1f", 120,107,6,17);
    	drawChoiceButtons(g,true,true,4);
    }
    private void drawOptionDialog(Graphics g){
    	// backImage is sliced into 8 equal columns. Labels span two columns, and values use column
    	// 3+optionValues[0] or 5+optionValues[1]. A 256-pixel strip gives 32-pixel cells.
    	int width=backImage.getWidth()/8;
    	GfxUtil.drawImageRegion(g,  84, 84, boxImage, 0, 72, 72, 18, 0);
    	GfxUtil.drawImage(g,cursorImage,  120, 84+23*(2+menuIndex)+5, 17, 0);
    	GfxUtil.drawImageRegion(g,  60, 130, backImage, 0, 0, width*2, width, 0);
    	GfxUtil.drawImageRegion(g,  165, 130, backImage, width*(3+optionValues[0]), 0, width, width, 0);
    	GfxUtil.drawImageRegion(g,  60, 153, backImage, width, 0, width*2, width, 0);
    	GfxUtil.drawImageRegion(g,  165, 153, backImage, width*(5+optionValues[1]), 0, width, width, 0);
    	drawChoiceButtons(g,true,true,4);
    }

    private void drawSprites(Graphics g) {
		drawBackground(g);
		game.players[0].draw(g, (byte)0, backA, backB);
		game.players[1].draw(g, (byte)1, backA, backB);
		game.players[2].draw(g, (byte)2, backA, backB);
		game.players[3].draw(g, (byte)3, backA, backB);
		drawTopBanner(g);
	}
    private void drawScoreScreen(Graphics g) {
		drawBackground(g);
		drawCardStats(g,16,rowsA);
		GfxUtil.drawBitmapText(g,game.roundLabel(),120,78,font,17);
		drawTopBanner(g);
	}
	private void drawTitleLogo(Graphics g) {
		GfxUtil.drawImage(g, arrowImage3, 120, 160, 3, 0);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 107, 40, 0);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 107, 36, 8192);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 213, 24, 16384);
        GfxUtil.drawImage(g, sidelineImages[0], 120, 213, 20, 24576);
        GfxUtil.drawImage(g, sidelineImages[1], 33, 160, 40, 0);
        GfxUtil.drawImage(g, sidelineImages[1], 33, 160, 24, 16384);
        GfxUtil.drawImage(g, sidelineImages[1], 207, 160, 36, 8192);
        GfxUtil.drawImage(g, sidelineImages[1], 207, 160, 20, 24576);
    }

    private void drawMenuItems2(Graphics g){
    	// boxImage rows are 18 pixels high. The column at x=0 holds the highlighted look and the
    	// column at x=72 the normal one. Row 0 is the header.
    	GfxUtil.drawImageRegion(g, 84, 84, boxImage, 0, 0, 72, 18, 0);
    	if(cursor2==0){
    		GfxUtil.drawImage(g, cursorImage, 120, 107+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 107, boxImage, 0, 18, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 107, boxImage, 72, 18, 72, 18, 0);
    	}
    	if(cursor2==1){
    		GfxUtil.drawImage(g, cursorImage, 120, 130+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 130, boxImage, 0, 36, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 130, boxImage, 72, 36, 72, 18, 0);
    	}
    	if(cursor2==2){

	    	GfxUtil.drawImage(g, cursorImage, 120, 153+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 153, boxImage, 0, 54, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 153, boxImage, 72, 54, 72, 18, 0);
    	}
    	if(cursor2==3){

	    	GfxUtil.drawImage(g, cursorImage, 120, 176+5, 17, 0);
	   		GfxUtil.drawImageRegion(g, 84, 176, boxImage, 0, 72, 72, 18, 0);
    	}else{
	   		GfxUtil.drawImageRegion(g, 84, 176, boxImage, 72, 72, 72, 18, 0);
    	}
    	drawChoiceButtons(g,true,true,4);
    }
    

    private void drawTopBar(Graphics g) {
		// Two 52-pixel bands from wakuImage, each placed at its own offset.
		GfxUtil.drawImageRegion(g,  0, offsetBounds[0],  wakuImage, 0, 0, 240, 52, 0);
		GfxUtil.drawImageRegion(g,  0, offsetBounds[1],  wakuImage, 0, 52, 240, 52, 0);
	}
    
    private void drawTextBlock(Graphics g, String[] lines, int y) {
        // Restores the full 240x320 clip afterwards, so later drawing is not cut to the text area.
        g.setClip(UI_CLIP[0], UI_CLIP[1], UI_CLIP[2], UI_CLIP[3]);
        if (lines!= null) {
            if (screenId == 64) {
                GfxUtil.drawLines(g, lines, 120, y, 3, 17);
            } else {
                GfxUtil.drawLines(g, lines, 120, y, 2, 17);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    private void drawDialogOne(Graphics g) {
        drawTextBlock(g, dialogTexts1,  dialogY1);
    }

    private void drawDialogTwo(Graphics g) {
        drawTextBlock(g, bottomTextLines,  bottomTextOffset);
    }

}
