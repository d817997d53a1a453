package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Help opened from the in-game menu (200, row 2) goes back to the hand it came from. */
public class Issue14GameHelpTest {
    @Test
    public void helpDuringAHandReturnsToThatHand() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.BACK);
        // Free play: start menu item 2, the first character, the left soft key starts the match.
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(40, 5);
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(50, 10);
        // Characters are unlocked by clearing story levels; this stands in for one cleared level.
        ((int[]) game.get("faceUnlocked"))[0] = 1;
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(51, 20);
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(4, 30);
        Object hand = game.get("game");

        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(200, 5);
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(82, 5);
        assertEquals(0, game.getInt("menuIndex"));
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(821, 5);
        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(82, 5);
        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(200, 5);
        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(4, 5);
        assertSame("the same hand", hand, game.get("game"));
        Thread.sleep(500);
        assertEquals("the table is painted and the loop runs on", 4, game.screen());
    }
}
