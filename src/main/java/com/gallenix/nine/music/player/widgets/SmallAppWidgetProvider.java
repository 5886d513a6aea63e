/*
 * Builds the small home-screen widget's view from the shared playback state in Global on each
 * system update request. It shows only the title and artist, with a play/pause toggle, previous,
 * next and tweet buttons, each wired to a broadcast action. When no song is loaded it shows
 * placeholder text, and taps go either to EMPTY_ACTION or to SHOW_APP. The same view is applied to
 * all the given widget ids.
 */
package com.gallenix.nine.music.player.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class SmallAppWidgetProvider extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
    	RemoteViews remoteviews = null;
    	
    	remoteviews = new RemoteViews(context.getPackageName(), R.layout.small_widget_layout);
    	// The tweet icon reflects Global.isTwitterOn in both branches, so it is set before the
    	// song check.
    	if(Global.isTwitterOn)
        	remoteviews.setImageViewResource(R.id.small_widget_twitter, R.drawable.small_widget_twitter_auto_on_selector);
       else
        	remoteviews.setImageViewResource(R.id.small_widget_twitter, R.drawable.small_widget_twitter_auto_off_selector);
 	
		//Check if a song is currently loaded
		if(Global.mIsHomeRunning && Global.mCurrentPlaylist != null && Global.mCurrentSongID != -1) {
			
			// A song counts as loaded only when home is running, the playlist is non-null and
			// mCurrentSongID is not -1; both text fields read the entry at getCurrentSongPosition.
			remoteviews.setTextViewText(R.id.small_widget_title, Global.mCurrentPlaylist.getSongTitle(Global.mCurrentPlaylist.getCurrentSongPosition()));
			remoteviews.setTextViewText(R.id.small_widget_artist, Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
			// The toggle works as in the large widget: while not paused, a tap broadcasts
			// COMMAND_PAUSE under the pause icon, and while paused, it broadcasts COMMAND_PLAY
			// under the play icon.
			if(!Global.mIsPaused) {
	            // Request code 0 is shared by every PendingIntent here; they remain separate
	            // because each Intent has a different action.
	            PendingIntent pendingPauseSongIntent = PendingIntent.getBroadcast(context, 0, 
	                    new Intent("com.gallenix.nine.music.player.COMMAND_PAUSE"), 0);
	             remoteviews.setImageViewResource(R.id.small_widget_play, R.drawable.play_widget_pause_selector);
	             remoteviews.setOnClickPendingIntent(R.id.small_widget_play, pendingPauseSongIntent);  
	        }
	        else {
	            PendingIntent pendingPlaySongIntent = PendingIntent.getBroadcast(context, 0, 
	                    new Intent("com.gallenix.nine.music.player.COMMAND_PLAY"), 0);
	             remoteviews.setImageViewResource(R.id.small_widget_play, R.drawable.play_widget_play_selector);
	             remoteviews.setOnClickPendingIntent(R.id.small_widget_play, pendingPlaySongIntent);  
	        }
			
			//Previous
			PendingIntent pendingPreviousSongIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.gallenix.nine.music.player.COMMAND_PREVIOUS"), 0);
			remoteviews.setOnClickPendingIntent(R.id.small_widget_previous, pendingPreviousSongIntent);
			
			//Next
			PendingIntent pendingNextSongIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.gallenix.nine.music.player.COMMAND_NEXT"), 0);
			remoteviews.setOnClickPendingIntent(R.id.small_widget_next, pendingNextSongIntent);
			
			PendingIntent pendingTweeterIntent = PendingIntent.getBroadcast(context, 0, 
		            new Intent("com.gallenix.nine.music.player.DIALOG_TWEET_ACTION"), 0);
			remoteviews.setOnClickPendingIntent(R.id.small_widget_twitter, pendingTweeterIntent);
			
			//Show the app
			PendingIntent pendingshowIntent = PendingIntent.getBroadcast(context, 0, 
					new Intent("com.gallenix.nine.music.player.SHOW_APP"), 0);
			// The text area, not an image, is the target that broadcasts SHOW_APP in this layout.
			remoteviews.setOnClickPendingIntent(R.id.small_widget_text_layout, pendingshowIntent);
		}
		else {
			remoteviews.setTextViewText(R.id.small_widget_title, "No Song Playing.");
			remoteviews.setTextViewText(R.id.small_widget_artist, "No Song Playing.");
            
			// Previous, next and the tweet button share this one EMPTY_ACTION PendingIntent while
			// nothing is loaded.
			PendingIntent pendingCommandIntent = PendingIntent.getBroadcast(context, 0, 
                    new Intent("EMPTY_ACTION"), 0);
            remoteviews.setOnClickPendingIntent(R.id.small_widget_previous, pendingCommandIntent);
            remoteviews.setOnClickPendingIntent(R.id.small_widget_next, pendingCommandIntent);
            remoteviews.setOnClickPendingIntent(R.id.small_widget_twitter, pendingCommandIntent);
			
			//Show the app
            pendingCommandIntent = PendingIntent.getBroadcast(context, 0, 
                    new Intent("com.gallenix.nine.music.player.SHOW_APP"), 0);
            remoteviews.setOnClickPendingIntent(R.id.small_widget_play, pendingCommandIntent);
            remoteviews.setOnClickPendingIntent(R.id.small_widget_text_layout, pendingCommandIntent);
		}
			  
        // Every id in appWidgetIds receives the same RemoteViews, so all small widgets show
        // identical state.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteviews);
    }

    

}
