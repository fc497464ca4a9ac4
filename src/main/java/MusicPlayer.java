/*
 * Keeps nine MIDI tracks in memory as bytes and creates a JSR-135 Player for a track only when it
 * is first played. The static active flag gates play and stopAll, and closeAll ignores it.
 * Switching to another index closes the previous player, so usually one player stays live.
 * currentMusic is static and shared by all instances.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Loads MIDI tracks from resources and plays them through JSR-135.
 */
public final class MusicPlayer {

    private Player[] music = new Player[9];
    private byte[][] tracks = new byte[9][];

    public static boolean active;
    public static int currentMusic = -1;

    public String[] files = {
            "main_menu.mid",
            "navigation_back.mid",
            "navigation_valid.mid",
            "grid_complete.mid",
            "grid_failed.mid",
            "draw_block.mid",
            "draw_cross.mid",
            "hurry.mid",
            "ending.mid",
    };

    /**
     * Entries are read by track index; a loop count of -1 makes the player repeat indefinitely, so
     * tracks 0 and 8 loop while tracks 1 to 7 play once.
     */
    private int[] loops = {
            -1,
            1,
            1,
            1,
            1,
            1,
            1,
            1,
            -1,
            1,
            1,
            1,
    };

    public MusicPlayer() {
        loadTracks();
        // Playback starts disabled, so play and stopAll do nothing until setEnabled(true) is
        // called.
        active = false;
    }

    /** Load all MIDI tracks from resources into memory. */
    public final void loadTracks() {
        currentMusic = -1;
        for (int i = 0; i < 9; i++) {
            tracks[i] = ResourceLoader.readResource(files[i]);
        }
    }

    /** Play a MIDI track. */
    public final void play(int index) {
        if (!active) return;
        // -1 is currentMusic's value before anything has played, so replay at that point does
        // nothing.
        if (index == -1) return;

        /* release the previous track */
        if (currentMusic != index && currentMusic != -1 && music[currentMusic] != null) {
            try {
                music[currentMusic].stop();
                music[currentMusic].deallocate();
                music[currentMusic].close();
                music[currentMusic] = null;
            } catch (Exception ignore) {}
        }

        /* restart or create the track */
        if (music[index] != null) {
            try {
                // start on a stopped JSR-135 player resumes from its current media time rather
                // than rewinding.
                if (music[index].getState() == Player.STARTED) {
                    music[index].stop();
                }
                music[index].start();
            } catch (Exception ignore) {}
        } else {
            try {
                ByteArrayInputStream is = new ByteArrayInputStream(tracks[index]);
                music[index] = Manager.createPlayer(is, "audio/midi");
                music[index].setLoopCount(loops[index]);
                // prefetch acquires the device resources before start.
                music[index].prefetch();
                music[index].start();
            } catch (IOException e) {
            } catch (MediaException e) {
            }
        }

        // This is set even if player creation failed, so a later replay tries to create the player
        // again.
        currentMusic = index;
    }

    /** Stop all current tracks. */
    public final void stopAll() {
        // currentMusic is kept, so replay after this builds a fresh player for the same track.
        if (!active) return;

        for (int i = 0; i < 9; i++) {
            if (music[i] != null) {
                try {
                    music[i].stop();
                    music[i].close();
                    music[i] = null;
                } catch (Exception ignore) {}
            }
        }
    }

    /** Replay the current track. */
    public final void replay() {
        play(currentMusic);
    }

    public static final void setEnabled(boolean v) {
        active = v;
    }

    /**
     * This performs the same release as stopAll but runs even while playback is disabled.
     */
    public final void closeAll() {
        for (int i = 0; i < 9; i++) {
            if (music[i] != null) {
                try {
                    music[i].stop();
                    music[i].close();
                    music[i] = null;
                } catch (Exception ignore) {}
            }
        }
    }

}
