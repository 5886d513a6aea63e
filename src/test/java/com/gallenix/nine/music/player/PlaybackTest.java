/*
 * Drives playback with three seeded songs. The tests cover starting a song from the SONGS tab, the
 * now-playing controls, advancing and ending at song completion, deleted songs and unmounted
 * storage, the home track pager, leaving the app, the upcoming-songs screen, media buttons and the
 * notification. tapSong opens the now-playing screen in the lifecycle order Android uses.
 * Simulated time moves only through idle and idleFor, so song completion is reached by idling
 * slightly longer than a song's duration. Results are read from the MusicService set up by
 * openHome and from the shared Global fields.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.database.DataSetObserver;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallenix.nine.music.player.activities.ActivityCurrentPlaylist;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivitySplash;
import com.gallenix.nine.music.player.fragments.SongFragment;
import com.gallenix.nine.music.player.receivers.NotificationReceiver;
import com.gallenix.nine.music.player.utils.Const;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.services.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PlaybackTest extends HostTestCase {

	/**
	 * With these three titles, groups 0, 1 and 2 of the SONGS tab hold Alpha, Bravo and Charlie,
	 * as the tests' assertions show.
	 */
	private long alpha, bravo, charlie;

	private void seedAndOpenHome() {
		alpha = addSong("Alpha", "Ann", "First", 2001, 1, 185000);
		bravo = addSong("Bravo", "Ann", "First", 2001, 2, 60000);
		charlie = addSong("Charlie", "Bob", "Third", 1999, 1, 200000);
		openHome();
	}

	/** taps a song of the SONGS tab and opens the screen that the tap starts */
	private ActivityController<ActivityCurrentTrack> tapSong(int group, int child) {
		// Home pauses before the new screen is created and stops after it is up, in the order
		// Android uses. The final idle runs whatever those steps queued.
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), group, child);
		homeController.pause();
		ActivityController<ActivityCurrentTrack> controller = openStarted(homeController.get(), ActivityCurrentTrack.class);
		homeController.stop();
		idle();
		return controller;
	}

	@Test
	public void tappingASongPlaysItOnTheNowPlayingScreen() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(1, 0);
		ActivityCurrentTrack track = c.get();

		// Tapping a song plays it at once and clears the paused flag.
		assertEquals(bravo, Global.mCurrentSongID);
		assertTrue(service.isPlaying());
		assertFalse(Global.mIsPaused);
		assertEquals("BRAVO", text(track, R.id.current_track_activity_title));
		assertEquals("ANN", text(track, R.id.current_track_activity_artist));
		assertEquals("FIRST", text(track, R.id.current_track_activity_album));
		assertEquals("2001", text(track, R.id.current_track_activity_year));
		// Bravo's 60000 ms shows as 1:00.
		assertEquals("1:00", text(track, R.id.current_track_activity_total_duration));
		// Not selected means playing; the button is selected while paused, as the next test shows.
		assertFalse(track.findViewById(R.id.current_track_play_button).isSelected());
		c.pause();
	}

	@Test
	public void controlsPauseResumeSkipSeekShuffleAndRepeat() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(0, 0);
		ActivityCurrentTrack track = c.get();
		View play = track.findViewById(R.id.current_track_play_button);

		// Each click toggles playback, and idle lets the service's response run before the checks.
		play.performClick();
		idle();
		assertFalse(service.isPlaying());
		assertTrue(Global.mIsPaused);
		assertTrue(play.isSelected());
		play.performClick();
		idle();
		assertTrue(service.isPlaying());
		assertFalse(play.isSelected());

		// Next and previous move through the SONGS tab order (Alpha, Bravo, Charlie) and update
		// the title.
		track.onPlayNextPressed(null);
		idle();
		assertEquals(bravo, Global.mCurrentSongID);
		assertEquals("BRAVO", text(track, R.id.current_track_activity_title));
		track.onPlayPreviousPressed(null);
		idle();
		assertEquals(alpha, Global.mCurrentSongID);
		assertEquals("ALPHA", text(track, R.id.current_track_activity_title));

		SeekBar seek = (SeekBar) track.findViewById(R.id.current_track_dummy_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
		// Touching the seek bar pauses playback until the touch ends.
		l.onStartTrackingTouch(seek);
		assertFalse(service.isPlaying());
		seek.setProgress(500);
		// Releasing the bar seeks to its progress, 500, and resumes playback.
		l.onStopTrackingTouch(seek);
		idle();
		assertTrue(service.isPlaying());
		assertEquals(500, service.getCurrentProgress());

		View repeat = track.findViewById(R.id.current_track_repeat_button);
		// Repeat and shuffle each switch on with a click and mark their buttons selected;
		// shuffling keeps all three songs.
		repeat.performClick();
		assertTrue(repeat.isSelected());
		assertTrue(Global.mCurrentPlaylist.isRepeat());
		View shuffle = track.findViewById(R.id.current_track_shuffle_button);
		shuffle.performClick();
		assertTrue(shuffle.isSelected());
		assertTrue(Global.mCurrentPlaylist.isShuffled());
		assertEquals(3, Global.mCurrentPlaylist.getCount());
		c.pause();
	}

	@Test
	public void theNextSongFollowsAndTheListEndsWithoutRepeat() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(1, 0);
		// Bravo lasts 60000 ms, so 61000 ms passes its end and Charlie, the next song in the tab's
		// order, starts.
		idleFor(61000);
		assertEquals(charlie, Global.mCurrentSongID);
		assertEquals("CHARLIE", text(c.get(), R.id.current_track_activity_title));
		// Charlie lasts 200000 ms. With repeat off there is no next song, so playback stops and
		// the current id returns to -1.
		idleFor(201000);
		assertEquals(-1, Global.mCurrentSongID);
		assertFalse(service.isPlaying());
		// the now-playing screen closes on stop
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void aSongDeletedBeforeItPlaysLeavesTheScreenAsItWas() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(1, 0);
		// This deletes only Charlie, the next song, while Bravo is playing.
		app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id = ?",
				new String[] { String.valueOf(charlie) });
		c.get().onPlayNextPressed(null);
		idle();
		// The current id still moves to Charlie, but the title stays Bravo's.
		assertEquals(charlie, Global.mCurrentSongID);
		assertEquals("BRAVO", text(c.get(), R.id.current_track_activity_title));
		c.pause();
	}

	@Test
	public void theSeekBarDoesNothingWhileStorageIsUnmounted() {
		seedAndOpenHome();
		// Storage is unmounted before any song is tapped.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		idle();
		ActivityController<ActivityCurrentTrack> c = tapSong(0, 0);
		SeekBar seek = (SeekBar) c.get().findViewById(R.id.current_track_dummy_seekbar);
		SeekBar.OnSeekBarChangeListener l = shadowOf(seek).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(seek);
		seek.setProgress(500);
		l.onStopTrackingTouch(seek);
		// Neither the tap nor the seek starts playback or makes a song current.
		assertFalse(service.isPlaying());
		assertEquals(-1, Global.mCurrentSongID);
		c.pause();
	}

	/** plays the first song, then goes back from the now-playing screen to the home screen */
	private void playFirstAndGoBackHome() {
		// The now-playing screen pauses, home restarts and resumes, and then the now-playing
		// screen stops and is destroyed, in the order of a back press.
		ActivityController<ActivityCurrentTrack> c = tapSong(0, 0);
		c.pause();
		homeController.restart().resume();
		c.stop().destroy();
		idle();
	}

	@Test
	public void swipingTheHomeTrackPagerSkips() {
		seedAndOpenHome();
		playFirstAndGoBackHome();
		ViewPager pager = (ViewPager) homeController.get().findViewById(R.id.pagerBottom);
		// The pager has one page per song in the queue.
		assertEquals(3, pager.getAdapter().getCount());
		pager.beginFakeDrag();
		// A drag of 200 px to the left moves toward the next page.
		pager.fakeDragBy(-200);
		pager.endFakeDrag();
		// the pager settles as it is drawn
		for (int i = 0; i < 50; i++) {
			idleFor(20);
			pager.computeScroll();
		}
		assertEquals(bravo, Global.mCurrentSongID);
		// Settling on page 1 plays that page's song, Bravo.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void leavingTheAppStopsPlayback() {
		seedAndOpenHome();
		playFirstAndGoBackHome();
		// with a song current, back only moves the task away
		homeController.get().onBackPressed();
		assertFalse(homeController.get().isFinishing());
		// Playback goes on after the task moves away.
		assertTrue(service.isPlaying());

		// Finishing and destroying home stops playback, clears the current song and takes the
		// service out of the foreground.
		homeController.get().finish();
		homeController.pause().stop().destroy();
		idle();
		assertFalse(service.isPlaying());
		assertEquals(-1, Global.mCurrentSongID);
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void queueListsWhatPlaysNextAndTakesSongsFromTheSongDialog() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(1, 0);
		// Bravo is current, so the upcoming list holds only Charlie.
		c.get().onShowPlaylistButtonPressed(null);
		Intent started = shadowOf(c.get()).getNextStartedActivity();
		// The screen is built directly from the started intent rather than through openStarted.
		ActivityCurrentPlaylist queue = Robolectric.buildActivity(ActivityCurrentPlaylist.class, started).setup().get();
		ListAdapter adapter = queue.getListAdapter();
		assertEquals(1, adapter.getCount());
		assertEquals(charlie, adapter.getItemId(0));
		// The count is held in an array so that the anonymous observer can change it.
		final int[] refreshes = { 0 };
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				refreshes[0]++;
			}
		});
		// The broadcast makes the list refresh exactly once.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(Const.BROADCAST_PLAYLIST_SPECIAL));
		idle();
		assertEquals(1, refreshes[0]);

		// long press on "Alpha" in the SONGS tab: play next, then add to queue
		ExpandableListView list = (ExpandableListView) page(1).findViewById(android.R.id.list);
		// Child 0 of group 0 in the SONGS tab is Alpha.
		longClickChild(list, 0, 0);
		Dialog dialog = latestDialog();
		assertEquals("ALPHA", ((TextView) dialog.findViewById(R.id.dialog_title_textview)).getText().toString());
		// Play next puts Alpha at the head of the upcoming songs, before Charlie.
		dialog.findViewById(R.id.dialog_play_next).performClick();
		assertEquals(2, adapter.getCount());
		assertEquals(alpha, adapter.getItemId(0));
		longClickChild(list, 0, 0);
		// Queue appends Alpha at the end, so the list reads Alpha, Charlie, Alpha.
		dialog.findViewById(R.id.dialog_queue).performClick();
		assertEquals(3, adapter.getCount());
		assertEquals(alpha, adapter.getItemId(2));
		// shuffling and back restores the order shown, with the song played next still next
		View shuffle = c.get().findViewById(R.id.current_track_shuffle_button);
		// The two clicks turn shuffle on and then off again.
		shuffle.performClick();
		shuffle.performClick();
		// Alpha, added with play next, stays first, and Charlie stays second.
		assertEquals(alpha, adapter.getItemId(0));
		assertEquals(charlie, adapter.getItemId(1));
		c.pause();
	}

	@Test
	public void mediaButtonsDriveTheService() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(0, 0);
		c.pause();
		// PAUSE pauses, PLAY_PAUSE toggles, and PLAY resumes.
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.ACTION_UP);
		assertFalse(service.isPlaying());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP);
		assertTrue(service.isPlaying());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.ACTION_UP);
		assertFalse(service.isPlaying());
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.ACTION_UP);
		assertTrue(service.isPlaying());
		// a key press acts on its release only
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_DOWN);
		assertEquals(alpha, Global.mCurrentSongID);
		// The release advances to Bravo, and PREVIOUS then returns to Alpha.
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.ACTION_UP);
		assertEquals(bravo, Global.mCurrentSongID);
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.ACTION_UP);
		assertEquals(alpha, Global.mCurrentSongID);
		// STOP ends playback and clears the current song.
		pressMediaKey(KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.ACTION_UP);
		assertEquals(-1, Global.mCurrentSongID);
		assertFalse(service.isPlaying());
	}

	private void pressMediaKey(int code, int action) {
		// The key event travels in EXTRA_KEY_EVENT of a media-button broadcast. idle delivers it
		// on the main looper before the assertions.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		idle();
	}

	@Test
	public void notificationShowsWhilePlayingAndOpensTheRightScreen() {
		seedAndOpenHome();
		ActivityController<ActivityCurrentTrack> c = tapSong(0, 0);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(Global.ONGOING_NOTIFICATION);
		// The notification is ongoing while a song plays.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Its tap intent targets NotificationReceiver, which picks the screen to open.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NotificationReceiver.class.getName(), tap.getComponent().getClassName());

		// the now-playing screen is running
		assertEquals(ActivityCurrentTrack.class.getName(), screenOpenedBy(tap));
		// Even after the now-playing screen is destroyed, a tap still leads to it while a song is
		// current.
		c.pause().stop().destroy();
		// only home runs, with a song
		assertEquals(ActivityCurrentTrack.class.getName(), screenOpenedBy(tap));
		service.onStopSongCommand();
		// Stopping the song removes the notification.
		assertEquals(null, shadowOf(nm).getNotification(Global.ONGOING_NOTIFICATION));
		// only home runs, without a song
		assertEquals(ActivityHome.class.getName(), screenOpenedBy(tap));
		// Only this flag changes before the last check, so the receiver's choice between home and
		// splash follows Global.mIsHomeRunning.
		Global.mIsHomeRunning = false;
		assertEquals(ActivitySplash.class.getName(), screenOpenedBy(tap));
	}

	private String screenOpenedBy(Intent tap) {
		// This delivers the saved intent straight to a new receiver, as a notification tap would,
		// then takes the activity it started off the queue. It fails if no activity was started.
		new NotificationReceiver().onReceive(app, tap);
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}
}
