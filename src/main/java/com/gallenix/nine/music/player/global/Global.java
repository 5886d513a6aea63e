package com.gallenix.nine.music.player.global;

import android.app.Application;
import android.graphics.Typeface;
import android.net.Uri;

import com.gallenix.nine.music.player.utils.Playlist;

import twitter4j.Twitter;

/**
 *This is the class which to store different types of global data which is
 *available during the entire application life 
 *
 */
public class Global extends Application {
	
	/**
	 * Read by the widget receiver; null here blocks tweeting from the widget, and SHOW_APP then
	 * opens the home screen instead of the current track.
	 */
	public static Playlist mCurrentPlaylist;
	/**
	 * stores the id of the currently selected song
	 * or of what is playing
	 */
	public static long mCurrentSongID = -1;
	
	/** default is empty */
	public static String mSelectM4A = "";
	
	/**
	 * was the playlist changed
	 */
	public static boolean mPlaylistChanged = false;
	
	/**
	 * HeadSetReceiver sets this true when the "state" extra is 1 and false for any other value.
	 */
	public static boolean mSoundEffectsEnabled = false;
	
	/**
	 * is set to true when the play is paused
	 */
	public static boolean mIsPaused = true; // default (initial value on application run time) is always starting from pause
	
	/**
	 * While false, notification and widget taps start the splash screen instead of home or the
	 * current track.
	 */
	public static boolean mIsHomeRunning = false; 
	
	/**
	 * tells if the current track activity is running
	 */
	public static boolean mIsCurrentTrackRunning = false; 
	
	/**
	 * tells if a song was added to the current track while the activity was running 
	 */
	public static boolean mCurrentTrackSongAddedToPlaylist = false; 
	
	public static Uri mUri = null;
	
	/**
	 * a flag to check if the sd card is unmounted for disables the music controls till 
	 * the sd card is mounted again
	 */
	public static boolean isUnmountedSDCard = false;
	
	
	/**
	 * the parameters which are used to store the 
	 * twitter related information
	 */
	public static Twitter twitter;
	/**
	 * Widget tweet requests only show a login toast unless this is true.
	 */
	public  static boolean isTwitterLogged = false;
	public  static boolean isTwitterOn = false;
	
	/**
	 * TwittReceiver sets this before posting and ignores further TWEET_ACTION broadcasts while it
	 * stays true.
	 */
	public static boolean isTwitterUpdated = false;
	
	//mark the split tweet message
	public static int mTotalTweets = 0;
	
	public static Typeface mTypeFace;
	
	//the media store is outdated - must rescan to make sure is up to date
	public static boolean isMediaStoreOutdated = false;
	
	// used for notification area when the service plays the songs no matter what's the state of the Main UI Activity
	public static int ONGOING_NOTIFICATION = 112233;
	
	public static boolean isCheckInProgress = false;
	
	/**
	 * The licence flag: true once a licence check allowed playback; loaded by the splash from
	 * the "MyPlayback" preferences.
	 */
	public static boolean isPlaybackOn = false;
	
	/** Holds the index of the preset used last time in the equalizer screen */
	public static short mLastPresetUsed;
	
}
