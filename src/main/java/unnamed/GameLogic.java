package unnamed;

public final class GameLogic implements ActionHandler, GameConstants {
    public static GameLogic instance;
    public static Hand state;
    public static RuleChecker levelManager;
    public static int difficulty;

    /**
     * The arguments are stored only on the first call. Later calls return the existing instance
     * unchanged until reset clears it.
     */
    public static GameLogic getInstance(Hand gameContext, int mode) {
        if (instance == null) {
            state = gameContext;
            difficulty = mode;
            instance = new GameLogic();
        }

        return instance;
    }

    /**
     * Needs state set first, which getInstance does before constructing. Every flag is cleared, so
     * a new instance starts with none.
     */
    public GameLogic() {
        levelManager = new RuleChecker(state);

        for(byte index = 0; index < state.scratchBytes.length; ++index) {
            state.scratchBytes[index] = 0;
        }

    }

    /**
     * Always returns null. The next getInstance call builds a fresh instance with new arguments.
     */
    public static GameLogic reset() {
        instance = null;
        state = null;
        levelManager = null;
        return instance;
    }

    /**
     * Detection pass: the checks fill state.scratchBytes. update skips this pass when runAllChecks
     * is false, so evaluate then works on the flags already held.
     */
    private static void tickAll() {
        levelManager.checkFourSetPair();
        levelManager.checkTripletPair();
        levelManager.checkEdgeChain();
        levelManager.checkFourPlusSingle();
        levelManager.checkSequenceSeven();
        levelManager.checkTripleSet();
        levelManager.checkShiftedTripleSet();
        levelManager.checkNoMeldTiles();
        levelManager.checkRunWithPair();
        levelManager.checkIdenticalRun();
        levelManager.checkSortedRunSequence();
        levelManager.checkRunOfThreeSteps();
        levelManager.checkFiveTiles();
        levelManager.checkEmptyHandCombo();
        levelManager.checkAllOddTiles();
        levelManager.checkMirrorPair();
        levelManager.checkSortedTriple();
        levelManager.checkSpacedRun();
        levelManager.checkParallelSets();
        levelManager.checkSplitRuns();
        levelManager.checkNoMiddleTiles();
        levelManager.checkWaitingPair();
        levelManager.checkSingleCandidate();
        levelManager.checkConcealedTriple();
        levelManager.checkDiagonalThree();
        levelManager.checkSparseGrid();
        levelManager.checkPairedRun();
        levelManager.checkDistinctSequence();
        levelManager.checkHandPattern();
        levelManager.checkNoVersion();
        levelManager.checkYFlag();
        levelManager.checkPairAlternates();
        levelManager.checkSortedRunLoose();
        levelManager.checkSingleTileSpecial();
        levelManager.checkEightCount();
        levelManager.checkSuitFourCount();
        levelManager.checkEdgeGroups();
        levelManager.checkEightMarker();
        levelManager.checkWinningTile();
        levelManager.checkSingleSuitCount();
        levelManager.checkMarkerTile();
        levelManager.checkAltMarkerTile();
        levelManager.checkNoLimits();
        levelManager.checkFourthTile();
        levelManager.checkDuplicateTiles();
        levelManager.checkTwoOrMore();
        levelManager.checkFourMarker();
        levelManager.checkNoEdgeOrTrail();
        levelManager.checkDuplicateRunsSorted();
        levelManager.checkMatchingRuns();
        levelManager.checkSpacedPairs();
        levelManager.checkSuitStreaks();
        levelManager.checkFourMarkerAlt();
        levelManager.checkOneSuitMissing();
        levelManager.checkAdjacentSuits();
        levelManager.checkMiddleRun();
        levelManager.checkSwitchShape();
    }

    /**
     * Order matters. The checks set flags, applyRules clears the excluded ones, and only then do
     * checkNoFlags and the score run, so both see the pruned set.
     */
    private void evaluate() {
        levelManager.checkCrossGrid();
        levelManager.checkSuitPattern();
        levelManager.checkSpecialShape();
        levelManager.checkCenterFlagged();
        levelManager.checkThreeOfSuit();
        levelManager.checkNineGrid();
        levelManager.checkFlaggedGrid();
        levelManager.checkLowRanks();
        levelManager.checkMidRanks();
        levelManager.checkHighRanks();
        levelManager.checkColumnLines();
        levelManager.checkFullGrid();
        levelManager.checkEmptyLowGrid();
        levelManager.checkEmptyHighGrid();
        levelManager.checkCrossSuitAlign();
        levelManager.checkSuitMismatch();
        levelManager.checkAllPositions();
        levelManager.checkSpecialPair();
        levelManager.checkTotalSum();
        levelManager.checkPlainCounts();
        levelManager.checkNoSpecialGroup();
        levelManager.checkStateFlag();
        levelManager.checkLeftTrail();
        levelManager.checkRightTrail();
        applyRules();
        levelManager.checkNoFlags();
        int score = 0;

        // A flag counts once, whatever its nonzero value. The last index (faStrings.length - 1)
        // never scores. FanTable.values needs an entry for every flag index.
        for(byte index = 0; index < state.scratchBytes.length; ++index) {
            if (state.scratchBytes[index] != 0 && index != GameCanvas.faStrings.length - 1) {
                score += FanTable.values[index];
            }
        }

        // difficulty acts as the minimum score: below it, waiting is forced false.
        if (score < difficulty) {
            state.waiting = false;
        }

        // Tiers: under 24 gives 1, 24 to 63 gives 3, and 64 or more gives 5. For example, score 30
        // gives 3. Not waiting always gives 0.
        if (state.waiting) {
            if (score < 24) {
                state.spareInt = 1;
            } else if (score >= 24 && score < 64) {
                state.spareInt = 3;
            } else {
                state.spareInt = 5;
            }
        } else {
            state.spareInt = 0;
        }

        levelManager.checkPositiveCount();
    }

    /**
     * Returns waiting as evaluate left it, which may have been cleared for a low score.
     */
    public final boolean update(boolean runAllChecks) {
        if (runAllChecks) {
            tickAll();
        }

        this.evaluate();
        return state.waiting;
    }

    // Clears flags that are excluded when another flag is set.
    private static void applyRules() {
        // Blocks run top to bottom and fire only on a value of exactly 1. A flag cleared by an
        // earlier block therefore no longer clears others. For example, when 6 is set, 19 is
        // cleared first and its own block is skipped.
        if (state.scratchBytes[1] == 1) {
            state.scratchBytes[60] = 0;
            state.scratchBytes[61] = 0;
            state.scratchBytes[38] = 0;
            state.scratchBytes[53] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[15] = 0;
            state.scratchBytes[9] = 0;
        }

        if (state.scratchBytes[2] == 1) {
            state.scratchBytes[10] = 0;
            state.scratchBytes[54] = 0;
            state.scratchBytes[59] = 0;
            state.scratchBytes[10] = 0;
        }

        if (state.scratchBytes[4] == 1) {
            state.scratchBytes[22] = 0;
            state.scratchBytes[62] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[76] = 0;
            state.scratchBytes[72] = 0;
            state.scratchBytes[55] = 0;
        }

        if (state.scratchBytes[5] == 1) {
            state.scratchBytes[79] = 0;
            state.scratchBytes[53] = 0;
            state.scratchBytes[57] = 0;
            state.scratchBytes[74] = 0;
        }

        if (state.scratchBytes[6] == 1) {
            state.scratchBytes[22] = 0;
            state.scratchBytes[62] = 0;
            state.scratchBytes[79] = 0;
            state.scratchBytes[19] = 0;
            state.scratchBytes[23] = 0;
            state.scratchBytes[63] = 0;
            state.scratchBytes[76] = 0;
            state.scratchBytes[77] = 0;
            state.scratchBytes[78] = 0;
            state.scratchBytes[71] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[12] = 0;
            state.scratchBytes[8] = 0;
            state.scratchBytes[15] = 0;
            state.scratchBytes[18] = 0;
            state.scratchBytes[24] = 0;
            state.scratchBytes[21] = 0;
            state.scratchBytes[32] = 0;
            state.scratchBytes[33] = 0;
            state.scratchBytes[42] = 0;
            state.scratchBytes[53] = 0;
            state.scratchBytes[65] = 0;
            state.scratchBytes[66] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[30] = 0;
            state.scratchBytes[16] = 0;
        }

        if (state.scratchBytes[7] == 1) {
            state.scratchBytes[51] = 0;
            state.scratchBytes[62] = 0;
            state.scratchBytes[79] = 0;
            state.scratchBytes[55] = 0;
        }

        if (state.scratchBytes[8] == 1) {
            state.scratchBytes[53] = 0;
            state.scratchBytes[55] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[76] = 0;
            state.scratchBytes[77] = 0;
            state.scratchBytes[78] = 0;
            state.scratchBytes[18] = 0;
        }

        if (state.scratchBytes[9] == 1) {
            state.scratchBytes[38] = 0;
            state.scratchBytes[73] = 0;
        }

        if (state.scratchBytes[10] == 1) {
            state.scratchBytes[54] = 0;
            state.scratchBytes[59] = 0;
        }

        if (state.scratchBytes[11] == 1) {
            state.scratchBytes[53] = 0;
            state.scratchBytes[55] = 0;
            state.scratchBytes[73] = 0;
        }

        if (state.scratchBytes[12] == 1) {
            state.scratchBytes[23] = 0;
            state.scratchBytes[62] = 0;
            state.scratchBytes[53] = 0;
            state.scratchBytes[77] = 0;
            state.scratchBytes[78] = 0;
            state.scratchBytes[33] = 0;
            state.scratchBytes[66] = 0;
        }

        if (state.scratchBytes[13] == 1) {
            state.scratchBytes[63] = 0;
            state.scratchBytes[19] = 0;
            state.scratchBytes[22] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[72] = 0;
            state.scratchBytes[23] = 0;
            state.scratchBytes[76] = 0;
        }

        if (state.scratchBytes[14] == 1) {
            state.scratchBytes[24] = 0;
            state.scratchBytes[23] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[64] = 0;
            state.scratchBytes[19] = 0;
            state.scratchBytes[33] = 0;
            state.scratchBytes[73] = 0;
        }

        if (state.scratchBytes[15] == 1) {
            state.scratchBytes[23] = 0;
            state.scratchBytes[24] = 0;
            state.scratchBytes[53] = 0;
            state.scratchBytes[77] = 0;
            state.scratchBytes[78] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[30] = 0;
        }

        if (state.scratchBytes[16] == 1) {
            state.scratchBytes[30] = 0;
            state.scratchBytes[33] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[71] = 0;
            state.scratchBytes[72] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[28] = 0;
        }

        if (state.scratchBytes[17] == 1) {
            state.scratchBytes[57] = 0;
            state.scratchBytes[74] = 0;
        }

        if (state.scratchBytes[18] == 1) {
            state.scratchBytes[53] = 0;
            state.scratchBytes[55] = 0;
            state.scratchBytes[73] = 0;
        }

        if (state.scratchBytes[19] == 1) {
            state.scratchBytes[62] = 0;
            state.scratchBytes[79] = 0;
            state.scratchBytes[12] = 0;
            state.scratchBytes[15] = 0;
            state.scratchBytes[18] = 0;
            state.scratchBytes[24] = 0;
            state.scratchBytes[21] = 0;
            state.scratchBytes[32] = 0;
            state.scratchBytes[33] = 0;
            state.scratchBytes[42] = 0;
            state.scratchBytes[53] = 0;
            state.scratchBytes[65] = 0;
            state.scratchBytes[66] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[30] = 0;
            state.scratchBytes[16] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[63] = 0;
        }

        if (state.scratchBytes[20] == 1) {
            state.scratchBytes[51] = 0;
            state.scratchBytes[62] = 0;
            state.scratchBytes[34] = 0;
        }

        if (state.scratchBytes[21] == 1) {
            state.scratchBytes[53] = 0;
            state.scratchBytes[68] = 0;
            state.scratchBytes[76] = 0;
        }

        if (state.scratchBytes[22] == 1) {
            state.scratchBytes[76] = 0;
        }

        // With both 23 and 24 set, this block clears 24 first. The 24 block below then never
        // fires, and 23 is kept.
        if (state.scratchBytes[23] == 1) {
            state.scratchBytes[24] = 0;
            state.scratchBytes[69] = 0;
            state.scratchBytes[66] = 0;
            state.scratchBytes[33] = 0;
        }

        if (state.scratchBytes[24] == 1) {
            state.scratchBytes[23] = 0;
        }

        if (state.scratchBytes[25] == 1) {
            state.scratchBytes[76] = 0;
            state.scratchBytes[36] = 0;
        }

        if (state.scratchBytes[26] == 1) {
            state.scratchBytes[68] = 0;
            state.scratchBytes[76] = 0;
            state.scratchBytes[55] = 0;
        }

        if (state.scratchBytes[27] == 1) {
            state.scratchBytes[76] = 0;
            state.scratchBytes[37] = 0;
        }

        if (state.scratchBytes[28] == 1) {
            state.scratchBytes[65] = 0;
            state.scratchBytes[66] = 0;
            state.scratchBytes[73] = 0;
            state.scratchBytes[71] = 0;
            state.scratchBytes[55] = 0;
            state.scratchBytes[72] = 0;
        }

        if (state.scratchBytes[29] == 1) {
            state.scratchBytes[70] = 0;
            state.scratchBytes[72] = 0;
            state.scratchBytes[76] = 0;
            state.scratchBytes[63] = 0;
        }

        if (state.scratchBytes[31] == 1) {
            state.scratchBytes[68] = 0;
            state.scratchBytes[76] = 0;
        }

        if (state.scratchBytes[32] == 1) {
            state.scratchBytes[65] = 0;
        }

        if (state.scratchBytes[33] == 1) {
            state.scratchBytes[66] = 0;
        }

        if (state.scratchBytes[34] == 1) {
            state.scratchBytes[51] = 0;
            state.scratchBytes[62] = 0;
        }

        if (state.scratchBytes[36] == 1) {
            state.scratchBytes[76] = 0;
        }

        if (state.scratchBytes[37] == 1) {
            state.scratchBytes[76] = 0;
        }

        // 73 is treated as a count here, not a switch: it is reduced by 3 and clamped at 0, so 5
        // becomes 2 and 2 becomes 0. Earlier blocks that zero 73 or 38 take effect first.
        if (state.scratchBytes[38] == 1) {
            state.scratchBytes[73] -= 3;
            if (state.scratchBytes[73] < 0) {
                state.scratchBytes[73] = 0;
            }
        }

        if (state.scratchBytes[40] == 1) {
            state.scratchBytes[75] = 0;
        }

        if (state.scratchBytes[41] == 1) {
            state.scratchBytes[70] = 0;
            state.scratchBytes[66] = 0;
        }

        if (state.scratchBytes[44] == 1) {
            state.scratchBytes[80] = 0;
        }

        if (state.scratchBytes[46] == 1) {
            state.scratchBytes[80] = 0;
        }

        if (state.scratchBytes[47] == 1) {
            state.scratchBytes[58] = 0;
        }

        if (state.scratchBytes[52] == 1) {
            state.scratchBytes[79] = 0;
        }

        if (state.scratchBytes[48] == 1) {
            state.scratchBytes[66] = 0;
        }

        // Reached only if 69 survived the blocks above; 6, 13, 14, 15, 16, 19 and 23 all clear it.
        if (state.scratchBytes[69] == 1) {
            state.scratchBytes[71] = 0;
        }

        if (state.scratchBytes[56] == 1) {
            state.scratchBytes[80] = 0;
        }

        // 63 may already be cleared by 6, 13, 19 or 29, and 68 by 21, 26 or 31. In that case these
        // blocks do nothing.
        if (state.scratchBytes[63] == 1) {
            state.scratchBytes[76] = 0;
        }

        if (state.scratchBytes[68] == 1) {
            state.scratchBytes[76] = 0;
        }

        // 77 is handled before 78, so when both are set, 78 is cleared and its block below does
        // nothing.
        if (state.scratchBytes[77] == 1) {
            state.scratchBytes[79] = 0;
            state.scratchBytes[78] = 0;
        }

        if (state.scratchBytes[78] == 1) {
            state.scratchBytes[79] = 0;
        }

    }
}
