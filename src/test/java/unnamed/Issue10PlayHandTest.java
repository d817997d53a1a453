package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A hand on the table (issue 10), played with keys to its end, and the next round dealt. */
public class Issue10PlayHandTest {
    @Test
    public void aHandPlayedWithKeysEndsAndTheNextRoundIsDealt() throws Exception {
        GameHarness game = Issue10Table.start();
        Object table = Issue10Table.table(game);
        int rounds = game.getInt("roundsLeft");
        int[] before = new int[4];
        for (int s = 0; s < 4; s++) {
            before[s] = ((int[][]) game.get("seatScores"))[s][0];
        }
        Issue10Table.waitForOwnDiscard(game, 40);
        // Shortened by reflection: 16 tiles left in the wall, so the hand ends within a minute.
        Object wall = GameHarness.get(table, "wall");
        Issue10Table.set(wall, "remaining", 16);
        // Seat 0 discards with Left and OK, takes every claim offered (the first slot the panel
        // enables; the win on a discard is Issue10FanListTest's) and picks the first chow; the
        // computers play their turns.
        int discards = 0;
        int claims = 0;
        for (int i = 0; i < 1200 && game.screen() == 4; i++) {
            int state = Issue10Table.state(game);
            if (state == 2 && Issue10Table.turn(game) == 0) {
                int held = Issue10Table.intOf(Issue10Table.hand(game, 0), "discardCount");
                game.press(GameHarness.LEFT);
                game.press(GameHarness.OK);
                if (Issue10Table.intOf(Issue10Table.hand(game, 0), "discardCount") == held + 1) {
                    discards++;
                }
            } else if (state == 4) {
                boolean[] offered = (boolean[]) GameHarness.get(GameHarness.get(table, "prompt"), "offered");
                int slot = 4;
                for (int k = 3; k >= 0; k--) {
                    if (offered[k]) {
                        slot = k;
                    }
                }
                Issue10Table.choose(game, slot);
                if (slot != 4) {
                    claims++;
                }
            } else if (state == 5) {
                game.press(GameHarness.OK);
            } else {
                Thread.sleep(50);
            }
        }
        System.out.println("discards " + discards + ", claims " + claims);
        assertTrue(discards > 0);

        // The end of the hand: 9, then the fan list (6, closed with OK) after a win, or 5 after
        // an empty wall; then the result (8).
        game.waitScreen(9, 10);
        int winner = Issue10Table.intOf(table, "winnerSeat");
        if (winner == -1) {
            game.waitScreen(8, 10);
        } else {
            game.waitScreen(6, 10);
            game.press(GameHarness.OK);
            game.waitScreen(8, 10);
        }
        for (int i = 0; i < 400 && game.getInt("phase") != 4; i++) {
            Thread.sleep(50);
        }
        int[][] seats = (int[][]) game.get("seatScores");
        int sum = 0;
        for (int s = 0; s < 4; s++) {
            sum += seats[s][0] - before[s];
            if (winner == -1) {
                assertEquals(before[s], seats[s][0]);
            }
        }
        // Zero-sum: whatever the winner takes, the others pay.
        assertEquals(0, sum);
        // Another round follows: the wall is full again and every seat holds a new hand.
        assertEquals(2, game.getInt("sessionResult"));
        game.waitScreen(4, 30);
        Thread.sleep(300);
        assertTrue(Issue10Table.intOf(GameHarness.get(table, "wall"), "remaining") > 16);
        for (int s = 1; s < 4; s++) {
            assertEquals(13, Issue10Table.intOf(Issue10Table.hand(game, s), "handSize"));
        }
        // A hand with no winner uses up a round.
        if (winner == -1) {
            assertEquals(rounds - 1, game.getInt("roundsLeft"));
        }
    }
}
