/*
 * Plays one of two short sounds loaded from app assets through one shared SoundPool. Callers get
 * the singleton from getInstance, call init with a Context, then call playSound with type 1 or 2.
 * release frees the pool and clears the singleton, so the next getInstance builds an object that
 * needs init again.
 */
package com.obrovik.usdk.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/*******************************************************************************
 * Description : 支持的声音: 刷卡  刷脸
 ******************************************************************************/
public class SoundTool {
    private final String TAG = SoundTool.class.getSimpleName();

    private static final int MAX_SOUNDS = 1;

    protected int SOUND_SWIPE_CARD; // 1
    protected int SOUND_SWIPE_FACE; // 2
    /* SoundPool对象 */
    protected SoundPool soundPool;
    protected static volatile SoundTool instance = null;

    /**
     * -1 until both sounds load, then 0; playSound refuses to play unless it is 0.
     */
    int init = -1;

    private SoundTool() {
    }

    public int init(Context context) {
        // Reset first so a failed re-init leaves playback disabled.
        init = -1;
        try {
            // SoundPool对象的创建
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
            // load returns a sound ID that play needs later; an openFd failure, such as a missing
            // asset, jumps to the catch.
            SOUND_SWIPE_CARD = soundPool.load(context.getAssets().openFd("scan_buzzer.ogg"), 1);
            SOUND_SWIPE_FACE = soundPool.load(context.getAssets().openFd("barcodebeep.ogg"), 1);

            // Reached only after both loads succeed.
            init = 0;
            LogUtils.i(TAG, "init()" + "    MAX_SOUNDS " + MAX_SOUNDS);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "init() Exception:" + e.getMessage());
        }
        return init;
    }

    public static synchronized SoundTool getInstance() {
        if (instance == null) {
            instance = new SoundTool();
        }
        return instance;
    }

    public void release() {
        LogUtils.i(TAG, "release()");
        // Clearing instance makes getInstance create a fresh, uninitialised object.
        if (soundPool != null) {
            try {
                soundPool.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            soundPool = null;
            instance = null;
        }
    }

    /**
     * @Description: 播放音频文件
     **/
    public int playSound(int type) {
        int streamId = -1;

        // Returns -1 here, which callers can tell apart from -2 for an exception.
        if (init != 0) {
            LogUtils.i(TAG, "SoundTool init == " + init);
            return init;
        }

        try {

            // Any type other than 1 or 2 leaves streamId at -1.
            switch (type) {
                case 1:
                    // Full left and right volume, priority 1, loop 0 so it plays once, and normal
                    // rate 1.0.
                    streamId = soundPool.play(SOUND_SWIPE_CARD, (float) 1.0, (float) 1.0, 1, 0, 1.0f);
                    break;
                case 2:
                    streamId = soundPool.play(SOUND_SWIPE_FACE, (float) 1.0, (float) 1.0, 1, 0, 1.0f);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "playSound() Exception:" + e.getMessage());
            return -2;
        }
        return streamId;
    }
}
