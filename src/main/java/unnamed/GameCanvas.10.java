package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, GameConstants, ActionHandler {
	public boolean needsRedraw;

	public boolean loaded;

	public long blinkTimer;

	public Image backB;

	public Image bottomImage;

	public Image arrowImage1;

	public Image dividerImage;

	public Image arrowImage2;

	public Image[] pieceImages;

	public Image boardImage;

	public Image arrowImage3;

	public Image[] sidelineImages;

	public Image arrowImage4;

	public Image charKuang1Image;

	public Image cellImage;

	public byte cellRow;

	public byte cellDepth;

	public byte cellCol;

	public int cellIndex;

	public Image cardsImage;

	public int animFrame;

	public int[] alphaTable;

	public TextFont bigFont2;

	public TextFont font;

	public Image iconA;

	public Image aboutImage;

	public int listCursor;

	public Image aboutBackground;

	public int[] optionValues;

	public Image helpImage;

	public Image helpItemsImage;

	public String[] helpTexts;

	public int labelCount;

	public Tile[] cells;

	public Tile[] altCells;

	public Image gaugeImage;

	public byte phase;

	public int timer;

	public int levelIndex;

	public int faceSelectionStep;

	public int faceCount = 27;

	public Image[] bgLayers;

	public int[] layerY;

	public int countdown;

	public String levelTitle;

	public byte cursorDir;

	public Image[] badges;

	public String[] faceLabels;

	public String[] chStrings;

	public String[] labelTexts;

	public String[] buttonTexts;

	public SpriteAnimator[] flagSprites;

	public SpriteAnimator cursorSprite;

	public Image fightingImage;

	private void drawFrame(Graphics graphics) {
		GfxUtil.fillRect(graphics, 25, 89, 190, 156, 10983832);
		GfxUtil.drawImageRegion(graphics, 15, 75, gaugeImage, 0, 0, 81, 15, 0);
		for (byte index = 0; index < 5; ++index) {
			GfxUtil.drawImageRegion(graphics, 15, (90 + (28 * index)),
					gaugeImage, 0, 15, 10, 28, 0);
		}
		// The five tiles from y 90 end at 230. The sixth, at 220, overlaps the fifth so the column
		// reaches the bottom cap drawn at 245.
		GfxUtil.drawImageRegion(graphics, 15, 220, gaugeImage, 0, 15, 10, 28, 0);
		GfxUtil.drawImageRegion(graphics, 15, 245, gaugeImage, 0, 43, 81, 5, 0);
		// The right column repeats the left one at x 144/215 with transform 8192.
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

	private void drawMainScreen2(Graphics graphics) {
		drawBackground2(graphics);

		drawMapSprites(graphics);

		drawCurtain(graphics);

		drawHeader(graphics);

		drawBadges(graphics);

		GfxUtil.drawImage(graphics, bottomImage, 120, 320, 33, 0);

	}

	/**
	 * badges needs at least 3 entries. They sit at x 60, 120 and 180, with the divider one pixel
	 * above each.
	 */
	private void drawBadges(Graphics graphics) {
		if (badges == null || faceLabels == null)
			return;
		for (int index = 0; index < 3; ++index) {
			if (badges[index] != null) {
				GfxUtil.drawImage(graphics, badges[index],
						(1 + index) * 60, 10, 17, 0);
				GfxUtil.drawImage(graphics,
						dividerImage, ((1 + index) * 60), 9, 17,
						0);
			}
		}
	}

	private void drawMapSprites(Graphics graphics) {
		int offsetX = 0;
		int offsetY = 0;
		// Both loops run to faceCount inclusive, so MapLayout.points and flagSprites need
		// faceCount + 1 entries (28 with the default 27). Faces not yet achieved are shown only up
		// to faceSelectionStep.
		for (byte index = 0; index <= faceCount; ++index) {
			int x = MapLayout.points[index][0], y = MapLayout.points[index][1];

			if (index == levelIndex)
				continue;
			if (getAchievedBit(index) > 0) {
				flagSprites[index].drawFrame(graphics, x , y );
			} else {
				if (index > faceSelectionStep)
					continue;
				GfxUtil.drawImage(graphics, fightingImage, x ,
						y , 3, 0);
			}
		}
		// The current level's cursor is drawn last so it stays on top.
		for (byte index = 0; index <= faceCount; ++index) {
			int x = MapLayout.points[index][0], y = MapLayout.points[index][1];

			if (index == levelIndex) {
				cursorSprite.drawFrame(graphics, x , y  );
			}
		}
	}

	private void drawHeader(Graphics graphics) {
		GfxUtil.drawImage(graphics, gaugeImage, 78, 256, 0, 0);
		GfxUtil.drawImage(graphics, gaugeImage, 159, 256, 0, 8192);
		// Level names start at labelTexts[2]. With 28 levels they fill indexes 2..29, which is why
		// drawTitle's texts start at 30.
		GfxUtil.drawStyledText(graphics,
				labelTexts[2 + levelIndex], 159, 275, 2, 17);
		GfxUtil.drawImage(graphics, arrowImage2, 103, 278, 17,
				28672);
		GfxUtil.drawImage(graphics, arrowImage2, 215, 278, 17,
				4096);
	}

	private void drawSecondScreen(Graphics graphics) {
		drawBackground2(graphics);
		drawFrame(graphics);
		drawTitle(graphics);

		drawBadges(graphics);


		GfxUtil.drawImage(graphics, bottomImage, 120, 320, 33, 0);

	}

	private void drawTitle(Graphics graphics) {
		// Titles start at labelTexts[30], one per level, and are wrapped against TEXT_BOX[2].
		GfxUtil.drawLines(graphics,
				GfxUtil.wrapText(labelTexts[30 + levelIndex],
						GameConstants.TEXT_BOX[2]), 120, GameConstants.TEXT_BOX[1],
				2, 17);
	}

	private void drawMessage(Graphics graphics) {
		if (phase == 6 && levelTitle != null) {
			// The background is repainted only for frames 0..20. After that, earlier frames stay
			// under the overlay.
			if (animFrame >= 0 && animFrame <= 20)
				GfxUtil.drawBackground(graphics);
			if (alphaTable != null && animFrame >= 5) {
				// The overlay is 234 x 167 pixels at (5, 54) with alpha processing, so alphaTable
				// needs at least 234 * 167 = 39078 ints. It appears from animFrame 5 on.
				graphics.drawRGB(alphaTable,0,234, 5, 54, 234, 167, true);
			}
			GfxUtil.drawStyledText(graphics,
					levelTitle, countdown, 140, 1, 17);
			GfxUtil.drawStyledText(graphics,
					labelTexts[2 + levelIndex], countdown, 180, 1,
					17);
		} else if (phase == 2) {
			if (alphaTable != null && animFrame >= 5) {
				graphics.drawRGB(alphaTable,0,234, 5, 54, 234, 167, true);
			}
		}
	}

	private void drawPlayScreen(Graphics graphics) {
		drawBackground(graphics);

		drawMessage(graphics);

		drawBackLayers(graphics);

		// The hint text is drawn after the back layers so it stays above them.
		drawHint(graphics);


		drawStats(graphics);

	}

	private void drawBackLayers(Graphics graphics) {
		GfxUtil.drawImage(graphics, bgLayers[0], 0,
				layerY[0], 0, 0);
		GfxUtil.drawImage(graphics, bgLayers[1], 0,
				layerY[1], 0, 0);
	}

	private void drawHint(Graphics graphics) {
		if (levelTitle == null)
			return;
		if (phase != 1 && phase != 2)
			return;
		GfxUtil.drawStyledText(graphics,
				levelTitle, countdown, 140, 1, 17);
		GfxUtil.drawStyledText(graphics,
				labelTexts[2 + levelIndex], countdown, 180, 1,
				17);
	}

	private void drawStats(Graphics graphics) {
		if (phase == 3) {
			// The level record supplies labels from columns 1..3 and values from columns 6 and 7.
			// The first row has no label (-1).
			drawCard(graphics, 10, -1, LevelData.records[levelIndex][1], LevelData.records[levelIndex][2],
					LevelData.records[levelIndex][3], LevelData.records[levelIndex][6],
					LevelData.records[levelIndex][7],
					LevelData.records[levelIndex][7],
					LevelData.records[levelIndex][7]);
		}
	}

	private void drawPanelA(Graphics graphics) {
		// The image is loaded on first use. If loading fails it stays null and is retried on the
		// next call. drawPanelB and drawBorder read it without loading it, so this method must
		// have run before them.
		if (arrowImage3 == null) {
			try {
				arrowImage3 = Image.createImage("/ui/kuang.png");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		GfxUtil.drawImageRegion(graphics, 33, 66, arrowImage3, 0, 0,
				174, 99, 0);
		GfxUtil.drawImageRegion(graphics, 33, 125, arrowImage3, 0, 7,
				174, 99, 0);
	}

	private void drawPanelB(Graphics graphics) {
		GfxUtil.drawImageRegion(graphics, 33, 66, arrowImage3, 0, 0,
				174, 99, 0);
		GfxUtil.drawImageRegion(graphics, 33, 155, arrowImage3, 0, 7,
				174, 99, 0);
	}

	private void drawSlotsA(Graphics graphics) {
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
	 * Same layout as drawSlotsA, but the sides get 50 + 33 px of filler instead of 3 + 50. This
	 * puts the bottom pieces 30 px lower.
	 */
	private void drawSlotsB(Graphics graphics) {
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

	private void drawSlots(Graphics graphics) {
		drawSlotsA(graphics);
		drawPanelA(graphics);
	}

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
			if (cursorDir == 2) {
				GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 0,
						109, 22, 0);
			} else {
				GfxUtil.drawImageRegion(graphics, 65, 73, cardsImage, 0, 22,
						109, 22, 0);
			}
			break;
		case 16:
			break;
		// Any other kind indexes buttonTexts directly, so it must be a valid index there. Kind 16
		// draws no header.
		default:
			GfxUtil.drawStyledText(graphics, buttonTexts[kind], 120,
					78, 2, 17);
			break;
		}

		// A label of -1 shows buttonTexts[9] instead of indexing chStrings.
		GfxUtil.drawBitmapText(graphics, (label1 == -1 ? buttonTexts[9]
				: chStrings[label1]), 49, 128, font, 0);
		GfxUtil.drawBitmapText(graphics, (label2 == -1 ? buttonTexts[9]
				: chStrings[label2]), 49, 153, font, 0);
		GfxUtil.drawBitmapText(graphics, (label3 == -1 ? buttonTexts[9]
				: chStrings[label3]), 49, 178, font, 0);
		GfxUtil.drawBitmapText(graphics, (label4 == -1 ? buttonTexts[9]
				: chStrings[label4]), 49, 203, font, 0);

		// Kind 15 moves the value column 14 px left and prefixes "+" on values of zero or more.
		// Negative values already carry their "-".
		int shift = 0;
		if (kind == 15)
			shift = -14;
		if (kind == 15 && value1 >= 0) {
			GfxUtil.drawBitmapText(graphics, new StringBuffer("+").append(
					value1).toString(), 147 + shift, 128, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					new StringBuffer().append(value1).toString(),
					147 + shift, 128, font, 0);
		}
		if (kind == 15 && value2 >= 0) {
			GfxUtil.drawBitmapText(graphics, new StringBuffer("+").append(
					value2).toString(), 147 + shift, 153, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					new StringBuffer().append(value2).toString(),
					147 + shift, 153, font, 0);
		}
		if (kind == 15 && value3 >= 0) {
			GfxUtil.drawBitmapText(graphics, new StringBuffer("+").append(
					value3).toString(), 147 + shift, 178, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					new StringBuffer().append(value3).toString(),
					147 + shift, 178, font, 0);
		}
		if (kind == 15 && value4 >= 0) {
			GfxUtil.drawBitmapText(graphics, new StringBuffer("+").append(
					value4).toString(), 147 + shift, 203, font, 0);
		} else {
			GfxUtil.drawBitmapText(graphics,
					new StringBuffer().append(value4).toString(),
					147 + shift, 203, font, 0);
		}
	}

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
					if (timer >= 15) {
						GfxUtil.drawBitmapText(graphics,
								(start[row][1] == -1 ? buttonTexts[9]
										: chStrings[start[row][1]]), 49,
								(78 + (25 * (2 + col))), font, 0);
						// After the slide, the value moves from the start value toward the goal:
						// start + (goal - start) * (timer - 15) / 15. It reaches the goal value at
						// timer 30.
						GfxUtil.drawBitmapText(graphics,
								new StringBuffer().append(
										start[row][0]
												+ ((goal[col][0] - start[row][0])
														* (timer - 15) / 15))
										.toString(), 147,
								(78 + (25 * (2 + col))), font, 0);
					} else {
						// The row slides from slot row to slot col over timer 0..15. For row 3 to
						// col 1, y goes from 203 at timer 0 to 153 at timer 15. The product is
						// formed before the division, so each step truncates.
						GfxUtil.drawBitmapText(graphics,
								(start[row][1] == -1 ? buttonTexts[9]
										: chStrings[start[row][1]]), 49,
								(78 + (25 * (2 + row))
										+ (25 * (col - row) * timer / 15)),
								font, 0);
						GfxUtil.drawBitmapText(graphics, new StringBuffer()
								.append(start[row][0]).toString(), 147,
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
		GfxUtil.drawImage(graphics, charKuang1Image, x, y, 0, 0);
	}

	private void drawCursor(Graphics graphics) {
		// The cursor sits at the cell pitch of drawCells (38 x 56). For cellDepth 2 and cellCol 1,
		// the corners go at x 101/120 and y 60/88.
		GfxUtil.drawImage(graphics, cellImage, (25 + 38 * cellDepth),
				(4 + 56 * cellCol), 0, 0);
		GfxUtil.drawImage(graphics, cellImage, 44 + 38 * cellDepth,
				(4 + 56 * cellCol), 0, 8192);
		GfxUtil.drawImage(graphics, cellImage, (25 + 38 * cellDepth),
				(32 + 56 * cellCol), 0, 16384);
		GfxUtil.drawImage(graphics, cellImage, 44 + 38 * cellDepth,
				(32 + 56 * cellCol), 0, 24576);
	}

	/**
	 * flags holds two pages of 20: cellRow 0 uses 0..19 and cellRow 1 uses 20..39. Any other
	 * cellRow falls back to page 0. The grid is 5 columns 38 px apart and 4 rows 56 px apart (y 4,
	 * 60, 116, 172).
	 */
	private void drawCells(Graphics graphics, int[] flags) {
		int offset = 0;

		if (cellRow == 0) {
			offset = 0;
		} else if (cellRow == 1) {
			offset = 20;
		}
		for (byte slot = 0; slot < 5; ++slot) {
			if (flags[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, pieceImages[slot + offset],
						25 + 38 * slot, 4, 0, 0);
				drawSelectBox(graphics, 25 + 38 * slot, 4);
			} else {
				GfxUtil.drawImage(graphics, boardImage, (25 + 38 * slot), 4, 0,
						0);
			}
		}
		for (byte slot = 5; slot < 10; ++slot) {
			if (flags[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, pieceImages[slot + offset],
						25 + 38 * (slot - 5), 60, 0, 0);
				drawSelectBox(graphics, 25 + 38 * (slot - 5), 60);
			} else {
				GfxUtil.drawImage(graphics, boardImage,
						(25 + 38 * (slot - 5)), 60, 0, 0);
			}
		}
		for (byte slot = 10; slot < 15; ++slot) {
			if (flags[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, pieceImages[slot + offset],
						25 + 38 * (slot - 10), 116, 0, 0);
				drawSelectBox(graphics, 25 + 38 * (slot - 10), 116);
			} else {
				GfxUtil.drawImage(graphics, boardImage,
						(25 + 38 * (slot - 10)), 116, 0, 0);
			}
		}
		for (byte slot = 15; slot < 20; ++slot) {
			if (flags[slot + offset] == 1) {
				GfxUtil.drawImage(graphics, pieceImages[slot + offset],
						25 + 38 * (slot - 15), 172, 0, 0);
				drawSelectBox(graphics, 25 + 38 * (slot - 15), 172);
			} else {
				GfxUtil.drawImage(graphics, boardImage,
						(25 + 38 * (slot - 15)), 172, 0, 0);
			}
		}
	}

	private void drawPointer(Graphics graphics) {
		int x = 0;
		int flip = 0;

		// cellRow 0 puts the arrow on the right at x 228, and cellRow 1 puts it mirrored on the
		// left at x 12. Any other value leaves it at x 0.
		if (cellRow == 0) {
			x = 228;
			flip = 0;
		} else if (cellRow == 1) {
			x = 12;
			flip = 8192;
		}

		GfxUtil.drawImage(graphics, arrowImage4, x, 135, 3, flip);

	}

	/**
	 * The border is 240 px wide: a 58 px left cap, middle tiles at +58, +116 and +174, and a right
	 * cap at x + 182 that overlaps the last tile. The lower half comes from source row 71.
	 */
	private void drawBorder(Graphics graphics, int x, int y) {
		GfxUtil.drawImageRegion(graphics, x, y, arrowImage3, 0, 0,
				58, 35, 0);
		GfxUtil.drawImageRegion(graphics, x, y + 35
				+ 0, arrowImage3, 0, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 58, y, arrowImage3, 58,
				0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 116, y, arrowImage3,
				58, 0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 174, y, arrowImage3,
				58, 0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 58, y + 35
				+ 0, arrowImage3, 58, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 116, y + 35
				+ 0, arrowImage3, 58, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, x + 174, y + 35
				+ 0, arrowImage3, 58, 71, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, (x + 240) - 58, y,
				arrowImage3, 116, 0, 58, 35, 0);

		GfxUtil.drawImageRegion(graphics, (x + 240) - 58, y
				+ 35 + 0, arrowImage3, 116, 71, 58, 35, 0);
	}

	private void drawLabel(Graphics graphics, int[] flags) {
		graphics.setColor(0xffffff);

		// cellIndex indexes both flags and chStrings. Cells that are not set show "--".
		if (flags[cellIndex] == 1) {
			GfxUtil.drawBitmapText(graphics, chStrings[cellIndex],
					120, 269, font, 33);
		} else {
			GfxUtil.drawBitmapText(graphics, "--", 120, 269,
					font, 33);
		}
	}
}
