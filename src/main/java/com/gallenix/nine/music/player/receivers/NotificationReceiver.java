/*
 * Opens a screen when the player's notification is tapped, choosing it from Global state: current
 * track if that screen is running, splash if home is not running, home if no song is selected,
 * else current track.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.activities.ActivitySplash;
import com.gallenix.nine.music.player.global.Global;

public class NotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		//create intent to start the proper activity based on the state of the main activity
		
		if(!Global.mIsCurrentTrackRunning){
			
			if(!Global.mIsHomeRunning){
			
				Intent i = new Intent(context,ActivitySplash.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				
				context.startActivity(i);
			
			} else {
				
				// -1 is mCurrentSongID's initial value, meaning no song has been selected yet.
				if(Global.mCurrentSongID == -1){
					
					Intent i = new Intent(context,ActivityHome.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					context.startActivity(i);
					
				} else {
					
					Intent i = new Intent(context,ActivityCurrentTrack.class);
					// No CLEAR_TOP here: SINGLE_TOP reuses the current track screen when it is
					// already on top instead of creating another.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					context.startActivity(i);
					
				}
				
			}
			
		} else {
			
			Intent i = new Intent(context,ActivityCurrentTrack.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			context.startActivity(i);
			
		}
		
	}

}
