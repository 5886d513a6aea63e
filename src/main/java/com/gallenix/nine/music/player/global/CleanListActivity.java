package com.gallenix.nine.music.player.global;

import android.app.ListActivity;
import android.view.View;

import com.gallenix.nine.music.player.utils.Const;

/**
 * Base of the list screens. ListActivityUIUpdateReceiver hands the playback codes to updateUI,
 * which turns them into the hooks below on the UI thread.
 */
public class CleanListActivity extends ListActivity {

	public void updateUI(final short command) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (command == Const.UPDATE_FINISHED_MEDIA_SCAN) {
					updateOnFinishedMediaScan();
				} else if (command >= Const.UPDATE_PLAY && command <= Const.UPDATE_PLAYLIST_SPECIAL) {
					notifySongChanged();
				}
			}
		});
	}

	/** the song that plays, its state or the current playlist changed */
	protected void notifySongChanged() {
	}

	protected void updateOnFinishedMediaScan() {
	}

	public void onShuffleAllButtonPressed(View v) {
	}

	/** the top bar's back button, and the cancel buttons */
	public void onBackButtonPressed(View v) {
		finish();
	}
}
