/*
 * Keeps one seat's tiles: a concealed hand of up to 13, a separate pending tile, four arrays of
 * melded groups with their tile counts, and a discard pile. The find methods record hand indexes
 * of matching tiles, and the claim and conceal methods then move those tiles into a group array,
 * compact the hand and report them to MahjongTable.noteTile. analyzeWin joins the hand with one
 * tile, splits it recursively into sets, runs PuzzleSolver on it and scores each possible waiting
 * tile. The drawing methods lay out groups, hand, pending tile and discards per seat through
 * shared position arrays. initState must run before anything else.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hand implements ActionHandler, GameConstants {

    public byte faceId;

    /**
     * Portrait painted by drawFace; nothing is drawn while it is null.
     */
    public Image faceImage;

    public GameLogic scorer;

    /**
     * Groups of four in consecutive slots, so a group starts at every multiple of four; drawGroup
     * and initHeads both depend on that layout.
     */
    public Tile[] exposedTiles;

    /**
     * Counts tiles, not groups, so it moves in steps of four; resetAnalysis turns it into a group
     * count by shifting right by two.
     */
    public int exposedCount;

    /**
     * Groups of four kept out of the concealed hand, laid out like exposedTiles; drawGroup paints
     * them with the badge or base images rather than tile faces.
     */
    public Tile[] closedSets;

    /**
     * Tile count of closedSets, a multiple of four.
     */
    public int closedCount;

    /**
     * Groups of three in consecutive slots. initHeads takes slots 0, 3, 6 and so on as each
     * group's head, so the first tile of a group is its head.
     */
    public Tile[] sequenceTiles;

    /**
     * Tile count of sequenceTiles, moving in steps of three.
     */
    public int sequenceCount;

    /**
     * Groups of three equal tiles; claimExposedQuad can take three of them out to turn a group
     * into a group of four in exposedTiles.
     */
    public Tile[] tripletTiles;

    /**
     * Tile count of tripletTiles, moving in steps of three.
     */
    public int tripletCount;

    /**
     * Three pairs of hand indexes, one per sequence shape found by findSequences, in slots 0-1,
     * 2-3 and 4-5; an unused pair holds -1.
     */
    public int[] chowOptions;

    /**
     * Even index into chowOptions naming the chosen pair; claimSequence and drawHand read this
     * slot and the next.
     */
    public int chowPos;

    /**
     * Hand indexes of two copies found by findPairs, or -1; claimTriplet takes both.
     */
    public int[] pairIndexes;

    /**
     * Hand indexes, or tripletTiles positions offset by 100; -1 when unused.
     */
    public int[] matchIndexes;

    /**
     * Up to four hand indexes: findTriplet fills three slots and findQuadInHand all four.
     * claimQuad reads the first three, and drawHand highlights them when forced is set.
     */
    public int[] kongIndexes;

    /**
     * Concealed tiles. Only the first handSize slots are live; slots past it can still hold stale
     * references after a claim compacts the hand.
     */
    public Tile[] handTiles;

    /**
     * Number of live tiles in handTiles, from 0 to 13.
     */
    public int handSize;

    public int flowerCount;

    /**
     * Tile kept outside handTiles, selected when cursor equals handSize. Several meld methods
     * append it to the hand, while claimTriplet and claimSequence refill it with the hand's last
     * survivor.
     */
    public Tile pendingTile;

    /**
     * Copy of the latest discard, painted by drawShownDiscard; clearHand sets it to null.
     */
    public Tile shownDiscard;

    /**
     * Set by analyzeWin when the hand with that tile is complete; the one-row draw paints it after
     * the hand.
     */
    public Tile winTile;

    /**
     * Fourth tile for the tripletTiles branch of claimExposedQuad, set by canClaim on success.
     */
    public Tile quadTile;

    /**
     * Hand slot that canClaim skipped, or -1; claimExposedQuad removes that slot when quadTile is
     * not pendingTile.
     */
    public int quadTileIndex = -1;

    /**
     * Selected position from 0 to handSize inclusive, where handSize stands for the pending tile.
     */
    public int cursor;

    /**
     * Last value returned by drawGroup or drawRowTiles; after the first draw it is the same array
     * as groupEndPos.
     */
    public int[] lastGroupEnd;

    /**
     * First hand index of the four equal tiles found by findQuadInHand, or -1.
     */
    public int quadIndex;

    /**
     * Flags cleared by resetAnalysis, whose loop assumes a length of 82.
     */
    public byte[] fanFlags;

    /**
     * Two flags cleared by resetAnalysis.
     */
    public byte[] bonusFlags;

    /**
     * Group counters for the analysis. resetAnalysis sets them from the melded counts, and
     * splitHand raises the closed quad, sequence, triplet and pair counters as it records heads.
     */
    public int exposedQuads;

    public int closedQuads;

    public int sequenceSets;

    public int tripleSets;

    public int pairSets;

    /**
     * Head tile of each counted group: melded heads come first, then those that splitHand appends.
     */
    public Tile[] exposedQuadHeads;

    public Tile[] closedQuadHeads;

    public Tile[] sequenceHeads;

    public Tile[] tripletHeads;

    public Tile[] pairHeads;

    /**
     * True once the analysis finds the hand complete. evaluateHand sets it during each trial and
     * recordResult clears it again, so only the final split in analyzeCandidate decides it.
     */
    public boolean complete;

    /**
     * Sorted hand plus the joined tile, the array the solver reads; buildTempHand points it at
     * each trial hand and finalizeHand points it back.
     */
    public Tile[] analyzedHand;

    /**
     * Same array as analyzedHand after analyzeWin and finalizeHand; countHeld and countHeldInRange
     * read it.
     */
    public Tile[] handWithTile;

    /**
     * analyzedHand followed by every melded tile, then sorted; countVisible and sameSuit read it.
     */
    public Tile[] allTiles;

    /**
     * Filled by collectPairs into foundPairs, which resetAnalysis makes with seven slots.
     */
    public int foundPairCount;

    public Tile[] foundPairs;

    public int foundTripletCount;

    /**
     * Filled by collectTriplets; resetAnalysis makes it with four slots.
     */
    public Tile[] foundTriplets;

    /**
     * One-element array around pendingTile so countTiles can include it; resetAnalysis builds it,
     * and countTilesAt and countInHand read it.
     */
    public Tile[] pendingSlot;

    public boolean afterQuad;

    /**
     * Code from 0 to 3 stored by setWindCode, with windName set to match.
     */
    public byte windCode;

    /**
     * Code from 0 to 3 stored by setSeatCode; drawHand passes it to drawWindLabel to pick the
     * label.
     */
    public byte seatCode;

    /**
     * Tile joined to the hand in the latest analysis; countConcealedTriplets compares the triplet
     * heads with it.
     */
    public Tile candidateTile;

    public MoveChooser moveChooser;

    /**
     * Three hand indexes read by concealTriplet.
     */
    public byte[] concealedPongIndexes;

    /**
     * Four hand indexes read by moveQuad.
     */
    public byte[] concealedKongIndexes;

    /**
     * Three hand indexes read by concealSequence.
     */
    public byte[] sequenceIndexes;

    /**
     * Scratch end position written and returned by drawGroup and drawRowTiles.
     */
    public int[] groupEndPos;

    /**
     * Running draw position: where the next group or the concealed hand starts.
     */
    public int[] nextPos;

    /**
     * When set, drawHand does not paint the pending tile.
     */
    public boolean hidden;

    /**
     * Changes the positions for seat 1 and the direction values for seats 1-3, and for seats other
     * than 0 drops the marker on the selected tile.
     */
    public boolean flipped = false;

    /**
     * Selects the shared marker offset in drawWindLabel instead of the per-seat one.
     */
    public boolean compact = false;

    /**
     * Discards in order, 25 slots, holding (-1, -1) placeholders after clearDiscards.
     */
    public Tile[] discardPile;

    /**
     * Number of discards; discardSelected stops raising it at 25.
     */
    public int discardCount;

    /**
     * Value passed to the solver in the final search of analyzeCandidate.
     */
    public int minScore;

    public int shakeAmount;

    /**
     * Result of countConcealedTriplets.
     */
    public int concealedTripletCount;

    public String seatName = null;

    public String windName = null;

    public PuzzleSolver analyzer;

    /**
     * Tiles whose trial hand scored above zero, with each score at the same index in waitScores;
     * waitCount says how many are filled.
     */
    public Tile[] waitTiles;

    public int[] waitScores;

    /**
     * Score of the latest trial hand, set by evaluateHand and read by recordResult.
     */
    public int lastScore;

    public int waitCount;

    /**
     * Tiles that analyze tries in turn, built by buildWinCandidates.
     */
    public Tile[] winCandidates;

    /**
     * The hand plus one candidate, made of fresh Tile copies.
     */
    public Tile[] trialHand;

    /**
     * Scratch arrays renewed by resetScratch before each search; markTriplets fills shapeTiles and
     * collectPairCandidates fills pairCandidates.
     */
    public Tile[] runHeads;

    public Tile[] shapeTiles;

    public Tile[] pairCandidates;

    public int runHeadCount;

    public int shapeTileCount;

    public int pairCandidateCount;

    public Tile[] shapeScratch;

    public byte[] scratchIndexes;

    public byte[][] countGrid;

    public Tile[][] decompositions;

    public int decompositionCount;

    /**
     * Capacities are four groups of four in exposedTiles and closedSets, four groups of three in
     * sequenceTiles and tripletTiles, and 13 concealed tiles. discardPile holds nulls until
     * clearDiscards fills it.
     */
    public final void initState() {
        // -1 marks no skipped hand slot; drawHand highlights quadTileIndex only when it is zero or
        // more.
        quadTileIndex = -1;
        quadTile = null;
        flowerCount = 0;
        // Sixteen slots hold four groups of four.
        exposedTiles = new Tile[16];
        closedSets = new Tile[16];
        sequenceTiles = new Tile[12];
        tripletTiles = new Tile[12];
        handTiles = new Tile[13];
        // Six slots hold the three index pairs that findSequences can fill.
        chowOptions = new int[6];
        pairIndexes = new int[2];
        // Three slots; findTriplet uses this length as its bound, so it collects at most three
        // indexes.
        matchIndexes = new int[3];
        kongIndexes = new int[4];
        lastGroupEnd = new int[2];
        // 82 matches the loop bound in resetAnalysis.
        fanFlags = new byte[82];
        bonusFlags = new byte[2];
        complete = false;
        afterQuad = false;
        groupEndPos = new int[2];
        nextPos = new int[2];
        // quadTile ends as a blank Tile object rather than null.
        quadTile = new Tile();
        discardPile = new Tile[25];
    }

    /**
     * Codes 0 to 3 each pick one fixed label; any other code keeps the previous windName.
     */
    public final void setWindCode(byte code) {
        windCode = code;
        switch (windCode) {
            case 0:
                windName = "\u4e1c\u98ce";
                return;
            case 1:
                windName = "\u5357\u98ce";
                return;
            case 2:
                windName = "\u897f\u98ce";
                return;
            case 3:
                windName = "\u5317\u98ce";
                break;
            default:
                break;
        }
    }

    /**
     * Same shape as setWindCode with its own set of labels; codes outside 0 to 3 leave seatName as
     * it was.
     */
    public final void setSeatCode(byte code) {
        seatCode = code;
        switch (seatCode) {
            case 0:
                seatName = "\u4e1c";
                break;
            case 1:
                seatName = "\u5357";
                break;
            case 2:
                seatName = "\u897f";
                break;
            case 3:
                seatName = "\u5317";
                break;
            default:
                break;
        }
    }

    /**
     * Wraps the cursor over 0..handSize, the extra last position being the pending tile. Example:
     * with handSize 13, cursor 13 stepping forward gives 14, which wraps to 0; cursor 0 stepping
     * back gives -1, which wraps to 13.
     */
    public final void moveCursor(boolean backward) {
        int i = cursor;
        if (backward) {
            i--;
        } else {
            i++;
        }
        if (i < 0) {
            i = handSize;
        }
        if (i > handSize) {
            i = 0;
        }
        cursor = i;
    }

    /**
     * Appends without sorting and refuses once 13 tiles are held, so a caller that needs order
     * must call sortHand afterwards.
     */
    public final boolean addTile(Tile tile) {
        if (handSize >= handTiles.length) {
            return false;
        }
        handTiles[handSize] = tile;
        handSize++;
        return true;
    }

    /**
     * Overwrites row and col of the Tile object already in that slot instead of replacing the
     * reference, so any other array holding the same object sees the new face.
     */
    public final void replaceTile(int index, Tile tile) {
        handTiles[index].row = tile.row;
        handTiles[index].col = tile.col;
    }

    /**
     * Moving the cursor to handSize selects the new tile, so an immediate discardSelected throws
     * away the drawn tile.
     */
    public final void setPendingTile(Tile tile) {
        pendingTile = tile;
        cursor = handSize;
    }

    /**
     * Discards the tile under the cursor. That is pendingTile itself when cursor is handSize;
     * otherwise it is the hand tile there, and pendingTile takes its slot. Returns null without a
     * pending tile or with the cursor out of range. A copy goes to shownDiscard and the discard
     * pile, and the original is returned.
     */
    public final Tile discardSelected() {
        if (pendingTile == null) {
            return null;
        }
        if (cursor < 0 || cursor > handSize) {
            return null;
        }
        Tile tile;
        // With the cursor on a hand slot, the pending tile takes that slot, so handSize does not
        // change.
        if (cursor == handSize) {
            tile = pendingTile;
        } else {
            tile = handTiles[cursor];
            handTiles[cursor] = pendingTile;
        }
        shownDiscard = null;
        // A separate Tile keeps the shown discard apart from the object handed back to the caller.
        shownDiscard = new Tile();
        shownDiscard.setCell(tile.row, tile.col);
        pendingTile = null;
        // Sorting restores order after pendingTile was dropped into an arbitrary slot.
        sortHand();
        // Copies into the placeholder object already in slot discardCount, which clearDiscards
        // must have created.
        discardPile[discardCount].setCell(shownDiscard.row, shownDiscard.col);
        // The count stops at 25, the length of the pile.
        if (discardCount < 25) {
            discardCount++;
        }
        return tile;
    }

    /**
     * Clears the most recent discard to (-1, -1), the placeholder that the pile drawing skips,
     * and drops it from the count. With an empty pile nothing changes.
     */
    public final void undoDiscard() {
        if (discardCount > 0) {
            Tile t = discardPile[discardCount - 1];
            t.setCell(-1, -1);
            discardCount--;
        }
    }

    public final Tile getTile(int i) {
        return handTiles[i];
    }

    /**
     * Sorts only the live slots, using the ordering of the analysis code.
     */
    public final void sortHand() {
        PuzzleSolver.sortByRow(handTiles, handSize);
    }

    /**
     * Takes tile with the three hand copies whose indexes findTriplet left in kongIndexes and
     * stores all four as one group in closedSets. Every one of the four goes to
     * MahjongTable.noteTile. The hand shrinks by three and the cursor moves to handSize.
     */
    public final boolean claimQuad(Tile tile) {
        int a = kongIndexes[0];
        int b = kongIndexes[1];
        int c = kongIndexes[2];
        closedSets[closedCount] = tile;
        closedSets[closedCount + 1] = handTiles[a];
        closedSets[closedCount + 2] = handTiles[b];
        closedSets[closedCount + 3] = handTiles[c];
        MahjongTable.noteTile(closedSets[closedCount]);
        MahjongTable.noteTile(closedSets[closedCount + 1]);
        MahjongTable.noteTile(closedSets[closedCount + 2]);
        MahjongTable.noteTile(closedSets[closedCount + 3]);
        closedCount += 4;
        // Compacts the hand in place, keeping the order of the survivors. Example: handSize 10
        // with copies at 2, 3 and 4 moves slots 5-9 down to 2-6 and leaves handSize 7.
        int i = 0;
        for (int j = 0; j < handSize; j++) {
            if (j == a || j == b || j == c) {
                continue;
            }
            handTiles[i] = handTiles[j];
            i++;
        }
        handSize -= 3;
        cursor = handSize;
        return true;
    }

    /**
     * Moves four consecutive hand slots starting at index into closedSets, which finds four equal
     * tiles only in a sorted hand, as findQuadInHand assumes. It makes no noteTile calls.
     * pendingTile then joins the hand and the hand is sorted again. Example: 13 tiles lose four,
     * leaving 9, and the pending tile makes 10.
     */
    public final boolean concealQuadAt(int index) {
        int a = index;
        int b = index + 1;
        int c = index + 2;
        int d = index + 3;
        closedSets[closedCount] = handTiles[a];
        closedSets[closedCount + 1] = handTiles[b];
        closedSets[closedCount + 2] = handTiles[c];
        closedSets[closedCount + 3] = handTiles[d];
        closedCount += 4;
        int i = 0;
        for (int j = 0; j < handSize; j++) {
            if (j == a || j == b || j == c || j == d) {
                continue;
            }
            handTiles[i] = handTiles[j];
            i++;
        }
        handSize -= 4;
        handTiles[handSize] = pendingTile;
        handSize++;
        cursor = handSize;
        PuzzleSolver.sortByRow(handTiles, handSize);
        return true;
    }

    /**
     * Turns three equal tiles plus one more into a group of four in exposedTiles. Indexes of 100
     * and up mean the three come from tripletTiles, and quadTile is the fourth. Otherwise the three
     * come from the hand and tile is the fourth. The first case passes only the fourth tile to
     * noteTile; the second passes only the three hand tiles.
     */
    public final boolean claimExposedQuad(Tile tile) {
        int a = matchIndexes[0];
        int b = matchIndexes[1];
        int c = matchIndexes[2];

        int j;
        // 100 is the offset canClaim adds to tripletTiles positions; a hand index is always below
        // 13, so this test keeps the two sources apart.
        if (a >= 100) {
            // indexes of 100 and up point into tripletTiles
            MahjongTable.kongRobbable = true;
            MahjongTable.robbableTile = pendingTile;
            exposedTiles[exposedCount] = quadTile;
            exposedTiles[exposedCount + 1] = tripletTiles[a - 100];
            exposedTiles[exposedCount + 2] = tripletTiles[b - 100];
            exposedTiles[exposedCount + 3] = tripletTiles[c - 100];
            MahjongTable.noteTile(exposedTiles[exposedCount]);
            // Each time j meets one of the three indexes, everything after a - 100 shifts left by
            // one, so three shifts drop three consecutive entries starting at a - 100. Example:
            // tripletCount 6 with indexes 100, 101 and 102 runs three shifts over slots 0-4,
            // leaving the old slots 3-5 in 0-2.
            for (j = 0; j < tripletCount; j++) {
                if (j == a - 100 || j == b - 100 || j == c - 100) {
                    for (int k = a - 100; k < tripletCount - 1; k++) {
                        tripletTiles[k] = tripletTiles[k + 1];
                    }
                }
            }
            // The three tiles now live in exposedTiles, so tripletTiles shrinks by one group of
            // three.
            tripletCount -= 3;
            // When quadTile is not the pending tile, the hand tile at quadTileIndex is removed and
            // pendingTile takes the last slot, so handSize stays the same.
            if (quadTile != pendingTile) {
                // Removes the slot canClaim skipped, and pendingTile then fills the freed last
                // slot.
                for (int k = quadTileIndex; k < handSize - 1; k++) {
                    handTiles[k] = handTiles[k + 1];
                }
                handTiles[handSize - 1] = pendingTile;
            }
        } else {
            // Hand branch: tile plus three hand copies make the group, and the hand loses three
            // tiles.
            exposedTiles[exposedCount] = tile;
            exposedTiles[exposedCount + 1] = handTiles[a];
            exposedTiles[exposedCount + 2] = handTiles[b];
            exposedTiles[exposedCount + 3] = handTiles[c];
            MahjongTable.noteTile(exposedTiles[exposedCount + 1]);
            MahjongTable.noteTile(exposedTiles[exposedCount + 2]);
            MahjongTable.noteTile(exposedTiles[exposedCount + 3]);
            j = 0;
            for (int k = 0; k < handSize; k++) {
                if (k != a && k != b && k != c) {
                    handTiles[j] = handTiles[k];
                    j++;
                }
            }
            handSize -= 3;
        }
        // Sorting covers both branches, since the first may have put pendingTile at the end.
        PuzzleSolver.sortByRow(handTiles, handSize);
        exposedCount += 4;
        cursor = handSize;
        return true;
    }

    /**
     * Claims tile together with the two hand copies found by findPairs, forming a group of three
     * in tripletTiles.
     */
    public final boolean claimTriplet(Tile tile) {
        // Indexes written by findPairs; both must be live hand slots.
        int a = pairIndexes[0];
        int b = pairIndexes[1];
        tripletTiles[tripletCount] = tile;
        tripletTiles[tripletCount + 1] = handTiles[a];
        tripletTiles[tripletCount + 2] = handTiles[b];
        MahjongTable.noteTile(tripletTiles[tripletCount]);
        MahjongTable.noteTile(tripletTiles[tripletCount]);
        tripletCount += 3;
        int i;
        int j;
        // Two slots are removed, leaving handSize - 2 survivors.
        for (i = 0, j = 0; i < handSize; i++) {
            if (i != a && i != b) {
                handTiles[j] = handTiles[i];
                j++;
            }
        }
        // Shrinking by three hides the last survivor, which becomes pendingTile, so the hand is
        // left ready for a discard. Example: 13 tiles lose two, leaving 11 in slots 0-10; handSize
        // becomes 10 and the tile in slot 10 becomes pendingTile.
        handSize -= 3;
        cursor = handSize;
        pendingTile = handTiles[handSize];
        return true;
    }

    /**
     * Moves the three hand tiles named in concealedPongIndexes into tripletTiles, then lets
     * pendingTile into the hand after the survivors. The hand is not sorted afterwards.
     */
    public final boolean concealTriplet() {
        byte a = concealedPongIndexes[0];
        byte b = concealedPongIndexes[1];
        byte c = concealedPongIndexes[2];
        tripletTiles[tripletCount] = handTiles[a];
        tripletTiles[tripletCount + 1] = handTiles[b];
        tripletTiles[tripletCount + 2] = handTiles[c];
        MahjongTable.noteTile(tripletTiles[tripletCount]);
        MahjongTable.noteTile(tripletTiles[tripletCount]);
        MahjongTable.noteTile(tripletTiles[tripletCount]);
        tripletCount += 3;
        for (int i = 0, j = 0; i < handSize; i++) {
            if (i == a || i == b || i == c) {
                continue;
            }
            handTiles[j] = handTiles[i];
            j++;
        }

        // handSize drops by three, then rises by one for pendingTile. Example: 13 tiles less the
        // three moved leaves 10 in slots 0-9. handSize becomes 10, slot 10 receives pendingTile,
        // and the count ends at 11.
        handSize -= 3;
        handTiles[handSize] = pendingTile;
        handSize++;
        cursor = handSize;
        return true;
    }

    /**
     * Moves the four hand tiles named in concealedKongIndexes as one group into exposedTiles when
     * exposed is set, or into closedSets otherwise, notes all four and lets pendingTile into the
     * hand unsorted. Example: 13 tiles lose four, leaving 9, and end at 10.
     */
    public final boolean moveQuad(boolean exposed) {
        byte a = concealedKongIndexes[0];
        byte b = concealedKongIndexes[1];
        byte c = concealedKongIndexes[2];
        byte d = concealedKongIndexes[3];
        if (exposed) {
            exposedTiles[exposedCount] = handTiles[a];
            exposedTiles[exposedCount + 1] = handTiles[b];
            exposedTiles[exposedCount + 2] = handTiles[c];
            exposedTiles[exposedCount + 3] = handTiles[d];
            exposedCount += 4;
        } else {
            closedSets[closedCount] = handTiles[a];
            closedSets[closedCount + 1] = handTiles[b];
            closedSets[closedCount + 2] = handTiles[c];
            closedSets[closedCount + 3] = handTiles[d];
            closedCount += 4;
        }
        // noteTile runs before the compaction below, while the indexes still point at the moved
        // tiles.
        MahjongTable.noteTile(handTiles[a]);
        MahjongTable.noteTile(handTiles[b]);
        MahjongTable.noteTile(handTiles[c]);
        MahjongTable.noteTile(handTiles[d]);
        int i = 0;
        for (int j = 0; j < handSize; j++) {
            if (j == d || j == a || j == b || j == c) {
                continue;
            }
            handTiles[i] = handTiles[j];
            i++;
        }

        handSize -= 4;
        handTiles[handSize] = pendingTile;
        handSize++;
        cursor = handSize;
        return true;
    }

    /**
     * Moves the three hand tiles named in sequenceIndexes into sequenceTiles in index order,
     * without the column sort that claimSequence does; initHeads later takes the first of the
     * three as the group head.
     */
    public final boolean concealSequence() {
        byte a = sequenceIndexes[0];
        byte b = sequenceIndexes[1];
        byte c = sequenceIndexes[2];
        sequenceTiles[sequenceCount] = handTiles[a];
        sequenceTiles[sequenceCount + 1] = handTiles[b];
        sequenceTiles[sequenceCount + 2] = handTiles[c];
        MahjongTable.noteTile(sequenceTiles[sequenceCount]);
        MahjongTable.noteTile(sequenceTiles[sequenceCount + 1]);
        MahjongTable.noteTile(sequenceTiles[sequenceCount + 2]);
        sequenceCount += 3;
        int i = 0;
        for (int j = 0; j < handSize; j++) {
            if (j == a || j == b || j == c) {
                continue;
            }
            handTiles[i] = handTiles[j];
            i++;
        }

        // Same count as concealTriplet. From 13 tiles, 10 remain in slots 0-9, slot 10 receives
        // pendingTile, and handSize ends at 11.
        handSize -= 3;
        handTiles[handSize] = pendingTile;
        handSize++;
        cursor = handSize;
        return true;
    }

    /**
     * Builds a group from the claimed tile and the hand pair at chowOptions[chowPos] and chowPos +
     * 1. Only the two hand tiles go to noteTile.
     */
    public final boolean claimSequence(Tile tile) {
        int a = chowOptions[chowPos];
        int b = chowOptions[chowPos + 1];
        sequenceTiles[sequenceCount] = tile;
        sequenceTiles[sequenceCount + 1] = handTiles[a];
        sequenceTiles[sequenceCount + 2] = handTiles[b];
        MahjongTable.noteTile(sequenceTiles[sequenceCount + 1]);
        MahjongTable.noteTile(sequenceTiles[sequenceCount + 2]);

        // Sorting the three by column puts the lowest tile first, and initHeads takes every third
        // tile as a group head.
        for (int i = sequenceCount; i < sequenceCount + 3; i++) {
            for (int j = i + 1; j < sequenceCount + 3; j++) {
                if (sequenceTiles[i].col <= sequenceTiles[j].col) {
                    continue;
                }
                Tile t = sequenceTiles[i];
                sequenceTiles[i] = sequenceTiles[j];
                sequenceTiles[j] = t;
            }
        }

        sequenceCount += 3;
        int j = 0;
        for (int i = 0; i < handSize; i++) {
            if (i == a || i == b) {
                continue;
            }
            handTiles[j] = handTiles[i];
            j++;
        }

        // As in claimTriplet, two tiles leave but handSize drops by three, and the last survivor
        // becomes pendingTile.
        handSize -= 3;
        cursor = handSize;
        pendingTile = handTiles[handSize];
        return true;
    }

    /**
     * Steps chowPos to the neighbouring option and keeps it only if that option is in range and
     * filled. It never jumps over an empty option: with options at 0 and 4 and chowPos 4, stepping
     * back tries 2, finds -1 and stays at 4.
     */
    public final void moveSelection(boolean reverse) {
        int i = chowPos;
        if (reverse) {
            i -= 2;
        } else {
            i += 2;
        }
        if (i >= 0 && i < chowOptions.length - 1) {
            if (chowOptions[i] != -1) {
                chowPos = i;
            }
        }
    }

    /**
     * Records in kongIndexes the hand slots of up to three tiles equal to t, in hand order, and
     * returns true once three are found; the fourth slot stays -1. Example: copies at 3, 4, 5 and
     * 6 give 3, 4 and 5.
     */
    public final boolean findTriplet(Tile t) {
        for (int i = 0; i < kongIndexes.length; i++) {
            kongIndexes[i] = -1;
        }

        int row = t.row;
        int col = t.col;
        int idx = 0;
        for (int i = 0; i < handSize; i++) {
            if (handTiles[i].row == row && handTiles[i].col == col) {
                // The bound comes from matchIndexes, whose length of three limits the collection.
                if (idx < matchIndexes.length) {
                    kongIndexes[idx] = i;
                    idx++;
                }
            }
        }

        if (kongIndexes[2] != -1) {
            return true;
        }
        return false;
    }

    /**
     * For each hand slot it counts equal tiles across the whole hand and stops at the first value
     * held four times. In a sorted hand the first slot to reach four is the first copy, so i to i
     * + 3 are the four copies.
     */
    public final boolean findQuadInHand() {
        quadIndex = -1;
        int cnt = 0;
        for (int i = 0; i < handSize; i++) {
            int row = handTiles[i].row;
            int col = handTiles[i].col;
            for (int j = 0; j < handSize; j++) {
                if (handTiles[j].row == row && handTiles[j].col == col) {
                    cnt++;
                    if (cnt >= 4) {
                        quadIndex = i;
                        // closedCount grows in steps of four, so closedCount % 4 is 0 and the four
                        // indexes land in slots 0-3 in order.
                        kongIndexes[closedCount % 4] = i;
                        kongIndexes[(closedCount + 1) % 4] = i + 1;
                        kongIndexes[(closedCount + 2) % 4] = i + 2;
                        kongIndexes[(closedCount + 3) % 4] = i + 3;
                        return true;
                    }
                }
            }
            // The count restarts for each slot, so each copy of a value is counted again from its
            // own slot.
            cnt = 0;
        }

        return false;
    }

    /**
     * Looks for three hand tiles equal to t, ignoring hand index skip. On success quadTile is t
     * and quadTileIndex is skip. When checkQuads is set and the hand has fewer than three, matches
     * in tripletTiles are written from slot 0 onward. claimExposedQuad and drawHand use the offset to tell
     * the two sources apart.
     */
    public final boolean canClaim(Tile t, boolean checkQuads, int skip) {
        for (int i = 0; i < matchIndexes.length; i++) {
            matchIndexes[i] = -1;
        }
        quadTileIndex = -1;
        int row = t.row;
        int col = t.col;
        int idx = 0;
        for (int i = 0; i < handSize; i++) {
            if (handTiles[i].row == row && handTiles[i].col == col) {
                // skip leaves one hand slot out of the match; a value outside 0..handSize - 1 lets
                // every slot count.
                if (i != skip) {
                    if (idx < matchIndexes.length) {
                        matchIndexes[idx] = i;
                        idx++;
                    }
                }
            }
        }

        // Three hand copies are enough, and the melded triplets are not searched then.
        if (matchIndexes[2] != -1) {
            quadTile = t;
            quadTileIndex = skip;
            return true;
        }
        if (checkQuads) {
            // matches among the melded sets are stored as index + 100
            int k = 0;
            for (int i = 0; i < tripletCount; i++) {
                if (tripletTiles[i].row == row && tripletTiles[i].col == col) {
                    matchIndexes[k] = i + 100;
                    k++;
                }
            }

            if (matchIndexes[2] != -1) {
                quadTile = t;
                quadTileIndex = skip;
                return true;
            }
            return false;
        }
        return false;
    }

    public final boolean findPairs(Tile t) {
        for (int i = 0; i < pairIndexes.length; i++) {
            pairIndexes[i] = -1;
        }

        int row = t.row;
        int col = t.col;
        int idx = 0;
        for (int i = 0; i < handSize; i++) {
            if (handTiles[i].row == row && handTiles[i].col == col) {
                if (idx < pairIndexes.length) {
                    pairIndexes[idx] = i;
                    idx++;
                }
            }
        }

        if (pairIndexes[1] != -1) {
            return true;
        }
        return false;
    }

    public final boolean findSequences(Tile t) {
        for (int i = 0; i < chowOptions.length; i++) {
            chowOptions[i] = -1;
        }

        // Reset to 0 so claimSequence and drawHand read a valid slot even when nothing is found.
        chowPos = 0;
        int[] nearby = {-1, -1, -1, -1, -1};
        int row = t.row;
        // Row 3 tiles have no sequences here, so the options stay at -1.
        if (row == 3) {
            return false;
        }
        int col = t.col;
        // Later copies overwrite earlier ones, so the last hand index of each column is kept.
        // nearby[2], t's own column, is never read.
        for (int i = 0; i < handSize; i++) {
            if (handTiles[i].row == row) {
                int d = handTiles[i].col - col;
                if (d < -2 || d > 2) {
                    continue;
                }
                nearby[2 + d] = i;
            }
        }

        // Three shapes: the two tiles below t, one on each side, and the two above. chowPos ends
        // on the last shape found. Example: t in column 4 with same-row hand tiles in columns 2, 3
        // and 5 fills pair 0-1 with columns 2 and 3 and pair 2-3 with 3 and 5, and chowPos becomes
        // 2.
        boolean found = false;
        if (nearby[0] != -1 && nearby[1] != -1) {
            chowOptions[0] = nearby[0];
            chowOptions[1] = nearby[1];
            chowPos = 0;
            found = true;
        }
        if (nearby[1] != -1 && nearby[3] != -1) {
            chowOptions[2] = nearby[1];
            chowOptions[3] = nearby[3];
            chowPos = 2;
            found = true;
        }
        if (nearby[3] != -1 && nearby[4] != -1) {
            chowOptions[4] = nearby[3];
            chowOptions[5] = nearby[4];
            chowPos = 4;
            found = true;
        }
        return found;
    }

    /**
     * Joins the hand and t, sorts them, gathers them with the melds into allTiles and lets a new
     * PuzzleSolver analyse the result. On success the solver stays attached and winTile records t;
     * otherwise the solver is released and dropped. handTiles itself is not changed.
     */
    public final boolean analyzeWin(Tile t) {
        int cnt = handSize + 1;
        Tile[] merged = new Tile[cnt];
        int i;
        for (i = 0; i < handSize; i++) {
            merged[i] = handTiles[i];
        }

        merged[handSize] = t;
        this.candidateTile = t;
        // handWithTile and analyzedHand name the same sorted array.
        handWithTile = merged;
        PuzzleSolver.sortByRow(merged, cnt);
        analyzedHand = merged;
        allTiles = collectTiles(analyzedHand, exposedTiles, closedSets, sequenceTiles, tripletTiles);
        PuzzleSolver.sortByRow(allTiles, allTiles.length);
        analyzer = new PuzzleSolver(this);
        analyzeCandidate(merged, t);
        if (complete) {
            winTile = t;
            return true;
        }
        analyzer.collectGarbage();
        analyzer = null;
        return false;
    }

    /**
     * Lays out src[0..handSize], then the exposed, closed, sequence and triplet tiles in that order,
     * so src must hold at least handSize + 1 tiles. Example: handSize 10 with one exposed group of
     * four gives 15 entries, with the group at 11-14.
     */
    private Tile[] collectTiles(Tile[] src, Tile[] exposed, Tile[] closed,
            Tile[] sequences, Tile[] triplets) {

        int total = handSize + 1 + exposedCount + closedCount + sequenceCount + tripletCount;
        Tile[] merged = new Tile[total];
        for (int i = 0; i < handSize + 1; i++) {
            merged[i] = src[i];
        }

        if (exposedCount > 0) {
            for (int i = 0; i < exposedCount; i++) {
                merged[handSize + 1 + i] = exposed[i];
            }
        }

        if (closedCount > 0) {
            for (int i = 0; i < closedCount; i++) {
                merged[handSize + 1 + exposedCount + i] = closed[i];
            }
        }

        if (sequenceCount > 0) {
            for (int i = 0; i < sequenceCount; i++) {
                merged[handSize + 1 + exposedCount + closedCount + i] = sequences[i];
            }
        }

        if (tripletCount > 0) {
            for (int i = 0; i < tripletCount; i++) {
                merged[handSize + 1 + exposedCount + closedCount + sequenceCount + i] =
                        triplets[i];
            }
        }

        return merged;
    }

    /**
     * Tries each candidate from buildWinCandidates as the added tile. Those the solver scores
     * above zero are recorded in waitTiles and waitScores.
     */
    private void analyze(Tile[] tiles, Tile t) {
        initWaitBuffers();
        buildWinCandidates(tiles);
        // Each trial replaces analyzedHand and allTiles, so build, evaluate and record must run in
        // that order for every candidate.
        for (byte i = 0; i < winCandidates.length; i++) {
            buildTempHand(tiles, winCandidates[i]);
            evaluateHand();
            recordResult(winCandidates[i]);
        }

        // finalizeHand puts back the real hand plus t and rebuilds the heads, clearing the trial
        // counters; complete then stays false until the split in analyzeCandidate.
        finalizeHand(t);
        complete = false;
    }

    /**
     * Renews the thirteen wait slots as (-1, -1) placeholders and sets waitCount to 0, so each
     * analysis starts with no recorded waits.
     */
    private void initWaitBuffers() {
        waitTiles = null;
        waitScores = null;
        waitTiles = new Tile[13];
        waitScores = new int[13];
        for (byte i = 0; i < 13; i++) {
            waitTiles[i] = new Tile();
            waitTiles[i].setCell(-1, -1);
        }

        waitCount = 0;
    }

    /**
     * Builds the tiles worth trying: each distinct value in the first handSize tiles, which must
     * be sorted so equal tiles sit together, plus for rows below 3 their column neighbours within
     * 0-8. Values held four times are dropped. Example: distinct values (0,0), (0,5) and (3,2)
     * expand to (0,0), (0,1), (0,4), (0,5), (0,6) and (3,2), six candidates.
     */
    private void buildWinCandidates(Tile[] tiles) {
        Tile[] distinct = new Tile[handSize];
        for (int i = 0; i < handSize; i++) {
            distinct[i] = new Tile();
            distinct[i].setCell(-1, -1);
        }

        distinct[0].setCell(tiles[0].row, tiles[0].col);
        int distinctCount = 1;
        // Only a change from the previous tile starts a new value, which is why sorted input is
        // needed.
        for (int i = 1; i < handSize; i++) {
            if (tiles[i - 1].row != tiles[i].row || tiles[i - 1].col !=
                    tiles[i].col) {
                distinct[distinctCount].setCell(tiles[i].row, tiles[i].col);
                distinctCount++;
            }
        }

        int expandedCount = 0;
        // 39 slots padded with (10, 10); the dedupe below reads only the first expandedCount
        // entries after sorting, so the padding has to sort after every real entry.
        Tile[] expanded = new Tile[39];
        for (int i = 0; i < expanded.length; i++) {
            expanded[i] = new Tile();
            expanded[i].setCell(10, 10);
        }

        // suited tiles also bring in their direct neighbours
        for (int i = 0; i < distinctCount; i++) {
            if (distinct[i].row < 3) {
                // Column 0 adds itself and the next column, column 8 the previous column and
                // itself, and any other column adds three.
                if (distinct[i].col == 0) {
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col);
                    expandedCount++;
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col + 1);
                    expandedCount++;
                } else if (distinct[i].col == 8) {
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col - 1);
                    expandedCount++;
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col);
                    expandedCount++;
                } else {
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col - 1);
                    expandedCount++;
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col);
                    expandedCount++;
                    expanded[expandedCount].setCell(distinct[i].row, distinct[i].col + 1);
                    expandedCount++;
                }
            } else {
                expanded[expandedCount].setCell(distinct[i].row, distinct[i].col);
                expandedCount++;
            }
        }

        PuzzleSolver.sortByRow(expanded, expanded.length);
        Tile[] deduped = new Tile[expandedCount];
        for (int i = 0; i < deduped.length; i++) {
            deduped[i] = new Tile();
            deduped[i].setCell(10, 10);
        }

        int dedupedCount = 1;
        deduped[0].setCell(expanded[0].row, expanded[0].col);
        // Dedupes the first expandedCount sorted entries into deduped; dedupedCount counts the distinct ones.
        for (int i = 1; i < deduped.length; i++) {
            if (expanded[i - 1].row != expanded[i].row || expanded[i - 1].col != expanded[i].col) {
                deduped[dedupedCount].setCell(expanded[i].row, expanded[i].col);
                dedupedCount++;
            }
        }

        // Room for three values held four times, the most that 13 tiles can hold.
        Tile[] quads = new Tile[3];
        for (int i = 0; i < quads.length; i++) {
            quads[i] = new Tile();
            quads[i].setCell(-1, -1);
        }

        int[] counts = new int[handSize];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 1;
        }

        // counts[i] is the position of slot i within its run of equal tiles, so it reaches 4 only
        // at the fourth copy. Example: a run in slots 5-8 gives 1, 2, 3 and 4.
        for (int i = 1; i < counts.length; i++) {
            if (tiles[i - 1].row == tiles[i].row && tiles[i - 1].col ==
                    tiles[i].col) {
                counts[i] = counts[i - 1] + 1;
            }
        }

        int quadCount = 0;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] == 4) {
                quads[quadCount].setCell(tiles[i].row, tiles[i].col);
                quadCount++;
            }
        }

        // Values held four times become (10, 10); the second sort moves them to the end, and
        // candidateCount leaves them out.
        for (int i = 0; i < dedupedCount; i++) {
            for (int j = 0; j < quadCount; j++) {
                if (deduped[i].row == quads[j].row && deduped[i].col ==
                        quads[j].col) {
                    deduped[i].setCell(10, 10);
                }
            }
        }

        PuzzleSolver.sortByRow(deduped, deduped.length);
        int candidateCount = dedupedCount - quadCount;
        winCandidates = null;
        winCandidates = new Tile[candidateCount];
        for (int i = 0; i < candidateCount; i++) {
            winCandidates[i] = new Tile();
            winCandidates[i].setCell(deduped[i].row, deduped[i].col);
        }
    }

    /**
     * Copies the first handSize tiles plus candidate t into a fresh sorted array and points analyzedHand
     * and allTiles at it, so the solver sees the trial hand.
     */
    private void buildTempHand(Tile[] tiles, Tile t) {
        trialHand = null;
        trialHand = new Tile[handSize + 1];
        for (byte i = 0; i < handSize; i++) {
            // Fresh copies, so a trial never touches the hand's own Tile objects.
            trialHand[i] = new Tile();
            trialHand[i].setCell(tiles[i].row, tiles[i].col);
        }

        trialHand[handSize] = new Tile();
        trialHand[handSize].setCell(t.row, t.col);
        PuzzleSolver.sortByRow(trialHand, trialHand.length);
        analyzedHand = trialHand;
        allTiles = collectTiles(analyzedHand, exposedTiles, closedSets, sequenceTiles, tripletTiles);
        PuzzleSolver.sortByRow(allTiles, allTiles.length);
    }

    /**
     * complete is true during the search; recordResult clears it again.
     */
    private void evaluateHand() {
        complete = true;
        // Scratch is renewed for each trial so the lists of the previous candidate do not carry
        // over.
        resetScratch();
        markTriplets(trialHand);
        collectPairCandidates(trialHand);
        analyzer.search(trialHand);
        // The solver's best score, requested with 0, becomes lastScore for recordResult.
        lastScore = analyzer.bestScore(0);
    }

    /**
     * Keeps the candidate only when it scored above zero, copying its row and col into the next
     * wait slot.
     */
    private void recordResult(Tile t) {
        if (lastScore > 0) {
            waitTiles[waitCount].setCell(t.row, t.col);
            waitScores[waitCount] = lastScore;
            waitCount++;
        }
        complete = false;
    }

    /**
     * Restores analyzedHand, handWithTile and allTiles to the real hand plus t after the trial hands
     * replaced them, then rebuilds the head arrays.
     */
    private void finalizeHand(Tile t) {
        Tile[] merged = new Tile[handSize + 1];
        int i;
        for (i = 0; i < handSize; i++) {
            merged[i] = handTiles[i];
        }

        merged[handSize] = t;
        this.candidateTile = t;
        handWithTile = merged;
        PuzzleSolver.sortByRow(merged, handSize + 1);
        analyzedHand = merged;
        allTiles = collectTiles(analyzedHand, exposedTiles, closedSets, sequenceTiles, tripletTiles);
        PuzzleSolver.sortByRow(allTiles, allTiles.length);
        // resetAnalysis rebuilds the head arrays and counters that the trial searches filled.
        resetAnalysis();
    }

    /**
     * Makes new scratch arrays for one search, every tile a (-1, -1) placeholder and every index
     * -1, and zeroes the four fill counts. The arrays are replaced, not cleared, so references
     * taken earlier keep the old data.
     */
    private void resetScratch() {
        runHeads = new Tile[20];
        shapeTiles = new Tile[20];
        pairCandidates = new Tile[20];
        shapeScratch = new Tile[14];
        scratchIndexes = new byte[5];
        countGrid = new byte[10][5];
        decompositions = new Tile[10][5];

        for (byte i = 0; i < 20; i++) {
            runHeads[i] = new Tile();
            runHeads[i].setCell(-1, -1);
            shapeTiles[i] = new Tile();
            shapeTiles[i].setCell(-1, -1);
            pairCandidates[i] = new Tile();
            pairCandidates[i].setCell(-1, -1);
        }

        for (byte i = 0; i < shapeScratch.length; i++) {
            shapeScratch[i] = new Tile();
            shapeScratch[i].setCell(-1, -1);
        }

        for (byte i = 0; i < scratchIndexes.length; i++) {
            scratchIndexes[i] = -1;
        }

        for (byte i = 0; i < countGrid.length; i++) {
            for (byte j = 0; j < countGrid[0].length; j++) {
                countGrid[i][j] = -1;
            }
        }

        for (byte i = 0; i < decompositions.length; i++) {
            for (byte j = 0; j < decompositions[0].length; j++) {
                decompositions[i][j] = new Tile();
                decompositions[i][j].setCell(-1, -1);
            }
        }

        runHeadCount = 0;
        shapeTileCount = 0;
        pairCandidateCount = 0;
        decompositionCount = 0;
    }

    /**
     * counts[i] counts equal tiles from slot i to the end, so a sorted run of three gets 3, 2 and
     * 1. Each run of three or four adds its value to shapeTiles once; with four copies the second
     * slot also counts 3, but it equals the last entry and is passed over. The result is always
     * null.
     */
    private Tile markTriplets(Tile[] tiles) {
        byte[] counts = new byte[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            for (int j = i; j < tiles.length; j++) {
                if (tiles[i].row == tiles[j].row && tiles[i].col == tiles[j].col) {
                    counts[i]++;
                }
            }
        }

        for (byte i = 0; i < tiles.length; i++) {
            if ((counts[i] == 3 || counts[i] == 4) && (shapeTileCount == 0
                    || (shapeTileCount > 0 && (shapeTiles[shapeTileCount
                    - 1].row != tiles[i].row
                    || shapeTiles[shapeTileCount - 1].col != tiles[i].col)))) {
                shapeTiles[shapeTileCount].setCell(tiles[i].row,
                        tiles[i].col);
                shapeTileCount++;
            }
        }

        return null;
    }

    /**
     * Uses the same run counts as markTriplets. A pair adds one entry to pairCandidates, four copies
     * add two and skip the rest of the run, and three copies add none. A count of 1 is either the
     * tail of a run or a lone tile. countTiles over the whole array tells the two apart. The last
     * lone tile is returned unless a pair or four copies follow it.
     */
    private Tile collectPairCandidates(Tile[] tiles) {
        int count = 0;
        Tile lone = null;
        byte[] counts = new byte[tiles.length];
        for (byte i = 0; i < tiles.length; i++) {
            for (byte j = i; j < tiles.length; j++) {
                if (tiles[i].row == tiles[j].row && tiles[i].col == tiles[j].col) {
                    counts[i]++;
                }
            }
        }

        for (byte i = 0; i < tiles.length; i++) {
            if (counts[i] >= 2) {
                if (counts[i] == 4) {
                    int sum = count;
                    // Both slots get the same tile, so four copies count as two pairs.
                    this.pairCandidates[sum] = (this.pairCandidates[sum + 1] = tiles[i]);
                    count = sum + 2;
                    // Two increments plus the loop's own step pass the other three copies of the
                    // run.
                    i++;
                    i++;
                    lone = null;
                } else if (counts[i] == 3) {
                    // One increment plus the loop step move to the run's last slot, whose count of
                    // 1 then goes through the lone test and fails it.
                    i++;
                } else {
                    this.pairCandidates[count] = tiles[i];
                    count++;
                    lone = null;
                }
            } else if (counts[i] == 1) {
                counts[i] = 0;
                // counts[i] is now 0, so c is the number of equal tiles in the whole array.
                // Example: the last of three copies gives 3 and is not lone; a single tile gives
                // 1.
                int c = countTiles(counts[i], tiles, tiles.length,
                        tiles[i].row, tiles[i].col,
                        tiles[i].col);
                if (c == 1) {
                    lone = tiles[i];
                }
            }
        }

        pairCandidateCount = count;
        return lone;
    }

    /**
     * Recursively splits tiles into sets, taking tiles[0] as the head each time. Returns null once
     * a branch uses every tile. Otherwise it returns a tile from the last branch tried, or
     * tiles[0]. Heads are tallied into pairHeads, sequenceHeads, tripletHeads and closedQuadHeads as each
     * branch is entered. inner is true below a pair branch, so one chain of calls takes at most
     * one pair.
     */
    public final Tile splitHand(Tile[] tiles, boolean inner) {
        // Works on copies, so the caller's array and Tile objects stay as they were whatever the
        // branches do.
        Tile[] rest = new Tile[tiles.length];
        for (byte k = 0; k < rest.length; k++) {
            rest[k] = new Tile();
            rest[k].setCell(tiles[k].row, tiles[k].col);
        }

        int row = rest[0].row;
        int col = rest[0].col;
        int[] neighbours = new int[5];
        int[] equalIndexes = new int[5];
        int pairCount = 0;
        for (int k = 0; k < neighbours.length; k++) {
            neighbours[k] = -1;
            if (k < 3) {
                equalIndexes[k] = -1;
            }
        }

        // equalIndexes collects later tiles equal to the head. neighbours[2 + off] holds the last tile of
        // the same row whose column differs from the head by off, for off in -2..2. Row 3 tiles
        // never take part in sequences.
        for (int k = 1; k < rest.length; k++) {
            if (rest[k].row == row) {
                if (rest[k].col == col) {
                    equalIndexes[pairCount] = k;
                    pairCount++;
                } else if (row != 3) {
                    int off = rest[k].col - col;
                    if (off < -2 || off > 2) {
                        continue;
                    }
                    neighbours[2 + off] = k;
                }
            }
        }

        Tile leftover = rest[0];
        int i;
        Tile[] sub;
        // Pair branch, tried only outside another pair branch: the head and its first copy form
        // the pair, and the rest is split with inner set.
        if (pairCount >= 1 && !inner) {
            if (rest.length == 2) {
                pairHeads[pairSets].setCell(rest[0].row, rest[0].col);
                pairSets++;
                return null;
            }
            pairHeads[pairSets].setCell(rest[0].row, rest[0].col);
            pairSets++;
            // With two copies beside the head the pair counter is rolled back, so this pair is not
            // counted and its slot is reused by the next pair.
            if (pairCount == 2) {
                pairSets--;
            }
            sub = new Tile[rest.length - 2];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != equalIndexes[0]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            // A complete split below ends the search; otherwise leftover takes the recursion's
            // answer and the sequence and triplet branches are still tried.
            if ((leftover = splitHand(sub, true)) == null) {
                return null;
            }
        }

        // Each sequence branch removes the head and the two tiles named in neighbours. The three checks
        // cover head-2 with head-1, head-1 with head+1, and head+1 with head+2.
        if (neighbours[0] != -1 && neighbours[1] != -1) {
            // Exactly three tiles forming this sequence finish the split.
            if (rest.length == 3) {
                sequenceHeads[sequenceSets].setCell(rest[0].row, rest[0].col);
                sequenceSets++;
                return null;
            }
            // The head is counted before the recursion and stays counted if that branch fails.
            sequenceHeads[sequenceSets].setCell(rest[0].row, rest[0].col);
            sequenceSets++;
            sub = new Tile[rest.length - 3];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != neighbours[0] && j != neighbours[1]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            // inner passes through unchanged, so a pair taken higher up is not taken again.
            if ((leftover = splitHand(sub, inner)) == null) {
                return null;
            }
        }

        if (neighbours[1] != -1 && neighbours[3] != -1) {
            if (rest.length == 3) {
                sequenceHeads[sequenceSets].setCell(rest[0].row, rest[0].col);
                sequenceSets++;
                return null;
            }
            sequenceHeads[sequenceSets].setCell(rest[0].row, rest[0].col);
            sequenceSets++;
            sub = new Tile[rest.length - 3];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != neighbours[1] && j != neighbours[3]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            if ((leftover = splitHand(sub, inner)) == null) {
                return null;
            }
        }

        if (neighbours[3] != -1 && neighbours[4] != -1) {
            if (rest.length == 3) {
                sequenceHeads[sequenceSets].setCell(rest[0].row, rest[0].col);
                sequenceSets++;
                return null;
            }
            sequenceHeads[sequenceSets].setCell(rest[0].row, rest[0].col);
            sequenceSets++;
            sub = new Tile[rest.length - 3];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != neighbours[3] && j != neighbours[4]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            if ((leftover = splitHand(sub, inner)) == null) {
                return null;
            }
        }

        // Two or more copies beside the head make a triplet. With exactly four tiles left, they
        // are recorded as one closed quad head instead.
        if (pairCount >= 2) {
            sub = new Tile[rest.length - 3];
            // Three equal tiles alone finish as a triplet.
            if (rest.length == 3) {
                tripletHeads[tripleSets].setCell(rest[0].row, rest[0].col);
                tripleSets++;
                return null;
            }
            if (rest.length == 4) {
                closedQuadHeads[closedQuads].setCell(rest[0].row, rest[0].col);
                closedQuads++;
                return null;
            }
            // Removes the head and its first two copies; a fourth copy stays in sub.
            tripletHeads[tripleSets].setCell(rest[0].row, rest[0].col);
            tripleSets++;
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != equalIndexes[0] && j != equalIndexes[1]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            Tile found;
            // The triplet branch returns the recursion's result directly, so any earlier leftover
            // is dropped.
            if ((found = splitHand(sub, inner)) == null) {
                return null;
            }
            return found;
        }
        // Reached when no triplet branch applies: leftover is the tile from the last failed branch
        // or the head itself.
        return leftover;
    }

    /**
     * Same run walk as collectPairCandidates, filling foundPairs and foundPairCount.
     */
    public final Tile collectPairs(Tile[] tiles) {
        // Unlike collectPairCandidates it keeps no lone tile and always returns null;
        // foundPairCount is not reset here, so calls add to it.
        byte[] count = new byte[tiles.length];
        for (byte i = 0; i < tiles.length; i++) {
            for (byte j = i; j < tiles.length; j++) {
                if (tiles[i].row == tiles[j].row && tiles[i].col == tiles[j].col) {
                    count[i]++;
                }
            }
        }

        for (byte i = 0; i < tiles.length; i++) {
            if (count[i] >= 2) {
                if (count[i] == 4) {
                    foundPairs[foundPairCount] = (foundPairs[foundPairCount + 1] =
                            tiles[i]);
                    foundPairCount += 2;
                    i++;
                    i++;
                } else if (count[i] == 3) {
                    i++;
                } else {
                    foundPairs[foundPairCount] = tiles[i];
                    foundPairCount++;
                }
            } else if (count[i] == 1) {
                count[i] = 0;
            }
        }

        return null;
    }

    /**
     * Adds each tile with three or more copies to foundTriplets once per run. A triplet is left out
     * when it lies within a recorded sequence, at its head, head+1 or head+2. Four copies are left
     * out only when sequenceSets exceeds 1 and more than one sequence covers them.
     */
    public final Tile collectTriplets(Tile[] tiles) {
        // foundTripletCount is not reset here, so entries append after those already present.
        byte[] counts = new byte[tiles.length];
        for (byte i = 0; i < tiles.length; i++) {
            for (byte j = i; j < tiles.length; j++) {
                if (tiles[i].row == tiles[j].row && tiles[i].col == tiles[j].col) {
                    counts[i]++;
                }
            }
        }

        for (byte i = 0; i < tiles.length; i++) {
            if (counts[i] >= 3) {
                // A run already recorded is passed over: the increment plus the loop step move
                // past two more copies.
                if (foundTripletCount > 0 && tiles[i].row == foundTriplets[foundTripletCount
                        - 1].row && tiles[i].col == foundTriplets[foundTripletCount - 1].col) {
                    i++;
                } else if (counts[i] == 4) {
                    int covered = 0;
                    byte coveringSequences = 0;
                    // With at most one sequence recorded, four copies are always kept.
                    if (sequenceSets > 1) {
                        for (byte l = 0; l < sequenceSets; l++) {
                            if (sequenceHeads[l] != null && ((tiles[i].row == sequenceHeads[l].row
                                    && tiles[i].col == sequenceHeads[l].col) || (tiles[i].row == sequenceHeads[l].row
                                    && tiles[i].col == sequenceHeads[l].col + 1) || (tiles[i].row
                                    == sequenceHeads[l].row && tiles[i].col == sequenceHeads[l].col + 2))) {
                                coveringSequences++;
                            }
                        }

                        if (coveringSequences > 1) {
                            i++;
                            covered = 1;
                        }

                        if (covered == 0) {
                            foundTriplets[foundTripletCount] = tiles[i];
                            foundTripletCount++;
                        }
                    } else {
                        foundTriplets[foundTripletCount] = tiles[i];
                        foundTripletCount++;
                    }
                } else if (counts[i] == 3) {
                    int covered = 0;
                    // Each covering sequence advances i by one, so two covering sequences pass two
                    // slots.
                    for (byte l = 0; l < sequenceSets; l++) {
                        if (sequenceHeads[l] != null && ((tiles[i].row == sequenceHeads[l].row
                                && tiles[i].col == sequenceHeads[l].col) || (tiles[i].row == sequenceHeads[l].row
                                && tiles[i].col == sequenceHeads[l].col + 1) || (tiles[i].row
                                == sequenceHeads[l].row && tiles[i].col == sequenceHeads[l].col + 2))) {
                            i++;
                            covered = 1;
                        }
                    }

                    if (covered == 0) {
                        foundTriplets[foundTripletCount] = tiles[i];
                        foundTripletCount++;
                    }
                } else {
                    foundTriplets[foundTripletCount] = tiles[i];
                    foundTripletCount++;
                }
            } else if (counts[i] != 2 && counts[i] == 1) {
                counts[i] = 0;
            }
        }

        return null;
    }

    /**
     * tripleSets starts at the number of groups already in tripletTiles, so the difference counts
     * groups of three found in the concealed hand. Example: tripletCount 3 with tripleSets 3 gives 2.
     * Without a pending tile, concealedTripletCount loses one if candidateTile heads one of the triplet
     * groups, unless all four copies are visible.
     */
    public final Tile countConcealedTriplets() {
        foundTripletCount = tripleSets - tripletCount / 3;
        concealedTripletCount = foundTripletCount;
        if (pendingTile == null) {
            int completedByClaim = 0;
            for (byte i = 0; i < tripleSets; i++) {
                if (tripletHeads[i].row == candidateTile.row
                        && tripletHeads[i].col == candidateTile.col) {
                    completedByClaim = 1;
                    break;
                }
            }
            if (countVisible(candidateTile.row, candidateTile.col) == 4) {
                completedByClaim = 0;
            }

            if (completedByClaim != 0) {
                concealedTripletCount--;
            }
            return null;
        }
        return null;
    }

    /**
     * The four-copy test comes first: the result can be 1 only when allTiles holds four tiles
     * equal to (row, col).
     */
    public final byte countVisible(byte row, byte col) {
        boolean[] noQuad = new boolean[2];
        byte count;
        if ((count = countTiles((byte) 0, allTiles, allTiles.length, row, col, col)) == 4) {
            // The quad is ruled out when no copy lies in exposedTiles or closedSets; an empty
            // group array counts as holding none.
            if (exposedCount <= 0 || countTiles((byte) 0, exposedTiles,
                    exposedCount, row, col, col) == 0) {
                noQuad[0] = true;
            }
            if (closedCount <= 0 || countTiles((byte) 0, closedSets, closedCount,
                    row, col, col) == 0) {
                noQuad[1] = true;
            }
            if (noQuad[0] && noQuad[1]) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Fills the first count slots of results with group heads taken from sets: every third tile for
     * sequenceHeads and tripletHeads, every fourth for exposedQuadHeads and closedQuadHeads. results is
     * matched by identity, so any other array gets no heads. Slots from count up to 3 get (-1, -1)
     * placeholders, and a null sets gives four placeholders.
     */
    public final void initHeads(int count, Tile[] results, Tile[] sets) {
        if (sets == null) {
            for (int j = 0; j < 4; j++) {
                results[j] = new Tile();
                results[j].setCell(-1, -1);
            }

            return;
        }

        if (results == sequenceHeads || results == tripletHeads) {
            for (int j = 0; j < count; j++) {
                results[j] = new Tile();
                // The new Tile is replaced at once, so each head is the melded Tile object itself
                // and setCell on it would change the meld; splitHand writes only from the melded
                // count onward.
                results[j] = sets[j * 3];
            }
        }

        if (results == exposedQuadHeads || results == closedQuadHeads) {
            for (int j = 0; j < count; j++) {
                results[j] = new Tile();
                results[j] = sets[j * 4];
            }
        }

        // Only slots below four are padded; the longer sequenceHeads and tripletHeads keep the
        // Tiles that resetAnalysis made in their later slots.
        if (count < 4) {
            for (int j = count; j < 4; j++) {
                results[j] = new Tile();
                results[j].setCell(-1, -1);
            }
        }
    }

    /**
     * Order matters here. resetAnalysis sets up the head arrays first. analyze then scores every
     * candidate tile and ends by restoring analyzedHand and allTiles for pending and clearing the heads
     * and complete. Only after that does splitHand on the real tiles decide complete, before the
     * solver runs on them with minScore.
     */
    private void analyzeCandidate(Tile[] tiles, Tile pending) {
        resetAnalysis();
        // analyze reads handTiles, which buildWinCandidates needs sorted, not the merged tiles.
        analyze(handTiles, pending);
        // This split runs after analyze has reset the counters, so its heads are the ones the
        // solver and the tally methods see.
        Tile t = splitHand(tiles, false);
        if (t == null) {
            complete = true;
        }
        // Scratch is renewed again so the final search does not see the last trial's lists.
        resetScratch();
        markTriplets(tiles);
        collectPairCandidates(tiles);
        analyzer.search(tiles);
        analyzer.bestScore(minScore);
        analyzer.runScorer(minScore);
    }

    /**
     * Sets each set counter to the groups already melded: four tiles per group in exposedTiles and
     * closedSets, three in sequenceTiles and tripletTiles. Example: exposedCount 8 gives
     * exposedQuads 2. The head arrays are made fresh and hold the melded heads first, so
     * splitHand appends after them.
     */
    private void resetAnalysis() {
        // Clears all 82 flags, so fanFlags must be at least that long.
        for (byte i = 0; i < 82; i++) {
            fanFlags[i] = 0;
        }

        for (byte i = 0; i < 2; i++) {
            bonusFlags[i] = 0;
        }

        complete = false;
        exposedQuads = exposedCount >> 2;
        closedQuads = closedCount >> 2;
        sequenceSets = sequenceCount / 3;
        tripleSets = tripletCount / 3;
        // Pairs are never melded, so their count starts at 0.
        pairSets = 0;
        foundPairCount = 0;
        foundTripletCount = 0;
        exposedQuadHeads = new Tile[4];
        closedQuadHeads = new Tile[4];
        sequenceHeads = new Tile[20];
        tripletHeads = new Tile[7];
        pairHeads = new Tile[12];
        foundPairs = new Tile[7];
        foundTriplets = new Tile[4];
        pendingSlot = new Tile[1];
        for (int i = 0; i < 4; i++) {
            exposedQuadHeads[i] = new Tile();
            closedQuadHeads[i] = new Tile();
            foundTriplets[i] = new Tile();
        }
        for (int i = 0; i < 20; i++) {
            sequenceHeads[i] = new Tile();
        }
        for (int i = 0; i < 12; i++) {
            pairHeads[i] = new Tile();
        }
        for (int i = 0; i < 7; i++) {
            tripletHeads[i] = new Tile();
            foundPairs[i] = new Tile();
        }
        // pendingSlot wraps the current pendingTile, which can be null; countTilesAt and
        // countInHand skip it then.
        pendingSlot[0] = pendingTile;
        initHeads(exposedQuads, exposedQuadHeads, exposedTiles);
        initHeads(closedQuads, closedQuadHeads, closedSets);
        initHeads(sequenceSets, sequenceHeads, sequenceTiles);
        initHeads(tripleSets, tripletHeads, tripletTiles);
        for (int i = 0; i < pairHeads.length; i++) {
            pairHeads[i].setCell(-1, -1);
        }
    }

    /**
     * Counts quad and triplet heads, melded and found, as two separate figures: result[0] heads in
     * row, result[1] heads with a column in minCol..maxCol whatever their row. Example: heads
     * (0,2) and (1,5) with row 0 and columns 4-6 give [1, 1].
     */
    public final byte[] tallyTripletHeads(int row, int minCol, int maxCol) {
        byte[] result = new byte[2];
        result[1] = (result[0] = 0);
        tallyTiles(result, exposedQuadHeads, exposedQuads, row, minCol, maxCol);
        tallyTiles(result, closedQuadHeads, closedQuads, row, minCol, maxCol);
        tallyTiles(result, tripletHeads, tripleSets, row, minCol, maxCol);
        return result;
    }

    /**
     * Same two figures over the first pairSets pair heads.
     */
    public final byte[] tallyPairHeads(int row, int minCol, int maxCol) {
        byte[] result = new byte[2];
        result[1] = (result[0] = 0);
        tallyTiles(result, pairHeads, pairSets, row, minCol, maxCol);
        return result;
    }

    /**
     * Same two figures over the first sequenceSets sequence heads.
     */
    public final byte[] tallySequenceHeads(int row, int minCol, int maxCol) {
        byte[] result = new byte[2];
        result[1] = (result[0] = 0);
        tallyTiles(result, sequenceHeads, sequenceSets, row, minCol, maxCol);
        return result;
    }

    /**
     * counts[0] counts tiles in row; counts[1] counts those whose column lies in minCol..maxCol
     * inclusive. A row of -2 matches every row and keeps counts[0] at 0.
     */
    private static void tallyTiles(byte[] counts, Tile[] tiles, int count,
            int row,
            int minCol, int maxCol) {
        if (row != -2) {
            for (int i = 0; i < count; i++) {
                if (tiles[i].row == row) {
                    counts[0]++;
                }
                if (tiles[i].col >= minCol && tiles[i].col <= maxCol) {
                    counts[1]++;
                }
            }

            return;
        }
        for (int i = 0; i < count; i++) {
            counts[0] = 0;
            if (tiles[i].col >= minCol && tiles[i].col <= maxCol) {
                counts[1]++;
            }
        }
    }

    /**
     * Adds to count the tiles among the first n that match row and have a column in minCol..maxCol
     * inclusive. A row of -2 matches any row. Passing in a running count lets calls chain, as
     * countTilesAt does.
     */
    public static byte countTiles(byte count, Tile[] tiles, int n,
            int row, int minCol, int maxCol) {
        if (row != -2) {
            for (int i = 0; i < n; i++) {
                if (tiles[i].row == row) {
                    if (tiles[i].col >= minCol && tiles[i].col <= maxCol) {
                        count++;
                    }
                }
            }

            return count;
        }
        for (int i = 0; i < n; i++) {
            if (tiles[i].col >= minCol && tiles[i].col <= maxCol) {
                count++;
            }
        }

        return count;
    }

    /**
     * Sums matching tiles across every group array, the live hand and the pending tile.
     * pendingSlot is created by resetAnalysis, so that must have run first. Example: a triplet of
     * the value in tripletTiles and one copy in the hand give 4 for a single column.
     */
    public final byte countTilesAt(int row, int minCol, int maxCol) {
        byte count = 0;
        if (exposedCount > 0) {
            count = countTiles((byte) 0, exposedTiles,
                    exposedCount, row, minCol, maxCol);
        }
        if (closedCount > 0) {
            count = countTiles(count, closedSets, closedCount,
                    row, minCol, maxCol);
        }
        if (tripletCount > 0) {
            count = countTiles(count, tripletTiles, tripletCount, row,
                    minCol, maxCol);
        }
        if (sequenceCount > 0) {
            count = countTiles(count, sequenceTiles,
                    sequenceCount, row, minCol, maxCol);
        }
        if (handSize > 0) {
            count = countTiles(count, handTiles, handSize,
                    row, minCol, maxCol);
        }
        if (pendingSlot[0] != null) {
            count = countTiles(count, pendingSlot, 1, row,
                    minCol, maxCol);
        }

        return count;
    }

    /**
     * Counts copies of one value among melds, hand and pending tile; unlike the byte overload it
     * returns the count itself.
     */
    public final byte countVisible(int row, int col) {
        return countTilesAt(row, col, col);
    }

    /**
     * Like countTilesAt, but over the live hand and the pending tile only, leaving the melds out.
     */
    public final byte countInHand(int row, int col) {
        byte count = 0;
        if (handSize > 0) {
            count = countTiles((byte) 0, handTiles, handSize,
                    row, col, col);
        }
        if (pendingSlot[0] != null) {
            count = countTiles(count, pendingSlot, 1, row,
                    col, col);
        }

        return count;
    }

    /**
     * Returns the row shared by every tile in allTiles, or -1 as soon as one tile differs from the
     * first. After an analysis allTiles holds at least the joined tile, so allTiles[0] exists.
     */
    public final byte sameSuit() {
        byte suit = -1;
        Tile prev = allTiles[0];
        for (byte i = 0; i < allTiles.length; i++) {
            if (allTiles[i].row != prev.row) {
                suit = -1;
                break;
            }
            suit = (byte) prev.row;
        }

        return suit;
    }

    /**
     * Empties the hand, pending tile, shown discard and all four group arrays, zeroes their counts
     * and renews the discard pile. winTile, cursor, flowerCount and the analysis arrays are left
     * as they were.
     */
    public final void clearHand() {
        // One loop of 16 covers the longest arrays; the 13 and 12 bounds stop at the shorter ones.
        for (int i = 0; i < 16; i++) {
            exposedTiles[i] = null;
            closedSets[i] = null;
            if (i < 13) {
                handTiles[i] = null;
            }
            if (i < 12) {
                sequenceTiles[i] = null;
                tripletTiles[i] = null;
            }
        }

        pendingTile = null;
        shownDiscard = null;
        exposedCount = 0;
        closedCount = 0;
        sequenceCount = 0;
        tripletCount = 0;
        handSize = 0;
        complete = false;

        clearDiscards();
    }

    /**
     * Makes a new pile of 25 placeholder Tiles at (-1, -1), which drawPileRows skips and
     * discardSelected writes into.
     */
    public final void clearDiscards() {
        discardCount = 0;
        discardPile = null;
        discardPile = new Tile[25];
        for (byte i = 0; i < 25; i++) {
            discardPile[i] = new Tile();
            discardPile[i].setCell(-1, -1);
        }
    }

    /**
     * Pixel x of a hand tile for a seat. Seat 0 steps 16 to the right from 4 and seat 2 16 to the
     * left from 206; seats 1 and 3 stay in one column, with seat 1 moved when flipped. Example:
     * seat 0, index 3 gives 52. Other seats give 0.
     */
    private int positionX(int seat, int index) {
        int ret = 0;
        switch (seat) {
            case 0:
                ret = 4 + index * 16;
                break;
            case 1:
                if (!flipped) {
                    ret = 201;
                    break;
                }
                ret = 213;
                break;
            case 2:
                ret = 206 - index * 16;
                break;
            case 3:
                ret = 13;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Pixel y to match positionX: seat 1 climbs 16 per tile from 242, seat 3 goes down from 52,
     * and seats 0 and 2 stay on one row. Example: seat 3, index 2 gives 84.
     */
    private static int positionY(int seat, int index) {
        int ret = 0;
        switch (seat) {
            case 0:
                ret = 276;
                break;
            case 1:
                ret = 242 - 16 * index;
                break;
            case 2:
                ret = 6;
                break;
            case 3:
                ret = 52 + 16 * index;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Value handed to the Tile paint calls for a seat; seat 0 always gets 0, and flipped swaps the
     * fixed values of seats 1-3 for 1, 2 and 3.
     */
    private int tileDirection(int seat) {
        int ret = 0;
        switch (seat) {
            case 0:
                ret = 0;
                break;
            case 1:
                if (!flipped) {
                    ret = 4096;
                    break;
                }
                ret = 1;
                break;
            case 2:
                if (!flipped) {
                    ret = 24576;
                    break;
                }
                ret = 2;
                break;
            case 3:
                if (!flipped) {
                    ret = 28672;
                    break;
                }
                ret = 3;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Advances x one 16-pixel tile step along the seat's row: right for seat 0, left for seat 2,
     * no change for seats 1 and 3.
     */
    private static int nextX(int seat, int x) {
        int newX = x;
        switch (seat) {
            case 0:
                newX += 16;
                break;
            case 1:
            case 3:
                newX += 0;
                break;
            case 2:
                newX -= 16;
                break;
            default:
                break;
        }

        return newX;
    }

    /**
     * y counterpart of nextX: up 16 for seat 1, down 16 for seat 3, no change for seats 0 and 2.
     */
    private static int nextY(int seat, int y) {
        int newY = y;
        switch (seat) {
            case 0:
            case 2:
                newY += 0;
                break;
            case 1:
                newY -= 16;
                break;
            case 3:
                newY += 16;
                break;
            default:
                break;
        }

        return newY;
    }

    private static int offsetX(int seat) {
        return 0;
    }

    /**
     * Lifts the stacked third tile 5 pixels for seats 0-3; any other value gives 0.
     */
    private static int offsetY(int seat) {
        int offset = 0;
        switch (seat) {
            case 0:
                offset = -5;
                break;
            case 1:
            case 3:
                offset = -5;
                break;
            case 2:
                offset = -5;
                break;
            default:
                break;
        }

        return offset;
    }

    /**
     * Groups in sequenceTiles and tripletTiles are drawn three in a row. Groups of four in
     * exposedTiles and closedSets take three steps, with the third tile stacked on the second, so
     * count must be a multiple of the group size. Example: one four-tile group for seat 0 advances
     * x by 48. Returns the shared groupEndPos array, so callers copy it before the next call.
     */
    private int[] drawGroup(Graphics g, byte seat, Image tileImg, Image sideImage,
            Image backImage, int x, int y, int count, Tile[] tiles) {
        byte i = 0;
        if (tiles == sequenceTiles || tiles == tripletTiles) {
            while (i < count) {
                for (int a = 0; a < 3; a++) {
                    // positionX and positionY use index 0 here, so each tile's step comes from
                    // nextX and nextY rather than from its index.
                    tiles[i].paintHalf(g, tileImg, sideImage, backImage,
                            x + positionX(seat, 0), y + positionY(seat, 0),
                            tileDirection(seat));
                    i++;
                    x = nextX(seat, x);
                    y = nextY(seat, y);
                }
            }
        }
        if (tiles == exposedTiles || tiles == closedSets) {
            while (i < count) {
                if (tiles == exposedTiles) {
                    tiles[i].paintHalf(g, tileImg, sideImage, backImage,
                            x + positionX(seat, 0), y + positionY(seat, 0),
                            tileDirection(seat));
                } else if (tiles == closedSets) {
                    // Seat 1 paints only the base image for the first tile of a closed group and
                    // nothing for the second.
                    if (seat != 1) {
                        tiles[i].paintBadge(g, sideImage, backImage,
                                x + positionX(seat, 0),
                                y + positionY(seat, 0),
                                tileDirection(seat));
                    } else {
                        tiles[i].paintBase(g, backImage,
                                x + positionX(seat, 0),
                                y + positionY(seat, 0),
                                tileDirection(seat));
                    }
                }
                byte second = (byte) (i + 1);
                // x2, y2 is the second tile's spot; the third tile is painted there too, raised by
                // offsetY.
                int x2 = nextX(seat, x);
                int y2 = nextY(seat, y);
                if (tiles == exposedTiles) {
                    tiles[second].paintHalf(g, tileImg, sideImage, backImage,
                            x2 + positionX(seat, 0), y2 + positionY(seat, 0),
                            tileDirection(seat));
                } else if (tiles == closedSets && seat != 1) {
                    tiles[second].paintBadge(g, sideImage, backImage,
                            x2 + positionX(seat, 0), y2 + positionY(seat, 0),
                            tileDirection(seat));
                }
                byte third = (byte) (second + 1);
                // the third tile is stacked on the second one
                tiles[third].paintHalf(g, tileImg, sideImage, backImage,
                        x2 + offsetX(seat) + positionX(seat, 0),
                        y2 + offsetY(seat) + positionY(seat, 0), tileDirection(seat));
                // Seat 1 also paints an icon over the stacked tile.
                if (seat == 1) {
                    tiles[third].paintIcon(g, backImage,
                            x2 + offsetX(seat) + positionX(seat, 0),
                            y2 + offsetY(seat) + positionY(seat, 0));
                }
                byte fourth = (byte) (third + 1);
                int x3 = nextX(seat, x2);
                int y3 = nextY(seat, y2);
                if (tiles == exposedTiles) {
                    tiles[fourth].paintHalf(g, tileImg, sideImage, backImage,
                            x3 + positionX(seat, 0), y3 + positionY(seat, 0),
                            tileDirection(seat));
                } else if (tiles == closedSets) {
                    tiles[fourth].paintBadge(g, sideImage, backImage,
                            x3 + positionX(seat, 0), y3 + positionY(seat, 0),
                            tileDirection(seat));
                }
                // Seat 1 also paints the fourth tile again 16 pixels lower.
                if (seat == 1) {
                    tiles[fourth].paintHalf(g, tileImg, sideImage, backImage,
                            x3 + offsetX(seat) + positionX(seat, 0),
                            y3 + offsetY(seat) + positionY(seat, 0) + 16,
                            tileDirection(seat));
                }
                // The next group starts one step past the fourth tile, three steps from where this
                // group began.
                i = (byte) (fourth + 1);
                x = nextX(seat, x3);
                y = nextY(seat, y3);
            }
        }
        groupEndPos[0] = x;
        groupEndPos[1] = y;
        return groupEndPos;
    }

    /**
     * Draws a 28 by 14 region of label, chosen by wind through WIND_LABEL_CLIP, at the seat
     * position plus that seat's marker offset, or plus one shared offset when compact is set.
     */
    private void drawWindLabel(Graphics g, Image label, byte seat, byte wind) {
        if (!compact) {
            GfxUtil.drawImageRegion(g,
                    GameConstants.seatPositions[seat][0] + GameConstants.MARKER_OFFSET[seat][0],
                    GameConstants.seatPositions[seat][1] + GameConstants.MARKER_OFFSET[seat][1], label,
                    GameConstants.WIND_LABEL_CLIP[wind][0], GameConstants.WIND_LABEL_CLIP[wind][1],
                    28, 14, 0);
            return;
        }
        GfxUtil.drawImageRegion(g,
                GameConstants.seatPositions[seat][0] + GameConstants.COMPACT_MARKER_OFFSET[0],
                GameConstants.seatPositions[seat][1] + GameConstants.COMPACT_MARKER_OFFSET[1], label,
                GameConstants.WIND_LABEL_CLIP[wind][0], GameConstants.WIND_LABEL_CLIP[wind][1],
                28, 14, 0);
    }

    /**
     * Paints the latest discard at the seat's fixed spot with direction 0; nothing is drawn before
     * the first discard or after clearHand.
     */
    public final void drawShownDiscard(Graphics g, byte seat, Image tileImg, Image sideImage,
            Image backImage) {
        if (shownDiscard != null) {
            shownDiscard.paintItem(g, tileImg, sideImage, backImage,
                    GameConstants.lastDiscardPositions[seat][0],
                    GameConstants.lastDiscardPositions[seat][1], 0);
        }
    }

    /**
     * Paints only this seat's discard pile; drawHand paints the hand.
     */
    public final void draw(Graphics g, byte seat, Image img, Image sideImage) {
        drawPileRows(g, seat, img, sideImage);
    }

    /**
     * Lays discards in rows, 16 pixels per tile and 26 pixels between rows: rows of eight for
     * seats 0 and 2, of five for seats 1 and 3. Each branch handles one range of discardCount up
     * to 24. Loops run to discardCount inclusive, reaching the next unfilled slot, a placeholder
     * that is skipped. Example: seat 0 with 10 discards paints slots 0-7 on the first row and 8-9
     * at x offsets 0 and 16 on the second.
     */
    private void drawPileRows(Graphics g, int seat, Image tileImg, Image sideImage) {
        int[][] origins = GameConstants.discardPileOrigins;
        int slot;
        if (seat == 0 || seat == 2) {
            if (discardCount <= 7) {
                for (slot = 0; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
            }
            if (discardCount > 7 && discardCount <= 15) {
                for (slot = 0; slot < 8; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
                for (slot = 8; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 8), origins[seat][1] + 26);
                    }
                }
            }
            if (discardCount > 15 && discardCount <= 24) {
                for (slot = 0; slot < 8; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
                for (slot = 8; slot < 16; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 8), origins[seat][1] + 26);
                    }
                }
                for (slot = 16; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 16), origins[seat][1] + 52);
                    }
                }
            }
        }
        // Seats 1 and 3 use up to five rows of five.
        if (seat == 1 || seat == 3) {
            if (discardCount <= 4) {
                for (slot = 0; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
            }
            if (discardCount > 4 && discardCount <= 9) {
                for (slot = 0; slot < 5; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
                for (slot = 5; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 5), origins[seat][1] + 26);
                    }
                }
            }
            if (discardCount > 9 && discardCount <= 14) {
                for (slot = 0; slot < 5; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
                for (slot = 5; slot < 10; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 5), origins[seat][1] + 26);
                    }
                }
                for (slot = 10; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 10), origins[seat][1] + 52);
                    }
                }
            }
            if (discardCount > 14 && discardCount <= 19) {
                for (slot = 0; slot < 5; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
                for (slot = 5; slot < 10; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 5), origins[seat][1] + 26);
                    }
                }
                for (slot = 10; slot < 15; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 10), origins[seat][1] + 52);
                    }
                }
                for (slot = 15; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 15), origins[seat][1] + 78);
                    }
                }
            }
            if (discardCount > 19 && discardCount <= 24) {
                for (slot = 0; slot < 5; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * slot, origins[seat][1]);
                    }
                }
                for (slot = 5; slot < 10; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 5), origins[seat][1] + 26);
                    }
                }
                for (slot = 10; slot < 15; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 10), origins[seat][1] + 52);
                    }
                }
                for (slot = 15; slot < 20; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 15), origins[seat][1] + 78);
                    }
                }
                for (slot = 20; slot < discardCount + 1; slot++) {
                    if (discardPile[slot].row != -1) {
                        discardPile[slot].paintSimple(g, tileImg, sideImage, origins[seat][0] + 16 * (slot - 20), origins[seat][1] + 104);
                    }
                }
            }
        }
    }

    /**
     * Draws melds first, then the concealed hand after them at nextPos, then the cursor or pending
     * tile, highlights and the seat's wind label. The tile under the cursor, or the chosen sequence
     * tiles when choosing is set, is skipped in the first pass and drawn later on top.
     */
    public final void drawHand(Graphics g, byte seat, Image tileImg, Image sideImage,
            Image backImage, Image markerImage, Image windImage,
            boolean choosing, int slide, boolean replacingFlower,
            boolean showMarkers, int promptCursor,
            boolean[] offered, boolean forced,
            boolean pendingVisible) {
        int[][] pendingPos = GameConstants.newTilePosition;
        nextPos[0] = 0;
        nextPos[1] = 0;
        lastGroupEnd[0] = nextPos[0];
        lastGroupEnd[1] = nextPos[1];
        // For flipped seat 1 the melds start 12 pixels further left; the shift is undone before
        // the concealed hand.
        if (flipped && seat == 1) {
            nextPos[0] -= 12;
        }
        // Each group array continues from where the previous one ended, in the order exposed,
        // closed, sequence, triplet.
        lastGroupEnd = drawGroup(g, seat, tileImg, sideImage, backImage, nextPos[0],
                nextPos[1], exposedCount, exposedTiles);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        lastGroupEnd = drawGroup(g, seat, tileImg, sideImage, backImage, nextPos[0],
                nextPos[1], closedCount, closedSets);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        lastGroupEnd = drawGroup(g, seat, tileImg, sideImage, backImage, nextPos[0],
                nextPos[1], sequenceCount, sequenceTiles);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        lastGroupEnd = drawGroup(g, seat, tileImg, sideImage, backImage, nextPos[0],
                nextPos[1], tripletCount, tripletTiles);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        if (flipped && seat == 1) {
            nextPos[0] += 12;
        }
        // The chosen sequence pair is read even when not choosing; it only matters for the skips
        // and markers below.
        int a = chowOptions[chowPos];
        int b = chowOptions[chowPos + 1];

        // step back to the first of a run of equal tiles
        int i;
        // The empty loops walk back over equal tiles. Example: a = 5 with slots 3-5 equal stops at
        // i = 3, so j = 2 and a - j = 3, the first copy; the same walk then gives b - i for b.
        for (i = 1; a - i >= 0 && handTiles[a - i].row == handTiles[a].row
                && handTiles[a - i].col == handTiles[a].col; i++) {
        }
        int j = i - 1;
        for (i = 1; b - i >= 0 && handTiles[b - i].row == handTiles[b].row
                && handTiles[b - i].col == handTiles[b].col; i++) {
        }
        i--;
        for (int ii = 0; ii < handSize; ii++) {
            if (!choosing) {
                // Seat 1's first tile when there are no melds, and seat 3's last tile, are also
                // painted with paintSmall and the back image.
                if (seat == 1 && ii == 0 && exposedCount + closedCount
                        + sequenceCount + tripletCount == 0 || seat == 3
                        && ii == handSize - 1) {
                    handTiles[ii].paintSmall(g, backImage, positionX(seat, ii)
                            + nextPos[0], positionY(seat, ii)
                            + nextPos[1], tileDirection(seat));
                }
                // The cursor tile is left out here and painted later with its marker.
                if (ii != cursor) {
                    handTiles[ii].paintItem(g, tileImg, sideImage, backImage,
                            positionX(seat, ii) + nextPos[0], positionY
                            (seat, ii) + nextPos[1], tileDirection(seat));
                }
            } else if (ii != a - j && ii != b - i) {
                handTiles[ii].paintItem(g, tileImg, sideImage, backImage, positionX(seat,
                        ii) + nextPos[0], positionY(seat, ii)
                        + nextPos[1], tileDirection(seat));
            }
        }

        if (pendingVisible) {
            // The pending tile is painted plainly, shifted by slide, when the cursor is elsewhere;
            // a row 4 tile while replacingFlower is painted here wherever the cursor is.
            if (pendingTile != null && !hidden && (cursor != handSize
                    || pendingTile.row == 4 && replacingFlower)) {
                pendingTile.paintItem(g, tileImg, sideImage, backImage,
                        pendingPos[seat][0] + slide, pendingPos[seat][1], 0);
            }
            // cursor equal to handSize selects the pending tile, which gets the marker unless
            // flipped for a seat other than 0; row 4 tiles are not painted in this step.
            if (cursor > handSize - 1) {
                if (pendingTile != null && !hidden && pendingTile.row != 4) {
                    if (flipped && seat != 0) {
                        pendingTile.paintItem(g, tileImg, sideImage, backImage,
                                pendingPos[seat][0], pendingPos[seat][1], 0);
                    } else {
                        pendingTile.paintWithMarker(g, tileImg, sideImage, backImage,
                                markerImage, pendingPos[seat][0], pendingPos[seat][1], 0);
                    }
                }
            } else if (!choosing) {
                // Otherwise the hand tile under the cursor, skipped in the first pass, is painted
                // on top.
                if (flipped && seat != 0) {
                    handTiles[cursor].paintItem(g, tileImg, sideImage, backImage,
                            positionX(seat, cursor) + nextPos[0],
                            positionY(seat, cursor) + nextPos[1],
                            tileDirection(seat));
                } else {
                    handTiles[cursor].paintWithMarker(g, tileImg, sideImage,
                            backImage, markerImage, positionX(seat, cursor)
                            + nextPos[0], positionY(seat, cursor)
                            + nextPos[1], tileDirection(seat));
                }
            }
        }
        if (showMarkers) {
            // promptCursor picks which offer's tiles to highlight: 0 the pair from findPairs, 1
            // every sequence option, 2 the quad tiles.
            switch (promptCursor) {
                case 0:
                    if (offered[promptCursor]) {
                        for (byte j2 = 0; j2 < pairIndexes.length; j2++) {
                            if (pairIndexes[j2] != -1) {
                                Tile.paintMarkerLeft(g, markerImage,
                                        positionX(seat,
                                        pairIndexes[j2]) + nextPos[0],
                                        positionY(seat,
                                        pairIndexes[j2]) + nextPos[1],
                                        tileDirection(seat));
                            }
                        }
                    }
                    break;
                case 1:
                    if (offered[promptCursor]) {
                        for (byte j2 = 0; j2 < chowOptions.length; j2++) {
                            if (chowOptions[j2] != -1) {
                                int lead;
                                // Walks back so the marker sits on the first copy of the value.
                                for (lead = 1; chowOptions[j2] - lead >= 0
                                        && handTiles[chowOptions[j2] - lead].row
                                        == handTiles[chowOptions[j2]].row
                                        && handTiles[chowOptions[j2] - lead].col
                                        == handTiles[chowOptions[j2]].col; lead++) {
                                }
                                lead--;
                                Tile.paintMarkerLeft(g, markerImage,
                                        positionX(seat,
                                        chowOptions[j2] - lead) + nextPos[0],
                                        positionY(seat,
                                        chowOptions[j2] - lead) + nextPos[1],
                                        tileDirection(seat));
                            }
                        }
                    }
                    break;
                case 2:
                    if (offered[promptCursor]) {
                        // forced switches the highlight from matchIndexes to kongIndexes.
                        if (!forced) {
                            for (byte j2 = 0; j2 < matchIndexes.length; j2++) {
                                // Entries of 100 and up are tripletTiles positions, not hand slots,
                                // so they get no highlight.
                                if (matchIndexes[j2] != -1 && matchIndexes[j2] < 100) {
                                    Tile.paintMarkerLeft(g, markerImage,
                                            positionX(seat,
                                            matchIndexes[j2]) + nextPos[0],
                                            positionY(seat,
                                            matchIndexes[j2]) + nextPos[1],
                                            tileDirection(seat));
                                }
                            }
                        } else {
                            for (byte j2 = 0;
                                    j2 < kongIndexes.length; j2++) {
                                if (kongIndexes[j2] != -1
                                        && kongIndexes[j2] < 100) {
                                    Tile.paintMarkerLeft(g, markerImage,
                                            positionX(seat,
                                            kongIndexes[j2]) + nextPos[0],
                                            positionY(seat,
                                            kongIndexes[j2]) + nextPos[1],
                                            tileDirection(seat));
                                }
                            }
                        }
                        // The slot that canClaim skipped is highlighted as well.
                        if (quadTileIndex >= 0) {
                            Tile.paintMarkerLeft(g, markerImage, positionX(seat,
                                    quadTileIndex) + nextPos[0],
                                    positionY(seat, quadTileIndex)
                                    + nextPos[1], tileDirection(seat));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // While choosing, every option gets a right-side marker, and the two chosen tiles, skipped
        // in the first pass, are painted again on top.
        if (choosing) {
            for (byte j2 = 0; j2 < chowOptions.length; j2++) {
                if (chowOptions[j2] != -1) {
                    int lead;
                    for (lead = 1; chowOptions[j2] - lead >= 0
                            && handTiles[chowOptions[j2] - lead].row ==
                            handTiles[chowOptions[j2]].row
                            && handTiles[chowOptions[j2] - lead].col ==
                            handTiles[chowOptions[j2]].col; lead++) {
                    }
                    lead--;
                    Tile.paintMarkerRight(g, markerImage, positionX(seat,
                            chowOptions[j2] - lead) + nextPos[0],
                            positionY(seat, chowOptions[j2] - lead)
                            + nextPos[1], tileDirection(seat));
                }
            }

            for (int k = 0; k < handSize; k++) {
                if (k == a || k == b) {
                    int lead;
                    for (lead = 1; k - lead >= 0 && handTiles[k - lead].row ==
                            handTiles[k].row && handTiles[k - lead].col ==
                            handTiles[k].col; lead++) {
                    }
                    lead--;
                    if (flipped && seat != 0) {
                        handTiles[k - lead].paintItem(g, tileImg, sideImage, backImage,
                                positionX(seat, k - lead)
                                + nextPos[0], positionY(seat, k - lead)
                                + nextPos[1], tileDirection(seat));
                    } else {
                        handTiles[k - lead].paintWithMarker(g, tileImg,
                                sideImage, backImage, markerImage, positionX(seat,
                                k - lead) + nextPos[0],
                                positionY(seat, k - lead) + nextPos[1],
                                tileDirection(seat));
                    }
                }
            }
        }
        // seatCode picks the label through the wind parameter of drawWindLabel.
        drawWindLabel(g, windImage, seat, seatCode);
    }

    /**
     * Paints the portrait at the seat position shifted by x and y, if one is loaded.
     */
    public final void drawFace(Graphics g, byte seat, int x, int y) {
        if (faceImage != null) {
            GfxUtil.drawImage(g, faceImage, GameConstants.seatPositions[seat][0] + x,
                    GameConstants.seatPositions[seat][1] + y, 3, 0);
        }
    }

    /**
     * Like drawGroup for seat 0, but in a single row: y is reset to 0 after each group, so later
     * tiles sit at baseY alone.
     */
    private int[] drawRowTiles(Graphics g, Image tileImg, Image sideImage,
            int x, int y, int baseY, int count, Tile[] tiles) {
        byte i = 0;
        if (tiles == sequenceTiles || tiles == tripletTiles) {
            while (i < count) {
                for (int l = 0; l < 3; l++) {
                    tiles[i].paintPart(g, tileImg, sideImage, x
                            + positionX(0, 0), y + baseY,
                            tileDirection(0));
                    i++;
                    x = nextX(0, x);
                    // y is reset after the first tile, so only the very first tile uses the
                    // incoming y.
                    y = 0;
                }
            }
        }
        if (tiles == exposedTiles || tiles == closedSets) {
            while (i < count) {
                if (tiles == exposedTiles) {
                    tiles[i].paintPart(g, tileImg, sideImage, x
                            + positionX(0, 0), y + baseY,
                            tileDirection(0));
                } else if (tiles == closedSets) {
                    // Closed groups use paintFallback with the side image for their first, second
                    // and fourth tiles.
                    tiles[i].paintFallback(g, sideImage, x
                            + positionX(0, 0), y + baseY);
                }
                byte second = (byte) (i + 1);
                int x2 = nextX(0, x);
                if (tiles == exposedTiles) {
                    tiles[second].paintPart(g, tileImg, sideImage, x2
                            + positionX(0, 0), baseY,
                            tileDirection(0));
                } else if (tiles == closedSets) {
                    tiles[second].paintFallback(g, sideImage, x2
                            + positionX(0, 0), baseY);
                }
                byte third = (byte) (second + 1);
                tiles[third].paintPart(g, tileImg, sideImage, x2 + offsetX(0)
                        + positionX(0, 0), offsetY(0) + baseY, tileDirection(0));
                byte fourth = (byte) (third + 1);
                int x3 = nextX(0, x2);
                if (tiles == exposedTiles) {
                    tiles[fourth].paintPart(g, tileImg, sideImage, x3
                            + positionX(0, 0), baseY,
                            tileDirection(0));
                } else if (tiles == closedSets) {
                    tiles[fourth].paintFallback(g, sideImage, x3
                            + positionX(0, 0), baseY);
                }
                i = (byte) (fourth + 1);
                x = nextX(0, x3);
                y = 0;
            }
        }
        groupEndPos[0] = x;
        groupEndPos[1] = y;
        return groupEndPos;
    }

    /**
     * Lays every group and the hand in one row at height baseY, using seat 0 spacing. winTile follows
     * the hand 3 pixels further right.
     */
    public final void draw(Graphics g, Image tileImg, Image sideImage, int baseY) {
        nextPos[0] = 0;
        nextPos[1] = 0;
        lastGroupEnd[0] = nextPos[0];
        lastGroupEnd[1] = nextPos[1];
        lastGroupEnd = drawRowTiles(g, tileImg, sideImage, nextPos[0], nextPos[1], baseY,
                exposedCount, exposedTiles);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        lastGroupEnd = drawRowTiles(g, tileImg, sideImage, nextPos[0], nextPos[1], baseY,
                closedCount, closedSets);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        lastGroupEnd = drawRowTiles(g, tileImg, sideImage, nextPos[0], nextPos[1], baseY,
                sequenceCount, sequenceTiles);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        lastGroupEnd = drawRowTiles(g, tileImg, sideImage, nextPos[0], nextPos[1], baseY,
                tripletCount, tripletTiles);
        nextPos[0] = lastGroupEnd[0];
        nextPos[1] = lastGroupEnd[1];
        // Hand tiles follow the melds at positionX(0, i), 16 pixels apart. Example: after one
        // exposed group of four, nextPos is 48 and tile 0 sits at 52.
        for (int i = 0; i < handSize; i++) {
            handTiles[i].paintSimple(g, tileImg, sideImage, positionX(0, i)
                    + nextPos[0], baseY);
        }

        if (winTile != null) {
            winTile.paintPart(g, tileImg, sideImage, positionX(0, handSize)
                    + nextPos[0] + 3, baseY, 0);
        }
    }

    /**
     * Counts copies of one value in handWithTile, the hand joined with the last analysed tile;
     * handWithTile starts null, so an analysis must have run first.
     */
    public final byte countHeld(int row, int col) {
        return countTiles((byte) 0, handWithTile, handWithTile.length, row, col, col);
    }

    /**
     * Counts tiles in row with a column from minCol to maxCol inclusive.
     */
    public final byte countHeldInRange(int row, int minCol, int maxCol) {
        return countTiles((byte) 0, handWithTile, handWithTile.length, row, minCol, maxCol);
    }
}
