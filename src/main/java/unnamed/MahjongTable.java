/*
 * Runs one four-seat round of a tile game. It deals the hands, steps the table through numbered
 * states, settles claims on discards and on drawn tiles, and paints the table, the score list and
 * the speech bubbles. handleInput serves the states that wait on seat 0's keys and counts down
 * delay states 8 and 20. updateTurn draws tiles, weighs every discard, plays the computer seats'
 * replies and counts down state 19. Both move on only through setState, which also sets the prompt
 * mode, the blink and the visibility flags. turn, lastTurn, discardSeat, winnerSeat, passedSeats
 * and chowQueued carry a claim from the discard check to its reply. init must run before
 * startRound, and startRound before any turn step or painting.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MahjongTable implements ActionHandler, GameConstants, GameTables {
    /**
     * Current step of the turn machine. setState accepts only 0 to 20 and ignores anything else,
     * so an out-of-range target leaves the table where it is.
     */
    public int state = 0;
    /**
     * Indexed by seat 0 to 3. Seat 0 is the one seat startRound leaves unhidden, so it is the
     * player driven by keys; the others take the computer states.
     */
    public Hand[] players;
    public TileDeck wall;
    public ChoicePanel prompt;
    public Hand flowerHand;
    public GameCanvas canvas;
    /**
     * Seat whose move it is. A claim moves it to the claimant and saves the discarder in lastTurn,
     * and nextTurn wraps it from 3 back to 0.
     */
    public byte turn;
    /**
     * Written by seatAfter as a side effect of returning the same value.
     */
    public byte nextSeat;
    /**
     * Counts an unclaimed discard. The discard check resets it to 0 when it opens a prompt and
     * again right after incrementing it.
     */
    public byte passCount;
    /**
     * Discarder saved when the turn moves to a claimant. passTurn and a declined prompt return the
     * turn here before moving on.
     */
    public byte lastTurn;
    /**
     * Per-tile discard counts indexed [row][col], 4 by 9. It is reallocated in startRound, so
     * noteTile must not run before the first round starts.
     */
    public static byte[][] discardHistory;
    /**
     * Read by finishKong to give the other seats a chance to rob a kong. This class only clears
     * it: after each prompt reply, at round start and once the robbing check is done.
     */
    public static boolean kongRobbable;
    /**
     * Tile the robbing check in finishKong offers to the other seats; cleared to null together
     * with kongRobbable after each prompt reply.
     */
    public static Tile robbableTile;
    /**
     * -1 means no claimant yet. drawScoreList() indexes players with it, so it must hold a seat before the
     * score list is painted.
     */
    public byte winnerSeat = -1;
    /**
     * Seat whose discard is under claim, or -1 from startRound until a seat discards. undoDiscard
     * is called on this seat whenever a claim takes the discarded tile.
     */
    public byte discardSeat = -1;
    /**
     * Incremented by startRound while roundIndex is below 16, and reset with it otherwise.
     */
    public byte roundCount;
    /**
     * Selects the wind and the seat rotation in assignSeats and the label texts in roundLabel;
     * startRound resets it to 0 once it reaches 16.
     */
    public byte roundIndex;
    /**
     * Chooses between the robbing check in finishKong and the plain kong path, and gates the
     * history reset and seat assignment in startRound.
     */
    public static byte ruleType;
    /**
     * Seats that declined the current discard; the discard check skips them. All four are cleared
     * when nobody claims the discard.
     */
    public boolean[] passedSeats = new boolean[4];
    /**
     * Set when the seat before a kong or triplet claimant could chow. A pass then re-runs the
     * discard check instead of moving the turn on. Every new draw clears it.
     */
    public boolean chowQueued = false;
    /**
     * Set by startRound from fixedLayout; when true, the random deal is overwritten by the pattern
     * deal.
     */
    public boolean presetDeal;
    /**
     * State entered when the state 8, 19 or 20 countdown reaches 0. drawTable also shows the end
     * overlay while it is 7.
     */
    public int nextState;
    /**
     * Calls left in state 8, counted in handleInput, or in state 19, counted in updateTurn.
     */
    public int actionTimer = 0;
    /**
     * Calls left in state 20. drawTable reads 30 minus this value to time the replacement
     * animation.
     */
    public int delayTimer = 0;
    /**
     * Makes the shown discards flash in drawTable: they show in one 500 ms slice of frameTime and
     * hide in the next.
     */
    public boolean blinkOn = false;
    /**
     * Copied into every hand's compact flag at round start.
     */
    public boolean compactHands = false;
    /**
     * Mirrors canvas.storyMode each round. It forces the preset deal and fixed faces, and it
     * suppresses the bonus rows and keepsDealer.
     */
    public boolean fixedLayout = false;
    public boolean forceNextRound;
    /**
     * Total written by drawScoreList after painting, unless testMode replaces it with a fixed
     * value.
     */
    public int fanCount;
    /**
     * 0 in normal play. 1 and 2 make drawScoreList overwrite the result with fixed values, and
     * startRound sets it back to 0.
     */
    public byte testMode;
    /**
     * Hand last painted by drawScoreList.
     */
    public Hand viewedHand;
    /**
     * Y of the first score row; each later row is 20 pixels lower.
     */
    public int fanScrollY;
    /**
     * Rows beyond five in the score list, measured on the first paint while rowsMeasured is false.
     * Seven rows, for example, give 2.
     */
    public int extraRows;
    public boolean rowsMeasured;
    /**
     * 34 [suit, rank] pairs, one per distinct tile, in shuffled order. dealPatternRow and
     * replaceSurplusTile consume them through codeIndex.
     */
    public int[][] shuffledCodes;
    /**
     * Hands being built for the preset deal, 13 slots per seat. A slot with row -1 has not been
     * filled yet.
     */
    public Tile[][] presetGrid;
    /**
     * Flat, row-sorted copy of every pattern-dealt tile; the wall removes these tiles before the
     * hands and the wall are refilled.
     */
    public Tile[] presetTiles;
    /**
     * Up to two tiles that the pattern dealt a fifth time; a slot with row -1 holds none.
     */
    public Tile[] surplusTiles;
    /**
     * Slots the pattern filled for each seat; fillFromReserve starts topping up each seat from
     * here.
     */
    public int[] patternCounts;
    /**
     * Slots filled so far for the seat dealPattern is working on.
     */
    public int fillCount;
    /**
     * Next unused shuffledCodes entry. One counter is shared by all four seats and the surplus
     * swaps, so it must stay below 34.
     */
    public int codeIndex;
    /**
     * Suit (0 to 3) and rank of each of the 34 tile codes, kept in two parallel arrays until they
     * are paired in shuffledCodes.
     */
    public int[] suitCodes;
    public int[] rankCodes;
    /**
     * Next position in wall.reshuffled. fillFromReserve advances it first, and dealReserved
     * continues from where it stops.
     */
    public int reserveIndex;
    /**
     * Largest random offset for the on-turn seat's face in drawTable; 0 means no shake. A non-zero
     * value also gates the thunder animation.
     */
    public int shakeAmount = 0;
    /**
     * Cleared while a claim takes the discarded tile; the discard check in states 3 and 12 sets it
     * again.
     */
    public boolean discardVisible = true;
    /**
     * When false, seat 0's hand is drawn without its pending tile. Entering state 1 sets it back
     * to true.
     */
    public boolean pendingVisible = true;
    /**
     * Frame counter for the end overlays drawn by drawTable.
     */
    public int overlayTimer = 0;
    /**
     * True during seat 0's state 20 wait; drawTable reads it to show the replacement image and
     * slide the hand.
     */
    public boolean replacingFlower = false;
    /**
     * Seat whose bubble shows the message. pickMessage returns null for 0 or less, so seat 0 never
     * speaks.
     */
    public int messageSeat = 0;
    public String messageText;
    /**
     * Counts down from 24 while a message shows. drawBanner paints only below 19, so a bubble
     * appears after 6 frames and then lasts 18.
     */
    public int messageFrames = 0;
    /**
     * frameTime of the last action or of entry into state 2, 4 or 5. Those states show an idle
     * message when more than 15 whole seconds pass.
     */
    public long lastTickTime;
    /**
     * Set when drawScoreList lists a bonus row for seat 0.
     */
    public boolean scoreLabelShown = false;
    public boolean winCheckPending = false;

    /**
     * Stores the canvas only; init must be called before the table is used.
     */
    public MahjongTable(GameCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Creates the wall, the prompt and the four hands, and clears passedSeats. Round counters and
     * turn go to 0; the deal itself happens in startRound.
     */
    public final void init() {
        this.wall = new TileDeck();
        this.wall.initLayout();
        this.prompt = new ChoicePanel(this.canvas);
        this.players = new Hand[4];
        for (byte seat = 0; seat < 4; ++seat) {
            this.players[seat] = new Hand();
            this.players[seat].initState();
            this.passedSeats[seat] = false;
        }
        this.turn = 0;
        this.roundCount = 0;
        this.roundIndex = 0;
    }

    public final void setState(int newState) {
        // States 2, 4 and 5 wait on the player, so entering them restarts the idle count that
        // handleInput checks.
        if (newState == 2 || newState == 4 || newState == 5) {
            this.lastTickTime = this.canvas.frameTime;
        }

        // Values outside 0 to 20 are ignored, although lastTickTime above may already have been
        // updated.
        if (newState >= 0 && newState < 21) {
            this.state = newState;
            // State 1 starts a player decision on a fresh draw, so the pending tile is shown
            // again.
            if (newState == 1) {
                this.pendingVisible = true;
            }

            // winCheckPending makes resolveDraw run its win check only once per entry into a
            // draw-decision state.
            if (newState == 1 || newState == 10) {
                this.winCheckPending = true;
            }

            if (newState == 15 || newState == 16 || newState == 17 || newState == 18) {
                // Entering 15 starts the shake at the claimant's shakeAmount and records the
                // claimant. If any of fanFlags 46, 44, 56 or 80 is non-zero, discardSeat
                // becomes the claimant too. drawTable then animates entries at all three other
                // seats instead of one at the discarder.
                if (newState == 15) {
                    this.shakeAmount = this.players[this.turn].shakeAmount;
                    this.overlayTimer = 0;
                    this.winnerSeat = this.turn;
                    if (this.players[this.winnerSeat].fanFlags[46] != 0 || this.players[this.winnerSeat].fanFlags[44] != 0 || this.players[this.winnerSeat].fanFlags[56] != 0 || this.players[this.winnerSeat].fanFlags[80] != 0) {
                        this.discardSeat = this.winnerSeat;
                    }
                }

                // Prompt mode is 1 for claim states 15 to 18, 0 for the player prompt and -1
                // otherwise. State 8 is left out, so a delay keeps whatever mode was set before
                // it.
                this.prompt.mode = 1;
                // For states 16 to 18 the discard blinks only when the prompt is not forced and
                // matchIndexes[0] is below 100.
                if (newState != 15 && !this.prompt.forced && this.players[this.turn].matchIndexes[0] < 100) {
                    this.blinkOn = true;
                }
            } else if (newState == 4) {
                this.prompt.mode = 0;
                // In the prompt state the discard blinks under the same test, which also requires
                // the discarder not to be the claimant; otherwise the discard is hidden.
                if (!this.prompt.forced && this.players[this.turn].matchIndexes[0] < 100 && this.discardSeat != this.winnerSeat) {
                    this.blinkOn = true;
                } else {
                    this.discardVisible = false;
                }
            } else if (newState != 8) {
                this.prompt.mode = -1;
            }

            // The drawing states 9 and 10 end any blink.
            if (newState == 9 || newState == 10) {
                this.blinkOn = false;
            }
        }
    }

    // A human seat switches state at once; a computer seat goes through a delay state first.
    private void setStateFor(int humanState, int computerState) {
        if (!this.players[this.turn].hidden) {
            this.setState(humanState);
        } else {
            this.scheduleState(computerState);
        }
    }

    private void scheduleState(int target) {
        // setState(8) keeps the prompt mode, so a claim icon set by a preceding setState(15 to 18)
        // stays. The countdown is 80 calls before the end states 6 and 7, 18 before claim states
        // 16 to 18, and 6 for any other target.
        this.setState(8);
        this.nextState = target;
        if (target != 6 && target != 7) {
            if (target == 16 || target == 17 || target == 18) {
                this.actionTimer = 18;
                return;
            }

            this.actionTimer = 6;
        } else {
            this.actionTimer = 80;
        }

    }

    /**
     * Replacement wait for seat 0: 30 calls of state 20 with replacingFlower set. During the first 10
     * calls drawTable shows the replacement image; after that it slides seat 0's hand.
     */
    private void scheduleReplacement(int target) {
        this.replacingFlower = true;
        this.setState(20);
        this.nextState = target;
        this.delayTimer = 30;
    }

    /**
     * Enters state 19 for 18 updateTurn calls, during which drawTable shows the prompt icon at the
     * cursor, and then enters target.
     */
    private void scheduleMeldState(int target) {
        this.setState(19);
        this.nextState = target;
        this.actionTimer = 18;
    }

    /**
     * Same as setStateFor for an explicit seat. The discard check calls it before turn is moved to
     * that seat.
     */
    private void setStateForSeat(int humanState, int computerState, byte seat) {
        if (!this.players[seat].hidden) {
            this.setState(humanState);
        } else {
            this.scheduleState(computerState);
        }
    }

    /**
     * Advances turn to the next seat and wraps 3 back to 0.
     */
    private void nextTurn() {
        if (this.turn < 4) {
            ++this.turn;
        }

        if (this.turn >= 4) {
            this.turn = 0;
        }

    }

    /**
     * Seat before the given one, wrapping 0 to 3: 2 gives 1, and 0 gives 3.
     */
    private static byte previousSeat(byte seat) {
        byte previous = seat;
        if (seat > 0) {
            previous = (byte) (seat - 1);
        }

        if (seat == 0) {
            previous = 3;
        }

        return previous;
    }

    /**
     * Returns turn plus offset, wrapped by a single subtraction of 4; with turn 3 and offset 1 the
     * sum 4 becomes 0. Because only one subtraction is done, the sum must stay below 8.
     */
    private byte seatAfter(byte offset) {
        this.nextSeat = (byte) (this.turn + offset);
        if (this.nextSeat >= 4) {
            this.nextSeat = (byte) (this.nextSeat - 4);
        }

        return this.nextSeat;
    }

    private static void setRuleType(byte type) {
        ruleType = type;
    }

    /**
     * Sets every hand's wind from round / 4 and gives seat s the seat code (s + round % 4) % 4,
     * then puts the turn on the seat with code 0. For round 5, every wind is 1 and seat 3 gets
     * code 0, so seat 3 moves first. A round of 16 or more leaves the wind at 0.
     */
    private void assignSeats(byte round) {
        int wind = 0;
        byte[] seatCodes = new byte[4];
        if (round >= 0 && round < 4) {
            wind = 0;
        }

        if (round >= 4 && round < 8) {
            wind = 1;
        }

        if (round >= 8 && round < 12) {
            wind = 2;
        }

        if (round >= 12 && round < 16) {
            wind = 3;
        }

        for (byte seat = 0; seat < 4; ++seat) {
            this.players[seat].setWindCode((byte) wind);
        }

        switch (round % 4) {
            case 0:
                seatCodes[0] = 0;
                seatCodes[1] = 1;
                seatCodes[2] = 2;
                seatCodes[3] = 3;
                break;
            case 1:
                seatCodes[0] = 1;
                seatCodes[1] = 2;
                seatCodes[2] = 3;
                seatCodes[3] = 0;
                break;
            case 2:
                seatCodes[0] = 2;
                seatCodes[1] = 3;
                seatCodes[2] = 0;
                seatCodes[3] = 1;
                break;
            case 3:
                seatCodes[0] = 3;
                seatCodes[1] = 0;
                seatCodes[2] = 1;
                seatCodes[3] = 2;
                break;
            default:
                break;
        }

        for (byte seat = 0; seat < 4; ++seat) {
            this.players[seat].setSeatCode(seatCodes[seat]);
        }

        // For any non-negative round exactly one seat has code 0, so the turn is always set here.
        for (byte seat = 0; seat < 4; ++seat) {
            if (seatCodes[seat] == 0) {
                this.turn = seat;
                return;
            }
        }

    }

    /**
     * True only outside the fixed layout, with setupChoices[1] clear, once a claimant exists, and only
     * when that claimant holds seat code 0.
     */
    public final boolean keepsDealer() {
        if (!this.fixedLayout && this.canvas.setupChoices[1] == 0 && this.winnerSeat != -1) {
            return this.players[this.winnerSeat].seatCode == 0;
        } else {
            return false;
        }
    }

    /**
     * Joins a wind text, a number text and a suffix from dialogTexts. roundIndex 6, for example,
     * uses entries 41, 46 and 48.
     */
    public final String roundLabel() {
        return this.canvas.dialogTexts[40 + this.roundIndex / 4] + this.canvas.dialogTexts[44 + this.roundIndex % 4] + this.canvas.dialogTexts[48];
    }

    /**
     * True while every seat's discardCount is 0.
     */
    public final boolean noDiscardsYet() {
        return this.players[0].discardCount == 0 && this.players[1].discardCount == 0 && this.players[2].discardCount == 0 && this.players[3].discardCount == 0;
    }

    /**
     * Counts a discard in discardHistory by its row and col. Row-4 tiles are not counted, since
     * the table has only rows 0 to 3.
     */
    public static void noteTile(Tile tile) {
        if (tile.row != 4) {
            ++discardHistory[tile.row][tile.col];
        }

    }

    /**
     * Allocates the preset-deal buffers and builds shuffledCodes. Codes 0 to 26 are suits 0 to 2
     * with ranks 0 to 8, and codes 27 to 33 are suit 3 with ranks 0 to 6; index 20, for example,
     * becomes suit 2, rank 2. Twenty random swaps then reorder the codes, moving suit and rank
     * together so each pair stays a valid code.
     */
    private void preparePresetDeal() {
        this.shuffledCodes = null;
        this.presetGrid = null;
        this.patternCounts = null;
        this.suitCodes = null;
        this.rankCodes = null;
        this.surplusTiles = null;
        this.shuffledCodes = new int[34][2];
        this.presetGrid = new Tile[4][13];

        for (int seat = 0; seat < 4; ++seat) {
            for (int slot = 0; slot < 13; ++slot) {
                this.presetGrid[seat][slot] = new Tile();
            }
        }

        this.patternCounts = new int[4];
        this.suitCodes = new int[34];
        this.rankCodes = new int[34];
        this.codeIndex = 0;
        this.fillCount = 0;
        this.reserveIndex = 0;
        // Row -1 marks a slot that findSurplusCopies has not filled.
        this.surplusTiles = new Tile[2];
        this.surplusTiles[0] = new Tile();
        this.surplusTiles[1] = new Tile();
        this.surplusTiles[0].setCell(-1, 0);
        this.surplusTiles[1].setCell(-1, 0);

        for (int index = 0; index < 34; ++index) {
            int suit;
            int rank;
            if (index < 27) {
                if (index / 9 < 1) {
                    suit = 0;
                    rank = index;
                } else if (index / 9 < 2) {
                    suit = 1;
                    rank = index - 9;
                } else {
                    suit = 2;
                    rank = index - 18;
                }
            } else {
                suit = 3;
                rank = index - 27;
            }

            this.suitCodes[index] = suit;
            this.rankCodes[index] = rank;
        }

        for (int swapCount = 0; swapCount < 20; ++swapCount) {
            int first = this.wall.nextRandom(this.suitCodes.length);
            int second = this.wall.nextRandom(this.rankCodes.length);
            int swap = this.suitCodes[first];
            this.suitCodes[first] = this.suitCodes[second];
            this.suitCodes[second] = swap;
            swap = this.rankCodes[first];
            this.rankCodes[first] = this.rankCodes[second];
            this.rankCodes[second] = swap;
        }

        for (int index = 0; index < this.shuffledCodes.length; ++index) {
            this.shuffledCodes[index][0] = this.suitCodes[index];
            this.shuffledCodes[index][1] = this.rankCodes[index];
        }

    }

    /**
     * Gathers the first patternCounts[s] tiles of every seat's preset grid into one array. It then
     * sorts them so identical tiles sit side by side, which findSurplusCopies depends on.
     */
    private void collectHandTiles() {
        this.presetTiles = new Tile[this.patternCounts[0] + this.patternCounts[1] + this.patternCounts[2] + this.patternCounts[3]];

        int index;
        for (index = 0; index < this.presetTiles.length; ++index) {
            this.presetTiles[index] = new Tile();
        }

        for (index = 0; index < this.patternCounts[0]; ++index) {
            this.presetTiles[index].setCell(this.presetGrid[0][index].row, this.presetGrid[0][index].col);
        }

        for (index = this.patternCounts[0]; index < this.patternCounts[0] + this.patternCounts[1]; ++index) {
            this.presetTiles[index].setCell(this.presetGrid[1][index - this.patternCounts[0]].row, this.presetGrid[1][index - this.patternCounts[0]].col);
        }

        for (index = this.patternCounts[0] + this.patternCounts[1]; index < this.patternCounts[0] + this.patternCounts[1] + this.patternCounts[2]; ++index) {
            this.presetTiles[index].setCell(this.presetGrid[2][index - this.patternCounts[0] - this.patternCounts[1]].row, this.presetGrid[2][index - this.patternCounts[0] - this.patternCounts[1]].col);
        }

        for (index = this.patternCounts[0] + this.patternCounts[1] + this.patternCounts[2]; index < this.presetTiles.length; ++index) {
            this.presetTiles[index].setCell(this.presetGrid[3][index - this.patternCounts[0] - this.patternCounts[1] - this.patternCounts[2]].row, this.presetGrid[3][index - this.patternCounts[0] - this.patternCounts[1] - this.patternCounts[2]].col);
        }

        PuzzleSolver.sortByRow(this.presetTiles, this.presetTiles.length);
    }

    // Replaces one copy of each over-used tile in the preset hands.
    private void findSurplusCopies() {
        // runLength counts consecutive equal neighbours, so it reaches 4 on the fifth identical
        // tile. Each further copy is recorded again, and surplusTiles has only two slots. The preset
        // hands may therefore hold at most two surplus copies in total.
        byte runLength = 0;
        byte found = 0;

        for (int index = 1; index < this.presetTiles.length; ++index) {
            if (this.presetTiles[index - 1].row == this.presetTiles[index].row && this.presetTiles[index - 1].col == this.presetTiles[index].col) {
                ++runLength;
            } else {
                runLength = 0;
            }

            if (runLength >= 4) {
                this.surplusTiles[found].setCell(this.presetTiles[index].row, this.presetTiles[index].col);
                ++found;
            }
        }

        // Each surplus copy is swapped out once, in the lowest-numbered seat that holds it. The
        // false seed starts the chain, and a true result makes the later seats skip.
        if (this.surplusTiles[0].row != -1) {
            this.replaceSurplusTile(this.replaceSurplusTile(this.replaceSurplusTile(this.replaceSurplusTile(false, this.patternCounts[0], 0, 0), this.patternCounts[1], 1, 0), this.patternCounts[2], 2, 0), this.patternCounts[3], 3, 0);
        }

        // The second surplus copy goes the same way and takes the next shuffledCodes entry.
        if (this.surplusTiles[1].row != -1) {
            this.replaceSurplusTile(this.replaceSurplusTile(this.replaceSurplusTile(this.replaceSurplusTile(false, this.patternCounts[0], 0, 1), this.patternCounts[1], 1, 1), this.patternCounts[2], 2, 1), this.patternCounts[3], 3, 1);
        }

    }

    /**
     * Chaining helper: once done is true, later calls do nothing. Returns true after replacing the
     * first match among the seat's first count slots, which uses up one shuffledCodes entry.
     */
    private boolean replaceSurplusTile(boolean done, int count, int seat, int surplus) {
        boolean result = done;
        if (!done) {
            for (int slot = 0; slot < count; ++slot) {
                if (this.presetGrid[seat][slot].row == this.surplusTiles[surplus].row && this.presetGrid[seat][slot].col == this.surplusTiles[surplus].col) {
                    // The replacement comes from shuffledCodes at codeIndex, after the pattern
                    // rows have used the earlier entries.
                    this.presetGrid[seat][slot].setCell(this.shuffledCodes[this.codeIndex][0], this.shuffledCodes[this.codeIndex][1]);
                    ++this.codeIndex;
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Tops up each seat's grid from slot patternCounts[s] to slot 12 with reserved tiles. reserveIndex
     * is shared and advances in seat order. This must run before dealReserved, which continues
     * from where this stops.
     */
    private void fillFromReserve() {
        int slot;
        // With patternCounts {9, 6, 13, 0}, for example, the seats take 4, 7, 0 and 13 tiles, so
        // reserveIndex ends at 24.
        for (slot = this.patternCounts[0]; slot < 13; ++slot) {
            this.presetGrid[0][slot].setCell(this.wall.reshuffled[this.reserveIndex].row, this.wall.reshuffled[this.reserveIndex].col);
            ++this.reserveIndex;
        }

        for (slot = this.patternCounts[1]; slot < 13; ++slot) {
            this.presetGrid[1][slot].setCell(this.wall.reshuffled[this.reserveIndex].row, this.wall.reshuffled[this.reserveIndex].col);
            ++this.reserveIndex;
        }

        for (slot = this.patternCounts[2]; slot < 13; ++slot) {
            this.presetGrid[2][slot].setCell(this.wall.reshuffled[this.reserveIndex].row, this.wall.reshuffled[this.reserveIndex].col);
            ++this.reserveIndex;
        }

        for (slot = this.patternCounts[3]; slot < 13; ++slot) {
            this.presetGrid[3][slot].setCell(this.wall.reshuffled[this.reserveIndex].row, this.wall.reshuffled[this.reserveIndex].col);
            ++this.reserveIndex;
        }

    }

    /**
     * Overwrites all 13 hand tiles of each seat with the finished preset grid, replacing the
     * random deal.
     */
    private void copyHandsToPlayers() {
        for (int seat = 0; seat < 4; ++seat) {
            for (int slot = 0; slot < 13; ++slot) {
                this.players[seat].handTiles[slot].setCell(this.presetGrid[seat][slot].row, this.presetGrid[seat][slot].col);
            }
        }

    }

    /**
     * Fills the wall's first remaining positions from reshuffled, starting after the tiles
     * fillFromReserve used.
     */
    private void dealReserved() {
        for (int index = 0; index < this.wall.remaining; ++index) {
            this.wall.deck[index].setCell(this.wall.reshuffled[this.reserveIndex].row, this.wall.reshuffled[this.reserveIndex].col);
            ++this.reserveIndex;
        }

    }

    /**
     * Replaces flowers for every seat. The first pass sets flowerCount. Later passes repeat because
     * a replacement may itself be a row-4 tile, and they stop as soon as a pass replaces none.
     * flowerCount ends as the seat's total replacements, which drawScoreList() shows for the last scoring
     * entry.
     */
    private void replaceAllFlowers() {
        int seat;
        for (seat = 0; seat < 4; ++seat) {
            this.players[seat].flowerCount = this.replaceFlowers(this.players[seat]);
        }

        for (seat = 0; seat < 4; ++seat) {
            // A seat that had no replacements in the first pass is skipped here.
            while (this.players[seat].flowerCount > 0) {
                int replaced = this.replaceFlowers(this.players[seat]);
                this.players[seat].flowerCount += replaced;
                if (replaced == 0) {
                    break;
                }
            }
        }

    }

    /**
     * groups picks how many pattern rows are dealt: 1 deals two rows, 2 or 3 deal three, 4 or 5
     * deal four, and any other value deals none. patternCounts[seat] records how many slots the
     * pattern filled. For example, three rows of three give 9, which leaves slots 9..12 for
     * fillFromReserve.
     */
    private void dealPattern(byte seat, byte[][] pattern, int groups) {
        if (groups == 1) {
            this.dealPatternRow(seat, 0, pattern);
            this.dealPatternRow(seat, 1, pattern);
        } else if (groups != 2 && groups != 3) {
            if (groups == 4 || groups == 5) {
                this.dealPatternRow(seat, 0, pattern);
                this.dealPatternRow(seat, 1, pattern);
                this.dealPatternRow(seat, 2, pattern);
                this.dealPatternRow(seat, 3, pattern);
            }
        } else {
            this.dealPatternRow(seat, 0, pattern);
            this.dealPatternRow(seat, 1, pattern);
            this.dealPatternRow(seat, 2, pattern);
        }

        this.patternCounts[seat] = this.fillCount;
        // Slots from fillCount on get row -1 when fewer than 12 were filled; with 9 filled, slots
        // 9 to 12 are marked.
        if (13 - this.fillCount - 1 > 0) {
            for (int slot = this.fillCount; slot < 13; ++slot) {
                this.presetGrid[seat][slot].setCell(-1, 0);
            }
        }

        // Reset so the next seat's pattern starts at slot 0.
        this.fillCount = 0;
    }

    /**
     * When pattern[row][0] is 0, this puts pattern[row][1] copies of one shuffled tile. When it is
     * 1, this puts a run of pattern[row][1] consecutive ranks. Either way one shuffledCodes entry
     * is used, plus any entries skipped for a run, so codeIndex must stay below 34.
     */
    private void dealPatternRow(byte seat, int row, byte[][] pattern) {
        if (pattern[row][0] == 0) {
            for (byte count = 0; count < pattern[row][1]; ++count) {
                this.presetGrid[seat][this.fillCount].setCell(this.shuffledCodes[this.codeIndex][0], this.shuffledCodes[this.codeIndex][1]);
                ++this.fillCount;
            }

            ++this.codeIndex;
        } else if (pattern[row][0] == 1) {
            // A run needs suit 0 to 2 and a start rank of at most 6. Rank 6 with a run of three
            // gives ranks 6, 7 and 8. Skipped entries are not revisited.
            while (this.shuffledCodes[this.codeIndex][0] == 3 || this.shuffledCodes[this.codeIndex][0] != 3 && this.shuffledCodes[this.codeIndex][1] > 6) {
                ++this.codeIndex;
            }

            for (byte count = 0; count < pattern[row][1]; ++count) {
                this.presetGrid[seat][this.fillCount].setCell(this.shuffledCodes[this.codeIndex][0], this.shuffledCodes[this.codeIndex][1] + count);
                ++this.fillCount;
            }

            ++this.codeIndex;
        }

    }

    public final void resetRounds() {
        this.roundCount = 0;
        this.roundIndex = 0;
    }

    /**
     * Sets up a new round: faces, computer choosers, a fresh shuffled deal with flowers replaced,
     * then optionally the preset deal over it, and finally seats and the first state. The deal
     * gives one tile to each seat in order 0 to 3, thirteen times, so 52 tiles leave the wall.
     */
    public final void startRound() {
        this.lastTickTime = this.canvas.frameTime;
        this.shakeAmount = 0;
        this.canvas.stopAnimations();
        this.nextState = 0;
        this.scoreLabelShown = false;
        setRuleType((byte) 0);
        // A fixed layout always uses the preset deal. Seat 0 then has faceId -1 and no face sheet,
        // and the other seats take their faceIds from GameTables.levelSetups.
        this.fixedLayout = this.canvas.storyMode;
        this.testMode = 0;
        if (this.fixedLayout) {
            this.presetDeal = true;
        } else {
            this.presetDeal = false;
        }

        // Seat 0 is the only unhidden seat, so every other seat takes the computer states and
        // their delays.
        this.players[0].hidden = false;
        this.players[1].hidden = true;
        this.players[2].hidden = true;
        this.players[3].hidden = true;
        if (!this.fixedLayout) {
            // Outside the fixed layout the faces come from the canvas: seat 0 from cellIndex and
            // the others from seatScores[s][1], each plus 1.
            this.players[0].faceId = (byte) (this.canvas.cellIndex + 1);
            this.players[1].faceId = (byte) (this.canvas.seatScores[1][1] + 1);
            this.players[2].faceId = (byte) (this.canvas.seatScores[2][1] + 1);
            this.players[3].faceId = (byte) (this.canvas.seatScores[3][1] + 1);

            for (byte seat = 0; seat < 4; ++seat) {
                this.players[seat].flipped = false;
            }
        } else {
            this.players[0].faceId = -1;
            this.players[1].faceId = (byte) (GameTables.levelSetups[this.canvas.levelIndex][1] + 1);
            this.players[2].faceId = (byte) (GameTables.levelSetups[this.canvas.levelIndex][2] + 1);
            this.players[3].faceId = (byte) (GameTables.levelSetups[this.canvas.levelIndex][3] + 1);
            this.players[0].flipped = true;
            this.players[1].flipped = false;
            this.players[2].flipped = false;
            this.players[3].flipped = false;
        }

        // Paths are "/face/f" plus the faceId; faceId 3, for example, loads /face/f3.png. An
        // IOException is only printed, and the failing seat and the seats after it keep the sheet
        // they already had.
        try {
            if (this.players[0].faceId == -1) {
                this.players[0].faceImage = null;
            } else {
                this.players[0].faceImage = Image.createImage("/face/f" + this.players[0].faceId + ".png");
            }

            this.players[1].faceImage = Image.createImage("/face/f" + this.players[1].faceId + ".png");
            this.players[2].faceImage = Image.createImage("/face/f" + this.players[2].faceId + ".png");
            this.players[3].faceImage = Image.createImage("/face/f" + this.players[3].faceId + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.showMessage(0);
        this.compactHands = true;

        for (byte seat = 0; seat < 4; ++seat) {
            this.players[seat].compact = this.compactHands;
        }

        // Seats 1 to 3 each get their own MoveChooser, with chow modes 0, 2 and 1.
        this.players[1].moveChooser = new MoveChooser(0);
        this.players[2].moveChooser = new MoveChooser(1);
        this.players[3].moveChooser = new MoveChooser(2);
        this.players[1].moveChooser.chowMode = 0;
        this.players[2].moveChooser.chowMode = 2;
        this.players[3].moveChooser.chowMode = 1;

        int index;
        for (index = 0; index < 4; ++index) {
            // Every hand gets aiSearchMode as minScore and is emptied before dealing.
            this.players[index].minScore = this.canvas.aiSearchMode;
            this.players[index].clearHand();
        }

        this.wall.shuffle();

        for (index = 0; index < 13; ++index) {
            for (int seat = 0; seat < 4; ++seat) {
                this.players[seat].addTile(this.wall.drawTile());
            }
        }

        // replaceFlowers inspects only the last eight slots of each hand as it stands after this
        // sort.
        for (index = 0; index < 4; ++index) {
            this.players[index].sortHand();
        }

        this.replaceAllFlowers();

        // Sorted again because each replacement lands in the slot its flower held.
        for (index = 0; index < 4; ++index) {
            this.players[index].sortHand();
        }

        // Preset deal order: the pattern tiles go in first and surplus fifth copies are swapped
        // out. The wall is then rebuilt without the tiles now in hands, and the rest of each hand
        // and the wall are filled from what remains. The order matters because reserveIndex runs
        // through fillFromReserve and then dealReserved.
        if (this.presetDeal) {
            // copyHandsToPlayers below overwrites every random hand, so only pattern and reserve
            // tiles remain in the preset deal.
            this.preparePresetDeal();
            // Each seat deals seatSetup[s][0] pattern groups from its own dealPatterns entry, and
            // all four draw on one shuffledCodes sequence.
            this.dealPattern((byte) 0, this.canvas.dealPatterns[0], this.canvas.seatSetup[0][0]);
            this.dealPattern((byte) 1, this.canvas.dealPatterns[1], this.canvas.seatSetup[1][0]);
            this.dealPattern((byte) 2, this.canvas.dealPatterns[2], this.canvas.seatSetup[2][0]);
            this.dealPattern((byte) 3, this.canvas.dealPatterns[3], this.canvas.seatSetup[3][0]);
            this.collectHandTiles();
            this.findSurplusCopies();
            // Rebuilds only when findSurplusCopies changed a hand. surplusTiles[1] is filled only after
            // surplusTiles[0], so checking the first slot is enough.
            if (this.surplusTiles[0].row != -1) {
                this.collectHandTiles();
            }

            this.wall.buildLayout();
            this.wall.removeTiles(this.presetTiles);
            PuzzleSolver.sortByRow(this.wall.layout, 144);
            this.wall.shuffleRemainder(this.presetTiles.length);
            this.fillFromReserve();
            this.copyHandsToPlayers();
            this.dealReserved();

            for (index = 0; index < 4; ++index) {
                this.players[index].sortHand();
            }

            // The preset hands get the same flower replacement and sorting as a random deal.
            this.replaceAllFlowers();

            for (index = 0; index < 4; ++index) {
                this.players[index].sortHand();
            }
        }

        // setRuleType(0) at the top of this method set ruleType to 0, so the history is cleared and
        // seats are reassigned here. roundCount grows while roundIndex is below 16; otherwise both
        // restart from 0.
        if (ruleType == 0) {
            discardHistory = new byte[4][9];
            this.assignSeats(this.roundIndex);
            if (this.roundIndex < 16) {
                ++this.roundCount;
            } else {
                this.roundCount = 0;
                this.roundIndex = 0;
            }
        }

        // Claim markers left from the last round are cleared before the first move.
        kongRobbable = false;
        this.winnerSeat = -1;
        this.discardSeat = -1;
        // Seat 0's cursor starts at handSize, the value updateTurn also gives every seat not on
        // turn.
        this.players[0].cursor = this.players[0].handSize;
        // Seat 0 goes straight to state 0 to draw. A computer dealer reaches state 9 after a
        // 6-call delay.
        if (this.turn == 0) {
            this.setState(0);
        } else {
            this.setStateFor(0, 9);
        }

    }

    // Swaps flower tiles among the last eight of the hand for fresh wall tiles.
    private int replaceFlowers(Hand hand) {
        this.flowerHand = hand;
        int replaced = 0;
        int size = this.flowerHand.handSize;
        int limit;
        if (size >= 8) {
            limit = 8;
        } else {
            limit = size;
        }

        // limit caps the scan at eight slots; a 13-tile hand checks slots 12 down to 5.
        for (int offset = 0; offset < limit; ++offset) {
            if (this.flowerHand.getTile(size - offset - 1).row == 4) {
                this.flowerHand.replaceTile(size - offset - 1, this.wall.drawTile());
                ++replaced;
            }
        }

        return replaced;
    }

    /**
     * Gives the seat a pending tile from the wall. It returns false in end state 7 or when the
     * wall yields null, and both callers then schedule state 7 with overlayTimer restarted.
     */
    private boolean drawTileFromWall(byte seat) {
        if (this.state == 7) {
            return false;
        } else {
            Tile tile;
            if ((tile = this.wall.drawTile()) == null) {
                return false;
            } else {
                this.players[seat].setPendingTile(tile);
                return true;
            }
        }
    }

    /**
     * Handles the states that wait on seat 0 (1, 2, 4 and 5) and counts down delay states 8 and
     * 20. Draws, the discard check and computer moves run in updateTurn.
     */
    public final void handleInput() {
        switch (this.state) {
            case 1:
                // State 1 checks the drawn tile; without one the seat goes back to state 0 to
                // draw.
                if (this.players[this.turn].pendingTile != null) {
                    this.resolveDraw(0);
                } else {
                    this.setState(0);
                }
                break;
            case 2:
                // More than 15 whole seconds of frameTime without action shows message kind 5 and
                // restarts the count; 16000 ms, for example, gives 16 > 15.
                if ((this.canvas.frameTime - this.lastTickTime) / 1000L > 15L) {
                    this.showMessage(5);
                    this.lastTickTime = this.canvas.frameTime;
                }

                // Cursor keys work only while a drawn tile is pending; either code of each pair
                // moves the cursor the same way.
                if (this.players[this.turn].pendingTile != null) {
                    this.handlePendingFlower(0);
                    if (this.canvas.isPressed(8192) || this.canvas.isPressed(16)) {
                        this.players[this.turn].moveCursor(true);
                    }

                    if (this.canvas.isPressed(16384) || this.canvas.isPressed(64)) {
                        this.players[this.turn].moveCursor(false);
                    }

                    // Confirm discards the selected tile onto the wall, clears the other seats'
                    // shown discards and starts the discard check in state 3.
                    if (this.canvas.isPressed(65536) || this.canvas.isPressed(131072) || this.canvas.isPressed(32)) {
                        BgmManager.getInstance().playSfx(2, false);
                        this.wall.pushDiscard(this.players[this.turn].discardSelected());
                        this.clearOthersSelection(this.turn);
                        this.setState(3);
                        this.discardSeat = this.turn;
                    }
                }
                break;
            case 4:
                if ((this.canvas.frameTime - this.lastTickTime) / 1000L > 15L) {
                    this.showMessage(5);
                    this.lastTickTime = this.canvas.frameTime;
                }

                int choice;
                // Choice 4 declines. A claim on another seat's discard returns the turn to the
                // discarder (lastTurn); otherwise it goes one seat back. nextTurn then moves on to
                // the following seat. With a chow still queued, the discard is checked again in
                // state 3 instead; the seat is marked passed for that check, as passTurn does, so
                // it is not offered the same discard again (and only then: nothing clears the
                // mark before the next discard when no check follows).
                if ((choice = this.prompt.select()) == 4) {
                    this.passedSeats[this.turn] = this.chowQueued;
                    if (this.discardSeat != this.winnerSeat && !this.prompt.forced && this.players[this.turn].matchIndexes[0] < 100) {
                        this.turn = this.lastTurn;
                    } else {
                        this.turn = previousSeat(this.turn);
                    }

                    if (!this.prompt.selfCheckMode) {
                        if (!this.chowQueued) {
                            this.nextTurn();
                        } else {
                            this.setState(3);
                        }
                    }

                    if (!this.chowQueued) {
                        if (this.players[this.turn].pendingTile == null) {
                            this.setState(0);
                        } else {
                            this.setState(2);
                        }
                    }

                    this.prompt.reset();
                    kongRobbable = false;
                    robbableTile = null;
                    this.blinkOn = false;
                }

                // Choice 3 declares a win. State 15 starts the shake and records the claimant, and
                // an 80-call delay then leads to state 6. In selfCheckMode it calls moveQuad(true)
                // instead and returns to state 0 after the 18-call meld delay.
                if (choice == 3) {
                    BgmManager.getInstance().playSfx(0, false);
                    this.showMessage(1);
                    if (!this.prompt.selfCheckMode) {
                        this.prompt.open(true, false, false, false, false, this.turn);
                        this.setState(15);
                        this.scheduleState(6);
                    } else {
                        this.players[this.turn].moveQuad(true);
                        this.scheduleMeldState(0);
                        this.players[this.turn].afterQuad = true;
                        this.prompt.reset();
                        this.prompt.selfCheckMode = false;
                    }

                    this.blinkOn = false;
                } else if (choice == 1) {
                    if (!this.prompt.selfCheckMode) {
                        this.setState(5);
                        this.prompt.reset();
                    } else {
                        this.players[this.turn].concealSequence();
                        this.setState(0);
                        this.prompt.reset();
                        this.prompt.selfCheckMode = false;
                    }

                    this.blinkOn = false;
                } else if (choice == 2) {
                    BgmManager.getInstance().playSfx(1, false);
                    if (!this.prompt.forced && this.players[this.turn].matchIndexes[0] < 100) {
                        this.showMessage(4);
                    }

                    this.discardVisible = false;
                    if (!this.prompt.forced) {
                        this.players[this.discardSeat].undoDiscard();
                    } else {
                        this.pendingVisible = false;
                    }

                    if (!this.prompt.selfCheckMode) {
                        this.finishKong();
                    } else {
                        this.players[this.turn].moveQuad(false);
                        this.setState(0);
                        this.players[this.turn].afterQuad = true;
                        this.prompt.reset();
                        this.prompt.selfCheckMode = false;
                    }

                    this.blinkOn = false;
                } else if (choice == 0) {
                    BgmManager.getInstance().playSfx(1, false);
                    this.showMessage(3);
                    this.discardVisible = false;
                    this.players[this.discardSeat].undoDiscard();
                    if (!this.prompt.selfCheckMode) {
                        this.players[this.turn].claimTriplet(this.wall.lastDiscard());
                        this.scheduleMeldState(2);
                    } else {
                        this.players[this.turn].concealTriplet();
                        this.scheduleMeldState(1);
                        this.prompt.selfCheckMode = false;
                    }

                    this.blinkOn = false;
                }
                break;
            // Sequence selection: the cursor keys move the selection, and confirm claims the
            // chosen one with the discarded tile before the seat discards after the meld delay.
            case 5:
                if ((this.canvas.frameTime - this.lastTickTime) / 1000L > 15L) {
                    this.showMessage(5);
                    this.lastTickTime = this.canvas.frameTime;
                }

                if (this.canvas.isPressed(8192) || this.canvas.isPressed(16)) {
                    this.players[this.turn].moveSelection(true);
                }

                if (this.canvas.isPressed(16384) || this.canvas.isPressed(64)) {
                    this.players[this.turn].moveSelection(false);
                }

                if (this.canvas.isPressed(65536) || this.canvas.isPressed(131072) || this.canvas.isPressed(32)) {
                    BgmManager.getInstance().playSfx(1, false);
                    this.showMessage(2);
                    this.discardVisible = false;
                    this.players[this.discardSeat].undoDiscard();
                    this.players[this.turn].claimSequence(this.wall.lastDiscard());
                    this.scheduleMeldState(2);
                }
                break;
            // Counts actionTimer down once per call and enters nextState on the call that reaches
            // 0, so a timer of 6 takes 6 calls.
            case 8:
                --this.actionTimer;
                if (this.actionTimer == 0) {
                    this.setState(this.nextState);
                } else {
                    this.setState(8);
                }
                break;
            case 20:
                --this.delayTimer;
                if (this.delayTimer == 0) {
                    // replacingFlower is cleared before the target is entered, which ends the
                    // slide that drawTable shows.
                    if (this.replacingFlower) {
                        this.replacingFlower = false;
                    }

                    this.setState(this.nextState);
                } else {
                    this.setState(20);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Runs the automatic steps: draws in states 0 and 9, the discard check in 3 and 12, the
     * computer's decisions in 10, 11 and 14, the claim steps 15 to 18 and the meld countdown 19.
     * After any step, each seat not on turn has its cursor set to handSize.
     */
    public final void updateTurn() {
        switch (this.state) {
            case 0:
                // A draw waits while a bubble is still counting down, unless its text is null.
                if (this.messageFrames <= 0 || this.messageText == null) {
                    this.chowQueued = false;
                    if (!this.drawTileFromWall(this.turn)) {
                        this.overlayTimer = 0;
                        // overlayTimer restarts so the end overlay in drawTable counts from 0.
                        this.scheduleState(7);
                    } else {
                        this.setState(1);
                    }
                }
                break;
            case 3:
            case 12:
                this.discardVisible = true;
                if (this.wall.lastDiscard() != null) {
                    Tile discard;
                    // The discard is counted in discardHistory before any seat is asked about it.
                    noteTile(discard = this.wall.lastDiscard());
                    boolean[] canWin = new boolean[4];
                    boolean[] canKong = new boolean[4];
                    boolean[] canPong = new boolean[4];
                    boolean[] canChow = new boolean[4];

                    // Works out what each non-discarding seat that has not passed could do with
                    // the discard. Only the seat right after the discarder may chow. Computer
                    // seats keep a kong, triplet or chow option only when MoveChooser.rollChance
                    // succeeds with seatSetup[seat][1]. A win is never filtered this way.
                    for (byte seat = 0; seat < 4; ++seat) {
                        if (seat != this.turn) {
                            if (!this.passedSeats[seat]) {
                                canWin[seat] = this.players[seat].analyzeWin(discard);
                                canKong[seat] = this.players[seat].canClaim(discard, false, -1);
                                canPong[seat] = this.players[seat].findPairs(discard);
                                if (seat == this.seatAfter((byte) 1)) {
                                    canChow[seat] = this.players[seat].findSequences(discard);
                                } else {
                                    canChow[seat] = false;
                                }

                                if (seat != 0) {
                                    if (canKong[seat]) {
                                        canKong[seat] = MoveChooser.rollChance(this.canvas.seatSetup[seat][1]);
                                    }

                                    if (canPong[seat]) {
                                        canPong[seat] = MoveChooser.rollChance(this.canvas.seatSetup[seat][1]);
                                    }

                                    if (canChow[seat]) {
                                        canChow[seat] = MoveChooser.rollChance(this.canvas.seatSetup[seat][1]);
                                    }
                                }
                            } else {
                                canChow[seat] = false;
                                canPong[seat] = false;
                                canKong[seat] = false;
                                canWin[seat] = false;
                            }
                        }
                    }

                    // A win outranks every other claim. The lowest-numbered seat that can win gets
                    // the prompt and the turn, with the discarder saved in lastTurn. A computer
                    // seat reaches state 14 after a 6-call delay.
                    for (byte seat = 0; seat < 4; ++seat) {
                        if (canWin[seat]) {
                            this.prompt.open(canWin[seat], canKong[seat], canPong[seat], canChow[seat], false, seat);
                            this.setStateForSeat(4, 14, seat);
                            this.lastTurn = this.turn;
                            this.turn = seat;
                            this.passCount = 0;
                            break;
                        }
                    }

                    if (!canWin[0] && !canWin[1] && !canWin[2] && !canWin[3]) {
                        for (byte seat = 0; seat < 4; ++seat) {
                            if (canKong[seat] || canPong[seat]) {
                                // If the seat before this claimant can chow, chowQueued is set. A
                                // pass then re-checks the discard with this seat in passedSeats,
                                // so the chow can be offered.
                                if (canChow[previousSeat(seat)]) {
                                    this.chowQueued = true;
                                } else {
                                    this.chowQueued = false;
                                }

                                this.prompt.open(canWin[seat], canKong[seat], canPong[seat], canChow[seat], false, seat);
                                this.setStateForSeat(4, 14, seat);
                                this.lastTurn = this.turn;
                                this.turn = seat;
                                this.passCount = 0;
                                break;
                            }
                        }

                        // Chows are offered only when no seat can kong or take a triplet.
                        if (!canKong[0] && !canKong[1] && !canKong[2] && !canKong[3] && !canPong[0] && !canPong[1] && !canPong[2] && !canPong[3]) {
                            for (byte seat = 0; seat < 4; ++seat) {
                                if (canChow[seat]) {
                                    this.prompt.open(canWin[seat], canKong[seat], canPong[seat], canChow[seat], false, seat);
                                    this.setStateForSeat(4, 14, seat);
                                    this.lastTurn = this.turn;
                                    this.turn = seat;
                                    this.passCount = 0;
                                    break;
                                }
                            }

                            // Nobody claims: passCount goes to 1 and straight back to 0, the turn
                            // moves to the seat after the discarder, passedSeats is cleared, and
                            // the break leaves the switch.
                            if (!canChow[0] && !canChow[1] && !canChow[2] && !canChow[3]) {
                                ++this.passCount;
                                if (this.passCount > 0) {
                                    this.passCount = 0;
                                    this.nextTurn();
                                    this.setStateFor(0, 9);

                                    for (byte seat = 0; seat < 4; ++seat) {
                                        this.passedSeats[seat] = false;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    if (this.passCount > 0) {
                        this.passCount = 0;
                        this.nextTurn();
                        this.setStateFor(0, 9);

                        for (byte seat = 0; seat < 4; ++seat) {
                            this.passedSeats[seat] = false;
                        }
                    }
                } else {
                    this.setStateFor(0, 9);
                    this.nextTurn();
                }
                break;
            case 9:
                if (this.messageFrames <= 0 || this.messageText == null) {
                    this.chowQueued = false;
                    if (!this.drawTileFromWall(this.turn)) {
                        this.overlayTimer = 0;
                        this.scheduleState(7);
                    } else {
                        // Seat 0 moves to state 1 at once. A computer seat reaches state 10 after
                        // a 6-call delay.
                        this.setStateForSeat(1, 10, this.turn);
                    }
                }
                break;
            case 10:
                if (this.players[this.turn].pendingTile != null) {
                    // resolveDraw sends a flower back to state 9 for a new draw.
                    this.resolveDraw(9);
                } else {
                    this.setState(9);
                }
                break;
            case 11:
                if (this.players[this.turn].pendingTile != null) {
                    if (!this.handlePendingFlower(9)) {
                        BgmManager.getInstance().playSfx(2, false);
                        // The chooser weighs the drawn tile against the hand, and its pick becomes
                        // the cursor, so discardSelected discards that tile.
                        this.players[this.turn].moveChooser.insertCandidate(this.players[this.turn], this.players[this.turn].pendingTile);
                        this.players[this.turn].cursor = this.players[this.turn].moveChooser.pickBest();
                        this.wall.pushDiscard(this.players[this.turn].discardSelected());
                        this.clearOthersSelection(this.turn);
                        // State 12 runs the same discard check as state 3.
                        this.setState(12);
                        this.discardSeat = this.turn;
                    }
                } else {
                    this.setState(9);
                }
                break;
            case 14:
                // Computer reply to a prompt, tried in the order offered[3], [2], [0], then [1] (only when
                // chooseChow agrees), otherwise a pass. prompt.cursor is set so the icon matches the
                // choice. Each setState applies its side effects before scheduleState replaces it
                // with the delay.
                if (this.prompt.offered[3]) {
                    BgmManager.getInstance().playSfx(0, false);
                    this.showMessage(1);
                    this.prompt.cursor = 3;
                    this.setState(15);
                    this.scheduleState(6);
                } else if (this.prompt.offered[2]) {
                    BgmManager.getInstance().playSfx(1, false);
                    if (!this.prompt.forced && this.players[this.turn].matchIndexes[0] < 100) {
                        this.showMessage(4);
                    }

                    this.prompt.cursor = 2;
                    this.setState(16);
                    this.scheduleState(16);
                } else if (this.prompt.offered[0]) {
                    BgmManager.getInstance().playSfx(1, false);
                    this.showMessage(3);
                    this.prompt.cursor = 0;
                    this.setState(17);
                    this.scheduleState(17);
                } else if (this.prompt.offered[1] && this.players[this.turn].moveChooser.chooseChow(this.wall.lastDiscard(), this.players[this.turn])) {
                    BgmManager.getInstance().playSfx(1, false);
                    this.showMessage(2);
                    this.prompt.cursor = 1;
                    this.setState(18);
                    this.scheduleState(18);
                } else {
                    this.passTurn();
                }

                kongRobbable = false;
                robbableTile = null;
                break;
            case 15:
                // If the table rests in state 15, the shake ends and the claimant is confirmed
                // before state 6 is entered.
                this.shakeAmount = 0;
                this.setState(6);
                this.prompt.reset();
                this.winnerSeat = this.turn;
                break;
            case 16:
                // Only a discard claim takes the tile back from the discarder; a forced kong uses
                // the seat's own tile.
                if (!this.prompt.forced && this.players[this.turn].matchIndexes[0] < 100) {
                    this.discardVisible = false;
                    this.players[this.discardSeat].undoDiscard();
                }

                this.finishKong();
                break;
            case 17:
                this.discardVisible = false;
                this.players[this.discardSeat].undoDiscard();
                // The prompt is opened for the triplet alone and reset right after the claim. The
                // seat then discards, a computer through state 11 after a 6-call delay.
                this.prompt.open(false, false, true, false, false, this.turn);
                this.players[this.turn].claimTriplet(this.wall.lastDiscard());
                this.prompt.reset();
                this.setStateFor(2, 11);
                this.blinkOn = false;
                break;
            case 18:
                this.discardVisible = false;
                this.players[this.discardSeat].undoDiscard();
                // Same steps as state 17, but claiming a sequence.
                this.prompt.open(false, false, false, true, false, this.turn);
                this.players[this.turn].claimSequence(this.wall.lastDiscard());
                this.prompt.reset();
                this.setStateFor(2, 11);
                this.blinkOn = false;
                break;
            case 19:
                // Meld delay, counted here rather than in handleInput; the target is entered on
                // the call that reaches 0.
                --this.actionTimer;
                if (this.actionTimer == 0) {
                    this.setState(this.nextState);
                    break;
                }

                this.setState(19);
                break;
            default:
                break;
        }

        for (byte seat = 0; seat < 4; ++seat) {
            if (seat != this.turn) {
                this.players[seat].cursor = this.players[seat].handSize;
            }
        }

    }

    /**
     * Computer pass on a claim. It marks the seat passed and gives the turn back to the discarder.
     * With a chow queued, the discard is checked again so the next candidate is asked. Otherwise
     * the turn moves on, and that seat draws, or discards if it already holds a pending tile. For
     * example, seat 2 discards and seat 1 passes on a triplet with nothing queued: the turn goes
     * to 2, then 3, and seat 3 draws after a delay.
     */
    private void passTurn() {
        this.passedSeats[this.turn] = true;
        this.turn = this.lastTurn;
        if (!this.prompt.selfCheckMode) {
            if (!this.chowQueued) {
                this.nextTurn();
            } else {
                this.setStateFor(3, 12);
            }
        }

        if (!this.chowQueued) {
            if (this.players[this.turn].pendingTile == null) {
                this.setStateFor(0, 9);
            } else {
                this.setStateFor(2, 11);
            }
        }

    }

    /**
     * Clears shownDiscard for every seat except keepSeat, so only the newest discard is drawn.
     */
    private void clearOthersSelection(byte keepSeat) {
        for (byte seat = 0; seat < 4; ++seat) {
            if (seat != keepSeat) {
                this.players[seat].shownDiscard = null;
            }
        }

    }

    /**
     * A row-4 pending tile counts toward flowerCount and sends the turn to target. A computer seat
     * goes there directly; seat 0 goes through the 30-call animation. The target state then draws
     * again. Any other tile returns false so the caller handles it.
     */
    private boolean handlePendingFlower(int target) {
        if (this.players[this.turn].pendingTile.row == 4) {
            ++this.players[this.turn].flowerCount;
            if (this.players[this.turn].hidden) {
                this.setState(target);
            } else {
                this.scheduleReplacement(target);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Melds the kong for the seat on turn. A forced kong claims the pending tile as a new quad
     * when quadIndex is -1; otherwise it conceals the quad at quadIndex and resets the index. A
     * discard kong claims the last discard as an exposed quad. The seat then draws again: seat 0
     * after the 18-call meld delay, a computer after the 6-call delay into state 9.
     */
    private void finishKong() {
        if (this.prompt.forced) {
            if (this.players[this.turn].hidden) {
                this.prompt.reset();
            }

            if (this.players[this.turn].quadIndex == -1) {
                this.players[this.turn].claimQuad(this.players[this.turn].pendingTile);
            } else {
                this.players[this.turn].concealQuadAt(this.players[this.turn].quadIndex);
                this.players[this.turn].quadIndex = -1;
            }
        } else {
            if (this.players[this.turn].hidden) {
                this.prompt.reset();
            }

            this.players[this.turn].claimExposedQuad(this.wall.lastDiscard());
            // After an exposed kong with kongRobbable set, discardSeat moves to the kong's owner.
            if (kongRobbable) {
                this.discardSeat = this.turn;
            }
        }

        if (ruleType == 0) {
            // With kongRobbable and the static robbableTile both set, the other seats get a chance
            // to win on that tile. The first seat in order 0 to 3 that can win takes the turn: a
            // human through the prompt, a computer by declaring straight away.
            if (kongRobbable && robbableTile != null) {
                this.lastTurn = this.turn;
                boolean canWin = false;

                for (byte seat = 0; seat < 4; ++seat) {
                    if (seat != this.turn) {
                        canWin = this.players[seat].analyzeWin(robbableTile);
                    }

                    if (canWin) {
                        this.turn = seat;
                        if (!this.players[seat].hidden) {
                            // A human robber gets a win-only prompt in state 4. A computer goes
                            // through state 15 and the 80-call delay to state 6.
                            this.prompt.open(canWin, false, false, false, false, this.turn);
                            this.setState(4);
                        } else {
                            BgmManager.getInstance().playSfx(0, false);
                            this.showMessage(1);
                            this.prompt.cursor = 3;
                            this.setState(15);
                            this.scheduleState(6);
                        }
                        return;
                    }

                    // Nobody robs: the kong goes on only after the last seat, so every seat is
                    // checked while kongRobbable still holds.
                    if (seat < 3) {
                        continue;
                    }

                    if (!this.players[this.turn].hidden) {
                        this.scheduleMeldState(0);
                        this.pendingVisible = false;
                    } else {
                        this.setStateFor(0, 9);
                    }

                    this.players[this.turn].afterQuad = true;
                    this.prompt.reset();
                    kongRobbable = false;
                }
            } else {
                if (!this.players[this.turn].hidden) {
                    this.scheduleMeldState(0);
                } else {
                    this.setStateFor(0, 9);
                    this.prompt.reset();
                }

                this.players[this.turn].afterQuad = true;
            }
        } else {
            if (!this.players[this.turn].hidden) {
                this.scheduleMeldState(0);
            } else {
                this.setStateFor(0, 9);
                this.prompt.reset();
            }

            this.players[this.turn].afterQuad = true;
        }

    }

    /**
     * Decides what the seat may do with its freshly drawn tile. A row-4 tile is handed to
     * handlePendingFlower and nothing else happens here.
     */
    private void resolveDraw(int target) {
        if (!this.handlePendingFlower(target)) {
            boolean canWin = false;
            if (this.winCheckPending) {
                // The win test runs only on the first call after state 1 or 10 is entered; later
                // calls leave canWin false.
                canWin = this.players[this.turn].analyzeWin(this.players[this.turn].pendingTile);
                this.winCheckPending = false;
            }

            boolean canConcealedKong;
            // findQuadInHand is tried first, and findTriplet on the drawn tile only when it fails.
            if (!(canConcealedKong = this.players[this.turn].findQuadInHand())) {
                canConcealedKong = this.players[this.turn].findTriplet(this.players[this.turn].pendingTile);
            }

            boolean canKong;
            // canClaim is tried on the drawn tile and then on each hand slot, stopping at the
            // first success; the slot index is passed along.
            if (!(canKong = this.players[this.turn].canClaim(this.players[this.turn].pendingTile, true, -1))) {
                for (int slot = 0; slot < this.players[this.turn].handSize; ++slot) {
                    if (canKong = this.players[this.turn].canClaim(this.players[this.turn].handTiles[slot], true, slot)) {
                        break;
                    }
                }
            }

            // afterQuad is cleared unless this draw can win.
            if (!canWin) {
                this.players[this.turn].afterQuad = false;
            }

            if (!this.players[this.turn].hidden) {
                // Seat 0 sees a prompt for any option; otherwise it discards in state 2.
                if (canWin || canConcealedKong || canKong) {
                    if (canWin) {
                        this.winnerSeat = this.turn;
                        // Same rule as on entering state 15: a non-zero fanFlags 46, 44, 56 or
                        // 80 also makes the claimant discardSeat.
                        if (this.players[this.winnerSeat].fanFlags[46] != 0 || this.players[this.winnerSeat].fanFlags[44] != 0 || this.players[this.winnerSeat].fanFlags[56] != 0 || this.players[this.winnerSeat].fanFlags[80] != 0) {
                            this.discardSeat = this.winnerSeat;
                        }
                    }

                    this.prompt.open(canWin, canKong, false, false, canConcealedKong, this.turn);
                    this.setState(4);
                } else {
                    this.setState(2);
                }
            } else if (canWin) {
                BgmManager.getInstance().playSfx(0, false);
                this.showMessage(1);
                this.prompt.open(canWin, false, false, false, false, this.turn);
                this.setState(15);
                this.scheduleState(6);
                this.discardVisible = false;
            } else if (canConcealedKong || canKong) {
                this.prompt.open(canWin, canKong, false, false, canConcealedKong, this.turn);
                this.setState(14);
            } else {
                this.setState(11);
            }

        }
    }

    /**
     * Paints the score list for winnerSeat and stores the total in fanCount, so winnerSeat must
     * hold a seat. Rows are 20 pixels apart, starting at fanScrollY, inside a 100-pixel clip that
     * starts at y 59.
     */
    public final void drawScoreList(Graphics g, GlyphFont font) {
        int total = 0;
        g.setClip(0, 59, 240, 100);
        this.viewedHand = this.players[this.winnerSeat];
        byte row = 0;
        int top = this.fanScrollY;
        // The two bonus rows appear only outside the fixed layout with setupChoices[3] clear. A bonus
        // for seat 0 also sets scoreLabelShown.
        if (!this.fixedLayout && this.canvas.setupChoices[3] == 0) {
            if (this.players[this.winnerSeat].bonusFlags[0] != 0) {
                if (this.winnerSeat == 0) {
                    this.scoreLabelShown = true;
                }

                GfxUtil.drawBitmapText(g, GameCanvas.bonusNames[0], 20, top + 0, font, 20);
                total = 0 + BonusFanTable.values[0] * this.players[this.winnerSeat].bonusFlags[0];
                GfxUtil.drawBitmapText(g, BonusFanTable.values[0] + "番", 210, top + 0, font, 24);
                row = 1;
            }

            if (this.players[this.winnerSeat].bonusFlags[1] != 0) {
                if (this.winnerSeat == 0) {
                    this.scoreLabelShown = true;
                }

                GfxUtil.drawBitmapText(g, GameCanvas.bonusNames[1], 20, top + 20 * row, font, 20);
                total += BonusFanTable.values[1] * this.players[this.winnerSeat].bonusFlags[1];
                GfxUtil.drawBitmapText(g, BonusFanTable.values[1] + "番", 210, top + 20 * row, font, 24);
                ++row;
            }
        }

        // Each non-zero fanFlags entry takes one row and adds FanTable.values[index] times its
        // count; value 2 with count 3, for example, adds 6. Negative counts are not drawn but
        // still add to the total and take a row. The last faStrings entry shows flowerCount instead
        // and is added separately below.
        for (byte index = 0; index < this.players[this.winnerSeat].fanFlags.length; ++index) {
            if (this.players[this.winnerSeat].fanFlags[index] != 0) {
                if (this.players[this.winnerSeat].fanFlags[index] > 0) {
                    GfxUtil.drawBitmapText(g, GameCanvas.faStrings[index], 20, top + 20 * row, font, 20);
                    if (index != GameCanvas.faStrings.length - 1) {
                        // For entries 64, 65 and 69 to 73, a count above 1 draws the name again
                        // with "*" and the count over the plain label.
                        if (this.players[this.winnerSeat].fanFlags[73] > 1 && index == 73 || this.players[this.winnerSeat].fanFlags[65] > 1 && index == 65 || this.players[this.winnerSeat].fanFlags[64] > 1 && index == 64 || this.players[this.winnerSeat].fanFlags[69] > 1 && index == 69 || this.players[this.winnerSeat].fanFlags[72] > 1 && index == 72 || this.players[this.winnerSeat].fanFlags[71] > 1 && index == 71 || this.players[this.winnerSeat].fanFlags[70] > 1 && index == 70) {
                            GfxUtil.drawBitmapText(g, GameCanvas.faStrings[index] + "*" + this.players[this.winnerSeat].fanFlags[index], 20, top + 20 * row, font, 20);
                        }

                        GfxUtil.drawBitmapText(g, FanTable.values[index] * this.players[this.winnerSeat].fanFlags[index] + "番", 210, top + 20 * row, font, 24);
                    } else {
                        GfxUtil.drawBitmapText(g, this.players[this.winnerSeat].flowerCount + "番", 210, top + 20 * row, font, 24);
                    }
                }

                if (index != GameCanvas.faStrings.length - 1) {
                    total += FanTable.values[index] * this.players[this.winnerSeat].fanFlags[index];
                }

                ++row;
            }
        }

        if (!this.rowsMeasured) {
            this.extraRows = row - 5;
            this.rowsMeasured = true;
        }

        if (this.players[this.winnerSeat].fanFlags[GameCanvas.faStrings.length - 1] != 0) {
            total += this.players[this.winnerSeat].flowerCount;
        }

        // The clip goes back to the full 240 by 320 screen for the banner and total row.
        g.setClip(0, 0, 240, 320);
        GfxUtil.drawImage(g, this.canvas.bannerImage, 120, 200, 24, 0);
        GfxUtil.drawImage(g, this.canvas.bannerImage, 120, 200, 20, 8192);
        GfxUtil.drawBitmapText(g, "总计", 20, 225, font, 20);
        GfxUtil.drawBitmapText(g, total + "番", 210, 225, font, 24);
        // testMode 1 and 2 overwrite winnerSeat, discardSeat, fanCount and the claimant's winTile
        // with fixed values after painting. startRound resets testMode to 0.
        if (this.testMode == 1) {
            this.winnerSeat = 0;
            this.discardSeat = 0;
            this.fanCount = 800;
            this.players[0].winTile = new Tile();
            this.players[0].winTile.setCell(0, 0);
        } else if (this.testMode == 2) {
            this.winnerSeat = 1;
            this.discardSeat = 0;
            this.fanCount = 8;
            this.players[1].winTile = new Tile();
            this.players[1].winTile.setCell(0, 0);
        } else {
            // In normal play the painted total is stored as fanCount.
            this.fanCount = total;
        }

    }

    /**
     * Draws the face frame at the seat's position, moved by the same shake offset as the face.
     */
    private void drawSeatMarker(Graphics g, byte seat, int offsetX, int offsetY) {
        GfxUtil.drawImage(g, this.canvas.faceFrameImage, GameConstants.seatPositions[seat][0] + offsetX, GameConstants.seatPositions[seat][1] + offsetY, 3, 0);
    }

    /**
     * Paints the speech bubble and wrapped message for messageSeat. It shows only once
     * messageFrames falls below 19 and never for seat 0. Seat 1's bubble uses a different
     * transform argument, and the text starts 12 right and 24 down from the bubble position.
     */
    private void drawBanner(Graphics g) {
        if (this.messageFrames < 19 && this.messageSeat > 0) {
            if (this.messageSeat == 1) {
                GfxUtil.drawImage(g, this.canvas.bubbleImage, GameConstants.bubblePos[this.messageSeat][0], GameConstants.bubblePos[this.messageSeat][1], 0, 8192);
            } else {
                GfxUtil.drawImage(g, this.canvas.bubbleImage, GameConstants.bubblePos[this.messageSeat][0], GameConstants.bubblePos[this.messageSeat][1], 0, 0);
            }

            GfxUtil.drawLines(g, GfxUtil.wrapText(this.messageText, 124), GameConstants.bubblePos[this.messageSeat][0] + 12, GameConstants.bubblePos[this.messageSeat][1] + 24, 2, 20);
        }

    }

    /**
     * Paints one frame: background, wall, and each seat from 3 down to 0 with its hand, shown
     * discard, face and frame, then the claim animations, prompt, bubble and end overlays. Seat 0
     * is painted last, so it is drawn over the others where they overlap.
     */
    public final void drawTable(Graphics g, Image tileImage, Image sideImage, Image backImage, Image markerImage, Image windImage, Image counterImage, Image[] panelImages) {
        this.canvas.drawBackground(g);
        GfxUtil.drawImage(g, this.canvas.bottomImage, 0, 320, 36, 0);
        boolean choosing = false;
        // State 5 makes seat 0's hand draw its sequence selection.
        if (this.state == 5) {
            choosing = true;
        }

        this.wall.paint(g, counterImage, panelImages);

        for (byte seat = 3; seat >= 0; --seat) {
            if (seat == 0) {
                int slide = 0;
                if (this.replacingFlower) {
                    // From the 11th call on the hand slides; delayTimer 5 gives (30 - 5 - 10) * 34
                    // / 20 = 25, and delayTimer 1 gives 32. Before that the replacement image
                    // shows.
                    if (30 - this.delayTimer > 10) {
                        slide = (30 - this.delayTimer - 10) * 34 / 20;
                    } else {
                        GfxUtil.drawImage(g, this.canvas.buhuaImage, 167, 260, 3, 0);
                    }
                }

                this.players[seat].drawHand(g, seat, tileImage, sideImage, backImage, markerImage, windImage, choosing, slide, this.replacingFlower, this.prompt.isActive(), this.prompt.cursor, this.prompt.offered, this.prompt.forced, this.pendingVisible);
            } else {
                // Other seats never show the selection, slide or prompt, and always show their
                // pending tile.
                this.players[seat].drawHand(g, seat, tileImage, sideImage, backImage, markerImage, windImage, false, 0, false, false, 0, this.prompt.offered, false, true);
            }

            if (this.discardVisible) {
                if (!this.blinkOn) {
                    this.players[seat].drawShownDiscard(g, seat, tileImage, sideImage, backImage);
                } else if (this.blinkOn && this.canvas.frameTime / 500L % 2L != 0L) {
                    this.players[seat].drawShownDiscard(g, seat, tileImage, sideImage, backImage);
                }
            }

            int shakeX = 0;
            int shakeY = 0;
            // Only the seat on turn shakes, by a new random offset each frame within plus or minus
            // shakeAmount.
            if (seat == this.turn && this.shakeAmount != 0) {
                shakeX = GameCanvas.randomBetween(-this.shakeAmount, this.shakeAmount);
                shakeY = GameCanvas.randomBetween(-this.shakeAmount, this.shakeAmount);
            }

            this.players[seat].drawFace(g, seat, shakeX, shakeY);
            // Seat 0 without a face sheet, as in the fixed layout, gets no frame.
            if (this.players[0].faceImage != null || seat != 0) {
                this.drawSeatMarker(g, seat, shakeX, shakeY);
            }
        }

        if (this.state == 19) {
            this.prompt.drawIcon(g, this.prompt.cursor, (byte) 0);
        }

        // While shaking, the thunder plays at the discarder's last-discard position, or at each of
        // the three other seats when the claimant is also discardSeat. A sprite that reports done
        // is reset and starts a 24-frame message countdown.
        if (this.shakeAmount != 0 && !this.canvas.thunderSprites[0].isDone()) {
            if (this.discardSeat != -1 && this.discardSeat != this.winnerSeat) {
                this.canvas.thunderSprites[0].drawFrame(g, GameConstants.lastDiscardPositions[this.discardSeat][0] + 9, GameConstants.lastDiscardPositions[this.discardSeat][1] + 26);
                if (this.canvas.thunderSprites[0].isDone()) {
                    this.canvas.thunderSprites[0].setDone(false);
                    this.messageFrames = 24;
                }
            } else if (this.discardSeat != -1 && this.discardSeat == this.winnerSeat) {
                int entry = 0;

                for (int seat = 0; seat < 4; ++seat) {
                    if (seat != this.winnerSeat) {
                        this.canvas.thunderSprites[entry].drawFrame(g, GameConstants.seatPositions[seat][0], GameConstants.seatPositions[seat][1] + 28);
                        if (this.canvas.thunderSprites[entry].isDone()) {
                            this.canvas.thunderSprites[entry].setDone(false);
                            this.messageFrames = 24;
                        }

                        ++entry;
                    }
                }
            }
        }

        this.prompt.paint(g);
        if (this.messageFrames > 0) {
            this.drawBanner(g);
            --this.messageFrames;
        }

        // While the end state 7 is pending, overlayTimer counts frames. Frames 11 to 30 and the
        // frames after 30 draw two different hudImage regions at 65, 101.
        if (this.nextState == 7) {
            ++this.overlayTimer;
            if (this.overlayTimer > 10 && this.overlayTimer <= 30) {
                GfxUtil.drawImageRegion(g, 65, 101, this.canvas.hudImage, 0, 61, 56, 58, 0);
            } else if (this.overlayTimer > 30) {
                GfxUtil.drawImageRegion(g, 65, 101, this.canvas.hudImage, 0, 61, 117, 58, 0);
            }
        }

        // Once thunder sprite 0 reports done and no message is counting, the other overlay pair
        // appears after frame 20 and changes after frame 30. overlayTimer is shared with the block
        // above.
        if (this.canvas.thunderSprites[0].isDone() && this.messageFrames == 0) {
            ++this.overlayTimer;
            if (this.overlayTimer > 20 && this.overlayTimer <= 30) {
                GfxUtil.drawImageRegion(g, 65, 101, this.canvas.hudImage, 0, 0, 56, 60, 0);
            } else if (this.overlayTimer > 30) {
                GfxUtil.drawImageRegion(g, 65, 101, this.canvas.hudImage, 0, 0, 117, 60, 0);
            }
        }

    }

    /**
     * Picks a speaker and text for a message kind and starts the 24-frame bubble. Kind 0 opens a
     * round, and kind 5 follows 15 idle seconds; both come from a random seat. Kind 1 follows a
     * win. Kinds 2, 3 and 4 follow a sequence, triplet and kong claim, and they return early
     * unless randomBetween(1, 11) gives 3 or less.
     */
    private void showMessage(int kind) {
        switch (kind) {
            case 0:
                this.messageFrames = 24;
                this.messageSeat = GameCanvas.randomBetween(1, 4);
                this.messageText = this.pickMessage(0);
                break;
            case 1:
                // When seat 0 wins, the discarder speaks, or a random seat when the discarder is
                // seat 0; any other winner speaks for itself. This kind leaves messageFrames as it
                // was, and drawTable sets it to 24 when the thunder finishes.
                if (this.turn == 0) {
                    if (this.discardSeat != 0) {
                        this.messageSeat = this.discardSeat;
                        this.messageText = this.pickMessage(5);
                    } else {
                        this.messageSeat = GameCanvas.randomBetween(1, 4);
                        this.messageText = this.pickMessage(5);
                    }
                } else {
                    this.messageSeat = this.turn;
                    this.messageText = this.pickMessage(4);
                }
                break;
            case 2:
                if (GameCanvas.randomBetween(1, 11) > 3) {
                    return;
                }

                this.messageFrames = 24;
                // Either the claimant speaks with hint kind 2 or the discarder with kind 3,
                // decided by whether randomBetween(1, 3) is 1.
                if (GameCanvas.randomBetween(1, 3) == 1) {
                    this.messageSeat = this.turn;
                    this.messageText = this.pickMessage(2);
                } else {
                    this.messageSeat = this.discardSeat;
                    this.messageText = this.pickMessage(3);
                }
                break;
            case 3:
                if (GameCanvas.randomBetween(1, 11) > 3) {
                    return;
                }

                if (GameCanvas.randomBetween(1, 3) == 1) {
                    this.messageSeat = this.turn;
                    this.messageText = this.pickMessage(2);
                } else {
                    this.messageSeat = this.discardSeat;
                    this.messageText = this.pickMessage(3);
                }

                this.messageFrames = 24;
                break;
            case 4:
                if (GameCanvas.randomBetween(1, 11) > 3) {
                    return;
                }

                if (GameCanvas.randomBetween(1, 3) == 1) {
                    this.messageSeat = this.turn;
                    this.messageText = this.pickMessage(2);
                } else {
                    this.messageSeat = this.discardSeat;
                    this.messageText = this.pickMessage(3);
                }

                this.messageFrames = 24;
                break;
            case 5:
                this.messageFrames = 24;
                this.messageSeat = GameCanvas.randomBetween(1, 4);
                this.messageText = this.pickMessage(1);
                break;
            default:
                break;
        }

        // A null text, as for speaker seat 0, cancels the bubble at once.
        if (this.messageText == null) {
            this.messageFrames = 0;
        }

    }

    /**
     * Returns null when messageSeat is 0 or less, so seat 0's faceId is never used to index faceHintBlocks.
     * Each faceHintBlocks value owns a block of 12 hints at 12 * faceHintBlocks[faceId - 1], with two per kind, and
     * the hints from 48 onward are shared. For example, faceHintBlocks value 2 with kind 3 uses hint 30 or
     * 31, and the shared pair is 54 or 55.
     */
    private String pickMessage(int kind) {
        if (this.messageSeat <= 0) {
            return null;
        } else if (kind != 0 && kind != 5) {
            // When randomBetween(1, 3) is 1 the speaker's own block is used, otherwise the shared
            // hints; in both cases an empty second entry falls back to the first. Kinds 0 and 5
            // always use the speaker's block without that check.
            if (GameCanvas.randomBetween(1, 3) == 1) {
                return this.canvas.hints[12 * GameTables.faceHintBlocks[this.players[this.messageSeat].faceId - 1] + kind * 2 + 1].equals("") ? this.canvas.hints[12 * GameTables.faceHintBlocks[this.players[this.messageSeat].faceId - 1] + kind * 2] : this.canvas.hints[12 * GameTables.faceHintBlocks[this.players[this.messageSeat].faceId - 1] + kind * 2 + GameCanvas.randomBetween(0, 2)];
            } else {
                return this.canvas.hints[48 + kind * 2 + 1].equals("") ? this.canvas.hints[48 + kind * 2] : this.canvas.hints[48 + kind * 2 + GameCanvas.randomBetween(0, 2)];
            }
        } else {
            return this.canvas.hints[12 * GameTables.faceHintBlocks[this.players[this.messageSeat].faceId - 1] + kind * 2 + GameCanvas.randomBetween(0, 2)];
        }
    }
}
