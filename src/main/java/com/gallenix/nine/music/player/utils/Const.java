/*
 * Shared constants for the player: OAuth callback, intent-extra and preference keys, section
 * indices, SharedPreferences file names, broadcast action strings and numeric codes for GUI
 * updates. Other classes read them by name. A sender and a receiver of a broadcast match only when
 * both use the identical action string, so an action value here must not be changed on one side
 * alone.
 */
package com.gallenix.nine.music.player.utils;

public class Const {
	public static final String CALLBACK_URL = "oauth://ninety.nine.music";
	/**
	 * Unlike the neighbouring keys, CONSUMER_KEY and CONSUMER_SECRET are not final. Any code may
	 * reassign them at runtime, and every later reader sees the current static value.
	 */
	public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
	public static String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
	public static final String IEXTRA_AUTH_URL = "auth_url";
	public static final String IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
	public static final String IEXTRA_OAUTH_TOKEN = "oauth_token";
	/**
	 * PREF_KEY_TOKEN has the same string value as IEXTRA_OAUTH_TOKEN, so one name serves both as
	 * the intent extra and as the stored preference key.
	 */
	public static final String PREF_KEY_TOKEN = "oauth_token";
	public static final String PREF_KEY_SECRET = "oauth_token_secret";
	public static final String PREFERENCE_NAME = "twitter_oauth";
	
	/**
	 * The six section indices run 0 through 5 with no gaps, one per named section.
	 */
	public static final short PLAYLIST_INDEX = 0;
	public static final short SONG_INDEX = 1;
	public static final short ALBUM_INDEX = 2;
	public static final short ARTIST_INDEX = 3;
	public static final short GENRE_INDEX = 4;
	public static final short SETTING_INDEX = 5;
	
	/**
	 * Pairs with UPDATE_FINISHED_MEDIA_SCAN (16) below: this is the broadcast action, and that is
	 * the short code for the same event.
	 */
	public static final String BROADCAST_FINISHED_MEDIA_SCAN = "com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN";
	
	/**
	 * File names passed when opening separate SharedPreferences stores. Renaming one leaves values
	 * already saved under the old name unreachable.
	 */
	public static final String USER_PLAYBACK_PREFERENCES = "MyPlayback";
	public static final String USER_AUDIO_EFFECTS = "MyAudioEffects";
	public static final String USER_EQUALIZER_PREFERENCES = "MyEqualizer";
	public static final String USER_PRESET = "MyPreset";
	public static final String USER_TWITTER_PREFERENCES = "MyTwitter";
	
	//broadcast actions for playback state updates and commands
	public static final String BROADCAST_PLAYLIST_SPECIAL = "com.gallenix.nine.music.player.UPDATE_PLAYLIST_SPECIAL";
	public static final String BROADCAST_PLAY = "com.gallenix.nine.music.player.UPDATE_PLAY";
	public static final String BROADCAST_PAUSE = "com.gallenix.nine.music.player.UPDATE_PAUSE";
	public static final String BROADCAST_STOP = "com.gallenix.nine.music.player.UPDATE_STOP";
	public static final String BROADCAST_NEXT = "com.gallenix.nine.music.player.UPDATE_NEXT";
	public static final String BROADCAST_PREVIOUS = "com.gallenix.nine.music.player.UPDATE_PREVIOUS";
	
	/**
	 * The COMMAND_ actions are distinct strings from the UPDATE_ actions above, so a receiver
	 * filtering on one family never receives the other.
	 */
	public static final String BROADCAST_COMMAND_PLAY = "com.gallenix.nine.music.player.COMMAND_PLAY";
	public static final String BROADCAST_COMMAND_PAUSE = "com.gallenix.nine.music.player.COMMAND_PAUSE";
	public static final String BROADCAST_COMMAND_STOP = "com.gallenix.nine.music.player.COMMAND_STOP";
	public static final String BROADCAST_COMMAND_NEXT = "com.gallenix.nine.music.player.COMMAND_NEXT";
	public static final String BROADCAST_COMMAND_PREVIOUS = "com.gallenix.nine.music.player.COMMAND_PREVIOUS";
	public static final String BROADCAST_COMMAND_SHOW_APP = "com.gallenix.nine.music.player.SHOW_APP";
	public static final String BROADCAST_COMMAND_DIALOG_TWEET = "com.gallenix.nine.music.player.DIALOG_TWEET_ACTION";
	public static final String BROADCAST_COMMAND_TWEET = "com.gallenix.nine.music.player.TWEET_ACTION";

	//GUI actions
	public static final short UPDATE_PLAY = 10;
	/**
	 * The GUI codes run 10 through 16, a range that does not overlap the section indices 0–5.
	 */
	public static final short UPDATE_PAUSE = 11;
	public static final short UPDATE_STOP = 12;
	public static final short UPDATE_PREVIOUS = 13;
	public static final short UPDATE_NEXT = 14;
	public static final short UPDATE_PLAYLIST_SPECIAL = 15;
	public static final short UPDATE_FINISHED_MEDIA_SCAN = 16;	
}
