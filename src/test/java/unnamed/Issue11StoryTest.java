package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Issue 11, story mode: a new story goes through the prologue (60) to the map (61), level 1's
 * briefing (62) and intro (63) to its table (4), and the match's result decides the next level;
 * the last level leads back to level 1, level 6 unlocks a tile style, and a restart clears it all.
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

    /** From the map (61) through the level's briefing (62) and intro (63) to its table (4). */
    private void enterLevel() throws Exception {
        game.pressUntilLeft(GameHarness.OK, 61, 5);
        game.waitScreen(62, 5);
        game.pressUntilLeft(GameHarness.OK, 62, 5);
        game.waitScreen(63, 10);
        game.waitScreen(4, 30);
    }

    /** Enters the level chosen on the map and plays its match with the lead; cleared, the map follows. */
    private void clearLevel() throws Exception {
        enterLevel();
        playMatch(true);
        assertEquals(0, game.getInt("sessionResult"));
        game.pressUntilLeft(GameHarness.OK, 8, 5);
        game.waitScreen(61, 15);
    }

    /**
     * Plays the match on the table with keys (OK discards, a claim is passed) until the result
     * screen (8) waits after its end. With lead, the player's score is raised once the hand is
     * dealt, so that the goals that ask for a score or the top place are met.
     */
    private void playMatch(boolean lead) throws Exception {
        // Shorten the match (a hand against the computer takes minutes): one round left
        // (roundsLeft counts the match's rounds down) and a short wall once the hand is dealt, so
        // the hand soon ends and the match with it.
        setInt(game.canvas, "roundsLeft", 1);
        long end = System.currentTimeMillis() + 45000;
        boolean shortWall = false;
        int[] slide = null;
        while (System.currentTimeMillis() < end) {
            int screen = game.screen();
            if (screen == 8 && game.getInt("phase") == 4 && game.getInt("sessionResult") != 2) {
                break;
            }
            if (screen == 9 && slide == null) {
                slide = ((int[]) game.get("layerY")).clone();
            }
            Object table = game.get("game");
            int state = screen == 4 ? ((Number) GameHarness.get(table, "state")).intValue() : -1;
            if (state == 2 && !shortWall) {
                setInt(GameHarness.get(table, "wall"), "remaining", 6);
                if (lead) {
                    ((int[][]) game.get("seatScores"))[0][0] = 1000;
                }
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
        // The end of the hand (9) slid in: its lower bar, seen within the slide's first frames,
        // was still below its end at 261, at every hand's end as at the first.
        assertTrue("the end-of-hand slide was seen sliding", slide != null && slide[0] > 261);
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
        enterLevel();
        playMatch(false);
        // The level's goal decides: level 1 asks for a score not below 0 and opponent 31 not on
        // top; the hand's result leaves that true here.
        assertEquals(0, game.getInt("sessionResult"));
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

        // Every level opened by reflection (clearing them all would take hours): Left from level 1
        // wraps to the last level, 28. Cleared, it opens the map on level 1 again.
        java.util.Arrays.fill((byte[]) game.get("stRecord"), (byte) -1);
        game.press(GameHarness.LEFT);
        game.press(GameHarness.LEFT);
        assertEquals(27, game.getInt("levelIndex"));
        clearLevel();
        assertEquals(0, game.getInt("levelIndex"));
        // Clearing level 6 unlocks the first tile style, which the options then offer.
        for (int i = 0; i < 5; i++) {
            game.press(GameHarness.RIGHT);
        }
        assertEquals(5, game.getInt("levelIndex"));
        assertEquals(0, ((byte[]) game.get("tileStyleUnlock"))[0]);
        clearLevel();
        assertEquals(1, ((byte[]) game.get("tileStyleUnlock"))[0]);

        // Continue: back on the start menu "continue" can be chosen, and it opens the map.
        game.pressUntilLeft(GameHarness.BACK, 61, 5);
        game.waitScreen(40, 10);
        for (int i = 0; i < 3 && game.getInt("menuIndex") != 0; i++) {
            game.press(GameHarness.UP);
        }
        assertEquals(0, game.getInt("menuIndex"));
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
        assertEquals(1, ((byte[]) GameHarness.get(fresh, "tileStyleUnlock"))[0]);

        // A new story over saved progress asks whether to restart (65); OK clears the progress.
        game.pressUntilLeft(GameHarness.BACK, 61, 5);
        game.waitScreen(40, 10);
        for (int i = 0; i < 3 && game.getInt("menuIndex") != 1; i++) {
            game.press(GameHarness.DOWN);
        }
        game.pressUntilLeft(GameHarness.OK, 40, 5);
        game.waitScreen(65, 10);
        game.pressUntilLeft(GameHarness.OK, 65, 5);
        game.waitScreen(500, 5);
        assertArrayEquals(new byte[4], (byte[]) game.get("stRecord"));
    }
}
