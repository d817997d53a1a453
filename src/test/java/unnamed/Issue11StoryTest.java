package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Issue 11, story mode: a new story goes through the prologue (60) to the map (61), level 1's
 * briefing (62) and intro (63) to its table (4), and the match's result decides the next level.
 */
public class Issue11StoryTest {
    private GameHarness game;

    private void toStartMenu() throws Exception {
        game.waitScreen(21, 10);
        game.pressUntilLeft(GameHarness.OK, 21, 40);
        game.waitScreen(11, 10);
        game.pressUntilLeft(GameHarness.BACK, 11, 20);
        game.waitScreen(20, 10);
        game.pressUntilLeft(GameHarness.OK, 20, 20);
        game.waitScreen(30, 5);
        game.pressUntilLeft(GameHarness.OK, 30, 5);
        game.waitScreen(40, 10);
    }

    private static void setInt(Object o, String name, int value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    @Test
    public void aNewStoryReachesLevelOnesTableAndItsResultDecidesTheNextLevel() throws Exception {
        game = GameHarness.start();
        toStartMenu();
        // New story, and no tutorial: Back on the tutorial prompt goes to the prologue.
        game.pressUntilLeft(GameHarness.OK, 40, 5);
        game.waitScreen(500, 10);
        game.pressUntilLeft(GameHarness.BACK, 500, 5);
        game.waitScreen(60, 10);
        // The prologue scrolls; Back skips to its end, and the map follows.
        Thread.sleep(1000);
        game.press(GameHarness.BACK);
        game.waitScreen(61, 10);
        assertEquals(0, game.getInt("levelIndex"));
        assertNotNull(((String[]) game.get("faceLabels"))[2]);
        // Level 2 is locked: Right stays on level 1.
        game.press(GameHarness.RIGHT);
        assertEquals(0, game.getInt("levelIndex"));
        game.pressUntilLeft(GameHarness.OK, 61, 5);
        game.waitScreen(62, 5);
        game.pressUntilLeft(GameHarness.OK, 62, 5);
        game.waitScreen(63, 10);
        game.waitScreen(4, 30);
        // Shorten the match (a hand against the computer takes minutes): one round left
        // (baseValue counts the match's rounds down) and a short wall once the hand is dealt, so
        // the hand soon ends and the match with it.
        setInt(game.canvas, "baseValue", 1);
        long end = System.currentTimeMillis() + 45000;
        boolean shortWall = false;
        while (System.currentTimeMillis() < end) {
            int screen = game.screen();
            if (screen == 8 && game.getInt("phase") == 4 && game.getInt("cursorDir") != 2) {
                break;
            }
            Object table = game.get("game");
            int state = screen == 4 ? ((Number) GameHarness.get(table, "state")).intValue() : -1;
            if (state == 2 && !shortWall) {
                setInt(GameHarness.get(table, "wall"), "remaining", 6);
                shortWall = true;
            }
            if (state == 4 && ((Number) GameHarness.get(GameHarness.get(table, "prompt"), "cursor")).intValue() != 4) {
                // A claim is offered: move to "pass".
                game.press(GameHarness.RIGHT);
            } else if (screen == 4 || screen == 6) {
                game.press(GameHarness.OK);
            } else {
                Thread.sleep(100);
            }
        }
        // The level's goal decides: level 1 asks for a score not below 0 and opponent 31 not on
        // top; the hand's result leaves that true here.
        assertEquals(0, game.getInt("cursorDir"));
        game.pressUntilLeft(GameHarness.OK, 8, 5);
        game.waitScreen(61, 15);
        // Cleared: the progress is saved and the map opens on level 2.
        assertEquals(1, game.getInt("levelIndex"));
        assertEquals(1, ((byte[]) game.get("stRecord"))[0] & 1);
        game.press(GameHarness.LEFT);
        assertEquals(0, game.getInt("levelIndex"));
        game.press(GameHarness.RIGHT);
        game.press(GameHarness.RIGHT);
        // Level 3 needs level 2 cleared first.
        assertEquals(1, game.getInt("levelIndex"));

        // Continue: back on the start menu "continue" can be chosen, and it opens the map.
        game.pressUntilLeft(GameHarness.BACK, 61, 5);
        game.waitScreen(40, 10);
        for (int i = 0; i < 3 && game.getInt("MiEnd") != 0; i++) {
            game.press(GameHarness.UP);
        }
        assertEquals(0, game.getInt("MiEnd"));
        game.pressUntilLeft(GameHarness.OK, 40, 5);
        game.waitScreen(61, 10);

        // A restarted game reads the progress back: a second canvas, started as the MIDlet starts
        // one, loads its records as the sound prompt's end does.
        Object midlet = GameHarness.get(Class.forName("base.GameMidlet", true, game.canvas.getClass().getClassLoader()), "instance");
        Object fresh = game.canvas.getClass().getConstructor(javax.microedition.midlet.MIDlet.class).newInstance(midlet);
        java.lang.reflect.Method init = fresh.getClass().getDeclaredMethod("initRecords");
        init.setAccessible(true);
        init.invoke(fresh);
        assertEquals(1, ((byte[]) GameHarness.get(fresh, "stRecord"))[0] & 1);
    }
}
