/*
 * Plays one alarm sound at a time through a single shared MediaPlayer, optionally with repeating
 * vibration. Each play call first calls stop, so a new sound replaces the previous one and the
 * vibrator is cancelled before it is restarted. URIs are prepared asynchronously and start once
 * ready, while raw resources come back prepared and start at once. Non-looping playback releases
 * its player on completion, and the static flag reports while the record-stop sound is audible.
 */
package app.alarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.teltator.alarmclock.R;

import java.io.IOException;

public class AlarmAudioPlayer {
	private static AlarmAudioPlayer instance;
	/**
	 * True from the moment the record-stop raw sound starts until it completes or stop is called.
	 */
	public static boolean recordStopPlaying = false;
	private final Context context;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;

	private AlarmAudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * Lazily creates the singleton with the application context so it does not hold an activity;
	 * later calls ignore their argument.
	 */
	public static AlarmAudioPlayer getInstance(Context context) {
		if (instance == null) {
			instance = new AlarmAudioPlayer(context.getApplicationContext());
		}
		return instance;
	}

	public void stop() {
		// A record-stop sound cut short never completes, so its flag is cleared here too.
		recordStopPlaying = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	private void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void playUri(String audioUrl, final boolean isLoop, boolean isVibrate) {
		stop();
		if (isVibrate) {
			startVibration();
		}
		mediaPlayer = new MediaPlayer();
		try {
			LogUtil.debug("AudioPlayer", audioUrl);
			// android.resource URIs need the context-aware setDataSource; other strings such as
			// file paths go through the plain string overload.
			if (audioUrl.contains("android.resource://")) {
				mediaPlayer.setDataSource(context, Uri.parse(audioUrl));
			} else {
				mediaPlayer.setDataSource(audioUrl);
			}
			// Preparation runs in the background; playback begins in the prepared listener below.
			mediaPlayer.prepareAsync();
		} catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
			ToastUtil.showShort(context, context.getString(R.string.play_fail));
		}
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				if (isLoop) {
					mediaPlayer.setLooping(true);
					mediaPlayer.start();
				} else {
					mediaPlayer.start();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Looping players never complete, so only one-shot playback frees itself here;
				// looping ones are freed by stop.
				if (!mediaPlayer.isLooping()) {
					releaseMediaPlayer();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
				ToastUtil.showShort(context, context.getString(R.string.play_fail));
				// Returning false makes MediaPlayer also call the completion listener after an
				// error.
				return false;
			}
		});

	}

	public void playRaw(final int resId, boolean isLoop, boolean isVibrate) {
		stop();
		if (isVibrate) {
			startVibration();
		}
		// create returns an already prepared player, so it can start immediately without a
		// prepared listener.
		mediaPlayer = MediaPlayer.create(context, resId);
		if (isLoop) {
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		} else {
			mediaPlayer.start();
		}
		if (resId == R.raw.record_stop) {
			recordStopPlaying = true;
		}
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (!mediaPlayer.isLooping()) {
					releaseMediaPlayer();
				}
				if (resId == R.raw.record_stop) {
					recordStopPlaying = false;
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
				ToastUtil.showShort(context, context.getString(R.string.play_fail));
				return false;
			}
		});
	}

	public void startVibration() {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 1000 ms, then vibrates 1000 ms; repeat index 0 loops it until stop
		// cancels it.
		vibrator.vibrate(new long[]{1000, 1000}, 0);
	}
}
