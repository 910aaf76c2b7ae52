package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// The music and the sound effects on the phone's media API, each player by its index in what load() was given.
// A sound that the host cannot play is left out and the game goes on.
public final class SoundPlayer implements PlayerListener {
    // the volume of each step of the volume option, the first silent
    public static final int[] volumes = {0, 40, 70, 100};
    public boolean loading;
    private FrameTable loader;
    private Display display;
    private Player[] players;
    private long[] ids;
    private int prefetched;
    private int channels;
    private int playing = -1;
    private int loops;
    private int volume;
    private Player ended;

    /**
     * The first prefetched players are prefetched on load; with one channel a new sound stops the
     * one playing.
     */
    public void init(FrameTable loader, int capacity, int prefetched, int channels, Display display) {
        this.loader = loader;
        this.display = display;
        this.prefetched = prefetched;
        this.channels = channels;
        players = new Player[capacity];
        ids = new long[capacity];
    }

    // takes pairs of sound id and loop flag
    public void load(long[] pairs) {
        loading = true;
        for (int i = 0; i * 2 < pairs.length && i < players.length; i++) {
            ids[i] = pairs[i * 2];
            create(i);
        }
    }

    private void create(int i) {
        try {
            byte[] data = (byte[]) loader.get(ids[i]);
            players[i] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            players[i].addPlayerListener(this);
            players[i].realize();
            if (i < prefetched) {
                players[i].prefetch();
            }
        } catch (Throwable e) {
            players[i] = null;
        }
    }

    public void play(int index, int volume, int loops) {
        if (index < 0 || index >= players.length) {
            return;
        }
        // a released player is made again from its id
        if (players[index] == null) {
            create(index);
        }
        if (players[index] == null) {
            return;
        }
        if (channels == 1) {
            stop();
        }
        try {
            Player player = players[index];
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            // Only the last sound started is tracked, so isPlaying reports that one alone.
            playing = index;
            this.loops = loops;
            this.volume = volume;
        } catch (Throwable e) {
        }
    }

    public void stop() {
        if (playing != -1) {
            try {
                // An empty slot throws inside the try and is passed over.
                players[playing].stop();
            } catch (Throwable e) {
            }
            // Cleared even when stop failed.
            playing = -1;
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            // Points playing at each slot so stop() reaches every one; playing ends as -1.
            playing = i;
            stop();
        }
    }

    public void release(int index) {
        if (players[index] != null) {
            players[index].close();
            players[index] = null;
        }
        if (playing == index) {
            playing = -1;
        }
    }

    public void unloadAll() {
        for (int i = 0; i < players.length; i++) {
            release(i);
        }
    }

    // the host closes a player at its end: it is made again, and a sound that loops starts again
    public void poll() {
        // Only the last player to end since the previous poll is handled.
        Player player = ended;
        ended = null;
        for (int i = 0; player != null && i < players.length; i++) {
            if (players[i] == player) {
                create(i);
                if (playing == i) {
                    playing = -1;
                    // A negative loop count plays without end, so it is started again with the
                    // saved volume.
                    if (loops < 0) {
                        play(i, volume, loops);
                    }
                }
            }
        }
    }

    public void playerUpdate(Player player, String event, Object data) {
        if (PlayerListener.END_OF_MEDIA.equals(event)) {
            // Only noted here; the player is made again later, in poll().
            ended = player;
        }
    }

    public boolean isPlaying(int index) {
        return playing == index;
    }

    public void close() {
        stopAll();
        unloadAll();
    }

    public void vibrate(int ms) {
        display.vibrate(ms);
    }
}
