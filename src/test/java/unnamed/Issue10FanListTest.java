package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The end of a won hand (issue 10): screen 9, the fan list 6, the settlement and the next round. */
public class Issue10FanListTest {
    @Test
    public void aWinShowsItsFansAndSettlesTheScores() throws Exception {
        GameHarness game = Issue10Table.start();
        Issue10Table.waitForOwnDiscard(game, 40);
        Object table = Issue10Table.table(game);
        Object hand = Issue10Table.hand(game, 0);
        Object[] tiles = (Object[]) GameHarness.get(hand, "handTiles");
        // Test setup, by reflection: seat 0's hand becomes a pure straight in one suit, a run and
        // a lone honour, and the next four tiles of the wall that honour, so the win comes in real
        // play: on a computer's discard or on seat 0's own draw.
        int[][] cells = {{0, 0}, {0, 1}, {0, 2}, {0, 3}, {0, 4}, {0, 5}, {0, 6}, {0, 7}, {0, 8},
            {1, 1}, {1, 2}, {1, 3}, {3, 4}};
        for (int i = 0; i < 13; i++) {
            Issue10Table.setCell(tiles[i], cells[i][0], cells[i][1]);
        }
        Issue10Table.setCell(GameHarness.get(hand, "pendingTile"), 2, 8);
        Object wall = GameHarness.get(table, "wall");
        Object[] deck = (Object[]) GameHarness.get(wall, "deck");
        int remaining = Issue10Table.intOf(wall, "remaining");
        for (int i = 1; i <= 4; i++) {
            Issue10Table.setCell(deck[remaining - i], 3, 4);
        }
        int[] before = new int[4];
        int[][] seats = (int[][]) game.get("seatScores");
        for (int s = 0; s < 4; s++) {
            before[s] = seats[s][0];
        }

        Issue10Table.discardDrawnTile(game);
        // The claim panel offers the win (slot 3); OK on it declares the win.
        for (int i = 0; i < 600 && Issue10Table.state(game) != 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, Issue10Table.state(game));
        boolean[] offered = (boolean[]) GameHarness.get(GameHarness.get(table, "prompt"), "offered");
        assertTrue(offered[3]);
        Issue10Table.choose(game, 3);
        game.waitScreen(9, 20);
        game.waitScreen(6, 20);
        assertEquals(0, Issue10Table.intOf(table, "winnerSeat"));
        int discarder = Issue10Table.intOf(table, "discardSeat");

        // The fan list: its total, and Down/Up scroll it by 20 px when it runs past the panel.
        Thread.sleep(500);
        int fan = Issue10Table.intOf(table, "fanCount");
        assertTrue("fan " + fan, fan >= 8);
        int top = Issue10Table.intOf(table, "fanScrollY");
        assertEquals(59, top);
        if (Issue10Table.intOf(table, "extraRows") > 0) {
            game.press(GameHarness.DOWN);
            assertEquals(39, Issue10Table.intOf(table, "fanScrollY"));
            game.press(GameHarness.UP);
            assertEquals(59, Issue10Table.intOf(table, "fanScrollY"));
        }
        game.press(GameHarness.OK);
        game.waitScreen(8, 10);

        // The settlement, already applied on the timed result screen (phase 2), which shows the
        // deltas and the new order: a self-drawn win takes 8 + fan from each other seat, a win on
        // a discard 8 + fan from the discarder and 8 from the others.
        for (int i = 0; i < 400 && game.getInt("phase") < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(2, game.getInt("phase"));
        seats = (int[][]) game.get("seatScores");
        if (discarder == 0) {
            assertEquals(before[0] + 24 + 3 * fan, seats[0][0]);
            for (int s = 1; s < 4; s++) {
                assertEquals(before[s] - 8 - fan, seats[s][0]);
            }
        } else {
            assertEquals(before[0] + 24 + fan, seats[0][0]);
            for (int s = 1; s < 4; s++) {
                assertEquals(before[s] - 8 - (s == discarder ? fan : 0), seats[s][0]);
            }
        }
        // The match goes on: the next round is dealt.
        game.waitScreen(4, 30);
        assertEquals(13, Issue10Table.intOf(Issue10Table.hand(game, 1), "handSize"));
    }
}
