/*
 * Plays short feedback sounds through one SoundPool that allows a single stream at a time. The
 * instance is a lazy singleton: the first getPlaySoundPool call builds the pool, loads the sounds
 * and keeps that context, and later calls return the same object whatever context they pass.
 * Sounds are played by key through soundPoolMap, which maps a key to the SoundPool sound ID, and
 * each public method logs its entry and exit through DsLog.
 */
package com.prirotix.rfid;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class PlaySoundPool {

    public static final int LASER = 1 ;
    /**
     * No sound is loaded under ERROR, so playError ends at the private play's null check and plays
     * nothing.
     */
    private static final int ERROR = 2 ;
    private static PlaySoundPool playSoundPool ;

    private Context context;

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;
    private AudioManager mgr;

    private PlaySoundPool(Context context) {
        super();
        this.context = context;
        initSounds();
        loadSounds();
    }

    public static PlaySoundPool getPlaySoundPool(Context context){
        if(playSoundPool == null){
            playSoundPool = new PlaySoundPool(context);
        }
        return playSoundPool ;
    }

    private void initSounds() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build();
        // With setMaxStreams(1), starting a sound while another is playing stops one of the two
        // streams.
        soundPool =  new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(audioAttributes).build();
        soundPoolMap = new HashMap<Integer, Integer>();
        mgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void loadSfx(int raw, int ID) {
        // load returns the sound ID that is stored under key ID, and ID is also passed as load's
        // priority argument. Loading is asynchronous, so a play issued before it completes
        // produces no sound.
        soundPoolMap.put(ID, soundPool.load(context, raw, ID));
    }

    private void play(int sound) {
        Integer soundId = soundPoolMap.get(sound);
        // Only sounds loaded in loadSounds can be played
        if (soundId == null) {
            return;
        }
        // Full volume on both sides, priority 1, no loop, normal rate.
        soundPool.play(soundId, 1, 1, 1, 0, 1f);
    }


    public void play(int sound, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " play sound:" + sound + " leftv:" + leftVolume + " rightv:" +
                rightVolume + " priority:" + priority + " loop:" + loop + " rate:" + rate);
        // No null check here: an unloaded key makes soundPoolMap.get return null, and unboxing it
        // throws NullPointerException; LASER is the only loaded key.
        soundPool.play(soundPoolMap.get(sound), leftVolume, rightVolume, priority, loop, rate);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " play");
    }

    private void loadSounds() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " loadSounds");
        loadSfx(R.raw.ding, 1);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " loadSounds");
    }

    public void playLaser() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " playLaser");
        play(LASER);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " playLaser");
    }

    public void playLaserRate(float rate, float vol) {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " playLaserRate");
        // Uses LASER, which loadSounds always loads; SoundPool accepts a rate from 0.5 to 2.0 and
        // a volume from 0.0 to 1.0.
        soundPool.play(soundPoolMap.get(LASER), vol, vol, 1, 0, rate);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " playLaserRate");
    }

    public void playError() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " playError");
        play(ERROR);
        DsLog.SetDsDataLog(context.getString(R.string.out) + " playError");
    }

    public void release() {
        DsLog.SetDsDataLog(context.getString(R.string.enter) + " release");
        soundPool.stop(LASER);
        // autoPause pauses every active stream; the pool and the singleton stay in place.
        soundPool.autoPause();
        DsLog.SetDsDataLog(context.getString(R.string.out) + " release");
    }


}
