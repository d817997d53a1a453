/*
 * Scores a hand by running RuleChecker checks that set entries of hand.fanFlags, pruning flags
 * that other flags exclude, then summing FanTable.values for the flags left. hand, ruleChecker and
 * minScore are static and shared with the single instance, so getInstance must run before update,
 * and reset clears them before a different hand is used. update may run the detection pass first,
 * then evaluate runs its own checks, clearExcludedFlags, checkChickenHand, the scoring and
 * checkFlowerTiles in that order. The result is written back to the hand as complete and
 * shakeAmount.
 */
package unnamed;

public final class GameLogic implements ActionHandler, GameConstants {
    public static GameLogic instance;
    public static Hand hand;
    public static RuleChecker ruleChecker;
    public static int minScore;

    /**
     * Only the first call after startup or after reset uses its arguments; later calls return the
     * existing instance and ignore newHand and newMinScore, so a new hand needs reset first.
     */
    public static GameLogic getInstance(Hand newHand, int newMinScore) {
        if (instance == null) {
            hand = newHand;
            minScore = newMinScore;
            instance = new GameLogic();
        }

        return instance;
    }

    /**
     * Needs hand set first, which getInstance does before constructing. Every flag is cleared, so
     * a new instance starts with none.
     */
    public GameLogic() {
        // ruleChecker is static, so building a new instance replaces the checker that the static
        // check methods use.
        ruleChecker = new RuleChecker(hand);

        for(byte index = 0; index < hand.fanFlags.length; ++index) {
            hand.fanFlags[index] = 0;
        }

    }

    /**
     * Always returns null. minScore is not cleared and keeps its value until the next getInstance
     * creates an instance.
     */
    public static GameLogic reset() {
        instance = null;
        hand = null;
        ruleChecker = null;
        return instance;
    }

    /**
     * Detection pass: the checks fill hand.fanFlags. update skips this pass when runAllChecks
     * is false, so evaluate then works on the flags already held.
     */
    private static void runDetectionChecks() {
        // Nothing in this pass zeros the flags first; within this class only the constructor zeros
        // every flag.
        ruleChecker.checkBigFourWinds();
        ruleChecker.checkBigThreeDragons();
        ruleChecker.checkNineGates();
        ruleChecker.checkFourKongs();
        ruleChecker.checkSevenShiftedPairs();
        ruleChecker.checkLittleFourWinds();
        ruleChecker.checkLittleThreeDragons();
        ruleChecker.checkFourConcealedPungs();
        ruleChecker.checkLastTileDraw();
        ruleChecker.checkLastTileClaim();
        ruleChecker.checkTwoConcealedKongs();
        ruleChecker.checkMixedShiftedChows();
        ruleChecker.checkAllTypes();
        ruleChecker.checkMeldedHand();
        ruleChecker.checkAllEvenPungs();
        ruleChecker.checkPureTripleChow();
        ruleChecker.checkPureShiftedPungs();
        ruleChecker.checkPureStraight();
        ruleChecker.checkTwoDragonPungs();
        ruleChecker.checkTwoTerminalChows();
        ruleChecker.checkAllFives();
        ruleChecker.checkTriplePung();
        ruleChecker.checkThreeConcealedPungs();
        ruleChecker.checkTwoConcealedPungs();
        ruleChecker.checkPureShiftedChows();
        ruleChecker.checkQuadrupleChow();
        ruleChecker.checkLowerFour();
        ruleChecker.checkFourPureShiftedChows();
        ruleChecker.checkThreeKongs();
        ruleChecker.checkTwoMeldedKongs();
        ruleChecker.checkOutWithReplacementTile();
        ruleChecker.checkMixedTripleChow();
        ruleChecker.checkLastTile();
        ruleChecker.checkSevenPairs();
        ruleChecker.checkLesserHonoursAndKnittedTiles();
        ruleChecker.checkKnittedStraight();
        ruleChecker.checkOutsideHand();
        ruleChecker.checkUpperFour();
        ruleChecker.checkBigThreeWinds();
        ruleChecker.checkDragonPung();
        ruleChecker.checkPrevalentWind();
        ruleChecker.checkSeatWind();
        ruleChecker.checkAllPungs();
        ruleChecker.checkAllChows();
        ruleChecker.checkDoublePung();
        ruleChecker.checkMixedStraight();
        ruleChecker.checkConcealedKong();
        ruleChecker.checkReversibleTiles();
        ruleChecker.checkPureDoubleChow();
        ruleChecker.checkMixedDoubleChow();
        ruleChecker.checkShortStraight();
        ruleChecker.checkHalfFlush();
        ruleChecker.checkMeldedKong();
        ruleChecker.checkOneSuitMissing();
        ruleChecker.checkEdgeWait();
        ruleChecker.checkClosedWait();
        ruleChecker.checkSingleWait();
    }

    /**
     * Order matters. The checks set flags, clearExcludedFlags clears the excluded ones, and only then do
     * checkChickenHand and the score run, so both see the pruned set.
     */
    private void evaluate() {
        // These checks run on every update, whether or not the detection pass ran.
        ruleChecker.checkThirteenOrphans();
        ruleChecker.checkGreaterHonoursAndKnittedTiles();
        ruleChecker.checkAllGreen();
        ruleChecker.checkAllTerminals();
        ruleChecker.checkAllHonours();
        ruleChecker.checkNoHonours();
        ruleChecker.checkFullFlush();
        ruleChecker.checkUpperTiles();
        ruleChecker.checkPureTerminalChows();
        ruleChecker.checkLowerTiles();
        ruleChecker.checkThreeSuitedTerminalChows();
        ruleChecker.checkMiddleTiles();
        ruleChecker.checkAllTerminalsAndHonours();
        ruleChecker.checkAllSimples();
        ruleChecker.checkRobbingTheKong();
        ruleChecker.checkMixedShiftedPungs();
        ruleChecker.checkFourPureShiftedPungs();
        ruleChecker.checkFullyConcealedHand();
        ruleChecker.checkTileHog();
        ruleChecker.checkPungOfTerminalsOrHonours();
        ruleChecker.checkConcealedHand();
        ruleChecker.checkSelfDrawn();
        ruleChecker.checkHeavenlyHand();
        ruleChecker.checkEarthlyHand();
        clearExcludedFlags();
        ruleChecker.checkChickenHand();
        int score = 0;

        // A flag counts once, whatever its nonzero value. The last index (faStrings.length - 1)
        // never scores. FanTable.values needs an entry for every flag index.
        for(byte index = 0; index < hand.fanFlags.length; ++index) {
            // For example, if only flags 3 and 12 are nonzero, score is FanTable.values[3] +
            // FanTable.values[12].
            if (hand.fanFlags[index] != 0 && index != GameCanvas.faStrings.length - 1) {
                score += FanTable.values[index];
            }
        }

        // Below minScore, complete is forced false.
        if (score < minScore) {
            // Once complete is cleared here, the tier code below sets shakeAmount to 0; for
            // example minScore 8 and score 6 give complete false and shakeAmount 0.
            hand.complete = false;
        }

        // Tiers: under 24 gives 1, 24 to 63 gives 3, and 64 or more gives 5. For example, score 30
        // gives 3. Not complete always gives 0.
        if (hand.complete) {
            if (score < 24) {
                hand.shakeAmount = 1;
            } else if (score >= 24 && score < 64) {
                hand.shakeAmount = 3;
            } else {
                hand.shakeAmount = 5;
            }
        } else {
            hand.shakeAmount = 0;
        }

        // Runs after score and shakeAmount are set, so anything it changes in fanFlags is not
        // counted in this call's score.
        ruleChecker.checkFlowerTiles();
    }

    /**
     * Returns complete as evaluate left it, which may have been cleared for a low score.
     */
    public final boolean update(boolean runAllChecks) {
        // With false, the flags left from the previous call are evaluated and pruned again, while
        // evaluate's own checks still run.
        if (runAllChecks) {
            runDetectionChecks();
        }

        this.evaluate();
        return hand.complete;
    }

    // Clears flags that are excluded when another flag is set.
    private static void clearExcludedFlags() {
        // Blocks run top to bottom on the current flags, so a flag cleared by an earlier block no
        // longer applies its own exclusions. Each test is for exactly 1: a flag holding another
        // nonzero value is skipped here but still scores in evaluate.
        if (hand.fanFlags[1] == 1) {
            hand.fanFlags[60] = 0;
            hand.fanFlags[61] = 0;
            hand.fanFlags[38] = 0;
            hand.fanFlags[53] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[15] = 0;
            hand.fanFlags[9] = 0;
        }

        // Clearing 10 here also means block 10 below is skipped; its targets 54 and 59 are already
        // cleared by this block.
        if (hand.fanFlags[2] == 1) {
            hand.fanFlags[10] = 0;
            hand.fanFlags[54] = 0;
            hand.fanFlags[59] = 0;
            hand.fanFlags[10] = 0;
        }

        if (hand.fanFlags[4] == 1) {
            hand.fanFlags[22] = 0;
            hand.fanFlags[62] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[76] = 0;
            hand.fanFlags[72] = 0;
            hand.fanFlags[55] = 0;
        }

        if (hand.fanFlags[5] == 1) {
            hand.fanFlags[79] = 0;
            hand.fanFlags[53] = 0;
            hand.fanFlags[57] = 0;
            hand.fanFlags[74] = 0;
        }

        // Flag 6 clears 19, which skips block 19 later; every flag that block clears is also in
        // this list, so the outcome matches block 19 having run.
        if (hand.fanFlags[6] == 1) {
            hand.fanFlags[22] = 0;
            hand.fanFlags[62] = 0;
            hand.fanFlags[79] = 0;
            hand.fanFlags[19] = 0;
            hand.fanFlags[23] = 0;
            hand.fanFlags[63] = 0;
            hand.fanFlags[76] = 0;
            hand.fanFlags[77] = 0;
            hand.fanFlags[78] = 0;
            hand.fanFlags[71] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[12] = 0;
            hand.fanFlags[8] = 0;
            hand.fanFlags[15] = 0;
            hand.fanFlags[18] = 0;
            hand.fanFlags[24] = 0;
            hand.fanFlags[21] = 0;
            hand.fanFlags[32] = 0;
            hand.fanFlags[33] = 0;
            hand.fanFlags[42] = 0;
            hand.fanFlags[53] = 0;
            hand.fanFlags[65] = 0;
            hand.fanFlags[66] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[30] = 0;
            hand.fanFlags[16] = 0;
        }

        if (hand.fanFlags[7] == 1) {
            hand.fanFlags[51] = 0;
            hand.fanFlags[62] = 0;
            hand.fanFlags[79] = 0;
            hand.fanFlags[55] = 0;
        }

        if (hand.fanFlags[8] == 1) {
            hand.fanFlags[53] = 0;
            hand.fanFlags[55] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[76] = 0;
            hand.fanFlags[77] = 0;
            hand.fanFlags[78] = 0;
            hand.fanFlags[18] = 0;
        }

        // Reached with flag 9 set only if block 1 left it; when both 1 and 9 are set, block 1 has
        // already cleared 38 and 73.
        if (hand.fanFlags[9] == 1) {
            hand.fanFlags[38] = 0;
            hand.fanFlags[73] = 0;
        }

        if (hand.fanFlags[10] == 1) {
            hand.fanFlags[54] = 0;
            hand.fanFlags[59] = 0;
        }

        // Blocks 8, 11 and 18 all clear 53, 55 and 73; block 8 also clears 18, so block 18 is
        // skipped when 8 is set.
        if (hand.fanFlags[11] == 1) {
            hand.fanFlags[53] = 0;
            hand.fanFlags[55] = 0;
            hand.fanFlags[73] = 0;
        }

        if (hand.fanFlags[12] == 1) {
            hand.fanFlags[23] = 0;
            hand.fanFlags[62] = 0;
            hand.fanFlags[53] = 0;
            hand.fanFlags[77] = 0;
            hand.fanFlags[78] = 0;
            hand.fanFlags[33] = 0;
            hand.fanFlags[66] = 0;
        }

        if (hand.fanFlags[13] == 1) {
            hand.fanFlags[63] = 0;
            hand.fanFlags[19] = 0;
            hand.fanFlags[22] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[72] = 0;
            hand.fanFlags[23] = 0;
            hand.fanFlags[76] = 0;
        }

        if (hand.fanFlags[14] == 1) {
            hand.fanFlags[24] = 0;
            hand.fanFlags[23] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[64] = 0;
            hand.fanFlags[19] = 0;
            hand.fanFlags[33] = 0;
            hand.fanFlags[73] = 0;
        }

        if (hand.fanFlags[15] == 1) {
            hand.fanFlags[23] = 0;
            hand.fanFlags[24] = 0;
            hand.fanFlags[53] = 0;
            hand.fanFlags[77] = 0;
            hand.fanFlags[78] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[30] = 0;
        }

        if (hand.fanFlags[16] == 1) {
            hand.fanFlags[30] = 0;
            hand.fanFlags[33] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[71] = 0;
            hand.fanFlags[72] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[28] = 0;
        }

        if (hand.fanFlags[17] == 1) {
            hand.fanFlags[57] = 0;
            hand.fanFlags[74] = 0;
        }

        if (hand.fanFlags[18] == 1) {
            hand.fanFlags[53] = 0;
            hand.fanFlags[55] = 0;
            hand.fanFlags[73] = 0;
        }

        // Runs only when none of blocks 6, 13 and 14 fired, since each of them clears 19.
        if (hand.fanFlags[19] == 1) {
            hand.fanFlags[62] = 0;
            hand.fanFlags[79] = 0;
            hand.fanFlags[12] = 0;
            hand.fanFlags[15] = 0;
            hand.fanFlags[18] = 0;
            hand.fanFlags[24] = 0;
            hand.fanFlags[21] = 0;
            hand.fanFlags[32] = 0;
            hand.fanFlags[33] = 0;
            hand.fanFlags[42] = 0;
            hand.fanFlags[53] = 0;
            hand.fanFlags[65] = 0;
            hand.fanFlags[66] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[30] = 0;
            hand.fanFlags[16] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[63] = 0;
        }

        if (hand.fanFlags[20] == 1) {
            hand.fanFlags[51] = 0;
            hand.fanFlags[62] = 0;
            hand.fanFlags[34] = 0;
        }

        if (hand.fanFlags[21] == 1) {
            hand.fanFlags[53] = 0;
            hand.fanFlags[68] = 0;
            hand.fanFlags[76] = 0;
        }

        if (hand.fanFlags[22] == 1) {
            hand.fanFlags[76] = 0;
        }

        // Flags 23 and 24 exclude each other and the earlier block wins: with both set, this block
        // clears 24, the test for block 24 then fails, and 23 survives. With only 24 set, 23 is
        // cleared.
        if (hand.fanFlags[23] == 1) {
            hand.fanFlags[24] = 0;
            hand.fanFlags[69] = 0;
            hand.fanFlags[66] = 0;
            hand.fanFlags[33] = 0;
        }

        if (hand.fanFlags[24] == 1) {
            hand.fanFlags[23] = 0;
        }

        if (hand.fanFlags[25] == 1) {
            hand.fanFlags[76] = 0;
            hand.fanFlags[36] = 0;
        }

        if (hand.fanFlags[26] == 1) {
            hand.fanFlags[68] = 0;
            hand.fanFlags[76] = 0;
            hand.fanFlags[55] = 0;
        }

        if (hand.fanFlags[27] == 1) {
            hand.fanFlags[76] = 0;
            hand.fanFlags[37] = 0;
        }

        if (hand.fanFlags[28] == 1) {
            hand.fanFlags[65] = 0;
            hand.fanFlags[66] = 0;
            hand.fanFlags[73] = 0;
            hand.fanFlags[71] = 0;
            hand.fanFlags[55] = 0;
            hand.fanFlags[72] = 0;
        }

        if (hand.fanFlags[29] == 1) {
            hand.fanFlags[70] = 0;
            hand.fanFlags[72] = 0;
            hand.fanFlags[76] = 0;
            hand.fanFlags[63] = 0;
        }

        if (hand.fanFlags[31] == 1) {
            hand.fanFlags[68] = 0;
            hand.fanFlags[76] = 0;
        }

        if (hand.fanFlags[32] == 1) {
            hand.fanFlags[65] = 0;
        }

        if (hand.fanFlags[33] == 1) {
            hand.fanFlags[66] = 0;
        }

        if (hand.fanFlags[34] == 1) {
            hand.fanFlags[51] = 0;
            hand.fanFlags[62] = 0;
        }

        if (hand.fanFlags[36] == 1) {
            hand.fanFlags[76] = 0;
        }

        if (hand.fanFlags[37] == 1) {
            hand.fanFlags[76] = 0;
        }

        // Flag 73 is lowered by 3 instead of cleared, and floored at 0: 5 becomes 2, still nonzero
        // and still scoring once, while 2 becomes 0. Blocks 1 and 9 clear 38 first, so this step
        // is skipped when either fired.
        if (hand.fanFlags[38] == 1) {
            hand.fanFlags[73] -= 3;
            if (hand.fanFlags[73] < 0) {
                hand.fanFlags[73] = 0;
            }
        }

        if (hand.fanFlags[40] == 1) {
            hand.fanFlags[75] = 0;
        }

        if (hand.fanFlags[41] == 1) {
            hand.fanFlags[70] = 0;
            hand.fanFlags[66] = 0;
        }

        if (hand.fanFlags[44] == 1) {
            hand.fanFlags[80] = 0;
        }

        if (hand.fanFlags[46] == 1) {
            hand.fanFlags[80] = 0;
        }

        if (hand.fanFlags[47] == 1) {
            hand.fanFlags[58] = 0;
        }

        if (hand.fanFlags[52] == 1) {
            hand.fanFlags[79] = 0;
        }

        if (hand.fanFlags[48] == 1) {
            hand.fanFlags[66] = 0;
        }

        // Flag 69 is cleared by blocks 6, 13, 14, 15, 16, 19 and 23, so 71 is cleared here only
        // when none of those fired; blocks 6 and 16 clear 71 themselves.
        if (hand.fanFlags[69] == 1) {
            hand.fanFlags[71] = 0;
        }

        if (hand.fanFlags[56] == 1) {
            hand.fanFlags[80] = 0;
        }

        if (hand.fanFlags[63] == 1) {
            hand.fanFlags[76] = 0;
        }

        if (hand.fanFlags[68] == 1) {
            hand.fanFlags[76] = 0;
        }

        // With 77 set, both 78 and 79 are cleared and block 78 is skipped; with only 78 set, just
        // 79 is cleared.
        if (hand.fanFlags[77] == 1) {
            hand.fanFlags[79] = 0;
            hand.fanFlags[78] = 0;
        }

        if (hand.fanFlags[78] == 1) {
            hand.fanFlags[79] = 0;
        }

    }
}
