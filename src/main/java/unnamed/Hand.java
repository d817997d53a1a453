package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One seat's tiles: up to 13 concealed tiles plus pendingTile, the melded groups, the discards,
 * the win analysis state, and the drawing of all of them.
 */
public final class Hand implements ActionHandler, GameConstants {

    public byte phase;

    public Image tileSheet;

    public GameLogic scorer;

    /**
     * Groups of four tiles.
     */
    public Tile[] exposedTiles;

    public int exposedCount;

    /**
     * Groups of four tiles.
     */
    public Tile[] closedSets;

    public int closedCount;

    /**
     * Groups of three tiles.
     */
    public Tile[] sequenceTiles;

    public int sequenceCount;

    /**
     * Groups of three tiles.
     */
    public Tile[] kongTiles;

    public int kongCount;

    /**
     * Three pairs of hand indexes, one per sequence option; -1 marks an empty slot.
     */
    public int[] chowOptions;

    public int chowPos;

    public int[] pairIndexes;

    /**
     * Hand indexes, or kongTiles positions offset by 100; -1 when unused.
     */
    public int[] matchIndexes;

    public int[] kongIndexes;

    public Tile[] handTiles;

    public int handSize;

    public int drawCount;

    public Tile pendingTile;

    public Tile selectedTile;

    public Tile winTile;

    public Tile drawnTile;

    /**
     * -1 means no hand tile is involved.
     */
    public int sourceIndex = -1;

    public int cursor;

    public int[] cursorPos;

    public int quadIndex;

    public byte[] scratchBytes;

    public byte[] scratchPair;

    public int exposedQuads;

    public int closedQuads;

    public int sequenceSets;

    public int tripleSets;

    public int orderSets;

    public Tile[] exposedQuadTiles;

    public Tile[] closedQuadTiles;

    public Tile[] sequenceGroupTiles;

    public Tile[] tripleTiles;

    public Tile[] pairTiles;

    public boolean waiting;

    public Tile[] hand;

    public Tile[] handWithTile;

    public Tile[] allTiles;

    public int pairTally;

    public Tile[] pairSlots;

    public int wasteCount;

    public Tile[] wasteTiles;

    public Tile[] pendingSlot;

    public boolean ready;

    public byte windCode;

    public byte seatCode;

    public Tile candidateTile;

    public MoveChooser renderer;

    public byte[] concealedPongIndexes;

    public byte[] concealedKongIndexes;

    public byte[] sequenceIndexes;

    public int[] offsets;

    public int[] nextPos;

    public boolean hidden;

    public boolean flipped = false;

    public boolean compact = false;

    public Tile[] discardPile;

    public int discardCount;

    public int searchMode;

    public int spareInt;

    public int pendingCount;

    public String seatName = null;

    public String windName = null;

    public PuzzleSolver analyzer;

    public Tile[] tileBuffer;

    public int[] countBuffer;

    public int lastCount;

    public int bufferCount;

    public Tile[] uniqueTiles;

    public Tile[] tempHand;

    public Tile[] gridA;

    public Tile[] shapeTiles;

    public Tile[] shapeExtras;

    public int spareA;

    public int shapeTileCount;

    public int shapeExtraCount;

    public Tile[] shapeScratch;

    public byte[] scratchIndexes;

    public byte[][] countGrid;

    public Tile[][] tileGrid;

    public int gridCount;

    /**
     * Capacities are four groups of four in exposedTiles and closedSets, four groups of three in
     * sequenceTiles and kongTiles, and 13 concealed tiles. discardPile holds nulls until
     * clearDiscards fills it.
     */
    public final void initState() {
        sourceIndex = -1;
        drawnTile = null;
        drawCount = 0;
        exposedTiles = new Tile[16];
        closedSets = new Tile[16];
        sequenceTiles = new Tile[12];
        kongTiles = new Tile[12];
        handTiles = new Tile[13];
        chowOptions = new int[6];
        pairIndexes = new int[2];
        matchIndexes = new int[3];
        kongIndexes = new int[4];
        cursorPos = new int[2];
        scratchBytes = new byte[82];
        scratchPair = new byte[2];
        waiting = false;
        ready = false;
        offsets = new int[2];
        nextPos = new int[2];
        drawnTile = new Tile();
        discardPile = new Tile[25];
    }

    /**
     * Codes 0 to 3 pick a fixed label; any other code keeps the previous windName.
     */
    public final void setWindCode(byte n) {
        windCode = n;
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

    public final void setSeatCode(byte n) {
        seatCode = n;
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
        new StringBuffer(String.valueOf(windName)).append(seatName).toString();
    }

    /**
     * cursor runs from 0 to handSize inclusive, where handSize stands for pendingTile, as
     * setPendingTile sets it. Moving past either end wraps to the other end.
     */
    public final void moveCursor(boolean dir) {
        int i = cursor;
        if (dir) {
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
     * Returns false and stores nothing once 13 tiles are held.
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
     * Copies the values into the Tile already in that slot, so every reference to that object sees
     * the change.
     */
    public final void replaceTile(int index, Tile tile) {
        handTiles[index].row = tile.row;
        handTiles[index].col = tile.col;
    }

    /**
     * Putting the cursor on handSize selects the new tile by default.
     */
    public final void setPendingTile(Tile tile) {
        pendingTile = tile;
        cursor = handSize;
    }

    /**
     * Discards the tile under the cursor. That is pendingTile itself when cursor is handSize;
     * otherwise it is the hand tile there, and pendingTile takes its slot. Returns null without a
     * pending tile or with the cursor out of range. A copy goes to selectedTile and the discard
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
        if (cursor == handSize) {
            tile = pendingTile;
        } else {
            tile = handTiles[cursor];
            handTiles[cursor] = pendingTile;
        }
        selectedTile = null;
        selectedTile = new Tile();
        selectedTile.setCell(tile.row, tile.col);
        pendingTile = null;
        // Sorting after the swap puts pendingTile in order inside the hand.
        sortHand();
        // This writes into the Tile already in the slot, so clearDiscards must have filled the
        // pile first; initState alone leaves it full of nulls.
        discardPile[discardCount].setCell(selectedTile.row, selectedTile.col);
        // discardCount never passes 25, the pile's length.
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

    public final void sortHand() {
        PuzzleSolver.sortByA(handTiles, handSize);
    }

    /**
     * Moves tile and the three hand tiles at kongIndexes[0..2] into closedSets as a group of four.
     * pendingTile is left alone and the hand shrinks by three.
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
     * Takes four consecutive slots from index, so the hand must be sorted with the four copies
     * side by side, as findQuadInHand reports them. The final sort puts the appended pendingTile
     * in order.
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
        PuzzleSolver.sortByA(handTiles, handSize);
        return true;
    }

    /**
     * Turns three equal tiles plus one more into a group of four in exposedTiles. Indexes of 100
     * and up mean the three come from kongTiles, and drawnTile is the fourth. Otherwise the three
     * come from the hand and tile is the fourth. The first case passes only the fourth tile to
     * noteTile; the second passes only the three hand tiles.
     */
    public final boolean claimMeld(Tile tile) {
        int a = matchIndexes[0];
        int b = matchIndexes[1];
        int c = matchIndexes[2];

        int j;
        if (a >= 100) {
            // indexes of 100 and up point into kongTiles
            MahjongTable.actionLocked = true;
            MahjongTable.pendingTile = pendingTile;
            exposedTiles[exposedCount] = drawnTile;
            exposedTiles[exposedCount + 1] = kongTiles[a - 100];
            exposedTiles[exposedCount + 2] = kongTiles[b - 100];
            exposedTiles[exposedCount + 3] = kongTiles[c - 100];
            MahjongTable.noteTile(exposedTiles[exposedCount]);
            for (j = 0; j < kongCount; j++) {
                if (j == a - 100 || j == b - 100 || j == c - 100) {
                    for (int k = a - 100; k < kongCount - 1; k++) {
                        kongTiles[k] = kongTiles[k + 1];
                    }
                }
            }
            // The three tiles now live in exposedTiles, so kongTiles shrinks by one group of
            // three.
            kongCount -= 3;
            // When drawnTile is not the pending tile, the hand tile at sourceIndex is removed and
            // pendingTile takes the last slot, so handSize stays the same.
            if (drawnTile != pendingTile) {
                for (int k = sourceIndex; k < handSize - 1; k++) {
                    handTiles[k] = handTiles[k + 1];
                }
                handTiles[handSize - 1] = pendingTile;
            }
        } else {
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
            // Only three hand tiles leave; the fourth came from outside the hand.
            handSize -= 3;
        }
        PuzzleSolver.sortByA(handTiles, handSize);
        exposedCount += 4;
        cursor = handSize;
        return true;
    }

    /**
     * Claims tile together with the two hand copies found by findPairs, forming a group of three
     * in kongTiles.
     */
    public final boolean claimTriplet(Tile tile) {
        int a = pairIndexes[0];
        int b = pairIndexes[1];
        kongTiles[kongCount] = tile;
        kongTiles[kongCount + 1] = handTiles[a];
        kongTiles[kongCount + 2] = handTiles[b];
        MahjongTable.noteTile(kongTiles[kongCount]);
        MahjongTable.noteTile(kongTiles[kongCount]);
        kongCount += 3;
        int i;
        int j;
        for (i = 0, j = 0; i < handSize; i++) {
            if (i != a && i != b) {
                handTiles[j] = handTiles[i];
                j++;
            }
        }
        // The hand shrinks by three although only two tiles left it, because the last remaining
        // tile becomes pendingTile. Example: with 13 tiles, 11 stay in slots 0-10, handSize
        // becomes 10, and handTiles[10] is the new pendingTile.
        handSize -= 3;
        cursor = handSize;
        pendingTile = handTiles[handSize];
        return true;
    }

    public final boolean concealTriplet() {
        byte a = concealedPongIndexes[0];
        byte b = concealedPongIndexes[1];
        byte c = concealedPongIndexes[2];
        kongTiles[kongCount] = handTiles[a];
        kongTiles[kongCount + 1] = handTiles[b];
        kongTiles[kongCount + 2] = handTiles[c];
        MahjongTable.noteTile(kongTiles[kongCount]);
        MahjongTable.noteTile(kongTiles[kongCount]);
        MahjongTable.noteTile(kongTiles[kongCount]);
        kongCount += 3;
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
     * Moves the four hand tiles at concealedKongIndexes into exposedTiles when exposed is true,
     * otherwise into closedSets. In both cases the tiles are noted and pendingTile joins the hand.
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

        // Four tiles leave and pendingTile joins. Example: from 13 tiles, 9 remain in slots 0-8,
        // pendingTile goes to slot 9, and handSize ends at 10.
        handSize -= 4;
        handTiles[handSize] = pendingTile;
        handSize++;
        cursor = handSize;
        return true;
    }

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
     * Claims tile together with the two hand tiles of the option at chowPos.
     */
    public final boolean claimSequence(Tile tile) {
        int a = chowOptions[chowPos];
        int b = chowOptions[chowPos + 1];
        sequenceTiles[sequenceCount] = tile;
        sequenceTiles[sequenceCount + 1] = handTiles[a];
        sequenceTiles[sequenceCount + 2] = handTiles[b];
        MahjongTable.noteTile(sequenceTiles[sequenceCount + 1]);
        MahjongTable.noteTile(sequenceTiles[sequenceCount + 2]);

        // Sorting the three by column puts the lowest tile first, and initGroup takes every third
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

        // As in claimTriplet, the last remaining tile becomes pendingTile. Example: 13 tiles less
        // two leaves 11, handSize becomes 10, and handTiles[10] is the new pendingTile.
        handSize -= 3;
        cursor = handSize;
        pendingTile = handTiles[handSize];
        return true;
    }

    /**
     * Steps between sequence options two slots at a time. It stays put when the target is out of
     * range or empty, so chowPos + 1 is always a valid index.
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
     * Stores up to three hand indexes of tiles equal to t in kongIndexes. The bound is
     * matchIndexes.length, so kongIndexes[3] always ends at -1. Returns true when three copies are
     * found.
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
     * Needs a sorted hand. The outer loop stops at the first index whose tile has four copies,
     * which is the first of its run, so the quad sits at i to i+3. The four indexes are written in
     * an order rotated by closedCount % 4, but the same set of indexes is written either way. cnt
     * restarts for each i.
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
                        kongIndexes[closedCount % 4] = i;
                        kongIndexes[(closedCount + 1) % 4] = i + 1;
                        kongIndexes[(closedCount + 2) % 4] = i + 2;
                        kongIndexes[(closedCount + 3) % 4] = i + 3;
                        return true;
                    }
                }
            }
            cnt = 0;
        }

        return false;
    }

    /**
     * Looks for three hand tiles equal to t, ignoring hand index skip. On success drawnTile is t
     * and sourceIndex is skip. When checkQuads is set and the hand has fewer than three, matches
     * in kongTiles are written from slot 0 onward. claimMeld and drawHand use the offset to tell
     * the two sources apart.
     */
    public final boolean canClaim(Tile t, boolean checkQuads, int skip) {
        for (int i = 0; i < matchIndexes.length; i++) {
            matchIndexes[i] = -1;
        }
        sourceIndex = -1;
        int row = t.row;
        int col = t.col;
        int idx = 0;
        for (int i = 0; i < handSize; i++) {
            if (handTiles[i].row == row && handTiles[i].col == col) {
                if (i != skip) {
                    // At most three indexes are kept; a fourth copy in the hand is ignored.
                    if (idx < matchIndexes.length) {
                        matchIndexes[idx] = i;
                        idx++;
                    }
                }
            }
        }

        if (matchIndexes[2] != -1) {
            drawnTile = t;
            sourceIndex = skip;
            return true;
        }
        if (checkQuads) {
            // matches among the melded sets are stored as index + 100
            int k = 0;
            for (int i = 0; i < kongCount; i++) {
                if (kongTiles[i].row == row && kongTiles[i].col == col) {
                    matchIndexes[k] = i + 100;
                    k++;
                }
            }

            if (matchIndexes[2] != -1) {
                drawnTile = t;
                sourceIndex = skip;
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Returns true when two copies of t are in the hand; their indexes go to pairIndexes.
     */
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

    /**
     * Fills chowOptions with up to three pairs of hand indexes that form a sequence with t. Slots
     * 0-1 hold t-2 and t-1, slots 2-3 hold t-1 and t+1, and slots 4-5 hold t+1 and t+2. chowPos
     * ends on the last option found. Example: t in column 4 with hand columns 2, 3 and 5 gives
     * options at slots 0 and 2, and chowPos 2. Row 3 tiles never form sequences.
     */
    public final boolean findSequences(Tile t) {
        for (int i = 0; i < chowOptions.length; i++) {
            chowOptions[i] = -1;
        }

        chowPos = 0;
        int[] a = {-1, -1, -1, -1, -1};
        int s = t.row;
        if (s == 3) {
            return false;
        }
        int num = t.col;
        // Later copies overwrite earlier ones, so the last hand index of each column is kept.
        // a[2], t's own column, is never read.
        for (int i = 0; i < handSize; i++) {
            if (handTiles[i].row == s) {
                int d = handTiles[i].col - num;
                if (d < -2 || d > 2) {
                    continue;
                }
                a[2 + d] = i;
            }
        }

        boolean found = false;
        if (a[0] != -1 && a[1] != -1) {
            chowOptions[0] = a[0];
            chowOptions[1] = a[1];
            chowPos = 0;
            found = true;
        }
        if (a[1] != -1 && a[3] != -1) {
            chowOptions[2] = a[1];
            chowOptions[3] = a[3];
            chowPos = 2;
            found = true;
        }
        if (a[3] != -1 && a[4] != -1) {
            chowOptions[4] = a[3];
            chowOptions[5] = a[4];
            chowPos = 4;
            found = true;
        }
        return found;
    }

    /**
     * Tests whether t completes the hand. Builds the hand plus t, sorted, and allTiles with every
     * group, then runs the analysis. On success winTile is t and analyzer is kept; otherwise
     * analyzer is released.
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
        handWithTile = merged;
        PuzzleSolver.sortByA(merged, cnt);
        hand = merged;
        allTiles = collectTiles(hand, exposedTiles, closedSets, sequenceTiles, kongTiles);
        PuzzleSolver.sortByA(allTiles, allTiles.length);
        analyzer = new PuzzleSolver(this);
        analyzeCandidate(merged, t);
        if (waiting) {
            winTile = t;
            return true;
        }
        analyzer.collectGarbage();
        analyzer = null;
        return false;
    }

    /**
     * Lays out src[0..handSize], then the exposed, closed, sequence and kong tiles in that order,
     * so src must hold at least handSize + 1 tiles. Example: handSize 10 with one exposed group of
     * four gives 15 entries, with the group at 11-14.
     */
    private Tile[] collectTiles(Tile[] src, Tile[] va, Tile[] vb,
            Tile[] vc, Tile[] vd) {

        int tn = handSize + 1 + exposedCount + closedCount + sequenceCount + kongCount;
        Tile[] merged = new Tile[tn];
        for (int i = 0; i < handSize + 1; i++) {
            merged[i] = src[i];
        }

        if (exposedCount > 0) {
            for (int i = 0; i < exposedCount; i++) {
                merged[handSize + 1 + i] = va[i];
            }
        }

        if (closedCount > 0) {
            for (int i = 0; i < closedCount; i++) {
                merged[handSize + 1 + exposedCount + i] = vb[i];
            }
        }

        if (sequenceCount > 0) {
            for (int i = 0; i < sequenceCount; i++) {
                merged[handSize + 1 + exposedCount + closedCount + i] = vc[i];
            }
        }

        if (kongCount > 0) {
            for (int i = 0; i < kongCount; i++) {
                merged[handSize + 1 + exposedCount + closedCount + sequenceCount + i] =
                        vd[i];
            }
        }

        return merged;
    }

    /**
     * Tries each candidate from buildWinCandidates as the added tile. Those the solver scores
     * above zero are recorded in tileBuffer and countBuffer.
     */
    private void analyze(Tile[] tiles, Tile t) {
        initBuffers();
        buildWinCandidates(tiles);
        for (byte i = 0; i < uniqueTiles.length; i++) {
            buildTempHand(tiles, uniqueTiles[i]);
            evaluateHand();
            recordResult(uniqueTiles[i]);
        }

        finalizeHand(t);
        waiting = false;
    }

    /**
     * Room for 13 candidate results.
     */
    private void initBuffers() {
        tileBuffer = null;
        countBuffer = null;
        tileBuffer = new Tile[13];
        countBuffer = new int[13];
        for (byte i = 0; i < 13; i++) {
            tileBuffer[i] = new Tile();
            tileBuffer[i].setCell(-1, -1);
        }

        bufferCount = 0;
    }

    /**
     * Lists tiles worth testing as the added tile: every distinct tile among the first handSize of
     * tiles, plus the neighbours one column either side of each suited tile. Example: column 0
     * adds columns 0 and 1, column 8 adds 7 and 8, and column 4 adds 3, 4 and 5. Rows from 3 up
     * add only themselves.
     */
    private void buildWinCandidates(Tile[] tiles) {
        Tile[] work = new Tile[handSize];
        for (int i = 0; i < handSize; i++) {
            work[i] = new Tile();
            work[i].setCell(-1, -1);
        }

        work[0].setCell(tiles[0].row, tiles[0].col);
        int v = 1;
        for (int i = 1; i < handSize; i++) {
            if (tiles[i - 1].row != tiles[i].row || tiles[i - 1].col !=
                    tiles[i].col) {
                work[v].setCell(tiles[i].row, tiles[i].col);
                v++;
            }
        }

        int n = 0;
        // 39 allows three entries for each of up to 13 distinct tiles; unused slots hold (10, 10).
        Tile[] exp = new Tile[39];
        for (int i = 0; i < exp.length; i++) {
            exp[i] = new Tile();
            exp[i].setCell(10, 10);
        }

        // suited tiles also bring in their direct neighbours
        for (int i = 0; i < v; i++) {
            if (work[i].row < 3) {
                if (work[i].col == 0) {
                    exp[n].setCell(work[i].row, work[i].col);
                    n++;
                    exp[n].setCell(work[i].row, work[i].col + 1);
                    n++;
                } else if (work[i].col == 8) {
                    exp[n].setCell(work[i].row, work[i].col - 1);
                    n++;
                    exp[n].setCell(work[i].row, work[i].col);
                    n++;
                } else {
                    exp[n].setCell(work[i].row, work[i].col - 1);
                    n++;
                    exp[n].setCell(work[i].row, work[i].col);
                    n++;
                    exp[n].setCell(work[i].row, work[i].col + 1);
                    n++;
                }
            } else {
                exp[n].setCell(work[i].row, work[i].col);
                n++;
            }
        }

        PuzzleSolver.sortByA(exp, exp.length);
        Tile[] compact = new Tile[n];
        for (int i = 0; i < compact.length; i++) {
            compact[i] = new Tile();
            compact[i].setCell(10, 10);
        }

        int nn = 1;
        compact[0].setCell(exp[0].row, exp[0].col);
        // Dedupes the first n sorted entries into compact; nn counts the distinct ones.
        for (int i = 1; i < compact.length; i++) {
            if (exp[i - 1].row != exp[i].row || exp[i - 1].col != exp[i].col) {
                compact[nn].setCell(exp[i].row, exp[i].col);
                nn++;
            }
        }

        Tile[] kongs = new Tile[3];
        for (int i = 0; i < kongs.length; i++) {
            kongs[i] = new Tile();
            kongs[i].setCell(-1, -1);
        }

        int[] counts = new int[handSize];
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 1;
        }

        for (int i = 1; i < counts.length; i++) {
            if (tiles[i - 1].row == tiles[i].row && tiles[i - 1].col ==
                    tiles[i].col) {
                counts[i] = counts[i - 1] + 1;
            }
        }

        int cnt = 0;
        for (int i = 0; i < counts.length; i++) {
            if (counts[i] == 4) {
                kongs[cnt].setCell(tiles[i].row, tiles[i].col);
                cnt++;
            }
        }

        for (int i = 0; i < nn; i++) {
            for (int j = 0; j < cnt; j++) {
                if (compact[i].row == kongs[j].row && compact[i].col ==
                        kongs[j].col) {
                    compact[i].setCell(10, 10);
                }
            }
        }

        PuzzleSolver.sortByA(compact, compact.length);
        int unique = nn - cnt;
        uniqueTiles = null;
        uniqueTiles = new Tile[unique];
        for (int i = 0; i < unique; i++) {
            uniqueTiles[i] = new Tile();
            uniqueTiles[i].setCell(compact[i].row, compact[i].col);
        }
    }

    /**
     * Copies the first handSize tiles plus candidate t into a fresh sorted array and points hand
     * and allTiles at it, so the solver sees the trial hand.
     */
    private void buildTempHand(Tile[] tiles, Tile t) {
        tempHand = null;
        tempHand = new Tile[handSize + 1];
        for (byte i = 0; i < handSize; i++) {
            tempHand[i] = new Tile();
            tempHand[i].setCell(tiles[i].row, tiles[i].col);
        }

        tempHand[handSize] = new Tile();
        tempHand[handSize].setCell(t.row, t.col);
        PuzzleSolver.sortByA(tempHand, tempHand.length);
        hand = tempHand;
        allTiles = collectTiles(hand, exposedTiles, closedSets, sequenceTiles, kongTiles);
        PuzzleSolver.sortByA(allTiles, allTiles.length);
    }

    /**
     * waiting is true during the search; recordResult clears it again.
     */
    private void evaluateHand() {
        waiting = true;
        resetScratch();
        markTriplets(tempHand);
        collectSequences(tempHand);
        analyzer.search(tempHand);
        lastCount = analyzer.bestScore(0);
    }

    /**
     * Only candidates with a positive score are kept.
     */
    private void recordResult(Tile t) {
        if (lastCount > 0) {
            tileBuffer[bufferCount].setCell(t.row, t.col);
            countBuffer[bufferCount] = lastCount;
            bufferCount++;
        }
        waiting = false;
    }

    /**
     * Restores hand, handWithTile and allTiles to the real hand plus t after the trial hands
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
        PuzzleSolver.sortByA(merged, handSize + 1);
        hand = merged;
        allTiles = collectTiles(hand, exposedTiles, closedSets, sequenceTiles, kongTiles);
        PuzzleSolver.sortByA(allTiles, allTiles.length);
        resetAnalysis();
    }

    /**
     * Fresh scratch arrays for one evaluation, with placeholders at (-1, -1) and every counter at
     * zero.
     */
    private void resetScratch() {
        gridA = new Tile[20];
        shapeTiles = new Tile[20];
        shapeExtras = new Tile[20];
        shapeScratch = new Tile[14];
        scratchIndexes = new byte[5];
        countGrid = new byte[10][5];
        tileGrid = new Tile[10][5];

        for (byte i = 0; i < 20; i++) {
            gridA[i] = new Tile();
            gridA[i].setCell(-1, -1);
            shapeTiles[i] = new Tile();
            shapeTiles[i].setCell(-1, -1);
            shapeExtras[i] = new Tile();
            shapeExtras[i].setCell(-1, -1);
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

        for (byte i = 0; i < tileGrid.length; i++) {
            for (byte j = 0; j < tileGrid[0].length; j++) {
                tileGrid[i][j] = new Tile();
                tileGrid[i][j].setCell(-1, -1);
            }
        }

        spareA = 0;
        shapeTileCount = 0;
        shapeExtraCount = 0;
        gridCount = 0;
    }

    /**
     * counts[i] counts equal tiles from i onward, so in a sorted run the first copy gets the run
     * length; three equal tiles give 3, 2, 1. Each tile with three or four copies is added to
     * shapeTiles once. With four copies the second one also counts 3, and the comparison with the
     * last entry skips it.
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
     * Uses the same run counts as markTriplets. A pair adds one entry to shapeExtras, four copies
     * add two and skip the rest of the run, and three copies add none. A count of 1 is either the
     * tail of a run or a lone tile. countTiles over the whole array tells the two apart. The last
     * lone tile is returned unless a pair or four copies follow it.
     */
    private Tile collectSequences(Tile[] tiles) {
        int si = 0;
        Tile keep = null;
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
                    int sum = si;
                    this.shapeExtras[sum] = (this.shapeExtras[sum + 1] = tiles[i]);
                    si = sum + 2;
                    i++;
                    i++;
                    keep = null;
                } else if (counts[i] == 3) {
                    i++;
                } else {
                    this.shapeExtras[si] = tiles[i];
                    si++;
                    keep = null;
                }
            } else if (counts[i] == 1) {
                counts[i] = 0;
                int c = countTiles(counts[i], tiles, tiles.length,
                        tiles[i].row, tiles[i].col,
                        tiles[i].col);
                if (c == 1) {
                    keep = tiles[i];
                }
            }
        }

        shapeExtraCount = si;
        return keep;
    }

    /**
     * Recursively splits tiles into sets, taking tiles[0] as the head each time. Returns null once
     * a branch uses every tile. Otherwise it returns a tile from the last branch tried, or
     * tiles[0]. Heads are tallied into pairTiles, sequenceGroupTiles, tripleTiles and closedQuadTiles as each
     * branch is entered. inner is true below a pair branch, so one chain of calls takes at most
     * one pair.
     */
    public final Tile splitHand(Tile[] tiles, boolean inner) {
        Tile[] rest = new Tile[tiles.length];
        for (byte k = 0; k < rest.length; k++) {
            rest[k] = new Tile();
            rest[k].setCell(tiles[k].row, tiles[k].col);
        }

        int row = rest[0].row;
        int col = rest[0].col;
        int[] both = new int[5];
        int[] pairCand = new int[5];
        int pairCount = 0;
        for (int k = 0; k < both.length; k++) {
            both[k] = -1;
            if (k < 3) {
                pairCand[k] = -1;
            }
        }

        // pairCand collects later tiles equal to the head. both[2 + off] holds the last tile of
        // the same row whose column differs from the head by off, for off in -2..2. Row 3 tiles
        // never take part in sequences.
        for (int k = 1; k < rest.length; k++) {
            if (rest[k].row == row) {
                if (rest[k].col == col) {
                    pairCand[pairCount] = k;
                    pairCount++;
                } else if (row != 3) {
                    int off = rest[k].col - col;
                    if (off < -2 || off > 2) {
                        continue;
                    }
                    both[2 + off] = k;
                }
            }
        }

        Tile leftover = rest[0];
        int i;
        Tile[] sub;
        // A split never passes on an empty array. The pair branch recurses only from three or more
        // tiles, a sequence branch from four or more, and a triplet branch from five or more, so
        // rest[0] always exists.
        if (pairCount >= 1 && !inner) {
            if (rest.length == 2) {
                pairTiles[orderSets].setCell(rest[0].row, rest[0].col);
                orderSets++;
                return null;
            }
            pairTiles[orderSets].setCell(rest[0].row, rest[0].col);
            orderSets++;
            // With two more copies beside the head, the pair tally is taken back at once, leaving
            // orderSets as it was. The head slot written above stays filled.
            if (pairCount == 2) {
                orderSets--;
            }
            sub = new Tile[rest.length - 2];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != pairCand[0]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            if ((leftover = splitHand(sub, true)) == null) {
                return null;
            }
        }

        // Each sequence branch removes the head and the two tiles named in both. The three checks
        // cover head-2 with head-1, head-1 with head+1, and head+1 with head+2.
        if (both[0] != -1 && both[1] != -1) {
            if (rest.length == 3) {
                sequenceGroupTiles[sequenceSets].setCell(rest[0].row, rest[0].col);
                sequenceSets++;
                return null;
            }
            sequenceGroupTiles[sequenceSets].setCell(rest[0].row, rest[0].col);
            sequenceSets++;
            sub = new Tile[rest.length - 3];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != both[0] && j != both[1]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            if ((leftover = splitHand(sub, inner)) == null) {
                return null;
            }
        }

        if (both[1] != -1 && both[3] != -1) {
            if (rest.length == 3) {
                sequenceGroupTiles[sequenceSets].setCell(rest[0].row, rest[0].col);
                sequenceSets++;
                return null;
            }
            sequenceGroupTiles[sequenceSets].setCell(rest[0].row, rest[0].col);
            sequenceSets++;
            sub = new Tile[rest.length - 3];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != both[1] && j != both[3]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            if ((leftover = splitHand(sub, inner)) == null) {
                return null;
            }
        }

        if (both[3] != -1 && both[4] != -1) {
            if (rest.length == 3) {
                sequenceGroupTiles[sequenceSets].setCell(rest[0].row, rest[0].col);
                sequenceSets++;
                return null;
            }
            sequenceGroupTiles[sequenceSets].setCell(rest[0].row, rest[0].col);
            sequenceSets++;
            sub = new Tile[rest.length - 3];
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != both[3] && j != both[4]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            if ((leftover = splitHand(sub, inner)) == null) {
                return null;
            }
        }

        // Two or more copies beside the head make a triplet. With exactly four tiles left, they
        // are recorded as one closed kong head instead.
        if (pairCount >= 2) {
            // This is sized before the length checks; with three tiles left it is empty and
            // unused.
            sub = new Tile[rest.length - 3];
            if (rest.length == 3) {
                tripleTiles[tripleSets].setCell(rest[0].row, rest[0].col);
                tripleSets++;
                return null;
            }
            if (rest.length == 4) {
                closedQuadTiles[closedQuads].setCell(rest[0].row, rest[0].col);
                closedQuads++;
                return null;
            }
            tripleTiles[tripleSets].setCell(rest[0].row, rest[0].col);
            tripleSets++;
            i = 0;
            for (int j = 1; j < rest.length; j++) {
                if (j != pairCand[0] && j != pairCand[1]) {
                    sub[i] = rest[j];
                    i++;
                }
            }
            Tile found;
            if ((found = splitHand(sub, inner)) == null) {
                return null;
            }
            return found;
        }
        return leftover;
    }

    /**
     * Same run walk as collectSequences, filling pairSlots and pairTally.
     */
    public final Tile collectPairs(Tile[] tiles) {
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
                    pairSlots[pairTally] = (pairSlots[pairTally + 1] =
                            tiles[i]);
                    pairTally += 2;
                    i++;
                    i++;
                } else if (count[i] == 3) {
                    i++;
                } else {
                    pairSlots[pairTally] = tiles[i];
                    pairTally++;
                }
            } else if (count[i] == 1) {
                count[i] = 0;
            }
        }

        return null;
    }

    /**
     * Adds each tile with three or more copies to wasteTiles once per run. A triplet is left out
     * when it lies within a recorded sequence, at its head, head+1 or head+2. Four copies are left
     * out only when sequenceSets exceeds 1 and more than one sequence covers them.
     */
    public final Tile collectWaste(Tile[] tiles) {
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
                if (wasteCount > 0 && tiles[i].row == wasteTiles[wasteCount
                        - 1].row && tiles[i].col == wasteTiles[wasteCount - 1].col) {
                    i++;
                } else if (counts[i] == 4) {
                    int dup = 0;
                    byte pn = 0;
                    if (sequenceSets > 1) {
                        for (byte l = 0; l < sequenceSets; l++) {
                            if (sequenceGroupTiles[l] != null && ((tiles[i].row == sequenceGroupTiles[l].row
                                    && tiles[i].col == sequenceGroupTiles[l].col) || (tiles[i].row == sequenceGroupTiles[l].row
                                    && tiles[i].col == sequenceGroupTiles[l].col + 1) || (tiles[i].row
                                    == sequenceGroupTiles[l].row && tiles[i].col == sequenceGroupTiles[l].col + 2))) {
                                pn++;
                            }
                        }

                        if (pn > 1) {
                            i++;
                            dup = 1;
                        }

                        if (dup == 0) {
                            wasteTiles[wasteCount] = tiles[i];
                            wasteCount++;
                        }
                    } else {
                        wasteTiles[wasteCount] = tiles[i];
                        wasteCount++;
                    }
                } else if (counts[i] == 3) {
                    int dup = 0;
                    for (byte l = 0; l < sequenceSets; l++) {
                        if (sequenceGroupTiles[l] != null && ((tiles[i].row == sequenceGroupTiles[l].row
                                && tiles[i].col == sequenceGroupTiles[l].col) || (tiles[i].row == sequenceGroupTiles[l].row
                                && tiles[i].col == sequenceGroupTiles[l].col + 1) || (tiles[i].row
                                == sequenceGroupTiles[l].row && tiles[i].col == sequenceGroupTiles[l].col + 2))) {
                            i++;
                            dup = 1;
                        }
                    }

                    if (dup == 0) {
                        wasteTiles[wasteCount] = tiles[i];
                        wasteCount++;
                    }
                } else {
                    wasteTiles[wasteCount] = tiles[i];
                    wasteCount++;
                }
            } else if (counts[i] != 2 && counts[i] == 1) {
                counts[i] = 0;
            }
        }

        return null;
    }

    /**
     * tripleSets starts at the number of groups already in kongTiles, so the difference counts
     * groups of three found in the concealed hand. Example: kongCount 3 with tripleSets 3 gives 2.
     * Without a pending tile, pendingCount loses one if candidateTile heads one of the triplet
     * groups, unless all four copies are visible.
     */
    public final Tile updateWasteCount() {
        wasteCount = tripleSets - kongCount / 3;
        pendingCount = wasteCount;
        if (pendingTile == null) {
            int a = 0;
            for (byte i = 0; i < tripleSets; i++) {
                if (tripleTiles[i].row == candidateTile.row
                        && tripleTiles[i].col == candidateTile.col) {
                    a = 1;
                    break;
                }
            }
            // countVisible needs pendingSlot, which only resetAnalysis creates.
            if (countVisible(candidateTile.row, candidateTile.col) == 4) {
                a = 0;
            }

            if (a != 0) {
                pendingCount--;
            }
            return null;
        }
        return null;
    }

    /**
     * The four-copy test comes first: the result can be 1 only when allTiles holds four tiles
     * equal to (s, n).
     */
    public final byte countVisible(byte s, byte n) {
        int a = 0;
        boolean[] flags = new boolean[2];
        byte label;
        if ((label = countTiles((byte) 0, allTiles, allTiles.length, s, n, n)) == 4) {
            if (exposedCount <= 0 || countTiles((byte) 0, exposedTiles,
                    exposedCount, s, n, n) == 0) {
                flags[0] = true;
            }
            if (closedCount <= 0 || countTiles((byte) 0, closedSets, closedCount,
                    s, n, n) == 0) {
                flags[1] = true;
            }
            if (flags[0] && flags[1]) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Fills the first i slots of results with group heads taken from sets: every third tile for
     * sequenceGroupTiles and tripleTiles, every fourth for exposedQuadTiles and closedQuadTiles. results is
     * matched by identity, so any other array gets no heads. Slots from i up to 3 get (-1, -1)
     * placeholders, and a null sets gives four placeholders.
     */
    public final void initGroup(int i, Tile[] results, Tile[] sets) {
        if (sets == null) {
            for (int j = 0; j < 4; j++) {
                results[j] = new Tile();
                results[j].setCell(-1, -1);
            }

            return;
        }

        if (results == sequenceGroupTiles || results == tripleTiles) {
            for (int j = 0; j < i; j++) {
                results[j] = new Tile();
                results[j] = sets[j * 3];
            }
        }

        if (results == exposedQuadTiles || results == closedQuadTiles) {
            for (int j = 0; j < i; j++) {
                results[j] = new Tile();
                results[j] = sets[j * 4];
            }
        }

        if (i < 4) {
            for (int j = i; j < 4; j++) {
                results[j] = new Tile();
                results[j].setCell(-1, -1);
            }
        }
    }

    /**
     * Order matters here. resetAnalysis sets up the head arrays first. analyze then scores every
     * candidate tile and ends by restoring hand and allTiles for pending and clearing the heads
     * and waiting. Only after that does splitHand on the real tiles decide waiting, before the
     * solver runs on them with searchMode.
     */
    private void analyzeCandidate(Tile[] tiles, Tile pending) {
        resetAnalysis();
        analyze(handTiles, pending);
        Tile t = splitHand(tiles, false);
        if (t == null) {
            waiting = true;
        }
        resetScratch();
        markTriplets(tiles);
        collectSequences(tiles);
        analyzer.search(tiles);
        analyzer.bestScore(searchMode);
        analyzer.applyStep(searchMode);
    }

    /**
     * Sets each set counter to the groups already melded: four tiles per group in exposedTiles and
     * closedSets, three in sequenceTiles and kongTiles. Example: exposedCount 8 gives
     * exposedQuads 2. The head arrays are made fresh and hold the melded heads first, so
     * splitHand appends after them.
     */
    private void resetAnalysis() {
        for (byte i = 0; i < 82; i++) {
            scratchBytes[i] = 0;
        }

        for (byte i = 0; i < 2; i++) {
            scratchPair[i] = 0;
        }

        waiting = false;
        exposedQuads = exposedCount >> 2;
        closedQuads = closedCount >> 2;
        sequenceSets = sequenceCount / 3;
        tripleSets = kongCount / 3;
        orderSets = 0;
        pairTally = 0;
        wasteCount = 0;
        exposedQuadTiles = new Tile[4];
        closedQuadTiles = new Tile[4];
        sequenceGroupTiles = new Tile[20];
        tripleTiles = new Tile[7];
        pairTiles = new Tile[12];
        pairSlots = new Tile[7];
        wasteTiles = new Tile[4];
        pendingSlot = new Tile[1];
        for (int i = 0; i < 4; i++) {
            exposedQuadTiles[i] = new Tile();
            closedQuadTiles[i] = new Tile();
            wasteTiles[i] = new Tile();
        }
        for (int i = 0; i < 20; i++) {
            sequenceGroupTiles[i] = new Tile();
        }
        for (int i = 0; i < 12; i++) {
            pairTiles[i] = new Tile();
        }
        for (int i = 0; i < 7; i++) {
            tripleTiles[i] = new Tile();
            pairSlots[i] = new Tile();
        }
        // countTilesAt and countInHand read the pending tile from here; pendingSlot is null until
        // this method runs.
        pendingSlot[0] = pendingTile;
        initGroup(exposedQuads, exposedQuadTiles, exposedTiles);
        initGroup(closedQuads, closedQuadTiles, closedSets);
        initGroup(sequenceSets, sequenceGroupTiles, sequenceTiles);
        initGroup(tripleSets, tripleTiles, kongTiles);
        for (int i = 0; i < pairTiles.length; i++) {
            pairTiles[i].setCell(-1, -1);
        }
    }

    public final byte[] tileHints(int row, int col, int n) {
        byte[] result = new byte[2];
        result[1] = (result[0] = 0);
        tallyTiles(result, exposedQuadTiles, exposedQuads, row, col, n);
        tallyTiles(result, closedQuadTiles, closedQuads, row, col, n);
        tallyTiles(result, tripleTiles, tripleSets, row, col, n);
        return result;
    }

    public final byte[] countOrderTiles(int row, int col, int n) {
        byte[] result = new byte[2];
        result[1] = (result[0] = 0);
        tallyTiles(result, pairTiles, orderSets, row, col, n);
        return result;
    }

    public final byte[] countMeldTiles(int row, int col, int n) {
        byte[] result = new byte[2];
        result[1] = (result[0] = 0);
        tallyTiles(result, sequenceGroupTiles, sequenceSets, row, col, n);
        return result;
    }

    /**
     * counts[0] counts tiles in row; counts[1] counts those whose column lies in value..col
     * inclusive. A row of -2 matches every row and keeps counts[0] at 0.
     */
    private static void tallyTiles(byte[] counts, Tile[] tiles, int count,
            int row,
            int value, int col) {
        if (row != -2) {
            for (int i = 0; i < count; i++) {
                if (tiles[i].row == row) {
                    counts[0]++;
                }
                if (tiles[i].col >= value && tiles[i].col <= col) {
                    counts[1]++;
                }
            }

            return;
        }
        for (int i = 0; i < count; i++) {
            counts[0] = 0;
            if (tiles[i].col >= value && tiles[i].col <= col) {
                counts[1]++;
            }
        }
    }

    /**
     * Adds to count the tiles among the first n that match row and have a column in col..numr
     * inclusive. A row of -2 matches any row. Passing in a running count lets calls chain, as
     * countTilesAt does.
     */
    public static byte countTiles(byte count, Tile[] tiles, int n,
            int row, int col, int numr) {
        if (row != -2) {
            for (int i = 0; i < n; i++) {
                if (tiles[i].row == row) {
                    if (tiles[i].col >= col && tiles[i].col <= numr) {
                        count++;
                    }
                }
            }

            return count;
        }
        for (int i = 0; i < n; i++) {
            if (tiles[i].col >= col && tiles[i].col <= numr) {
                count++;
            }
        }

        return count;
    }

    /**
     * Totals matching tiles over every group, the hand and the pending tile.
     */
    public final byte countTilesAt(int row, int col, int numr) {
        byte count = 0;
        if (exposedCount > 0) {
            count = countTiles((byte) 0, exposedTiles,
                    exposedCount, row, col, numr);
        }
        if (closedCount > 0) {
            count = countTiles(count, closedSets, closedCount,
                    row, col, numr);
        }
        if (kongCount > 0) {
            count = countTiles(count, kongTiles, kongCount, row,
                    col, numr);
        }
        if (sequenceCount > 0) {
            count = countTiles(count, sequenceTiles,
                    sequenceCount, row, col, numr);
        }
        if (handSize > 0) {
            count = countTiles(count, handTiles, handSize,
                    row, col, numr);
        }
        if (pendingSlot[0] != null) {
            count = countTiles(count, pendingSlot, 1, row,
                    col, numr);
        }

        return count;
    }

    /**
     * Counts tiles equal to (row, col) everywhere countTilesAt looks.
     */
    public final byte countVisible(int row, int col) {
        int a = 0;
        byte c;
        c = countTilesAt(row, col, col);
        return c;
    }

    /**
     * Same count, but over the hand and the pending tile only.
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
     * Returns the row shared by every tile in allTiles, or -1 when any differs. collectTiles
     * always gives allTiles at least one entry.
     */
    public final byte sameSuit() {
        byte r = -1;
        Tile prev = allTiles[0];
        for (byte i = 0; i < allTiles.length; i++) {
            if (allTiles[i].row != prev.row) {
                r = -1;
                break;
            }
            r = (byte) prev.row;
        }

        return r;
    }

    /**
     * The 16-slot loop covers the largest arrays, and the guards keep it inside handTiles (13) and
     * the 12-slot arrays.
     */
    public final void clearHand() {
        for (int i = 0; i < 16; i++) {
            exposedTiles[i] = null;
            closedSets[i] = null;
            if (i < 13) {
                handTiles[i] = null;
            }
            if (i < 12) {
                sequenceTiles[i] = null;
                kongTiles[i] = null;
            }
        }

        pendingTile = null;
        selectedTile = null;
        exposedCount = 0;
        closedCount = 0;
        sequenceCount = 0;
        kongCount = 0;
        handSize = 0;
        waiting = false;

        clearDiscards();
    }

    /**
     * Placeholders at (-1, -1) are skipped by drawPileRows, and discardSelected writes into these
     * objects rather than replacing them.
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
     * Gives the x position of hand slot index for each seat. Seat 0 runs right along one edge,
     * seat 2 runs left, and seats 1 and 3 use a fixed column. Example: seat 0, index 3 gives 4 +
     * 48 = 52.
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
     * Seats 1 and 3 move 16 per slot, seat 1 upward from 242 and seat 3 downward from 52. Seats 0
     * and 2 stay on one line.
     */
    private static int positionY(int seat, int val) {
        int ret = 0;
        switch (seat) {
            case 0:
                ret = 276;
                break;
            case 1:
                ret = 242 - 16 * val;
                break;
            case 2:
                ret = 6;
                break;
            case 3:
                ret = 52 + 16 * val;
                break;
            default:
                break;
        }
        return ret;
    }

    private int sourceX(int seat) {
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
     * Steps one tile (16) in the seat's direction, matching positionX and positionY.
     */
    private static int nextX(int seat, int x) {
        int i = x;
        switch (seat) {
            case 0:
                i += 16;
                break;
            case 1:
            case 3:
                i += 0;
                break;
            case 2:
                i -= 16;
                break;
            default:
                break;
        }

        return i;
    }

    private static int nextY(int seat, int y) {
        int j = y;
        switch (seat) {
            case 0:
            case 2:
                j += 0;
                break;
            case 1:
                j -= 16;
                break;
            case 3:
                j += 16;
                break;
            default:
                break;
        }

        return j;
    }

    private static int offsetX(int seat) {
        return 0;
    }

    /**
     * Every seat lifts a stacked tile by 5.
     */
    private static int offsetY(int seat) {
        int i = 0;
        switch (seat) {
            case 0:
                i = -5;
                break;
            case 1:
            case 3:
                i = -5;
                break;
            case 2:
                i = -5;
                break;
            default:
                break;
        }

        return i;
    }

    /**
     * Groups in sequenceTiles and kongTiles are drawn three in a row. Groups of four in
     * exposedTiles and closedSets take three steps, with the third tile stacked on the second, so
     * count must be a multiple of the group size. Example: one four-tile group for seat 0 advances
     * x by 48. Returns the shared offsets array, so callers copy it before the next call.
     */
    private int[] drawGroup(Graphics g, byte seat, Image tileImg, Image alt,
            Image topImg, int x, int y, int count, Tile[] tiles) {
        byte i = 0;
        if (tiles == sequenceTiles || tiles == kongTiles) {
            while (i < count) {
                for (int a = 0; a < 3; a++) {
                    tiles[i].paintHalf(g, tileImg, alt, topImg,
                            x + positionX(seat, 0), y + positionY(seat, 0),
                            sourceX(seat));
                    i++;
                    x = nextX(seat, x);
                    y = nextY(seat, y);
                }
            }
        }
        if (tiles == exposedTiles || tiles == closedSets) {
            while (i < count) {
                if (tiles == exposedTiles) {
                    tiles[i].paintHalf(g, tileImg, alt, topImg,
                            x + positionX(seat, 0), y + positionY(seat, 0),
                            sourceX(seat));
                } else if (tiles == closedSets) {
                    if (seat != 1) {
                        tiles[i].paintBadge(g, alt, topImg,
                                x + positionX(seat, 0),
                                y + positionY(seat, 0),
                                sourceX(seat));
                    } else {
                        tiles[i].paintBase(g, topImg,
                                x + positionX(seat, 0),
                                y + positionY(seat, 0),
                                sourceX(seat));
                    }
                }
                byte second = (byte) (i + 1);
                int x2 = nextX(seat, x);
                int y2 = nextY(seat, y);
                if (tiles == exposedTiles) {
                    tiles[second].paintHalf(g, tileImg, alt, topImg,
                            x2 + positionX(seat, 0), y2 + positionY(seat, 0),
                            sourceX(seat));
                } else if (tiles == closedSets && seat != 1) {
                    tiles[second].paintBadge(g, alt, topImg,
                            x2 + positionX(seat, 0), y2 + positionY(seat, 0),
                            sourceX(seat));
                }
                byte third = (byte) (second + 1);
                // the third tile is stacked on the second one
                tiles[third].paintHalf(g, tileImg, alt, topImg,
                        x2 + offsetX(seat) + positionX(seat, 0),
                        y2 + offsetY(seat) + positionY(seat, 0), sourceX(seat));
                if (seat == 1) {
                    tiles[third].paintIcon(g, topImg,
                            x2 + offsetX(seat) + positionX(seat, 0),
                            y2 + offsetY(seat) + positionY(seat, 0));
                }
                byte fourth = (byte) (third + 1);
                int x3 = nextX(seat, x2);
                int y3 = nextY(seat, y2);
                if (tiles == exposedTiles) {
                    tiles[fourth].paintHalf(g, tileImg, alt, topImg,
                            x3 + positionX(seat, 0), y3 + positionY(seat, 0),
                            sourceX(seat));
                } else if (tiles == closedSets) {
                    tiles[fourth].paintBadge(g, alt, topImg,
                            x3 + positionX(seat, 0), y3 + positionY(seat, 0),
                            sourceX(seat));
                }
                if (seat == 1) {
                    tiles[fourth].paintHalf(g, tileImg, alt, topImg,
                            x3 + offsetX(seat) + positionX(seat, 0),
                            y3 + offsetY(seat) + positionY(seat, 0) + 16,
                            sourceX(seat));
                }
                i = (byte) (fourth + 1);
                x = nextX(seat, x3);
                y = nextY(seat, y3);
            }
        }
        offsets[0] = x;
        offsets[1] = y;
        return offsets;
    }

    private void drawMarker(Graphics g, Image label, byte seat, byte wind) {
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

    public final void drawSelected(Graphics g, byte a, Image tileImg, Image alt,
            Image topImg) {
        if (selectedTile != null) {
            selectedTile.paintItem(g, tileImg, alt, topImg,
                    GameConstants.drawnTilePositions[a][0],
                    GameConstants.drawnTilePositions[a][1], 0);
        }
    }

    public final void draw(Graphics g, byte a, Image img, Image alt) {
        drawPileRows(g, a, img, alt);
    }

    /**
     * Seats 0 and 2 lay discards in rows of 8, and seats 1 and 3 in rows of 5, each row 26 lower
     * than the last. Loops run to discardCount inclusive; that slot is still a placeholder with
     * row -1 and is skipped. Example: discardCount 10 on seat 0 draws slots 0-7 in the first row
     * and 8-9 in the second, at x offsets 0 and 16.
     */
    private void drawPileRows(Graphics g, int a, Image tileImg, Image alt) {
        int[][] bp = GameConstants.tileRowOrigins;
        int b;
        if (a == 0 || a == 2) {
            if (discardCount <= 7) {
                for (b = 0; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
            }
            if (discardCount > 7 && discardCount <= 15) {
                for (b = 0; b < 8; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
                for (b = 8; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 8), bp[a][1] + 26);
                    }
                }
            }
            if (discardCount > 15 && discardCount <= 24) {
                for (b = 0; b < 8; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
                for (b = 8; b < 16; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 8), bp[a][1] + 26);
                    }
                }
                for (b = 16; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 16), bp[a][1] + 52);
                    }
                }
            }
        }
        if (a == 1 || a == 3) {
            if (discardCount <= 4) {
                for (b = 0; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
            }
            if (discardCount > 4 && discardCount <= 9) {
                for (b = 0; b < 5; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
                for (b = 5; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 5), bp[a][1] + 26);
                    }
                }
            }
            if (discardCount > 9 && discardCount <= 14) {
                for (b = 0; b < 5; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
                for (b = 5; b < 10; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 5), bp[a][1] + 26);
                    }
                }
                for (b = 10; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 10), bp[a][1] + 52);
                    }
                }
            }
            if (discardCount > 14 && discardCount <= 19) {
                for (b = 0; b < 5; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
                for (b = 5; b < 10; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 5), bp[a][1] + 26);
                    }
                }
                for (b = 10; b < 15; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 10), bp[a][1] + 52);
                    }
                }
                for (b = 15; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 15), bp[a][1] + 78);
                    }
                }
            }
            if (discardCount > 19 && discardCount <= 24) {
                for (b = 0; b < 5; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * b, bp[a][1]);
                    }
                }
                for (b = 5; b < 10; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 5), bp[a][1] + 26);
                    }
                }
                for (b = 10; b < 15; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 10), bp[a][1] + 52);
                    }
                }
                for (b = 15; b < 20; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 15), bp[a][1] + 78);
                    }
                }
                for (b = 20; b < discardCount + 1; b++) {
                    if (discardPile[b].row != -1) {
                        discardPile[b].paintSimple(g, tileImg, alt, bp[a][0] + 16 * (b - 20), bp[a][1] + 104);
                    }
                }
            }
        }
    }

    /**
     * Draws melds first, then the concealed hand after them at nextPos, then the cursor or pending
     * tile, highlights and the seat marker. The tile under the cursor, or the chosen sequence
     * tiles when useSmall is set, is skipped in the first pass and drawn later on top.
     */
    public final void drawHand(Graphics g, byte seat, Image tileImg, Image top,
            Image alt, Image selImg, Image marker,
            boolean useSmall, int phase, boolean selected,
            boolean showShadows, int shadowIdx,
            boolean[] limits, boolean quadFlag,
            boolean doQuads) {
        int[][] bm = GameConstants.newTilePosition;
        nextPos[0] = 0;
        nextPos[1] = 0;
        cursorPos[0] = nextPos[0];
        cursorPos[1] = nextPos[1];
        // Melds on a flipped seat 1 start 12 further left; the shift is undone before the hand is
        // drawn.
        if (flipped && seat == 1) {
            nextPos[0] -= 12;
        }
        cursorPos = drawGroup(g, seat, tileImg, top, alt, nextPos[0],
                nextPos[1], exposedCount, exposedTiles);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        cursorPos = drawGroup(g, seat, tileImg, top, alt, nextPos[0],
                nextPos[1], closedCount, closedSets);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        cursorPos = drawGroup(g, seat, tileImg, top, alt, nextPos[0],
                nextPos[1], sequenceCount, sequenceTiles);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        cursorPos = drawGroup(g, seat, tileImg, top, alt, nextPos[0],
                nextPos[1], kongCount, kongTiles);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        if (flipped && seat == 1) {
            nextPos[0] += 12;
        }
        // a or b is -1 when no option is set; the step-back loops then stop at once.
        int a = chowOptions[chowPos];
        int b = chowOptions[chowPos + 1];

        // step back to the first of a run of equal tiles
        int i;
        for (i = 1; a - i >= 0 && handTiles[a - i].row == handTiles[a].row
                && handTiles[a - i].col == handTiles[a].col; i++) {
        }
        // j and i count the equal tiles just before a and b, so ii != a - j and ii != b - i skip
        // the first copy of each.
        int j = i - 1;
        for (i = 1; b - i >= 0 && handTiles[b - i].row == handTiles[b].row
                && handTiles[b - i].col == handTiles[b].col; i++) {
        }
        i--;
        for (int ii = 0; ii < handSize; ii++) {
            if (!useSmall) {
                if (seat == 1 && ii == 0 && exposedCount + closedCount
                        + sequenceCount + kongCount == 0 || seat == 3
                        && ii == handSize - 1) {
                    handTiles[ii].paintSmall(g, alt, positionX(seat, ii)
                            + nextPos[0], positionY(seat, ii)
                            + nextPos[1], sourceX(seat));
                }
                if (ii != cursor) {
                    handTiles[ii].paintItem(g, tileImg, top, alt,
                            positionX(seat, ii) + nextPos[0], positionY
                            (seat, ii) + nextPos[1], sourceX(seat));
                }
            } else if (ii != a - j && ii != b - i) {
                handTiles[ii].paintItem(g, tileImg, top, alt, positionX(seat,
                        ii) + nextPos[0], positionY(seat, ii)
                        + nextPos[1], sourceX(seat));
            }
        }

        if (doQuads) {
            if (pendingTile != null && !hidden && (cursor != handSize
                    || pendingTile.row == 4 && selected)) {
                pendingTile.paintItem(g, tileImg, top, alt,
                        bm[seat][0] + phase, bm[seat][1], 0);
            }
            // A cursor at handSize means the pending tile is selected.
            if (cursor > handSize - 1) {
                if (pendingTile != null && !hidden && pendingTile.row != 4) {
                    if (flipped && seat != 0) {
                        pendingTile.paintItem(g, tileImg, top, alt,
                                bm[seat][0], bm[seat][1], 0);
                    } else {
                        pendingTile.paintWithShadow(g, tileImg, top, alt,
                                selImg, bm[seat][0], bm[seat][1], 0);
                    }
                }
            } else if (!useSmall) {
                if (flipped && seat != 0) {
                    handTiles[cursor].paintItem(g, tileImg, top, alt,
                            positionX(seat, cursor) + nextPos[0],
                            positionY(seat, cursor) + nextPos[1],
                            sourceX(seat));
                } else {
                    handTiles[cursor].paintWithShadow(g, tileImg, top,
                            alt, selImg, positionX(seat, cursor)
                            + nextPos[0], positionY(seat, cursor)
                            + nextPos[1], sourceX(seat));
                }
            }
        }
        if (showShadows) {
            switch (shadowIdx) {
                case 0:
                    if (limits[shadowIdx]) {
                        for (byte j2 = 0; j2 < pairIndexes.length; j2++) {
                            if (pairIndexes[j2] != -1) {
                                Tile.paintShadowLeft(g, selImg,
                                        positionX(seat,
                                        pairIndexes[j2]) + nextPos[0],
                                        positionY(seat,
                                        pairIndexes[j2]) + nextPos[1],
                                        sourceX(seat));
                            }
                        }
                    }
                    break;
                case 1:
                    if (limits[shadowIdx]) {
                        for (byte j2 = 0; j2 < chowOptions.length; j2++) {
                            if (chowOptions[j2] != -1) {
                                int lead;
                                for (lead = 1; chowOptions[j2] - lead >= 0
                                        && handTiles[chowOptions[j2] - lead].row
                                        == handTiles[chowOptions[j2]].row
                                        && handTiles[chowOptions[j2] - lead].col
                                        == handTiles[chowOptions[j2]].col; lead++) {
                                }
                                lead--;
                                Tile.paintShadowLeft(g, selImg,
                                        positionX(seat,
                                        chowOptions[j2] - lead) + nextPos[0],
                                        positionY(seat,
                                        chowOptions[j2] - lead) + nextPos[1],
                                        sourceX(seat));
                            }
                        }
                    }
                    break;
                case 2:
                    if (limits[shadowIdx]) {
                        if (!quadFlag) {
                            for (byte j2 = 0; j2 < matchIndexes.length; j2++) {
                                // Entries of 100 and up are kongTiles positions, not hand slots,
                                // so they get no highlight.
                                if (matchIndexes[j2] != -1 && matchIndexes[j2] < 100) {
                                    Tile.paintShadowLeft(g, selImg,
                                            positionX(seat,
                                            matchIndexes[j2]) + nextPos[0],
                                            positionY(seat,
                                            matchIndexes[j2]) + nextPos[1],
                                            sourceX(seat));
                                }
                            }
                        } else {
                            for (byte j2 = 0;
                                    j2 < kongIndexes.length; j2++) {
                                if (kongIndexes[j2] != -1
                                        && kongIndexes[j2] < 100) {
                                    Tile.paintShadowLeft(g, selImg,
                                            positionX(seat,
                                            kongIndexes[j2]) + nextPos[0],
                                            positionY(seat,
                                            kongIndexes[j2]) + nextPos[1],
                                            sourceX(seat));
                                }
                            }
                        }
                        if (sourceIndex >= 0) {
                            Tile.paintShadowLeft(g, selImg, positionX(seat,
                                    sourceIndex) + nextPos[0],
                                    positionY(seat, sourceIndex)
                                    + nextPos[1], sourceX(seat));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (useSmall) {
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
                    Tile.paintShadowRight(g, selImg, positionX(seat,
                            chowOptions[j2] - lead) + nextPos[0],
                            positionY(seat, chowOptions[j2] - lead)
                            + nextPos[1], sourceX(seat));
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
                        handTiles[k - lead].paintItem(g, tileImg, top, alt,
                                positionX(seat, k - lead)
                                + nextPos[0], positionY(seat, k - lead)
                                + nextPos[1], sourceX(seat));
                    } else {
                        handTiles[k - lead].paintWithShadow(g, tileImg,
                                top, alt, selImg, positionX(seat,
                                k - lead) + nextPos[0],
                                positionY(seat, k - lead) + nextPos[1],
                                sourceX(seat));
                    }
                }
            }
        }
        drawMarker(g, marker, seat, seatCode);
    }

    public final void drawTableImage(Graphics g, byte a, int x, int y) {
        if (tileSheet != null) {
            GfxUtil.drawImage(g, tileSheet, GameConstants.seatPositions[a][0] + x,
                    GameConstants.seatPositions[a][1] + y, 3, 0);
        }
    }

    /**
     * Like drawGroup for seat 0, but in a single row: y is reset to 0 after each group, so later
     * tiles sit at t alone.
     */
    private int[] drawRowTiles(Graphics g, Image tileImg, Image alt,
            int x, int y, int t, int count, Tile[] tiles) {
        byte i = 0;
        if (tiles == sequenceTiles || tiles == kongTiles) {
            while (i < count) {
                for (int l = 0; l < 3; l++) {
                    tiles[i].paintPart(g, tileImg, alt, x
                            + positionX(0, 0), y + t,
                            sourceX(0));
                    i++;
                    x = nextX(0, x);
                    y = 0;
                }
            }
        }
        if (tiles == exposedTiles || tiles == closedSets) {
            while (i < count) {
                if (tiles == exposedTiles) {
                    tiles[i].paintPart(g, tileImg, alt, x
                            + positionX(0, 0), y + t,
                            sourceX(0));
                } else if (tiles == closedSets) {
                    tiles[i].paintFallback(g, alt, x
                            + positionX(0, 0), y + t);
                }
                byte second = (byte) (i + 1);
                int x2 = nextX(0, x);
                if (tiles == exposedTiles) {
                    tiles[second].paintPart(g, tileImg, alt, x2
                            + positionX(0, 0), t,
                            sourceX(0));
                } else if (tiles == closedSets) {
                    tiles[second].paintFallback(g, alt, x2
                            + positionX(0, 0), t);
                }
                byte third = (byte) (second + 1);
                tiles[third].paintPart(g, tileImg, alt, x2 + offsetX(0)
                        + positionX(0, 0), offsetY(0) + t, sourceX(0));
                byte fourth = (byte) (third + 1);
                int x3 = nextX(0, x2);
                if (tiles == exposedTiles) {
                    tiles[fourth].paintPart(g, tileImg, alt, x3
                            + positionX(0, 0), t,
                            sourceX(0));
                } else if (tiles == closedSets) {
                    tiles[fourth].paintFallback(g, alt, x3
                            + positionX(0, 0), t);
                }
                i = (byte) (fourth + 1);
                x = nextX(0, x3);
                y = 0;
            }
        }
        offsets[0] = x;
        offsets[1] = y;
        return offsets;
    }

    /**
     * Lays every group and the hand in one row at height t, using seat 0 spacing. winTile follows
     * the hand 3 pixels further right.
     */
    public final void draw(Graphics g, Image tileImg, Image alt, int t) {
        nextPos[0] = 0;
        nextPos[1] = 0;
        cursorPos[0] = nextPos[0];
        cursorPos[1] = nextPos[1];
        cursorPos = drawRowTiles(g, tileImg, alt, nextPos[0], nextPos[1], t,
                exposedCount, exposedTiles);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        cursorPos = drawRowTiles(g, tileImg, alt, nextPos[0], nextPos[1], t,
                closedCount, closedSets);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        cursorPos = drawRowTiles(g, tileImg, alt, nextPos[0], nextPos[1], t,
                sequenceCount, sequenceTiles);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        cursorPos = drawRowTiles(g, tileImg, alt, nextPos[0], nextPos[1], t,
                kongCount, kongTiles);
        nextPos[0] = cursorPos[0];
        nextPos[1] = cursorPos[1];
        for (int i = 0; i < handSize; i++) {
            handTiles[i].paintSimple(g, tileImg, alt, positionX(0, i)
                    + nextPos[0], t);
        }

        if (winTile != null) {
            winTile.paintPart(g, tileImg, alt, positionX(0, handSize)
                    + nextPos[0] + 3, t, 0);
        }
    }

    /**
     * handWithTile is set by analyzeWin and finalizeHand, and is null before either runs.
     */
    public final byte countHeld(int row, int col) {
        int a = 0;
        byte c = countTiles((byte) 0, handWithTile, handWithTile.length, row, col, col);
        return c;
    }

    /**
     * Counts tiles in row with a column from numl to numr inclusive.
     */
    public final byte countLeft(int row, int numl, int numr) {
        int a = 0;
        byte c = countTiles((byte) 0, handWithTile, handWithTile.length, row, numl, numr);
        return c;
    }
}
