/*
 * Wraps one SoundPool of up to five music streams, with both channels at half volume. A sound id
 * is cached by path as soon as its load starts. A play for a path that is loaded on demand is
 * queued as a PendingPlay, which the load callback starts. The callback hands the stream id back
 * through pendingStreamId and releases one semaphore permit. reset releases the pool and rebuilds
 * it with empty maps and an empty queue.
 */
package sgt.o8app.ui.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

/**
 * Caches one sound id per path and records every stream id started for a path. Playing a path that
 * is not loaded yet blocks the caller until its load finishes; on the looper that delivers the load
 * callback it returns -1 at once instead, and the sound starts when its load finishes.
 */
public class SoundManager {
    private final Context context;
    private final HashMap<String, ArrayList<Integer>> streamIdsByPath = new HashMap<String, ArrayList<Integer>>();
    private final HashMap<String, Integer> soundIdsByPath = new HashMap<String, Integer>();
    private final ArrayList<PendingPlay> pendingPlays = new ArrayList<PendingPlay>();
    private float volume = 1.0f;
    private SoundPool soundPool;
    // 要 play() 的 sound 還在 soundPool.load 時, 等載入完成後回傳的 streamId
    private int pendingStreamId;
    private float leftVolume, rightVolume;
    private Semaphore loadSemaphore;
    private Looper loadLooper;

    public SoundManager(Context context) {
        this.context = context;
        initSoundPool();
    }

    private int playStream(String path, int soundId, boolean loop) {
        // Plays at priority 1 and rate 1; a loop count of -1 repeats until stopped, and 0 plays
        // once. Whatever play returns, including 0 on failure, is recorded for the path.
        int streamId = soundPool.play(soundId, leftVolume, rightVolume, 1, (loop ? -1 : 0), 1f);
        ArrayList<Integer> streamIds = streamIdsByPath.get(path);
        if (streamIds == null) {
            streamIds = new ArrayList<>();
            streamIdsByPath.put(path, streamIds);
        }
        streamIds.add(streamId);
        return streamId;
    }

    @TargetApi(21)
    private void initSoundPool() {
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(attributes).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 5);
        }
        soundPool.setOnLoadCompleteListener(new LoadCompleteListener());
        // SoundPool delivers onLoadComplete on this thread's looper, or on the main looper.
        loadLooper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        // The semaphore is fair and starts with no permits, so acquire blocks until a load
        // callback releases one.
        loadSemaphore = new Semaphore(0, true);
    }

    public int loadSound(String path) {
        int soundId = -1;
        try {
            // A leading slash means a file system path; anything else is opened from the app's
            // assets.
            if (path.startsWith("/")) {
                soundId = soundPool.load(path, 0);
            } else {
                AssetFileDescriptor fd = context.getAssets().openFd(path);
                soundId = soundPool.load(fd, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SoundPool uses 0 for a failed load. It is mapped to -1, the same value as a thrown
        // exception, so callers check only one value.
        if (soundId == 0) {
            soundId = -1;
        }
        return soundId;
    }

    public void reset() {
        // The old pool is released before its ids are cleared, since those ids mean nothing to the
        // new pool built below.
        soundPool.release();
        streamIdsByPath.clear();
        soundIdsByPath.clear();
        pendingPlays.clear();
        leftVolume = 0.5f;
        rightVolume = 0.5f;
        initSoundPool();
    }

    public int play(String path, boolean loop) {
        int streamId = -1;
        Integer soundId = soundIdsByPath.get(path);
        // Ids are cached when a load starts, so a second play of the same path while it is still
        // loading also takes this direct branch.
        if (soundId != null) {
            streamId = playStream(path, soundId, loop);
        } else {
            soundId = getOrLoadSoundId(path);
            if (soundId == -1) {
                return -1;
            }
            // Queueing and waiting both hold the pool's lock, so concurrent on-demand plays wait
            // one at a time. The load callback does not take this lock.
            synchronized (soundPool) {
                pendingPlays.add(new PendingPlay(path, soundId, loop));
                // Waiting here would hold back the very callback that ends the wait.
                if (Looper.myLooper() == loadLooper) {
                    return -1;
                }
                try {
                    // Each load callback releases one permit, whichever sample finished, and
                    // leaves its stream id in pendingStreamId, or -1 if the load failed.
                    loadSemaphore.acquire();
                    streamId = pendingStreamId;
                } catch (Exception e) {
                    return -1;
                }
            }
        }

        return streamId;
    }

    public int getOrLoadSoundId(String path) {
        Integer soundId = soundIdsByPath.get(path);
        if (soundId == null) {
            soundId = loadSound(path);
            // A failed load is not cached, so the next call for the same path tries to load it
            // again.
            if (soundId != -1) {
                soundIdsByPath.put(path, soundId);
            }
        }
        return soundId;
    }

    public class LoadCompleteListener implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if (status == 0) {
                for (PendingPlay pendingPlay : pendingPlays) {
                    if (sampleId == pendingPlay.soundId) {
                        pendingStreamId = playStream(pendingPlay.path, pendingPlay.soundId, pendingPlay.loop);
                        // Breaking right after the removal ends the for-each loop before it would
                        // detect the change to the list.
                        pendingPlays.remove(pendingPlay);
                        break;
                    }
                }
            } else {
                pendingStreamId = -1;
            }
            loadSemaphore.release();
        }
    }

    public class PendingPlay {
        public String path;
        public int soundId;
        public boolean loop;

        public PendingPlay(String path, int soundId, boolean loop) {
            this.path = path;
            this.soundId = soundId;
            this.loop = loop;
        }
    }
}
