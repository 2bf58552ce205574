/*
 * Plays video on a SurfaceView through a YSVideoPlayer that is also handed the seek bar. onCreate
 * wires three buttons and the seek bar to shared listener classes, then builds the player. If the
 * launching intent carries extras, it starts playback of the "VideoUrl" extra right away. The
 * buttons route to the player's pause, bundled-asset playback and stop, and seeking converts the
 * bar position into the player's duration units.
 */
package com.telvito.webapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.lo.chengyugame.R;
import com.zrd.common.ZrdCommon;

import java.io.IOException;

public class Activity_VideoView extends Activity {

	private SurfaceView surfaceView;
	private YSVideoPlayer player;
	private Button btnPlayUrl;
	private Button btnPause;
	private Button btnStop;

	private SeekBar skbProgress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ZrdCommon.ZrdLog.Log("32");

		this.surfaceView = (SurfaceView) this.findViewById(R.id.surfaceView1);
		this.btnPlayUrl = (Button) this.findViewById(R.id.btnPlayUrl);
		this.btnPlayUrl.setOnClickListener(new ClickEvent());
		this.btnPause = (Button) this.findViewById(R.id.btnPause);
		this.btnPause.setOnClickListener(new ClickEvent());
		this.btnStop = (Button) this.findViewById(R.id.btnStop);
		this.btnStop.setOnClickListener(new ClickEvent());

		this.skbProgress = (SeekBar) this.findViewById(R.id.skbProgress);
		this.skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

		ZrdCommon.ZrdLog.Log("46");
		this.player = new YSVideoPlayer(this.surfaceView, this.skbProgress);
		ZrdCommon.ZrdLog.Log("48");
		
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String videoUrl = extras.getString("VideoUrl");
            // Bundle.getString returns null when the "VideoUrl" key is absent, so playYSUrl can
            // receive null whenever extras exist without that key.
            this.player.playYSUrl(videoUrl);
        }
	}

	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Target position in the player's duration units; it is recomputed on every bar change but
		 * only applied when the touch ends.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			try {
				// Scales bar position to duration, multiplying before dividing so integer division
				// keeps precision. For example, a duration of 200000, progress 50 and max 100
				// gives 100000. On any exception the value keeps its previous result.
				this.progress = player.mediaPlayer.getDuration() * progress
						/ seekBar.getMax();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks once, on release, to the last computed position; changes made by code rather
			// than the user also update progress.
			player.mediaPlayer.seekTo(progress);
		}
	}

	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each button gets its own ClickEvent, but all of them behave alike and tell the
			// source apart by identity against the fields.
			if (v == btnPause) {
				player.pause();
			} else if (v == btnPlayUrl) {
				try {
					// Despite the button's name, this opens the bundled asset test.mp4 and plays
					// it from its file descriptor, not a URL.
					AssetFileDescriptor assetFile = v.getContext()
							.getAssets().openFd("test.mp4");
					player.playAsset(assetFile);
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("ZRD", "open asset file error:");
				}
			} else if (v == btnStop) {
				player.stop();
			}
		}

	}
}
