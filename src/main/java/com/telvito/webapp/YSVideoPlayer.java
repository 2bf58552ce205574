/*
 * Plays a clip from a URL or an asset through one MediaPlayer shown on a SurfaceView, and keeps a
 * SeekBar in step. Each play call resets the player, sets a new source and prepares it in the
 * background; onPrepared then starts playback and begins the once-a-second progress loop. The
 * picture appears once surfaceCreated hands the surface to the player. The player is public so the
 * screen using this class can reach it directly.
 */
package com.telvito.webapp;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.SeekBar;

import com.zrd.common.ZrdCommon;

public class YSVideoPlayer implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {
	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Handler handler = new Handler();

	// 播放时每秒更新进度条
	private Runnable updateProgress = new Runnable() {
		public void run()
		{
			// The loop ends as soon as playback is paused, stopped or finished; only onPrepared
			// starts it again.
			if (mediaPlayer.isPlaying())
			{
				int duration = mediaPlayer.getDuration();
				if (duration > 0)
					skbProgress.setProgress(mediaPlayer.getCurrentPosition() * skbProgress.getMax() / duration);
				handler.postDelayed(this, 1000);
			}
		}
	};

	public YSVideoPlayer(SurfaceView surfaceView, SeekBar skbProgress)
	{
		this.skbProgress = skbProgress;
		surfaceView.getHolder().addCallback(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
	}

	public void playYSUrl(String url)
	{
		try
		{
			// reset returns the player to its idle state whatever it was doing, so a new source
			// can be set.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			ZrdCommon.ZrdLog.Log("playYSUrl err=", e.toString());
		}
	}

	public void playAsset(AssetFileDescriptor fd)
	{
		try
		{
			mediaPlayer.reset();
			mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			// The descriptor is closed right after the player has been given its source.
			fd.close();
			mediaPlayer.prepareAsync();
		}
		catch (Exception e)
		{
			ZrdCommon.ZrdLog.Log("playAsset err=", e.toString());
		}
	}

	public void pause()
	{
		mediaPlayer.pause();
	}

	public void stop()
	{
		mediaPlayer.stop();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		mp.start();
		// Removing any pending tick first keeps a second prepare from running two progress loops.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}
}
