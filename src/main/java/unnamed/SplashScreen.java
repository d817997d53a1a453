/*
 * Runs a splash sequence as a static state machine, plus a separate info screen. The host calls
 * update once a frame and then render. update measures time since its last call, capped at 100 ms,
 * and moves through loading, a start-or-continue choice and an animated intro. It returns 1 or 2
 * when a choice is taken and 3 when the intro ends. Request flags are cleared at the end of each
 * update, and of handleInput unless it returns 0. pause stops the state work until resume restarts
 * the clock.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SplashScreen
{
	/**
	 * softImage is a column of 17-pixel soft-key labels, picked per side through softKeyBands.
	 */
	private static Image softImage, lastImage;
	private static int[] softKeyBands = new int[2];
	private static boolean linkEnabled = false;
	private static boolean paused = false;
	public static boolean startRequested, continueRequested;
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static Image gameLogo;
	private static Image soundIcon;
	private static Image[] images;
	/**
	 * Index 0 shows in states 1 and 2 and, with 4 and 5, in the sliding row; 3 is the intro
	 * background; 6 to 8 are column animation frames; 1 and 2 join 0 as landed column images.
	 */
	private static final String[] imagePaths = new String[]{
		"/standard/cmcc.png", "/standard/sp.png", "/standard/cp.png",
		"/standard/bg.png", "/standard/des0.png", "/standard/des1.png",
		"/standard/roll0.png", "/standard/roll1.png", "/standard/roll2.png"};

	private static int counter;
	private static int imageIndex;

	private static Player player;
	private static boolean playPending;

	private static int phase, timer;
	private static boolean blink = false;
	/**
	 * Per-column countdowns in milliseconds, set to 1500, 1000 and 2000, so the middle column
	 * lands first and the right one last.
	 */
	private static int[] delays = new int[3];
	private static int[] columnImages = new int[]{1, 0, 2};
	private static int state = 0;

	private static long lastTime, now, delta;

	public static int mode = 0;

	private static void loadSplash() {
		try {
			softImage = Image.createImage("/standard/soft.png");
			lastImage = Image.createImage("/standard/last.png");
		} catch(IOException ex) {
			ex.printStackTrace();
		}
	}

	private static void releaseImages() {
		lastImage = null;
		softImage = null;
	}

	private static void clearRequests() {
		startRequested = false;
		continueRequested = false;
	}

	public static void requestStart() {
		startRequested = true;
	}
	public static void requestContinue() {
		continueRequested = true;
	}
	private static void setSoftKeys(int leftBand, int rightBand) {
		softKeyBands[0] = leftBand;
		softKeyBands[1] = rightBand;
	}

	/**
	 * Shows one 17-pixel band of softImage in each bottom corner. A band k puts the image top
	 * k*17 above the bottom, so the clip shows rows (k-1)*17 to k*17-1. A band of 0 puts it
	 * below the clip and hides that side.
	 */
	private static void drawSoftKeys(Graphics g, int width, int height) {
		if (softImage != null) {
			g.setClip(0, height - 17, width, 17);
			g.drawImage(softImage, 0, height - softKeyBands[0] * 17, Graphics.TOP | Graphics.LEFT);
			g.drawImage(softImage, width, height - softKeyBands[1] * 17, Graphics.TOP | Graphics.RIGHT);
			g.setClip(0, 0, width, height);
		}
	}

	private static void drawCenteredLines(Graphics g, String text, int width, int height) {
		g.setFont(font);
		g.setColor(0xFFFFFF);
		String line = null;
		int lineIndex = 0;
		int lineCount = 0;
		int x = width >> 1;
		// Each bar starts a new line and two bars in a row give an empty one, so a|b||c draws a,
		// b, a blank and c at startY plus 0, 1, 2 and 3 font heights.
		int startY = (height >> 1) - 3 * font.getHeight();
		while(text.indexOf("|") != -1) {
			lineIndex = text.indexOf("|");
			if (lineIndex == 0) {
				line = "";
				text = text.substring(1);
			} else {
				line = text.substring(0, lineIndex);
				text = text.substring(lineIndex + 1);
			}
			g.drawString(line, x, startY + lineCount * font.getHeight(), Graphics.HCENTER |
												   Graphics.TOP);
			++lineCount;
		}
		g.drawString(text, x, startY + lineCount * font.getHeight(), Graphics.HCENTER |
											  Graphics.TOP);
	}

	private static void drawBackground(Graphics g, int width, int height) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		if (lastImage != null) {
			g.drawImage(lastImage, width >> 1, 0, Graphics.HCENTER | Graphics.TOP);
		}
		drawSoftKeys(g, width, height);
	}

	public static void enableLink() {
		linkEnabled = true;
	}

	public static void openLink(MIDlet midlet) {
		if (linkEnabled) {
			try {
				midlet.platformRequest("http://games.example/gamecms/go/jpgd");
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void pause() {
		paused = true;
		// Setting player to null makes phase 2 skip closing it again.
		if (state == 3 && player != null) {
            try {
                player.close();
            } catch(Exception ex) {}
            player = null;
        }
	}

	public static void resume() {
		paused = false;
		// Resetting lastTime makes the first update after a pause see delta 0, not the paused
		// time.
		now = System.currentTimeMillis();
		lastTime = now;
		delta = 0;
	}

	public static int update() {
		now = System.currentTimeMillis();
        delta = now - lastTime;
        // A 350 ms gap counts as 100, so a slow frame moves every timer by at most 100 ms.
        if (delta > 100) {
            delta = 100;
        }
        int result = 0;
		if (!paused) {
            switch (state) {
            case 0:
                // Reached on the first update and again after the intro, so timers and delays are
                // rearmed for each pass.
                images = new Image[imagePaths.length];
                setSoftKeys(0, 0);
                try {
                    softImage = Image.createImage("/standard/soft.png");
                    gameLogo = Image.createImage("/standard/gamelogo.png");
                    soundIcon = Image.createImage("/standard/sound.png");

                    Image.createImage("/standard/star.png");

                    images[0] = Image.createImage(imagePaths[0]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                timer = 0;
                counter = 0;
                phase = 0;
                delays[0] = 1500;
                delays[1] = 1000;
                delays[2] = 2000;
                imageIndex = 1;
                state = 1;
                break;
            case 1:
                // counter gathers milliseconds from entry to state 1, loading frames included,
                // toward the 2000 ms wait.
                counter += delta;
                // Load one image per frame
                if (imageIndex < imagePaths.length) {
                    try {
                        images[imageIndex] = Image.createImage(imagePaths[imageIndex]);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    ++imageIndex;
                    break;
                }

                // A failed createPlayer leaves player null, so creation is retried next update and
                // the wait cannot end until it succeeds.
                if (player == null) {
                    try {
                        player = Manager.createPlayer(Runtime.getRuntime().getClass().getResourceAsStream("/standard/sound.mid"), "audio/midi");
                        player.realize();
                        player.prefetch();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (counter >= 2000) {
                    imageIndex = 0;
                    counter = 0;
                    state = 2;
                    setSoftKeys(1, 2);
                }
                break;
            case 2:
                // Start wins when both flags are set and marks the music to play; continue returns
                // 2 with no music.
                if (startRequested) {
                    playPending = true;
                    state = 3;
                    setSoftKeys(0, 0);
                    result = 1;
                } else if (continueRequested) {
                    playPending = false;
                    state = 3;
                    setSoftKeys(0, 0);
                    result = 2;
                }
                break;
            case 3:
                int i;
                switch (phase) {
                case 0:
                    timer += delta;
                    // counter counts frames here, not milliseconds; render slides the row down 5
                    // pixels per frame from the 0 set on leaving state 1.
                    ++counter;
                    if (timer > 100) {
                        if (playPending) {
                            try {
                                player.start();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                            playPending = false;
                        }
                        phase = 1;
                    }
                    break;
                case 1:
                    for (i = 0; i < 3; ++i) {
                        // A negative delay is clamped to 0 only on the next frame: with 30 ms
                        // frames, 2000 falls to 20, then -10, then 0, when phase 2 starts.
                        if (delays[i] > 0) {
                            delays[i] -= delta;
                        } else {
                            delays[i] = 0;
                        }
                    }

                    if (delays[2] == 0) {
                        phase = 2;
                    }
                    break;
                case 2:
                    // counter adds milliseconds on top of the phase-0 frame count; past 3000,
                    // images and player are released and 3 is returned.
                    counter += delta;
                    if (counter > 3000) {
                        softImage = null;
                        gameLogo = null;
                        soundIcon = null;

                        for (i = 0; i < images.length; ++i) {
                            images[i] = null;
                        }
                        images = null;

                        if (player != null) {
                            player.close();
                        }
                        player = null;

						System.gc();

                        state = 0;
                        result = 3;
                    }
                    break;
                }
                break;
            case 4:
				if (startRequested) {
					state = 0;
					result = 4;
				}
				break;
            }
        }
        lastTime = now;
        clearRequests();
        return result;
	}

	public static void render(Graphics g, int width, int height) {
		int x = width >> 1;
		int y = height >> 1;
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		switch (state) {
		case 1:
			g.drawImage(gameLogo, x, y - 10, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 2:
			g.drawImage(soundIcon, x, height - 17, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawImage(gameLogo, x, y - 10, Graphics.HCENTER | Graphics.BOTTOM);
			g.drawImage(images[0], x, y, Graphics.HCENTER | Graphics.TOP);
			break;
		case 3:
			g.drawImage(images[3], x, y, Graphics.HCENTER | Graphics.VCENTER);
			switch (phase) {
			case 0:
				g.drawImage(images[0], x - 52, y + counter * 5, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(images[4], x, y + counter * 5, Graphics.HCENTER | Graphics.VCENTER);
				g.drawImage(images[5], (width / 2) + 52, y + counter * 5, Graphics.HCENTER | Graphics.VCENTER);
				drawSoftKeys(g, width, height);
				return;
			case 1:
			case 2:
				int i;
				// blink flips per render call, so above 800 ms a column alternates images 6 and 7,
				// and from 201 to 800 ms it shows image 8 every other frame.
				blink = !blink;
				for (i = 0; i < 3; ++i) {
					if (delays[i] > 800) {
						if (blink) {
							g.drawImage(images[6], x + 52 * (i - 1), y - 9, Graphics.HCENTER | Graphics.VCENTER);
						} else {
							g.drawImage(images[7], x + 52 * (i - 1), y - 9, Graphics.HCENTER | Graphics.VCENTER);
						}
					} else if (delays[i] > 200) {
						if (blink) {
							g.drawImage(images[8], x + 52 * (i - 1), y - 9, Graphics.HCENTER | Graphics.VCENTER);
						}
					} else {
						int offsetY = 0;
						// The last 200 ms give a bounce: delays/50 of 4, 3, 2, 1 and 0 shift the
						// image by 8, 6, -2, 2 and 0 pixels.
						if (delays[i] / 50 == 2) {
							offsetY = -2;
						} else {
							offsetY = (delays[i] / 50) * 2;
						}
						// columnImages maps the left, middle and right columns to images 1, 0 and
						// 2.
						g.drawImage(images[columnImages[i]], x + 52 * (i - 1), y - 7 + offsetY, Graphics.HCENTER | Graphics.VCENTER);
					}
				}
				drawSoftKeys(g, width, height);
				return;
			}
			drawSoftKeys(g, width, height);
			return;
		case 4:
			g.setColor(0xFFFFFF);
			g.drawString("请用手机玩游戏", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
		}
		drawSoftKeys(g, width, height);
	}

	public static int handleInput(boolean canStart) {
		switch (mode) {
		case 0:
			loadSplash();
			mode = 1;
			// The first call shows band 4 on the right and band 3 on the left only when canStart
			// is true.
			if (canStart) {
				setSoftKeys(3, 4);
			} else {
				setSoftKeys(0, 4);
			}
			break;
		case 1:
			// Start counts only with canStart and also enables openLink. Either choice returns 0
			// without clearing the flags, so the next update still sees them.
			if (canStart && startRequested) {
				linkEnabled = true;
				releaseImages();
				return 0;
			} else if (continueRequested) {
				releaseImages();
				return 0;
			}
			break;
		}
		clearRequests();
		return 1;
	}

	public static void renderInfo(Graphics g, int width, int height) {
		drawBackground(g, width, height);
		switch (mode) {
		case 1:
			drawCenteredLines(g, "更多精彩游戏|尽在游戏频道||games.example", width, height);
			break;
		}
	}
}
