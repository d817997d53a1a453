package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The records outlive the game: a first game writes them and quits, a second game, in a new JVM
 * with the same home folder, reads them back. Both games keep their record stores on disk
 * (MicroEmulator's file record store; headless runs default to memory).
 */
public class Issue13RecordsTest {
    static final String[] STORES = {"faceUnlockBits", "stRecord", "cgUnlockBits", "fzRecord", "tileStyleUnlock", "achievementBits",
            "frmRecord", "achievements"};

    @Test
    public void recordsWrittenByOneGameAreReadByTheNext() throws Exception {
        // The test JVM's home (the build's own): its sound bank cache spares the games minutes.
        File home = new File(System.getProperty("user.home"));
        deleteTree(new File(home, ".microemulator"));
        Map<String, String> written = run(home, "write");
        Map<String, String> read = run(home, "read");
        for (String name : STORES) {
            assertEquals(name, written.get(name), read.get(name));
        }
        // The volume changed on the options screen (60 -> 30) is restored at the title.
        assertEquals("2", written.get("volume"));
        assertEquals("2", read.get("volume"));
        // The counts decoded from the fz record are the ones the statistics screen shows.
        assertEquals("[3, 1, 2, 4, 5, 6, 7, 8]", read.get("statCounts"));
        assertEquals("74", read.get("statsScreen"));
    }

    /** Runs one game in a new JVM and returns what it reported. */
    static Map<String, String> run(File home, String mode) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home.getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), Game.class.getName(), mode);
        pb.redirectErrorStream(true);
        Process p = pb.start();
        Thread watchdog = new Thread(() -> {
            try {
                if (!p.waitFor(90, java.util.concurrent.TimeUnit.SECONDS)) {
                    p.destroyForcibly();
                }
            } catch (InterruptedException e) {
                p.destroyForcibly();
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
        Map<String, String> report = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith("REPORT ")) {
                    int eq = line.indexOf('=');
                    report.put(line.substring(7, eq), line.substring(eq + 1));
                }
                System.out.println(mode + ": " + line);
            }
        }
        assertEquals(mode + " game failed", 0, p.waitFor());
        return report;
    }

    static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** One game: "write" changes the volume and quits from the menu; "read" reports what it loaded. */
    public static final class Game {
        public static void main(String[] args) {
            try {
                play(args[0]);
                System.exit(0);
            } catch (Throwable t) {
                t.printStackTrace();
                System.exit(1);
            }
        }

        static void play(String mode) throws Exception {
            GameHarness game = start();
            game.waitScreen(21, 10);
            game.pressUntilLeft(GameHarness.OK, 21, 20);
            game.waitScreen(11, 40);
            game.pressUntilLeft(GameHarness.BACK, 11, 20);
            game.waitScreen(20, 10);
            game.pressUntilLeft(GameHarness.OK, 20, 10);
            game.waitScreen(30, 10);
            if (mode.equals("write")) {
                // Options (item 3): the volume row, OK moves it from 60 to 30, Back saves and returns.
                for (int i = 0; i < 3; i++) {
                    game.press(GameHarness.DOWN);
                }
                game.press(GameHarness.OK);
                game.waitScreen(81, 10);
                game.press(GameHarness.DOWN);
                game.press(GameHarness.OK);
                game.press(GameHarness.BACK);
                game.waitScreen(30, 10);
                // Stands in for a cleared level and won hands, which take minutes to play: each
                // record the game keeps gets its own bytes, then the user quits (item 2, OK), which
                // saves them all.
                set(game, "faceUnlockBits", new byte[] {1, 2, 0, 0, 4});
                set(game, "stRecord", new byte[] {1, 0, 0, 0});
                set(game, "cgUnlockBits", new byte[] {5, 0, 0, 0, 0});
                set(game, "fzRecord", new byte[] {3, 0, 1, 0, 2, 0, 4, 0, 5, 6, 7, 8});
                set(game, "tileStyleUnlock", new byte[] {1});
                set(game, "achievementBits", new byte[] {17, 0, 0});
                set(game, "frmRecord", new byte[] {9, 0, 0, 0, 1});
                set(game, "achievements", new byte[] {2, 0, 0, 0, 0, 1, 0, 0});
                game.press(GameHarness.UP);
                game.waitScreen(30, 1);
                game.press(GameHarness.OK);
                game.waitScreen(33, 10);
                game.press(GameHarness.OK);
                Thread.sleep(500);
            } else {
                report("statCounts", Arrays.toString((int[]) game.get("statCounts")));
                // Collection (item 1), then its third item: the statistics.
                game.press(GameHarness.DOWN);
                game.press(GameHarness.OK);
                game.waitScreen(70, 20);
                while (game.getInt("phase") != 1) {
                    Thread.sleep(100);
                }
                game.press(GameHarness.UP);
                game.press(GameHarness.OK);
                game.waitScreen(74, 20);
                report("statsScreen", String.valueOf(game.screen()));
            }
            for (String name : STORES) {
                report(name, Arrays.toString((byte[]) game.get(name)));
            }
            report("volume", String.valueOf(((int[]) game.get("optionValues"))[1]));
        }

        static void set(GameHarness game, String name, byte[] value) throws Exception {
            java.lang.reflect.Field f = game.canvas.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(game.canvas, value);
        }

        static void report(String name, String value) {
            System.out.println("REPORT " + name + "=" + value);
        }

        /** As GameHarness.start, with the record stores in files under user.home. */
        static GameHarness start() throws Exception {
            Thread t = new Thread(() -> {
                try {
                    org.microemu.app.Headless.main(new String[] {"--rms", "file", "--resizableDevice", "240", "320",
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
                    Constructor<GameHarness> c = GameHarness.class.getDeclaredConstructor(Canvas.class);
                    c.setAccessible(true);
                    return c.newInstance(current);
                }
                Thread.sleep(100);
            }
            throw new AssertionError("the game's canvas never became current");
        }
    }
}
