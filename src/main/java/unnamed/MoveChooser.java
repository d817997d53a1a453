/*
 * Merges an incoming tile into a hand in row-then-column order, weights every tile by how it links
 * to its sorted neighbours, and returns the index of the least-linked one. insertCandidate must
 * run before pickBest, because it fills sortedTiles and weights, which pickBest then reads.
 * chooseChow picks a chow slot from the discard's column according to chowMode. rollChance is a
 * separate level-based random test.
 */
package unnamed;

public final class MoveChooser implements ActionHandler{
    public int chowMode;
    public int[] weights;
    public Tile[] candidates;
    public Tile[] sortedTiles;
    
    /**
     * The argument is unused, so every array stays null and chowMode stays 0 until set.
     */
    public MoveChooser(int ignored) {
    }

    public final void insertCandidate(Hand hand, Tile candidate) {
        candidates = new Tile[hand.handSize + 1];
        for (byte i = 0; i < candidates.length; ++i) {
            candidates[i] = new Tile();
        }
        //The original array copy.
        for (int i = 0; i < hand.handSize; ++i) {
            candidates[i] = hand.handTiles[i];
        }
        
        // The candidate goes last and the sort moves it into place. The first handSize sorted
        // tiles go back into the hand and the highest-sorted one becomes pendingTile, which can be
        // a former hand tile rather than the candidate.
        candidates[hand.handSize] = candidate;
        PuzzleSolver.sortByRow(candidates, hand.handSize + 1);
        for (int i = 0; i < hand.handSize; ++i) {
            hand.handTiles[i] = candidates[i];
        }
        hand.pendingTile = candidates[hand.handSize];
        
        // sortedTiles is the candidates array itself, so weight index i matches hand slot i, and
        // index handSize matches pendingTile.
        setSortedTiles(candidates);
        computeWeights();
    }
    
    private void setSortedTiles(Tile[] newTiles) {
        sortedTiles = new Tile[newTiles.length];
        // Every weight starts at 1, the base that computeWeights adds to.
        weights = new int[newTiles.length];
        for (byte i = 0; i < newTiles.length; i++) {
            sortedTiles[i] = new Tile();
            weights[i] = 1;
        }
        sortedTiles = newTiles;
    }
    
    /**
     * Only neighbours in sorted order are compared. Equal tiles add 5 each, and next-column tiles
     * in the same row add 4 each. A one-column gap adds 3 each, but row 3 never earns the last
     * two. Each row-3 tile also loses 1. Example: (0,1),(0,1),(0,2) starting at 1,1,1 ends as
     * 6,10,5.
     */
    private void computeWeights() {
        for (byte i = 1; i < sortedTiles.length; i++) {
            if (sortedTiles[i - 1].row == sortedTiles[i].row
                    && sortedTiles[i - 1].col == sortedTiles[i].col) {
                weights[i - 1] += 5;
                weights[i] += 5;
            }
            if (sortedTiles[i - 1].row == sortedTiles[i].row
                    && sortedTiles[i - 1].row != 3
                    && sortedTiles[i].col == sortedTiles[i - 1].col + 1) {
                weights[i - 1] += 4;
                weights[i] += 4;
            }
            if (sortedTiles[i - 1].row == sortedTiles[i].row
                    && sortedTiles[i - 1].row != 3
                    && sortedTiles[i].col == sortedTiles[i - 1].col + 2) {
                weights[i - 1] += 3;
                weights[i]+= 3;
            }
            if(sortedTiles[i].row == 3){
                weights[i]--;
            }
        }
        // The loop lowers only indices 1 and up, so index 0 takes its row-3 penalty here.
        if(sortedTiles[0].row == 3){
            weights[0]--;
        }
    }
    
    public final int pickBest() {
        // The lowest weight wins, and <= lets a later tie win. sortedTiles is cleared, so the next pick
        // needs insertCandidate again.
        byte selected = 0;
        for (byte i = 0; i < weights.length; i++) {
            if (weights[i] <= weights[selected]) {
                selected = i;
            }
        }
        sortedTiles = null;
        return selected;
    }
    
    public final boolean chooseChow(Tile discard, Hand hand) {
        // Mode 0 maps columns 0/3/6 to chow slot 4, 1/4/7 to 2 and 2/5/8 to 0; chowPos is set only
        // when this returns true. Other modes and columns give false.
        if (chowMode == 2) {
            return false;
        }
        if (chowMode == 0) {
            if (discard.col == 0 || discard.col == 3 || discard.col == 6) {
                if (hand.chowOptions[4] != -1) {
                    hand.chowPos = 4;
                    return true;
                }
                return false;
            }
            if (discard.col == 1 || discard.col == 4 || discard.col == 7) {
                if (hand.chowOptions[2] != -1) {
                    hand.chowPos = 2;
                    return true;
                }
                return false;
            }
            if (discard.col == 2 || discard.col == 5 || discard.col == 8) {
                if (hand.chowOptions[0] != -1) {
                    hand.chowPos = 0;
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    public static boolean rollChance(int level) {
        int threshold = 0;
        boolean passed = false;
        // Levels 1 to 6 map to thresholds 20 to 100; any other level leaves 0, so only a roll of 0
        // or less passes. A roll equal to the threshold passes.
        switch (level) {
            default:
                break;
            case 1:
                threshold = 20;
                break;
            case 2:
                threshold = 30;
                break;
            case 3:
                threshold = 40;
                break;
            case 4:
                threshold= 60;
                break;
            case 5:
                threshold = 80;
                break;
            case 6:
                threshold = 100;
                break;
        }
        if (GameCanvas.randomBelow(100) <= threshold) {
            passed = true;
        } else {
            passed = false;
        }
        return passed;
    }
}
