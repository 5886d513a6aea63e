/*
 * Tracks headset plug state: when the broadcast's "state" extra is 1 it marks sound effects
 * enabled in Global and turns on bass boost and virtualizer, and any other value turns them off.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallenix.nine.music.player.activities.ActivityEqualizer;
import com.gallenix.nine.music.player.global.Global;

public class HeadSetReceiver extends BroadcastReceiver{

	/**
	 * Must be an ActivityEqualizer whenever non-null, since onReceive casts it; when null only the
	 * Global flag is updated.
	 */
	private Context mContext;
	
	public HeadSetReceiver(Context context){
		setContext(context);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		//headset plugged in
		if (intent.getExtras().getInt("state") == 1) {
			
			Global.mSoundEffectsEnabled = true;
			
			if(mContext!=null){
				
				((ActivityEqualizer)mContext).setBassBoostEnabled(true);
				((ActivityEqualizer)mContext).setVirtualizerEnabled(true);
				
			}
			
		} else {
			
			Global.mSoundEffectsEnabled = false;
			
			if(mContext!=null){
				
				((ActivityEqualizer)mContext).setBassBoostEnabled(false);
				((ActivityEqualizer)mContext).setVirtualizerEnabled(false);
				
			}
			
		}
		
	}


	public Context getContext() {
		return mContext;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}
	
}
