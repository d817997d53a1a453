package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Screens 82, 821, 822, 823 and 8231 from the main menu. */
public class Issue14HelpTest {
    static void hold(GameHarness game, int code, long millis) throws Exception {
        Method down = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method up = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        down.setAccessible(true);
        up.setAccessible(true);
        down.invoke(game.canvas, code);
        Thread.sleep(millis);
        up.invoke(game.canvas, code);
        Thread.sleep(150);
    }

    /**
     * Presses a key for 400 ms: while the game tries to open a MIDI player on this machine without
     * audio, a frame can take longer than GameHarness.press holds a key, and the press is missed.
     */
    static void press(GameHarness game, int code) throws Exception {
        hold(game, code, 400);
    }

    /** Opens the text of the help item or about, checks its lines and that Up/Down held scroll it within its bounds. */
    static void readText(GameHarness game, String text) throws Exception {
        String[] lines = (String[]) game.get("textLines");
        StringBuilder joined = new StringBuilder();
        for (String line : lines) {
            joined.append(line);
        }
        assertEquals(text, joined.toString());
        int[] bounds = (int[]) game.get("textScrollRange");
        assertEquals(104, game.getInt("textY"));
        hold(game, GameHarness.DOWN, 1500);
        assertEquals(bounds[0], game.getInt("textY"));
        hold(game, GameHarness.UP, 1500);
        assertEquals(bounds[1], game.getInt("textY"));
    }

    @Test
    public void bothTextsAndAFansExampleAreReadThenBackLeadsToTheMenu() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.OK);
        for (int i = 0; i < 4; i++) {
            press(game, GameHarness.DOWN);
        }
        press(game, GameHarness.OK);
        game.waitScreen(82, 10);
        assertEquals("the first item is selected", 0, game.getInt("menuIndex"));
        String[] texts = (String[]) game.get("dialogTexts");

        press(game, GameHarness.OK);
        game.waitScreen(821, 5);
        readText(game, texts[13]);
        press(game, GameHarness.BACK);
        game.waitScreen(82, 5);
        assertNull(game.get("textLines"));
        assertEquals(0, game.getInt("menuIndex"));
        press(game, GameHarness.DOWN);
        press(game, GameHarness.OK);
        game.waitScreen(822, 5);
        readText(game, texts[14]);
        press(game, GameHarness.BACK);
        game.waitScreen(82, 5);
        assertEquals(1, game.getInt("menuIndex"));

        press(game, GameHarness.DOWN);
        press(game, GameHarness.OK);
        game.waitScreen(823, 5);
        String[] names = (String[]) game.get("layoutNames");
        String[] fans = (String[]) GameHarness.get(game.canvas.getClass(), "faStrings");
        assertEquals(18, names.length);
        assertEquals(fans[1], names[0]);
        assertEquals(fans[18], names[17]);
        // Up wraps to the last fan; Left goes to its column's partner, Right back.
        press(game, GameHarness.UP);
        assertEquals(17, game.getInt("layoutIndex"));
        press(game, GameHarness.LEFT);
        assertEquals(8, game.getInt("layoutIndex"));
        press(game, GameHarness.RIGHT);
        assertEquals(17, game.getInt("layoutIndex"));
        // The last fan reads the row after its own, since fan 16 takes two rows.
        press(game, GameHarness.OK);
        game.waitScreen(8231, 5);
        Class table = game.canvas.getClass().getClassLoader().loadClass("unnamed.LayoutTable");
        int[][] layouts = (int[][]) GameHarness.get(table, "layouts");
        Object[] cells = (Object[]) game.get("handTiles");
        assertEquals(14, cells.length);
        for (int b = 0; b < 14; b++) {
            assertEquals(layouts[18][2 * b], ((Number) GameHarness.get(cells[b], "row")).intValue());
            assertEquals(layouts[18][2 * b + 1], ((Number) GameHarness.get(cells[b], "col")).intValue());
        }
        press(game, GameHarness.BACK);
        game.waitScreen(823, 5);
        assertNull(game.get("handTiles"));
        // Fan 16 shows both of its hands.
        press(game, GameHarness.UP);
        press(game, GameHarness.UP);
        press(game, GameHarness.OK);
        game.waitScreen(8231, 5);
        assertEquals(15, game.getInt("layoutIndex"));
        assertNotNull(game.get("extraTiles"));
        assertEquals(layouts[16][0], ((Number) GameHarness.get(((Object[]) game.get("extraTiles"))[0], "row")).intValue());
        Thread.sleep(300);
        assertTrue("the loop runs after painting the example", game.screen() == 8231);
        press(game, GameHarness.BACK);
        game.waitScreen(823, 5);

        press(game, GameHarness.BACK);
        game.waitScreen(82, 5);
        assertEquals(2, game.getInt("menuIndex"));
        press(game, GameHarness.BACK);
        game.waitScreen(30, 10);
        assertEquals(4, game.getInt("menuIndex"));

        // The wrapping that lays out these texts copies a markup tag's bracket once.
        Method wrap = game.canvas.getClass().getClassLoader().loadClass("unnamed.GfxUtil")
                .getMethod("wrapText", String.class, int.class);
        assertArrayEquals(new String[] {"a<H>b"}, (String[]) wrap.invoke(null, "a<H>b", 200));
    }
}
