package unnamed;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints every screen based on screenState. The tutorial screen is further split by tutorialLesson
 * and tutorialStep, and some paint paths also change state: footerDrawn and the fade counters.
 */
public final class GameCanvas extends Canvas implements Runnable, GameConstants, ActionHandler {
   public boolean running;
   public boolean paused;
   public boolean soundEnabled = true;
   public long currentTime;
   public long lastTime;
   public int tick = 0;
   public int pressedKey = 0;
   public String[] softKeyLabels = new String[2];
   public Image[] softKeyIcons = new Image[2];
   public int[] softKeyCommands = new int[2];
   public MahjongTable game;
   public static Random random;
   public Image tileFaceImage;
   public Image tileSideImage;
   public Image tileBackImage;
   public Image backgroundImage;
   public Image logoImage;
   public Image menuImage;
   public Image cursorImage;
   public Image markerImage;
   public Image windImage;
   public Image[] actionImages;
   public Image arrowImage;
   public Image[] buttonEdgeImages;
   public Image seatFrameImage;
   public Image softKeyImage;
   public Image panelImage;
   public Image frameImage;
   public Image cellTopImage;
   public Image cellImage;
   public String[] menuItems;
   public int menuIndex = 0;
   public Image scoreImage;
   public Image digitImage;
   public byte slotIndex = 0;
   public Image[] portraitImages;
   public Image dialogImage;
   public Image[] iconImages;
   public byte page;
   public byte pageCount;
   public Image titleImage;
   public Image resultImage;
   public DialogBox dialogBox;
   public FrameAnimator frameAnimator;
   public int dialogLine;
   public Image popupImage;
   public int[] scores;
   public int scoreIndex;
   public int scrollOffset = 0;
   public GlyphFont listFont;
   public GlyphFont scoreFont;
   public Image winImage;
   public Image loseImage;
   public Tile[] handTiles;
   public Tile[] extraTiles;
   public int fadeLevel;
   public int fadeDelay;
   public String[] characterNames;
   public String[] scoreLabels;
   public SpriteAnimator[] seatAnimators;
   public int tutorialStep;
   public int tutorialLesson;
   public int revealedCount;
   public int hintCounter;
   public int hintTrigger;
   public boolean hintVisible;
   public int selectedTile;
   public boolean selectingTile;
   public int highlightVariant;
   public boolean highlightPair;
   public int markerGroup;
   public boolean secondGroupOffset;
   public int listScroll;
   public Tile[][] tileGroups;
   public boolean footerDrawn;
   public boolean quitDialogShown;
   /**
    * drawLessonList shows five entries in a row starting at listScroll, so with six entries
    * listScroll must stay at 0 or 1. At 0 it shows entries 0 to 4, at 1 it shows entries 1 to 5.
    */
   public int[] fanIndices = {17, 22, 24, 67, 79, 80};
   public static String[] faStrings;
   /**
    * Starts at state 21, which drawScreen renders with InfoScreen.render at 240 by 320.
    */
   public int screenState = 21;
   private boolean wrongOrientation;

   private void drawHud(Graphics graphics) {
      paintPanel(graphics, 194);
   }

   private void drawBoard(Graphics graphics) {
      GfxUtil.drawImage(graphics, portraitImages[32], seatPositions[1][0], seatPositions[1][1], 3, 0);
      GfxUtil.drawImage(graphics, portraitImages[15], seatPositions[2][0], seatPositions[2][1], 3, 0);
      GfxUtil.drawImage(graphics, portraitImages[19], seatPositions[3][0], seatPositions[3][1], 3, 0);
      // The player's own wind label uses its own offset, while the other three seats use
      // seatLabelOffsets inside the loop. Each label is a 28 by 14 region of windImage.
      GfxUtil.drawImageRegion(graphics, seatPositions[0][0] + ownLabelOffset[0], seatPositions[0][1] + ownLabelOffset[1], windImage, windLabelSource[mapSeatOrder(0)][0], windLabelSource[mapSeatOrder(0)][1], 28, 14, 0);

      for (byte seat = 1; seat < 4; ++seat) {
         for (int index = 0; index < 13; ++index) {
            // Seat 1's first tile and seat 3's last tile get a small back painted first at the
            // same spot, and the regular tile then paints over it.
            if (index == 0 && seat == 1 || index == 12 && seat == 3) {
               handTiles[index].paintSmall(graphics, tileBackImage, getColumnX(seat, index), getRowY(seat, index), normalizeIndex(seat));
            }

            handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(seat, index), getRowY(seat, index), normalizeIndex(seat));
         }

         GfxUtil.drawImage(graphics, seatFrameImage, seatPositions[seat][0], seatPositions[seat][1], 3, 0);
         GfxUtil.drawImageRegion(graphics, seatPositions[seat][0] + seatLabelOffsets[seat][0], seatPositions[seat][1] + seatLabelOffsets[seat][1], windImage, windLabelSource[mapSeatOrder(seat)][0], windLabelSource[mapSeatOrder(seat)][1], 28, 14, 0);
      }

      // Every three revealed tiles add one group to the row at y 276. revealedCount is also where
      // the loose hand tiles start further down.
      if (revealedCount >= 3) {
         drawTileRow(graphics, handTiles, true, 276, 0, 3, 1);
      }

      if (revealedCount >= 6) {
         if (secondGroupOffset) {
            drawTileRowOffset(graphics, handTiles, 276, 3, 6, 1);
         } else {
            drawTileRow(graphics, handTiles, true, 276, 3, 6, 1);
         }
      }

      if (revealedCount >= 9) {
         drawTileRowOffset(graphics, handTiles, 276, 6, 9, 1);
      }

      if (revealedCount >= 12) {
         drawCellRow(graphics, handTiles, 276, 9, 12, 1);
      }

      // The selecting and highlight branches below repaint these tiles themselves, so skipping
      // them here keeps them from being painted twice.
      if (!highlightPair && !selectingTile) {
         for (int index = revealedCount; index < 13; ++index) {
            handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
         }
      }

      // small markers above the tiles of the hinted group
      if (hintVisible && hintCounter == hintTrigger) {
         // Case 0 marks tiles 0, 1 and 3 and skips 2. Values other than 0, 2, 3 and 4 draw no
         // markers.
         switch (markerGroup) {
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

      if (selectingTile) {
         for (int index = revealedCount; index < 13; ++index) {
            if (index == selectedTile) {
               handTiles[index].paintWithShadow(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
            } else {
               handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
            }
         }

         // Index 13 is the fourteenth tile. It is drawn apart from the hand at newTilePosition,
         // not in the row.
         if (selectedTile == 13) {
            handTiles[13].paintWithShadow(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, newTilePosition[0][0], newTilePosition[0][1], normalizeIndex(0));
         } else {
            handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], normalizeIndex(0));
         }
      }

      if (highlightPair) {
         int index;
         // Variant 0 lifts tiles 0 and 1 and puts a right-hand shadow under tile 3. Any other
         // value lifts tiles 1 and 3 and puts the shadow under tile 0. The shadow is painted
         // before its tile so the tile covers part of it.
         if (highlightVariant == 0) {
            for (index = 0; index < 13; ++index) {
               if (index == 0 || index == 1) {
                  handTiles[index].paintWithShadow(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               } else {
                  if (index == 3) {
                     Tile.paintShadowRight(graphics, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
                  }

                  handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               }
            }
         } else {
            for (index = 0; index < 13; ++index) {
               if (index == 1 || index == 3) {
                  handTiles[index].paintWithShadow(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               } else {
                  if (index == 0) {
                     Tile.paintShadowRight(graphics, markerImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
                  }

                  handTiles[index].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, getColumnX(0, index), getRowY(0, index), normalizeIndex(0));
               }
            }
         }
      }

      // A 50 px wide button at the bottom left: an 11 px edge, a 28 px label and an 11 px edge,
      // from y 306 to 320.
      GfxUtil.drawImageRegion(graphics, 0, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
      GfxUtil.drawImageRegion(graphics, 11, 306, softKeyImage, 0, 0, 28, 14, 0);
      GfxUtil.drawImageRegion(graphics, 39, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
      drawFooter(graphics);
   }

   private void drawNavBar(Graphics graphics) {
      GfxUtil.drawImageRegion(graphics, 0, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
      // Same left button as on the board, but with the label from the second 14 px row of
      // softKeyImage.
      GfxUtil.drawImageRegion(graphics, 11, 306, softKeyImage, 0, 14, 28, 14, 0);
      GfxUtil.drawImageRegion(graphics, 39, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
   }

   private void drawFooter(Graphics graphics) {
      // The same 50 px button spanning x 190 to 240, the bottom-right corner of the 240 by 320
      // layout the other screens use.
      GfxUtil.drawImageRegion(graphics, 190, 306, buttonEdgeImages[0], 0, 0, 11, 14, 0);
      GfxUtil.drawImageRegion(graphics, 201, 306, softKeyImage, 28, 70, 28, 14, 0);
      GfxUtil.drawImageRegion(graphics, 229, 306, buttonEdgeImages[0], 11, 0, 11, 14, 0);
      footerDrawn = true;
   }

   private void drawQuitDialog(Graphics graphics) {
      GfxUtil.drawBackground(graphics);
      drawTitleLogo(graphics);
      // Asks whether to leave the tutorial. The background is redrawn first so none of the lesson
      // shows through.
      GfxUtil.drawStyledText(graphics, "是否退出教学？", 120, 153, 2, 17);
      drawChoiceButtons(graphics, true, true, 2);
   }

   private void drawSettings(Graphics graphics) {
      GfxUtil.drawImageRegion(graphics, 65, 73, titleImage, 0, 22, 109, 22, 0);
      GfxUtil.drawBitmapText(graphics, scoreLabels[9], 49, 128, scoreFont, 0);
      GfxUtil.drawBitmapText(graphics, characterNames[32], 49, 153, scoreFont, 0);
      GfxUtil.drawBitmapText(graphics, characterNames[15], 49, 178, scoreFont, 0);
      GfxUtil.drawBitmapText(graphics, characterNames[19], 49, 203, scoreFont, 0);
      // The four figures sum to zero: +276 on one line against -92 on each of the other three, and
      // 3 × 92 = 276.
      GfxUtil.drawBitmapText(graphics, "+276", 133, 128, scoreFont, 0);
      GfxUtil.drawBitmapText(graphics, "-92", 133, 153, scoreFont, 0);
      GfxUtil.drawBitmapText(graphics, "-92", 133, 178, scoreFont, 0);
      GfxUtil.drawBitmapText(graphics, "-92", 133, 203, scoreFont, 0);
   }

   private void drawLessonList(Graphics graphics) {
      drawTileRow(graphics, handTiles, true, 170, 0, 3, 0);
      drawTileRowOffset(graphics, handTiles, 170, 3, 6, 0);
      drawTileRowOffset(graphics, handTiles, 170, 6, 9, 0);
      drawCellRow(graphics, handTiles, 170, 9, 12, 0);
      drawTileRow(graphics, handTiles, true, 170, 12, 13, 0);
      drawTileRow(graphics, extraTiles, true, 170, 13, 14, 5);

      // Rows are 20 px apart starting at y 59, so the five visible rows sit at 59, 79, 99, 119 and
      // 139 whatever listScroll is.
      for (int row = listScroll; row < listScroll + 5; ++row) {
         GfxUtil.drawBitmapText(graphics, faStrings[fanIndices[row]], 20, 59 + 20 * (row - listScroll), listFont, 20);
         GfxUtil.drawBitmapText(graphics, Lessons.fanValues[fanIndices[row]] + "番", 210, 59 + 20 * (row - listScroll), listFont, 24);
      }

      drawBlinkCursors(graphics, 210, 69, 144, 
         listScroll, 0, 1);
   }

   private void drawGameScreen(Graphics graphics) {
      drawBackground(graphics);
      drawTopBanner(graphics);
      // tutorialLesson runs from 0 to 8. Other values draw only the background, the banner and,
      // when set, the quit prompt.
      switch (tutorialLesson) {
         case 0:
            paintDialogTop(graphics);
            drawFooter(graphics);
            drawNavBar(graphics);
            break;
         case 1:
            // the group of the current step blinks every 300 ms
            if (tutorialStep != 3 || currentTime / 300L % 2L == 0L) {
               drawTileRow(graphics, handTiles, true, 50, 0, 3, 30);
               drawTileRow(graphics, handTiles, true, 50, 3, 6, 45);
            }

            if (tutorialStep != 4 || currentTime / 300L % 2L == 0L) {
               drawTileRow(graphics, handTiles, true, 50, 6, 9, 60);
               drawTileRowOffset(graphics, handTiles, 90, 9, 12, -115);
            }

            if (tutorialStep != 5 || currentTime / 300L % 2L == 0L) {
               drawTileRow(graphics, handTiles, true, 90, 12, 14, -91);
            }

            paintDialogTop(graphics);
            drawFooter(graphics);
            drawNavBar(graphics);
            break;
         case 2:
            drawBoard(graphics);
            if (tutorialStep >= 4 && tutorialStep <= 5) {
               // Lesson 2 pairs extra tile n with drawn-tile position n + 1: step 4 draws tile 0
               // at position 1 and step 5 draws tile 1 at position 2. Steps 6 to 11 keep tile 2 at
               // position 3. Position 0 is where the fourteenth hand tile shows from step 16.
               extraTiles[tutorialStep - 4].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[tutorialStep - 3][0], drawnTilePositions[tutorialStep - 3][1], 0);
            } else if (tutorialStep >= 6 && tutorialStep <= 11) {
               extraTiles[2].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[3][0], drawnTilePositions[3][1], 0);
            } else if (tutorialStep >= 16) {
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[0][0], drawnTilePositions[0][1], 0);
            }

            if (tutorialStep == 12) {
               GfxUtil.drawImage(graphics, actionImages[1], actionIconPosition[0][0], actionIconPosition[0][1], 3, 0);
            }

            if (tutorialStep >= 6 && tutorialStep <= 10) {
               drawHud(graphics);
            }

            paintDialogTop(graphics);
            break;
         case 3:
            drawBoard(graphics);
            if (tutorialStep == 4) {
               // Only step 4 takes this branch, so it draws extra tile 0 at position 1. Steps 5 to
               // 10 then keep tile 1 at position 2.
               extraTiles[tutorialStep - 4].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[tutorialStep - 3][0], drawnTilePositions[tutorialStep - 3][1], 0);
            } else if (tutorialStep >= 5 && tutorialStep <= 10) {
               extraTiles[1].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[2][0], drawnTilePositions[2][1], 0);
            } else if (tutorialStep >= 15) {
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[0][0], drawnTilePositions[0][1], 0);
            }

            if (tutorialStep == 11) {
               GfxUtil.drawImage(graphics, actionImages[0], actionIconPosition[0][0], actionIconPosition[0][1], 3, 0);
            }

            if (tutorialStep >= 5 && tutorialStep <= 10) {
               drawHud(graphics);
            }

            paintDialogTop(graphics);
            break;
         case 4:
            drawBoard(graphics);
            if (tutorialStep >= 9 && tutorialStep <= 14) {
               extraTiles[0].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[1][0], drawnTilePositions[1][1], 0);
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
               drawHud(graphics);
            }

            paintDialogTop(graphics);
            break;
         case 5:
            // Steps 5 to 9 show the four tile groups in place of the board.
            if (tutorialStep > 4 && tutorialStep < 10) {
               for (int group = 0; group < 4; ++group) {
                  paintTileRow(graphics, tileGroups[group], group);
               }

               paintDialogTop(graphics);
            } else {
               drawBoard(graphics);
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
               paintDialogTop(graphics);
            }
            break;
         case 6:
            if (tutorialStep > 1 && tutorialStep < 8) {
               // Graphics.translate adds to the current origin, so each shift is undone right
               // after to keep later drawing in place.
               shiftOrigin(graphics, 0, -30);
               paintTitle(graphics);
               shiftOrigin(graphics, 0, 30);
               drawBottomWords(graphics, 0, 11);
               paintDialogBottom(graphics);
            } else {
               drawBoard(graphics);
               handTiles[13].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
               paintDialogTop(graphics);
            }
            break;
         case 7:
            if (tutorialStep <= 14) {
               drawBoard(graphics);
               if (tutorialStep >= 2 && tutorialStep <= 5) {
                  // Unlike lessons 2 and 3, extra tile n uses position n here: step 2 draws tile 0
                  // at position 0, and step 5 draws tile 3 at position 3.
                  extraTiles[tutorialStep - 2].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, drawnTilePositions[tutorialStep - 2][0], drawnTilePositions[tutorialStep - 2][1], 0);
               } else if (tutorialStep >= 6 && tutorialStep <= 14) {
                  extraTiles[4].paintItem(graphics, tileFaceImage, tileSideImage, tileBackImage, newTilePosition[0][0], newTilePosition[0][1], 0);
               }

               if (tutorialStep == 11) {
                  for (int seat = 1; seat < 4; ++seat) {
                     // Seats 1 to 3 map to animators 0 to 2. Each is drawn 28 px below its seat
                     // and skipped while it plays in reverse.
                     if (!seatAnimators[seat - 1].isReversing()) {
                        seatAnimators[seat - 1].drawFrame(graphics, seatPositions[seat][0], seatPositions[seat][1] + 28);
                     }
                  }
               } else if (tutorialStep == 13) {
                  // Step 13 shows the first 56 px of the result image and step 14 its full 117 px
                  // width.
                  GfxUtil.drawImageRegion(graphics, 65, 101, resultImage, 0, 0, 56, 60, 0);
               } else if (tutorialStep == 14) {
                  GfxUtil.drawImageRegion(graphics, 65, 101, resultImage, 0, 0, 117, 60, 0);
               }

               if (tutorialStep >= 6 && tutorialStep <= 10) {
                  drawHud(graphics);
               }

               paintDialogTop(graphics);
            } else if (tutorialStep >= 15 && tutorialStep <= 20) {
               shiftOrigin(graphics, 0, -20);
               drawLessonList(graphics);
               shiftOrigin(graphics, 0, 20);
               paintDialogBottom(graphics);
            } else if (tutorialStep == 21) {
               shiftOrigin(graphics, 0, -30);
               drawSettings(graphics);
               shiftOrigin(graphics, 0, 30);
            } else if (tutorialStep >= 22) {
               shiftOrigin(graphics, 0, -30);
               paintSeats(graphics);
               shiftOrigin(graphics, 0, 30);
               // The fade holds at level 15 for ten paints. The delay is set to 10 here and counts
               // down once per paint. The level first drops to 14 on the paint where the delay
               // reaches 0, then falls by one every paint and stops at 0. This runs inside
               // painting, so its speed follows the repaint rate.
               if (fadeLevel == 15 && fadeDelay == 0) {
                  fadeDelay = 10;
               }

               if (fadeDelay > 0) {
                  --fadeDelay;
               }

               if (fadeLevel >= 1 && fadeDelay == 0) {
                  --fadeLevel;
               }

               paintDialogBottom(graphics);
            }
            break;
         case 8:
            shiftOrigin(graphics, 0, -30);
            paintSeats(graphics);
            shiftOrigin(graphics, 0, 30);
            // Same fade as the last tutorial steps: level 15 waits ten paints, then falls one
            // level per paint down to 0.
            if (fadeLevel == 15 && fadeDelay == 0) {
               fadeDelay = 10;
            }

            if (fadeDelay > 0) {
               --fadeDelay;
            }

            if (fadeLevel >= 1 && fadeDelay == 0) {
               --fadeLevel;
            }

            paintDialogBottom(graphics);
            break;
         default:
            break;
      }

      // Drawn last, after the lesson, so the quit prompt covers the whole lesson screen.
      if (quitDialogShown) {
         drawQuitDialog(graphics);
      }

   }

   private static void shiftOrigin(Graphics graphics, int dx, int dy) {
      graphics.translate(dx, dy);
   }

   private void drawCellRow(Graphics graphics, Tile[] tiles, int y, int from, int to, int offsetX) {
      // The loop counter is a byte, so from and to must stay within 0 to 127. Cells are 16 px wide
      // starting at x 3. For from 9 and offsetX 0 the cells sit at 147, 163 and 179.
      for (byte index = (byte)from; index < (byte)to; ++index) {
         tiles[index].paintFallback(graphics, cellImage, 3 + 16 * index + offsetX, y);
      }

      // One top piece is drawn 6 px above the row, over the second cell of the group (x 163 in the
      // example above).
      tiles[from].paintPart(graphics, cellTopImage, cellImage, 3 + 16 * (from + 1) + offsetX, y - 6, 0);
   }

   private void drawScreen(Graphics graphics) {
      // In the wrong orientation the screen is treated as 320 by 240. It is cleared to white and
      // given a message asking to rotate the phone, and the return skips every state below.
      if (wrongOrientation) {
         graphics.setColor(255, 255, 255);
         graphics.fillRect(0, 0, 320, 240);
         graphics.setColor(0, 0, 0);
         graphics.drawString("应用程序不支持", 160, 60, 17);
         graphics.drawString("该画面方向的显示，", 160, 90, 17);
         graphics.drawString("请旋转您的手机", 160, 120, 17);
         graphics.drawString("至正确方向。", 160, 150, 17);
         return;
      }
      // Each screenState selects one screen. States 2 and 5 and any unlisted value draw nothing.
      // Case 7 uses break, but nothing follows the switch, so it ends the same way as the others.
      switch (screenState) {
         case 0:
            clearAndDrawLabels(graphics);
            return;
         case 2:
            return;
         case 4:
            clearAndDrawLabels(graphics);
            game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, softKeyImage, buttonEdgeImages);
            return;
         case 5:
            return;
         case 6:
            clearAndDrawLabels(graphics);
            drawTableOverlay(graphics, game.displayMode);
            return;
         case 7:
            clearAndDrawLabels(graphics);
            break;
         case 8:
            drawMainScreen2(graphics);
            return;
         case 9:
            drawPlayScreen(graphics);
            return;
         case 11:
            drawPictureScreen(graphics);
            return;
         case 20:
            drawWorldScreen(graphics);
            drawBottomWords(graphics, 7, 0);
            return;
         case 21:
            InfoScreen.render(graphics, 240, 320);
            return;
         case 22:
            InfoScreen.renderInfo(graphics, 240, 320);
            return;
         case 30:
            drawMenuBackground(graphics);
            drawTitleScreen(graphics);
            drawBottomWords(graphics, 7, 12);
            return;
         case 33:
            drawRankScreen(graphics);
            return;
         case 37:
            drawResultScreen(graphics);
            return;
         case 40:
            drawMenuBackground(graphics);
            drawTitleScreen(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 50:
            drawMainScreen(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 51:
            drawMenuScreen2(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 52:
            drawLevelScreen(graphics);
            return;
         case 60:
            drawPanelScreen(graphics);
            return;
         case 61:
            drawPanelDetail(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 62:
            drawSecondScreen(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 63:
            drawPlaySummary(graphics);
            drawBottomWords(graphics, 0, 0);
            return;
         case 64:
            drawPanelNoHud(graphics);
            return;
         case 65:
            drawMessageScreen(graphics);
            return;
         case 70:
            drawMainMenu(graphics);
            return;
         case 71:
            drawPanelScreen2(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 73:
            drawListScreen(graphics);
            drawListScreen(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 74:
            drawRankList(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 81:
            drawOptionScreen(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 82:
            drawSubMenu(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 83:
            drawLevelDetail(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 100:
            drawSlots(graphics, slotIndex);
            drawBottomWords(graphics, 0, 0);
            return;
         case 200:
            // The pause overlay is drawn over the table when one exists and on its own otherwise.
            // The three states pass pause variants 1, 2 and 3.
            if (game != null) {
               game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, softKeyImage, buttonEdgeImages);
            }

            drawPauseScreen(graphics, 1);
            return;
         case 201:
            if (game != null) {
               game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, softKeyImage, buttonEdgeImages);
            }

            drawPauseScreen(graphics, 2);
            return;
         case 202:
            if (game != null) {
               game.drawTable(graphics, tileFaceImage, tileSideImage, tileBackImage, markerImage, windImage, softKeyImage, buttonEdgeImages);
            }

            drawPauseScreen(graphics, 3);
            return;
         case 300:
            drawSprites(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 301:
            drawScoreScreen(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 500:
            drawConfirmScreen(graphics);
            return;
         case 501:
            drawGameScreen(graphics);
            return;
         case 711:
            drawPictureDetail(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         case 821:
            drawChoiceScreen(graphics, 0);
            return;
         case 822:
            drawChoiceScreen(graphics, 1);
            return;
         case 823:
            drawLabels(graphics);
            drawBottomWords(graphics, 7, 11);
            return;
         case 999:
            drawPaused(graphics);
            return;
         case 8231:
            drawSecondDetail(graphics);
            drawBottomWords(graphics, 0, 11);
            return;
         default:
            break;
      }
   }
}
