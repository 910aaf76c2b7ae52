package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The music and the sound effects on the phone's media API, each player by its index in what load() was given.
public final class SoundPlayer {
    // the volume of each step of the volume option, the first silent
    public static final int[] volumes = {0, 40, 70, 100};
    public boolean loading;
    private FrameTable loader;
    private Display display;
    private Player[] players;
    private int[] loopFlags;
    private int prefetched;
    private int playing = -1;

    public void init(FrameTable loader, int capacity, int prefetched, int channels, Display display) {
        this.loader = loader;
        this.display = display;
        this.prefetched = prefetched;
        players = new Player[capacity];
        loopFlags = new int[capacity];
    }

    // takes pairs of sound id and loop flag
    public void load(long[] pairs) {
        loading = true;
        for (int i = 0; i * 2 < pairs.length && i < players.length; i++) {
            loopFlags[i] = (int) pairs[i * 2 + 1];
            try {
                byte[] data = (byte[]) loader.get(pairs[i * 2]);
                players[i] = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                players[i].realize();
                if (i < prefetched) {
                    players[i].prefetch();
                }
            } catch (Throwable e) {
                players[i] = null;
            }
        }
    }

    public void play(int index, int volume, int loops) {
        if (index < 0 || index >= players.length || players[index] == null) {
            return;
        }
        stop();
        try {
            Player player = players[index];
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
            playing = index;
        } catch (Throwable e) {
        }
    }

    public void stop() {
        if (playing != -1) {
            try {
                players[playing].stop();
            } catch (Throwable e) {
            }
            playing = -1;
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.length; i++) {
            playing = i;
            stop();
        }
    }

    public void release(int index) {
        if (players[index] != null) {
            players[index].close();
            players[index] = null;
        }
    }

    public void unloadAll() {
        for (int i = 0; i < players.length; i++) {
            release(i);
        }
    }

    // forgets a sound that has ended
    public void poll() {
        if (playing != -1 && !isPlaying(playing)) {
            playing = -1;
        }
    }

    public boolean isPlaying(int index) {
        return players[index] != null && players[index].getState() == Player.STARTED;
    }

    public void close() {
        stopAll();
        unloadAll();
    }

    public void playEffect(int ms) {
        display.vibrate(ms);
    }
}
