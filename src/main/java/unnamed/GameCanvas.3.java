package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas
        extends Canvas
        implements Runnable, GameConstants, ActionHandler
{
    public boolean needsRedraw;
    public boolean loaded;
    public boolean running = true;
    /**
     * Shared by all instances and reset at the end of every paint call.
     */
    public static boolean repaintNeeded = false;
    public long blinkTimer;
    public long lastTime;
    public int[] frameTimes = new int[2];
    public MahjongTable game;
    public Image backA;
    public Image backB;
    public Image backImage;
    public Image panelImage;
    public Image callPatternImage;
    public Image buttonImage;
    public byte cellRow;
    public byte cellDepth;
    public byte cellCol;
    public int cellIndex;
    public GlyphFont font;
    public int fadeStep;
    public byte[] flags2;
    public int levelIndex;
    public boolean confirmed;
    public int[][] pieces;
    public int[][] rowsA;
    public int[][] finalRankTable;
    public int bitsPerPixel;
    public byte[] medalBits;
    public byte[] flags3;
    public byte[] coinBits;
    public int[] counters;
    public byte[] encodedStats;
    public boolean boardFull;
    public byte[] achievements;
    public String[] chStrings;
    public SpriteAnimator cursor;
    public Image dialogFrame;
    public int selectRow;
    public int selectCol;
    public int hintIndex;
    public int hoverIndex;
    public int activeIndex;
    public String[][] texts;
    public int screenId = 21;

    private void resetFifthCounter()
    {
        achievements[5] = 0;
    }

    /**
     * achievements[5] counts consecutive true updates and drops to 0 on any false one. Being a
     * byte, it wraps to -128 after 127.
     */
    private void updateCounter5(boolean flag)
    {
        if (flag)
        {
            achievements[5]++;
        }
        else
        {
            resetFifthCounter();
        }
    }

    /**
     * A false update clears both the run marker and the run length, so the run restarts at zero.
     */
    private void updateCounters67(boolean flag)
    {
        if (flag)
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

    private byte[] applyPatterns(byte[] data)
    {
        // setBitByIndex's result is reassigned after every call, so each later call works on the
        // array the earlier one returned.
        byte[] result = data;
        // These are equality tests. A bit is set only when this runs while the value is exactly
        // the threshold, so a counter that jumps past 20 never sets bit 0.
        if (counters[3] == 20)
        {
            result = setBitByIndex(result, 0);
        }
        if (counters[3] == 50)
        {
            result = setBitByIndex(result, 1);
        }
        if (achievements[0] == 30)
        {
            result = setBitByIndex(result, 2);
        }
        // achievements[6] marks that the last update was a success, and achievements[7] is the
        // length of the run. So this bit needs a run of exactly 10.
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
        // Bits 6-10 are written straight into the coinBits field, not into the returned array. The
        // threshold for achievements[5] depends on bitsPerPixel: 3 at 4 bpp, 6 at 8 or 16 bpp.
        if (bitsPerPixel == 4 && achievements[5] == 3)
        {
            coinBits = setBitByIndex(coinBits, 6);
        }
        if ((bitsPerPixel == 8 || bitsPerPixel == 16) && achievements[5] == 6)
        {
            coinBits = setBitByIndex(coinBits, 7);
        }
        if (achievements[3] == 3)
        {
            coinBits = setBitByIndex(coinBits, 8);
        }
        if (bitsPerPixel == 8 && achievements[4] == 1)
        {
            coinBits = setBitByIndex(coinBits, 9);
        }
        if (bitsPerPixel == 16 && achievements[4] == 1)
        {
            coinBits = setBitByIndex(coinBits, 10);
        }
        if (counters[0] == 100)
        {
            result = setBitByIndex(result, 11);
        }
        if (counters[1] == 50)
        {
            result = setBitByIndex(result, 12);
        }
        if (counters[2] == 100)
        {
            result = setBitByIndex(result, 13);
        }
        if (counters[4] > 0)
        {
            result = setBitByIndex(result, 14);
        }
        if (!confirmed && flags2[3] == 0 && game.specialYaku)
        {
            result = setBitByIndex(result, 15);
        }
        // Bit 16 needs all flags 0-9 set, and bit 17 needs all flags 10-19 set.
        if (getTileFlag((byte)0) > 0 && getTileFlag((byte)1) > 0 && getTileFlag((byte)2) > 0
                && getTileFlag((byte)3) > 0 && getTileFlag((byte)4) > 0 && getTileFlag((byte)5) > 0
                && getTileFlag((byte)6) > 0 && getTileFlag((byte)7) > 0 && getTileFlag((byte)8) > 0
                && getTileFlag((byte)9) > 0)
        {
            result = setBitByIndex(result, 16);
        }
        if (getTileFlag((byte)10) > 0 && getTileFlag((byte)11) > 0 && getTileFlag((byte)12) > 0
                && getTileFlag((byte)13) > 0 && getTileFlag((byte)14) > 0
                && getTileFlag((byte)15) > 0 && getTileFlag((byte)16) > 0
                && getTileFlag((byte)17) > 0 && getTileFlag((byte)18) > 0
                && getTileFlag((byte)19) > 0)
        {
            result = setBitByIndex(result, 17);
        }
        if (getTileFlag((byte)20) > 0 && getTileFlag((byte)21) > 0 && getTileFlag((byte)22) > 0
                && getTileFlag((byte)23) > 0 && getTileFlag((byte)25) > 0
                && getTileFlag((byte)26) > 0 && getTileFlag((byte)24) > 0
                && getTileFlag((byte)27) > 0 && getTileFlag((byte)30) > 0
                && getTileFlag((byte)29) > 0 && getTileFlag((byte)28) > 0)
        {
            result = setBitByIndex(result, 18);
        }
        if (getCoinBit((byte)16) > 0 && getCoinBit((byte)17) > 0 && getCoinBit((byte)18) > 0
                && getTileFlag((byte)31) > 0 && getTileFlag((byte)32) > 0
                && getTileFlag((byte)33) > 0 && getTileFlag((byte)34) > 0
                && getTileFlag((byte)35) > 0 && getTileFlag((byte)36) > 0
                && getTileFlag((byte)37) > 0 && getTileFlag((byte)38) > 0
                && getTileFlag((byte)39) > 0)
        {
            result = setBitByIndex(result, 19);
        }
        if (boardFull)
        {
            result = setBitByIndex(result, 20);
        }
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
        for (int i = 0; i < raw.length; i++)
        {
            // Java bytes are signed, so 256 is added to negative entries to restore the 0-255
            // digit. Example: byte -56 becomes 200. The packed array needs at least 12 entries.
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

    private static byte[] packStats(int[] stats)
    {
        byte[] packed = new byte[12];
        // The high digit keeps only its low 8 bits, so stats 0-3 round-trip only up to 255*255+254
        // = 65279. Example: 600 packs as 90 and 2, and unpacks as 90 + 2*255 = 600.
        packed[0] = (byte)(stats[0] % 255 & 0xFF);
        packed[1] = (byte)(stats[0] / 255 & 0xFF);
        packed[2] = (byte)(stats[1] % 255 & 0xFF);
        packed[3] = (byte)(stats[1] / 255 & 0xFF);
        packed[4] = (byte)(stats[2] % 255 & 0xFF);
        packed[5] = (byte)(stats[2] / 255 & 0xFF);
        packed[6] = (byte)(stats[3] % 255 & 0xFF);
        packed[7] = (byte)(stats[3] / 255 & 0xFF);
        // Stats 4-7 keep one byte, so values above 255 come back modulo 256. Example: 300 unpacks
        // as 44.
        packed[8] = (byte)(stats[4] & 0xFF);
        packed[9] = (byte)(stats[5] & 0xFF);
        packed[10] = (byte)(stats[6] & 0xFF);
        packed[11] = (byte)(stats[7] & 0xFF);
        return packed;
    }

    private int[] computeStats(int[] counts, boolean checkPair)
    {
        // This is the caller's array, not a copy: counts is changed in place as well as returned.
        int[] result = counts;
        if (game.winnerSeat == 0)
        {
            result[0]++;
        }
        if (game.winnerSeat == 0 && game.discarderSeat == 0)
        {
            result[1]++;
        }
        if (game.winnerSeat != 0 && game.discarderSeat == 0)
        {
            result[2]++;
        }
        // In a drawn game this needs rowsA[0][1] to be -1. Otherwise it needs rowsA[0][1] to equal
        // cellIndex.
        if (checkPair
                && ((game.drawnGame && rowsA[0][1] == -1) || (!game.drawnGame && rowsA[0][1] == cellIndex)))
        {
            result[3]++;
        }
        if (game.winnerSeat == 0)
        {
            if (game.specialYaku)
            {
                result[4]++;
                result[5]++;
            }
            // The four ranges overlap, so one yaku flag can raise several stats. Example: flags
            // set at 2 and 10 add 1 to [4], 1 to [5], 2 to [6] and 2 to [7]. yakuFlags needs at
            // least 28 entries.
            for (int i = 0; i <= 7; i++)
            {
                if (game.players[0].yakuFlags[i] != 0)
                {
                    result[4]++;
                }
            }
            for (int i = 8; i <= 13; i++)
            {
                if (game.players[0].yakuFlags[i] != 0)
                {
                    result[5]++;
                }
            }
            for (int i = 0; i <= 18; i++)
            {
                if (game.players[0].yakuFlags[i] != 0)
                {
                    result[6]++;
                }
            }
            for (int i = 0; i <= 27; i++)
            {
                if (game.players[0].yakuFlags[i] != 0)
                {
                    result[7]++;
                }
            }
        }
        // Keeps the packed copy in step with every stats update.
        encodedStats = packStats(result);
        return result;
    }

    /**
     * applyOverlay and applyEffectRound both just call setBitChecked with the mode as the bit.
     */
    private byte[] applyOverlay(byte[] data, int mode)
    {
        return setBitChecked(data, mode);
    }

    private byte[] applyHandPatterns(byte[] data)
    {
        byte[] result = data;
        byte idx = 0;
        // The loop keeps overwriting idx, so idx ends as the highest seat in 0-3 whose
        // pieces[i][1] is -1. If no seat matches, idx stays 0.
        for (byte i = 0; i < 4; i++)
        {
            if (pieces[i][1] == -1)
            {
                idx = i;
            }
        }
        // Level 5 tests pieces[idx][0]; the other score thresholds test rowsA[idx][0].
        if (levelIndex == 5 && pieces[idx][0] >= 600)
        {
            result = applyOverlay(result, 0);
        }
        // The same condition can grant several modes. Each mode is tested on its own, so any one
        // of these checks can be changed without affecting the others.
        if (levelIndex == 18 && idx == 0)
        {
            result = applyOverlay(result, 1);
        }
        if (levelIndex == 9 && idx == 0)
        {
            result = applyOverlay(result, 2);
        }
        if (levelIndex == 16 && rowsA[idx][0] >= 150)
        {
            result = applyOverlay(result, 3);
        }
        if (levelIndex == 25 && counters[7] > 0)
        {
            result = applyOverlay(result, 4);
        }
        if (levelIndex == 27 && counters[7] > 0)
        {
            result = applyOverlay(result, 5);
        }
        if (levelIndex == 18 && idx == 0)
        {
            result = applyOverlay(result, 6);
        }
        if (levelIndex == 3 && idx == 0 && rowsA[idx][0] >= 350)
        {
            result = applyOverlay(result, 7);
        }
        if (levelIndex == 4)
        {
            result = applyOverlay(result, 8);
        }
        if (levelIndex == 16)
        {
            result = applyOverlay(result, 9);
        }
        if (levelIndex == 19 && idx == 0 && rowsA[idx][0] >= 140)
        {
            result = applyOverlay(result, 10);
        }
        if (levelIndex == 22 && idx == 0)
        {
            result = applyOverlay(result, 11);
        }
        if (levelIndex == 17 && idx == 0)
        {
            result = applyOverlay(result, 12);
        }
        if (levelIndex == 25 && counters[7] > 0)
        {
            result = applyOverlay(result, 13);
        }
        if (levelIndex == 21 && idx == 0)
        {
            result = applyOverlay(result, 14);
        }
        if (levelIndex == 20 && idx == 0)
        {
            result = applyOverlay(result, 15);
        }
        if (levelIndex == 16 && rowsA[idx][0] >= 150)
        {
            result = applyOverlay(result, 16);
        }
        if (levelIndex == 17)
        {
            result = applyOverlay(result, 17);
        }
        if (levelIndex == 23)
        {
            result = applyOverlay(result, 18);
        }
        if (levelIndex == 27 && counters[7] > 0)
        {
            result = applyOverlay(result, 19);
        }
        if (levelIndex == 13 && rowsA[idx][0] >= 350)
        {
            result = applyOverlay(result, 20);
        }
        if (levelIndex == 13)
        {
            result = applyOverlay(result, 21);
        }
        if (levelIndex == 13 && rowsA[idx][0] >= 350)
        {
            result = applyOverlay(result, 22);
        }
        if (levelIndex == 25 && counters[7] > 0)
        {
            result = applyOverlay(result, 23);
        }
        if (levelIndex == 27 && counters[7] > 0)
        {
            result = applyOverlay(result, 24);
        }
        if (levelIndex == 6)
        {
            result = applyOverlay(result, 25);
        }
        if (levelIndex == 7 && rowsA[idx][0] >= 350)
        {
            result = applyOverlay(result, 26);
        }
        if (levelIndex == 7 && rowsA[idx][0] >= 380)
        {
            result = applyOverlay(result, 27);
        }
        if (levelIndex == 20 && rowsA[idx][0] >= 600)
        {
            result = applyOverlay(result, 28);
        }
        if (levelIndex == 19 && idx == 0)
        {
            result = applyOverlay(result, 29);
        }
        if (levelIndex == 15)
        {
            result = applyOverlay(result, 30);
        }
        if (levelIndex == 0)
        {
            result = applyOverlay(result, 31);
        }
        if (levelIndex == 26 && counters[6] > 0)
        {
            result = applyOverlay(result, 32);
        }
        if (levelIndex == 24 && rowsA[idx][0] >= 550 && getTileFlag((byte)16) == 1)
        {
            result = applyOverlay(result, 33);
        }
        if (levelIndex == 24 && rowsA[idx][0] >= 550)
        {
            result = applyOverlay(result, 34);
        }
        if (levelIndex == 8 && rowsA[idx][0] >= 380 && getAchievedBit((byte)24) == 1
                && getTileFlag((byte)13) == 1)
        {
            result = applyOverlay(result, 35);
        }
        if (levelIndex == 10 && rowsA[idx][0] >= 380 && getAchievedBit((byte)24) == 1
                && getTileFlag((byte)23) == 1)
        {
            result = applyOverlay(result, 36);
        }
        if (levelIndex == 10 && rowsA[idx][0] >= 380 && getAchievedBit((byte)24) == 1
                && getTileFlag((byte)26) == 1)
        {
            result = applyOverlay(result, 37);
        }
        if (levelIndex == 11 && rowsA[idx][0] >= 380 && getAchievedBit((byte)24) == 1
                && getTileFlag((byte)19) == 1)
        {
            result = applyOverlay(result, 38);
        }
        if (levelIndex == 24 && rowsA[idx][0] >= 550 && getTileFlag((byte)19) == 1)
        {
            result = applyOverlay(result, 39);
        }
        return result;
    }

    private int getTileFlag(byte index)
    {
        return getBit(medalBits, index);
    }

    private String getTileLabel(byte index)
    {
        Object unused = null;
        String label;
        // Entries whose flag is not set show "--" instead of their text. chStrings must cover
        // every index passed here.
        if (getTileFlag(index) == 1)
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
    private String getHandLabel()
    {
        String label = "--";
        byte code;
        // The code is cast to byte before the range test. Codes 40-49, 50, above 61 and negative
        // codes all give "--".
        if ((code = (byte) LevelData.records[levelIndex][8]) >= 0 && code < 40)
        {
            label = getTileLabel(code);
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
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)26))).append("/")
                            .append(getTileLabel((byte)27)).toString();
                    break;
                }
                case 52:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)37))).append("/")
                            .append(getTileLabel((byte)36)).toString();
                    break;
                }
                case 53:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)20))).append("/")
                            .append(getTileLabel((byte)21)).append("/")
                            .append(getTileLabel((byte)22)).toString();
                    break;
                }
                case 54:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)3))).append("/")
                            .append(getTileLabel((byte)16)).append("/")
                            .append(getTileLabel((byte)9)).toString();
                    break;
                }
                case 55:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)12))).append("/")
                            .append(getTileLabel((byte)17)).toString();
                    break;
                }
                case 56:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)1))).append("/")
                            .append(getTileLabel((byte)6)).toString();
                    break;
                }
                case 57:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)10))).append("/")
                            .append(getTileLabel((byte)29)).toString();
                    break;
                }
                case 58:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)28))).append("/")
                            .append(getTileLabel((byte)15)).toString();
                    break;
                }
                case 59:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)33))).append("/")
                            .append(getTileLabel((byte)34)).append("/")
                            .append(getTileLabel((byte)39)).toString();
                    break;
                }
                case 60:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)13))).append("/")
                            .append(getTileLabel((byte)4)).append("/")
                            .append(getTileLabel((byte)23)).toString();
                    break;
                }
                case 61:
                {
                    label = new StringBuffer(String.valueOf(getTileLabel((byte)5))).append("/")
                            .append(getTileLabel((byte)19)).append("/")
                            .append(getTileLabel((byte)24)).toString();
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

    private int[] scoreStats(int[] counts)
    {
        return unpackBits(counts, medalBits);
    }

    private byte[] applyEffectRound(byte[] data, int mode)
    {
        return setBitChecked(data, mode);
    }

    public final void paint(Graphics graphics)
    {
        // With needsRedraw set, nothing is drawn, but repaintNeeded is still cleared.
        if (!needsRedraw)
        {
            // running starts true, so only the first paint clears the 240x320 screen to black and
            // draws the labels a second time. After that, running is false and later paints draw
            // over the previous frame.
            if (running)
            {
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
            }
            drawScreen(graphics);
            drawLabels(graphics);
            if (running)
            {
                drawLabels(graphics);
                running = false;
            }
        }
        repaintNeeded = false;
    }

    /**
     * Only levels 5 and 14 write flags3[0]; on other levels it keeps its old value.
     */
    private void setGuideFlag()
    {
        if (levelIndex == 5)
        {
            flags3[0] = 1;
        }
        else if (levelIndex == 14)
        {
            flags3[0] = 2;
        }
    }

    /**
     * Gives the x of a tile slot for side kind 0-3. Sides 0 and 2 step 16 px per offset in
     * opposite directions, and sides 1 and 3 are fixed columns. Example: kind 0, offset 2 gives
     * 36; kind 2, offset 2 gives 174. Unknown kinds give 0.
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
     * Gives the y for side kind 0-3. Side 1 steps up and side 3 steps down, 16 px per offset.
     * Example: kind 1, offset 1 gives 226; kind 3, offset 1 gives 68. Unknown kinds give 0.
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
     * Passes 0-3 through unchanged and maps any other value to 0.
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
     * Maps 0 to 1, 1 to 3, 2 to 2 and 3 to 0. Out-of-range input also gives 0, the same as 3.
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

    private void paintDialogTop(Graphics graphics)
    {
        // The frame is skipped for single-character entries unless a hint is active. A hint's text
        // from row 9 replaces the selected entry's text.
        if ((texts[selectCol][selectRow].length() != 1 && !texts[selectCol][selectRow].equals("1"))
                || hintIndex >= 0)
        {
            GfxUtil.drawImage(graphics, dialogFrame, 120, 210, 3, 0);
            if (hintIndex >= 0)
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(texts[9][hintIndex], GameConstants.wrapWidths[2]), 120, 185, 2, 17);
            }
            else
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(texts[selectCol][selectRow], GameConstants.wrapWidths[2]), 120, 185, 2, 17);
            }
        }
    }

    /**
     * Same rule as paintDialogTop, drawn 35 px lower. The text still starts 25 px above the frame
     * position.
     */
    private void paintDialogBottom(Graphics graphics)
    {
        if ((texts[selectCol][selectRow].length() != 1 && !texts[selectCol][selectRow].equals("1"))
                || hintIndex >= 0)
        {
            GfxUtil.drawImage(graphics, dialogFrame, 120, 245, 3, 0);
            if (hintIndex >= 0)
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(texts[9][hintIndex], GameConstants.wrapWidths[2]), 120, 220, 2, 17);
            }
            else
            {
                GfxUtil.drawLines(graphics,
                        GfxUtil.wrapText(texts[selectCol][selectRow], GameConstants.wrapWidths[2]), 120, 220, 2, 17);
            }
        }
    }

    /**
     * Index 0 wraps after 8 tiles and indexes 1 and 3 after 5, each onto a second line 26 px
     * lower. Index 2 draws a single line. Slots whose row is -1 are skipped. tiles must be at
     * least as long as the wrap point, or the first loop runs past its end.
     */
    private void paintTileRow(Graphics graphics, Tile[] tiles, int index)
    {
        if (index == 0)
        {
            for (byte i = 0; i < 8; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, backA, backB,
                            GameConstants.tileRowOrigins[index][0] + 16 * i,
                            GameConstants.tileRowOrigins[index][1]);
                }
            }
            for (byte i = 8; i < tiles.length; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, backA, backB,
                            GameConstants.tileRowOrigins[index][0] + 16 * (i - 8),
                            GameConstants.tileRowOrigins[index][1] + 26);
                }
            }
        }
        if (index == 2)
        {
            for (byte i = 0; i < tiles.length; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, backA, backB,
                            GameConstants.tileRowOrigins[index][0] + 16 * i,
                            GameConstants.tileRowOrigins[index][1]);
                }
            }
        }
        if (index == 1 || index == 3)
        {
            for (byte i = 0; i < 5; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, backA, backB,
                            GameConstants.tileRowOrigins[index][0] + 16 * i,
                            GameConstants.tileRowOrigins[index][1]);
                }
            }
            for (byte i = 5; i < tiles.length; i++)
            {
                if (tiles[i].row != -1)
                {
                    tiles[i].paintSimple(graphics, backA, backB,
                            GameConstants.tileRowOrigins[index][0] + 16 * (i - 5),
                            GameConstants.tileRowOrigins[index][1] + 26);
                }
            }
        }
        // Runs for every index, including indexes that draw no tiles.
        drawBottomWords(graphics, 0, 11);
    }

    private void paintTitle(Graphics graphics)
    {
        drawCardStats(graphics, 16, finalRankTable);
        GfxUtil.drawBitmapText(graphics, "\u5317\u56db\u5c40", 120, 78, font, 17);
    }

    private void paintSeats(Graphics graphics)
    {
        drawCardCompare(graphics, 1, finalRankTable, rowsA);
    }

    // Draws the five-button action panel with the cursor on the active button.
    private void paintPanel(Graphics graphics, int y)
    {
        // With no active button, none of the panel is drawn.
        if (activeIndex == -1)
        {
            return;
        }
        GfxUtil.drawImage(graphics, panelImage, 120, y, 24, 0);
        GfxUtil.drawImage(graphics, panelImage, 120, y, 20, 8192);
        GfxUtil.drawImage(graphics, callPatternImage, 120, y + 15, 17, 0);
        GfxUtil.drawImage(graphics, callPatternImage, 120, y + 43, 33, 0);
        // Each button is 20 px wide with a 7 px gap, so button i starts at 56 + 27*i. Example:
        // button 4 starts at 164. The image strip holds three 16 px rows: 0 for normal, 16 for
        // hovered, 32 for hovered and active.
        for (byte i = 0; i < 5; i++)
        {
            if (i != hoverIndex)
            {
                GfxUtil.drawImageRegion(graphics, 49 + 7 * (i + 1) + 20 * i, y + 21,
                        buttonImage, i * 20, 0, 20, 16, 0);
            }
            else if (i == activeIndex)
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
        // Puts the cursor 4 px up and left of the active button's centre, which is 10 px right and
        // 8 px down from the button's corner.
        cursor.drawFrame(graphics, 49 + 7 * (activeIndex + 1) + 20 * activeIndex + 10 - 4,
                y + 21 + 8 - 4);
    }

}
