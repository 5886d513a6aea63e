/*
 * Forwards playback update broadcasts and the media-scan-finished broadcast to a
 * CleanExpandableListActivity, mapping each action to a Const code passed to updateUI. It works
 * like the current-track receiver but adds FINISHED_MEDIA_SCAN, mapped to
 * UPDATE_FINISHED_MEDIA_SCAN. The owner registers with getIntentFilter and calls reset to detach.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallenix.nine.music.player.global.CleanExpandableListActivity;
import com.gallenix.nine.music.player.utils.Const;

public class ExpandableListActivityUIUpdateReceiver extends BroadcastReceiver{

	/**
	 * Target of updateUI; reset sets it to null so broadcasts delivered after reset do nothing.
	 */
	private CleanExpandableListActivity mContext;

	public ExpandableListActivityUIUpdateReceiver(CleanExpandableListActivity act_expSongList) {
		mContext = act_expSongList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Checks run in order and stop at the first match; unmatched actions are dropped.
		String action = intent.getAction();

		if (action.equals("com.gallenix.nine.music.player.UPDATE_PLAY")) {
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_PLAY);
			}
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_PAUSE")) {
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_PAUSE);
			}
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_STOP")) {
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_STOP);
			}
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_PREVIOUS")) {
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_PREVIOUS);
			}
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_NEXT")) {
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_NEXT);
			}
		} else if (action.equals("com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN")){
		
			if(mContext!=null){
				//update UI
				mContext.updateUI(Const.UPDATE_FINISHED_MEDIA_SCAN);
				
			}
		}
	}

	public void reset() {
		mContext = null;
	}

	/**
	 * Six actions, one per branch of onReceive, including the scan-finished one.
	 */
	public IntentFilter getIntentFilter() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PLAY");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PAUSE");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_STOP");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PREVIOUS");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_NEXT");
		myFilter.addAction("com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN");

		return myFilter;
	}
	
}
