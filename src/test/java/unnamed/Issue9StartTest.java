package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sound prompt, the opening and the title, as a user meets them. */
public class Issue9StartTest {
    @Test
    public void soundOnThroughTheOpeningToTheTitleAndMenu() throws Exception {
        GameHarness game = GameHarness.start();
        game.waitScreen(21, 10);
        // OK turns sound on once the prompt shows; the splash then ends by itself.
        game.pressUntilLeft(GameHarness.OK, 21, 80);
        game.waitScreen(11, 20);
        assertTrue((Boolean) game.get("soundOn"));
        assertEquals(0, ((int[]) game.get("optionValues"))[0]);
        // Back skips the opening (held again while the music's first start holds up the frame).
        game.pressUntilLeft(GameHarness.BACK, 11, 10);
        game.waitScreen(20, 5);
        game.pressUntilLeft(GameHarness.OK, 20, 10);
        game.waitScreen(30, 5);
        String[] items = (String[]) game.get("menuItems");
        String[] texts = (String[]) game.get("dialogTexts");
        assertEquals(7, items.length);
        assertEquals(texts[1], items[0]);
        assertEquals(texts[7], items[6]);
    }
}
