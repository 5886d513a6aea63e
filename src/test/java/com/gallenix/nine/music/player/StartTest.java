/*
 * Checks the two ways the splash activity closes at start: a refused licence check and unmounted
 * external storage. Each test sets the static Global.isPlaybackOn to false before building the
 * activity. Each also checks that Global.isCheckInProgress ends false, so no check is left marked
 * as running.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.gallenix.nine.music.player.activities.ActivitySplash;
import com.gallenix.nine.music.player.global.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends HostTestCase {

	/** The licence server refuses: the splash says so, stores playback as off and closes. */
	@Test
	public void splashRunsTheLicenceCheckAndClosesWhenRefused() {
		Global.isPlaybackOn = false;
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		// Lets 1000 ms of posted looper work run so the licence check finishes before its results
		// are read.
		idleFor(1000);

		assertEquals(app.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(Global.isPlaybackOn);
		// The refusal is also written to the MyPlayback preferences. The default passed is true,
		// so a key that was never written fails this check.
		assertFalse(app.getSharedPreferences("MyPlayback", Context.MODE_PRIVATE).getBoolean("isPlaybackOn", true));
		assertFalse(Global.isCheckInProgress);
	}

	/** Without mounted storage the splash says so and closes before any licence check. */
	@Test
	public void splashClosesWithoutStorage() {
		Global.isPlaybackOn = false;
		// Set before the activity is built, because the toast is read right after setup with no
		// idling.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Activity splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
		assertEquals("External storage missing or not properly mounted.", ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
		assertFalse(Global.isCheckInProgress);
	}
}
