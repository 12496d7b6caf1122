/*
 * Plays an audio file with MediaPlayer while a circular progress ring over an image tracks the
 * playback. setAudio checks the file and prepares a player. start takes audio focus, prepares a
 * fresh player, starts playback and schedules startProgress every unitTime ms. Each tick computes
 * the percent elapsed and posts message 1 to mHandler. The handler updates the ring and listener,
 * and at 100 percent resets the ring, releases focus and ends the tick chain. releaseAudio tears
 * down the player, any pending ticks and focus.
 */
package com.briverix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.io.File;

import net.briverix.android.briverix.R;

public class AudioProgressImageView extends LinearLayout {

	public interface OnPlayProgressChangeListener {
		public void start();

		public void playing(int progress);

		public void stop();
	}

	private Context mContext;

	private CircleProgressView progress;
	private RecyclerImageView img;

	private int progressColor;
	private Drawable imageResource;
	private MediaPlayer mp = null;
	private boolean isAudioExist = false;
	private String audioPath = null;

	/**
	 * Duration in ms from the prepared player; 0 when setAudio finds no file.
	 */
	private int musicTime = 0;
	/**
	 * Tick interval in ms; both the percent and the elapsed time are counted in these units.
	 */
	private int unitTime = 500;
	private int value = 0;
	/**
	 * Ticks since playback started; reset in initMediaPlayer so each start counts from zero.
	 */
	private int halfSecondCount = 0;

	private OnPlayProgressChangeListener listener;

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Uses >= because the integer percent jumps in steps and can pass 100. With
				// musicTime 1200, ticks give 41, 83, then 125, which ends playback here.
				if (value >= 100) {
					listener.stop();
					progress.setValue(0);

					muteAudioFocus(mContext, false);// 放开音频焦点

					mHandler.removeCallbacks(startProgress);
				} else {
					// arg1 carries elapsed ms, not the percent; the ring gets the percent in
					// value.
					listener.playing(msg.arg1);

					progress.setValue(value);
				}
				break;

			default:
				break;
			}
			return false;
		}
	});

	private Runnable startProgress = new Runnable() {

		@Override
		public void run() {
			halfSecondCount++;
			// Example: musicTime 10000 and the third tick give 3 * 500 * 100 / 10000 = 15 percent.
			value = (halfSecondCount * unitTime * 100) / musicTime;
			Message msg = Message.obtain(mHandler);
			msg.what = 1;
			msg.arg1 = halfSecondCount * unitTime;
			msg.sendToTarget();

			// Reschedules itself. Only removeCallbacks in the handler, in initMediaPlayer or in
			// releaseAudio ends the chain.
			mHandler.postDelayed(startProgress, unitTime);
		}
	};

	public AudioProgressImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setCustomAttributes(attrs);
		initView();
	}

	private void setCustomAttributes(AttributeSet attrs) {
		TypedArray typedArray = mContext
				.obtainStyledAttributes(attrs, R.styleable.AudioProgressImageView);

		imageResource = typedArray.getDrawable(R.styleable.AudioProgressImageView_apivImage);
		// This ARGB int is used when the progress colour attribute is not set.
		progressColor = typedArray.getColor(R.styleable.AudioProgressImageView_apivProgressColor, 0xff696969);
		typedArray.recycle();
	}

	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.view_progress_image,
				this);

		progress = (CircleProgressView) findViewById(R.id.progress);
		img = (RecyclerImageView) findViewById(R.id.img);

		img.setImageDrawable(imageResource);
		progress.setBarColor(progressColor);
		progress.setMaxValue(100);
		progress.setValue(0);
	}

	/**
	 * Resets the counters, releases any previous player and prepares a new one synchronously.
	 * isAudioExist is set true first and cleared only if setDataSource or prepare throws. Removing
	 * pending ticks keeps an old chain from running against the new player.
	 */
	private void initMediaPlayer() {
		value = 0;
		halfSecondCount = 0;
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
		isAudioExist = true;
		mp = new MediaPlayer();
		mHandler.removeCallbacks(startProgress);
		try {
			mp.setDataSource(audioPath);
			mp.prepare();
			musicTime = mp.getDuration();
		} catch (Exception e) {
			isAudioExist = false;
			e.printStackTrace();
		}
	}

	/**
	 * Only checks that the file exists; musicTime is filled from the player only on that path.
	 */
	public void setAudio(String audioPath) {
		this.audioPath = audioPath;
		File file = new File(audioPath);
		if (file.exists()) {
			initMediaPlayer();
		} else {
			isAudioExist = false;
			musicTime = 0;
		}
	}

	public void start(OnPlayProgressChangeListener listener) {
		// Focus is requested before the file is known to play, and it is not returned here if
		// playback fails.
		muteAudioFocus(mContext, true);// 获取音频焦点

		initMediaPlayer();
		if (isAudioExist) {
			// The listener is stored only when playback starts, and the handler calls it on every
			// tick.
			this.listener = listener;
			mp.start();
			listener.start();

			mHandler.postDelayed(startProgress, unitTime);
		}
	}

	public void setBackground(int id) {
		img.setBackgroundResource(id);
	}

	public int getAudioTime() {
		return musicTime;
	}

	public boolean isAudioExist() {
		return isAudioExist;
	}

	/**
	 * 释放播放器和音频焦点
	 */
	public void releaseAudio() {
		if (mp != null) {
			if (mp.isPlaying()) {
				mp.stop();
			}
			mp.release();
			mp = null;
		}
		mHandler.removeCallbacks(startProgress);
		// Also drops a queued progress message, so the listener and ring are not updated after
		// release.
		mHandler.removeMessages(1);

		muteAudioFocus(mContext, false); // 释放音频焦点
	}

	/**
	 * bMute 为 true 时获取音频焦点, 为 false 时释放
	 */
	public void muteAudioFocus(Context context, boolean bMute) {
		if (context == null) {
			return;
		}

		AudioManager am = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Focus is requested as transient gain and abandoned with no listener on either side.
		if (bMute) {
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		} else {
			am.abandonAudioFocus(null);
		}
	}
}
