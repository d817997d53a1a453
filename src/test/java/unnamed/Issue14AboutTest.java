/*
 * Walks from the main menu to the about screen (83), checks its text and scrolling with
 * Issue14HelpTest.readText, then checks that Back returns to menu screen 30 with the text lines
 * dropped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Screen 83: the about text. */
public class Issue14AboutTest {
    @Test
    public void theAboutTextScrollsAndBackReturnsToItsMenuItem() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.BACK);
        Issue14HelpTest.press(game, GameHarness.UP);
        Issue14HelpTest.press(game, GameHarness.UP);
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(83, 5);
        Issue14HelpTest.readText(game, ((String[]) game.get("dialogTexts"))[15]);
        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(30, 5);
        // Back leaves the cursor on the about item, index 5.
        assertEquals(5, game.getInt("menuIndex"));
        assertNull(game.get("textLines"));
    }
}
