/*
 * Moves one MMAPI Player through realize, prefetch and start, one step per update() call, with
 * prepareState recording progress: 1 realized, 2 ready to start, 3 started. playRequested asks for
 * a start, looping keeps the media playing, and ended is set once a non-looping play has finished.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class PlayerWrapper {
    public Player player;
    public boolean playRequested;
    public boolean ended;

    private int prepareState = 0;
    public boolean looping;
    private VolumeControl volumeControl;

    public final void setPlayer(Player newPlayer) {
        playRequested = false;
        looping = false;
        player = newPlayer;
        ended = false;
    }

    /**
     * Each step has its own try, so a failure in stop() still lets deallocate() and close() run;
     * the player is cleared so later update() calls return at once.
     */
    public final void release() {
        try {
            player.stop();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            player.deallocate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            player.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        player = null;
    }

    public final void update() {
        if (player == null) {
            return;
        }

        // A failed step leaves prepareState unchanged, so it is retried on the next call.
        switch (player.getState()) {
            case Player.UNREALIZED:
                try {
                    player.realize();
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                    prepareState = 1;
                } catch (Exception e) {
                }
                return;

            case Player.REALIZED:
                if (prepareState == 1) {
                    try {
                        player.prefetch();
                        prepareState = 2;
                    } catch (Exception e) {
                    }
                }
                return;

            // A player returns to PREFETCHED when its media ends. If playRequested is still set,
            // state 3 drops to 2 and the next call starts the player again; if not, the finished
            // play is flagged through ended.
            case Player.PREFETCHED:
                if (playRequested) {
                    if (prepareState == 3) {
                        prepareState = 2;
                        return;
                    } else if (prepareState == 2) {
                        volumeControl.setLevel(BgmManager.volume);
                        try {
                            player.start();
                            prepareState = 3;
                        } catch (Exception e) {
                        }
                        return;
                    }
                } else {
                    if (prepareState == 3) {
                        prepareState = 2;
                        ended = true;
                        return;
                    }
                }
                return;

            case Player.STARTED:
                if (BgmManager.active) {
                    volumeControl.setLevel(BgmManager.volume);
                }
                if (looping) {
                    // Durations are in microseconds, so a looping player is rewound when less than
                    // one second remains; an unknown duration is negative and never triggers a
                    // rewind.
                    if (player.getDuration() > 0 && player.getDuration() - player.getMediaTime() < 1000000L) {
                        try {
                            player.setMediaTime(0L);
                        } catch (MediaException mex) {
                            mex.printStackTrace();
                        }
                    }
                } else {
                    // A non-looping play clears its request once started, so its end is reported
                    // through ended rather than restarted.
                    playRequested = false;
                }
                return;
        }
    }
}
