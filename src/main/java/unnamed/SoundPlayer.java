/*
 * Singleton that keeps one Player per sound resource path and plays one track at a time. load
 * creates and realizes players, growing the parallel players and sourcePaths arrays. When nothing
 * is playing, play starts a track directly; when another track is playing, it records the new one
 * in pendingIndex and stops the current one, and the listener's STOPPED handler starts it. The
 * listener also counts down loops on END_OF_MEDIA. Nothing plays until setVolume is given a
 * positive level, because soundEnabled starts false and only setVolume sets it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    /**
     * 媒体播放器
     */
    private Player[] players;

    /**
     * 播放资源引用
     */
    private String[] sourcePaths;

    /**
     * 播放器总数
     */
    private int count;

    /**
     * Player last started by startPlayer; the listener restarts it when a loop ends.
     */
    private Player currentPlayer;

    /**
     * 当前播放停止后要开始播放的索引
     */
    private int pendingIndex;

    /**
     * Index into players of the track now playing, or -1 when idle, stopped, failed or finished.
     */
    private int playingIndex;

    /**
     * Plays per play call; -1 means repeat forever, which setLoopCount stores for any value of 0
     * or less.
     */
    private int loopCount;

    public int volume;

    /**
     * 音频控制
     */
    private VolumeControl volumeControl;

    /**
     * Copied from loopCount on each start and decremented at each END_OF_MEDIA, so starting at -1
     * it never reaches 0. With loopCount 2 the first end leaves 1 and restarts, and the second
     * leaves 0 and stops.
     */
    private int remainingLoops;

    /**
     * 声音开关
     */
    private static boolean soundEnabled;

    private static SoundPlayer instance;

    /**
     * 播放器监听列表
     */
    private final PlayerListener playerListener = new PlayerListener() {
        /**
         * 该接口用于监听多媒体对象
         * @param player 当前播放对象
         * @param event 消息类型STARTED，STOPPED，END_OF_MEDIA， DURATION_UPDATED，DEVICE_UNAVAILABLE，DEVICE_AVAILABLE，VOLUME_CHANGED，SIZE_CHANGED。
         * @param eventData 消息附带数据
         */
        public final void playerUpdate(Player player, String event, Object eventData) {
            try {
                // When pendingIndex is set, this STOPPED event finishes a track switch begun in
                // play: the new track starts only after the old one has stopped.
                if (event == PlayerListener.STOPPED) {
                    if (pendingIndex < 0)
                        return;
                    startPlayer(pendingIndex);
                    pendingIndex = -1;
                } else if (event == PlayerListener.ERROR || event == PlayerListener.DEVICE_UNAVAILABLE)
                    playingIndex = -1;
                else if (event == PlayerListener.END_OF_MEDIA) {
                    remainingLoops--;
                    if (remainingLoops == 0) {
                        playingIndex = -1;
                        return;
                    }
                    currentPlayer.start();
                }
            } catch (Exception exception) {
            }
        }
    };

    private SoundPlayer() {
        pendingIndex = -1;
        playingIndex = -1;
        loopCount = -1;
        volume = 50;
        players = null;
        sourcePaths = null;
        count = 0;
    }

    public final void load(String s) {
        // The first call allocates room for three paths, and the duplicate scan is skipped because
        // nothing is loaded yet.
        if (players == null || sourcePaths == null) {
            players = new Player[3];
            sourcePaths = new String[3];
            count = 0;
        } else {
            // A path that is already loaded returns at once, so each path has at most one player.
            for (int i = 0; i < count; i++)
                if (sourcePaths[i].equals(s))
                    return;
            // Full arrays grow by three: with count 3 both become length 6, with the old entries
            // copied across.
            if (count >= players.length) {
                Player[] players = new Player[count + 3];
                System.arraycopy(this.players, 0, players, 0, count);
                this.players = players;
                String[] paths = new String[count + 3];
                System.arraycopy(sourcePaths, 0, paths, 0, count);
                sourcePaths = paths;
            }
        }
        InputStream inputstream = null;
        try {
            inputstream = getClass().getResourceAsStream(s);
            // The content type is chosen by suffix only: names ending in wav are treated as WAV
            // and everything else as MIDI.
            if (s.endsWith("wav"))
                players[count] = Manager.createPlayer(inputstream, "audio/x-wav");
            else
                players[count] = Manager.createPlayer(inputstream, "audio/midi");
            // Registered before use so that STOPPED and END_OF_MEDIA from this player reach the
            // shared listener.
            players[count].addPlayerListener(playerListener);
            sourcePaths[count] = s;
            count++;
            players[count - 1].realize();
        } catch (Exception e) {
            // If opening or creating fails, count is unchanged, so play finds no match and plays
            // nothing. The opened stream is closed.
            try {
                inputstream.close();
            } catch (Exception ex) {
            }
            return;
        }
    }

    public final void setLoopCount(int loopCount) {
        if (loopCount > 0) {
            this.loopCount = loopCount;
            return;
        } else {
            this.loopCount = -1;
            return;
        }
    }

    private void stopCurrent() {
        if (playingIndex >= 0)
            try {
                // Stopping a started player posts STOPPED, which is what lets a pending switch
                // from play continue in the listener.
                currentPlayer.stop();
            } catch (Exception e) {
            } finally {
                // Cleared even if stop throws, so the object is treated as idle either way.
                playingIndex = -1;
            }
    }

    public final void play(String s) {
        // Playing the path that is already playing does nothing; the track is not restarted.
        if (playingIndex >= 0)
            if (!sourcePaths[playingIndex].equals(s)) {
                load(s);
                // If load failed, the scan finds no match and nothing new is queued, but the
                // current track is still stopped.
                for (int i = 0; i < count; i++)
                    if (sourcePaths[i].equals(s)) {
                        pendingIndex = i;
                        break;
                    }

                stopCurrent();
            }
            else return;
        else {
            // A switch still waiting for its STOPPED event is dropped, so only this path plays.
            pendingIndex = -1;
            load(s);
            for (int j = 0; j < count; j++)
                if (sourcePaths[j].equals(s))
                    try {
                        // Started directly, because nothing is playing and so no STOPPED event
                        // will come to do it.
                        startPlayer(j);
                        break;
                    } catch (MediaException e) {
                        e.printStackTrace();
                        return;
                    }

        }
    }

    public final String getPlayingPath() {
        if (playingIndex >= 0)
            return sourcePaths[playingIndex];
        else
            return null;
    }

    public final void releaseAll() {
        // Closes from the last player down; the arrays are kept, so later loads reuse them from
        // index 0.
        for (int i = count; i-- > 0; ) {
            try {
                players[i].close();
            } catch (Exception e) {
            } finally {
                players[i] = null;
                sourcePaths[i] = null;
            }
        }
        count = 0;
        playingIndex = -1;
    }

    private void startPlayer(int index) throws MediaException {
        // With sound disabled the call does nothing and playingIndex keeps its previous value.
        if (soundEnabled) {
            playingIndex = index;
            currentPlayer = players[index];
            remainingLoops = loopCount;
            Control[] controls;
            // MicroEmulator's players answer null where MIDP promises an empty array.
            int j = (controls = currentPlayer.getControls()) == null ? 0 : controls.length;
            // Walks the controls from the last one and keeps the first that casts to
            // VolumeControl; the others throw ClassCastException and are skipped.
            while (j-- > 0) {
                try {
                    volumeControl = (VolumeControl) controls[j];
                    volumeControl.setLevel(volume);
                    break;
                } catch (ClassCastException e) {
                }
            }
            currentPlayer.start();
        }
    }

    public final void setVolume(int i) {
        volume = i;
        // Zero or negative levels clamp to 0 and turn sound off for every later start, since
        // soundEnabled is static.
        if (volume <= 0) {
            volume = 0;
            soundEnabled = false;
        } else {
            soundEnabled = true;
        }
        // Only the playing track's level changes now; other tracks pick up volume when startPlayer
        // runs.
        if (playingIndex >= 0 && volumeControl != null)
            volumeControl.setLevel(i);
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static SoundPlayer getInstance() {
        if (instance == null)
            instance = new SoundPlayer();
        return instance;
    }
}
