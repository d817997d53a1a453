package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Issue 11, story mode: a failed level offers retry or the map. Level 1's match is lost, the
 * result screen (8) offers the two choices: retry deals level 1's table (4) again, and the map
 * (61), after a second loss, opens with level 2 still locked.
 */
public class Issue11FailedLevelTest {
    private GameHarness game;

    private static void setInt(Object o, String name, int value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    private static int getInt(Object o, String name) throws Exception {
        return ((Number) GameHarness.get(o, name)).intValue();
    }

    /** From the start through a new story, the prologue, the map, briefing and intro to level 1's table. */
    private void toLevelOnesTable() throws Exception {
        game = GameHarness.startToMenu(GameHarness.BACK);
        game.pressUntilLeft(GameHarness.OK, 30, 5);
        game.waitScreen(40, 10);
        game.pressUntilLeft(GameHarness.OK, 40, 5);
        game.waitScreen(500, 10);
        game.pressUntilLeft(GameHarness.BACK, 500, 5);
        game.waitScreen(60, 10);
        Thread.sleep(1000);
        game.press(GameHarness.BACK);
        game.waitScreen(61, 10);
        game.pressUntilLeft(GameHarness.OK, 61, 5);
        game.waitScreen(62, 5);
        game.pressUntilLeft(GameHarness.OK, 62, 5);
        game.waitScreen(63, 10);
        game.waitScreen(4, 30);
    }

    /**
     * Plays the hand on the table with keys (OK discards, a claim is passed) until the result
     * screen (8) waits for a choice after the match's end.
     */
    private void playToMatchResult(int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        boolean shortened = false;
        while (System.currentTimeMillis() < end) {
            int screen = game.screen();
            if (screen == 8 && game.getInt("phase") == 4 && game.getInt("sessionResult") != 2) {
                return;
            }
            Object table = game.get("game");
            int state = screen == 4 ? getInt(table, "state") : -1;
            if (state > 1 && !shortened) {
                // Shorten the match (a hand against the computer takes minutes): a short wall
                // once the hand is dealt, so the hand soon ends; and the player's score (seat 0,
                // id -1) set below zero, which ends the match after this hand and misses level
                // 1's goal (a score not below 0 and opponent 31 not on top).
                setInt(GameHarness.get(table, "wall"), "remaining", 2);
                ((int[][]) game.get("seatScores"))[0][0] = -1000;
                shortened = true;
            }
            if (state == 4 && getInt(GameHarness.get(table, "prompt"), "cursor") != 4) {
                // A claim is offered: move to "pass".
                game.press(GameHarness.RIGHT);
            } else if (screen == 4 || screen == 6) {
                game.press(GameHarness.OK);
            } else {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("the match did not end; screen " + game.screen() + ", phase " + game.getInt("phase"));
    }

    @Test
    public void aFailedLevelOffersRetryOrTheMap() throws Exception {
        toLevelOnesTable();
        playToMatchResult(40);
        // The goal is missed: the result offers retry (choiceCursor 0) or the map (choiceCursor 1), and
        // Up/Down move between the two.
        assertEquals(1, game.getInt("sessionResult"));
        assertEquals(0, game.getInt("choiceCursor"));
        game.press(GameHarness.DOWN);
        assertEquals(1, game.getInt("choiceCursor"));
        game.press(GameHarness.DOWN);
        assertEquals(0, game.getInt("choiceCursor"));
        // Nothing is saved as cleared.
        assertEquals(0, ((byte[]) game.get("stRecord"))[0] & 1);

        // Retry: level 1's table is built and dealt again, with the level's start scores.
        game.pressUntilLeft(GameHarness.OK, 8, 5);
        game.waitScreen(4, 20);
        assertEquals(0, game.getInt("levelIndex"));
        assertTrue(((int[][]) game.get("seatScores"))[0][0] >= 0);

        // Lost again, the map: Down moves to it, and OK opens the map (61) on level 1 with level 2
        // still locked (Right stays on level 1).
        playToMatchResult(30);
        assertEquals(1, game.getInt("sessionResult"));
        game.press(GameHarness.DOWN);
        game.pressUntilLeft(GameHarness.OK, 8, 5);
        game.waitScreen(61, 15);
        assertEquals(0, game.getInt("levelIndex"));
        game.press(GameHarness.RIGHT);
        assertEquals(0, game.getInt("levelIndex"));
        assertEquals(0, ((byte[]) game.get("stRecord"))[0] & 1);
    }
}
