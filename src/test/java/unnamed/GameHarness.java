package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;

/**
 * Starts base.GameMidlet in MicroEmulator headless, in this JVM (one game per test JVM), and
 * drives it with key presses as a user would. The game's classes live in MicroEmulator's MIDlet
 * class loader, so its state is read by reflection.
 */
public final class GameHarness {
    public static final int OK = -6, BACK = -7, UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5';

    public final Canvas canvas;

    private GameHarness(Canvas canvas) {
        this.canvas = canvas;
    }

    public static GameHarness start() throws Exception {
        Thread t = new Thread(() -> {
            try {
                org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
                        "--appclasspath", "target/classes", "base.GameMidlet"});
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        t.setDaemon(true);
        t.start();
        for (int i = 0; i < 300; i++) {
            Object current = null;
            try {
                current = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            } catch (RuntimeException notYet) {
                // the MIDlet is still starting
            }
            if (current instanceof Canvas) {
                return new GameHarness((Canvas) current);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the game's canvas never became current");
    }

    public Object get(String name) throws Exception {
        return get(canvas, name);
    }

    public static Object get(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    public int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    public int screen() throws Exception {
        return getInt("screenId");
    }

    /** Presses and releases a key, holding it long enough for the game's 50 ms loop to see it. */
    public void press(int code) throws Exception {
        Method down = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        Method up = Canvas.class.getDeclaredMethod("keyReleased", int.class);
        down.setAccessible(true);
        up.setAccessible(true);
        down.invoke(canvas, code);
        Thread.sleep(150);
        up.invoke(canvas, code);
        Thread.sleep(150);
    }

    /** Waits until the game shows the screen, failing after the given seconds. */
    public void waitScreen(int id, int seconds) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (screen() == id) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("expected screen " + id + ", still on " + screen());
    }

    /**
     * From the start to the main menu: the sound prompt answered with soundKey (OK on, Back off),
     * the opening skipped, the title left with OK.
     */
    public static GameHarness startToMenu(int soundKey) throws Exception {
        GameHarness game = start();
        game.waitScreen(21, 10);
        game.pressUntilLeft(soundKey, 21, 80);
        game.waitScreen(11, 20);
        game.pressUntilLeft(BACK, 11, 10);
        game.waitScreen(20, 5);
        game.pressUntilLeft(OK, 20, 10);
        game.waitScreen(30, 5);
        return game;
    }

    /** Presses a key until the game leaves the given screen. */
    public void pressUntilLeft(int code, int id, int tries) throws Exception {
        for (int i = 0; i < tries && screen() == id; i++) {
            press(code);
        }
    }
}
