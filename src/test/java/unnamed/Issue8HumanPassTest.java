package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The human declines a pung while the next seat could chow the same discard (issue 8): the
 * pass must hold, so the claim prompt does not reopen for seat 0 and play goes on.
 */
public class Issue8HumanPassTest {
    private static final String SUITS = "mpsz";

    /** Sets the tiles' faces from text such as "55m147p": digits are ranks, a letter the suit. */
    static void setTiles(Object[] tiles, String text) throws Exception {
        int i = 0;
        int start = 0;
        for (int c = 0; c < text.length(); c++) {
            int suit = SUITS.indexOf(text.charAt(c));
            if (suit >= 0) {
                for (int r = start; r < c; r++) {
                    Issue10Table.setCell(tiles[i++], suit, text.charAt(r) - '1');
                }
                start = c + 1;
            }
        }
        assertEquals(tiles.length, i);
    }

    static Object[] handTiles(GameHarness game, int seat) throws Exception {
        Object hand = Issue10Table.hand(game, seat);
        assertEquals(13, Issue10Table.intOf(hand, "handSize"));
        Object[] all = (Object[]) GameHarness.get(hand, "handTiles");
        Object[] tiles = new Object[13];
        System.arraycopy(all, 0, tiles, 0, 13);
        return tiles;
    }

    /** Seat 3 draws (state 9), decides (10) or discards (11): the turn has passed on. */
    private static boolean seat3Plays(GameHarness game) throws Exception {
        int state = Issue10Table.state(game);
        return Issue10Table.turn(game) == 3 && state >= 9 && state <= 11;
    }

    /**
     * Test setup, by reflection, while seat 0 waits to discard: seat 0 discards a lone honour
     * nobody wants; seat 1 draws the tile of column first and seat 2 that of column second
     * (manzu), each a lone tile in a hand of pairs and triplets, so each discards it.
     */
    static Object deal(GameHarness game, String seat0, int first, int second) throws Exception {
        Issue10Table.waitForOwnDiscard(game, 40);
        Object table = Issue10Table.table(game);
        setTiles(handTiles(game, 0), seat0);
        setTiles(handTiles(game, 1), "222888p2227788s");
        setTiles(handTiles(game, 2), "111999p1119955s");
        setTiles(handTiles(game, 3), "3467m258p369s577z");
        Issue10Table.setCell(GameHarness.get(Issue10Table.hand(game, 0), "pendingTile"), 3, 0);
        Object wall = GameHarness.get(table, "wall");
        Object[] deck = (Object[]) GameHarness.get(wall, "deck");
        int remaining = Issue10Table.intOf(wall, "remaining");
        Issue10Table.setCell(deck[remaining - 1], 0, first);
        Issue10Table.setCell(deck[remaining - 2], 0, second);
        return table;
    }

    static void waitForPrompt(GameHarness game) throws Exception {
        for (int i = 0; i < 400 && !(Issue10Table.state(game) == 4 && Issue10Table.turn(game) == 0); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aDeclinedPungWithAChowQueuedLetsPlayGoOn() throws Exception {
        GameHarness game = Issue10Table.start();
        // Seat 1 discards 9m, seat 2 5m. On 5m seat 0 can pung (5m5m) and seat 3, the seat
        // after the discarder, can chow (3m4m6m7m).
        Object table = deal(game, "55m147p258s23456z", 8, 4);
        // Seat 3 keeps its chow option only when MoveChooser.rollChance(seatSetup[3][1]) succeeds;
        // 6 makes the roll certain, so the chow is surely queued behind seat 0's pung.
        ((int[][]) game.get("seatSetup"))[3][1] = 6;

        Issue10Table.discardDrawnTile(game);
        // Seat 2's 5m opens the claim panel for seat 0 with the pung offered (slot 0).
        waitForPrompt(game);
        assertEquals(4, Issue10Table.state(game));
        assertEquals(0, Issue10Table.turn(game));
        assertEquals(2, Issue10Table.intOf(table, "discardSeat"));
        assertTrue(((Boolean) GameHarness.get(table, "chowQueued")).booleanValue());
        Object prompt = GameHarness.get(table, "prompt");
        assertTrue(((boolean[]) GameHarness.get(prompt, "offered"))[0]);

        // Right to the pass slot (4), OK. The pass holds: seat 3's chow is offered (the computer
        // in seat 3 declines it), nobody else claims, and seat 3 draws next.
        Issue10Table.choose(game, 4);
        for (int i = 0; i < 100 && !seat3Plays(game); i++) {
            Thread.sleep(50);
        }
        assertTrue("seat 3 never came to play: state " + Issue10Table.state(game) + ", turn "
            + Issue10Table.turn(game) + ", panel cursor " + Issue10Table.intOf(prompt, "cursor"),
            seat3Plays(game));
    }
}
