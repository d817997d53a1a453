/*
 * Drives the game from the menu to the end of the MIDlet, checking its fields and screen ids
 * between key presses; each press is followed by waitScreen so the next one lands on the screen it
 * targets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu and leaving the game. */
public class Issue9MenuTest {
    @Test
    public void menuWrapsEntersAnItemAndTheExitPromptEndsTheMidlet() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.BACK);
        assertFalse((Boolean) game.get("soundOn"));
        assertEquals(0, game.getInt("menuIndex"));
        // The menu wraps both ways: UP from index 0 lands on 6, the last of seven items, and DOWN
        // from 6 returns to 0.
        game.press(GameHarness.UP);
        assertEquals(6, game.getInt("menuIndex"));
        game.press(GameHarness.DOWN);
        assertEquals(0, game.getInt("menuIndex"));
        // Item 5, about, and back.
        for (int i = 0; i < 5; i++) {
            game.press(GameHarness.DOWN);
        }
        game.press(GameHarness.OK);
        game.waitScreen(83, 5);
        game.press(GameHarness.BACK);
        game.waitScreen(30, 5);
        // Back asks to leave; OK leaves through the closing screen, whose soft key ends the MIDlet.
        game.press(GameHarness.BACK);
        game.waitScreen(37, 5);
        game.press(GameHarness.OK);
        game.waitScreen(22, 5);
        // Presses OK until screen 22 is left.
        game.pressUntilLeft(GameHarness.OK, 22, 20);
        // Polls for up to 40 × 100 ms, four seconds, for the display to move off the game canvas.
        for (int i = 0; i < 40 && MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent() == game.canvas; i++) {
            Thread.sleep(100);
        }
        assertTrue((Boolean) game.get("exitRequested"));
        assertNotSame(game.canvas, MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
    }
}
