package unnamed;

public final class MoveChooser implements ActionHandler{
    public int mode;
    public int[] weights;
    public Tile[] candidates;
    public Tile[] cells;
    
    public MoveChooser(int ignored) {
    }

    public final void insertCandidate(Hand hand, Tile candidate) {
        // Adds candidate, sorts all handSize + 1 tiles, keeps the first handSize in the hand and
        // makes the last one pending; tile objects are shared with the hand, not copied.
        candidates = new Tile[hand.handSize + 1];
        for (byte temp = 0; temp < candidates.length; ++temp) {
            candidates[temp] = new Tile();
        }
        //The original array copy.
        for (int temp = 0; temp < hand.handSize; ++temp) {
            candidates[temp] = hand.handTiles[temp];
        }
        
        candidates[hand.handSize] = candidate;
        PuzzleSolver.sortByA(candidates, hand.handSize + 1);
        for (int temp = 0; temp < hand.handSize; ++temp) {
            hand.handTiles[temp] = candidates[temp];
        }
        hand.pendingTile = candidates[hand.handSize];
        
        setCells(candidates);
        computeWeights();
    }
    
    private void setCells(Tile[] newTiles) {
        cells = new Tile[newTiles.length];
        weights = new int[newTiles.length];
        for (byte temp = 0; temp < newTiles.length; temp++) {
            cells[temp] = new Tile();
            weights[temp] = 1;
        }
        cells = newTiles;
    }
    
    private void computeWeights() {
        // Only neighbours in sorted order are compared: equal tiles add 5 each, the next column
        // adds 4 and a column gap of 2 adds 3. Row 3 gets no run bonus, and each row 3 tile loses
        // 1. Example: (0,1),(0,1),(0,2) weigh 6, 10, 5.
        for (byte temp = 1; temp < cells.length; temp++) {
            if (cells[temp - 1].row == cells[temp].row
                    && cells[temp - 1].col == cells[temp].col) {
                weights[temp - 1] += 5;
                weights[temp] += 5;
            }
            if (cells[temp - 1].row == cells[temp].row
                    && cells[temp - 1].row != 3
                    && cells[temp].col == cells[temp - 1].col + 1) {
                weights[temp - 1] += 4;
                weights[temp] += 4;
            }
            if (cells[temp - 1].row == cells[temp].row
                    && cells[temp - 1].row != 3
                    && cells[temp].col == cells[temp - 1].col + 2) {
                weights[temp - 1] += 3;
                weights[temp]+= 3;
            }
            if(cells[temp].row == 3){
                weights[temp]--;
            }
        }
        if(cells[0].row == 3){
            weights[0]--;
        }
    }
    
    public final int pickBest() {
        // The lowest weight wins, and <= lets a later tie win. cells is cleared, so the next pick
        // needs insertCandidate again.
        byte selected = 0;
        for (byte temp = 0; temp < weights.length; temp++) {
            if (weights[temp] <= weights[selected]) {
                selected = temp;
            }
        }
        cells = null;
        return selected;
    }
    
    public final boolean canMove(Tile moves, Hand hand) {
        // Mode 0 maps columns 0/3/6 to chow slot 4, 1/4/7 to 2 and 2/5/8 to 0; chowPos is set only
        // when this returns true. Other modes and columns give false.
        if (mode == 2) {
            return false;
        }
        if (mode == 0) {
            if (moves.col == 0 || moves.col == 3 || moves.col == 6) {
                if (hand.chowOptions[4] != -1) {
                    hand.chowPos = 4;
                    return true;
                }
                return false;
            }
            if (moves.col == 1 || moves.col == 4 || moves.col == 7) {
                if (hand.chowOptions[2] != -1) {
                    hand.chowPos = 2;
                    return true;
                }
                return false;
            }
            if (moves.col == 2 || moves.col == 5 || moves.col == 8) {
                if (hand.chowOptions[0] != -1) {
                    hand.chowPos = 0;
                    return true;
                }
                return false;
            }
        }
        return false;
    }
    
    public static boolean rollChance(int count) {
        int holder = 0;
        boolean BooLet = false;
        // Counts 1 to 6 map to thresholds 20 to 100; any other count leaves 0, so only a roll of 0
        // or less passes. A roll equal to the threshold passes.
        switch (count) {
            default:
                break;
            case 1:
                holder = 20;
                break;
            case 2:
                holder = 30;
                break;
            case 3:
                holder = 40;
                break;
            case 4:
                holder= 60;
                break;
            case 5:
                holder = 80;
                break;
            case 6:
                holder = 100;
                break;
        }
        if (GameCanvas.randomBelow(100) <= holder) {
            BooLet = true;
        } else {
            BooLet = false;
        }
        return BooLet;
    }
}
