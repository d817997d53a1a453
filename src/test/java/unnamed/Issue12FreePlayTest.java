package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Free play (issue 12): the character grid 50, the match rules 51, the intro 52, the table 4. */
public class Issue12FreePlayTest {
    @Test
    public void pickACharacterSetTheRulesPlayTheMatchAndComeBack() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.OK);
        game.press(GameHarness.OK);
        game.waitScreen(40, 10);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        game.waitScreen(50, 20);

        // A fresh game has every character locked: OK on one does nothing.
        game.press(GameHarness.OK);
        Thread.sleep(500);
        assertEquals(50, game.screen());
        // Characters are unlocked by clearing story levels; this stands in for one cleared level.
        ((int[]) game.get("faceUnlocked"))[7] = 1;
        // Down one row, right two columns: page 0, row 1, column 2 is character 7.
        game.press(GameHarness.DOWN);
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.OK);
        game.waitScreen(51, 20);
        // Back returns to the grid, with the cursor still on character 7.
        game.press(GameHarness.BACK);
        game.waitScreen(50, 20);
        game.press(GameHarness.OK);
        game.waitScreen(51, 20);

        // Each of the four rules changed once with fire/5; the left soft key starts.
        for (int row = 0; row < 4; row++) {
            while (game.getInt("menuIndex") != row) {
                game.press(GameHarness.DOWN);
            }
            game.press(GameHarness.FIRE);
        }
        assertArrayEquals(new byte[] {1, 1, 1, 1}, (byte[]) game.get("setupChoices"));
        game.press(GameHarness.OK);
        game.waitScreen(52, 20);
        game.waitScreen(4, 30);

        // The table: 300 points each over 8 rounds, a minimum of 4 fan; the player is character 7
        // and each opponent comes from another group of ten, with its level from GameTables.
        int[][] seats = (int[][]) game.get("seatScores");
        int[] levels = (int[]) GameHarness.get(
                game.canvas.getClass().getClassLoader().loadClass("unnamed.GameTables"), "faceLevels");
        Object[] hands = (Object[]) GameHarness.get(game.get("game"), "players");
        int[][] claimLevels = (int[][]) game.get("seatSetup");
        assertEquals(7, seats[0][1]);
        for (int s = 0; s < 4; s++) {
            assertEquals(300, seats[s][0]);
            assertEquals(4, ((Number) GameHarness.get(hands[s], "minScore")).intValue());
            if (s > 0) {
                assertEquals(s, seats[s][1] / 10);
                assertEquals(levels[seats[s][1]], claimLevels[s][1]);
            }
        }
        assertEquals(8, game.getInt("roundsLeft"));

        // Shortened by reflection: the match stands at its last round with an opponent ahead, and
        // the wall runs empty. Not in first place: play again (the first choice) starts a new match.
        set(game, "roundsLeft", 1);
        seats[0][0] = 250;
        seats[1][0] = 350;
        set(game, "ranking", new int[][] {{350, seats[1][1]}, {300, seats[2][1]}, {300, seats[3][1]}, {250, 7}});
        endHandByEmptyWall(game);
        assertEquals(1, game.getInt("sessionResult"));
        game.press(GameHarness.OK);
        game.waitScreen(52, 20);
        game.waitScreen(4, 30);
        assertEquals(300, ((int[][]) game.get("seatScores"))[0][0]);

        // In first place at the end: OK returns to the character grid.
        set(game, "roundsLeft", 1);
        endHandByEmptyWall(game);
        assertEquals(0, game.getInt("sessionResult"));
        game.press(GameHarness.OK);
        game.waitScreen(50, 20);
    }

    /** Ends the hand on the table as an empty wall does, and waits for the match's result. */
    private static void endHandByEmptyWall(GameHarness game) throws Exception {
        set(game.get("game"), "state", 7);
        for (int i = 0; i < 400 && !(game.screen() == 8 && game.getInt("phase") == 4); i++) {
            Thread.sleep(50);
        }
        assertEquals(8, game.screen());
        assertEquals(4, game.getInt("phase"));
        assertNotEquals(2, game.getInt("sessionResult"));
    }

    private static void set(Object o, String name, Object value) throws Exception {
        if (o instanceof GameHarness) {
            o = ((GameHarness) o).canvas;
        }
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
