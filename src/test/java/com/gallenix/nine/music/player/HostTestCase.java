package com.gallenix.nine.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.services.MusicService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
		// background work runs at once on the calling thread; its results wait for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
		Global.isPlaybackOn = true;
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

	/** runs what the main thread has due */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
