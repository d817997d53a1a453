package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class Issue13CollectionTest {
    /** Sound prompt, opening, title, main menu item 1: the collection, screen 70, once its bar is in. */
    static void openCollection(GameHarness game) throws Exception {
        game.waitScreen(21, 10);
        game.pressUntilLeft(GameHarness.OK, 21, 20);
        game.waitScreen(11, 40);
        game.pressUntilLeft(GameHarness.BACK, 11, 20);
        game.waitScreen(20, 10);
        game.pressUntilLeft(GameHarness.OK, 20, 10);
        game.waitScreen(30, 10);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        game.waitScreen(70, 20);
        waitPhase1(game);
    }

    static void waitPhase1(GameHarness game) throws Exception {
        for (int i = 0; i < 50 && game.getInt("phase") != 1; i++) {
            Thread.sleep(100);
        }
        assertEquals("the bar slid in", 1, game.getInt("phase"));
    }

    @Test
    public void theCollectionShowsTheGalleryTheAchievementsAndTheStatistics() throws Exception {
        GameHarness game = GameHarness.start();
        openCollection(game);
        // Stands in for cleared levels, which take minutes to play: picture 0 and achievement 0
        // unlocked, as the level's result leaves them.
        set(game, "cgUnlockBits", new byte[] {1, 0, 0, 0, 0});
        set(game, "achievementBits", new byte[] {1, 0, 0});

        // Item 0, the gallery: the unlocked picture opens on 711; Back returns to the grid.
        game.press(GameHarness.OK);
        game.waitScreen(71, 20);
        assertEquals(1, ((int[]) game.get("cgUnlocked"))[0]);
        assertEquals(0, ((int[]) game.get("cgUnlocked"))[1]);
        game.press(GameHarness.OK);
        game.waitScreen(711, 5);
        assertNotNull(game.get("cgImage"));
        waitPhase1(game);
        game.press(GameHarness.BACK);
        game.waitScreen(71, 5);
        game.press(GameHarness.BACK);
        game.waitScreen(70, 20);

        // Item 1, the achievements: the unlocked row is named, the others read "????".
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        game.waitScreen(73, 20);
        String[] rows = (String[]) game.get("infoLines");
        String[] names = (String[]) game.get("lbStrings");
        assertEquals(23, rows.length);
        assertEquals(names[3], rows[0]);
        assertEquals("????", rows[1]);
        game.press(GameHarness.DOWN);
        assertEquals(1, game.getInt("listCursor"));
        game.press(GameHarness.BACK);
        game.waitScreen(70, 20);

        // Item 2, the statistics; Back returns to 70, and Back again to the main menu.
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        game.waitScreen(74, 20);
        Thread.sleep(300);
        game.press(GameHarness.BACK);
        game.waitScreen(70, 20);
        game.press(GameHarness.BACK);
        game.waitScreen(30, 20);
    }

    static void set(GameHarness game, String name, Object value) throws Exception {
        Field f = game.canvas.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(game.canvas, value);
    }
}
