/*
 * Handles broadcasts from the small widget, choosing by action and by whether the home screen is
 * running. With home running, it opens the tweet screen or the player, and resends every other
 * action through LocalBroadcastManager so in-app receivers see it. With home not running,
 * show-app, play and pause launch the splash screen and other actions are dropped.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.gallenix.nine.music.player.activities.ActivityTweetFromWidget;
import com.gallenix.nine.music.player.global.Global;

public class SmallAppWidgetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Global.mIsHomeRunning) {
			if (intent.getAction().equals(
					"com.gallenix.nine.music.player.DIALOG_TWEET_ACTION")) {

				/**
				 * check if user is logged to send tweet otherwise display toast
				 * message
				 */
				if (Global.isTwitterLogged == true) {

					/**
					 * sending is disabled if the playlist or the song do not
					 * exist
					 */
					if (Global.mCurrentPlaylist == null
							|| Global.mCurrentSongID == -1) {
					} else {
						/** open the screen to send the tweet message */

						Intent i = new Intent(context,
								ActivityTweetFromWidget.class);
						// Reached only when logged in and both a playlist and a selected song
						// exist; with either missing the branch does nothing, not even a toast.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(i);

					}

				} else {
					// Not logged in: a short toast instead of the tweet screen.
					Toast.makeText(context,
							"Please log in to Twitter in the settings tab.",
							Toast.LENGTH_SHORT).show();
				}
			} else if (intent.getAction().equals(
					"com.gallenix.nine.music.player.SHOW_APP")) {

				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);

				// Same test as the tweet branch: no playlist or song id -1 opens home, otherwise
				// current track.
				if (Global.mCurrentPlaylist == null
						|| Global.mCurrentSongID == -1) {
					i.setComponent(new ComponentName(
							"com.gallenix.nine.music.player",
							"com.gallenix.nine.music.player.activities.ActivityHome"));
				} else {
					i.setComponent(new ComponentName(
							"com.gallenix.nine.music.player",
							"com.gallenix.nine.music.player.activities.ActivityCurrentTrack"));
				}

				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);

			} else {

				// The original intent is resent as is, keeping its action and extras.
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

			}

		} else {
			// Without home running, play and pause are treated like SHOW_APP and launch the splash
			// screen; any other action is ignored.
			if (intent.getAction().equals("com.gallenix.nine.music.player.SHOW_APP")
					|| intent.getAction().equals(
							"com.gallenix.nine.music.player.COMMAND_PLAY")
					|| intent.getAction().equals(
							"com.gallenix.nine.music.player.COMMAND_PAUSE")) {

				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setComponent(new ComponentName(
						"com.gallenix.nine.music.player",
						"com.gallenix.nine.music.player.activities.ActivitySplash"));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);

			}
		}

	}
}
