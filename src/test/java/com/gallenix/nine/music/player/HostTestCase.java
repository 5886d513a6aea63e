package com.gallenix.nine.music.player;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.services.MusicService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import standin.MediaStoreStandIn;

/**
 * The host's part for the tests: the media store stand-in, mounted storage, media info for the
 * songs' files, fresh Global state, and the licence flag set by the test itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { DeviceEffects.DeviceBassBoost.class, DeviceEffects.DeviceVirtualizer.class,
		DeviceEffects.DeviceEqualizer.class, DeviceLauncher.class })
public abstract class HostTestCase {
	protected Application app;

	@Before
	public void setUpHost() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// each test is a fresh process: no receivers of an earlier test stay registered
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// as on a device, unbinding does not report a disconnection
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// background work waits, as on a device, until the test lets time pass with idle()
		BACKGROUND.clear();
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND::add);
		Global.mCurrentPlaylist = null;
		Global.mCurrentSongID = -1;
		Global.mIsPaused = true;
		Global.mIsHomeRunning = false;
		Global.mIsCurrentTrackRunning = false;
		Global.isUnmountedSDCard = false;
		Global.twitter = null;
		Global.isTwitterLogged = false;
		Global.isTwitterOn = false;
		Global.isTwitterUpdated = false;
		Global.mUri = null;
		Global.mLastPresetUsed = 0;
		Global.isCheckInProgress = false;
		Global.mCurrentTrackSongAddedToPlaylist = false;
		Global.mPlaylistChanged = false;
		Global.mSoundEffectsEnabled = false;
		Global.isMediaStoreOutdated = false;
		Global.mTotalTweets = 0;
		Global.isPlaybackOn = true;
		DeviceEffects.bands = 5;
	}

	/** the app's MusicService, made as Android would make it for the screens that bind it */
	protected MusicService startMusicService() {
		MusicService service = Robolectric.setupService(MusicService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
				service.onBind(null));
		return service;
	}

	/** adds a song file and returns its id */
	protected long addSong(String title, String artist, String album, int year, int track, long duration) {
		String path = "/sdcard/Music/" + title + ".mp3";
		ContentValues v = new ContentValues();
		v.put("title", title);
		v.put("artist", artist);
		v.put("album", album);
		v.put("year", year);
		v.put("track", track);
		v.put("duration", duration);
		v.put("_size", 1000000L);
		v.put("_data", path);
		v.put("is_music", 1);
		Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) duration, 0));
		return Long.parseLong(uri.getLastPathSegment());
	}

	protected long addGenre(String name, long... songs) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		long id = Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
		for (long song : songs) {
			v = new ContentValues();
			v.put("audio_id", song);
			app.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", id), v);
		}
		return id;
	}

	protected long addPlaylist(String name, long... songs) {
		ContentValues v = new ContentValues();
		v.put("name", name);
		long id = Long.parseLong(app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, v).getLastPathSegment());
		for (int i = 0; i < songs.length; i++) {
			v = new ContentValues();
			v.put("audio_id", songs[i]);
			v.put("play_order", i + 1);
			app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), v);
		}
		return id;
	}

	private static final Deque<Runnable> BACKGROUND = new ArrayDeque<Runnable>();

	/** runs the background work and what the main thread has due, until neither has any */
	protected static void idle() {
		do {
			while (!BACKGROUND.isEmpty()) {
				BACKGROUND.poll().run();
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (!BACKGROUND.isEmpty());
	}

	/** the system's media scan has finished, as after songs were added or deleted */
	protected void finishMediaScan() {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard")));
		idle();
	}

	protected static void idleFor(long ms) {
		idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		idle();
	}

	protected MusicService service;
	protected ActivityController<ActivityHome> homeController;

	/** starts the service and the home screen, as the splash does once the licence allows */
	protected ActivityHome openHome() {
		service = startMusicService();
		homeController = Robolectric.buildActivity(ActivityHome.class).setup();
		idle();
		return homeController.get();
	}

	/** a section fragment of the home screen: 0 playlists, 1 songs, 2 albums, 3 artists, 4 genres, 5 settings */
	protected Fragment section(int position) {
		ViewPager pager = (ViewPager) homeController.get().findViewById(R.id.sectionPager);
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
	}

	protected View page(int position) {
		return section(position).getView();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** taps a row of a grouped list */
	protected static void clickChild(ExpandableListView list, int group, int child) {
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
	}

	/** long-presses a row of a grouped list through its listener */
	protected static void longClickChild(ExpandableListView list, int group, int child) {
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getFlatListPosition(packed), packed);
	}

	/** opens the screen that the activity started last, as Android would */
	protected <T extends Activity> ActivityController<T> openStarted(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, started).setup();
		idle();
		return controller;
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}
}
