/*
 * Checks that hideNotify, called through reflection as on an interruption, pauses to screen 999
 * after recording the menu, screen 30, as the screen Back restores.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.Test;

/** An interruption pauses the game; Back resumes the screen before. */
public class Issue9PauseTest {
    @Test
    public void anInterruptionPausesAndBackResumes() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.OK);
        Method hide = game.canvas.getClass().getMethod("hideNotify");
        hide.invoke(game.canvas);
        game.waitScreen(999, 5);
        assertEquals(30, game.getInt("previousScreenId"));
        game.press(GameHarness.BACK);
        game.waitScreen(30, 5);
    }
}
