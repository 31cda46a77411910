/*
 * Reaches the recordings from a settled live view: the search button's dialog picks the kind of
 * recording, PlayBackListActivity fills its list page by page from the box, and tapping an entry
 * opens PlayBackActivity. The helpers follow each started intent, so tests chain them in order:
 * watch, then recordings, then play. Playback progress is read from the manager socket's frame
 * index. Pictures are judged by colour: the recordings show green over white from the front camera
 * and magenta from the rear.
 */
package com.ixderia.bsmartview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recordings: the playback list from the live view, and playback. */
public class PlaybackTest extends AppTestBase {
	/**
	 * The list entry for the clip named 20261201-083000 is its date and time with slashes and
	 * colons, then three spaces, then the event kind's text.
	 */
	private static final String FIRST = "2026/12/01 08:30:00   ";

	/** From the live view, the search button and the kind of recordings asked in its dialog. */
	private PlayBackListActivity recordings(PlayerActivity player, int kind) {
		player.findViewById(R.id.Player_SearchButton).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// Checking the title makes sure the button is clicked on the search dialog and not on some
		// other dialog.
		assertEquals(app.getString(R.string.Search_Title), shadowOf(dialog).getTitle().toString());
		// kind is a DialogInterface button constant. In these tests the positive button lists the
		// normal recordings and the negative button the event ones.
		dialog.getButton(kind).performClick();
		// Idling runs the work posted by the click, so the list screen's intent has been recorded
		// before next looks for it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return next(player, PlayBackListActivity.class);
	}

	private static ListView list(PlayBackListActivity list) {
		return list.findViewById(R.id.playbacklist);
	}

	private static String entry(PlayBackListActivity list, int i) {
		return (String) list(list).getAdapter().getItem(i);
	}

	private PlayBackActivity play(PlayBackListActivity list) {
		waitFor("the recordings", 10000, () -> list(list).getAdapter().getCount() > 0);
		// A null view at position 0 taps the first entry, which is the newest recording.
		list(list).performItemClick(null, 0, 0);
		PlayBackActivity playback = next(list, PlayBackActivity.class);
		SurfaceView surface = playback.findViewById(R.id.SurfaceView_PlayBack_Screen);
		((PlayBackSurfaceView) surface).surfaceCreated(surface.getHolder());
		return playback;
	}

	private static int frame() {
		return DataManager.getInstance().getManagerSocket().get_frame_index();
	}

	@Test
	public void listShowsTheRecordingsOfTheChosenKindPageByPage() throws IOException {
		File recordings = new File(boxFolder(), "recordings");
		File clip = new File(recordings, "20261201-083000_0_2.h264");
		// For i below 54, i / 60 is always 0, so the copies are named 00:00 through 00:53 of the
		// day before, each as a normal recording.
		for (int i = 0; i < 54; i++)
			Files.copy(clip.toPath(), new File(recordings, String.format("20261130-%02d%02d00_0_1.h264", i / 60, i % 60)).toPath());
		// This is the only event recording, the one the playback test opens at 09:15, so the later
		// event search finds none.
		new File(recordings, "20261201-091500_2_1.h264").delete();
		PlayerActivity player = watch();

		PlayBackListActivity list = recordings(player, DialogInterface.BUTTON_POSITIVE);
		// The 55 normal recordings do not fit in the first page: it shows 50 of them and a More
		// entry, 51 in all.
		waitFor("the first page", 10000, () -> list(list).getAdapter().getCount() == 51);
		assertEquals("the list view is told of each change", 51, list(list).getCount());
		assertEquals(FIRST + app.getString(R.string.Event_Normal), entry(list, 0));
		// Entries run newest first: the 08:30 clip, then the latest of the copies, 00:53.
		assertEquals("2026/11/30 00:53:00   " + app.getString(R.string.Event_Normal), entry(list, 1));
		assertEquals(app.getString(R.string.Search_List_More), entry(list, 50));

		list(list).performItemClick(null, 50, 50);
		// Tapping More swaps it for the remaining five recordings: 50 + 5 = 55 entries, with no
		// More entry left.
		waitFor("the next page", 10000, () -> list(list).getAdapter().getCount() == 55);
		assertEquals(55, list(list).getCount());
		assertEquals("2026/11/30 00:00:00   " + app.getString(R.string.Event_Normal), entry(list, 54));

		// Leaving the list goes back to the live view, so settle must see the live stream restart
		// before the next search.
		list.onBackPressed();
		settle(); // the live pictures come back
		PlayBackListActivity events = recordings(player, DialogInterface.BUTTON_NEGATIVE);
		// An empty result shows only this toast and leaves the list empty.
		waitForToast(R.string.Search_List_End, 10000);
		assertEquals(0, list(events).getAdapter().getCount());
	}

	@Test
	public void playbackPlaysPausesAndStopsAtTheEnd() throws IOException {
		PlayerActivity player = watch();
		PlayBackActivity playback = play(recordings(player, DialogInterface.BUTTON_NEGATIVE));
		assertEquals("2026/12/01 09:15:00   " + app.getString(R.string.Event_Impact), text(playback, R.id.playback_title));
		// The event recording has the channel button disabled, while the normal recording in the
		// channel test has it enabled.
		assertFalse(playback.findViewById(R.id.PlayBack_ChannelButton).isEnabled());
		waitFor("the recording's picture", 15000, () -> shows(Color.GREEN));

		// The first click pauses playback and the second click resumes it.
		playback.findViewById(R.id.PlayBack_PlayButton).performClick();
		waitFor("the pause at the end of a block of frames", 10000, () -> {
			int paused = frame();
			sleep(1000);
			// A pause counts only when the index is above 0, a multiple of 30, and unchanged after
			// a full second. sleep runs inside the condition, so waitFor's own time limit still
			// covers it.
			return paused > 0 && paused % 30 == 0 && frame() == paused;
		});
		playback.findViewById(R.id.PlayBack_PlayButton).performClick();

		// The index stops at 200 at the end of this recording, and the timeline then reads 100.
		waitFor("the end", 20000, () -> frame() == 200);
		SeekBar timeline = playback.findViewById(R.id.timeline);
		waitFor("the timeline at the end", 5000, () -> timeline.getProgress() == 100);
		playback.findViewById(R.id.PlayBack_StopButton).performClick();
		assertTrue(playback.isFinishing());
	}

	@Test
	public void movingTheTimelineSeeksAndPlaysOnFromThere() throws IOException {
		PlayerActivity player = watch();
		PlayBackActivity playback = play(recordings(player, DialogInterface.BUTTON_POSITIVE));
		waitFor("the recording's picture", 15000, () -> shows(Color.GREEN));
		// Playback has only just begun, still below frame 60 and well short of the seek target.
		assertTrue(frame() < 60);

		SeekBar timeline = playback.findViewById(R.id.timeline);
		// The listener is called directly with fromUser true, as a drag would call it. 50 of 100
		// is halfway, which is frame 100 of 200, so the index should jump past 100.
		shadowOf(timeline).getOnSeekBarChangeListener().onProgressChanged(timeline, 50, true);
		boolean[] playedThrough = { false };
		waitFor("the seek", 10000, () -> {
			// Any index from 61 through 100 means playback walked there frame by frame instead of
			// jumping, which the assertion below then rejects.
			playedThrough[0] |= frame() > 60 && frame() < 101;
			return frame() >= 101;
		});
		assertFalse(playedThrough[0]);
		waitFor("the end", 15000, () -> frame() == 200);
	}

	@Test
	public void channelButtonSwitchesThePlaybackToTheRearCamera() throws IOException {
		PlayerActivity player = watch();
		PlayBackActivity playback = play(recordings(player, DialogInterface.BUTTON_POSITIVE));
		waitFor("the recording's picture", 15000, () -> shows(Color.GREEN));
		assertTrue(playback.findViewById(R.id.PlayBack_ChannelButton).isEnabled());

		playback.findViewById(R.id.PlayBack_ChannelButton).performClick();
		waitFor("the rear camera's recording", 15000, () -> shows(Color.MAGENTA));
		assertEquals(1, DataManager.getInstance().getBeforeImage().getCameraFlag());
	}

	/**
	 * Turns an interruption into a test failure, so that it can be called inside a waitFor
	 * condition.
	 */
	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
