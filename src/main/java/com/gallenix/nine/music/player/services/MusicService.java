/*
 * Plays songs from Global.mCurrentPlaylist through one MediaPlayer, with an equalizer, bass boost
 * and virtualizer attached to that player's audio session. Command receivers registered in
 * onCreate call the on*Command methods. Each state change writes the shared Global fields (current
 * song id, paused flag) and then calls sendUpdate, which sends a local broadcast and redraws both
 * widget sizes. playSong and onStopSongCommand also start and stop the foreground notification. A
 * finished song goes through onCompletion to onNextCommand, so playback moves down the playlist
 * until the playlist refuses to advance.
 */
package com.gallenix.nine.music.player.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.MediaControlReceiver;
import com.gallenix.nine.music.player.receivers.MusicServiceCommandReceiver;
import com.gallenix.nine.music.player.receivers.NotificationReceiver;
import com.gallenix.nine.music.player.receivers.ServiceMediaControlReceiver;
import com.gallenix.nine.music.player.utils.Const;
import com.gallenix.nine.music.player.widgets.LargeAppWidgetProvider;
import com.gallenix.nine.music.player.widgets.SmallAppWidgetProvider;

/**
 * Plays the songs of Global.mCurrentPlaylist. Screens bind it and send COMMAND_* broadcasts; after
 * each change it sends the matching UPDATE_* broadcast, redraws the widgets and keeps the
 * ongoing notification.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

	/** the home screen while it is bound, told when another song plays */
	public ActivityHome mActivityHome;

	public Equalizer mEqualizer;
	public BassBoost mBassBoost;
	public Virtualizer mVirtualizer;

	/**
	 * Because LocalBinder returns the service itself, bound screens in the same process call its
	 * public methods directly.
	 */
	private final IBinder mBinder = new LocalBinder();
	private MediaPlayer mPlayer;
	/** true while mPlayer holds a prepared song */
	private boolean mIsPrepared;
	private MusicServiceCommandReceiver mCommandReceiver;
	private ServiceMediaControlReceiver mMediaControlReceiver;

	/** media scans and storage changes of the system */
	private final BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
				Global.isMediaStoreOutdated = true;
				// A scan can end before any playlist exists, so the cursor is only refreshed when
				// there is one.
				if (Global.mCurrentPlaylist != null) {
					Global.mCurrentPlaylist.updateSongCursor();
					Global.mCurrentPlaylist.resetPlaylist();
				}
				sendUpdate(Const.BROADCAST_FINISHED_MEDIA_SCAN);
			} else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
				Global.isUnmountedSDCard = false;
			} else {
				onStopSongCommand();
				Global.isUnmountedSDCard = true;
			}
		}
	};

	public class LocalBinder extends Binder {
		public MusicService getServerInstance() {
			return MusicService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(this);

		// Effects are created with priority 0 on the player's own session, so they change only
		// this player's output and last as long as it does.
		int session = mPlayer.getAudioSessionId();
		SharedPreferences effects = getSharedPreferences(Const.USER_AUDIO_EFFECTS, MODE_PRIVATE);
		mEqualizer = new Equalizer(0, session);
		mEqualizer.setEnabled(true);
		// The preset last chosen on the equalizer screen, as the splash loaded it; one past the
		// built-in presets is the user's own band levels.
		if (Global.mLastPresetUsed == mEqualizer.getNumberOfPresets()) {
			loadUserPreset();
		} else if (Global.mLastPresetUsed != -1) {
			mEqualizer.usePreset(Global.mLastPresetUsed);
		}
		mBassBoost = new BassBoost(0, session);
		mBassBoost.setEnabled(true);
		// A stored strength is applied only where the device supports one; a missing preference
		// gives strength 0.
		if (mBassBoost.getStrengthSupported()) {
			mBassBoost.setStrength((short) effects.getInt("bassBoost", 0));
		}
		mVirtualizer = new Virtualizer(0, session);
		mVirtualizer.setEnabled(true);
		if (mVirtualizer.getStrengthSupported()) {
			mVirtualizer.setStrength((short) effects.getInt("virtualizer", 0));
		}

		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
		mCommandReceiver = new MusicServiceCommandReceiver(this);
		lbm.registerReceiver(mCommandReceiver, mCommandReceiver.getIntentFilter());
		mMediaControlReceiver = new ServiceMediaControlReceiver(this);
		lbm.registerReceiver(mMediaControlReceiver, new IntentFilter(MediaControlReceiver.ACTION_MEDIA_BUTTON));

		IntentFilter storage = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		storage.addAction(Intent.ACTION_MEDIA_MOUNTED);
		storage.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		storage.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount and scan intents carry a file: URI, and a filter without a data scheme
		// matches only intents without data, so without this line none of these actions would
		// arrive.
		storage.addDataScheme("file");
		registerReceiver(mStorageReceiver, storage);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Stopping first lets receivers and widgets get the STOP update and drops the notification
		// before the player and effects are released.
		onStopSongCommand();
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
		lbm.unregisterReceiver(mCommandReceiver);
		lbm.unregisterReceiver(mMediaControlReceiver);
		mCommandReceiver.reset();
		mMediaControlReceiver.reset();
		unregisterReceiver(mStorageReceiver);
		mEqualizer.release();
		mBassBoost.release();
		mVirtualizer.release();
		mPlayer.release();
		super.onDestroy();
	}

	/** Plays the file of song id from its start. */
	public void playSong(long id, String path) {
		// reset returns the player to the idle state from any earlier state, which setDataSource
		// needs. mIsPrepared stays false until prepare succeeds.
		mPlayer.reset();
		mIsPrepared = false;
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (Exception e) {
			// If the path can't be read or prepared, this stops playback and broadcasts STOP
			// instead of reporting PLAY.
			onStopSongCommand();
			return;
		}
		mIsPrepared = true;
		mPlayer.start();
		// The shared song id and paused flag change only after start, so screens never show a song
		// that failed to load.
		Global.mCurrentSongID = id;
		Global.mIsPaused = false;
		// a new song gets its own automatic tweet
		Global.isTwitterUpdated = false;
		if (mActivityHome != null) {
			mActivityHome.updateUI();
		}
		// The notification takes the title and artist from the playlist's current position, not
		// from id.
		showNotification();
		sendUpdate(Const.BROADCAST_PLAY);
		sendBroadcast(new Intent(Const.BROADCAST_COMMAND_TWEET));
	}

	public void onPlaySongCommand() {
		// Three cases: with nothing prepared, the playlist's current song starts from the
		// beginning; a prepared but paused song resumes where it stopped; a song that is already
		// playing is left alone.
		if (!mIsPrepared) {
			playCurrent();
		} else if (!mPlayer.isPlaying()) {
			mPlayer.start();
			Global.mIsPaused = false;
			showNotification();
			sendUpdate(Const.BROADCAST_PLAY);
		}
	}

	public void onPauseSongCommand() {
		// Pause is always recorded and broadcast, even when nothing was playing, so the screens
		// end up in the paused state.
		if (isPlaying()) {
			mPlayer.pause();
		}
		Global.mIsPaused = true;
		sendUpdate(Const.BROADCAST_PAUSE);
	}

	public void onStopSongCommand() {
		// MediaPlayer.stop is allowed only after prepare, hence the guard; reset always runs.
		// stopForeground(true) also removes the ongoing notification.
		if (mIsPrepared) {
			mPlayer.stop();
		}
		mPlayer.reset();
		mIsPrepared = false;
		Global.mCurrentSongID = -1;
		Global.mIsPaused = true;
		stopForeground(true);
		sendUpdate(Const.BROADCAST_STOP);
	}

	public void onNextCommand() {
		if (Global.mCurrentPlaylist == null) {
			return;
		}
		int position = Global.mCurrentPlaylist.getCurrentSongPosition();
		Global.mCurrentPlaylist.setCurrentSongPosition(position + 1);
		// An unchanged position means the playlist did not advance. In that case playback stops
		// instead of replaying the same song. Otherwise playCurrent sends PLAY, and NEXT follows
		// it.
		if (Global.mCurrentPlaylist.getCurrentSongPosition() == position) {
			// the end of the list without repeat
			onStopSongCommand();
			return;
		}
		playCurrent();
		sendUpdate(Const.BROADCAST_NEXT);
	}

	public void onPreviousCommand() {
		if (Global.mCurrentPlaylist == null) {
			return;
		}
		int position = Global.mCurrentPlaylist.getCurrentSongPosition();
		Global.mCurrentPlaylist.setCurrentSongPosition(position - 1);
		// At the first song the position stays the same; seekTo(0) then restarts the current song
		// and no PREVIOUS update is sent.
		if (Global.mCurrentPlaylist.getCurrentSongPosition() == position) {
			// the start of the list: the song starts again
			seekTo(0);
			return;
		}
		playCurrent();
		sendUpdate(Const.BROADCAST_PREVIOUS);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The end of a song works like a press of next, so after the last song that the playlist
		// won't pass, playback stops.
		onNextCommand();
	}

	public boolean isPlaying() {
		// mIsPrepared is checked first, so the idle or reset player is never asked whether it
		// plays.
		return mIsPrepared && mPlayer.isPlaying();
	}

	/** @param progress position in the song, 0 to 1000 */
	public void seekTo(int progress) {
		if (mIsPrepared) {
			// The long multiply avoids int overflow on long songs. For example, a 185000 ms song
			// at progress 500 seeks to 185000 × 500 / 1000 = 92500 ms.
			mPlayer.seekTo((int) ((long) mPlayer.getDuration() * progress / 1000));
		}
	}

	/** @return position in the song, 0 to 1000 */
	public int getCurrentProgress() {
		// A zero or negative duration would give a division by zero or a meaningless ratio, so
		// progress reads 0.
		if (!mIsPrepared || mPlayer.getDuration() <= 0) {
			return 0;
		}
		// Example: 15000 ms into a 60000 ms song gives 15000 × 1000 / 60000 = 250.
		return (int) ((long) mPlayer.getCurrentPosition() * 1000 / mPlayer.getDuration());
	}

	/** @return elapsed time in ms */
	public int getCurrentDuration() {
		return mIsPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public short getBassStrength() {
		return mBassBoost.getRoundedStrength();
	}

	public short getVirtualizerStrength() {
		return mVirtualizer.getRoundedStrength();
	}

	public boolean isBassSupported() {
		return mBassBoost.getStrengthSupported();
	}

	public boolean isVirtualizerSupported() {
		return mVirtualizer.getStrengthSupported();
	}

	/** Sets the band levels of the user preset, stored under the band indexes ("0", "1", ...). */
	public void loadUserPreset() {
		// onCreate calls this when Global.mLastPresetUsed is one past the built-in presets. The
		// stored int is narrowed to a short, in millibels.
		SharedPreferences preset = getSharedPreferences(Const.USER_PRESET, MODE_PRIVATE);
		for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
			// A band with no stored value loads as 0 mB.
			mEqualizer.setBandLevel(i, (short) preset.getInt(String.valueOf(i), 0));
		}
	}

	public boolean isEqualizerSupported() {
		// A device with no bands has no usable equalizer.
		return mEqualizer.getNumberOfBands() > 0;
	}

	/** plays the playlist's current song */
	private void playCurrent() {
		// An id of -1 at the current position means there is no song to play there, so playback
		// stops instead of passing a missing path to playSong.
		int position = Global.mCurrentPlaylist.getCurrentSongPosition();
		long id = Global.mCurrentPlaylist.getSongID(position);
		if (id == -1) {
			onStopSongCommand();
		} else {
			playSong(id, Global.mCurrentPlaylist.getSongPath(position));
		}
	}

	private void sendUpdate(String action) {
		// Every update goes both to in-app receivers and to the home-screen widgets, so the
		// widgets follow each state change.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(action));
		updateWidgets();
	}

	private void updateWidgets() {
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// The provider's onUpdate is called directly with the ids of the placed widgets, and is
		// skipped when none of that size is placed.
		int[] ids = manager.getAppWidgetIds(new ComponentName(this, SmallAppWidgetProvider.class));
		if (ids.length > 0) {
			new SmallAppWidgetProvider().onUpdate(this, manager, ids);
		}
		ids = manager.getAppWidgetIds(new ComponentName(this, LargeAppWidgetProvider.class));
		if (ids.length > 0) {
			new LargeAppWidgetProvider().onUpdate(this, manager, ids);
		}
	}

	private void showNotification() {
		int position = Global.mCurrentPlaylist.getCurrentSongPosition();
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.notification_layout);
		views.setTextViewText(R.id.song_title, Global.mCurrentPlaylist.getSongTitle(position));
		views.setTextViewText(R.id.song_artist, Global.mCurrentPlaylist.getSongArtist(position));
		// Tapping the notification sends a broadcast to NotificationReceiver rather than opening a
		// screen itself.
		PendingIntent tap = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationReceiver.class), 0);
		Notification notification = new NotificationCompat.Builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContent(views)
				.setContentIntent(tap)
				.setOngoing(true)
				.getNotification();
		// Reusing the same id replaces the notification for each new song; onStopSongCommand
		// removes it with stopForeground(true).
		startForeground(Global.ONGOING_NOTIFICATION, notification);
	}
}
