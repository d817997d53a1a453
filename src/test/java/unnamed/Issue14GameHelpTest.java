package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeTrue;

import org.junit.Test;

/** Help opened from the in-game menu (200, row 2) goes back to the hand it came from. */
public class Issue14GameHelpTest {
    static boolean reaches(GameHarness game, int id, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20 && game.screen() != id; i++) {
            Thread.sleep(50);
        }
        return game.screen() == id;
    }

    @Test
    public void helpDuringAHandReturnsToThatHand() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.BACK);
        // Free play: start menu item 2, the first character, the left soft key starts the match.
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(40, 5);
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(50, 10);
        Issue14HelpTest.press(game, GameHarness.OK);
        // A table comes only through free play (issue 12) and the table itself (issue 10).
        assumeTrue("free play reaches its settings screen", reaches(game, 51, 10));
        Issue14HelpTest.press(game, GameHarness.OK);
        assumeTrue("free play reaches a table", reaches(game, 4, 20));
        Object hand = game.get("game");

        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(200, 5);
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(82, 5);
        assertEquals(0, game.getInt("MiEnd"));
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
