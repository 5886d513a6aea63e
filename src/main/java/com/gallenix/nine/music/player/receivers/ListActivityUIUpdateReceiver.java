/*
 * Forwards playback, media-scan and special playlist broadcasts to a CleanListActivity as Const
 * codes for updateUI. getIntentFilter builds its action set from the attached activity, so it must
 * be called before reset, while mContext is still set; reset then detaches the activity and later
 * broadcasts are ignored.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallenix.nine.music.player.activities.ActivityCurrentPlaylist;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.utils.Const;

public class ListActivityUIUpdateReceiver extends BroadcastReceiver {

	/**
	 * Screen to update; null after reset.
	 */
	private CleanListActivity mContext;

	public ListActivityUIUpdateReceiver(CleanListActivity act_list) {
		mContext = act_list;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Seven actions map one to one onto Const codes; anything else falls through unhandled.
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
		} else if (action.equals("com.gallenix.nine.music.player.UPDATE_PLAYLIST_SPECIAL")) {
			// getIntentFilter adds this action only for ActivityCurrentPlaylist, so other list
			// screens registered with that filter never get here.
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_PLAYLIST_SPECIAL);
			}
		} else if (action.equals("com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN")) {
			if (mContext != null) {
				mContext.updateUI(Const.UPDATE_FINISHED_MEDIA_SCAN);
			}
		}
	}
	

	public void reset() {
		mContext = null;
	}

	public IntentFilter getIntentFilter() {
		IntentFilter myFilter = new IntentFilter();
		// Exact class comparison: a subclass of ActivityCurrentPlaylist does not get the special
		// playlist action.
		if (mContext.getClass() == ActivityCurrentPlaylist.class) {
			myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PLAYLIST_SPECIAL");
		}
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PLAY");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PAUSE");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_STOP");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_PREVIOUS");
		myFilter.addAction("com.gallenix.nine.music.player.UPDATE_NEXT");
		myFilter.addAction("com.gallenix.nine.music.player.FINISHED_MEDIA_SCAN");

		return myFilter;
	}
}
