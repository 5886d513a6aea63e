package com.gallenix.nine.music.player.global;

import android.app.ExpandableListActivity;
import android.view.View;

import com.gallenix.nine.music.player.utils.Const;

/**
 * Base of the grouped list screens. ExpandableListActivityUIUpdateReceiver hands the playback
 * codes to updateUI, which turns them into the hooks below on the UI thread.
 */
public class CleanExpandableListActivity extends ExpandableListActivity {

	/** the song shown as current when the screen was built */
	protected long mCurrentSongID = -1;

	public void updateUI(final short command) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (command == Const.UPDATE_FINISHED_MEDIA_SCAN) {
					updateOnFinishedMediaScan();
				} else if (command >= Const.UPDATE_PLAY && command <= Const.UPDATE_NEXT) {
					notifySongChanged();
				}
			}
		});
	}

	protected void notifySongChanged() {
	}

	protected void updateOnFinishedMediaScan() {
	}

	public void onShuffleAllButtonPressed(View v) {
	}

	/** the top bar's back button */
	public void onBackButtonPressed(View v) {
		finish();
	}
}
