package unnamed;

import java.lang.reflect.Field;

/** The way to a table for the issue 10 tests: free play from the main menu, as a user goes. */
final class Issue10Table {
    private Issue10Table() {
    }

    static GameHarness start() throws Exception {
        GameHarness game = GameHarness.startToMenu(GameHarness.OK);
        game.press(GameHarness.OK);
        game.waitScreen(40, 10);
        game.press(GameHarness.DOWN);
        game.press(GameHarness.OK);
        game.waitScreen(50, 20);
        // Characters are unlocked by clearing story levels; this stands in for one cleared level.
        ((int[]) game.get("faceUnlocked"))[0] = 1;
        game.press(GameHarness.OK);
        game.waitScreen(51, 20);
        game.press(GameHarness.OK);
        game.waitScreen(52, 20);
        game.waitScreen(4, 30);
        return game;
    }

    static Object table(GameHarness game) throws Exception {
        return game.get("game");
    }

    static int state(GameHarness game) throws Exception {
        return ((Number) GameHarness.get(table(game), "state")).intValue();
    }

    static int turn(GameHarness game) throws Exception {
        return ((Number) GameHarness.get(table(game), "turn")).intValue();
    }

    static Object hand(GameHarness game, int seat) throws Exception {
        return ((Object[]) GameHarness.get(table(game), "players"))[seat];
    }

    static int intOf(Object o, String name) throws Exception {
        return ((Number) GameHarness.get(o, name)).intValue();
    }

    /** Waits until seat 0 is to discard, passing any claim offered before. */
    static void waitForOwnDiscard(GameHarness game, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (game.screen() == 4 && state(game) == 2 && turn(game) == 0) {
                return;
            }
            if (game.screen() == 4 && state(game) == 4) {
                choose(game, 4);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("seat 0 never came to discard; state " + state(game));
    }

    /** Moves the claim panel's cursor to the slot with Left/Right and takes it with OK. */
    static void choose(GameHarness game, int slot) throws Exception {
        Object prompt = GameHarness.get(table(game), "prompt");
        for (int i = 0; i < 5 && intOf(prompt, "cursor") != slot; i++) {
            game.press(GameHarness.RIGHT);
        }
        game.press(GameHarness.OK);
    }

    /** Moves seat 0's cursor onto the drawn tile with Left/Right and discards it with OK. */
    static void discardDrawnTile(GameHarness game) throws Exception {
        Object hand = hand(game, 0);
        for (int i = 0; i < 15 && intOf(hand, "cursor") != intOf(hand, "handSize"); i++) {
            game.press(GameHarness.RIGHT);
        }
        game.press(GameHarness.OK);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    static void setCell(Object tile, int row, int col) throws Exception {
        set(tile, "row", row);
        set(tile, "col", col);
    }
}
