/*
 * Builds the large home-screen widget's view from the shared playback state in Global whenever the
 * system asks for an update. When a song is loaded, onUpdate fills in the album art, title,
 * artist, album and year, sets up a play/pause toggle, and binds each button to a broadcast action
 * for another receiver to handle. Otherwise it shows placeholder text and sends taps either to an
 * EMPTY_ACTION broadcast or to the SHOW_APP action. One RemoteViews is built and pushed to all the
 * given widget ids at once.
 */
package com.gallenix.nine.music.player.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class LargeAppWidgetProvider extends AppWidgetProvider {


    /**
     * A new RemoteViews is built on every call, so each branch sets its own click targets and
     * nothing carries over from an earlier update.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	RemoteViews remoteviews = null;
    	
    	remoteviews = new RemoteViews(context.getPackageName(), R.layout.large_widget_layout);
    	// The auto-tweet icon is set before the branch because it depends only on
    	// Global.isTwitterOn, whether or not a song is loaded.
    	if(Global.isTwitterOn)
         	remoteviews.setImageViewResource(R.id.large_widget_twitter, R.drawable.small_widget_twitter_auto_on_selector);
        else
         	remoteviews.setImageViewResource(R.id.large_widget_twitter, R.drawable.small_widget_twitter_auto_off_selector);
 	
		//Check if a song is currently loaded
		if(Global.mIsHomeRunning && Global.mCurrentPlaylist != null && Global.mCurrentSongID != -1) {

			// This branch runs only when mIsHomeRunning is true, mCurrentPlaylist is non-null and
			// mCurrentSongID is not -1; if any check fails, the placeholder branch runs instead.
			Bitmap albumArt;
			String songAlbumArt;

			songAlbumArt = Global.mCurrentPlaylist.getSongAlbumArt(Global.mCurrentPlaylist.getCurrentSongPosition());
			albumArt = null;
			// A null path skips decoding, and decodeFile returns null for a file it cannot read or
			// decode; both cases fall through to the bundled artwork_nowplaying image.
			if(songAlbumArt != null) {
				albumArt = BitmapFactory.decodeFile(songAlbumArt);
			}
			
			if(albumArt == null)
			{
				albumArt = BitmapFactory.decodeResource(context.getResources(), R.drawable.artwork_nowplaying);
			}
			remoteviews.setImageViewBitmap(R.id.large_widget_album_art, albumArt);
			
			
			// Every getter here is passed getCurrentSongPosition, so the art and all four text
			// fields describe the same playlist entry.
			remoteviews.setTextViewText(R.id.large_widget_title, Global.mCurrentPlaylist.getSongTitle(Global.mCurrentPlaylist.getCurrentSongPosition()));
			remoteviews.setTextViewText(R.id.large_widget_artist, Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
			remoteviews.setTextViewText(R.id.large_widget_album, Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
			remoteviews.setTextViewText(R.id.large_widget_year, Global.mCurrentPlaylist.getSongYear(Global.mCurrentPlaylist.getCurrentSongPosition()));
			
			// The button shows the action a tap will perform: with mIsPaused false it shows the
			// pause icon and broadcasts COMMAND_PAUSE, and with mIsPaused true it shows play and
			// broadcasts COMMAND_PLAY.
			if(!Global.mIsPaused) {
	            // Every PendingIntent here uses request code 0 and flags 0. They still stay
	            // separate because broadcast PendingIntents are told apart by their Intent's
	            // action, so each button keeps its own command.
	            PendingIntent pendingPauseSongIntent = PendingIntent.getBroadcast(context, 0, 
	                    new Intent("com.gallenix.nine.music.player.COMMAND_PAUSE"), 0);
	             remoteviews.setImageViewResource(R.id.large_widget_play, R.drawable.play_widget_pause_selector);
	             remoteviews.setOnClickPendingIntent(R.id.large_widget_play, pendingPauseSongIntent);  
	        }
	        else {
	            PendingIntent pendingPlaySongIntent = PendingIntent.getBroadcast(context, 0, 
	                    new Intent("com.gallenix.nine.music.player.COMMAND_PLAY"), 0);
	             remoteviews.setImageViewResource(R.id.large_widget_play, R.drawable.play_widget_play_selector);
	             remoteviews.setOnClickPendingIntent(R.id.large_widget_play, pendingPlaySongIntent);  
	        }
			
			//Previous
			PendingIntent pendingPreviousSongIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.gallenix.nine.music.player.COMMAND_PREVIOUS"), 0);
			remoteviews.setOnClickPendingIntent(R.id.large_widget_previous, pendingPreviousSongIntent);
			
			//Next
			PendingIntent pendingNextSongIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.gallenix.nine.music.player.COMMAND_NEXT"), 0);
			remoteviews.setOnClickPendingIntent(R.id.large_widget_next, pendingNextSongIntent);
			
			PendingIntent pendingTweeterIntent = PendingIntent.getBroadcast(context, 0, 
		            new Intent("com.gallenix.nine.music.player.DIALOG_TWEET_ACTION"), 0);
			remoteviews.setOnClickPendingIntent(R.id.large_widget_twitter, pendingTweeterIntent);
			
			//Show the app
			PendingIntent pendingshowIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.gallenix.nine.music.player.SHOW_APP"), 0);
			// Tapping the art only broadcasts SHOW_APP; opening the app is left to whatever
			// receives that action.
			remoteviews.setOnClickPendingIntent(R.id.large_widget_album_art, pendingshowIntent);
		}
		else {
			// All four text fields get the same placeholder, so no stale song data stays visible.
			remoteviews.setTextViewText(R.id.large_widget_title, "No Song Playing.");
			remoteviews.setTextViewText(R.id.large_widget_artist, "No Song Playing.");
			remoteviews.setTextViewText(R.id.large_widget_album, "No Song Playing.");
			remoteviews.setTextViewText(R.id.large_widget_year, "No Song Playing.");
    		// Only this branch touches the progress bar, drawing it empty (max 1000, progress 0,
    		// determinate); the loaded branch leaves it as the layout defines it.
    		remoteviews.setProgressBar(R.id.large_widget_progress_bar, 1000, 0, false);
            
			// Previous, next and the tweet button share one PendingIntent whose action has no
			// package prefix, so a tap on any of them just broadcasts EMPTY_ACTION.
			PendingIntent pendingCommandIntent = PendingIntent.getBroadcast(context, 0, 
                    new Intent("EMPTY_ACTION"), 0);
            remoteviews.setOnClickPendingIntent(R.id.large_widget_previous, pendingCommandIntent);
            remoteviews.setOnClickPendingIntent(R.id.large_widget_next, pendingCommandIntent);
            remoteviews.setOnClickPendingIntent(R.id.large_widget_twitter, pendingCommandIntent);
			
			//Show the app
            pendingCommandIntent = PendingIntent.getBroadcast(context, 0, 
                    new Intent("com.gallenix.nine.music.player.SHOW_APP"), 0);
            // With nothing to play, the play button opens the app through SHOW_APP instead of
            // sending a playback command.
            remoteviews.setOnClickPendingIntent(R.id.large_widget_play, pendingCommandIntent);
            remoteviews.setOnClickPendingIntent(R.id.large_widget_album_art, pendingCommandIntent);
		}
			  
        // The single RemoteViews is applied to every id in appWidgetIds, so all placed large
        // widgets show the same state.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteviews);
    }

    

}
