import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through javax.microedition.media. At most `channels` sounds play at
 * once: a new one stops the oldest. A sound the host cannot play is skipped without an error.
 */
public final class SoundPlayer {
    private static final String[] TYPES = { "audio/midi", "audio/x-wav" };
    private int channels;
    private Player[] players = new Player[0];
    private int[] loops;
    private Player[] playing;
    private int next = 0;
    private boolean enabled = true;

    public SoundPlayer(int channels) {
        this.channels = channels;
        this.playing = new Player[channels];
    }

    /**
     * Sound i is files[i], of type types[i] (0 MIDI, 1 WAV), played loops[i] times.
     */
    public void load(String[] files, byte[] types, byte[] loops) {
        players = new Player[files.length];
        this.loops = new int[files.length];
        for (int i = 0; i < files.length; i++) {
            this.loops[i] = loops[i];
            try {
                InputStream in = getClass().getResourceAsStream(files[i]);
                players[i] = Manager.createPlayer(in, TYPES[types[i]]);
                players[i].realize();
            } catch (Throwable e) {
                players[i] = null;
            }
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * loopCount -1 repeats the sound until stop; 0 keeps the sound's own count.
     */
    public void play(int index, int loopCount) {
        if (!enabled || index < 0 || index >= players.length || players[index] == null) {
            return;
        }
        Player player = players[index];
        try {
            stopPlayer(player);
            if (playing[next] != null) {
                stopPlayer(playing[next]);
            }
            player.setLoopCount(loopCount == 0 ? loops[index] : loopCount);
            player.start();
            playing[next] = player;
            next = (next + 1) % channels;
        } catch (Throwable e) {
        }
    }

    public void stop() {
        for (int i = 0; i < channels; i++) {
            if (playing[i] != null) {
                stopPlayer(playing[i]);
                playing[i] = null;
            }
        }
    }

    private static void stopPlayer(Player player) {
        try {
            if (player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Throwable e) {
        }
    }
}
