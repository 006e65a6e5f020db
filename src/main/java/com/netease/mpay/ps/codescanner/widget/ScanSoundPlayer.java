/*
 * Plays a short shutter sound and vibrates to confirm a scan. The constructor checks the ringer
 * mode once. Only in normal mode does it route the volume keys to the music stream and prepare a
 * MediaPlayer from a raw resource. playBeep starts that player, and onCompletion or onError
 * releases it and clears the field, so later beeps find no player.
 */
package com.netease.mpay.ps.codescanner.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.netease.codescanner.common.Logging;

import java.io.IOException;

public class ScanSoundPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    /**
     * Fixed at construction from the ringer mode, so switching to silent later does not stop
     * playBeep.
     */
    private boolean soundEnabled;
    private final Activity activity;
    /**
     * Null when sound is disabled, when preparing failed, or after the player has been released.
     */
    private MediaPlayer player;

    public ScanSoundPlayer(Activity activity) {
        this.activity = activity;
        player = null;

        AudioManager audioService = (AudioManager) activity
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundEnabled = true;
        } else {
            soundEnabled = false;
        }
        if (soundEnabled) {
            if (player == null) {
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                player = createPlayer(activity);
            }
        }
    }

    private MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);

        // The raw resource is looked up by name in the host package. Only an IOException from
        // loading is handled below.
        int loginScannerShutterId = context
                .getResources()
                .getIdentifier("netease_mpay_ps_codescanner__login_scanner_shutter", "raw",
                        context.getPackageName());
        AssetFileDescriptor file = context.getResources().openRawResourceFd(
                loginScannerShutterId);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(),
                    file.getStartOffset(), file.getLength());
            file.close();
            // Plays at 20% volume on both channels. prepare is synchronous, so the constructor
            // waits for it.
            mediaPlayer.setVolume(0.2f, 0.2f);
            mediaPlayer.prepare();
        } catch (IOException ioe) {
            Logging.e(ioe.toString());
            // On IOException no player is kept, so playBeep does nothing. The player is released
            // and the descriptor closed, as setDataSource may have thrown before its close.
            mediaPlayer.release();
            mediaPlayer = null;
            try {
                file.close();
            } catch (IOException e) {
                Logging.e(e.toString());
            }
        }
        return mediaPlayer;
    }

    /**
     * playBeep, onError and onCompletion share the same lock, so a player released in either is
     * not started concurrently.
     */
    public synchronized void playBeep() {
        if (soundEnabled) {
            if (player != null) {
                // Rewinding plays the beep from the start. Once it has played, the player is
                // released.
                player.seekTo(0);
                player.start();
            }
        }
    }

    /**
     * Vibrates for 200 ms whatever the ringer mode, and needs the VIBRATE permission.
     */
    public synchronized void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion. When the media server has died, the activity is finished and the player
        // field is left unchanged.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            // media server died: close the activity
            activity.finish();
        } else {
            mp.release();
            player = null;
        }
        return true;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        mp.release();
        player = null;
    }

}
