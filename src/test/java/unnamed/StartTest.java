package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StartTest {
    @Test
    public void theFirstScreenIsTheSoundPromptAndIsPainted() throws Exception {
        GameHarness game = GameHarness.start();
        game.waitScreen(21, 10);
        Thread.sleep(500);
        assertEquals(240, game.canvas.getWidth());
        // The first paint clears the flag that the game loop waits on and the first-frame flag.
        assertFalse((Boolean) game.get("firstPaint"));
        assertFalse((Boolean) GameHarness.get(game.canvas.getClass(), "repaintPending"));
    }
}
