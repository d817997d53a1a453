/*
 * Plays MIDI music and WAV effects through five PlayerWrapper slots held by one shared instance:
 * slot 0 holds the music and slots 1 to 4 hold effects, which are reused least recently used
 * first. Play calls load a resource and mark its slot as requested, but playback only moves
 * forward as update() steps every wrapper each frame. PlayerWrapper reads the static volume and
 * active fields, so setVolume() and pause() affect players that are already running.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public final class BgmManager {

    private static BgmManager instance;

    private String pathPrefix = "/bgm/";
    private String midExtension = ".mid";
    private String wavExtension = ".wav";
    private String midiMimeType = "audio/midi";
    private String wavMimeType = "audio/x-wav";

    private PlayerWrapper[] players;
    /**
     * Resource id loaded in each slot, or -1 for none, which lets playSfx reuse an effect that is
     * already loaded.
     */
    private int[] slotIds;
    /**
     * Effect slot numbers ordered from least recently used at index 0 to most recently used at the
     * end; it always holds 1 to 4 in some order.
     */
    private int[] slotOrder;

    public static int volume = 100;
    public boolean bgmEnabled;
    public boolean sfxEnabled;
    public static boolean active;
    /**
     * Id that resumeBgm() restarts, or -1 when there is nothing to resume.
     */
    public int currentBgm;

    public static void create() {
        instance = new BgmManager();
        instance.initSlots();
    }

    public static BgmManager getInstance() {
        if (instance == null) {
            create();
        }
        return instance;
    }

    private void initSlots() {
        players = new PlayerWrapper[5];
        slotIds = new int[5];
        slotOrder = new int[4];

        for (int i = 0; i < slotIds.length; i++) {
            slotIds[i] = -1;
        }

        for (int i = 0; i < slotOrder.length; i++) {
            slotOrder[i] = 1 + i;
        }

        active = true;
    }

    /**
     * Steps the newest effect and the music once more, then clears active so started players stop
     * having their volume reset each frame.
     */
    public final void pause() {
        if (sfxEnabled && players[slotOrder[slotOrder.length - 1]] != null) {
            players[slotOrder[slotOrder.length - 1]].update();
        }
        if (bgmEnabled && players[0] != null) {
            players[0].update();
        }
        active = false;
    }

    /**
     * Called once a frame. Each player advances one state step per call, so nothing plays without
     * it.
     */
    public final void update() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].update();
            }
        }
    }

    /**
     * Only a looping track is remembered for resumeBgm(). When bgmEnabled is set, the old player
     * is released and the track is loaded from prefix, id and extension, so id 3 gives /bgm/3.mid.
     */
    public final void playBgm(int bgmId, boolean looping) {
        if (looping) {
            currentBgm = bgmId;
        } else {
            currentBgm = -1;
        }
        if (bgmEnabled) {
            releaseSlot(0);
            Class anchorClass = Runtime.getRuntime().getClass();
            InputStream inputStream = anchorClass.getResourceAsStream(pathPrefix + bgmId + midExtension);
            createPlayer(inputStream, midiMimeType, 0);
            slotIds[0] = bgmId;
            configureSlot(0, looping);
        }
    }

    /**
     * Unlike clearBgm(), this also forgets currentBgm, so a later resumeBgm() does nothing.
     */
    public final void stopBgm() {
        if (players[0] != null) {
            slotIds[0] = -1;
            players[0].release();
            players[0] = null;
        }
        currentBgm = -1;
    }

    /**
     * Stops the BGM and releases every effect player. Does nothing before create().
     */
    public static void stopAll() {
        if (instance != null) {
            instance.stopBgm();
            instance.releaseEffects();
        }
    }

    public final void clearBgm() {
        if (players[0] != null) {
            slotIds[0] = -1;
            players[0].release();
            players[0] = null;
        }
    }

    public final void stopAmbient() {
        if (players[4] != null) {
            slotIds[4] = -1;
            players[4].release();
            players[4] = null;
        }
    }

    /**
     * Releases the effect players in slots 1 to 4; the BGM in slot 0 is left alone.
     */
    public final void releaseEffects() {
        for (int i = 1; i < players.length; i++) {
            if (players[i] != null) {
                slotIds[i] = -1;
                players[i].release();
                players[i] = null;
            }
        }
    }

    public final void resumeBgm() {
        if (currentBgm != -1) {
            playBgm(currentBgm, true);
        }
    }

    /**
     * A load happens whenever matchIndex is 0, which covers both no slot holding soundId and a
     * match in the oldest slot, and it always goes into that oldest slot. The used slot then moves
     * to the end: with order {1,2,3,4} and the id in slot 3, the order becomes {1,2,4,3}. Loading
     * and reordering happen even when sfxEnabled is false.
     */
    public final void playSfx(int soundId, boolean looping) {
        int matchIndex = 0;

        for (int i = 0; i < slotOrder.length; i++) {
            if (soundId == slotIds[slotOrder[i]]) {
                matchIndex = i;
                break;
            }
        }

        if (matchIndex == 0) {
            releaseSlot(slotOrder[matchIndex]);
            Class anchorClass = Runtime.getRuntime().getClass();
            InputStream inputStream = anchorClass.getResourceAsStream(pathPrefix + soundId + wavExtension);
            createPlayer(inputStream, wavMimeType, slotOrder[matchIndex]);
        }

        int slotNumber = slotOrder[matchIndex];
        slotIds[slotNumber] = soundId;

        for (int i = matchIndex + 1; i < slotOrder.length; i++) {
            slotOrder[i - 1] = slotOrder[i];
        }

        slotOrder[slotOrder.length - 1] = slotNumber;

        if (sfxEnabled) {
            configureSlot(slotNumber, looping);
        }
    }

    private void releaseSlot(int slotNumber) {
        if (players[slotNumber] != null) {
            players[slotNumber].release();
            players[slotNumber] = null;
        }
    }

    /**
     * The wrapper is stored before the player is created, so any failure, runtime exceptions
     * included, leaves a wrapper with a null player, which its update() skips.
     */
    private void createPlayer(InputStream inputStream, String mimeType, int slotNumber) {
        players[slotNumber] = new PlayerWrapper();
        try {
            players[slotNumber].setPlayer(Manager.createPlayer(inputStream, mimeType));
        } catch (MediaException mex) {
            mex.printStackTrace();
        } catch (IOException ioex) {
            ioex.printStackTrace();
        } catch (RuntimeException rex) {
            rex.printStackTrace();
        }
    }

    /**
     * Setting playRequested lets the wrapper start the player once it is prefetched; clearing
     * ended makes isBgmEnded() follow the new play.
     */
    private void configureSlot(int slotNumber, boolean looping) {
        if (players[slotNumber] != null) {
            players[slotNumber].playRequested = true;
            players[slotNumber].ended = false;
            if (looping) {
                players[slotNumber].looping = true;
            } else {
                players[slotNumber].looping = false;
            }
        }
    }

    /**
     * Stores half the value, so 100 gives a level of 50, and sets active so running players take
     * the new level on their next update.
     */
    public static void setVolume(int vol) {
        volume = vol / 2;
        active = true;
    }

    public final boolean isBgmEnded() {
        if (players != null && players[0] != null) {
            return players[0].ended;
        }
        return false;
    }

    /**
     * True once the player slots exist, which getInstance() guarantees.
     */
    public final boolean isReady() {
        return players != null;
    }
}
