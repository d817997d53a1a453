package unnamed;

/**
 * Splits the given tiles into one pair candidate, the shape triples picked by a route and runs,
 * stores each split as a row of hand.decompositions, and loads the best-scoring one back into the hand.
 */
public final class PuzzleSolver implements ActionHandler, GameConstants {
    public Hand hand;

    public PuzzleSolver(Hand owner) {
        hand = owner;
    }
    
    /**
     * Sorts the first length tiles by row, then by column.
     */
    public static void sortByRow(Tile[] tiles, int length){
        // Exchange sort over the first length entries only; later entries are never touched.
        for(int i=0;i<length;i++){
            for(int j=i+1;j<length;j++){
                if(tiles[i].row>tiles[j].row){
                    Tile swap=tiles[i];
			   	    tiles[i]=tiles[j];
			   		tiles[j]=swap;
                }else if (tiles[i].row==tiles[j].row&&tiles[i].col>tiles[j].col) {
                    Tile swap=tiles[i];
			   	    tiles[i]=tiles[j];
			   		tiles[j]=swap;
                }
            }
        }
    }
    
    /**
     * Sorts the first length tiles by column, then by row.
     */
    public static void sortByCol(Tile[] tiles, int length){
        for(int i=0;i<length;i++){
            for(int j=i+1;j<length;j++){
                if(tiles[i].col>tiles[j].col){
                    Tile swap=tiles[i];
			   	    tiles[i]=tiles[j];
			   		tiles[j]=swap;
                }else if(tiles[i].col==tiles[j].col&&tiles[i].row>tiles[j].row) {
                    Tile swap=tiles[i];
			   	    tiles[i]=tiles[j];
			   		tiles[j]=swap;
                }
            }
        }
    }
    
    /**
     * hand.complete is replaced by the scorer's result. Every call, including each one made by
     * evaluate, runs the detection pass (update(true)), even when the previous result was false.
     */
    public final void runScorer(int minScore) {
        CommandFactory.create(MahjongTable.ruleType);
        hand.scorer = null;
        hand.scorer = CommandFactory.create(MahjongTable.ruleType, hand, minScore);
        hand.complete = hand.scorer.update(true);
    }

    /**
     * Drops the scorer built by runScorer and pauses briefly after requesting a collection; an
     * interrupt during the pause is only printed.
     */
    public final void collectGarbage() {
        hand.scorer = null;
        CommandFactory.create(MahjongTable.ruleType);
        System.gc();
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
                   
    private void refreshCounters() {
        // For non-negative counts, the shift divides by four: 9 exposed tiles give 2 quads.
        hand.exposedQuads = hand.exposedCount >> 2;
        hand.closedQuads = hand.closedCount >> 2;
        // A sequenceCount of 7 gives 2 sets; the remainder is dropped.
        hand.sequenceSets = hand.sequenceCount / 3;
        hand.tripleSets = hand.tripletCount / 3;
        // The pair list starts empty here, and loadSolution appends the pair afterwards.
        hand.pairSets = 0;
        hand.initHeads(hand.exposedQuads, hand.exposedQuadHeads, hand.exposedTiles);
        hand.initHeads(hand.closedQuads, hand.closedQuadHeads, hand.closedSets);
        hand.initHeads(hand.sequenceSets, hand.sequenceHeads, hand.sequenceTiles);
        hand.initHeads(hand.tripleSets, hand.tripletHeads, hand.tripletTiles);
    }
    
    /**
     * Scores the hand after runScorer(minScore): each nonzero byte in fanFlags times its FanTable.values
     * weight. idx is a byte, so fanFlags may hold at most 127 entries.
     */
    private int evaluate(int minScore) {
        int score = 0;
        runScorer(minScore);
        // Slot 81 is not scored.
        for (byte idx = 0; idx < hand.fanFlags.length; ++idx) {
            if (hand.fanFlags[idx] != 0 && idx != 81) {
                score += FanTable.values[idx] * hand.fanFlags[idx];
            }
        }
        collectGarbage();
        return score;
    }
    
    /**
     * Tries every pair candidate with every route over the shape tiles and
     * records each decomposition that leaves only runs.
     * @param tiles
     */
    public final void search(Tile[] tiles) {
        Tile[] splitFailure = null;
        // Each entry of pairCandidates, and every route is tried for it on a fresh copy;
        // tiles itself is never changed.
        for (byte pairIndex = 0; pairIndex < hand.pairCandidateCount; pairIndex++) {
            Tile[] filteredTiles;
            Tile[] routeTiles;
            boolean routesDone = false;
            int route = 0;
            // Routes count up from 0 until allRoutesTried reports them exhausted; shapeTileCount
            // must be 0 to 4, or this loop never ends.
            while(!routesDone){
                filteredTiles = removePair(copyCells(tiles), hand.pairCandidates[pairIndex]);
                routeTiles = applyRoute(filteredTiles, route);
                hand.runHeadCount = 0;//runHeadCount为splitIntoRuns函数所使用的计数器，每次调用splitIntoRuns之前必须重置
                // Null means the rest split fully into runs, recorded in runHeads; any other result
                // discards the route.
                if ((splitFailure = splitIntoRuns(routeTiles)) == null) {
                    recordSplit(pairIndex, route);
                }
                ++route;
                routesDone = allRoutesTried(route);
            }
        }
    }
    
    private static Tile[] copyCells(Tile[] tile) {
        Tile[] copy = new Tile[tile.length];
        for (byte i = 0; i < tile.length; ++i) {
            copy[i] = new Tile();
            copy[i].setCell(tile[i].row, tile[i].col);
        }
        return copy;
    }
    
    /**
     * Whether all routes for the current shape tile count have been tried.
     */
    private boolean allRoutesTried(int routes) {
        // Routes per shape tile count: 4 gives 1, 3 gives 8, 2 gives 4, 1 gives 2, 0 gives 1. For
        // counts 1 to 3 the last route removes no shape tiles. Count 4 only tries removing all
        // four.
        boolean end = false;
        if (hand.shapeTileCount == 4) {
            end = true;
        } else if (hand.shapeTileCount == 3) {
            if (routes == 8) {
                end = true;
            }
        } else if (hand.shapeTileCount == 2) {
            if (routes == 4) {
                end = true;
            }
        } else if (hand.shapeTileCount == 1) {
            if (routes == 2) {
                end = true;
            }
        } else if (hand.shapeTileCount == 0) {
            end = true;
        }
        return end;
    }
    
    /**
     * Builds the found runs, the shape tiles used by the route and the pair
     * candidate into a row of decompositions, unless it repeats the last stored row.
     * @param pairIndex
     * @param route
     */
    private void recordSplit(int pairIndex, int route) {
        // Row layout: slots 0 to runHeadCount-1 hold run starts (flag 2), slots runHeadCount to 3 hold the
        // route's shape tiles (flag 1, or (-1, -1) when unused), and slot 4 holds the pair (flag
        // 3).
        Tile[] tileUsed = new Tile[hand.shapeTiles.length];
        Tile[] newTiles = new Tile[5];
        for (byte i = 0; i < hand.shapeTiles.length; ++i) {
            tileUsed[i] = new Tile();
            tileUsed[i].setCell(-1, -1);
        }
        for (byte i = 0; i < newTiles.length; ++i) {
            newTiles[i] = new Tile();
            newTiles[i].setCell(-1, -1);
        }
        if (hand.shapeTileCount == 4) {
            for (byte i = 0; i < 4; ++i) {
                tileUsed[i].setCell(hand.shapeTiles[i].row, hand.shapeTiles[i].col);
            }
        } else if (hand.shapeTileCount == 3) {
            // Route numbers match applyRoute: 0 uses all three, 1 to 3 use two, 4 to 6 use one, and
            // 7 uses none.
            switch (route) {
                case 0:
                    //0,1,2
                    for (byte i = 0; i < 3; ++i) {
                        tileUsed[i].setCell(hand.shapeTiles[i].row, hand.shapeTiles[i].col);
                    }
                    break;
                case 1:
                    //0,1
                    tileUsed[0].setCell(hand.shapeTiles[0].row, hand.shapeTiles[0].col);
                    tileUsed[1].setCell(hand.shapeTiles[1].row, hand.shapeTiles[1].col);
                    break;
                case 2:
                    //0,2
                    tileUsed[0].setCell(hand.shapeTiles[0].row, hand.shapeTiles[0].col);
                    tileUsed[1].setCell(hand.shapeTiles[2].row, hand.shapeTiles[2].col);
                    break;
                case 3:
                    //1,2
                    tileUsed[0].setCell(hand.shapeTiles[1].row, hand.shapeTiles[1].col);
                    tileUsed[1].setCell(hand.shapeTiles[2].row, hand.shapeTiles[2].col);
                    break;
                case 4:
                    //0
                    tileUsed[0].setCell(hand.shapeTiles[0].row, hand.shapeTiles[0].col);
                    break;
                case 5:
                    //1
                    tileUsed[0].setCell(hand.shapeTiles[1].row, hand.shapeTiles[1].col);
                    break;
                case 6:
                    //2
                    tileUsed[0].setCell(hand.shapeTiles[2].row, hand.shapeTiles[2].col);
                    break;
                default:
                    break;
            }
        } else if (hand.shapeTileCount == 2) {
            switch (route) {
                case 0:
                    //0,1
                    for (byte i = 0; i < 2; ++i) {
                        tileUsed[i].setCell(hand.shapeTiles[i].row, hand.shapeTiles[i].col);
                    }
                    break;
                case 1:
                    //0
                    tileUsed[0].setCell(hand.shapeTiles[0].row, hand.shapeTiles[0].col);
                    break;
                case 2:
                    //1
                    tileUsed[0].setCell(hand.shapeTiles[1].row, hand.shapeTiles[1].col);
                    break;
                default:
                    break;
            }
        } else if (hand.shapeTileCount == 1) {
            switch (route) {
                case 0:
                    //0
                    tileUsed[0].setCell(hand.shapeTiles[0].row, hand.shapeTiles[0].col);
                    break;
                default:
                    break;
            }
        }
        // Example: runHeadCount 2 with route 4 of three shape tiles gives two runs, shapeTiles[0], one
        // (-1, -1) slot and the pair.
        for (int i = 0; i < hand.runHeadCount; i++) {
            newTiles[i].setCellWithKind(hand.runHeads[i].row, hand.runHeads[i].col, (byte) 2);
        }
        for (int i = hand.runHeadCount; i < 4; i++) {
            newTiles[i].setCellWithKind(tileUsed[i - hand.runHeadCount].row, tileUsed[i - hand.runHeadCount].col, (byte) 1);
        }
        newTiles[4].setCellWithKind(hand.pairCandidates[pairIndex].row, hand.pairCandidates[pairIndex].col, (byte) 3);
        // The first row is copied into the tiles already in decompositions[0]; later rows store newTiles
        // itself.
        if (hand.decompositionCount == 0) {
            for (int i = 0; i < 5; ++i) {
                hand.decompositions[0][i].setCellWithKind(newTiles[i].row, newTiles[i].col, newTiles[i].groupKind);
            }
            ++hand.decompositionCount;
            return;
        } 
        // Only the last stored row is compared, so a repeat of an older row is still stored.
        if (hand.decompositionCount > 0) {
            int sameSlots = 0;
            for (int i = 0; i < hand.decompositions[0].length; ++i) {
                if (hand.decompositions[hand.decompositionCount - 1][i].row == newTiles[i].row
                        && hand.decompositions[hand.decompositionCount - 1][i].col == newTiles[i].col
                        && hand.decompositions[hand.decompositionCount - 1][i].groupKind == newTiles[i].groupKind) {
                    ++sameSlots;
                }
            }
            if (sameSlots != hand.decompositions[0].length) {
                hand.decompositions[hand.decompositionCount] = newTiles;
                ++hand.decompositionCount;
            }
        }
    }
    
    // Removes the tile matching toBeRemoved and the one after it, then drops the two from the sorted copy.
    private static Tile[] removePair(Tile[] tiles, Tile toBeRemoved) {
        Tile[] origin = new Tile[tiles.length];
        Tile[] copy = new Tile[tiles.length - 2];
        for (byte i = 0; i < origin.length; i++) {
            origin[i] = new Tile();
            if (i < origin.length - 2) {
                copy[i] = new Tile();
            }
            origin[i].setCell(tiles[i].row, tiles[i].col);
        }
        Tile target = new Tile();
        target.setCell(toBeRemoved.row, toBeRemoved.col);
        // Input must be sorted so that the twin of the matching tile sits right after it; only the
        // first match is used.
        byte matchIndex = -1;
        for (byte i = 0; i < origin.length; ++i) {
            if (origin[i].row == target.row && origin[i].col == target.col) {
                matchIndex = i;
                break;
            }
        }
        for (byte i = 0; i < origin.length; i++) {
            if (i == matchIndex
                    || i == matchIndex + 1) {
                // (10, 10) sorts after every tile whose row is below 10, so both marked tiles end
                // up last and are cut off by the shorter copy. Example: removing (1,5) from
                // (0,1),(1,5),(1,5),(2,3) leaves (0,1),(2,3).
                origin[i].setCell(10, 10);
            }
        }
        sortByRow(origin, origin.length);
        for (byte i = 0; i < copy.length; i++) {
            copy[i].setCell(origin[i].row, origin[i].col);
        }
        return copy;
    }
    
    /**
     * Like removePair, but takes the first match and the two tiles after it, which sorted input
     * holds when there are three equal tiles; the result is three shorter.
     */
    private static Tile[] removeTriple(Tile[] tiles, Tile toBeRemoved) {
        Tile[] origin = new Tile[tiles.length];
        Tile[] copy = new Tile[tiles.length - 3];
        for (byte i = 0; i < origin.length; i++) {
            origin[i] = new Tile();
            if (i < origin.length - 3) {
                copy[i] = new Tile();
            }
            origin[i].setCell(tiles[i].row, tiles[i].col);
        }
        Tile target = new Tile();
        target.setCell(toBeRemoved.row, toBeRemoved.col);
        byte matchIndex = -1;
        for (byte i = 0; i < origin.length; ++i) {
            if (origin[i].row == target.row && origin[i].col == target.col) {
                matchIndex = i;
                break;
            }
        }
        // Fewer than three copies there (a pair took two of four) fail the route: (-1, -1) sorts
        // first and starts no run, and the length is kept, so later calls never empty the array.
        if (matchIndex == -1 || matchIndex + 2 >= origin.length
                || origin[matchIndex + 2].row != target.row || origin[matchIndex + 2].col != target.col) {
            origin[0].setCell(-1, -1);
            return origin;
        }
        for (byte i = 0; i < origin.length; i++) {
            if (i == matchIndex
                    || i == matchIndex + 1
                    || i == matchIndex + 2) {
                origin[i].setCell(10, 10);
            }
        }
        sortByRow(origin, origin.length);
        for (byte i = 0; i < copy.length; i++) {
            copy[i].setCell(origin[i].row, origin[i].col);
        }
        return copy;
    }
    
    /**
     * Removes the three-tile group of each shape tile picked by route, using the same numbering as
     * recordSplit. A count of 4 removes all four whatever route is; other routes and counts return a
     * plain copy.
     */
    private Tile[] applyRoute(Tile[] tiles, int route) {
        Tile[] after = new Tile[tiles.length];
        for (byte i = 0; i < tiles.length; ++i) {
            after[i] = new Tile();
            after[i].setCell(tiles[i].row, tiles[i].col);
        }
        switch (hand.shapeTileCount) {
            case 1:
                switch (route) {
                    case 0:
                        after = removeTriple(after, hand.shapeTiles[0]);
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (route) {
                    case 0:
                        after = removeTriple(removeTriple(after, hand.shapeTiles[0]), hand.shapeTiles[1]);
                        break;
                    case 1:
                        after = removeTriple(after, hand.shapeTiles[0]);
                        break;
                    case 2:
                        after = removeTriple(after, hand.shapeTiles[1]);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (route) {
                    case 0:
                        for (byte i = 0; i < hand.shapeTileCount; ++i) {
                            after = removeTriple(after, hand.shapeTiles[i]);
                        }
                        break;
                    case 1:
                        //0,1
                        after = removeTriple(removeTriple(after, hand.shapeTiles[0]), hand.shapeTiles[1]);
                        break;
                    case 2:
                        //0,2
                        after = removeTriple(removeTriple(after, hand.shapeTiles[0]), hand.shapeTiles[2]);
                        break;
                    case 3:
                        //1,2
                        after = removeTriple(removeTriple(after, hand.shapeTiles[1]), hand.shapeTiles[2]);
                        break;
                    case 4:
                        //0
                        after = removeTriple(after, hand.shapeTiles[0]);
                        break;
                    case 5:
                        //1
                        after = removeTriple(after, hand.shapeTiles[1]);
                        break;
                    case 6:
                        //2
                        after = removeTriple(after, hand.shapeTiles[2]);
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                for (byte i = 0; i < hand.shapeTileCount; ++i) {
                    after = removeTriple(after, hand.shapeTiles[i]);
                }
                break;
            default:
                break;
        }
        return after;
    }
    
    /**
     * Returns null when the tiles split fully into runs (recording each run
     * in runHeads), otherwise a single (-1, -1) tile.
     * @param tiles
     * @return
     */
    private Tile[] splitIntoRuns(Tile[] tiles) {
        // Every tile left must belong to a run, so the smallest one can only start one; that is
        // why the search is greedy. No tile left (every set taken) is success; one or two tiles
        // give the failure marker.
        Tile[] ret = null;
        Tile[] failure = new Tile[1];
        failure[0] = new Tile();
        failure[0].setCell(-1, -1);
        
        if(tiles == null || tiles.length == 0){
            ret = null;
        }else if(tiles.length < 3){
            ret = failure;
        }else if(tiles.length == 3){
            Tile[] copy = new Tile[tiles.length];
            for (byte i = 0; i < copy.length; i++) {
                copy[i] = new Tile();
                copy[i].setCell(tiles[i].row, tiles[i].col);
            }
            // Three tiles pass only as one row with consecutive columns in order, such as
            // (2,4),(2,5),(2,6).
            if (copy[0].row == copy[1].row
                    && copy[0].row == copy[2].row
                    && copy[1].col == copy[0].col + 1
                    && copy[2].col == copy[0].col + 2) {
                ret = null;
                hand.runHeads[hand.runHeadCount].setCell(copy[0].row, copy[0].col);
                ++hand.runHeadCount;
            } else {
                ret = failure;
            }
        }else if(tiles.length > 3){
            Tile[] copy = new Tile[tiles.length];
            for (byte i = 0; i < copy.length; ++i) {
                copy[i] = new Tile();
                copy[i].setCell(tiles[i].row, tiles[i].col);
            }
            Tile[] newTiles = new Tile[tiles.length - 3];
            for (byte i = 0; i < copy.length; ++i) {
                copy[i] = new Tile();
                if (i < copy.length - 3) {
                    newTiles[i] = new Tile();
                }
                copy[i].setCell(tiles[i].row, tiles[i].col);
            }
            // Input must be sorted by row, then column, so copy[0] is the smallest tile.
            int startRow = copy[0].row;
            int startCol = copy[0].col;
            byte secondIndex = -1;
            byte thirdIndex = -1;
            for (byte i = 0; i < copy.length; ++i) {
                if (copy[i].row == startRow && copy[i].col == startCol + 1) {
                    secondIndex = i;
                    break;
                }
            }
            for (byte i = 0; i < copy.length; ++i) {
                if (copy[i].row == startRow && copy[i].col == startCol + 2) {
                    thirdIndex = i;
                    break;
                }
            }
            // A first row of 10 means only (10, 10) markers remain, so every real tile went into a
            // run.
            if(startRow == 10){
                ret = null;
            }else if (secondIndex == -1 || thirdIndex == -1 || startRow == 3) {
                ret = failure;
            } else {
                // Markers sort to the end, and the recursion gets the full-length array; each call
                // takes three real tiles. Example: (0,1),(0,2),(0,2),(0,3),(0,3),(0,4) records
                // (0,1), then (0,2), then sees only markers.
                copy[0].setCell(10, 10);
                copy[secondIndex].setCell(10, 10);
                copy[thirdIndex].setCell(10, 10);
                sortByRow(copy, copy.length);
                for (byte i = 0; i < newTiles.length; ++i) {
                    newTiles[i].setCell(copy[i].row, copy[i].col);
                }
                hand.runHeads[hand.runHeadCount].setCell(startRow, startCol);
                ++hand.runHeadCount;
                return splitIntoRuns(copy);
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
        for (byte i = 0; i < 4; i++) {
            tile.setCellWithKind(
                hand.decompositions[index][i].row,
                hand.decompositions[index][i].col,
                hand.decompositions[index][i].groupKind);
            // A row of -1 marks an unused slot, which is skipped.
            if (tile.groupKind == 2 && tile.row != -1) {
                hand.sequenceHeads[hand.sequenceSets].setCell(tile.row, tile.col);
                ++hand.sequenceSets;
            }
            if (tile.groupKind == 1 && tile.row != -1) {
                hand.tripletHeads[hand.tripleSets].setCell(tile.row, tile.col);
                ++hand.tripleSets;
            }
        }
        tile.setCellWithKind(
            hand.decompositions[index][4].row,
            hand.decompositions[index][4].col,
            hand.decompositions[index][4].groupKind);
        // Slot 4 always holds the pair.
        hand.pairHeads[hand.pairSets].setCell(tile.row, tile.col);
        ++hand.pairSets;
    }
    
    private void loadSevenPairs() {
        // Alternative layout with no runs or triples, using all seven pair candidates as pairs;
        // needs at least seven pairCandidates and pairHeads.
        hand.sequenceSets = 0;
        hand.tripleSets = 0;
        hand.pairSets = 7;
        for (int i = 0; i < 7; i++) {
            hand.pairHeads[i].setCell(
                    hand.pairCandidates[i].row,
                    hand.pairCandidates[i].col);
        }
    }

    public final int bestScore(int minScore) {
        int score = 0;
        if (hand.decompositionCount == 0 && hand.pairCandidateCount == 7) {
            loadSevenPairs();
            score = evaluate(minScore);
        }
        if (hand.decompositionCount > 0 && hand.decompositionCount < 2) {
            loadSolution(0);
            // The seven-pair layout is kept unless it scores strictly lower, so with 12 against 12
            // it stays loaded.
            if (hand.pairCandidateCount == 7){
                int loadedScore = evaluate(minScore);
                loadSevenPairs();
                int sevenPairsScore = evaluate(minScore);
                if (sevenPairsScore < loadedScore) {
                    loadSolution(0);
                }
            }
            score = evaluate(minScore);
        } else if(hand.decompositionCount >= 2){
            // scores is indexed by a byte, so decompositionCount must stay at most 127.
            int scores[] = new int[hand.decompositionCount];
            for(byte i = 0;i < scores.length;i++){
                loadSolution(i);
                scores[i] = evaluate(minScore);
            }
            byte bestIndex = 0;
            int bestValue = scores[0];
            for(byte i = 0;i < hand.decompositionCount;i++){
                // The strict comparison keeps the earliest of equal best scores.
                if (bestValue < scores[i]){
                    bestValue = scores[i];
                    bestIndex = i;
                }
            }
            loadSolution(bestIndex);
            if (hand.pairCandidateCount == 7){
                loadSevenPairs();
            int sevenPairsScore = evaluate(minScore);
            if (sevenPairsScore < bestValue){
                loadSolution(bestIndex);
                }
            }
            // Scores whichever layout is loaded at this point.
            score = evaluate(minScore);
        }
        return score;
    }
}
