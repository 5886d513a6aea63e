package com.gallenix.nine.music.player.global;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the home screen. FragmentActivityUIUpdateReceiver calls these hooks.
 */
public class CleanFragmentActivity extends FragmentActivity {

	public void updateOnFinishedMediaScan() {
	}

	public void updateOnPrevious() {
	}

	public void updateOnNext() {
	}

	public void updateOnStop() {
	}
}
