package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that runs the hand-result and level-progress flow. Level state is kept in small byte
 * bitsets indexed by level or reward id.
 */
public final class GameCanvas extends Canvas implements Runnable, GameConstants, ActionHandler {

    public boolean running = true;
    public int levelIndex;
    public byte[] levelFlags;
    public byte[] achievedBits;
    public byte[] medalBits;
    public byte[] coinBits;
    public int[] flags;
    public int[] faceUnlocked;
    public boolean loaded;
    public MahjongTable game;
    public byte battleCursor;
    public boolean hasPending;
    public byte cellCol;
    public boolean firstRun = true;
    public boolean needsRedraw;
    public byte[] achievements;
    public String[] chStrings;
    public int cellIndex;
    public byte cursorDir;
    public boolean confirmed;
    public int cursor2;
    public boolean endFlag;
    public int timer;
    public int delayCounter;
    public int baseValue;
    public long blinkTimer;
    public int animStep;
    public int[] counters;
    public byte[] boardBits;
    public boolean boardFull;
    public Image backImage;
    public Image bannerImage;
    public Image[] softkeyImages;
    public Image wakuImage;
    public String[] resourcePaths;
    public int[][] pieces;
    public int[][] rowsA;
    public int[][] finalRankTable;
    public int[][] moveDeltas;
    public Image bgBox;
    public GlyphFont font;
    public Image[] pieceImages;
    public Image boardImage;
    public Image arrowImage3;
    public Image[] sidelineImages;
    public Image arrowImage4;
    public Image charKuang1Image;
    public Image cellImage;
    public int[] optionValues;
    public int fadeStep;
    public byte phase;
    public static Image copyImage;

    /**
     * One update tick of the result flow, chosen by phase. Phase 1 settles the finished hand once,
     * 2 runs the timed result screen, 4 waits for input, 6 slides the menu and 5 acts on the
     * choice. Any other phase does nothing here.
     */
    private void updateLogic() {
        byte localIndex;
        if (this.phase == 1) {
            byte winnerIndex = 0;
            // Finds the row for this result. In confirmed mode this is the row with id -1;
            // otherwise it is the row whose id equals cellIndex. A later match overrides an
            // earlier one, and with no match the index stays 0. rowsA is sorted, so winnerIndex is
            // a rank: 0 is the top and 3 is the bottom.
            for (localIndex = 0; localIndex < 4; localIndex++) {
                if (this.confirmed) {
                    if (this.rowsA[localIndex][1] == -1) {
                        winnerIndex = localIndex;
                    }
                } else if (this.rowsA[localIndex][1] == this.cellIndex) {
                    winnerIndex = localIndex;
                }
            }
            if (this.rowsA[winnerIndex][0] < 0) {
                this.achievements[1] = 1;
            }
            this.updateCounter5(this.game.winnerSeat == 0);
            if (this.game.winnerSeat != 0 && this.game.discarderSeat == 0) {
                this.achievements[3]++;
            }
            if (this.game.winnerSeat == 0) {
                this.hasPending = true;
            }
            // If every seat is still at or above zero, the session only ends when baseValue runs
            // out. If any seat is negative, it ends now whatever baseValue is.
            if (this.pieces[0][0] >= 0 && this.pieces[1][0] >= 0 && this.pieces[2][0] >= 0 && this.pieces[3][0] >= 0) {
                // baseValue is spent only when the round moves on. roundIndex cycles through
                // 0..15.
                if (this.game.rotateFlag || !this.game.keepsDealer()) {
                    this.baseValue--;
                    this.game.roundIndex++;
                    if (this.game.roundIndex == 16) {
                        this.game.roundIndex = 0;
                    }
                }
                // Last round: achievements[4] becomes 1 only if hasPending was never set by a
                // seat-0 win.
                if (this.baseValue == 0) {
                    System.out.println(new StringBuffer("m_hasWon:").append(this.hasPending).toString());
                    if (this.hasPending) {
                        this.achievements[4] = 0;
                    } else {
                        this.achievements[4] = 1;
                    }
                    // Confirmed mode judges the level goal: a met goal gives cursorDir 0 and
                    // records progress, a missed one gives 1. Otherwise cursorDir is 0 only when
                    // the row with id cellIndex is on top.
                    if (this.confirmed) {
                        if (this.isLevelComplete()) {
                            this.cursorDir = 0;
                            this.prepareLevel();
                            if (this.getAchievedBit((byte)this.levelIndex) > 0 && winnerIndex == 3) {
                                this.achievements[0]++;
                            }
                            this.updateCounters67(winnerIndex == 0);
                        } else {
                            this.cursorDir = 1;
                        }
                    } else {
                        this.counters = this.computeStats(this.counters, true);
                        if (this.rowsA[0][1] == this.cellIndex) {
                            this.cursorDir = 0;
                        } else {
                            this.cursorDir = 1;
                        }
                    }
                } else {
                    // cursorDir 2 means another round follows. Phases 4 and 5 then route to
                    // slideMenu or screen 4.
                    this.cursorDir = 2;
                    this.counters = this.computeStats(this.counters, false);
                }
            } else {
                if (this.hasPending) {
                    this.achievements[4] = 0;
                } else {
                    this.achievements[4] = 1;
                }
                if (this.confirmed) {
                    if (this.isLevelComplete()) {
                        this.cursorDir = 0;
                        this.prepareLevel();
                        if (this.getAchievedBit((byte)this.levelIndex) > 0 && winnerIndex == 3) {
                            this.achievements[0]++;
                        }
                        if (winnerIndex == 0 && this.rowsA[3][0] < 0) {
                            this.achievements[2] = 1;
                        }
                        this.updateCounters67(winnerIndex == 0);
                    } else {
                        this.cursorDir = 1;
                    }
                } else {
                    this.counters = this.computeStats(this.counters, true);
                    if (this.rowsA[0][1] == this.cellIndex) {
                        this.cursorDir = 0;
                    } else {
                        this.cursorDir = 1;
                    }
                }
            }
            this.phase = 2;
            this.battleCursor = 15;
            // battleCursor was just set to 15, so this runs for every round with no winner (seat
            // -1). The waiting state is skipped and delayCounter starts at 22, so the countdown
            // may run at once.
            if (this.game.winnerSeat == -1 && this.battleCursor == 15) {
                if (this.cursorDir == 2) {
                    this.battleCursor = 0;
                } else {
                    this.battleCursor = 1;
                }
                this.delayCounter = 22;
            }
            // Only outside confirmed mode: a seat-0 win applies cellIndex to boardBits before the
            // board is saved.
            if (!this.confirmed) {
                if (this.game.winnerSeat == 0) {
                    this.boardBits = this.applyEffectRound(this.boardBits, this.cellIndex);
                }
                this.saveBoardProgress();
                int score = 0;
                for (localIndex = 0; localIndex < 5; localIndex++) {
                    for (int i = 0; i < 8; i++) {
                        // Counts set bits over the first five bytes (40 cells). The & 1 reads bit
                        // 7 correctly even though byte is signed. boardFull needs 20 bits; for
                        // example, bytes FF, FF, 0F, 00, 00 give 8 + 8 + 4.
                        if ((this.boardBits[localIndex] >> i & 1) != 1) continue;
                        score++;
                    }
                }
                if (score >= 20) {
                    this.boardFull = true;
                } else {
                    this.boardFull = false;
                }
            }
            // coinBits is updated in both modes.
            this.coinBits = this.applyPatterns(this.coinBits);
            return;
        }
        if (this.phase == 2) {
            if (this.battleCursor != 15) {
                // When the countdown reaches 15, animStep is armed to 10 and the countdown holds
                // until animStep drains back to 0, about ten updates.
                if (this.timer == 15 && this.animStep == 0) {
                    this.animStep = 10;
                }
                if (this.animStep > 0) {
                    --this.animStep;
                }
                if (this.timer >= 1 && this.animStep == 0 && this.delayCounter >= 22) {
                    --this.timer;
                }
            }
            // delayCounter thresholds: 5 loads the softkeys, 12 leaves the waiting state 15, 22
            // lets the countdown run, and 52 ends the screen.
            if (this.battleCursor == 15 && this.delayCounter >= 12) {
                if (this.cursorDir == 2) {
                    this.battleCursor = 0;
                } else {
                    this.battleCursor = 1;
                }
                this.timer = 30;
            } else if (this.delayCounter >= 52) {
                this.finishResultScreen();
                // The copy is sized by finalRankTable, so rowsA must be at least that large. It
                // snapshots the final order before phase 4.
                for (int i = 0; i < this.finalRankTable.length; ++i) {
                    for (localIndex = 0; localIndex < this.finalRankTable[0].length; localIndex++) {
                        this.finalRankTable[i][localIndex] = this.rowsA[i][localIndex];
                    }
                }
                this.phase = 4;
            }
            // delayCounter only advances while blinkTimer is in an odd 500 ms window. It counts
            // update ticks during every other half second, not at a fixed rate.
            if (this.blinkTimer / 500 % 2 != 0) {
                ++this.delayCounter;
            }
            this.cursor2 = 0;
            if (this.delayCounter == 5) {
                this.loadSoftkeys();
            }
            return;
        }

        if (this.phase == 4) {

            // cursorDir selects the phase-4 input: 0 waits for a select key, 1 lets cursor2 toggle
            // first, and 2 slides the menu.
            switch (cursorDir) {
                case 0:
                    this.handleSelectKey();
                    break;
                case 1:
                    this.handleNavKeys();
                    break;
                case 2:
                    slideMenu(false);
            }

            return;
        }

        if (this.phase == 6) {
            slideMenu(false);
            return;
        }

        if (this.phase != 5) {
            return;
        }

        switch (cursorDir) {
            case 0:

                if (confirmed) { // 进入下一关
                    firstRun = false;
                    releaseForScreen(40);
                    releaseForScreen(4);
                    levelIndex++;

                    if (levelIndex == 23 && getAchievedBit((byte)31) == 0) { // 到达第 23 关且尚未解锁时
                        // 0x80 in byte 3 is bit 24 + 7 = 31, the same bit tested above. This
                        // detour to screen 64 therefore runs only until that bit is set, and the
                        // bit is saved before the switch.
                        achievedBits[3] = (byte) (achievedBits[3] | 0x80);
                        saveRecordSlot2();
                        loadLevel(64);
                        phase = 0;
                        return;
                    }
                    loadLevel(61);
                } else {
                    releaseForScreen(40);
                    releaseForScreen(4);
                    loadLevel(50);
                }
                break;
            case 1:
                switch (cursor2) {
                    case 0:
                        if (confirmed) {
                            firstRun = false;
                            releaseForScreen(63);
                            initLayout();
                            loadLevel(4);
                        } else {
                            releaseForScreen(63);
                            loadLevel(52);
                            initRanking();
                        }
                        break;
                    case 1:
                        if (confirmed) {
                            releaseForScreen(6);
                            releaseForScreen(4);
                            loadLevel(61);
                            // -1 matches no case in phase 4 or 5, so nothing more is acted on
                            // until cursorDir is set again.
                            cursorDir = -1;
                        } else {
                            releaseForScreen(40);
                            releaseForScreen(4);
                            loadLevel(50);
                        }
                        break;
                }
                break;
            case 2:
                releaseForScreen(63);
                loadLevel(4);
                break;
        }
    }

    private void loadSoftkeys() {
        loadMenuImages();
        softkeyImages = new Image[2];
        try {
            // The array was just created, so both slots load here. Each load fails on its own,
            // leaving that slot null and printing the trace.
            if (softkeyImages[0] == null) {
                softkeyImages[0] = Image.createImage("/ui/softkey_kuang1.png");
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        try {
            if (softkeyImages[1] == null) {
                softkeyImages[1] = Image.createImage("/ui/softkey_kuang2.png");
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private void handleSelectKey() {
        if (this.isPressed(131072) || this.isPressed(65536) || this.isPressed(32)) {
            this.phase = 6;
        }
    }

    private void handleNavKeys() {
        // cursor2 only takes 0 or 1 and wraps in both directions.
        if (this.isPressed(4096) || this.isPressed(4)) {
            --this.cursor2;
            if (this.cursor2 < 0) {
                this.cursor2 = 1;
            }
            return;
        }
        if (this.isPressed(32768) || this.isPressed(256)) {
            ++this.cursor2;
            if (this.cursor2 > 1) {
                this.cursor2 = 0;
            }
            return;
        }
        // Only this path sets endFlag.
        if (this.isPressed(131072) || this.isPressed(65536) || this.isPressed(32)) {
            this.phase = 6;
            this.endFlag = true;
        }
    }

    private void layoutPieces() {
        byte j;
        if (this.game.winnerSeat == -1) {
            // No winner (seat -1): scores stay unchanged and every delta is zero. Here moveDeltas
            // is indexed by seat, not by outcome.
            for (j = 0; j < this.moveDeltas.length; ++j) {
                this.moveDeltas[j][0] = 0;
                this.moveDeltas[j][1] = this.pieces[j][1];
            }
        } else if (this.game.winnerSeat == this.game.discarderSeat) {
            int[] winnerRow = this.pieces[this.game.winnerSeat];
            // Self-drawn win: the winner gains 24 + 3 * fanCount and each of the other three pays
            // 8 + fanCount, so the round is zero-sum. With fanCount 2 the winner gets +30 and the
            // others get -10 each.
            winnerRow[0] = winnerRow[0] + (24 + this.game.fanCount * 3);
            this.moveDeltas[0][0] = 24 + this.game.fanCount * 3;
            this.moveDeltas[0][1] = this.pieces[this.game.winnerSeat][1];
            // Slot 0 of moveDeltas always holds the winner. Slots 1..3 hold the other seats in
            // seat order.
            byte slot = 1;
            for (byte i = 0; i < this.pieces.length; ++i) {
                if (i == this.game.winnerSeat) continue;
                int[] row = this.pieces[i];
                row[0] = row[0] - (8 + this.game.fanCount);
                this.moveDeltas[slot][0] = - this.game.fanCount - 8;
                this.moveDeltas[slot][1] = this.pieces[i][1];
                slot = (byte)(slot + 1);
            }
        } else {
            int[] row;

            if (this.game.winnerSeat != this.game.discarderSeat) {
                row = this.pieces[this.game.winnerSeat];
                // Win on another seat's discard: the winner gains 24 + fanCount, the discarder
                // pays 8 + fanCount and the two bystanders pay 8 each, which is again zero-sum.
                // With fanCount 2 that is +26, -10, -8 and -8.
                row[0] = row[0] + (this.game.fanCount +24);
                this.moveDeltas[0][0] =  this.game.fanCount +24;
                this.moveDeltas[0][1] = this.pieces[this.game.winnerSeat][1];
                row = this.pieces[this.game.discarderSeat];
                row[0] = row[0] - (8 + this.game.fanCount);
                // The discarder's delta always sits in slot 3, and the bystanders fill slots 1 and
                // 2 in seat order.
                this.moveDeltas[3][0] = - this.game.fanCount - 8;
                this.moveDeltas[3][1] = this.pieces[this.game.discarderSeat][1];
                int i = 1;
                for (byte seat = 0; seat < this.pieces.length; ++seat) {
                    if (seat == this.game.winnerSeat) continue;
                    if (seat == this.game.discarderSeat) continue;
                    row = this.pieces[seat];
                    row[0] = row[0] - 8;
                    this.moveDeltas[i][0] = -8;
                    this.moveDeltas[i][1] = this.pieces[seat][1];
                    i++;
                }

            }

        }
        for (j = 0; j < 4; ++j) {
            this.game.players[j].settleRound();
        }
        // A fresh copy of each seat's score and id, which is then sorted so that row 0 holds the
        // highest score. Callers read rank positions from this order.
        this.rowsA = new int[4][2];
        for (int i = 0; i < this.rowsA.length; ++i) {
            for (j = 0; j < this.rowsA[0].length; j = (byte)(j + 1)) {
                this.rowsA[i][j] = this.pieces[i][j];
            }
        }
        for (int i = 0; i < this.rowsA.length - 1; ++i) {
            for (j = 0; j < this.rowsA.length - 1; j = (byte)(j + 1)) {
                // Bubble sort, descending by score. Equal scores are not swapped, so ties keep
                // seat order.
                if (this.rowsA[j][0] >= this.rowsA[j + 1][0]) continue;
                int[] swap = this.rowsA[j];
                this.rowsA[j] = this.rowsA[j + 1];
                this.rowsA[j + 1] = swap;
            }
        }
    }

    private boolean isLevelComplete() {
        int counter = 0;
        boolean result = false;
        byte localIndex = 0;
        // Finds the seat whose id is -1. The last such seat wins, and seat 0 is used if none
        // matches.
        for (byte i = 0; i < 4; i++) {
            if (this.pieces[i][1] != -1) {
                continue;
            }
            localIndex = i;
        }
        // The goal type comes from column 4 of the level record. Goals 2, 3 and 7 only need a
        // score of 330, 550 or 120. Goal 4 needs the id -1 row on top. Goals 5, 6, 10 and 12 need
        // a non-negative score and the named id in one of the two bottom places. Goals 0, 1, 8, 9
        // and 11 need a non-negative score and the named ids off the top. Any other type gives
        // false.
        switch (GameTables.records[this.levelIndex][4]) {
            case 0:
                if (this.pieces[localIndex][0] >= 0 && this.rowsA[0][1] != 31) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 1:
                if (this.pieces[localIndex][0] >= 0 && this.rowsA[0][1] != 32 && this.rowsA[0][1] != 7) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 2:
                if (this.pieces[localIndex][0] >= 330) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 3:
                if (this.pieces[localIndex][0] >= 550) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 4:
                if (this.rowsA[0][1] == -1) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 5:
                if (this.pieces[localIndex][0] >= 0 && (this.rowsA[2][1] == 2 || this.rowsA[3][1] == 2)) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 6:
                if (this.pieces[localIndex][0] >= 0 && (this.rowsA[2][1] == 5 || this.rowsA[3][1] == 5)) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 7:
                if (this.pieces[localIndex][0] >= 120) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 8:
                if (this.pieces[localIndex][0] >= 0 && this.rowsA[0][1] != 12 && this.rowsA[0][1] != 17) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 9:
                if (this.pieces[localIndex][0] >= 0 && this.rowsA[0][1] != 1 && this.rowsA[0][1] != 6) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 10:
                if (this.pieces[localIndex][0] >= 0 && (this.rowsA[2][1] == 10 || this.rowsA[3][1] == 10)) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 11:
                if (this.pieces[localIndex][0] >= 0 && this.rowsA[0][1] != 19 && this.rowsA[0][1] != 15) {
                    result = true;
                    break;
                }
                result = false;
                break;
            case 12:
                if (this.pieces[localIndex][0] >= 0 && (this.rowsA[2][1] == 4 || this.rowsA[3][1] == 4)) {
                    result = true;
                    break;
                } else {
                    result = false;
                }
        }

        return result;

    }

    /**
     * Order matters here. levelFlags must be set before they are unpacked into faceUnlocked, and
     * saveProgress runs last so the record includes every update above.
     */
    private void prepareLevel() {
        applyLevelFlags();
        faceUnlocked = unpackLevelFlags(faceUnlocked);
        achievedBits = setLevelBit(achievedBits);
        counters = computeStats(counters, true);
        medalBits = applyHandPatterns(medalBits);
        saveProgress();
    }

    private void applyLevelFlags() {
        int type;
        // Column 8: ids 0..39 set one bit, and 51..61 set a fixed group of bits. 40, 50, negative
        // and unlisted values set nothing. The groups must match getLevelText so that the text
        // shown agrees with the bits set.
        if ((type = GameTables.records[levelIndex][8]) >= 0 && type < 40) {

            levelFlags = setBit(levelFlags, type);
            return;
        }
        if (type > 40) {
            switch (type) {
                case 50:
                    return;
                case 51:
                    levelFlags = setBit(levelFlags, 26);
                    levelFlags = setBit(levelFlags, 27);
                    return;
                case 52:
                    levelFlags = setBit(levelFlags, 37);
                    levelFlags = setBit(levelFlags, 36);
                    return;
                case 53:
                    levelFlags = setBit(levelFlags, 20);
                    levelFlags = setBit(levelFlags, 21);
                    levelFlags = setBit(levelFlags, 22);
                    return;
                case 54:
                    levelFlags = setBit(levelFlags, 3);
                    levelFlags = setBit(levelFlags, 16);
                    levelFlags = setBit(levelFlags, 9);
                    return;
                case 55:
                    levelFlags = setBit(levelFlags, 12);
                    levelFlags = setBit(levelFlags, 17);
                    return;
                case 56:
                    levelFlags = setBit(levelFlags, 1);
                    levelFlags = setBit(levelFlags, 6);
                    return;
                case 57:
                    levelFlags = setBit(levelFlags, 10);
                    levelFlags = setBit(levelFlags, 29);
                    return;
                case 58:
                    levelFlags = setBit(levelFlags, 28);
                    levelFlags = setBit(levelFlags, 15);
                    return;
                case 59:
                    levelFlags = setBit(levelFlags, 33);
                    levelFlags = setBit(levelFlags, 34);
                    levelFlags = setBit(levelFlags, 39);
                    return;
                case 60:
                    levelFlags = setBit(levelFlags, 13);
                    levelFlags = setBit(levelFlags, 4);
                    levelFlags = setBit(levelFlags, 23);
                    return;
                case 61:
                    levelFlags = setBit(levelFlags, 5);
                    levelFlags = setBit(levelFlags, 19);
                    levelFlags = setBit(levelFlags, 24);
            }
        }
    }

    /**
     * Five-byte bitset in which id n is bit n % 8 of byte n / 8; for example, 27 sets bit 3 of
     * byte 3. Ids outside 0..39 are ignored. The array is modified in place and returned.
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
     * Text for a column-8 value. It is empty for values with no case.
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
                    text = new StringBuffer(String.valueOf(this.chStrings[26])).append("/").append(this.chStrings[27])
                            .toString();
                    break;
                }
                case 52: {
                    text = new StringBuffer(String.valueOf(this.chStrings[37])).append("/").append(this.chStrings[36])
                            .toString();
                    break;
                }
                case 53: {
                    text = new StringBuffer(String.valueOf(this.chStrings[20])).append("/").append(this.chStrings[21])
                            .append("/").append(this.chStrings[22]).toString();
                    break;
                }
                case 54: {
                    text = new StringBuffer(String.valueOf(this.chStrings[3])).append("/").append(this.chStrings[16])
                            .append("/").append(this.chStrings[9]).toString();
                    break;
                }
                case 55: {
                    text = new StringBuffer(String.valueOf(this.chStrings[12])).append("/").append(this.chStrings[17])
                            .toString();
                    break;
                }
                case 56: {
                    text = new StringBuffer(String.valueOf(this.chStrings[1])).append("/").append(this.chStrings[6])
                            .toString();
                    break;
                }
                case 57: {
                    text = new StringBuffer(String.valueOf(this.chStrings[10])).append("/").append(this.chStrings[29])
                            .toString();
                    break;
                }
                case 58: {
                    text = new StringBuffer(String.valueOf(this.chStrings[28])).append("/").append(this.chStrings[15])
                            .toString();
                    break;
                }
                case 59: {
                    text = new StringBuffer(String.valueOf(this.chStrings[33])).append("/").append(this.chStrings[34])
                            .append("/").append(this.chStrings[39]).toString();
                    break;
                }
                case 60: {
                    text = new StringBuffer(String.valueOf(this.chStrings[13])).append("/").append(this.chStrings[4])
                            .append("/").append(this.chStrings[23]).toString();
                    break;
                }
                case 61: {
                    text = new StringBuffer(String.valueOf(this.chStrings[5])).append("/").append(this.chStrings[19])
                            .append("/").append(this.chStrings[24]).toString();
                    break;
                }
            }
        }
        return text;
    }

    private void drawLevelText(final Graphics graphics, final int yOffset) {
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the text is centred on x = 120.
        GfxUtil.drawBitmapText(graphics, this.getLevelText(GameTables.records[levelIndex][8]), 120, 130 + yOffset,
                this.font, 17);
    }

    /**
     * Expands all 40 bits into flags[0..39] as 0 or 1. flags needs 40 slots and bits needs five
     * bytes.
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

    private int[] unpackLevelFlags(int[] target) {
        return unpackBits(target, levelFlags);
    }

    /**
     * Same layout as setBit, but bytes 3 and 4 are written only when the array is long enough. A
     * three-byte set takes ids 0..23 and ignores the rest.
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

    private byte[] setLevelBit(byte[] bits) {
        return setBitChecked(bits, this.levelIndex);
    }

    /**
     * Returns 1 or 0. It is 0 for an id outside 0..39, or for an id in byte 3 or 4 when the array
     * is shorter.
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
        return getBit(this.achievedBits, index);
    }

    /**
     * Tells whether a level is open; level 0 always is. Otherwise column 0 names a prerequisite:
     * 0..27 is one level's bit, and 30..33 need every bit of a group, since the product of 0/1
     * values acts as AND. Any other value gives 0.
     */
    private int computeLevelValue(final byte levelIdx) {
        byte idx;
        int value = 0;
        idx = (byte) GameTables.records[levelIdx][0];
        if (levelIdx == 0) {
            value = 1;
        } else if (idx >= 0 && idx < 28) {
            value = getAchievedBit(idx);
        } else {
            switch (idx) {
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

    private int computeCurrentValue() {
        return computeLevelValue((byte)this.levelIndex);
    }

    private int getCoinBit(final byte index) {
        return getBit(this.coinBits, index);
    }

    private byte[] setBitByIndex(byte[] bits, final int index) {
        return setBitChecked(bits, index);
    }
}
