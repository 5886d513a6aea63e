/*
 * Robolectric tests of the equalizer screen against the running MusicService, with audio effects
 * answering through DeviceEffects. Each test opens the screen from the home settings page, changes
 * a band, preset or strength, then checks three places: the service's effect objects, the Global
 * fields, and the saved preferences. Most tests then start a fresh MusicService to show that its
 * onCreate applies what was saved. A band slider's progress is the band level minus the −1500 mB
 * floor, so a level of 0 reads as 1500.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.gallenix.nine.music.player.activities.ActivityEqualizer;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.services.MusicService;
import com.gallenix.nine.music.player.utils.VerticalSeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class EqualizerTest extends HostTestCase {

	/**
	 * Opens the home screen only the first time, then clicks the settings page's equalizer row and
	 * returns the activity that the click started.
	 */
	private ActivityEqualizer openEqualizer() {
		if (homeController == null) {
			openHome();
		}
		page(5).findViewById(R.id.settings_equalizer).performClick();
		return openStarted(homeController.get(), ActivityEqualizer.class).get();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static void touch(View v, int action, float y) {
		// The event is placed at x 5 with the given y; only y matters to VerticalSeekBar.
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 5, y, 0));
	}

	@Test
	public void bandsFollowTheEqualizerAndADragMakesTheUserPreset() {
		ActivityEqualizer eq = openEqualizer();
		assertEquals("15dB", text(eq, R.id.activity_equalizer_top_db));
		assertEquals("-15dB", text(eq, R.id.activity_equalizer_bottom_db));
		assertEquals("NORMAL", text(eq, R.id.activity_equalizer_preset_textview));
		assertEquals("30", text(eq, R.id.label_1));
		assertEquals("1K", text(eq, R.id.label_4));
		assertEquals("7K", text(eq, R.id.label_5));
		VerticalSeekBar first = (VerticalSeekBar) eq.findViewById(R.id.band_1);
		assertEquals(1500, first.getProgress());

		// drag the first band to its top
		assertTrue(first.getHeight() > 0);
		// The drag starts mid-track and moves to y 0, which is above the top of the track, so
		// progress clamps to max 3000, level 1500 mB.
		touch(first, MotionEvent.ACTION_DOWN, first.getHeight() / 2f);
		touch(first, MotionEvent.ACTION_MOVE, 0);
		touch(first, MotionEvent.ACTION_UP, 0);
		assertEquals(3000, first.getProgress());
		assertEquals(1500, service.mEqualizer.getBandLevel((short) 0));
		assertEquals("USER", text(eq, R.id.activity_equalizer_preset_textview));
		// 2 is one past the two presets, which is the index that MusicService.onCreate treats as
		// the user preset.
		assertEquals(2, Global.mLastPresetUsed);
		assertEquals(2, prefs("MyEqualizer").getInt("lastPreset", -1));
		assertEquals(1500, prefs("MyPreset").getInt("0", 0));
		// after a restart the service applies the user preset
		assertEquals(1500, Robolectric.setupService(MusicService.class).mEqualizer.getBandLevel((short) 0));
	}

	@Test
	public void aDeviceWithEightBandsTakesADragOnTheEighth() {
		// With eight bands the screen must lay out and save an eighth slider, stored under key
		// "7".
		DeviceEffects.bands = 8;
		ActivityEqualizer eq = openEqualizer();
		VerticalSeekBar eighth = (VerticalSeekBar) eq.findViewById(R.id.band_8);
		touch(eighth, MotionEvent.ACTION_DOWN, eighth.getHeight() / 2f);
		touch(eighth, MotionEvent.ACTION_MOVE, 0);
		touch(eighth, MotionEvent.ACTION_UP, 0);
		assertEquals(1500, service.mEqualizer.getBandLevel((short) 7));
		assertEquals(1500, prefs("MyPreset").getInt("7", 0));
	}

	@Test
	public void aChosenPresetMovesTheBandsAndIsKept() {
		ActivityEqualizer eq = openEqualizer();
		eq.findViewById(R.id.activity_equalizer_preset_ref).performClick();
		ListView presets = (ListView) latestDialog().findViewById(android.R.id.list);
		// Two built-in presets plus the USER row.
		assertEquals(3, presets.getAdapter().getCount());
		assertEquals("USER", text(presets.getAdapter().getView(2, null, presets), R.id.preset_row_title));
		// Position 1 is ROCK. Choosing it makes DeviceEffects store its levels, so band 1 reads
		// 500 + 1500 = 2000 and band 3 reads −100 + 1500 = 1400.
		presets.performItemClick(null, 1, 1);
		assertEquals("ROCK", text(eq, R.id.activity_equalizer_preset_textview));
		assertEquals(2000, ((VerticalSeekBar) eq.findViewById(R.id.band_1)).getProgress());
		assertEquals(1400, ((VerticalSeekBar) eq.findViewById(R.id.band_3)).getProgress());
		assertEquals(1, Global.mLastPresetUsed);
		assertEquals(1, prefs("MyEqualizer").getInt("lastPreset", -1));

		ActivityEqualizer again = openEqualizer();
		// Opening the screen again shows the last preset chosen, not the levels of the one before.
		assertEquals("ROCK", text(again, R.id.activity_equalizer_preset_textview));
		// after a restart the service plays with it before the screen opens
		MusicService next = Robolectric.setupService(MusicService.class);
		assertEquals(500, next.mEqualizer.getBandLevel((short) 0));
		assertEquals(-100, next.mEqualizer.getBandLevel((short) 2));
	}

	@Test
	public void bassAndThreeDStrengthsAreSetSavedAndAppliedAgain() {
		ActivityEqualizer eq = openEqualizer();
		SeekBar bass = (SeekBar) eq.findViewById(R.id.activity_equalizer_bass_seekbar);
		// The listener from the bass bar is also used for the 3D bar, so one listener handles both
		// and tells them apart by the bar it is given.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bass).getOnSeekBarChangeListener();
		l.onStartTrackingTouch(bass);
		bass.setProgress(600);
		l.onStopTrackingTouch(bass);
		SeekBar threeD = (SeekBar) eq.findViewById(R.id.activity_equalizer_3d_seekbar);
		l.onStartTrackingTouch(threeD);
		threeD.setProgress(300);
		l.onStopTrackingTouch(threeD);
		assertEquals(600, service.mBassBoost.getRoundedStrength());
		assertEquals(300, service.mVirtualizer.getRoundedStrength());
		assertEquals(600, prefs("MyAudioEffects").getInt("bassBoost", 0));
		assertEquals(300, prefs("MyAudioEffects").getInt("virtualizer", 0));

		MusicService next = Robolectric.setupService(MusicService.class);
		assertEquals(600, next.getBassStrength());
		assertEquals(300, next.getVirtualizerStrength());
	}

	@Test
	public void headsetPlugTurnsTheEffectsOnAndOff() {
		ActivityEqualizer eq = openEqualizer();
		// Headset plug state 0 is unplugged and 1 is plugged. idle lets the broadcast reach its
		// receivers before the checks.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		idle();
		assertFalse(Global.mSoundEffectsEnabled);
		assertFalse(service.mBassBoost.getEnabled());
		assertFalse(service.mVirtualizer.getEnabled());
		assertFalse(eq.findViewById(R.id.activity_equalizer_bass_seekbar).isEnabled());
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();
		assertTrue(Global.mSoundEffectsEnabled);
		assertTrue(service.mBassBoost.getEnabled());
		assertTrue(eq.findViewById(R.id.activity_equalizer_3d_textview).isEnabled());
	}
}
