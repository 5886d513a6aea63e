/*
 * Relays the player's five playback update broadcasts (play, pause, stop, previous, next) to one
 * ActivityCurrentTrack, turning each action into the matching Const code for its updateUI. The
 * activity registers the receiver with the filter from getIntentFilter and calls reset to drop the
 * reference.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.utils.Const;

public class CurrentTrackUIUpdateReceiver extends BroadcastReceiver {

	/**
	 * The screen to refresh; null after reset, which turns every branch of onReceive into a no-op.
	 */
	private ActivityCurrentTrack mContext;

	public CurrentTrackUIUpdateReceiver(ActivityCurrentTrack act_currentSong) {
		mContext = act_currentSong;
	}

	/**
	 * If the context is not null make the corresponding update of the UI
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// An action outside these five matches no branch, so nothing happens.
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
		} 
	}

	public void reset() {
		mContext = null;
	}

	/**
	 * Holds exactly the actions onReceive handles, so registering with it delivers no broadcasts
	 * that would go unused.
	 */
	public IntentFilter getIntentFilter() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PLAY");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PAUSE");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_STOP");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PREVIOUS");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_NEXT");
		
		return myFilter;
	}
}
