package unnamed;

/**
 * Splits the given tiles into one pair candidate, the shape triples picked by a route and runs,
 * stores each split as a row of board.tileGrid, and loads the best-scoring one back into the hand.
 */
public final class PuzzleSolver implements ActionHandler, GameConstants {
    public Hand board;

    public PuzzleSolver(Hand hand) {
        board = hand;
    }
    
    /**
     * Sorts the first length tiles by row, then by column.
     */
    public static void sortByA(Tile[] stuff, int length){
        // Exchange sort over the first length entries only; later entries are never touched.
        for(int i=0;i<length;i++){
            for(int j=i+1;j<length;j++){
                if(stuff[i].row>stuff[j].row){
                    Tile span=stuff[i];
			   	    stuff[i]=stuff[j];
			   		stuff[j]=span;
                }else if (stuff[i].row==stuff[j].row&&stuff[i].col>stuff[j].col) {
                    Tile span=stuff[i];
			   	    stuff[i]=stuff[j];
			   		stuff[j]=span;
                }
            }
        }
    }
    
    /**
     * Sorts the first length tiles by column, then by row.
     */
    public static void sortByB(Tile[] tile, int length){
        for(int i=0;i<length;i++){
            for(int j=i+1;j<length;j++){
                if(tile[i].col>tile[j].col){
                    Tile span=tile[i];
			   	    tile[i]=tile[j];
			   		tile[j]=span;
                }else if(tile[i].col==tile[j].col&&tile[i].row>tile[j].row) {
                    Tile span=tile[i];
			   	    tile[i]=tile[j];
			   		tile[j]=span;
                }
            }
        }
    }
    
    /**
     * board.waiting is replaced by the scorer's result. Every call, including each one made by
     * evaluate, runs the detection pass (update(true)), even when the previous result was false.
     */
    public final void applyStep(int step) {
        CommandFactory.create(MahjongTable.lastRoll);
        board.scorer = null;
        board.scorer = CommandFactory.create(MahjongTable.lastRoll, board, step);
        board.waiting = board.scorer.update(true);
    }

    /**
     * Drops the scorer built by applyStep and pauses briefly after requesting a collection; an
     * interrupt during the pause is only printed.
     */
    public final void collectGarbage() {
        board.scorer = null;
        CommandFactory.create(MahjongTable.lastRoll);
        System.gc();
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
                   
    private void refreshCounters() {
        // For non-negative counts, the shift divides by four: 9 exposed tiles give 2 quads.
        board.exposedQuads = board.exposedCount >> 2;
        board.closedQuads = board.closedCount >> 2;
        // A sequenceCount of 7 gives 2 sets; the remainder is dropped.
        board.sequenceSets = board.sequenceCount / 3;
        board.tripleSets = board.kongCount / 3;
        // The pair list starts empty here, and loadSolution appends the pair afterwards.
        board.orderSets = 0;
        board.initGroup(board.exposedQuads, board.exposedQuadTiles, board.exposedTiles);
        board.initGroup(board.closedQuads, board.closedQuadTiles, board.closedSets);
        board.initGroup(board.sequenceSets, board.sequenceGroupTiles, board.sequenceTiles);
        board.initGroup(board.tripleSets, board.tripleTiles, board.kongTiles);
    }
    
    /**
     * Scores the hand after applying step: each nonzero byte in scratchBytes times its FanTable.values
     * weight. idx is a byte, so scratchBytes may hold at most 127 entries.
     */
    private int evaluate(int step) {
        int score = 0;
        applyStep(step);
        // Slot 81 is not scored.
        for (byte idx = 0; idx < board.scratchBytes.length; ++idx) {
            if (board.scratchBytes[idx] != 0 && idx != 81) {
                score += FanTable.values[idx] * board.scratchBytes[idx];
            }
        }
        collectGarbage();
        return score;
    }
    
    /**
     * Tries every pair candidate with every route over the shape tiles and
     * records each decomposition that leaves only runs.
     * @param tile
     */
    public final void search(Tile[] tile) {
        Tile[] belongedTiles = null;
        // Each shapeExtra is one pair candidate, and every route is tried for it on a fresh copy;
        // tile itself is never changed.
        for (byte shapeExtraCounter = 0; shapeExtraCounter < board.shapeExtraCount; shapeExtraCounter++) {
            Tile[] filteredTiles;
            Tile[] appliedRuleTiles;
            boolean isLoop = false;
            int iterator = 0;
            // Routes count up from 0 until depthReached reports them exhausted; shapeTileCount
            // must be 0 to 4, or this loop never ends.
            while(!isLoop){
                filteredTiles = slideOutSingle(copyCells(tile), board.shapeExtras[shapeExtraCounter]);
                appliedRuleTiles = applyRule(filteredTiles, iterator);
                board.spareA = 0;//spareA为checkTriple函数所使用的计数器，每次调用checkTriple之前必须重置
                // Null means the rest split fully into runs, recorded in gridA; any other result
                // discards the route.
                if ((belongedTiles = checkTriple(appliedRuleTiles)) == null) {
                    buildMoves(shapeExtraCounter, iterator);
                }
                ++iterator;
                isLoop = depthReached(iterator);
            }
        }
    }
    
    private static Tile[] copyCells(Tile[] tile) {
        Tile[] newStuff = new Tile[tile.length];
        for (byte temp = 0; temp < tile.length; ++temp) {
            newStuff[temp] = new Tile();
            newStuff[temp].setCell(tile[temp].row, tile[temp].col);
        }
        return newStuff;
    }
    
    /**
     * Whether all routes for the current shape tile count have been tried.
     */
    private boolean depthReached(int depth) {
        // Routes per shape tile count: 4 gives 1, 3 gives 8, 2 gives 4, 1 gives 2, 0 gives 1. For
        // counts 1 to 3 the last route removes no shape tiles. Count 4 only tries removing all
        // four.
        boolean end = false;
        if (board.shapeTileCount == 4) {
            end = true;
        } else if (board.shapeTileCount == 3) {
            if (depth == 8) {
                end = true;
            }
        } else if (board.shapeTileCount == 2) {
            if (depth == 4) {
                end = true;
            }
        } else if (board.shapeTileCount == 1) {
            if (depth == 2) {
                end = true;
            }
        } else if (board.shapeTileCount == 0) {
            end = true;
        }
        return end;
    }
    
    /**
     * Builds the found runs, the shape tiles used by the route and the pair
     * candidate into a row of tileGrid, unless it repeats the last stored row.
     * @param shapeExtra
     * @param route
     */
    private void buildMoves(int shapeExtra, int route) {
        // Row layout: slots 0 to spareA-1 hold run starts (flag 2), slots spareA to 3 hold the
        // route's shape tiles (flag 1, or (-1, -1) when unused), and slot 4 holds the pair (flag
        // 3).
        Tile[] tileUsed = new Tile[board.shapeTiles.length];
        Tile[] newTiles = new Tile[5];
        for (byte temp = 0; temp < board.shapeTiles.length; ++temp) {
            tileUsed[temp] = new Tile();
            tileUsed[temp].setCell(-1, -1);
        }
        for (byte temp = 0; temp < newTiles.length; ++temp) {
            newTiles[temp] = new Tile();
            newTiles[temp].setCell(-1, -1);
        }
        if (board.shapeTileCount == 4) {
            for (byte temp = 0; temp < 4; ++temp) {
                tileUsed[temp].setCell(board.shapeTiles[temp].row, board.shapeTiles[temp].col);
            }
        } else if (board.shapeTileCount == 3) {
            // Route numbers match applyRule: 0 uses all three, 1 to 3 use two, 4 to 6 use one, and
            // 7 uses none.
            switch (route) {
                case 0:
                    //0,1,2
                    for (byte temp = 0; temp < 3; ++temp) {
                        tileUsed[temp].setCell(board.shapeTiles[temp].row, board.shapeTiles[temp].col);
                    }
                    break;
                case 1:
                    //0,1
                    tileUsed[0].setCell(board.shapeTiles[0].row, board.shapeTiles[0].col);
                    tileUsed[1].setCell(board.shapeTiles[1].row, board.shapeTiles[1].col);
                    break;
                case 2:
                    //0,2
                    tileUsed[0].setCell(board.shapeTiles[0].row, board.shapeTiles[0].col);
                    tileUsed[1].setCell(board.shapeTiles[2].row, board.shapeTiles[2].col);
                    break;
                case 3:
                    //1,2
                    tileUsed[0].setCell(board.shapeTiles[1].row, board.shapeTiles[1].col);
                    tileUsed[1].setCell(board.shapeTiles[2].row, board.shapeTiles[2].col);
                    break;
                case 4:
                    //0
                    tileUsed[0].setCell(board.shapeTiles[0].row, board.shapeTiles[0].col);
                    break;
                case 5:
                    //1
                    tileUsed[0].setCell(board.shapeTiles[1].row, board.shapeTiles[1].col);
                    break;
                case 6:
                    //2
                    tileUsed[0].setCell(board.shapeTiles[2].row, board.shapeTiles[2].col);
                    break;
                default:
                    break;
            }
        } else if (board.shapeTileCount == 2) {
            switch (route) {
                case 0:
                    //0,1
                    for (byte temp = 0; temp < 2; ++temp) {
                        tileUsed[temp].setCell(board.shapeTiles[temp].row, board.shapeTiles[temp].col);
                    }
                    break;
                case 1:
                    //0
                    tileUsed[0].setCell(board.shapeTiles[0].row, board.shapeTiles[0].col);
                    break;
                case 2:
                    //1
                    tileUsed[0].setCell(board.shapeTiles[1].row, board.shapeTiles[1].col);
                    break;
                default:
                    break;
            }
        } else if (board.shapeTileCount == 1) {
            switch (route) {
                case 0:
                    //0
                    tileUsed[0].setCell(board.shapeTiles[0].row, board.shapeTiles[0].col);
                    break;
                default:
                    break;
            }
        }
        // Example: spareA 2 with route 4 of three shape tiles gives two runs, shapeTiles[0], one
        // (-1, -1) slot and the pair.
        for (int temp = 0; temp < board.spareA; temp++) {
            newTiles[temp].setCellWithFlags(board.gridA[temp].row, board.gridA[temp].col, (byte) 2);
        }
        for (int temp = board.spareA; temp < 4; temp++) {
            newTiles[temp].setCellWithFlags(tileUsed[temp - board.spareA].row, tileUsed[temp - board.spareA].col, (byte) 1);
        }
        newTiles[4].setCellWithFlags(board.shapeExtras[shapeExtra].row, board.shapeExtras[shapeExtra].col, (byte) 3);
        // The first row is copied into the tiles already in tileGrid[0]; later rows store newTiles
        // itself.
        if (board.gridCount == 0) {
            for (int temp = 0; temp < 5; ++temp) {
                board.tileGrid[0][temp].setCellWithFlags(newTiles[temp].row, newTiles[temp].col, newTiles[temp].flags);
            }
            ++board.gridCount;
            return;
        } 
        // Only the last stored row is compared, so a repeat of an older row is still stored.
        if (board.gridCount > 0) {
            int inits = 0;
            for (int temp = 0; temp < board.tileGrid[0].length; ++temp) {
                if (board.tileGrid[board.gridCount - 1][temp].row == newTiles[temp].row
                        && board.tileGrid[board.gridCount - 1][temp].col == newTiles[temp].col
                        && board.tileGrid[board.gridCount - 1][temp].flags == newTiles[temp].flags) {
                    ++inits;
                }
            }
            if (inits != board.tileGrid[0].length) {
                board.tileGrid[board.gridCount] = newTiles;
                ++board.gridCount;
            }
        }
    }
    
    // Removes the tile matching toBeRemoved and the one after it, then drops the two from the sorted copy.
    private static Tile[] slideOutSingle(Tile[] tile, Tile toBeRemoved) {
        Tile[] origin = new Tile[tile.length];
        Tile[] copy = new Tile[tile.length - 2];
        for (byte temp = 0; temp < origin.length; temp++) {
            origin[temp] = new Tile();
            if (temp < origin.length - 2) {
                copy[temp] = new Tile();
            }
            origin[temp].setCell(tile[temp].row, tile[temp].col);
        }
        Tile prefer = new Tile();
        prefer.setCell(toBeRemoved.row, toBeRemoved.col);
        // Input must be sorted so that the twin of the matching tile sits right after it; only the
        // first match is used.
        byte toBeHandled0 = -1;
        for (byte temp = 0; temp < origin.length; ++temp) {
            if (origin[temp].row == prefer.row && origin[temp].col == prefer.col) {
                toBeHandled0 = temp;
                break;
            }
        }
        for (byte temp = 0; temp < origin.length; temp++) {
            if (temp == toBeHandled0
                    || temp == toBeHandled0 + 1) {
                // (10, 10) sorts after every tile whose row is below 10, so both marked tiles end
                // up last and are cut off by the shorter copy. Example: removing (1,5) from
                // (0,1),(1,5),(1,5),(2,3) leaves (0,1),(2,3).
                origin[temp].setCell(10, 10);
            }
        }
        sortByA(origin, origin.length);
        for (byte temp = 0; temp < copy.length; temp++) {
            copy[temp].setCell(origin[temp].row, origin[temp].col);
        }
        return copy;
    }
    
    /**
     * Like slideOutSingle, but takes the first match and the two tiles after it, which sorted input
     * holds when there are three equal tiles; the result is three shorter.
     */
    private static Tile[] slideOutTriple(Tile[] tile, Tile toBeRemoved) {
        Tile[] origin = new Tile[tile.length];
        Tile[] copy = new Tile[tile.length - 3];
        for (byte temp = 0; temp < origin.length; temp++) {
            origin[temp] = new Tile();
            if (temp < origin.length - 3) {
                copy[temp] = new Tile();
            }
            origin[temp].setCell(tile[temp].row, tile[temp].col);
        }
        Tile prefer = new Tile();
        prefer.setCell(toBeRemoved.row, toBeRemoved.col);
        byte toBeHandled0 = -1;
        for (byte temp = 0; temp < origin.length; ++temp) {
            if (origin[temp].row == prefer.row && origin[temp].col == prefer.col) {
                toBeHandled0 = temp;
                break;
            }
        }
        // Fewer than three copies there (a pair took two of four) fail the route: (-1, -1) sorts
        // first and starts no run, and the length is kept, so later calls never empty the array.
        if (toBeHandled0 == -1 || toBeHandled0 + 2 >= origin.length
                || origin[toBeHandled0 + 2].row != prefer.row || origin[toBeHandled0 + 2].col != prefer.col) {
            origin[0].setCell(-1, -1);
            return origin;
        }
        for (byte temp = 0; temp < origin.length; temp++) {
            if (temp == toBeHandled0
                    || temp == toBeHandled0 + 1
                    || temp == toBeHandled0 + 2) {
                origin[temp].setCell(10, 10);
            }
        }
        sortByA(origin, origin.length);
        for (byte temp = 0; temp < copy.length; temp++) {
            copy[temp].setCell(origin[temp].row, origin[temp].col);
        }
        return copy;
    }
    
    /**
     * Removes the three-tile group of each shape tile picked by rule, using the same numbering as
     * buildMoves. A count of 4 removes all four whatever rule is; other rules and counts return a
     * plain copy.
     */
    private Tile[] applyRule(Tile[] tile, int rule) {
        Tile[] after = new Tile[tile.length];
        for (byte temp = 0; temp < tile.length; ++temp) {
            after[temp] = new Tile();
            after[temp].setCell(tile[temp].row, tile[temp].col);
        }
        switch (board.shapeTileCount) {
            case 1:
                switch (rule) {
                    case 0:
                        after = slideOutTriple(after, board.shapeTiles[0]);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (rule) {
                    case 0:
                        after = slideOutTriple(slideOutTriple(after, board.shapeTiles[0]), board.shapeTiles[1]);
                        break;
                    case 1:
                        after = slideOutTriple(after, board.shapeTiles[0]);
                        break;
                    case 2:
                        after = slideOutTriple(after, board.shapeTiles[1]);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (rule) {
                    case 0:
                        for (byte temp = 0; temp < board.shapeTileCount; ++temp) {
                            after = slideOutTriple(after, board.shapeTiles[temp]);
                        }
                        break;
                    case 1:
                        //0,1
                        after = slideOutTriple(slideOutTriple(after, board.shapeTiles[0]), board.shapeTiles[1]);
                        break;
                    case 2:
                        //0,2
                        after = slideOutTriple(slideOutTriple(after, board.shapeTiles[0]), board.shapeTiles[2]);
                        break;
                    case 3:
                        //1,2
                        after = slideOutTriple(slideOutTriple(after, board.shapeTiles[1]), board.shapeTiles[2]);
                        break;
                    case 4:
                        //0
                        after = slideOutTriple(after, board.shapeTiles[0]);
                        break;
                    case 5:
                        //1
                        after = slideOutTriple(after, board.shapeTiles[1]);
                        break;
                    case 6:
                        //2
                        after = slideOutTriple(after, board.shapeTiles[2]);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                for (byte temp = 0; temp < board.shapeTileCount; ++temp) {
                    after = slideOutTriple(after, board.shapeTiles[temp]);
                }
                break;
            default:
                break;
        }
        return after;
    }
    
    /**
     * Returns null when the tiles split fully into runs (recording each run
     * in gridA), otherwise a single (-1, -1) tile.
     * @param stuff
     * @return
     */
    private Tile[] checkTriple(Tile[] stuff) {
        // Every tile left must belong to a run, so the smallest one can only start one; that is
        // why the search is greedy. No tile left (every set taken) is success; one or two tiles
        // give the failure marker.
        Tile[] ret = null;
        Tile[] RET = new Tile[1];
        RET[0] = new Tile();
        RET[0].setCell(-1, -1);
        
        if(stuff == null || stuff.length == 0){
            ret = null;
        }else if(stuff.length < 3){
            ret = RET;
        }else if(stuff.length == 3){
            Tile[] copy = new Tile[stuff.length];
            for (byte temp = 0; temp < copy.length; temp++) {
                copy[temp] = new Tile();
                copy[temp].setCell(stuff[temp].row, stuff[temp].col);
            }
            // Three tiles pass only as one row with consecutive columns in order, such as
            // (2,4),(2,5),(2,6).
            if (copy[0].row == copy[1].row
                    && copy[0].row == copy[2].row
                    && copy[1].col == copy[0].col + 1
                    && copy[2].col == copy[0].col + 2) {
                ret = null;
                board.gridA[board.spareA].setCell(copy[0].row, copy[0].col);
                ++board.spareA;
            } else {
                ret = RET;
            }
        }else if(stuff.length > 3){
            Tile[] copy = new Tile[stuff.length];
            for (byte temp = 0; temp < copy.length; ++temp) {
                copy[temp] = new Tile();
                copy[temp].setCell(stuff[temp].row, stuff[temp].col);
            }
            Tile[] newTiles = new Tile[stuff.length - 3];
            for (byte temp = 0; temp < copy.length; ++temp) {
                copy[temp] = new Tile();
                if (temp < copy.length - 3) {
                    newTiles[temp] = new Tile();
                }
                copy[temp].setCell(stuff[temp].row, stuff[temp].col);
            }
            // Input must be sorted by row, then column, so copy[0] is the smallest tile.
            int inits = copy[0].row;
            int basis = copy[0].col;
            byte varyA = -1;
            byte varyB = -1;
            for (byte temp = 0; temp < copy.length; ++temp) {
                if (copy[temp].row == inits && copy[temp].col == basis + 1) {
                    varyA = temp;
                    break;
                }
            }
            for (byte temp = 0; temp < copy.length; ++temp) {
                if (copy[temp].row == inits && copy[temp].col == basis + 2) {
                    varyB = temp;
                    break;
                }
            }
            // A first row of 10 means only (10, 10) markers remain, so every real tile went into a
            // run.
            if(inits == 10){
                ret = null;
            }else if (varyA == -1 || varyB == -1 || inits == 3) {
                ret = RET;
            } else {
                // Markers sort to the end, and the recursion gets the full-length array; each call
                // takes three real tiles. Example: (0,1),(0,2),(0,2),(0,3),(0,3),(0,4) records
                // (0,1), then (0,2), then sees only markers.
                copy[0].setCell(10, 10);
                copy[varyA].setCell(10, 10);
                copy[varyB].setCell(10, 10);
                sortByA(copy, copy.length);
                for (byte temp = 0; temp < newTiles.length; ++temp) {
                    newTiles[temp].setCell(copy[temp].row, copy[temp].col);
                }
                board.gridA[board.spareA].setCell(inits, basis);
                ++board.spareA;
                return checkTriple(copy);
            }
        }
         return ret;
    }
    
    /**
     * Loads the stored decomposition at index into the hand's set groups.
     * @param index
     */
    private void loadSolution(int index) {
        // refreshCounters runs first, so the groups restart from the hand's own counts and
        // repeated loads don't pile up.
        refreshCounters();
        Tile tile = new Tile();
        for (byte temp = 0; temp < 4; temp++) {
            tile.setCellWithFlags(
                board.tileGrid[index][temp].row,
                board.tileGrid[index][temp].col,
                board.tileGrid[index][temp].flags);
            // A row of -1 marks an unused slot, which is skipped.
            if (tile.flags == 2 && tile.row != -1) {
                board.sequenceGroupTiles[board.sequenceSets].setCell(tile.row, tile.col);
                ++board.sequenceSets;
            }
            if (tile.flags == 1 && tile.row != -1) {
                board.tripleTiles[board.tripleSets].setCell(tile.row, tile.col);
                ++board.tripleSets;
            }
        }
        tile.setCellWithFlags(
            board.tileGrid[index][4].row,
            board.tileGrid[index][4].col,
            board.tileGrid[index][4].flags);
        // Slot 4 always holds the pair.
        board.pairTiles[board.orderSets].setCell(tile.row, tile.col);
        ++board.orderSets;
    }
    
    private void resetCounters() {
        // Alternative layout with no runs or triples, using all seven pair candidates as pairs;
        // needs at least seven shapeExtras and pairTiles.
        board.sequenceSets = 0;
        board.tripleSets = 0;
        board.orderSets = 7;
        for (int temp = 0; temp < 7; temp++) {
            board.pairTiles[temp].setCell(
                    board.shapeExtras[temp].row,
                    board.shapeExtras[temp].col);
        }
    }

    public final int bestScore(int step) {
        int score = 0;
        if (board.gridCount == 0 && board.shapeExtraCount == 7) {
            resetCounters();
            score = evaluate(step);
        }
        if (board.gridCount > 0 && board.gridCount < 2) {
            loadSolution(0);
            // The seven-pair layout is kept unless it scores strictly lower, so with 12 against 12
            // it stays loaded.
            if (board.shapeExtraCount == 7){
                int loadedScore = evaluate(step);
                resetCounters();
                int resetScore = evaluate(step);
                if (resetScore < loadedScore) {
                    loadSolution(0);
                }
            }
            score = evaluate(step);
        } else if(board.gridCount >= 2){
            // scoreBar is indexed by a byte, so gridCount must stay at most 127.
            int scoreBar[] = new int[board.gridCount];
            for(byte temp = 0;temp < scoreBar.length;temp++){
                loadSolution(temp);
                scoreBar[temp] = evaluate(step);
            }
            byte symbol = 0;
            int bestValue = scoreBar[0];
            for(byte temp = 0;temp < board.gridCount;temp++){
                // The strict comparison keeps the earliest of equal best scores.
                if (bestValue < scoreBar[temp]){
                    bestValue = scoreBar[temp];
                    symbol = temp;
                }
            }
            loadSolution(symbol);
            if (board.shapeExtraCount == 7){
                resetCounters();
            int resetScore = evaluate(step);
            if (resetScore < bestValue){
                loadSolution(symbol);
                }
            }
            // Scores whichever layout is loaded at this point.
            score = evaluate(step);
        }
        return score;
    }
}
