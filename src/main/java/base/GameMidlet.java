/*
 * Starts the game: the first startApp call builds a full-screen canvas, shows it and runs it on
 * its own thread, and destroyApp only reports the end.
 */
package base;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The start: creates the game's canvas once, full screen, and runs it.
 */
public class GameMidlet extends MIDlet {
    public static GameMidlet instance;
    private GameCanvas canvas;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp can run again after a pause, so the null check keeps a single canvas and game
        // thread.
        if (canvas == null) {
            canvas = new GameCanvas(this);
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
