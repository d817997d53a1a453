package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The win pass on the plain JVM (no emulator): Hand.analyzeWin runs the splitter, the solver and
 * the scoring pass (GameLogic through PuzzleSolver.runScorer) exactly as MahjongTable calls it.
 * Hands are written like "123m456p789s5z": m, p, s are the suits (rows 0-2), z the honours
 * (1-4 winds, 5-7 dragons); flags are the fan numbers of Hand.fanFlags.
 */
public class Issue8WinPassTest {

    @BeforeClass
    public static void tableAsStartRoundLeavesIt() throws Exception {
        // GameCanvas.loadImageSet(1) loads the fan names with GfxUtil.loadStrings, whose lookup
        // needs the emulator's class loader; here the same file is read the same way (readUTF).
        DataInputStream in = new DataInputStream(new FileInputStream("src/main/resources/str/fa.bin"));
        GameCanvas.faStrings = new String[82];
        for (int i = 0; i < 82; i++) {
            GameCanvas.faStrings[i] = in.readUTF();
        }
        in.close();
    }

    @Before
    public void newRound() {
        // startRound allocates the per-tile discard counts (which a claimed kong adds to) before
        // any hand is tested.
        MahjongTable.discardHistory = new byte[4][9];
    }

    /** Tiles from a hand written as "123m456p55z": ranks, then the suit letter. */
    static Tile[] tiles(String s) {
        List<Tile> out = new ArrayList<Tile>();
        StringBuilder ranks = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (Character.isDigit(ch)) {
                ranks.append(ch);
            } else {
                for (char r : ranks.toString().toCharArray()) {
                    Tile t = new Tile();
                    t.setCell("mpsz".indexOf(ch), r - '1');
                    out.add(t);
                }
                ranks.setLength(0);
            }
        }
        return out.toArray(new Tile[0]);
    }

    /** A seat dealt the 13 tiles, as startRound deals and sets it up (minimum of 8 fan). */
    private static Hand dealt(String thirteen) {
        Hand hand = new Hand();
        hand.initState();
        hand.minScore = 8;
        for (Tile t : tiles(thirteen)) {
            hand.addTile(t);
        }
        hand.sortHand();
        return hand;
    }

    private static Hand won(String thirteen, String winning) {
        Hand hand = dealt(thirteen);
        assertTrue(thirteen + " + " + winning + " wins", hand.analyzeWin(tiles(winning)[0]));
        return hand;
    }

    /** The fans set, in order; a count above 1 is written as "73x2". Flowers (81) aside. */
    private static void assertFans(String expected, Hand hand) {
        StringBuilder actual = new StringBuilder();
        for (int i = 1; i < 81; i++) {
            if (hand.fanFlags[i] != 0) {
                actual.append(actual.length() > 0 ? " " : "").append(i);
                actual.append(hand.fanFlags[i] > 1 ? "x" + hand.fanFlags[i] : "");
            }
        }
        assertEquals(expected, actual.toString());
    }

    @Test
    public void plainHandsWinWithTheirFansAndAHandOneTileShortDoesNot() {
        // Mixed straight 123m 456p 789s (39), all types (51), dragon pung (59), concealed (62):
        // 8 + 6 + 2 + 2 = 18 fan, the lowest tier of the shake.
        Hand hand = won("123m456p789s1155z", "5z");
        assertFans("39 51 59 62", hand);
        assertEquals(1, hand.shakeAmount);
        // All pungs (53), three concealed pungs (33), on a two-way wait.
        assertFans("33 51 53 59 62 73x2", won("111m555p999s55z22z", "5z"));
        assertFalse(dealt("123m456p789s1155z").analyzeWin(tiles("6z")[0]));
        assertFalse(dealt("1133m5577p99s123z").analyzeWin(tiles("2z")[0]));
    }

    @Test
    public void sevenPairsAndTheKnittedHandsWinInsideTheScoringPass() {
        // The splitter never completes these shapes: only the checks of the scoring pass
        // (19, 34, 35) make them wins, so the pass must run them for an incomplete hand too.
        Hand pairs = won("1133m5577p99s112z", "2z");
        assertFans("19", pairs);
        // With no split into sets, the seven pairs themselves are the layout that is scored.
        assertEquals(7, pairs.pairSets);
        assertFans("34 35", won("147m258p369s1234z", "5z"));
        assertFalse(dealt("147m258p369s1234z").analyzeWin(tiles("1z")[0]));
    }

    @Test
    public void theMixedStraightCountsWithThreeRuns() {
        // Without the mixed straight (8) this hand has 4 fan and falls under the minimum of 8.
        assertFans("39 59 62", won("123m456p78s555z66z", "9s"));
    }

    @Test
    public void theTileHogCountsFourCopiesOutsideAKong() {
        // Pure straight (28), all chows (63), single wait (79): no tile is held four times.
        assertFans("28 62 63 79", won("123456789m234p5s", "5s"));
        // Four 3m in two sets: one tile hog (64).
        assertEquals(1, won("123333456789m5p", "5p").fanFlags[64]);
        // The same beside a kong of 5z claimed on a discard: the kong holds no 3m.
        Hand hand = dealt("555z123333m456p5p");
        Tile dragon = tiles("5z")[0];
        assertTrue(hand.findTriplet(dragon));
        hand.claimQuad(dragon);
        assertTrue(hand.analyzeWin(tiles("5p")[0]));
        assertEquals(1, hand.fanFlags[64]);
    }

    @Test
    public void pureShiftedChowsNeedThreeStartsInARunOfOneSuit() {
        // 234p 345p 456p (30) after a lower-suit run; 123m 234m 456m 567m are two runs of two.
        assertFans("30 62 75 79", won("123m234p345p456p5z", "5z"));
        assertFans("49 62 79", won("123m234m456m567m5z", "5z"));
    }

    @Test
    public void onlyTheRealWaitsAreCountedSoASingleWaitScores() {
        // Only 5z completes this hand; a triple taken out without three equal tiles counted 3p
        // and 4s as waits too and lost the single wait (79).
        Hand hand = won("222m333p444s678m5z", "5z");
        assertEquals(1, hand.waitCount);
        assertFans("33 42 62 79", hand);
        // A hand of four triples and a pair: the solver must accept it, or no wait is counted.
        hand = won("111m555p999s555z2z", "2z");
        assertEquals(1, hand.waitCount);
        assertFans("12 51 59 73x2 79", hand);
        // A tile held four times is no wait: only 4m completes this hand, not a fifth 1m.
        assertEquals(1, won("1111234m567m789m", "4m").waitCount);
    }

    @Test
    public void theComputerWeighsAChowOnTheOptionSlots() {
        // State 3 lists the chow options of seat 1 (the only seat that chows, MoveChooser chowMode
        // 0) and state 14 asks chooseChow, which picks the option slot claimSequence will use.
        Hand seat1 = dealt("23m456p789s11155z");
        MoveChooser chooser = new MoveChooser(0);
        chooser.chowMode = 0;
        Tile discard = tiles("1m")[0];
        assertTrue(seat1.findSequences(discard));
        assertTrue(chooser.chooseChow(discard, seat1));
        assertEquals(4, seat1.chowPos);
        discard = tiles("5p")[0];
        assertTrue(seat1.findSequences(discard));
        assertTrue(chooser.chooseChow(discard, seat1));
        assertEquals(2, seat1.chowPos);
        discard = tiles("6p")[0];
        assertTrue(seat1.findSequences(discard));
        assertTrue(chooser.chooseChow(discard, seat1));
        assertEquals(0, seat1.chowPos);
    }
}
