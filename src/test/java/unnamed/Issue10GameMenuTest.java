package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The in-game views 300/301 and the in-game menu 200/201/202 over the table (issue 10). */
public class Issue10GameMenuTest {
    /** MicroEmulator's key codes for the UP and DOWN game actions (the arrow keys). */
    private static final int ARROW_UP = -1, ARROW_DOWN = -2;

    @Test
    public void theViewsAndTheMenuOpenOverTheHandAndCloseBackToIt() throws Exception {
        GameHarness game = Issue10Table.start();
        Issue10Table.waitForOwnDiscard(game, 40);
        // Before anything is discarded the discard view stays shut: Up does nothing.
        if (discards(game) == 0) {
            game.press(GameHarness.UP);
            assertEquals(4, game.screen());
            Issue10Table.discardDrawnTile(game);
            Issue10Table.waitForOwnDiscard(game, 40);
        }

        // Up shows every seat's tiles and discards (300); Down or Back returns to the hand. The
        // views open on the arrow keys and on 2/8, and close on the arrow keys (game actions).
        game.press(GameHarness.UP);
        assertEquals(300, game.screen());
        game.press(ARROW_DOWN);
        assertEquals(4, game.screen());
        game.press(ARROW_UP);
        assertEquals(300, game.screen());
        game.press(GameHarness.BACK);
        assertEquals(4, game.screen());
        // Down shows the scores in rank order with the round's label (301); Up or Back returns.
        game.press(GameHarness.DOWN);
        assertEquals(301, game.screen());
        game.press(ARROW_UP);
        assertEquals(4, game.screen());
        game.press(ARROW_DOWN);
        assertEquals(301, game.screen());
        game.press(GameHarness.BACK);
        assertEquals(4, game.screen());
        assertEquals(2, Issue10Table.state(game));

        // Back opens the menu (200) on "resume"; rows wrap; row 1 asks before leaving (201),
        // Back there returns to the menu; row 3 is the settings (202), Back returns too.
        game.press(GameHarness.BACK);
        assertEquals(200, game.screen());
        assertEquals(0, game.getInt("choiceCursor"));
        game.press(GameHarness.UP);
        assertEquals(3, game.getInt("choiceCursor"));
        game.press(GameHarness.OK);
        assertEquals(202, game.screen());
        game.press(GameHarness.BACK);
        assertEquals(200, game.screen());
        game.press(GameHarness.DOWN);
        assertEquals(0, game.getInt("choiceCursor"));
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        assertEquals(201, game.screen());
        game.press(GameHarness.BACK);
        assertEquals(200, game.screen());
        // Resume (row 0, OK) goes back to the hand in the state it was left: seat 0 to discard.
        game.press(GameHarness.UP);
        game.press(GameHarness.OK);
        assertEquals(4, game.screen());
        assertEquals(2, Issue10Table.state(game));
        assertEquals(0, Issue10Table.turn(game));
        // The hand goes on: seat 0 discards with OK.
        int before = discards(game);
        Issue10Table.discardDrawnTile(game);
        assertEquals(before + 1, discards(game));

        // Back on the menu resumes too; OK on row 1's question leaves for the start menu, on
        // "free play".
        Issue10Table.waitForOwnDiscard(game, 40);
        game.press(GameHarness.BACK);
        assertEquals(200, game.screen());
        game.press(GameHarness.BACK);
        assertEquals(4, game.screen());
        assertEquals(2, Issue10Table.state(game));
        game.press(GameHarness.BACK);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        assertEquals(201, game.screen());
        game.press(GameHarness.OK);
        game.waitScreen(40, 20);
        assertEquals(2, game.getInt("menuIndex"));
    }

    private static int discards(GameHarness game) throws Exception {
        int n = 0;
        for (int s = 0; s < 4; s++) {
            n += Issue10Table.intOf(Issue10Table.hand(game, s), "discardCount");
        }
        return n;
    }
}
