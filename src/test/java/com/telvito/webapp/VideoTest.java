/*
 * Opens the video screen through the PlayVideo command and drives it under Robolectric's fake
 * MediaPlayer. With a url the clip is set as the source and starts at once. Without one the screen
 * waits until its play button starts the bundled clip; the SeekBar then follows playback, seeking
 * by the bar moves the player, and the pause and stop buttons change its state.
 */
package com.telvito.webapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;

import com.lo.chengyugame.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
	static final String URL = "http://example.com/clip.mp4";
	MediaPlayer player;

	@Before
	public void Device()
	{
		// The device's part: every source plays for 10 s.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(10000, 0));
		// Keeps the most recently created player, which is the one the video screen just made.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
	}

	Activity_VideoView Open(String link)
	{
		Page page = new Page(null);
		page.Click(link);
		// The command only asks for the activity, so the test starts it itself from the recorded
		// intent.
		Intent intent = shadowOf(page.activity).getNextStartedActivity();
		assertEquals(Activity_VideoView.class.getName(), intent.getComponent().getClassName());
		Activity_VideoView video = Robolectric.buildActivity(Activity_VideoView.class, intent).setup().get();
		// Lets the asynchronous prepare finish, which starts playback.
		shadowOf(Looper.getMainLooper()).idle();
		return video;
	}

	@Test
	public void playVideoPlaysTheGivenUrl()
	{
		// Encoding keeps the url's : and / characters inside the url parameter.
		Open("callapp://PlayVideo?url=" + android.net.Uri.encode(URL));
		assertEquals(DataSource.toDataSource(URL), shadowOf(player).getDataSource());
		assertEquals(State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void theScreenPlaysTheBundledClipPausesStopsAndTheSeekBarFollowsAndSeeks()
	{
		Activity_VideoView video = Open("callapp://PlayVideo");
		// Without a url no source is set, so the player stays idle.
		assertEquals(State.IDLE, shadowOf(player).getState());
		video.findViewById(R.id.btnPlayUrl).performClick();
		// Two seconds of playback also run the progress loop twice.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(State.STARTED, shadowOf(player).getState());

		SeekBar seekBar = video.findViewById(R.id.skbProgress);
		// 2000 ms of a 10000 ms clip is a fifth of the bar, 20 when the max is 100.
		assertEquals(2000 * seekBar.getMax() / 10000, seekBar.getProgress());
		seekBar.setProgress(seekBar.getMax() / 2);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		shadowOf(Looper.getMainLooper()).idle();
		// Half the bar maps to half of the 10 s clip, 5000 ms.
		assertEquals(5000, player.getCurrentPosition());

		video.findViewById(R.id.btnPause).performClick();
		assertEquals(State.PAUSED, shadowOf(player).getState());
		video.findViewById(R.id.btnStop).performClick();
		assertEquals(State.STOPPED, shadowOf(player).getState());
	}
}
