/*
 * Checks the home-screen widgets and the settings page, using Robolectric's ShadowAppWidgetManager
 * reached through launcher. Widgets are created before playback starts, and each tap clicks a
 * widget view and idles so the broadcast it sends is handled. After each tap the view is fetched
 * again from the manager to see the redrawn widget. The last tests check that settings rows start
 * their screens and that screens behind the licence close when Global.isPlaybackOn is false.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.gallenix.nine.music.player.activities.ActivityAbout;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityEqualizer;
import com.gallenix.nine.music.player.activities.ActivityHelp;
import com.gallenix.nine.music.player.activities.ActivitySplash;
import com.gallenix.nine.music.player.activities.ActivityTwitter;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.widgets.LargeAppWidgetProvider;
import com.gallenix.nine.music.player.widgets.SmallAppWidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

public class WidgetsAndSettingsTest extends HostTestCase {

	private ShadowAppWidgetManager launcher() {
		return shadowOf(AppWidgetManager.getInstance(app));
	}

	/**
	 * Seeds Alpha and Bravo, both by Ann on album First. Starts Alpha from group 0 of page 1 and
	 * returns the now-playing controller so tests can pause it at the end.
	 */
	private ActivityController<ActivityCurrentTrack> playFirstSong() {
		addSong("Alpha", "Ann", "First", 2001, 1, 185000);
		addSong("Bravo", "Ann", "First", 2001, 2, 60000);
		openHome();
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 0, 0);
		return openStarted(homeController.get(), ActivityCurrentTrack.class);
	}

	/** taps a widget button and lets the broadcast it sends arrive */
	private static void tap(View widget, int id) {
		widget.findViewById(id).performClick();
		idle();
	}

	@Test
	public void smallWidgetShowsTheSongAndDrivesPlayback() {
		int id = launcher().createWidget(SmallAppWidgetProvider.class, R.layout.small_widget_layout);
		// With nothing played yet, the small widget shows its idle title.
		assertEquals("No Song Playing.", text(launcher().getViewFor(id), R.id.small_widget_title));

		ActivityController<ActivityCurrentTrack> c = playFirstSong();
		View widget = launcher().getViewFor(id);
		assertEquals("ALPHA", text(widget, R.id.small_widget_title).toUpperCase());
		assertEquals("Ann", text(widget, R.id.small_widget_artist));

		// The first play tap pauses the song playFirstSong started, and the next one resumes it.
		tap(widget, R.id.small_widget_play);
		assertTrue(Global.mIsPaused);
		tap(launcher().getViewFor(id), R.id.small_widget_play);
		assertTrue(service.isPlaying());
		// Next and previous step through the two seeded songs in title order, Alpha to Bravo and
		// back.
		tap(launcher().getViewFor(id), R.id.small_widget_next);
		assertEquals("Bravo", text(launcher().getViewFor(id), R.id.small_widget_title));
		tap(launcher().getViewFor(id), R.id.small_widget_previous);
		assertEquals("Alpha", text(launcher().getViewFor(id), R.id.small_widget_title));

		// the text opens the now-playing screen
		tap(launcher().getViewFor(id), R.id.small_widget_text_layout);
		assertEquals(ActivityCurrentTrack.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Stopping from the service side returns the widget to its idle title.
		service.onStopSongCommand();
		assertEquals("No Song Playing.", text(launcher().getViewFor(id), R.id.small_widget_title));
		c.pause();

		// without the home screen, play opens the app from its start
		Global.mIsHomeRunning = false;
		// With Global.mIsHomeRunning false, the play tap starts ActivitySplash instead of toggling
		// playback.
		tap(launcher().getViewFor(id), R.id.small_widget_play);
		assertEquals(ActivitySplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void largeWidgetShowsSongAlbumYearAndPlayState() {
		int id = launcher().createWidget(LargeAppWidgetProvider.class, R.layout.large_widget_layout);
		ActivityController<ActivityCurrentTrack> c = playFirstSong();
		View widget = launcher().getViewFor(id);
		assertEquals("Alpha", text(widget, R.id.large_widget_title));
		assertEquals("Ann", text(widget, R.id.large_widget_artist));
		assertEquals("First", text(widget, R.id.large_widget_album));
		assertEquals("2001", text(widget, R.id.large_widget_year));
		tap(widget, R.id.large_widget_play);
		assertTrue(Global.mIsPaused);
		tap(launcher().getViewFor(id), R.id.large_widget_next);
		assertEquals("Bravo", text(launcher().getViewFor(id), R.id.large_widget_title));
		c.pause();
	}

	@Test
	public void theTwitterSwitchRedrawsBothWidgets() {
		int small = launcher().createWidget(SmallAppWidgetProvider.class, R.layout.small_widget_layout);
		int large = launcher().createWidget(LargeAppWidgetProvider.class, R.layout.large_widget_layout);
		// Both providers are registered as installed before the switch is pressed, and the test
		// then expects each widget to show the auto-on icon.
		for (String[] p : new String[][] { { SmallAppWidgetProvider.class.getName(), "99M Small" },
				{ LargeAppWidgetProvider.class.getName(), "99M Large" } }) {
			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
			info.provider = new ComponentName(app, p[0]);
			info.label = p[1];
			launcher().addInstalledProvider(info);
		}
		ImageView twitterIcon = (ImageView) launcher().getViewFor(small).findViewById(R.id.small_widget_twitter);
		// getCreatedFromResId tells which selector drawable the icon was built from.
		assertEquals(R.drawable.small_widget_twitter_auto_off_selector, shadowOf(twitterIcon.getDrawable()).getCreatedFromResId());

		openHome();
		page(5).findViewById(R.id.settings_twitter).performClick();
		ActivityTwitter twitter = openStarted(homeController.get(), ActivityTwitter.class).get();
		// Calls the switch handler directly with the on-off view, as a click on that view would.
		twitter.onTwitterOnOffPressed(twitter.findViewById(R.id.activity_twitter_on_off_imageview));
		assertEquals(R.drawable.small_widget_twitter_auto_on_selector, shadowOf(((ImageView) launcher().getViewFor(small)
				.findViewById(R.id.small_widget_twitter)).getDrawable()).getCreatedFromResId());
		// The large widget's Twitter icon uses the same small_widget selector.
		assertEquals(R.drawable.small_widget_twitter_auto_on_selector, shadowOf(((ImageView) launcher().getViewFor(large)
				.findViewById(R.id.large_widget_twitter)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void settingsRowsOpenTheirScreens() {
		openHome();
		View settings = page(5);
		// Equalizer and Twitter are checked only for which activity was started, while help and
		// about are built and inspected.
		settings.findViewById(R.id.settings_equalizer).performClick();
		assertEquals(ActivityEqualizer.class.getName(), shadowOf(homeController.get()).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.settings_twitter).performClick();
		assertEquals(ActivityTwitter.class.getName(), shadowOf(homeController.get()).getNextStartedActivity().getComponent().getClassName());

		settings.findViewById(R.id.settings_help).performClick();
		ActivityHelp help = openStarted(homeController.get(), ActivityHelp.class).get();
		// More than 20 characters shows the help text was filled in rather than left empty.
		assertTrue(text(help, R.id.activity_help_basics_textview).length() > 20);
		settings.findViewById(R.id.settings_about).performClick();
		ActivityAbout about = openStarted(homeController.get(), ActivityAbout.class).get();
		about.findViewById(R.id.activity_about_facebook_label).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertTrue(link.getDataString().startsWith("http"));
	}

	@Test
	public void screensBehindTheLicenceCloseWithoutIt() {
		startMusicService();
		// Every screen in the loop is built with playback off and must finish itself and show the
		// not_allowed toast.
		Global.isPlaybackOn = false;
		for (Class<? extends android.app.Activity> screen : new Class[] { ActivityHelp.class, ActivityAbout.class,
				ActivityTwitter.class, ActivityEqualizer.class, ActivityCurrentTrack.class }) {
			// ActivityCurrentTrack is given a fresh Playlist so that a missing playlist is not
			// what closes it.
			if (screen == ActivityCurrentTrack.class) {
				Global.mCurrentPlaylist = new com.gallenix.nine.music.player.utils.Playlist(app);
			}
			android.app.Activity a = Robolectric.buildActivity(screen).setup().get();
			// The class name is the failure message, so a failing run names the screen that stayed
			// open.
			assertTrue(screen.getSimpleName(), a.isFinishing());
			assertEquals(app.getString(R.string.not_allowed), ShadowToast.getTextOfLatestToast());
		}
	}
}
