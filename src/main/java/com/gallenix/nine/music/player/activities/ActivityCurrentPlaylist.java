/*
 * Shows the current playlist as a list and keeps it in step with playback. onCreate sets the
 * layout and a CurrentPlaylistSongAdapter, then registers a ListActivityUIUpdateReceiver with the
 * local broadcast manager. That receiver passes playback codes to CleanListActivity.updateUI,
 * which calls notifySongChanged on the UI thread. onDestroy unregisters and resets the receiver
 * before the activity goes away.
 */
package com.gallenix.nine.music.player.activities;

import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.BaseAdapter;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.CurrentPlaylistSongAdapter;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.receivers.ListActivityUIUpdateReceiver;

/**
 * The queue: the songs of the current playlist that play after the current one. It is the only
 * list screen that also gets UPDATE_PLAYLIST_SPECIAL.
 */
public class ActivityCurrentPlaylist extends CleanListActivity {

	private ListActivityUIUpdateReceiver mUIUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_current_playlist);
		setListAdapter(new CurrentPlaylistSongAdapter(getLayoutInflater()));

		mUIUpdateReceiver = new ListActivityUIUpdateReceiver(this);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUIUpdateReceiver,
				mUIUpdateReceiver.getIntentFilter());
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUIUpdateReceiver);
		mUIUpdateReceiver.reset();
		mUIUpdateReceiver = null;
		super.onDestroy();
	}

	/**
	 * Every code from UPDATE_PLAY to UPDATE_PLAYLIST_SPECIAL lands here, so a new song, a play or
	 * pause, or a changed playlist makes the list rebind its rows.
	 */
	@Override
	protected void notifySongChanged() {
		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}
}
