package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Issue 11, the tutorial (screen 501): a new story asks for the tutorial, its nine lessons run over
 * the mock table with the script's control lines demanding their keys, and its end goes on to the
 * prologue (60).
 */
public class Issue11TutorialTest {
    private GameHarness game;

    private int lesson() throws Exception {
        return game.getInt("tutorialSection");
    }

    private int step() throws Exception {
        return game.getInt("tutorialStep");
    }

    private String line() throws Exception {
        String[][] texts = (String[][]) game.get("tutorialTexts");
        return texts[lesson()][step()];
    }

    /** Waits until the game loop has run two more frames (lastTime is set once a frame). */
    private void frames() throws Exception {
        for (int n = 0; n < 2; n++) {
            long t = ((Number) game.get("lastTime")).longValue();
            for (int i = 0; i < 100 && ((Number) game.get("lastTime")).longValue() == t; i++) {
                Thread.sleep(5);
            }
        }
    }

    /** A key press as short as the game loop allows, to keep the 132 script lines within time. */
    private void tap(int code) throws Exception {
        Method down = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method up = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        down.setAccessible(true);
        up.setAccessible(true);
        down.invoke(game.canvas, code);
        frames();
        up.invoke(game.canvas, code);
        frames();
    }

    /** Waits while a scripted pause or a hint holds the tutorial. */
    private void waitIdle() throws Exception {
        for (int i = 0; i < 100 && game.screen() == 501
                && (game.getInt("pauseTimer") > 0 || game.getInt("hintTimer") > 0); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void aNewStoryTakesTheTutorialThroughItsLessonsToThePrologue() throws Exception {
        game = GameHarness.start();
        game.waitScreen(21, 10);
        game.pressUntilLeft(GameHarness.OK, 21, 40);
        game.waitScreen(11, 10);
        game.pressUntilLeft(GameHarness.BACK, 11, 20);
        game.waitScreen(20, 10);
        game.pressUntilLeft(GameHarness.OK, 20, 20);
        game.waitScreen(30, 5);
        game.pressUntilLeft(GameHarness.OK, 30, 5);
        game.waitScreen(40, 10);
        // No save: "continue" is hidden and the cursor is on "new story".
        assertEquals(1, game.getInt("menuIndex"));
        game.pressUntilLeft(GameHarness.OK, 40, 5);
        game.waitScreen(500, 10);
        game.pressUntilLeft(GameHarness.OK, 500, 5);
        game.waitScreen(501, 10);

        // Back on the first lesson asks whether to quit; Back again stays.
        Thread.sleep(300);
        game.press(GameHarness.BACK);
        assertTrue((Boolean) game.get("quitPromptShown"));
        game.press(GameHarness.BACK);
        assertFalse((Boolean) game.get("quitPromptShown"));

        boolean hinted = false;
        int lastLesson = 0;
        for (int n = 0; n < 400 && game.screen() == 501; n++) {
            waitIdle();
            if (game.screen() != 501) {
                break;
            }
            lastLesson = lesson();
            int lesson = lesson(), step = step();
            String line = line();
            if (lesson == 2 && line.equals("s") && !hinted) {
                // A wrong key: the cursor leaves the tile the line names, and OK shows the hint
                // instead of going on.
                tap(GameHarness.LEFT);
                tap(GameHarness.OK);
                assertEquals(1, game.getInt("hintIndex"));
                assertEquals(step, step());
                waitIdle();
                tap(GameHarness.RIGHT);
                hinted = true;
            }
            int key = GameHarness.OK;
            if (lesson == 5 && step == 4) {
                key = GameHarness.UP;
            } else if (lesson == 6 && step == 1) {
                key = GameHarness.DOWN;
            } else if (lesson == 5 && step == 9 || lesson == 6 && step == 7) {
                key = GameHarness.BACK;
            }
            if (key != GameHarness.OK) {
                // The line names another key: OK does not move it on.
                tap(GameHarness.OK);
                assertEquals(step, step());
            }
            tap(key);
        }
        assertTrue("the hint was shown", hinted);
        assertEquals(8, lastLesson);
        game.waitScreen(60, 10);
    }
}
