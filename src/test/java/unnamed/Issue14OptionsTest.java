package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** Screen 81: music, volume and tile style, kept when the user leaves and comes back. */
public class Issue14OptionsTest {
    @Test
    public void eachOptionChangesIsSavedAndIsKeptOnReturn() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.OK);
        // The style row shows once a tile style is unlocked, which takes clearing story level 5;
        // set the unlock directly to shorten that.
        ((byte[]) game.get("tileStyleUnlock"))[0] = 1;
        // The collection's loading screen loads the table's images in the style in use.
        Issue14HelpTest.press(game, GameHarness.DOWN);
        Object side = openCollection(game);
        game.press(GameHarness.BACK);
        game.waitScreen(30, 20);
        for (int i = 0; i < 7 && game.getInt("menuIndex") != 3; i++) {
            Issue14HelpTest.press(game, GameHarness.DOWN);
        }
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(81, 5);
        assertEquals(0, game.getInt("menuIndex"));
        assertEquals("music shows on (0)", 0, ((int[]) game.get("optionValues"))[0]);
        // Up wraps over the three rows.
        Issue14HelpTest.press(game, GameHarness.UP);
        assertEquals(2, game.getInt("menuIndex"));
        Issue14HelpTest.press(game, GameHarness.DOWN);

        Class bgm = game.canvas.getClass().getClassLoader().loadClass("unnamed.BgmManager");
        Object manager = GameHarness.get(bgm, "instance");
        Issue14HelpTest.press(game, GameHarness.OK);
        assertFalse((Boolean) GameHarness.get(manager, "bgmEnabled"));
        assertEquals(-1, ((Number) GameHarness.get(manager, "currentBgm")).intValue());
        Issue14HelpTest.press(game, GameHarness.OK);
        assertTrue("music on again", (Boolean) GameHarness.get(manager, "bgmEnabled"));
        assertEquals(5, ((Number) GameHarness.get(manager, "currentBgm")).intValue());
        Issue14HelpTest.press(game, GameHarness.OK);

        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.OK);
        assertEquals("volume 30 halved", 15, ((Number) GameHarness.get(bgm, "volume")).intValue());
        Issue14HelpTest.press(game, GameHarness.OK);
        assertEquals("volume 100 halved", 50, ((Number) GameHarness.get(bgm, "volume")).intValue());

        Issue14HelpTest.press(game, GameHarness.DOWN);
        Issue14HelpTest.press(game, GameHarness.OK);
        assertArrayEquals(new String[] {"/bone/3.png", "/bone/2.png"}, (String[]) game.get("bonePaths"));

        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(30, 5);
        assertEquals(3, game.getInt("menuIndex"));
        Object records = game.get("recordStorage");
        Method read = records.getClass().getMethod("read", int.class, int.class);
        assertArrayEquals("the op record holds volume and style", new byte[] {0, 1}, (byte[]) read.invoke(records, 0, 0));

        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(81, 5);
        assertArrayEquals("music off, volume 100, style 1", new int[] {1, 0, 1}, (int[]) game.get("optionValues"));
        assertEquals("/bone/3.png", ((String[]) game.get("bonePaths"))[0]);

        // The next loading screen loads the side image anew, from the style now named (the
        // placeholders of both styles look alike, so the image itself is compared).
        Issue14HelpTest.press(game, GameHarness.BACK);
        game.waitScreen(30, 5);
        Issue14HelpTest.press(game, GameHarness.UP);
        Issue14HelpTest.press(game, GameHarness.UP);
        assertNotSame(side, openCollection(game));
    }

    /** OK on main menu item 1: the collection, through the loading screen; gives the tile side image. */
    private static Object openCollection(GameHarness game) throws Exception {
        Issue14HelpTest.press(game, GameHarness.OK);
        game.waitScreen(70, 20);
        Issue13CollectionTest.waitPhase1(game);
        return game.get("tileSideImage");
    }
}
