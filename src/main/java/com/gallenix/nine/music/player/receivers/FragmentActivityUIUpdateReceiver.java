/*
 * Passes four player broadcasts to a CleanFragmentActivity, calling a dedicated method for each:
 * updateOnFinishedMediaScan, updateOnPrevious, updateOnNext and updateOnStop. Play and pause are
 * not in its filter, so this screen is not told of them; reset clears the activity so later
 * deliveries do nothing.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallenix.nine.music.player.global.CleanFragmentActivity;

public class FragmentActivityUIUpdateReceiver extends BroadcastReceiver{

	private CleanFragmentActivity mContext;

	public FragmentActivityUIUpdateReceiver( CleanFragmentActivity act_main) {
		mContext = act_main;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike the list receivers, no Const code is passed; each action selects its own update
		// method.
		String action = intent.getAction();

		if (action.equals("com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN")){

			if(mContext!=null){
				//update UI
				mContext.updateOnFinishedMediaScan();
			}

		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_PREVIOUS")) {
			if (mContext != null) {
				mContext.updateOnPrevious();
			}
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_NEXT")) {
			if (mContext != null) {
				mContext.updateOnNext();
			}
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_STOP")) {
			if (mContext != null) {
				mContext.updateOnStop();
			}
		}
		
	}

	public void reset() {
		mContext = null;
	}

	/**
	 * Same four actions as onReceive; adding one here needs a matching branch there to have any
	 * effect.
	 */
	public IntentFilter getIntentFilter() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_NEXT");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PREVIOUS");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_STOP");
		
		return myFilter;
	}
}
