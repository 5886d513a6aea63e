/*
 * Shows the song at the playlist's current position with its tags, album art and live progress,
 * and sends playback commands for it. In onStart it binds to MusicService, which supplies progress
 * and duration and is told to play this song if the service is on another one; onStop unbinds.
 * Between onResume and onPause a background loop posts progress updates to the UI thread, and
 * CurrentTrackUIUpdateReceiver delivers play, pause, stop, previous and next events through
 * updateUI(short). State is shared through Global, chiefly mCurrentPlaylist and the playback and
 * licensing flags. Pressing the Twitter button also starts a license check that can turn playback
 * off and close the screen.
 */
package com.gallenix.nine.music.player.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.StrictPolicy;
import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.SongCurrentTrackDialog;
import com.gallenix.nine.music.player.dialogs.TwitterDialog;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.CurrentTrackUIUpdateReceiver;
import com.gallenix.nine.music.player.services.MusicService;
import com.gallenix.nine.music.player.utils.Const;
import com.gallenix.nine.music.player.utils.Converter;

/**
 * The Runnable part is the progress-polling loop in run(); the click, long-click and item-click
 * listeners serve the song dialog and the add-to-playlist dialog.
 */
public class ActivityCurrentTrack extends CleanActivity implements View.OnLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener, Runnable
{		
	/**
	 * Public key passed to the LicenseChecker built in onCreate.
	 */
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Registered in onResume and unregistered only in onDestroy; the flag stops a second
	 * registration on later resumes.
	 */
	private CurrentTrackUIUpdateReceiver	mUIUpdateReceiver;
	private boolean							myUIUpdateReceiverIsRegistered;
	/**
	 * Created on the first updateUI call and reused for every track change.
	 */
	private AlphaAnimation					myFadeAnimation;

	// Service Interaction
	private MusicService		mService;
	/**
	 * True from onServiceConnected until disconnect or onStop; the polling thread reads it off the
	 * UI thread.
	 */
	private boolean				mBounded;
	/**
	 * Accepts the user's drags, and the poller sets its progress; each change is copied to
	 * mRealProgressBar.
	 */
	private SeekBar 			mDummySeekBar;
	private Thread				mThread;
	/**
	 * Set in onResume and cleared in onPause; the loop checks it once per 100 ms sleep, so it
	 * stops within about one tick.
	 */
	private boolean				mThreadShouldRun;

	// Current data
	private long				mSongID;
	/**
	 * File path of the song on screen, filled by updateUI and passed to playSong when the service
	 * connects.
	 */
	private String				mSongPath;

	// Dialogs
	private SongCurrentTrackDialog 	mSongDialog;
	/**
	 * Dialogs are built on first use and kept for reuse.
	 */
	private AddToPlaylistDialog		mAddToPlaylistDialog;
	private TwitterDialog			mUpdateTwitterDialog;

	// TextViews
	private TextView			mCurrentDuration;

	// ProgressBar
	private ProgressBar			mRealProgressBar;

	// Classes
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback
	{
		/**
		 * Only LICENSED turns playback on, stored both in the "MyPlayback" preferences and in
		 * Global.isPlaybackOn. RETRY and any other reason leave the stored state alone. The
		 * in-progress flag is cleared on every path so onTwitterPressed can start another check.
		 */
		public void allow(int reason)
		{
			if (reason != Policy.RETRY)
			{
				if (reason == Policy.LICENSED)
				{
					SharedPreferences settings = getSharedPreferences("MyPlayback", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isPlaybackOn", true);
					editor.commit();
					Global.isPlaybackOn = true;
				}
			}
			
			Global.isCheckInProgress = false;
		}
		
		/**
		 * RETRY closes the screen only if playback is not already allowed, so an earlier grant
		 * survives a failed retry. NOT_LICENSED revokes playback and closes the screen. Any other
		 * reason changes nothing but the in-progress flag.
		 */
		public void dontAllow(int reason)
		{
			if (reason != Policy.LICENSED)
			{
				if (reason == Policy.RETRY)
				{
					if (!Global.isPlaybackOn)
					{
						// mHandler was created on the UI thread in onCreate, so finish runs there,
						// 500 ms later.
						mHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								finish();
							}
						}, 500);
					}
				}
				else
				{
					if (reason == Policy.NOT_LICENSED)
					{
						SharedPreferences settings = getSharedPreferences("MyPlayback", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("isPlaybackOn", false);
						editor.commit();
						Global.isPlaybackOn = false;
						
						mHandler.postDelayed(new Runnable()
						{
							public void run()
							{
								finish();
							}
						}, 500);
					}
				}
			}
			
			Global.isCheckInProgress = false;
		}
		
		/**
		 * The three handled error codes each store playback as off, then after 500 ms show their
		 * message and finish. Any other code only clears the in-progress flag.
		 */
		public void applicationError(int errorCode)
		{
			switch (errorCode)
			{
				case ERROR_INVALID_PACKAGE_NAME:
					
					SharedPreferences settings = getSharedPreferences("MyPlayback", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("isPlaybackOn", false);
					editor.commit();
					Global.isPlaybackOn = false;
					
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), getString(R.string.invalid_package_name), Toast.LENGTH_LONG).show();
							
							finish();
						}
					}, 500);
					break;
					
				case ERROR_NON_MATCHING_UID:
					
					settings = getSharedPreferences("MyPlayback", 0);
					editor = settings.edit();
					editor.putBoolean("isPlaybackOn", false);
					editor.commit();
					Global.isPlaybackOn = false;
					
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), getString(R.string.non_matching_uid), Toast.LENGTH_LONG).show();
							
							finish();
						}
					}, 500);
					break;

				case ERROR_NOT_MARKET_MANAGED:
					
					settings = getSharedPreferences("MyPlayback", 0);
					editor = settings.edit();
					editor.putBoolean("isPlaybackOn", false);
					editor.commit();
					Global.isPlaybackOn = false;
					
					mHandler.postDelayed(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), getString(R.string.not_marketed), Toast.LENGTH_LONG).show();
							
							finish();
						}
					}, 500);
					break;
			}
			
			Global.isCheckInProgress = false;
		}
	}

	// Callbacks
	ServiceConnection mConnection = new ServiceConnection()
	{
		// Clearing mService makes the seek bar listener and the poller's posted code skip the
		// service.
		public void onServiceDisconnected(ComponentName name)
		{
			mBounded = false;
			mService = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mBounded = true;
			MusicService.LocalBinder mLocalBinder = (MusicService.LocalBinder) service;
			mService = mLocalBinder.getServerInstance();
			// Syncs the seek bar right away instead of waiting up to 100 ms for the poller.
			mDummySeekBar.setProgress(mService.getCurrentProgress());
			
			int currentDuration = mService.getCurrentDuration();
			((TextView) findViewById(R.id.current_track_activity_current_duration)).setText(Converter.durationToString(currentDuration));
			
			// If the service is on a different song, it starts the one shown here, using mSongID
			// and mSongPath set by updateUI. An unselected play button means playing; a selected
			// one means paused.
			if (Global.mCurrentSongID != mSongID)
			{
				mService.playSong(mSongID, mSongPath);
				((ImageView) findViewById(R.id.current_track_play_button)).setSelected(false);
			}
			else
			{
				((ImageView) findViewById(R.id.current_track_play_button)).setSelected(!mService.isPlaying());
			}
		}
	};

	// Handlers
	private Handler mHandler;

	private LicenseCheckerCallback	mLicenseCheckerCallback;
	private LicenseChecker			mChecker;
	
	private void setupTypeface()
	{
	}
	
	RelativeLayout	mLayout;
	
	int	actualHeight;
	int initialHeight;
	
	boolean visible;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        // Builds the views and the helpers. Binding, the polling thread and receiver registration
        // wait for onStart and onResume.
        super.onCreate(savedInstanceState);
        
        
        setContentView(R.layout.current_track_activity);

        // Fonts
        setupTypeface();

        // Album art as a square of the display width
        ImageView mAlbumArtLayout = (ImageView) findViewById(R.id.current_track_activity_album_art);
        
        Display display = getWindowManager().getDefaultDisplay();
        // The album art becomes a square as wide as the display: a display 720 px wide gives 720 x
        // 720.
        int width = display.getWidth();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mAlbumArtLayout.getLayoutParams();
        lp.width = width;
        lp.height = width;
        mAlbumArtLayout.setLayoutParams(lp);
 
        mAlbumArtLayout.setOnLongClickListener(this);

       // Text view for rolling in and out
        mLayout = (RelativeLayout) findViewById(R.id.current_track_activity_text_layout);

        // Starts true, so the first press on the album art collapses the text panel.
        visible = true;
        
        ((ImageView) findViewById(R.id.current_track_shuffle_button)).setSelected(Global.mCurrentPlaylist.isShuffled());
        ((ImageView) findViewById(R.id.current_track_repeat_button)).setSelected(Global.mCurrentPlaylist.isRepeat());

        mCurrentDuration = (TextView) findViewById(R.id.current_track_activity_current_duration);
        
        mRealProgressBar = (ProgressBar) findViewById(R.id.current_track_activity_progress_bar);
        
        mDummySeekBar = (SeekBar) findViewById(R.id.current_track_dummy_seekbar);
        mDummySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// wasMoved is true only between the start and end of a touch. wasPaused records the
			// playback state at the start of that touch.
			boolean	wasMoved;
			boolean	wasPaused;
			
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Resumes only if the song was playing before the drag began.
				if (!wasPaused && mService != null)
				{
					mService.onPlaySongCommand();
				}
				
				wasMoved = false;
			}
			
			// Playback is paused while the user drags. wasPaused records whether it was already
			// paused, so releasing resumes only a song that was playing before the touch. While
			// the service is not bound (SD card unmounted) a drag does nothing.
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				if (mService == null)
				{
					return;
				}
				wasPaused = !mService.isPlaying();
				mService.onPauseSongCommand();

				wasMoved = true;
			}
			
			// Fires for the user's drags and for the poller's setProgress calls. wasMoved limits
			// seeking to drags, while the visible bar mirrors every change.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				mRealProgressBar.setProgress(progress);

				if (wasMoved)
				{
					mService.seekTo(progress);
					mCurrentDuration.setText(Converter.durationToString(mService.getCurrentDuration()));
				}
			}
		});

        // Thread
        mThread = new Thread(this);
        
        // Broadcast receivers
        mUIUpdateReceiver = new CurrentTrackUIUpdateReceiver(this);
        myUIUpdateReceiverIsRegistered = false;
        
        // Handlers
        mHandler = new Handler();

        // Licensing
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        
        // The checker runs only when onTwitterPressed calls checkAccess.
        mChecker = new LicenseChecker(this, new StrictPolicy(), BASE64_PUBLIC_KEY);
    }
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (!isFinishing())
		{
			// Permission is checked on every resume. When it is denied, the screen closes before
			// any receiver or thread is started.
			if (!Global.isPlaybackOn)
			{
				Toast.makeText(this, getString(R.string.not_allowed), Toast.LENGTH_SHORT).show();
				finish();
			}
			else
			{
				// Broadcast receiver
				if (!myUIUpdateReceiverIsRegistered)
				{
					// The receiver calls updateUI(short) for playback events.
					LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUIUpdateReceiver, mUIUpdateReceiver.getIntentFilter());
					myUIUpdateReceiverIsRegistered = true;
				}
				
				Global.mIsCurrentTrackRunning = true;
				
				mThreadShouldRun = true;
				
				// A Thread cannot be started twice. After a pause, the old thread, which may still
				// be sleeping, is interrupted so it exits, and a fresh one is started.
				if (mThread.getState() == Thread.State.NEW)
				{
					mThread.start();
				}
				else
				{
					mThread.interrupt();
					mThread = new Thread(this);
					mThread.start();
				}
		
				// mSongID starts at 0, so the first resume refreshes unless the playlist's song ID
				// is 0. Later resumes refresh only when the current song changed while this screen
				// was away. Typefaces and the Twitter button state are applied only on a refresh.
				if (Global.mCurrentPlaylist.getSongID(Global.mCurrentPlaylist.getCurrentSongPosition()) != mSongID)
				{
					updateUI();
					
					((TextView) findViewById(R.id.current_track_activity_current_duration)).setTypeface(Global.mTypeFace);
					((TextView) findViewById(R.id.current_track_activity_total_duration)).setTypeface(Global.mTypeFace);
					((TextView) findViewById(R.id.current_track_activity_title)).setTypeface(Global.mTypeFace);
					((TextView) findViewById(R.id.current_track_activity_artist)).setTypeface(Global.mTypeFace);
					((TextView) findViewById(R.id.current_track_activity_album)).setTypeface(Global.mTypeFace);
					((TextView) findViewById(R.id.current_track_activity_year)).setTypeface(Global.mTypeFace);
					
					((ImageView) findViewById(R.id.current_track_activity_twitter)).setSelected(Global.isTwitterOn);
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Clearing the flag ends the poller after its current sleep. The receiver stays registered
		// until onDestroy.
		mThreadShouldRun = false;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// With the SD card unmounted, no binding is made, so mService stays null and seek-bar
		// drags are ignored.
		if (!Global.isUnmountedSDCard)
		{
			Intent mIntent = new Intent(this, MusicService.class);
			bindService(mIntent, mConnection, BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Unbinds only if the connection completed. Clearing mService here is why the poller's
		// posted code checks it again.
		if (mBounded)
		{
			unbindService(mConnection);
			mBounded = false;
			mService = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		Global.mIsCurrentTrackRunning = false;
		
		mThread = null;
		
		// Unregister receivers
		if (myUIUpdateReceiverIsRegistered)
		{
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUIUpdateReceiver);
			myUIUpdateReceiverIsRegistered = false;
		}

		// Called after unregistering, so no broadcast can reach a receiver that has been reset.
		mUIUpdateReceiver.reset();
		mUIUpdateReceiver = null;
		
		super.onDestroy();
	}
  
	/**
	 * Builds a tweet from the current song by following the "MyTwitter" preferences, shows it in
	 * the dialog, and may start a license check.
	 */
	public void onTwitterPressed(View v)
	{
		if (!Global.isTwitterLogged)
		{
			Toast.makeText(this, "Please log in to Twitter in the settings tab.", Toast.LENGTH_SHORT).show();
		}
		else
		{ 
			if (mUpdateTwitterDialog == null)
			{
				mUpdateTwitterDialog = new TwitterDialog(this, R.style.Theme_MyDialog);
			}

			// Parts are added in order: title, " by " artist, " on " album, then the tag. With
			// only songName and artistName on, title "Song" and artist "Band" give "Listening to
			// Song by Band". With only artistName on, the result is "Listening to Band".
			String currentTweet = "";
			SharedPreferences settings = getSharedPreferences("MyTwitter", Context.MODE_PRIVATE);
			
			if (settings.getBoolean("songName", false))
			{
				currentTweet = currentTweet.concat(Global.mCurrentPlaylist.getSongTitle(Global.mCurrentPlaylist.getCurrentSongPosition()));
			}
			
			if (settings.getBoolean("artistName", false))
			{
				if (currentTweet.length() == 0)
				{
					currentTweet = currentTweet.concat(Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
				}
				else
				{
					currentTweet = currentTweet.concat(" by " + Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
				}
			}
								
			if (settings.getBoolean("albumName", false))
			{
				if (currentTweet.length() == 0)
				{
					currentTweet = currentTweet.concat(Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
				}
				else
				{
					currentTweet = currentTweet.concat(" on " + Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
				}
			}
				
			if (settings.getBoolean("99M", false))
			{
				if (currentTweet.length() == 0)
				{
					currentTweet = currentTweet.concat("#99M");
				}
				else
				{
					// Added with a trailing space when other parts come before it.
					currentTweet = currentTweet.concat(" #99M ");
				}
			}
			
			currentTweet = "Listening to ".concat(currentTweet);
			
			int totalCharacters = currentTweet.length();
			
			// Caps the text at 140 characters: a 150-character text keeps its first 140, and
			// shorter text is unchanged.
			if (totalCharacters > 140) totalCharacters = 140;
			
			currentTweet = currentTweet.substring(0, totalCharacters);
			mUpdateTwitterDialog.setCurrentTweet(currentTweet);
			// The dialog title is the stored "userName", or empty if none is stored.
			mUpdateTwitterDialog.setTitle(settings.getString("userName", ""));
			mUpdateTwitterDialog.show();
			
			// Global.isCheckInProgress stops a second check while one is running; the callback
			// clears it.
			if (!Global.isCheckInProgress)
			{
				Global.isCheckInProgress = true;
				mChecker.checkAccess(mLicenseCheckerCallback);
			}
		}
	}
	
	/**
	 * Reloads the title, artist, album, year, total duration, path and album art of the playlist's
	 * current song from MediaStore. It then resets progress to zero and fades the art in.
	 */
	public void updateUI()
	{
		ImageView mAlbumArt = (ImageView) findViewById(R.id.current_track_activity_album_art);

		// mSongID is taken from the playlist's current position before the MediaStore lookup by
		// _ID. A song that is no longer in the media store has no row, and the screen stays as it is.
		mSongID = Global.mCurrentPlaylist.getSongID(Global.mCurrentPlaylist.getCurrentSongPosition());

		// An ID of -1 skips both lookups, but progress still resets and the fade still runs below.
		if (mSongID != -1)
		{
			Uri cursorURI = Audio.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { Audio.Media.ALBUM_ID, Audio.Media.TITLE, Audio.Media.ARTIST, Audio.Media.ALBUM, Audio.Media.YEAR, Audio.Media.DURATION, MediaStore.Images.Media.DATA };
			String selection = Audio.Media._ID + " = ?";
			String[] selectionArgs = { String.valueOf(mSongID) };

			Cursor songCursor = getContentResolver().query(cursorURI, projection, selection, selectionArgs, null);
			if (!songCursor.moveToFirst())
			{
				songCursor.close();
				return;
			}
			
			// Track data 
			String title = songCursor.getString(songCursor.getColumnIndex(Audio.Media.TITLE));
			// Missing or "<unknown>" tags show as "UNKNOWN", and the year as "-". Every shown
			// value is upper-cased.
			if ((title == null) || (title.equalsIgnoreCase("<unknown>"))) title = "UNKNOWN";
			((TextView) findViewById(R.id.current_track_activity_title)).setText(title.toUpperCase());

			String artist = songCursor.getString(songCursor.getColumnIndex(Audio.Media.ARTIST));
			if ((artist == null) || (artist.equalsIgnoreCase("<unknown>"))) artist = "UNKNOWN";
			((TextView) findViewById(R.id.current_track_activity_artist)).setText(artist.toUpperCase());

			String album = songCursor.getString(songCursor.getColumnIndex(Audio.Media.ALBUM));
			if ((album == null) || (album.equalsIgnoreCase("<unknown>"))) album = "UNKNOWN";
			((TextView) findViewById(R.id.current_track_activity_album)).setText(album.toUpperCase());

			String year = songCursor.getString(songCursor.getColumnIndex(Audio.Media.YEAR));
			if ((year == null) || (year.equalsIgnoreCase("<unknown>"))) year = "-";
			((TextView) findViewById(R.id.current_track_activity_year)).setText(year.toUpperCase());

			long duration = songCursor.getLong(songCursor.getColumnIndex(Audio.Media.DURATION));
			((TextView) findViewById(R.id.current_track_activity_total_duration)).setText(Converter.durationToString(duration));

			// The DATA column holds the file path that onServiceConnected passes to playSong.
			mSongPath = songCursor.getString(songCursor.getColumnIndex(MediaStore.Images.Media.DATA));

			// Get album art
			long albumID = songCursor.getLong(songCursor.getColumnIndex(Audio.Media.ALBUM_ID));
			// The song cursor is closed before the album query reuses the variable.
			songCursor.close();

			cursorURI = Audio.Albums.EXTERNAL_CONTENT_URI;
			projection = new String[] { Audio.Albums.ALBUM_ART };
			selection = Audio.Albums._ID + " = ?";
			selectionArgs = new String[] { String.valueOf(albumID) };

			songCursor = getContentResolver().query(cursorURI, projection, selection, selectionArgs, null);

			String albumArtURL = null;

			// An album with no row, or a file that cannot be decoded, falls back to the default
			// artwork.
			if (songCursor.getCount() > 0)
			{
				songCursor.moveToFirst();
				albumArtURL = songCursor.getString(0);
			}
			
			songCursor.close();
			
			if (albumArtURL != null)
			{
				Bitmap bitmap = BitmapFactory.decodeFile(albumArtURL);

				if (bitmap != null)
				{
					mAlbumArt.setImageBitmap(bitmap);
				}
				else
				{
					mAlbumArt.setImageResource(R.drawable.artwork_nowplaying);
				}
			}
			else
			{
				mAlbumArt.setImageResource(R.drawable.artwork_nowplaying);
			}
		}

		// Progress resets to zero for the new song; the poller brings it up to date within about
		// 100 ms.
		mDummySeekBar.setProgress(0);
		mCurrentDuration.setText(Converter.durationToString(0L));
		
		// Create animation
		if (myFadeAnimation == null)
		{
			myFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
	        // The fade runs from invisible to opaque over 1000 ms each time the track changes.
	        myFadeAnimation.setDuration(1000);
		}
		
		mAlbumArt.startAnimation(myFadeAnimation);

	}

	public void onShowPlaylistButtonPressed(View v)
	{
		Intent i = new Intent(this, ActivityCurrentPlaylist.class);
		startActivity(i);
	}

	public void onShowEqualizerButtonPressed(View v)
	{
		Intent i = new Intent(this, ActivityEqualizer.class);
		startActivity(i);
	}

	/**
	 * Pass true to show the paused state and false to show the playing state.
	 */
	public void updatePlayPauseButton(boolean playPause)
	{
		findViewById(R.id.current_track_play_button).setSelected(playPause);
	}

	public void onPlayPausePressed(View v)
	{
		// An unselected button means playing, so the press asks for a pause; a selected one asks
		// for play.
		if (!v.isSelected())
		{
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.gallenix.nine.music.player.COMMAND_PAUSE"));
		}
		else
		{
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.gallenix.nine.music.player.COMMAND_PLAY"));
		}
	}
	
	public void onPlayPreviousPressed(View v)
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.gallenix.nine.music.player.COMMAND_PREVIOUS"));
	}
	
	public void onPlayNextPressed(View v)
	{
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.gallenix.nine.music.player.COMMAND_NEXT"));
	}

	public void onShufflePressed(View v)
	{
		// The view's new state is the value stored in the playlist.
		v.setSelected(!v.isSelected());
		Global.mCurrentPlaylist.setShuffled(v.isSelected());
	}
	
	public void onRepeatPressed(View v)
	{
		v.setSelected(!v.isSelected());
		Global.mCurrentPlaylist.setRepeat(v.isSelected());
	}

	public void onAlbumArtPressed(View v)
	{		
		// collapse and expand read mLayout's current size, and visible keeps track of which one
		// runs next.
		if (visible)
		{
			collapse(mLayout);
			
		}
		else
		{
			expand(mLayout);
			
		}
		
		visible = !visible;
	}

    /**
     * Measures the view's full height, sets it to 0, then grows it each frame to that height times
     * the interpolated time. The duration in ms equals the height in dp: 300 px at density 2.0
     * gives 150 ms. The view ends at a fixed pixel height.
     */
    public static void expand(final View v)
    {
        v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targtetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // At time 0.5 with a target of 300 px, the height becomes 150 px.
                v.getLayoutParams().height = (int)(targtetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(targtetHeight / v.getContext().getResources().getDisplayMetrics().density));

        v.startAnimation(a);
    }

    public static void collapse(final View v)
    {
        // Starts from the last measured height, so it shrinks from whatever size the view had.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // At the end the view is hidden with GONE instead of set to height 0. expand
                // resets the height to 0 before it grows the view again.
                if (interpolatedTime == 1)
                {
                    v.setVisibility(View.GONE);
                }
                else
                {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        
        v.startAnimation(a);
    }
    
	@Override
	public boolean onLongClick(View v)
	{
		// The song dialog's buttons send their clicks to onClick in this activity.
		if (mSongDialog == null)
		{
			mSongDialog = new SongCurrentTrackDialog(this, R.style.Theme_MyDialog);
			mSongDialog.setOnClickListener(this);
		}
 
		String songTitle = Global.mCurrentPlaylist.getSongTitle(Global.mCurrentPlaylist.getCurrentSongPosition());
		String songArtist = Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition());
		String songAlbum = Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition());

		mSongDialog.setSongData(songTitle, songArtist, songAlbum);
		mSongDialog.show();
		
		return true;
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			// The playlist list is reloaded each time the dialog opens, and the song dialog closes
			// once it is shown.
			case R.id.dialog_add_to_playlist:

				if (mAddToPlaylistDialog == null)
				{
					mAddToPlaylistDialog = new AddToPlaylistDialog(this, R.style.Theme_MyDialog);
					mAddToPlaylistDialog.setOnItemClickListener(this);
				}
				
				mAddToPlaylistDialog.setListData();
				mAddToPlaylistDialog.show();

				mSongDialog.dismiss();
				
				break;

			case R.id.dialog_go_to_album:

				String albumName = Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition());
				long albumID = Global.mCurrentPlaylist.getSongAlbumID(Global.mCurrentPlaylist.getCurrentSongPosition());
				
				Intent intent = new Intent(this, ActivityAlbum.class);
				intent.putExtra("albumID", albumID);
				intent.putExtra("albumName", albumName);
				// REORDER_TO_FRONT brings an existing album or artist screen forward instead of
				// stacking a new one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				
				mSongDialog.dismiss();

				break;
				
			case R.id.dialog_go_to_artist:
				
				String artistName = Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition());
				long artistID = Global.mCurrentPlaylist.getSongArtistID(Global.mCurrentPlaylist.getCurrentSongPosition());
				
				Intent artista = new Intent(this, ActivityArtist.class);
				artista.putExtra("artistName", artistName);
				artista.putExtra("artistID", artistID);
				artista.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(artista);
				
				mSongDialog.dismiss();

				break;
		}
	}
	
	/**
	 * The adapter's row id is used as the playlist ID, and mSongID, the song on screen, is the
	 * song added.
	 */
	public void onItemClick(AdapterView<?> l, View v, int position, long id)
	{
		mAddToPlaylistDialog.dismiss();
		
		addSongToPlaylist(mSongID, id);
	}
	
	/**
	 * Adds the song to the playlist once only, putting it after the highest existing play order. A
	 * song that is already present only triggers a message.
	 */
	public void addSongToPlaylist(long songID, long playlistID)
	{
		Uri allPlaylistSongsURI = Audio.Playlists.Members.getContentUri("external", playlistID);
		Cursor songCursor;

		String projection[] = { Audio.Playlists.Members.AUDIO_ID };
		String selection = Audio.Playlists.Members.AUDIO_ID + " = ?";
		String[] selectionArgs = { String.valueOf(songID) };

		songCursor = getContentResolver().query(allPlaylistSongsURI, projection, selection, selectionArgs, null);
		
		if (songCursor.getCount() <= 0)
		{
			songCursor.close();

			// The same projection array is reused for an aggregate query over all members.
			projection[0] = "MAX(" + Audio.Playlists.Members.PLAY_ORDER + ")";

			songCursor = getContentResolver().query(allPlaylistSongsURI, projection, null, null, null);
			int playOrder = 0;

			// The last row read wins. If no row comes back, playOrder stays 0 and the song is
			// inserted with order 1. A maximum of 4 gives the new song order 5.
			while (songCursor.moveToNext())
			{
				playOrder = songCursor.getInt(0); 
			}

			songCursor.close();
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songID);
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder + 1);
			getContentResolver().insert(allPlaylistSongsURI, values);
			
			this.setResult(257);
			
			Toast.makeText(this, "Added to playlist.", Toast.LENGTH_SHORT).show();
			
			// The global flag records for other screens that a song was added from here.
			Global.mCurrentTrackSongAddedToPlaylist = true;
		}
		else
		{
			Toast.makeText(this, "Song already exists in playlist.", Toast.LENGTH_SHORT).show();
			songCursor.close();
		}
		
	}

	/**
	 * Polls every 100 ms while mThreadShouldRun is true. Views may only be touched on the UI
	 * thread, so the update is posted. mService is checked again inside the posted code because
	 * onStop can clear it after mBounded was read. An interrupt during sleep ends the loop, since
	 * onResume interrupts this thread when a new one replaces it.
	 */
	public void run()
	{
		while (mThreadShouldRun)
		{
			try
			{
				Thread.sleep(100);
			}
			catch (Exception e)
			{
				return;
			}
			
			if (mBounded)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						if ((mDummySeekBar != null) && (mService != null))
						{						
							mDummySeekBar.setProgress(mService.getCurrentProgress());
						}
						
						if ((mCurrentDuration != null) && (mService != null))
						{						
							mCurrentDuration.setText(Converter.durationToString(mService.getCurrentDuration()));
						}
					}
				});
			}
		}
	}

	/**
	 * Called by CurrentTrackUIUpdateReceiver; an unrecognized command does nothing.
	 */
	public void updateUI(short command)
	{
		switch (command)
		{
			case Const.UPDATE_PLAY:
					
				updateOnPlay();

				break;
			
			case Const.UPDATE_PAUSE:

				updateOnPause();

				break;
			
			case Const.UPDATE_STOP:

				updateOnStop();

				break;
			
			case Const.UPDATE_PREVIOUS:

				updateOnPrevious();

				break;
			
			case Const.UPDATE_NEXT:

				updateOnNext();

				break;
		}
	}

	/**
	 * These touch the view directly, so callers must already be on the UI thread, unlike the stop,
	 * previous and next handlers below.
	 */
	protected void updateOnPlay()
	{
		((ImageView) findViewById(R.id.current_track_play_button)).setSelected(false);
	}

	protected void updateOnPause()
	{
		((ImageView) findViewById(R.id.current_track_play_button)).setSelected(true);
	}

	/**
	 * A stop event closes this screen, posted to the UI thread.
	 */
	protected void updateOnStop()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				finish();
			}
		});
	}
	
	/**
	 * Previous and next both reload the screen for the playlist's new current song on the UI
	 * thread.
	 */
	protected void updateOnPrevious()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				updateUI();
			}
		});
	}
	
	protected void updateOnNext()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				updateUI();
			}
		});
	}
}
