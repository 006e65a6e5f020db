/*
 * onCreate builds the player, and playback needs both the surface and preparation: surfaceCreated
 * attaches the display, and onPrepared sizes the SurfaceView and starts playback. Every ending
 * path goes into end. Its mEnded flag makes release, the Platform callback and finish happen
 * exactly once, even when onDestroy follows a completion.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.netease.tx.R;

/**
 * Plays videoPath full screen. videoScaleMode 0 keeps the video's aspect inside the screen, any
 * other value stretches it over the screen; videoControlMode 0 hides the skip button. Completion,
 * an error, a skip or the screen's closing (the Back key) reports Platform.OnVideoPlayEnd(videoPath)
 * once and releases the player.
 */
public class VideoPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "MediaPlayer";
	private MediaPlayer mPlayer;
	private SurfaceView mSurfaceView;
	private ProgressBar mProgressBar;
	private String mVideoPath;
	private int mScaleMode;
	/**
	 * Set by the first end call, so the onDestroy that follows finish does not report a second
	 * time.
	 */
	private boolean mEnded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoview);
		mVideoPath = getIntent().getStringExtra("videoPath");
		// Both extras default to 0 when missing, so a bare launch fits the video to the screen and
		// hides the skip button.
		mScaleMode = getIntent().getIntExtra("videoScaleMode", 0);
		int controlMode = getIntent().getIntExtra("videoControlMode", 0);

		mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		Button skip = (Button) findViewById(R.id.button1);
		skip.setVisibility(controlMode != 0 ? View.VISIBLE : View.GONE);
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				end();
			}
		});

		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnErrorListener(this);
		try {
			mPlayer.setDataSource(mVideoPath);
			// prepareAsync returns at once and onPrepared runs later. Failures from setDataSource
			// or prepareAsync land in the catch, which ends the session.
			mPlayer.prepareAsync();
		} catch (Exception e) {
			Log.d(TAG, "cannot play " + mVideoPath + ": " + e);
			end();
			// Returning here skips addCallback, so no surface callback is registered for a player
			// that was already released.
			return;
		}
		mSurfaceView.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// mPlayer is null once end has run, so a surface created after an early end is ignored.
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mProgressBar.setVisibility(View.GONE);
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		View root = (View) mSurfaceView.getParent();
		// Fitting needs positive sizes for both the video and the root view. A zero on either side
		// falls back to stretching over the whole parent.
		if (mScaleMode == 0 && videoWidth > 0 && videoHeight > 0 && root.getWidth() > 0 && root.getHeight() > 0) {
			// The smaller ratio wins so that the whole frame fits. For example, a 1920x1080 root
			// with a 640x480 video gives min(3.0, 2.25) = 2.25, so the view is 1440x1080 and
			// centred, with bars at the sides.
			float scale = Math.min(root.getWidth() / (float) videoWidth, root.getHeight() / (float) videoHeight);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (videoWidth * scale), (int) (videoHeight * scale));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			mSurfaceView.setLayoutParams(lp);
		} else {
			mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		mp.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		end();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, String.format("error %d %d", what, extra));
		end();
		// Returning true tells MediaPlayer the error was handled, so onCompletion is not also
		// called.
		return true;
	}

	@Override
	protected void onDestroy() {
		// end does nothing if it already ran; otherwise closing the screen, for example with Back,
		// still reports the end and releases the player.
		end();
		super.onDestroy();
	}

	private void end() {
		if (mEnded) {
			return;
		}
		mEnded = true;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		Platform.OnVideoPlayEnd(mVideoPath);
		finish();
	}
}
