package unnamed;

/**
 * Each check reads the bound hand and writes into one slot of hand.fanFlags or
 * hand.bonusFlags. None of them clears a slot, so whatever an earlier call set stays set. Call
 * order matters in several places: checkPureStraight reads flag 4, checkHeavenlyHand and checkEarthlyHand
 * read flag 80, and checkChickenHand reads every slot. checkPureDoubleChow reorders the
 * hand's sequences, and checkAllChows can raise pairSets, which later checks read. Some checks
 * set hand.complete, which many others require.
 */
public final class RuleChecker implements ActionHandler, GameConstants {

    /** The hand whose flags this checker sets. */
    public Hand hand;

    /**
     * Constructs a new <code>RuleChecker</code> object bound to the
     * given hand.
     */
    public RuleChecker(Hand hand) {
        // The field is public and not final, so a check works on whichever hand is assigned when
        // it runs.
        this.hand = hand;
    }

    /**
     * Sets flag 1 when there are exactly four quads and triples and both
     * hints for suit 3, ranks 0 to 3, are four.
     */
    public final void checkBigFourWinds() {
        // Exposed quads, closed quads and triples all count toward one total.
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets == 4) {
            byte[] hints = hand.tallyTripletHeads(3, 0, 3);
            if (hints[0] == 4 && hints[1] == 4) {
                hand.fanFlags[1] = 1;
            }
        }
    }

    /**
     * Sets flag 2 when there are at least three quads and triples and the
     * hints for suit 3, ranks 4 to 6, are at least three and exactly three.
     */
    public final void checkBigThreeDragons() {
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets >= 3) {
            byte[] hints = hand.tallyTripletHeads(3, 4, 6);
            if (hints[0] >= 3 && hints[1] == 3) {
                hand.fanFlags[2] = 1;
            }
        }
    }

    /**
     * Sets flag 3 for a complete hand without suits 0 and 2 or low honours
     * whose suit-1 tiles are limited to ranks 1, 2, 3, 5 and 7.
     */
    public final void checkAllGreen() {
        // Honours 0 to 4 are excluded here and honour 6 just below, so honour 5 is the only honour
        // this shape allows.
        if (hand.complete && hand.countTilesAt(0, 0, 8) == 0 && hand.countTilesAt(2, 0, 8) == 0 && hand.countTilesAt(3, 0, 4) == 0) {
            if (hand.countVisible(3, 6) == 0) {
                // At least one of suit-1 ranks 1, 2, 3, 5 and 7 must be present, and ranks 0, 4, 6
                // and 8 absent.
                if (hand.countVisible(1, 1) > 0 ||
                        hand.countVisible(1, 2) > 0 || hand.countVisible(1, 3) > 0 || hand.countVisible(1, 5) > 0 ||
                        hand.countVisible(1, 7) > 0) {
                    if (hand.countVisible(1, 0) == 0 && hand.countVisible(1, 4) == 0) {
                        if (hand.countVisible(1, 6) == 0 && hand.countVisible(1, 8) == 0) {
                            hand.fanFlags[3] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 4 for a single-suit hand covering every rank with at least
     * three terminals each, when the candidate tile is of that suit; flag 28
     * is also set when the candidate is a terminal.
     */
    public final void checkNineGates() {
        if (hand.sameSuit() != -1) {
            // Suit -2 is passed in place of a single suit. Ranks 0 and 8 need more than two each
            // and ranks 1 to 7 at least one, so at least 3 + 7 + 3 = 13 tiles are needed.
            if (hand.countVisible(-2, 0) > 2 && hand.countVisible(-2, 1) > 0 && hand.countVisible(-2, 2) > 0
                    && hand.countVisible(-2, 3) > 0 && hand.countVisible(-2, 4) > 0
                    && hand.countVisible(-2, 5) > 0 && hand.countVisible(-2, 6) > 0
                    && hand.countVisible(-2, 7) > 0 && hand.countVisible(-2, 8) > 2) {
                // The candidate is compared with the suit of handTiles[0], so the hand must hold
                // at least one tile.
                if (hand.candidateTile.row == hand.handTiles[0].row && hand.candidateTile.col >= 0
                        && hand.candidateTile.col <= 8) {
                    hand.fanFlags[4] = 1;
                    // This writes the same slot 28 that checkPureStraight sets, which is why that
                    // check is skipped once flag 4 is set.
                    if (hand.candidateTile.col == 0 || hand.candidateTile.col == 8) {
                        hand.fanFlags[28] = 1;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 5 when there are four quads and exactly one order set.
     */
    public final void checkFourKongs() {
        if (hand.exposedQuads + hand.closedQuads == 4) {
            if (hand.pairSets == 1) {
                hand.fanFlags[5] = 1;
            }
        }
    }

    /**
     * Sets flag 6 for a single-suit hand of seven pairs whose ranks run
     * consecutively; resets the pair tally afterwards.
     */
    public final void checkSevenShiftedPairs() {
        if (hand.sameSuit() != -1) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                // collectPairs returning null together with a tally of seven means seven pairs
                // were found.
                if (hand.collectPairs(hand.analyzedHand) == null && hand.foundPairCount == 7) {
                    boolean flag = false;
                    // The pair ranks must rise by one at each step: ranks 1 to 7 pass, while 1, 2,
                    // 3, 4, 5, 6, 8 does not.
                    for (int i = 1; i < hand.foundPairs.length; ++i) {
                        if (hand.foundPairs[i - 1].col + 1 != hand.foundPairs[i].col) {
                            flag = true;
                            break;
                        }
                    }
                    if (!flag) {
                        hand.fanFlags[6] = 1;
                    }
                }
                // The tally is reset in the same branch that calls collectPairs, so it never
                // carries into the next check.
                hand.foundPairCount = 0;
            }
        }
    }

    /**
     * Sets flag 7 and the complete flag when every terminal and every honour
     * is held and no simple tiles are left.
     */
    public final void checkThirteenOrphans() {
        // All thirteen terminal and honour kinds must be held.
        if (hand.countInHand(0, 0) > 0 && hand.countInHand(0, 8) > 0 && hand.countInHand(1, 0) > 0
                && hand.countInHand(1, 8) > 0 && hand.countInHand(2, 0) > 0 && hand.countInHand(2, 8) > 0) {
            if (hand.countInHand(3, 0) > 0 && hand.countInHand(3, 1) > 0 && hand.countInHand(3, 2) > 0
                    && hand.countInHand(3, 3) > 0 && hand.countInHand(3, 4) > 0 && hand.countInHand(3, 5) > 0
                    && hand.countInHand(3, 6) > 0) {
                // countHeldInRange must report none of ranks 1 to 7 in any suit.
                if (hand.countHeldInRange(0, 1, 7) == 0) {
                    if (hand.countHeldInRange(1, 1, 7) == 0) {
                        if (hand.countHeldInRange(2, 1, 7) == 0) {
                            hand.fanFlags[7] = 1;
                            hand.complete = true;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 8 for a complete hand made only of terminals, without honours.
     */
    public final void checkAllTerminals() {
        if (hand.complete) {
            if (hand.countVisible(-2, 0) > 0 && hand.countVisible(-2, 8) > 0) {
                if (hand.countTilesAt(-2, 1, 7) == 0) {
                    if (hand.countTilesAt(3, 0, 6) == 0) {
                        hand.fanFlags[8] = 1;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 9 when there are at least three quads and triples, both hints
     * for suit 3, ranks 0 to 3, are at least three and an order tile is there.
     */
    public final void checkLittleFourWinds() {
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets >= 3) {
            byte[] hints = hand.tallyTripletHeads(3, 0, 3);
            if (hints[0] >= 3) {
                if (hints[1] >= 3
                        && hand.tallyPairHeads(3, 0, 3)[1] > 0) {
                    hand.fanFlags[9] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 10 when there are at least three quads and triples, both hints
     * for suit 3, ranks 4 to 6, are at least two and an order tile is there.
     */
    public final void checkLittleThreeDragons() {
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets >= 3) {
            byte[] hints = hand.tallyTripletHeads(3, 4, 6);
            if (hints[0] >= 2) {
                if (hints[1] >= 2
                        && hand.tallyPairHeads(3, 4, 6)[1] > 0) {
                    hand.fanFlags[10] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 11 for a complete honour-only hand holding more than one of
     * some honour.
     */
    public final void checkAllHonours() {
        if (hand.complete) {
            if (hand.sameSuit() == 3) {
                // More than one means at least a pair of that honour.
                if (hand.countVisible(3, 0) > 1 || hand.countVisible(3, 1) > 1 || hand.countVisible(3, 2) > 1
                        || hand.countVisible(3, 3) > 1 || hand.countVisible(3, 4) > 1 || hand.countVisible(3, 5) > 1
                        || hand.countVisible(3, 6) > 1) {
                    hand.fanFlags[11] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 12 when the triplet count runs and the concealed-triplet and closed
     * quad counts add up to four; resets foundTripletCount.
     */
    public final void checkFourConcealedPungs() {
        if (hand.countConcealedTriplets() == null) {
            // concealedTripletCount and closedQuads together must be exactly four.
            if (hand.concealedTripletCount + hand.closedQuads == 4) {
                hand.fanFlags[12] = 1;
            }
        }
        // foundTripletCount is reset on every path, whatever countConcealedTriplets returned, so the next
        // triplet-based check starts from zero.
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 13 for a single-suit hand with four sequences, an order set,
     * sequences starting at ranks 0 and 6 and an order tile of rank 4.
     */
    public final void checkPureTerminalChows() {
        if (hand.sameSuit() != -1)
            if (hand.sequenceSets > 3
                && hand.pairSets > 0) {
                if (hand.tallySequenceHeads(-2, 0, 0)[1] > 1
                        && hand.tallySequenceHeads(-2, 6, 6)[1] > 1) {
                    if (hand.tallyPairHeads(-2, 4, 4)[1] > 0) {
                        hand.fanFlags[13] = 1;
                    }
                }
            }
    }

    /**
     * Sets flag 14 when more than three sequences all share the same suit
     * and the same starting rank.
     */
    public final void checkQuadrupleChow() {
        if (hand.sequenceSets > 3) {
            boolean diff = false;
            // Comparing neighbours is enough: all suits are equal exactly when each matches the
            // one before.
            for (int i = 1; i < hand.sequenceSets; ++i) {
                if (hand.sequenceHeads[i - 1].row != hand.sequenceHeads[i].row) {
                    diff = true;
                    break;
                }
            }
            if (!diff) {
                diff = false;
                for (int i = 1; i < hand.sequenceSets; ++i) {
                    if (hand.sequenceHeads[i - 1].col != hand.sequenceHeads[i].col) {
                        diff = true;
                        break;
                    }
                }
                if (!diff) {
                    hand.fanFlags[14] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 15 when the triplet count runs and more than three triples
     * of one non-honour suit have consecutive ranks; resets foundTripletCount.
     */
    public final void checkFourPureShiftedPungs() {
        if (hand.countConcealedTriplets() == null) {
            if (hand.tripleSets > 3) {
                // Copies are sorted, so hand.tripletHeads keeps its order for later checks.
                Tile[] t = new Tile[hand.tripleSets];
                for (int i = 0; i < t.length; ++i) {
                    t[i] = new Tile();
                    t[i].setCell(hand.tripletHeads[i].row, hand.tripletHeads[i].col);
                }
                PuzzleSolver.sortByRow(t, t.length);
                boolean diff = false;
                for (int i = 1; i < hand.tripleSets; ++i) {
                    // All rows must match, so testing t[i - 1] for honours also excludes the last
                    // triple.
                    if (t[i - 1].row != t[i].row || t[i - 1].row == 3) {
                        diff = true;
                        break;
                    }
                }
                if (!diff) {
                    diff = false;
                    for (int i = 1; i < hand.tripleSets; ++i) {
                        // Every neighbour must be one rank higher, e.g. ranks 2, 3, 4, 5.
                        if (t[i - 1].col + 1 != t[i].col) {
                            diff = true;
                            break;
                        }
                    }
                    if (!diff) {
                        hand.fanFlags[15] = 1;
                    }
                }
            }
        }
        // As in checkFourConcealedPungs, foundTripletCount is cleared on every path.
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 16 when more than three sequences of one suit either contain
     * more than three steps of one rank or step by two ranks throughout.
     */
    public final void checkFourPureShiftedChows() {
        if (hand.sequenceSets > 3) {
            // f starts at 1 and gains one per neighbour one rank higher. With four sequences, f >
            // 3 needs all three steps, e.g. starts 0, 1, 2, 3.
            byte f = 1;
            boolean diff = false;
            for (int i = 1; i < hand.sequenceSets; ++i) {
                if (hand.sequenceHeads[i - 1].row != hand.sequenceHeads[i].row) {
                    diff = true;
                    break;
                }
            }
            if (!diff) {
                diff = false;
                for (int i = 1; i < hand.sequenceSets; ++i) {
                    if (hand.sequenceHeads[i - 1].col + 1 == hand.sequenceHeads[i].col) {
                        f += 1;
                    }
                }
                if (f > 3) {
                    hand.fanFlags[16] = 1;
                }
                diff = false;
                // The alternative is every neighbour two ranks higher, e.g. 0, 2, 4, 6. Both tests
                // read the stored order.
                for (int i = 1; i < hand.sequenceSets; ++i) {
                    if (hand.sequenceHeads[i - 1].col + 2 != hand.sequenceHeads[i].col) {
                        diff = true;
                        break;
                    }
                }
                if (!diff) {
                    hand.fanFlags[16] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 17 when there are exactly three quads.
     */
    public final void checkThreeKongs() {
        if (hand.exposedQuads + hand.closedQuads == 3) {
            hand.fanFlags[17] = 1;
        }
    }

    /**
     * Sets flag 18 for a hand without sequences that holds more than one of
     * some terminal and whose non-honour sets are all terminals.
     */
    public final void checkAllTerminalsAndHonours() {
        boolean diff = false;
        if (hand.sequenceSets == 0) {
            if (hand.countVisible(0, 0) > 1 || hand.countVisible(1, 0) > 1
                    || hand.countVisible(2, 0) > 1 || hand.countVisible(0, 8) > 1 || hand.countVisible(1, 8) > 1
                    || hand.countVisible(2, 8) > 1) {
                // t holds references to the hand's own set tiles in the order exposed quads,
                // closed quads, triples, order sets, and it is only read.
                Tile[] t = new Tile[hand.exposedQuads + hand.closedQuads + hand.tripleSets + hand.pairSets];
                if (hand.exposedQuads > 0) {
                    for (int i = 0; i < hand.exposedQuads; ++i) {
                        t[i] = hand.exposedQuadHeads[i];
                    }
                }
                if (hand.closedQuads > 0) {
                    for (int i = 0; i < hand.closedQuads; ++i) {
                        t[i + hand.exposedQuads] = hand.closedQuadHeads[i];
                    }
                }
                if (hand.tripleSets > 0) {
                    for (int i = 0; i < hand.tripleSets; ++i) {
                        t[i + hand.exposedQuads + hand.closedQuads] = hand.tripletHeads[i];
                    }
                }
                if (hand.pairSets > 0) {
                    for (int i = 0; i < hand.pairSets; ++i) {
                        t[i + hand.exposedQuads + hand.closedQuads + hand.tripleSets] = hand.pairHeads[i];
                    }
                }
                for (int i = 0; i < t.length; ++i) {
                    // Honour sets are skipped, so they never block the flag.
                    if (t[i].row < 3) {
                        if (t[i].col != 0 && t[i].col != 8) {
                            diff = true;
                            break;
                        }
                    }
                }
                if (!diff) {
                    hand.fanFlags[18] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 19 and the complete flag for a seven-pair shape when the
     * closed, exposed and kong counts are zero; resets the pair tally.
     */
    public final void checkSevenPairs() {
        // A quad counts as two pairs here: two quads and three order sets give 2 × 2 + 3 = 7.
        if ((hand.collectPairs(hand.analyzedHand) == null && hand.foundPairCount == 7)
                || ((hand.exposedQuads + hand.closedQuads) * 2 + hand.pairSets == 7)) {
            if (hand.closedCount == 0) {
                if (hand.exposedCount == 0) {
                    if (hand.tripletCount == 0) {
                        hand.fanFlags[19] = 1;
                        hand.complete = true;
                    }
                }
            }
        }
        // collectPairs may run in the condition above, so foundPairCount is reset on every path.
        hand.foundPairCount = 0;
    }

    /**
     * Sets flag 20 and the complete flag when each honour is held once and
     * the first seven tiles match one of the predefined patterns.
     */
    public final void checkGreaterHonoursAndKnittedTiles() {
        if (hand.countInHand(3, 0) == 1 && hand.countInHand(3, 1) == 1 && hand.countInHand(3, 2) == 1
                && hand.countInHand(3, 3) == 1 && hand.countInHand(3, 4) == 1 && hand.countInHand(3, 5) == 1
                && hand.countInHand(3, 6) == 1) {
            byte f = 0;
            // Only the first seven entries of hand.analyzedHand are copied, so hand.analyzedHand must hold at
            // least seven.
            Tile[] t = new Tile[7];
            for (int i = 0; i < t.length; ++i) {
                t[i] = new Tile();
                t[i].setCell(hand.analyzedHand[i].row, hand.analyzedHand[i].col);
            }
            // knittedLayouts and knittedLayoutSuits are not declared in this class and come from the
            // implemented interfaces. knittedLayoutSuits[j] is the suit for column j of every pattern.
            for (byte i = 0; i < knittedLayouts.length; ++i) {
                // Only the first nine columns are compared. f counts every (tile, column) match
                // and reaches 7 when each of the seven copied tiles matches once. The break keeps
                // that 7 for the test below, and any other total is reset before the next pattern.
                for (byte j = 0; j < 9; ++j) {
                    for (byte k = 0; k < t.length; ++k) {
                        if (t[k].row == knittedLayoutSuits[j] && t[k].col == knittedLayouts[i][j]) {
                            ++f;
                        }
                    }
                }
                if (f == 7)
                    break;
                if (f != 7) {
                    f = 0;
                }
            }
            if (f == 7) {
                hand.fanFlags[20] = 1;
                hand.complete = true;
            }
        }
    }

    /**
     * Sets flag 21 for a hand without sequences or honours whose non-honour
     * sets all have odd ranks.
     */
    public final void checkAllEvenPungs() {
        if (hand.sequenceSets == 0 && hand.countTilesAt(3, 0, 6) == 0) {
            boolean diff = false;
            if (hand.exposedQuads != 0) {
                for (int i = 0; i < hand.exposedQuads; ++i) {
                    if (hand.exposedQuadHeads[i].row != 3) {
                        // Ranks are 0-based: col 1, 3, 5 and 7 pass, while col 0, 2, 4, 6 and 8
                        // set diff. The break leaves only the current loop; later loops still run,
                        // but diff stays true.
                        if ((hand.exposedQuadHeads[i].col + 1) % 2 != 0) {
                            diff = true;
                            break;
                        }
                    }
                }
            }
            if (hand.closedQuads != 0) {
                for (int i = 0; i < hand.closedQuads; ++i) {
                    if (hand.closedQuadHeads[i].row != 3) {
                        if ((hand.closedQuadHeads[i].col + 1) % 2 != 0) {
                            diff = true;
                            break;
                        }
                    }
                }
            }
            if (hand.tripleSets != 0) {
                for (int i = 0; i < hand.tripleSets; ++i) {
                    if (hand.tripletHeads[i].row != 3) {
                        if ((hand.tripletHeads[i].col + 1) % 2 != 0) {
                            diff = true;
                            break;
                        }
                    }
                }
            }
            if (hand.pairSets != 0) {
                for (int i = 0; i < hand.pairSets; ++i) {
                    if (hand.pairHeads[i].row != 3) {
                        if ((hand.pairHeads[i].col + 1) % 2 != 0) {
                            diff = true;
                            break;
                        }
                    }
                }
            }
            if (!diff) {
                hand.fanFlags[21] = 1;

            }
        }
    }

    /**
     * Sets flag 22 for a complete single-suit hand without honours.
     */
    public final void checkFullFlush() {
        if (hand.complete) {
            if (hand.sameSuit() != -1) {
                if (hand.countTilesAt(3, 0, 6) == 0) {
                    hand.fanFlags[22] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 23 when at least three sequences are identical.
     */
    public final void checkPureTripleChow() {
        if (hand.sequenceSets > 2) {
            // f starts at 1 and gains one for each neighbouring pair of identical sequences.
            byte f = 1;
            for (int i = 1; i < hand.sequenceSets; ++i) {
                if (hand.sequenceHeads[i - 1].row == hand.sequenceHeads[i].row) {
                    if (hand.sequenceHeads[i - 1].col == hand.sequenceHeads[i].col) {
                        f += 1;
                    }
                }
            }
            // One is taken back when the middle two differ. For A, A, A, B, f is 3 and the middle
            // two match, so the flag is set. For A, A, B, B, f drops from 3 to 2, so it is not.
            if (hand.sequenceHeads[1].row != hand.sequenceHeads[2].row
                    || hand.sequenceHeads[1].col != hand.sequenceHeads[2].col) {
                f -= 1;
            }
            if (f >= 3) {
                hand.fanFlags[23] = 1;
            }
        }
    }

    /**
     * Sets flag 24 when at least three non-honour triples of one suit have
     * consecutive ranks.
     */
    public final void checkPureShiftedPungs() {
        if (hand.tripleSets > 2) {
            Tile[] t = new Tile[hand.tripleSets];
            for (byte i = 0; i < hand.tripleSets; ++i) {
                t[i] = new Tile();
                t[i].setCell(hand.tripletHeads[i].row, hand.tripletHeads[i].col);
            }
            PuzzleSolver.sortByRow(t, t.length);
            byte f = 1;
            for (int i = 1; i < hand.tripleSets; ++i) {
                // Rows must match, so testing t[i] alone also keeps honour triples out of the run.
                if (t[i].row != 3 && t[i - 1].row == t[i].row && t[i - 1].col + 1 == t[i].col) {
                    f += 1;
                }
            }
            // With four triples, the middle two must also be one suit and one rank apart. For t in
            // the order 1, 2, 4, 5 of one suit, f reaches 3 from the pairs 1-2 and 4-5. It then
            // drops to 2 because 2 + 1 ≠ 4, so two separate runs of two never set the flag.
            if (hand.tripleSets == 4) {
                if (t[1].row != t[2].row) {
                    f -= 1;
                }
                if (t[1].col + 1 != t[2].col) {
                    f -= 1;
                }
            }
            if (f >= 3) {
                hand.fanFlags[24] = 1;
            }
        }
    }

    /**
     * Sets flag 25 for a complete hand without honours whose analysed tiles
     * all have rank 6 or higher.
     */
    public final void checkUpperTiles() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                boolean flag = false;
                for (int i = 0; i < hand.allTiles.length; ++i) {
                    if (hand.allTiles[i].col < 6) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    hand.fanFlags[25] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 26 for a complete hand without honours whose analysed tiles
     * all have ranks 3 to 5.
     */
    public final void checkMiddleTiles() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                boolean flag = false;
                for (int i = 0; i < hand.allTiles.length; ++i) {
                    if (hand.allTiles[i].col < 3 || hand.allTiles[i].col > 5) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    hand.fanFlags[26] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 27 for a complete hand without honours whose analysed tiles
     * all have rank 2 or lower.
     */
    public final void checkLowerTiles() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                boolean flag = false;
                for (int i = 0; i < hand.allTiles.length; ++i) {
                    if (hand.allTiles[i].col > 2) {
                        flag = true;
                        break;
                    }
                }
                if (!flag) {
                    hand.fanFlags[27] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 28, unless flag 4 is set, when at least three sequences of
     * one suit start three ranks apart.
     */
    public final void checkPureStraight() {
        if (hand.sequenceSets > 2) {
            // checkNineGates may already have set flag 28 together with flag 4. This check is
            // skipped in that case, so checkNineGates has to run first for the skip to apply.
            if (hand.fanFlags[4] == 0) {
                // The sort works on fresh copies, so the hand's sequence order is not changed.
                Tile[] t = new Tile[hand.sequenceSets];
                for (byte i = 0; i < t.length; ++i) {
                    t[i] = new Tile();
                    t[i].setCell(hand.sequenceHeads[i].row, hand.sequenceHeads[i].col);
                }
                PuzzleSolver.sortByRow(t, t.length);
                byte f = 1;
                for (int i = 1; i < t.length; ++i) {
                    if (t[i - 1].row == t[i].row && t[i - 1].col + 3 == t[i].col) {
                        f += 1;
                    }
                }
                // This is the same correction as in checkPureTripleChow. For starts 0, 3, 3, 6 of one
                // suit, f reaches 3, but the middle pair 3, 3 is not three apart, so f drops to 2
                // and no flag is set. For 0, 3, 6, f stays at 3.
                if (t[1].row != t[2].row || t[1].col + 3 != t[2].col) {
                    f -= 1;
                }
                if (f >= 3) {
                    hand.fanFlags[28] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 29 when sequences starting at ranks 0 and 6 of two suits
     * combine with a rank-4 set of the third suit.
     */
    public final void checkThreeSuitedTerminalChows() {
        if (hand.countTilesAt(3, 0, 6) == 0) {
            if (hand.sequenceSets > 3) {
                int f = 0;
                int[] suits = new int[3];
                // Sequences are compared in stored order. A same-suit neighbour six ranks higher
                // can only be a rank-0 start followed by a rank-6 start, and suits records the suit of
                // each such pair.
                for (int i = 1; i < hand.sequenceSets; ++i) {
                    if (hand.sequenceHeads[i - 1].row == hand.sequenceHeads[i].row) {
                        if (hand.sequenceHeads[i - 1].col + 6 == hand.sequenceHeads[i].col) {
                            suits[f] = hand.sequenceHeads[i].row;
                            f++;
                        }
                    }
                }
                // Order sets of rank 4 are looked at only when two such suits were found, and suits[2]
                // takes the suit of the rank-4 set.
                if (f == 2) {
                    for (int i = 0; i < hand.pairSets; ++i) {
                        if (hand.pairHeads[i].col == 4) {
                            suits[f] = hand.pairHeads[i].row;
                            f++;
                        }
                    }
                }
                if (f == 3) {
                    // All three suits must differ, e.g. 0-and-6 sequences in suits 0 and 1 plus a
                    // rank-4 set in suit 2.
                    if (suits[0] != suits[1] && suits[0] != suits[2] && suits[1] != suits[2]) {
                        hand.fanFlags[29] = 1;
                    }
                }
            }
        }
        // This is a second route to flag 29. It counts the suits holding sequences that start at
        // both rank 0 and rank 6, and remembers the first two such suits in foundSuits.
        if (hand.sequenceSets > 1) {
            int f = 0;
            byte[] startCounts = new byte[2];
            byte[] foundSuits = new byte[2];
            foundSuits[0] = -1;
            foundSuits[1] = -1;
            // countTiles adds onto the count passed in, which is why startCounts is zeroed after every suit
            // on both branches. Without that, a rank-0 sequence of one suit would count toward the
            // next suit.
            startCounts[0] = Hand.countTiles(startCounts[0], hand.sequenceHeads, hand.sequenceSets, 0, 0, 0);
            startCounts[1] = Hand.countTiles(startCounts[1], hand.sequenceHeads, hand.sequenceSets, 0, 6, 6);
            if (startCounts[0] > 0 && startCounts[1] > 0) {
                f += 1;
                startCounts[0] = 0;
                startCounts[1] = 0;
                foundSuits[0] = 0;
            } else {
                startCounts[0] = 0;
                startCounts[1] = 0;
            }
            startCounts[0] = Hand.countTiles(startCounts[0], hand.sequenceHeads, hand.sequenceSets, 1, 0, 0);
            startCounts[1] = Hand.countTiles(startCounts[1], hand.sequenceHeads, hand.sequenceSets, 1, 6, 6);
            if (startCounts[0] > 0 && startCounts[1] > 0) {
                f += 1;
                startCounts[0] = 0;
                startCounts[1] = 0;
                if (foundSuits[0] == -1) {
                    foundSuits[0] = 1;
                } else {
                    foundSuits[1] = 1;
                }
            } else {
                startCounts[0] = 0;
                startCounts[1] = 0;
            }
            startCounts[0] = Hand.countTiles(startCounts[0], hand.sequenceHeads, hand.sequenceSets, 2, 0, 0);
            startCounts[1] = Hand.countTiles(startCounts[1], hand.sequenceHeads, hand.sequenceSets, 2, 6, 6);
            if (startCounts[0] > 0 && startCounts[1] > 0) {
                f += 1;
                startCounts[0] = 0;
                startCounts[1] = 0;
                if (foundSuits[0] == -1) {
                    foundSuits[0] = 2;
                } else {
                    foundSuits[1] = 2;
                }
            } else {
                startCounts[0] = 0;
                startCounts[1] = 0;
            }
            if (f > 1) {
                // i is the suit missing from foundSuits: suits 0 and 1 leave 2, suits 0 and 2 leave 1,
                // and suits 1 and 2 leave 0.
                int i = 0;
                if (foundSuits[0] == 0 && foundSuits[1] == 1) {
                    i = 2;
                } else if (foundSuits[0] == 0 && foundSuits[1] == 2) {
                    i = 1;
                } else if (foundSuits[0] == 1 && foundSuits[1] == 2) {
                    i = 0;
                } else {
                    i = -2;
                }
                // countHeldInRange must report exactly two rank-4 tiles in that remaining suit.
                if (hand.countHeldInRange(i, 4, 4) == 2 && foundSuits[0] != -1 && foundSuits[1] != -1) {
                    hand.fanFlags[29] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 30 when three sequences of one suit start at consecutive
     * ranks, or at ranks two apart.
     */
    public final void checkPureShiftedChows() {
        if (hand.sequenceSets > 2) {
            Tile[] t = new Tile[hand.sequenceSets];
            for (byte i = 0; i < t.length; ++i) {
                t[i] = new Tile();
                t[i].setCell(-1, -1);
            }
            Tile swap = new Tile();
            swap.setCell(-1, -1);
            for (byte i = 0; i < t.length; ++i) {
                t[i].setCell(hand.sequenceHeads[i].row, hand.sequenceHeads[i].col);
            }
            int cnt = hand.sequenceSets;
            PuzzleSolver.sortByRow(t, cnt);
            // move a duplicate sequence behind its successor
            for (int i = 1; i < cnt; ++i) {
                if (t[i - 1].row == t[i].row && t[i - 1].col == t[i].col) {
                    // For example, starts 0, 1, 1, 2 of one suit become 0, 1, 2, 1, so the run of
                    // three is counted. A duplicate in the last pair has no successor and stays.
                    if (i + 1 < cnt) {
                        swap = t[i];
                        t[i] = t[i + 1];
                        t[i + 1] = swap;
                    }
                }
            }
            byte f = 1;
            for (int i = 1; i < cnt; ++i) {
                if (t[i - 1].row == t[i].row && t[i - 1].col + 1 == t[i].col) {
                    if (t[i].row != -1) {
                        f += 1;
                    }
                }
            }
            // The run must join the second and third entries, otherwise one is taken off f: a
            // link at each end (0, 1, 3, 4) is two runs of two.
            if (t[1].row != t[2].row || t[1].col + 1 != t[2].col) {
                f -= 1;
            }
            if (f == 3) {
                hand.fanFlags[30] = 1;
                return;
            } else if (f < 3) {
                // The second pass looks for three starts two ranks apart, e.g. 0, 2, 4 of one
                // suit.
                f = 1;
                for (int i = 1; i < cnt; ++i) {
                    if (t[i - 1].row == t[i].row && t[i - 1].col + 2 == t[i].col) {
                        if (t[i].row != -1) {
                            f += 1;
                        }
                    }
                }
                if (t[1].row != t[2].row || t[1].col + 2 != t[2].col) {
                    f -= 1;
                }
                if (f == 3) {
                    hand.fanFlags[30] = 1;
                }
                return;
            }
        }
    }

    /**
     * Sets flag 31 for a hand without honours whose sequences avoid starting
     * ranks 0, 1, 5 and 6 and whose other sets are all of rank 4.
     */
    public final void checkAllFives() {
        if (hand.countTilesAt(3, 0, 6) == 0) {
            boolean flag = false;
            for (int i = 0; i < hand.sequenceSets; ++i) {
                // Sequences may start only at ranks 2, 3 or 4.
                if (hand.sequenceHeads[i].col == 0 || hand.sequenceHeads[i].col == 1
                        || hand.sequenceHeads[i].col == 5 || hand.sequenceHeads[i].col == 6) {
                    flag = true;
                    break;
                }
            }
            // The sets are collected the same way as in checkAllTerminalsAndHonours, even when a sequence
            // has already set flag.
            Tile[] t = new Tile[hand.exposedQuads + hand.closedQuads + hand.tripleSets + hand.pairSets];
            if (hand.exposedQuads > 0) {
                for (int i = 0; i < hand.exposedQuads; ++i) {
                    t[i] = hand.exposedQuadHeads[i];
                }
            }
            if (hand.closedQuads > 0) {
                for (int i = 0; i < hand.closedQuads; ++i) {
                    t[i + hand.exposedQuads] = hand.closedQuadHeads[i];
                }
            }
            if (hand.tripleSets > 0) {
                for (int i = 0; i < hand.tripleSets; ++i) {
                    t[i + hand.exposedQuads + hand.closedQuads] = hand.tripletHeads[i];
                }
            }
            if (hand.pairSets > 0) {
                for (int i = 0; i < hand.pairSets; ++i) {
                    t[i + hand.exposedQuads + hand.closedQuads + hand.tripleSets] = hand.pairHeads[i];
                }
            }
            for (int i = 0; i < t.length; ++i) {
                // Every non-sequence set must be of rank 4, and honours are already excluded
                // above.
                if (t[i].col != 4) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                hand.fanFlags[31] = 1;
            }
        }
    }

    /**
     * Sets flag 32 when collectTriplets runs, fewer than two sequences
     * exist and three or four found triplets all share a rank; resets the
     * foundTripletCount.
     */
    public final void checkTriplePung() {
        if (hand.collectTriplets(hand.allTiles) == null) {
            if (hand.foundTripletCount > 2) {
                if (hand.sequenceSets < 2) {
                    byte c = 0;
                    if (hand.foundTripletCount == 3) {
                        // For three tiles, c counts rank changes between neighbours, so 0 means
                        // all three share one rank. An order such as 4, 5, 4 gives 2.
                        for (int i = 1; i < hand.foundTripletCount; ++i) {
                            if (hand.foundTriplets[i - 1].col != hand.foundTriplets[i].col) {
                                ++c;
                            }
                        }
                        if (c == 0) {
                            hand.fanFlags[32] = 1;
                        }
                    }
                    if (hand.foundTripletCount == 4) {
                        // c counts ordered pairs (i, j) with equal ranks, so each equal pair is
                        // counted twice. Three tiles of one rank plus one other give 3 × 2 = 6.
                        // Four of one rank give 12 and two pairs of ranks give 2 + 2 = 4, so only
                        // the three-plus-one case sets the flag.
                        for (int i = 0; i < 4; ++i) {
                            for (int j = 0; j < 4; ++j) {
                                if (j == i)
                                    continue;
                                if (hand.foundTriplets[i].col == hand.foundTriplets[j].col) {
                                    ++c;
                                }
                            }
                        }
                        if (c == 6) {
                            hand.fanFlags[32] = 1;
                        }
                    }
                }
            }
        }
        // foundTripletCount is cleared whether or not collectTriplets succeeded.
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 33 when the triplet count runs, the concealed-triplet and closed quad
     * counts add up to three and fewer than two sequences exist; resets the
     * foundTripletCount.
     */
    public final void checkThreeConcealedPungs() {
        if (hand.countConcealedTriplets() == null) {
            if (hand.concealedTripletCount + hand.closedQuads == 3) {
                if (hand.sequenceSets < 2) {
                    hand.fanFlags[33] = 1;
                }
            }
        }
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 34 and the complete flag for a hand with honours, no adjacent
     * duplicates and all fourteen tiles matching one predefined pattern.
     */
    public final void checkLesserHonoursAndKnittedTiles() {
        if (hand.countTilesAt(3, 0, 6) > 0) {
            boolean flag = false;
            // Only neighbouring entries are compared for equal tiles.
            for (byte i = 1; i < hand.analyzedHand.length; ++i) {
                if (hand.analyzedHand[i - 1].row == hand.analyzedHand[i].row && hand.analyzedHand[i - 1].col == hand.analyzedHand[i].col) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                byte f = 0;
                for (byte i = 0; i < knittedLayouts.length; ++i) {
                    // Here all columns of each pattern are compared against the whole hand, and 14
                    // matches are needed.
                    for (byte j = 0; j < knittedLayouts[i].length; ++j) {
                        for (byte k = 0; k < hand.analyzedHand.length; ++k) {
                            if (hand.analyzedHand[k].row == knittedLayoutSuits[j] && hand.analyzedHand[k].col == knittedLayouts[i][j]) {
                                ++f;
                            }
                        }
                    }
                    if (f == 14)
                        break;
                    if (f != 14) {
                        f = 0;
                    }
                }
                if (f == 14) {
                    hand.fanFlags[34] = 1;
                    hand.complete = true;
                }
            }
        }
    }

    /**
     * Sets flag 35 and the complete flag when the hand holds one of the
     * nine-tile patterns spread over the three suits and, if not yet complete,
     * the remaining tiles split; flag 63 follows with a single sequence.
     */
    public final void checkKnittedStraight() {
        if (hand.countTilesAt(0, 0, 8) > 0 && hand.countTilesAt(1, 0, 8) > 0 && hand.countTilesAt(2, 0, 8) > 0) {
            // leftovers holds analyzedHand.length - 9 tiles, so the hand needs more than nine entries. For
            // example, 14 tiles leave 5 for splitHand.
            if (hand.handSize >= 9 && hand.analyzedHand.length > 9) {
                Tile[] t = new Tile[hand.analyzedHand.length];
                for (byte i = 0; i < t.length; ++i) {
                    t[i] = new Tile();
                }
                Tile[] leftovers = new Tile[hand.analyzedHand.length - 9];
                for (byte i = 0; i < leftovers.length; ++i) {
                    leftovers[i] = new Tile();
                }
                byte[] marked = new byte[hand.analyzedHand.length];
                for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                    marked[i] = 0;
                }
                for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                    // t takes the hand's own Tile references, and the new Tile objects made above
                    // are dropped.
                    t[i] = hand.analyzedHand[i];
                }
                byte f = 0;
                // Each of the six blocks tests one way to spread the rank groups {0, 3, 6}, {1, 4,
                // 7} and {2, 5, 8} over suits 0, 1 and 2, one group per suit. A later block that
                // passes resets f and marked, so the last passing block decides what is marked.
                if (hand.countHeld(0, 0) > 0 && hand.countHeld(0, 3) > 0 && hand.countHeld(0, 6) > 0) {
                    if (hand.countHeld(1, 1) > 0 && hand.countHeld(1, 4) > 0 && hand.countHeld(1, 7) > 0) {
                        if (hand.countHeld(2, 2) > 0 && hand.countHeld(2, 5) > 0 && hand.countHeld(2, 8) > 0) {
                            // f advances only when the tile for the next slot turns up. The nine
                            // tiles are therefore marked in hand order: suit 0 rising first, then
                            // suit 1, then suit 2. One copy of each is marked, and f stops short
                            // of 9 when they appear in another order.
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                if (t[i].row == 0 && t[i].col == 0 && f == 0) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 3 && f == 1) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 6 && f == 2) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 1 && f == 3) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 4 && f == 4) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 7 && f == 5) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 2 && f == 6) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 5 && f == 7) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 8 && f == 8) {
                                    marked[i] = -1;
                                    ++f;
                                }
                            }
                        }
                    }
                }
                if (hand.countHeld(0, 0) > 0 && hand.countHeld(0, 3) > 0 && hand.countHeld(0, 6) > 0) {
                    if (hand.countHeld(1, 2) > 0 && hand.countHeld(1, 5) > 0 && hand.countHeld(1, 8) > 0) {
                        if (hand.countHeld(2, 1) > 0 && hand.countHeld(2, 4) > 0 && hand.countHeld(2, 7) > 0) {
                            f = 0;
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                marked[i] = 0;
                            }
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                if (t[i].row == 0 && t[i].col == 0 && f == 0) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 3 && f == 1) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 6 && f == 2) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 2 && f == 3) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 5 && f == 4) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 8 && f == 5) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 1 && f == 6) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 4 && f == 7) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 7 && f == 8) {
                                    marked[i] = -1;
                                    ++f;
                                }
                            }
                        }
                    }
                }
                if (hand.countHeld(0, 1) > 0 && hand.countHeld(0, 4) > 0 && hand.countHeld(0, 7) > 0) {
                    if (hand.countHeld(1, 0) > 0 && hand.countHeld(1, 3) > 0 && hand.countHeld(1, 6) > 0) {
                        if (hand.countHeld(2, 2) > 0 && hand.countHeld(2, 5) > 0 && hand.countHeld(2, 8) > 0) {
                            f = 0;
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                marked[i] = 0;
                            }
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                if (t[i].row == 0 && t[i].col == 1 && f == 0) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 4 && f == 1) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 7 && f == 2) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 0 && f == 3) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 3 && f == 4) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 6 && f == 5) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 2 && f == 6) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 5 && f == 7) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 8 && f == 8) {
                                    marked[i] = -1;
                                    ++f;
                                }
                            }
                        }
                    }
                }
                if (hand.countHeld(0, 1) > 0 && hand.countHeld(0, 4) > 0 && hand.countHeld(0, 7) > 0) {
                    if (hand.countHeld(1, 2) > 0 && hand.countHeld(1, 5) > 0 && hand.countHeld(1, 8) > 0) {
                        if (hand.countHeld(2, 0) > 0 && hand.countHeld(2, 3) > 0 && hand.countHeld(2, 6) > 0) {
                            f = 0;
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                marked[i] = 0;
                            }
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                if (t[i].row == 0 && t[i].col == 1 && f == 0) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 4 && f == 1) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 7 && f == 2) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 2 && f == 3) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 5 && f == 4) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 8 && f == 5) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 0 && f == 6) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 3 && f == 7) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 6 && f == 8) {
                                    marked[i] = -1;
                                    ++f;
                                }
                            }
                        }
                    }
                }
                if (hand.countHeld(0, 2) > 0 && hand.countHeld(0, 5) > 0 && hand.countHeld(0, 8) > 0) {
                    if (hand.countHeld(1, 0) > 0 && hand.countHeld(1, 3) > 0 && hand.countHeld(1, 6) > 0) {
                        if (hand.countHeld(2, 1) > 0 && hand.countHeld(2, 4) > 0 && hand.countHeld(2, 7) > 0) {
                            f = 0;
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                marked[i] = 0;
                            }
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                if (t[i].row == 0 && t[i].col == 2 && f == 0) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 5 && f == 1) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 8 && f == 2) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 0 && f == 3) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 3 && f == 4) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 6 && f == 5) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 1 && f == 6) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 4 && f == 7) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 7 && f == 8) {
                                    marked[i] = -1;
                                    ++f;
                                }
                            }
                        }
                    }
                }
                if (hand.countHeld(0, 2) > 0 && hand.countHeld(0, 5) > 0 && hand.countHeld(0, 8) > 0) {
                    if (hand.countHeld(1, 1) > 0 && hand.countHeld(1, 4) > 0 && hand.countHeld(1, 7) > 0) {
                        if (hand.countHeld(2, 0) > 0 && hand.countHeld(2, 3) > 0 && hand.countHeld(2, 6) > 0) {
                            f = 0;
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                marked[i] = 0;
                            }
                            for (byte i = 0; i < hand.analyzedHand.length; ++i) {
                                if (t[i].row == 0 && t[i].col == 2 && f == 0) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 5 && f == 1) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 0 && t[i].col == 8 && f == 2) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 1 && f == 3) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 4 && f == 4) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 1 && t[i].col == 7 && f == 5) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 0 && f == 6) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 3 && f == 7) {
                                    marked[i] = -1;
                                    ++f;
                                }
                                if (t[i].row == 2 && t[i].col == 6 && f == 8) {
                                    marked[i] = -1;
                                    ++f;
                                }
                            }
                        }
                    }
                }
                // When f is 9, exactly nine entries of marked are -1, so leftoverCount ends at analyzedHand.length - 9 and
                // fills leftovers exactly. A hand already complete gets the flags without a split.
                // Otherwise splitHand must return null for the leftover tiles, e.g. 5 leftovers
                // from 14 tiles.
                if (f == 9) {
                    if (hand.complete) {
                        hand.fanFlags[35] = 1;
                        hand.complete = true;
                    } else {
                        byte leftoverCount = 0;
                        for (byte i = 0; i < t.length; ++i) {
                            if (marked[i] != -1) {
                                leftovers[leftoverCount] = t[i];
                                ++leftoverCount;
                            }
                        }
                        if (hand.splitHand(leftovers, false) == null) {
                            hand.fanFlags[35] = 1;
                            hand.complete = true;
                        }
                    }
                    // Flag 63 follows only from flag 35, and only with exactly one sequence.
                    if (hand.fanFlags[35] == 1) {
                        if (hand.sequenceSets == 1) {
                            hand.fanFlags[63] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 36 for a complete hand without honours and without ranks 0 to 4.
     */
    public final void checkUpperFour() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                // Suit -2 covers ranks 0 to 4 across the suits.
                if (hand.countTilesAt(-2, 0, 4) == 0) {
                    hand.fanFlags[36] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 37 for a complete hand without honours and without ranks 4 to 8.
     */
    public final void checkLowerFour() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                if (hand.countTilesAt(-2, 4, 8) == 0) {
                    hand.fanFlags[37] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 38 when the triplet count runs and at least three triples are
     * honours of rank 3 or lower; resets foundTripletCount.
     */
    public final void checkBigThreeWinds() {
        if (hand.countConcealedTriplets() == null) {
            if (hand.tripleSets >= 3) {
                byte f = 0;
                for (int i = 0; i < hand.tripleSets; ++i) {
                    if (hand.tripletHeads[i].row == 3) {
                        if (hand.tripletHeads[i].col <= 3) {
                            f += 1;
                        }
                    }
                }
                if (f >= 3) {
                    hand.fanFlags[38] = 1;
                }
            }
        }
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 39 when three or four sequences include ones starting at
     * ranks 0, 3 and 6, each of a different suit.
     */
    public final void checkMixedStraight() {
        // There must be three or four sequences. t has four slots, and slots for sequences not
        // starting at 0, 3 or 6 keep the (10, 10) placeholder, which sorts last.
        if (hand.sequenceSets > 2 && hand.sequenceSets < 5) {
            Tile[] t = new Tile[4];
            for (byte i = 0; i < 4; ++i) {
                t[i] = new Tile();
                t[i].setCell(10, 10);
            }
            boolean[] f = new boolean[3];
            byte repeatIndex = 0;
            for (byte i = 0; i < hand.sequenceSets; ++i) {
                if (hand.sequenceHeads[i].row < 3) {
                    if (hand.sequenceHeads[i].col == 0) {
                        t[i] = hand.sequenceHeads[i];
                        f[0] = true;
                    }
                }
                if (hand.sequenceHeads[i].row < 3) {
                    if (hand.sequenceHeads[i].col == 3) {
                        t[i] = hand.sequenceHeads[i];
                        f[1] = true;
                    }
                }
                if (hand.sequenceHeads[i].row < 3) {
                    if (hand.sequenceHeads[i].col == 6) {
                        t[i] = hand.sequenceHeads[i];
                        f[2] = true;
                    }
                }
            }
            if (f[0]) {
                if (f[1]) {
                    if (f[2]) {
                        PuzzleSolver.sortByCol(t, t.length);
                        for (byte i = 1; i < t.length - 1; ++i) {
                            if (t[i - 1].col == t[i].col) {
                                if (t[i].row == t[i + 1].row) {
                                    repeatIndex = i;
                                }
                            }
                        }
                        // repeatIndex marks an entry whose rank repeats the previous one. Shifting the
                        // later entries down over it lets t[0] to t[2] be tested as the 0, 3, 6
                        // trio.
                        if (repeatIndex == 1 && t.length >= 4) {
                            t[repeatIndex] = t[repeatIndex + 1];
                            t[repeatIndex + 1] = t[repeatIndex + 2];
                        }
                        if (repeatIndex == 2 && t.length >= 4) {
                            t[repeatIndex] = t[repeatIndex + 1];
                        }
                        // The first three entries must start at 0, 3 and 6, in three different
                        // suits.
                        if (t[0].col == 0 && t[1].col == 3 && t[2].col == 6) {
                            if (t[0].row != t[1].row && t[0].row != t[2].row && t[1].row != t[2].row) {
                                hand.fanFlags[39] = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 40 when suit 0, suit-1 ranks 0, 2 and 6, suit-2 ranks 5 and 6
     * and honours 0 to 5 are all absent.
     */
    public final void checkReversibleTiles() {
        if (hand.countTilesAt(0, 0, 8) == 0) {
            if (hand.countVisible(1, 0) == 0 && hand.countVisible(1, 2) == 0 && hand.countVisible(1, 6) == 0) {
                if (hand.countVisible(2, 5) == 0 && hand.countVisible(2, 6) == 0) {
                    // Only honours 0 to 5 are tested, so honour 6 may be present.
                    if (hand.countTilesAt(3, 0, 5) == 0) {
                        hand.fanFlags[40] = 1;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 41 when three sequences start at the same rank in different
     * suits.
     */
    public final void checkMixedTripleChow() {
        if (hand.sequenceSets > 2) {
            byte f = 1;
            Tile[] t = new Tile[hand.sequenceSets];
            for (byte i = 0; i < hand.sequenceSets; ++i) {
                t[i] = hand.sequenceHeads[i];
            }
            // Sorting t reorders only this local array, not hand.sequenceHeads.
            PuzzleSolver.sortByCol(t, t.length);
            for (byte i = 1; i < hand.sequenceSets; ++i) {
                if (t[i - 1].col == t[i].col) {
                    if (t[i - 1].row != t[i].row) {
                        f += 1;
                    }
                }
            }
            // These two corrections keep f at 3 only when t[0] and t[2] differ in suit and t[1]
            // and t[2] share a rank.
            if (t[0].row == t[2].row) {
                f -= 1;
            }
            if (t[1].col != t[2].col) {
                f -= 1;
            }
            if (f == 3) {
                hand.fanFlags[41] = 1;
            }
        }
    }

    /**
     * Sets flag 42 when three quads or triples have consecutive ranks in
     * three different non-honour suits.
     */
    public final void checkMixedShiftedPungs() {
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets >= 3) {
            // The sets are copied in the order closed quads, exposed quads, triples, and only the
            // copies are sorted.
            Tile[] t = new Tile[hand.closedQuads + hand.exposedQuads + hand.tripleSets];
            for (byte i = 0; i < t.length; ++i) {
                t[i] = new Tile();
                t[i].setCell(-1, -1);
            }
            for (int i = 0; i < hand.closedQuads; ++i) {
                t[i].setCell(hand.closedQuadHeads[i].row, hand.closedQuadHeads[i].col);
            }
            for (int i = hand.closedQuads; i < hand.exposedQuads + hand.closedQuads; ++i) {
                t[i].setCell(hand.exposedQuadHeads[i - hand.closedQuads].row, hand.exposedQuadHeads[i - hand.closedQuads].col);
            }
            for (int i = hand.exposedQuads + hand.closedQuads; i < t.length; ++i) {
                t[i].setCell(hand.tripletHeads[i - hand.closedQuads - hand.exposedQuads].row,
                        hand.tripletHeads[i - hand.closedQuads - hand.exposedQuads].col);
            }
            PuzzleSolver.sortByCol(t, t.length);
            boolean f = false;
            // With three sets, after sorting, the ranks must rise by one and the three suits must
            // differ, none an honour. For example: suit 0 rank 2, suit 1 rank 3, suit 2 rank 4.
            if (t.length == 3) {
                if (t[0].row != t[1].row) {
                    if (t[1].col == t[0].col + 1) {
                        if (t[0].row != 3) {
                            if (t[1].row != t[2].row) {
                                if (t[2].col == t[1].col + 1) {
                                    if (t[1].row != 3) {
                                        if (t[0].row != t[2].row) {
                                            if (t[2].row != 3) {
                                                f = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // With four sets, each way of leaving one out is tried: entries 0-1-2, 0-1-3, 0-2-3
            // and 1-2-3.
            if (t.length == 4) {
                if (t[0].row != t[1].row && t[1].col == t[0].col + 1 && t[0].row != 3 && t[1].row != t[2].row
                        && t[2].col == t[1].col + 1 && t[1].row != 3 && t[0].row != t[2].row && t[2].row != 3) {
                    f = true;
                } else if (t[0].row != t[1].row && t[1].col == t[0].col + 1 && t[0].row != 3 && t[1].row != t[3].row
                        && t[3].col == t[1].col + 1 && t[1].row != 3 && t[0].row != t[3].row && t[3].row != 3) {
                    f = true;
                } else if (t[0].row != t[2].row && t[2].col == t[0].col + 1 && t[0].row != 3 && t[2].row != t[3].row
                        && t[3].col == t[2].col + 1 && t[2].row != 3 && t[0].row != t[3].row && t[3].row != 3) {
                    f = true;
                } else if (t[1].row != t[2].row && t[2].col == t[1].col + 1 && t[1].row != 3 && t[2].row != t[3].row
                        && t[3].col == t[2].col + 1 && t[2].row != 3 && t[1].row != t[3].row && t[3].row != 3) {
                    f = true;
                }
            }
            if (f) {
                hand.fanFlags[42] = 1;
            }
        }
    }

    /**
     * Sets flag 43 and keeps the complete flag when no flag before the last
     * one is set.
     */
    public final void checkChickenHand() {
        if (hand.complete) {
            boolean noneSet = true;
            // Every slot but the last is scanned, slot 43 included. The outcome therefore depends
            // on which checks ran before this one, and a second call after flag 43 is set changes
            // nothing.
            for (byte i = 0; i < hand.fanFlags.length - 1; ++i) {
                if (hand.fanFlags[i] > 0) {
                    noneSet = false;
                    break;
                }
            }
            if (noneSet) {
                hand.fanFlags[43] = 1;
                hand.complete = true;
            }
        }
    }

    /**
     * Sets flag 44 when a pending tile exists and the deck is empty.
     */
    public final void checkLastTileDraw() {
        if (hand.pendingTile != null) {
            if (TileDeck.deckEmpty) {
                hand.fanFlags[44] = 1;
            }
        }
    }

    /**
     * Sets flag 45 when the deck is empty and there is no pending tile.
     */
    public final void checkLastTileClaim() {
        if (TileDeck.deckEmpty) {
            if (hand.pendingTile == null) {
                hand.fanFlags[45] = 1;
            }
        }
    }

    /**
     * Sets flag 46 when afterQuad is set (the win follows a quad).
     */
    public final void checkOutWithReplacementTile() {
        if (hand.afterQuad) {
            hand.fanFlags[46] = 1;
        }
    }

    /**
     * Sets flag 47 and the complete flag while complete, with the table's
     * action lock and pending tile set, when no quad matches that tile.
     */
    public final void checkRobbingTheKong() {
        if (hand.complete) {
            if (MahjongTable.kongRobbable) {
                if (MahjongTable.robbableTile != null) {
                    // The second call adds exposed-quad matches onto the closed-quad count, so 0
                    // means the pending tile matches neither.
                    byte count = Hand.countTiles((byte) 0, hand.closedQuadHeads, hand.closedQuads,
                            MahjongTable.robbableTile.row, MahjongTable.robbableTile.col, MahjongTable.robbableTile.col);
                    count = Hand.countTiles(count, hand.exposedQuadHeads, hand.exposedQuads,
                            MahjongTable.robbableTile.row, MahjongTable.robbableTile.col, MahjongTable.robbableTile.col);
                    if (count == 0) {
                        hand.fanFlags[47] = 1;
                        hand.complete = true;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 53 when collectTriplets runs, more than three found triplets
     * exist and the claim count is zero; resets foundTripletCount.
     */
    public final void checkAllPungs() {
        if (hand.collectTriplets(hand.allTiles) == null) {
            if (hand.foundTripletCount > 3) {
                if (hand.sequenceCount == 0) {
                    hand.fanFlags[53] = 1;
                }
            }
        }
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 49 for a complete hand with honours and a single other suit.
     */
    public final void checkHalfFlush() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) > 0) {
                if (hand.countTilesAt(0, 0, 8) > 0 || hand.countTilesAt(1, 0, 8) > 0 || hand.countTilesAt(2, 0, 8) > 0) {
                    boolean flag = false;
                    // A suit change between neighbours is allowed only when one side is an honour.
                    for (byte i = 1; i < hand.allTiles.length; ++i) {
                        if (hand.allTiles[i - 1].row != hand.allTiles[i].row) {
                            if (hand.allTiles[i - 1].row != 3 && hand.allTiles[i].row != 3) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    if (!flag) {
                        hand.fanFlags[49] = 1;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 50 when three sequences start at consecutive ranks in three
     * different suits.
     */
    public final void checkMixedShiftedChows() {
        if (hand.sequenceSets > 2) {
            Tile[] t = new Tile[hand.sequenceSets];
            for (byte i = 0; i < hand.sequenceSets; ++i) {
                t[i] = hand.sequenceHeads[i];
            }
            PuzzleSolver.sortByCol(t, t.length);
            boolean found = false;
            if (t.length == 3) {
                if (t[0].row != t[1].row) {
                    if (t[1].col == t[0].col + 1) {
                        if (t[1].row != t[2].row) {
                            if (t[2].col == t[1].col + 1) {
                                if (t[0].row != t[2].row) {
                                    found = true;
                                }
                            }
                        }
                    }
                }
            }
            // These are the same four ways of leaving one sequence out as in checkMixedShiftedPungs.
            if (t.length == 4) {
                if (t[0].row != t[1].row && t[1].col == t[0].col + 1 && t[1].row != t[2].row
                        && t[2].col == t[1].col + 1 && t[0].row != t[2].row) {
                    found = true;
                } else if (t[0].row != t[1].row && t[1].col == t[0].col + 1 && t[1].row != t[3].row
                        && t[3].col == t[1].col + 1 && t[0].row != t[3].row) {
                    found = true;
                } else if (t[0].row != t[2].row && t[2].col == t[0].col + 1 && t[2].row != t[3].row
                        && t[3].col == t[2].col + 1 && t[0].row != t[3].row) {
                    found = true;
                } else if (t[1].row != t[2].row && t[2].col == t[1].col + 1 && t[2].row != t[3].row
                        && t[3].col == t[2].col + 1 && t[1].row != t[3].row) {
                    found = true;
                }
            }
            if (found) {
                hand.fanFlags[50] = 1;
            }
        }
    }

    /**
     * Sets flag 51 for a complete hand holding honours of both ranges and
     * tiles of all three suits.
     */
    public final void checkAllTypes() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 3) > 0 && hand.countTilesAt(3, 4, 6) > 0) {
                if (hand.countTilesAt(0, 0, 8) > 0 && hand.countTilesAt(1, 0, 8) > 0 && hand.countTilesAt(2, 0, 8) > 0) {
                    hand.fanFlags[51] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 52 when the hand size is one, no tile is pending and there
     * are no closed quads.
     */
    public final void checkMeldedHand() {
        if (hand.handSize == 1 && hand.pendingTile == null && hand.closedQuads == 0) {
            hand.fanFlags[52] = 1;
        }
    }

    /**
     * Sets flag 48 when the closed count is eight.
     */
    public final void checkTwoConcealedKongs() {
        if (hand.closedCount == 8) {
            hand.fanFlags[48] = 1;
        }
    }

    /**
     * Sets flag 54 when at least two quads or triples are honours of rank 4
     * or higher.
     */
    public final void checkTwoDragonPungs() {
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets > 1) {
            byte f = 0;
            if (hand.exposedQuads > 0) {
                for (byte i = 0; i < hand.exposedQuads; ++i) {
                    if (hand.exposedQuadHeads[i].row == 3 && hand.exposedQuadHeads[i].col >= 4) {
                        ++f;
                    }
                }
            }
            if (hand.closedQuads > 0) {
                for (byte i = 0; i < hand.closedQuads; ++i) {
                    if (hand.closedQuadHeads[i].row == 3 && hand.closedQuadHeads[i].col >= 4) {
                        ++f;
                    }
                }
            }
            if (hand.tripleSets > 0) {
                for (byte i = 0; i < hand.tripleSets; ++i) {
                    if (hand.tripletHeads[i].row == 3 && hand.tripletHeads[i].col >= 4) {
                        ++f;
                    }
                }
            }
            if (f >= 2) {
                hand.fanFlags[54] = 1;
            }
        }
    }

    /**
     * Sets flag 55 when every set is either an honour or a terminal one
     * (sequences starting at rank 0 or 6) and at least one terminal set exists.
     */
    public final void checkOutsideHand() {
        // The check is entered only when some terminal or honour is present.
        if (hand.countVisible(-2, 0) > 0 || hand.countVisible(-2, 8) > 0 || hand.countTilesAt(3, 0, 6) > 0) {
            boolean[] e = new boolean[5];
            byte terminalSets = 0;
            // e[k] ends true when its group is empty or every set in it is a terminal set or an
            // honour. Any other non-honour set makes it false and stops the loop. terminalSets counts the
            // terminal sets.
            if (hand.exposedQuads > 0) {
                for (byte i = 0; i < hand.exposedQuads; ++i) {
                    if (hand.exposedQuadHeads[i].row < 3) {
                        if (hand.exposedQuadHeads[i].col == 0 || hand.exposedQuadHeads[i].col == 8) {
                            e[0] = true;
                            ++terminalSets;
                            continue;
                        }
                    }
                    if (hand.exposedQuadHeads[i].row != 3) {
                        e[0] = false;
                        break;
                    }
                    else {
                        e[0] = true;
                    }
                }
            }
            else {
                e[0] = true;
            }
            if (hand.closedQuads > 0) {
                for (byte i = 0; i < hand.closedQuads; ++i) {
                    if (hand.closedQuadHeads[i].row < 3) {
                        if (hand.closedQuadHeads[i].col == 0 || hand.closedQuadHeads[i].col == 8) {
                            e[1] = true;
                            ++terminalSets;
                            continue;
                        }
                    }
                    if (hand.closedQuadHeads[i].row != 3) {
                        e[1] = false;
                        break;
                    }
                    else {
                        e[1] = true;
                    }
                }
            }
            else {
                e[1] = true;
            }
            if (hand.sequenceSets > 0) {
                for (byte i = 0; i < hand.sequenceSets; ++i) {
                    if (hand.sequenceHeads[i].row < 3) {
                        // A sequence counts as terminal when it starts at rank 0 or 6, i.e. covers
                        // rank 0 or rank 8.
                        if (hand.sequenceHeads[i].col == 0 || hand.sequenceHeads[i].col == 6) {
                            e[2] = true;
                            ++terminalSets;
                            continue;
                        }
                    }
                    if (hand.sequenceHeads[i].row != 3) {
                        e[2] = false;
                        break;
                    }
                    else {
                        e[2] = true;
                    }
                }
            }
            else {
                e[2] = true;
            }
            if (hand.tripleSets > 0) {
                for (byte i = 0; i < hand.tripleSets; ++i) {
                    if (hand.tripletHeads[i].row < 3) {
                        if (hand.tripletHeads[i].col == 0 || hand.tripletHeads[i].col == 8) {
                            e[3] = true;
                            ++terminalSets;
                            continue;
                        }
                    }
                    if (hand.tripletHeads[i].row != 3) {
                        e[3] = false;
                        break;
                    }
                    else {
                        e[3] = true;
                    }
                }
            }
            else {
                e[3] = true;
            }
            if (hand.pairSets > 0) {
                for (byte i = 0; i < hand.pairSets; ++i) {
                    if (hand.pairHeads[i].row < 3) {
                        if (hand.pairHeads[i].col == 0 || hand.pairHeads[i].col == 8) {
                            e[4] = true;
                            ++terminalSets;
                            continue;
                        }
                    }
                    if (hand.pairHeads[i].row != 3) {
                        e[4] = false;
                        break;
                    }
                    else {
                        e[4] = true;
                    }
                }
            }
            else {
                e[4] = true;
            }
            if (e[0] && e[1] && e[2] && e[3] && e[4]) {
                // Honour-only hands pass all five tests, but at least one terminal set is
                // required.
                if (terminalSets > 0) {
                    hand.fanFlags[55] = 1;
                }
            }
        }
    }

    /**
     * Sets flag 56 while complete with a pending tile when the exposed, claim
     * and kong counts are zero.
     */
    public final void checkFullyConcealedHand() {
        if (hand.complete) {
            if (hand.pendingTile != null) {
                if (hand.exposedCount == 0) {
                    if (hand.sequenceCount == 0) {
                        if (hand.tripletCount == 0) {
                            hand.fanFlags[56] = 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 57 when the exposed count is eight.
     */
    public final void checkTwoMeldedKongs() {
        if (hand.exposedCount == 8) {
            hand.fanFlags[57] = 1;
        }
    }

    /**
     * Sets flag 58 when the discard history entry of the candidate tile is 3
     * with a pending tile, or 4 without one.
     */
    public final void checkLastTile() {
        if (hand.pendingTile != null) {
            // discardHistory is indexed by the candidate's suit and rank, so candidateTile must
            // lie within its bounds. The entry must be 3 with a pending tile and 4 without one.
            if (MahjongTable.discardHistory[hand.candidateTile.row][hand.candidateTile.col] == 3) {
                hand.fanFlags[58] = 1;
            }
        } else if (MahjongTable.discardHistory[hand.candidateTile.row][hand.candidateTile.col] == 4) {
            hand.fanFlags[58] = 1;
        }
    }

    /**
     * Sets flag 59 when exactly one quad or triple is an honour of rank 4
     * or higher.
     */
    public final void checkDragonPung() {
        if (hand.exposedQuads + hand.closedQuads + hand.tripleSets > 0) {
            byte f = 0;
            if (hand.exposedQuads > 0) {
                for (byte i = 0; i < hand.exposedQuads; ++i) {
                    if (hand.exposedQuadHeads[i].row == 3 && hand.exposedQuadHeads[i].col >= 4) {
                        ++f;
                    }
                }
            }
            if (hand.closedQuads > 0) {
                for (byte i = 0; i < hand.closedQuads; ++i) {
                    if (hand.closedQuadHeads[i].row == 3 && hand.closedQuadHeads[i].col >= 4) {
                        ++f;
                    }
                }
            }
            if (hand.tripleSets > 0) {
                for (byte i = 0; i < hand.tripleSets; ++i) {
                    if (hand.tripletHeads[i].row == 3 && hand.tripletHeads[i].col >= 4) {
                        ++f;
                    }
                }
            }
            if (f == 1) {
                hand.fanFlags[59] = 1;
            }
        }
    }

    /**
     * Sets flag 60 when an honour triple matches the wind code.
     */
    public final void checkPrevalentWind() {
        if (hand.tripleSets > 0) {
            for (byte i = 0; i < hand.tripleSets; ++i) {
                if (hand.tripletHeads[i].row == 3) {
                    if (hand.tripletHeads[i].col == hand.windCode) {
                        hand.fanFlags[60] = 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 61 when an honour triple matches the seat code.
     */
    public final void checkSeatWind() {
        if (hand.tripleSets > 0) {
            for (byte i = 0; i < hand.tripleSets; ++i) {
                if (hand.tripletHeads[i].row == 3) {
                    if (hand.tripletHeads[i].col == hand.seatCode) {
                        hand.fanFlags[61] = 1;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets flag 62 when no tile is pending and the exposed, claim and kong
     * counts are zero.
     */
    public final void checkConcealedHand() {
        if (hand.pendingTile == null) {
            if (hand.exposedCount == 0) {
                if (hand.sequenceCount == 0) {
                    if (hand.tripletCount == 0) {
                        hand.fanFlags[62] = 1;
                    }
                }
            }
        }
    }

    /**
     * Sets the order set count to one when it is zero with four sequences,
     * then sets flag 63 for four sequences, no triples and only non-honour
     * order sets.
     */
    public final void checkAllChows() {
        // The raised pairSets stays raised for the rest of the pass. Checks run after this one
        // then count one order set and read hand.pairHeads[0], among them checkFourKongs,
        // checkPureTerminalChows, checkAllTerminalsAndHonours, checkAllFives, checkThreeSuitedTerminalChows,
        // checkEdgeWait and checkClosedWait.
        if (hand.pairSets == 0) {
            if (hand.sequenceSets == 4) {
                hand.pairSets = 1;
            }
        }
        if (hand.sequenceSets > 3) {
            if (hand.pairSets > 0) {
                if (hand.tripleSets == 0) {
                    boolean f = false;
                    for (byte i = 0; i <hand.pairSets; ++i) {
                        if (hand.pairHeads[i].row >= 3) {
                            f = true;
                            break;
                        }
                    }
                    if (!f) {
                        hand.fanFlags[63] = 1;
                    }
                }
            }
        }
    }

    /**
     * Stores in flag 64 the number of suit tiles held four times outside a
     * kong in a complete hand, when there are any.
     */
    public final void checkTileHog() {
        if (hand.complete) {
            // This sums all 27 suit kinds; honours are not included.
            int f = hand.countVisible((byte) 0, (byte) 0) + hand.countVisible((byte) 0, (byte) 1) +
                        hand.countVisible((byte) 0, (byte) 2) + hand.countVisible((byte) 0, (byte) 3) +
                        hand.countVisible((byte) 0, (byte) 4) + hand.countVisible((byte) 0, (byte) 5) +
                        hand.countVisible((byte) 0, (byte) 6) + hand.countVisible((byte) 0, (byte) 7) +
                        hand.countVisible((byte) 0, (byte) 8) + hand.countVisible((byte) 1, (byte) 0) +
                        hand.countVisible((byte) 1, (byte) 1) + hand.countVisible((byte) 1, (byte) 2) +
                        hand.countVisible((byte) 1,(byte)  3) + hand.countVisible((byte) 1, (byte) 4) +
                        hand.countVisible((byte) 1, (byte) 5) + hand.countVisible((byte) 1, (byte) 6) +
                        hand.countVisible((byte) 1, (byte) 7) + hand.countVisible((byte) 1, (byte) 8) +
                        hand.countVisible((byte) 2, (byte) 0) + hand.countVisible((byte) 2, (byte) 1) +
                        hand.countVisible((byte) 2, (byte) 2) + hand.countVisible((byte) 2, (byte) 3) +
                        hand.countVisible((byte) 2, (byte) 4) + hand.countVisible((byte) 2, (byte) 5) +
                        hand.countVisible((byte) 2, (byte) 6) + hand.countVisible((byte) 2, (byte) 7) +
                        hand.countVisible((byte) 2, (byte) 8);
            if (f > 0) {
                // The count itself is stored, not 1.
                hand.fanFlags[64] = (byte) f;
            }
        }
    }

    /**
     * Stores in flag 65 the number of adjacent non-honour found triplets sharing
     * a rank, when collectTriplets runs; resets foundTripletCount.
     */
    public final void checkDoublePung() {
        if (hand.collectTriplets(hand.allTiles) == null) {
            if (hand.foundTripletCount > 1) {
                byte c = 0;
                // t holds references to the hand's foundTriplets, and the sort reorders t only.
                Tile[] t = new Tile[hand.foundTripletCount];
                for (byte i = 0; i < hand.foundTripletCount; ++i) {
                    t[i] = hand.foundTriplets[i];
                }
                PuzzleSolver.sortByCol(t, hand.foundTripletCount);
                PuzzleSolver.sortByCol(t, hand.foundTripletCount);
                for (byte i = 1; i < hand.foundTripletCount; ++i) {
                    if (t[i - 1].col == t[i].col) {
                        if (t[i - 1].row != 3) {
                            if (t[i].row != 3) {
                                ++c;
                            }
                        }
                    }
                }
                if (c >= 1) {
                    // The stored value is the number of matching neighbours, not 1.
                    hand.fanFlags[65] = c;
                }
            }
        }
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 66 when the triplet count runs and the concealed-triplet and closed
     * quad counts add up to at least two; resets foundTripletCount.
     */
    public final void checkTwoConcealedPungs() {
        if (hand.countConcealedTriplets() == null) {
            if (hand.concealedTripletCount + hand.closedQuads >= 2) {
                hand.fanFlags[66] = 1;
            }
        }
        hand.foundTripletCount = 0;
    }

    /**
     * Sets flag 67 when the closed count is four.
     */
    public final void checkConcealedKong() {
        if (hand.closedCount == 4) {
            hand.fanFlags[67] = 1;
        }
    }

    /**
     * Sets flag 68 when there are no honours and no terminals.
     */
    public final void checkAllSimples() {
        if (hand.countTilesAt(3, 0, 6) == 0) {
            if (hand.countVisible(-2, 0) == 0 && hand.countVisible(-2, 8) == 0) {
                hand.fanFlags[68] = 1;
            }
        }
    }

    /**
     * Sorts the sequences in place and stores in flag 69 the number of
     * identical adjacent sequences, when there are any.
     */
    public final void checkPureDoubleChow() {
        if (hand.sequenceSets > 1) {
            byte c = 0;
            // This sorts hand.sequenceHeads itself, not a copy. Every check that later walks
            // the sequences in stored order sees the sorted order instead: checkQuadrupleChow,
            // checkFourPureShiftedChows, checkPureTripleChow, checkThreeSuitedTerminalChows and checkShortStraight.
            PuzzleSolver.sortByRow(hand.sequenceHeads, hand.sequenceSets);
            Tile[] t = hand.sequenceHeads;
            int cnt = hand.sequenceSets;
            for (byte i = 1; i < cnt; ++i) {
                if (t[i - 1].row == t[i].row) {
                    if (t[i - 1].col == t[i].col) {
                        ++c;
                    }
                }
            }
            if (c > 0) {
                hand.fanFlags[69] = c;
            }
        }
    }

    /**
     * Stores in flag 70 the number of adjacent sequences that start at the
     * same rank in different suits, when there are any.
     */
    public final void checkMixedDoubleChow() {
        if (hand.sequenceSets > 1) {
            // f starts at 1, so f - 1 is the number of matching neighbour pairs. For example,
            // three sequences starting at rank 2 in suits 0, 1 and 2 store 2.
            byte f = 1;
            Tile[] t = new Tile[hand.sequenceSets];
            for (byte i = 0; i < hand.sequenceSets; ++i) {
                t[i] = hand.sequenceHeads[i];
            }
            PuzzleSolver.sortByCol(t, hand.sequenceSets);
            PuzzleSolver.sortByCol(t, hand.sequenceSets);
            for (byte i = 1; i < hand.sequenceSets; ++i) {
                if (t[i - 1].col == t[i].col) {
                    if (t[i - 1].row != t[i].row) {
                        ++f;
                    }
                }
            }
            if (f > 1) {
                hand.fanFlags[70] = (byte) (f - 1);
            }
        }
    }

    /**
     * Stores in flag 71 the number of adjacent same-suit sequences that
     * start three ranks apart, when there are any.
     */
    public final void checkShortStraight() {
        if (hand.sequenceSets > 1) {
            // c starts at 1, so the stored c - 1 counts only the pairs actually found, in stored
            // order.
            byte c = 1;
            for (byte i = 1; i < hand.sequenceSets; ++i) {
                if (hand.sequenceHeads[i - 1].row == hand.sequenceHeads[i].row) {
                    if (hand.sequenceHeads[i - 1].col + 3 == hand.sequenceHeads[i].col) {
                        ++c;
                    }
                }
            }
            if (c > 1) {
                hand.fanFlags[71] = (byte) (c - 1);
            }
        }
    }

    /**
     * Stores in flag 72 the number of suits holding sequences that start at
     * both rank 0 and rank 6, when there are any.
     */
    public final void checkTwoTerminalChows() {
        if (hand.sequenceSets > 1) {
            byte f = 0;
            byte[] startCounts = new byte[2];
            // countTiles adds onto the value passed in, so startCounts is zeroed after every suit.
            startCounts[0] = Hand.countTiles(startCounts[0], hand.sequenceHeads, hand.sequenceSets, 0, 0, 0);
            startCounts[1] = Hand.countTiles(startCounts[1], hand.sequenceHeads, hand.sequenceSets, 0, 6, 6);
            if (startCounts[0] > 0 && startCounts[1] > 0) {
                f += 1;
                startCounts[0] = 0;
                startCounts[1] = 0;
            } else {
                startCounts[0] = 0;
                startCounts[1] = 0;
            }
            startCounts[0] = Hand.countTiles(startCounts[0], hand.sequenceHeads, hand.sequenceSets, 1, 0, 0);
            startCounts[1] = Hand.countTiles(startCounts[1], hand.sequenceHeads, hand.sequenceSets, 1, 6, 6);
            if (startCounts[0] > 0 && startCounts[1] > 0) {
                f += 1;
                startCounts[0] = 0;
                startCounts[1] = 0;
            } else {
                startCounts[0] = 0;
                startCounts[1] = 0;
            }
            startCounts[0] = Hand.countTiles(startCounts[0], hand.sequenceHeads, hand.sequenceSets, 2, 0, 0);
            startCounts[1] = Hand.countTiles(startCounts[1], hand.sequenceHeads, hand.sequenceSets, 2, 6, 6);
            if (startCounts[0] > 0 && startCounts[1] > 0) {
                f += 1;
                startCounts[0] = 0;
                startCounts[1] = 0;
            } else {
                startCounts[0] = 0;
                startCounts[1] = 0;
            }
            if (f > 0) {
                hand.fanFlags[72] = f;
            }
        }
    }

    /**
     * Stores in flag 73 the number of terminal triples and honour triples of
     * rank 0 to 3 in a complete hand, when there are any.
     */
    public final void checkPungOfTerminalsOrHonours() {
        if (hand.complete) {
            if (hand.tripleSets > 0) {
                byte f = 0;
                for (byte i = 0; i < hand.tripleSets; ++i) {
                    // A triple can pass at most one of the three tests, so f counts each triple
                    // once.
                    if (hand.tripletHeads[i].row < 3) {
                        if (hand.tripletHeads[i].col == 0) ++f;
                    }
                    if (hand.tripletHeads[i].row < 3) {
                        if (hand.tripletHeads[i].col == 8) ++f;
                    }
                    if (hand.tripletHeads[i].row == 3) {
                        if (hand.tripletHeads[i].col >= 0 && hand.tripletHeads[i].col <= 3) {
                            ++f;
                        }
                    }
                }
                if (f > 0) {
                    hand.fanFlags[73] = f;
                }
            }
        }
    }

    /**
     * Sets flag 74 when the exposed count is four.
     */
    public final void checkMeldedKong() {
        if (hand.exposedCount == 4) {
            hand.fanFlags[74] = 1;
        }
    }

    /**
     * Sets flag 75 when exactly one of the three suits is missing.
     */
    public final void checkOneSuitMissing() {
        if (hand.countTilesAt(0, 0, 8) == 0 && hand.countTilesAt(1, 0, 8) > 0 && hand.countTilesAt(2, 0, 8) > 0) {
            hand.fanFlags[75] = 1;
        } else if (hand.countTilesAt(0, 0, 8) > 0 && hand.countTilesAt(1, 0, 8) == 0 && hand.countTilesAt(2, 0, 8) > 0) {
            hand.fanFlags[75] = 1;
        } else if (hand.countTilesAt(0, 0, 8) > 0 && hand.countTilesAt(1, 0, 8) > 0 && hand.countTilesAt(2, 0, 8) == 0) {
            hand.fanFlags[75] = 1;
        }
    }

    /**
     * Sets flag 76 for a complete hand without honours.
     */
    public final void checkNoHonours() {
        if (hand.complete) {
            if (hand.countTilesAt(3, 0, 6) == 0) {
                hand.fanFlags[76] = 1;
            }
        }
    }

    /**
     * Sets flag 77 when the candidate is a rank-2 or rank-6 suit tile whose
     * two outer neighbours are held and no order set uses those ranks.
     */
    public final void checkEdgeWait() {
        // All of this runs only in win mode 1.
        if (hand.waitCount == 1) {
            if (hand.candidateTile.row < 3) {
                if (hand.analyzedHand.length > 2) {
                    if (hand.candidateTile.col == 2 || hand.candidateTile.col == 6) {
                        int suit = hand.candidateTile.row;
                        byte[] count = new byte[2];
                        boolean flag = true;
                        if (hand.candidateTile.col == 2) {
                            // countTiles starts from count[0], which is still zero here.
                            count[0] = Hand.countTiles(count[0], hand.handTiles, hand.handSize, suit, 0, 0);
                            count[1] = Hand.countTiles(count[1], hand.handTiles, hand.handSize, suit, 1, 1);
                            if (count[0] > 0 && count[1] > 0) {
                                for (byte i = 0; i < hand.pairSets; ++i) {
                                    // Order sets are matched on rank only, whatever their suit.
                                    if (hand.pairHeads[i].col == 0 || hand.pairHeads[i].col == 1) {
                                        flag = false;
                                    }
                                }
                                if (flag) {
                                    hand.fanFlags[77] = 1;
                                }
                            }
                        }
                        // Only one of the two branches can run, since the rank is either 2 or 6,
                        // so count needs no reset between them.
                        flag = true;
                        if (hand.candidateTile.col == 6) {
                            count[0] = Hand.countTiles(count[0], hand.handTiles, hand.handSize, suit, 7, 7);
                            count[1] = Hand.countTiles(count[1], hand.handTiles, hand.handSize, suit, 8, 8);
                            if (count[0] > 0 && count[1] > 0) {
                                for (byte i = 0; i < hand.pairSets; ++i) {
                                    if (hand.pairHeads[i].col == 7 || hand.pairHeads[i].col == 8) {
                                        flag = false;
                                    }
                                }
                                if (flag) {
                                    hand.fanFlags[77] = 1;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 78 when both neighbours of the candidate suit tile are held
     * and no order set uses those ranks.
     */
    public final void checkClosedWait() {
        if (hand.waitCount == 1) {
            if (hand.candidateTile.row < 3) {
                if (hand.analyzedHand.length > 2) {
                    // Limiting the candidate to ranks 1 to 7 keeps offset - 1 and offset + 1
                    // within 0 to 8.
                    if (hand.candidateTile.col > 0 && hand.candidateTile.col < 8) {
                        int suit = hand.candidateTile.row;
                        int offset = hand.candidateTile.col;
                        byte[] count = new byte[2];
                        boolean flag = true;
                        count[0] = Hand.countTiles(count[0], hand.handTiles, hand.handSize, suit, offset - 1, offset - 1);
                        count[1] = Hand.countTiles(count[1], hand.handTiles, hand.handSize, suit, offset + 1, offset + 1);
                        if (count[0] > 0 && count[1] > 0) {
                            for (byte i = 0; i < hand.pairSets; ++i) {
                                if (hand.pairHeads[i].col == offset - 1 || hand.pairHeads[i].col == offset + 1) {
                                    flag = false;
                                }
                            }
                            if (flag) {
                                hand.fanFlags[78] = 1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets flag 79 depending on how often the candidate tile is held and how
     * many sequences contain it.
     */
    public final void checkSingleWait() {
        if (hand.waitCount == 1) {
            boolean singleWait = false;
            Tile tile = hand.candidateTile;
            byte held =  Hand.countTiles((byte) 0, hand.handTiles, hand.handSize, tile.row, tile.col, tile.col);
            // A count of 3, or more than 4, matches no case and leaves singleWait false. A sequence
            // contains the tile when the tile's rank is the start rank or one of the next two.
            switch (held) {
                case 0:
                    singleWait = false;
                    break;
                case 1:
                    singleWait = true;
                    break;
                case 2:
                    byte count = 0;
                    for (byte i = 0; i < hand.sequenceSets; ++i) {
                        if (tile.row == hand.sequenceHeads[i].row) {
                            if (tile.col == hand.sequenceHeads[i].col || tile.col == hand.sequenceHeads[i].col + 1 || tile.col == hand.sequenceHeads[i].col + 2) {
                                ++count;
                            }
                        }
                    }
                    if (count == 1) {
                        singleWait = true;
                    } else {
                        singleWait = false;
                    }
                    break;
                case 4:
                    count = 0;
                    for (byte i = 0; i < hand.sequenceSets; ++i) {
                        if (tile.row == hand.sequenceHeads[i].row) {
                            if (tile.col == hand.sequenceHeads[i].col || tile.col == hand.sequenceHeads[i].col + 1 || tile.col == hand.sequenceHeads[i].col + 2) {
                                ++count;
                            }
                        }
                    }
                    if (count == 2) {
                        singleWait = true;
                    } else {
                        singleWait = false;
                    }
            }

            if (singleWait) {
                hand.fanFlags[79] = 1;
            }
        }
    }

    /**
     * Sets flag 80 while complete with a pending tile.
     */
    public final void checkSelfDrawn() {
        if (hand.complete) {
            if (hand.pendingTile != null) {
                hand.fanFlags[80] = 1;
            }
        }
    }

    /**
     * Sets flag 81 when flowerCount is positive.
     */
    public final void checkFlowerTiles() {
        if (hand.flowerCount > 0) {
            hand.fanFlags[81] = 1;
        }
    }

    /**
     * Sets bonus flag 0 while complete with seat code 0, flag 80 set and no
     * discards.
     */
    public final void checkHeavenlyHand() {
        if (hand.complete) {
            if (hand.seatCode == 0) {
                // Flag 80 is read here, so checkSelfDrawn has to run before this check for the
                // pair flag to be set.
                if (hand.fanFlags[80] != 0) {
                    if (hand.discardCount == 0) {
                        hand.bonusFlags[0] = 1;
                    }
                }
            }
        }
    }

    /**
     * Sets bonus flag 1 while complete with a non-zero seat code, flag 80 set
     * and no discards.
     */
    public final void checkEarthlyHand() {
        if (hand.complete) {
            if (hand.seatCode != 0) {
                // As in checkHeavenlyHand, flag 80 must already be set by checkSelfDrawn.
                if (hand.fanFlags[80] != 0) {
                    if (hand.discardCount == 0) {
                        hand.bonusFlags[1] = 1;
                    }
                }
            }
        }
    }

}
