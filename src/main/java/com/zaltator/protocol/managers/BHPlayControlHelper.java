/*
 * Carries out a BHPlayControlStatus sent by the band. Play, pause, previous and next become media
 * key presses dispatched through AudioManager, and volume up or down changes the music stream.
 * Status values other than these six do nothing.
 */
package com.zaltator.protocol.managers;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.zaltator.protocol.annotations.BHPlayControlStatus;

/**
 * Carries out the band's music control requests on the phone's media player and music volume.
 */
public class BHPlayControlHelper {

    private final AudioManager mAudioManager;

    public BHPlayControlHelper(Context context) {
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void onMusicControl(@BHPlayControlStatus int status) {
        switch (status) {
            case BHPlayControlStatus.PLAY:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
                break;
            case BHPlayControlStatus.PAUSE:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
                break;
            case BHPlayControlStatus.PREV:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case BHPlayControlStatus.NEXT:
                sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case BHPlayControlStatus.VOLUME_UP:
                // Changes the volume by one step per request; FLAG_SHOW_UI shows the system volume
                // panel so the user sees the change.
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case BHPlayControlStatus.VOLUME_DOWN:
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
        }
    }

    /**
     * A complete press is sent as a down event followed by an up event with the same key code.
     */
    private void sendMediaKey(int keyCode) {
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mAudioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }
}
