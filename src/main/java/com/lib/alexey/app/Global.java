/*
 * Process-wide singleton that runs a repeating alarm tone and forwards short notification sounds
 * to Util. Both handlers post to the main looper, so the tone loops run on the UI thread.
 * startAlarm and stopAlarm share the onFire flag and the first handler's queue.
 */
package com.lib.alexey.app;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.lib.alexey.util.Util;

public class Global {
    private static Global instance;

    /**
     * Created lazily on first call; synchronized so two threads cannot create two instances.
     */
    public static synchronized Global getInstance() {
        if(instance==null) {
            instance=new Global();
        }
        return instance;
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private Handler handler2 = new Handler(Looper.getMainLooper());
    private ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
    private ToneGenerator toneGen2 = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
    private Long startTime = Long.valueOf(0);
    public boolean onBackground = false;

    boolean onFire = false;

    /**
     * Plays a 3000 ms tone and reposts itself after 6000 ms, so the alarm sounds for 3 s in every
     * 6 s until stopAlarm clears the handler.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            System.out.println("------RING------");
            toneGen.startTone(ToneGenerator.TONE_CDMA_HIGH_L, 3000);
            handler.postDelayed(this, 6000);
        }
    };

    /**
     * Plays three tones separated by 1 s sleeps, which block the main looper while it runs. It
     * reposts itself every 4000 ms while less than 60000 ms have passed since startTime; otherwise
     * it clears handler2 and stops the tone.
     */
    private Runnable runnable2 = new Runnable() {
        public void run() {
            System.out.println("------SUCCESS------");
            try{

                toneGen2.stopTone();
                toneGen2.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SSL, 500);
                Thread.sleep(1000);
                toneGen2.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SSL, 500);
                Thread.sleep(1000);
                toneGen2.startTone(ToneGenerator.TONE_CDMA_MED_PBX_SSL, 1500);

                Long timeNow = System.currentTimeMillis();
                if(timeNow-startTime<60000) {
                    handler2.postDelayed(this, 4000);
                } else{
                    handler2.removeCallbacksAndMessages(null);
                    toneGen2.stopTone();
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    };


    public void startAlarm() {

        // onFire stops a second call from starting a second loop. Pending posts are cleared and
        // any tone is stopped before the loop begins.
        if(this.onFire) {
            System.out.println("ALREADY ON FIRE");
        } else {
            this.onFire = true;
            System.out.println("ALARM STARTED");
            handler.removeCallbacksAndMessages(null);
            toneGen.stopTone();
            handler.post(runnable);
        }
    }

    public void disconnectNotification(){
        Util.playerRingtone(100f,2);
    }

    public void startSuccNotification(){
        Util.playerRingtone(100f,0);
    }

    public void stopSuccNotification() {
        Util.stopDefaultRingtone();
    }

    /**
     * Clears onFire so a later startAlarm can start again, and removes the pending repost so the
     * loop ends.
     */
    public void stopAlarm() {
        this.onFire = false;
        System.out.println("ALARM STOPPED");
        handler.removeCallbacksAndMessages(null);
        toneGen.stopTone();
    }
}
