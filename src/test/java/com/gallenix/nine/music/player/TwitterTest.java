/*
 * Exercises the Twitter screens end to end against the server from TwitterStandIn.get(), whose
 * statuses list records each posted tweet. startTwitter seeds two songs by Ann on album First and
 * opens home before every test. logIn then plays the browser's part of the login redirect, so
 * later steps run with a connected account. Outcomes are read through SharedPreferences, static
 * Global flags, views and the server's statuses. Most tests start playback by clicking the first
 * song on page 1 and opening the now-playing activity.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivitySplash;
import com.gallenix.nine.music.player.activities.ActivityTweetFromWidget;
import com.gallenix.nine.music.player.activities.ActivityTwitter;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.SmallAppWidgetReceiver;
import com.gallenix.nine.music.player.utils.Const;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterStandIn;

public class TwitterTest extends HostTestCase {

	private TwitterStandIn twitterServer;
	/**
	 * Controller of the Twitter settings screen from the latest openTwitter, kept so tests can
	 * pause, stop and feed it the callback intent.
	 */
	private ActivityController<ActivityTwitter> twitter;

	@Before
	public void startTwitter() throws Exception {
		twitterServer = TwitterStandIn.get();
		addSong("Alpha", "Ann", "First", 2001, 1, 185000);
		addSong("Bravo", "Ann", "First", 2001, 2, 60000);
		openHome();
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private ActivityTwitter openTwitter() {
		// Page 5 is the settings page, and this row starts ActivityTwitter from home.
		page(5).findViewById(R.id.settings_twitter).performClick();
		twitter = openStarted(homeController.get(), ActivityTwitter.class);
		return twitter.get();
	}

	/** logs in through the stand-in, doing the browser's part */
	private ActivityTwitter logIn() throws Exception {
		ActivityTwitter screen = openTwitter();
		screen.findViewById(R.id.activity_twitter_login_layout).performClick();
		// Lets the login request run so the browser intent has been started before it is read.
		idle();
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Paused and stopped as if the browser had come to the front, so the later restart and
		// resume follow the lifecycle a real return would.
		twitter.pause().stop();
		// Fetches the browser URL directly with redirects turned off. The 302 response's Location
		// header, which must begin with Const.CALLBACK_URL, can then be handed to the app as the
		// browser would hand it.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		String back = page.getHeaderField("Location");
		assertTrue(back.startsWith(Const.CALLBACK_URL));
		// Delivers the callback as a new VIEW intent and brings the screen back. The following
		// idle lets the app finish the login before the caller reads its state.
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(back))).restart().resume();
		idle();
		return screen;
	}

	@Test
	public void logInConnectsTheAccount() throws Exception {
		ActivityTwitter screen = logIn();
		assertNotNull(prefs("twitter_oauth").getString("oauth_token", null));
		assertNotNull(prefs("twitter_oauth").getString("oauth_token_secret", null));
		assertEquals("@tester", prefs("MyTwitter").getString("userName", ""));
		assertTrue(Global.isTwitterLogged);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_twitter_logout_layout).getVisibility());
		assertEquals("@tester", text(screen, R.id.activity_twitter_user_name_textivew));
		assertNotNull(((ImageView) screen.findViewById(R.id.activity_twitter_user_imageview)).getDrawable());
		assertTrue(screen.findViewById(R.id.activity_twitter_on_off_imageview).isEnabled());
		assertNull(Global.mUri);
	}

	@Test
	public void logOutDisconnectsTheAccount() throws Exception {
		ActivityTwitter screen = logIn();
		// Turning automatic tweeting on first shows that logout also switches it off.
		screen.findViewById(R.id.activity_twitter_on_off_imageview).performClick();
		assertTrue(Global.isTwitterOn);
		screen.findViewById(R.id.activity_twitter_logout_textview).performClick();
		assertNull(prefs("twitter_oauth").getString("oauth_token", null));
		assertFalse(Global.isTwitterOn);
		assertFalse(Global.isTwitterLogged);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.activity_twitter_login_layout).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.activity_twitter_logout_layout).getVisibility());
		assertNull(((ImageView) screen.findViewById(R.id.activity_twitter_user_imageview)).getDrawable());
		assertFalse(screen.findViewById(R.id.activity_twitter_song_name_checkbox).isEnabled());
		// a new start reads the stored flags
		Robolectric.buildActivity(ActivitySplash.class).setup();
		assertFalse(Global.isTwitterLogged);
		assertFalse(Global.isTwitterOn);
	}

	@Test
	public void settingsAreSavedAndShapeTheManualTweet() throws Exception {
		ActivityTwitter screen = logIn();
		((CheckBox) screen.findViewById(R.id.activity_twitter_album_name_checkbox)).setChecked(false);
		// Each preference is read with a default opposite to the expected value, so a key that was
		// never written fails.
		screen.findViewById(R.id.activity_twitter_on_off_imageview).performClick();
		assertFalse(prefs("MyTwitter").getBoolean("albumName", true));
		assertTrue(prefs("MyTwitter").getBoolean("songName", false));
		assertTrue(prefs("MyTwitter").getBoolean("isTwitterOn", false));
		twitter.pause().stop();

		// the now-playing screen's Twitter button
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 0, 0);
		// Clicking child 0 of group 0 on page 1 starts Alpha, and the now-playing screen's Twitter
		// button then opens the manual tweet dialog.
		ActivityController<ActivityCurrentTrack> c = openStarted(homeController.get(), ActivityCurrentTrack.class);
		int before = twitterServer.statuses().size();
		int tweets = Global.mTotalTweets;
		c.get().findViewById(R.id.current_track_activity_twitter).performClick();
		Dialog dialog = latestDialog();
		// No album part appears because album name was unchecked above. The automatic tweet test,
		// with the setting left alone, includes on First.
		assertEquals("Listening to Alpha by Ann #99M ", ((EditText) dialog.findViewById(R.id.dialog_input_edittext)).getText().toString());
		assertEquals("@tester", text(dialog.getWindow().getDecorView(), R.id.dialog_title_textview));
		dialog.findViewById(R.id.dialog_confirm_yes).performClick();
		idle();
		List<String> statuses = twitterServer.statuses();
		assertEquals("Listening to Alpha by Ann #99M ", statuses.get(statuses.size() - 1));
		assertTrue(statuses.size() > before);
		// Global.mTotalTweets grows with each sent tweet, and the new value is saved as
		// totalTweets.
		assertTrue(Global.mTotalTweets > tweets);
		assertEquals(Global.mTotalTweets, prefs("MyTwitter").getInt("totalTweets", 0));
		assertEquals("Tweet successfull", ShadowToast.getTextOfLatestToast());
		// the press also ran the licence check, which the server refuses
		assertFalse(Global.isPlaybackOn);
		// The refused check closes the now-playing screen after a delay, which 600 ms of looper
		// time covers.
		idleFor(600);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void longPastedTweetIsCutTo140() throws Exception {
		logIn();
		twitter.pause().stop();
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 0, 0);
		ActivityController<ActivityCurrentTrack> c = openStarted(homeController.get(), ActivityCurrentTrack.class);
		c.get().findViewById(R.id.current_track_activity_twitter).performClick();
		Dialog dialog = latestDialog();
		// 200 x characters followed by end, 203 characters in all, so the server should receive
		// only the first 140 x characters.
		String pasted = new String(new char[200]).replace('\0', 'x') + "end";
		((EditText) dialog.findViewById(R.id.dialog_input_edittext)).setText(pasted);
		dialog.findViewById(R.id.dialog_confirm_yes).performClick();
		idle();
		List<String> statuses = twitterServer.statuses();
		assertEquals(pasted.substring(0, 140), statuses.get(statuses.size() - 1));
		c.pause();
	}

	@Test
	public void twitterButtonAsksToLogInFirst() {
		// There is no logIn here, so the button must answer with a toast instead of opening a
		// dialog.
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 0, 0);
		ActivityController<ActivityCurrentTrack> c = openStarted(homeController.get(), ActivityCurrentTrack.class);
		c.get().findViewById(R.id.current_track_activity_twitter).performClick();
		assertEquals("Please log in to Twitter in the settings tab.", ShadowToast.getTextOfLatestToast());
		c.pause();
	}

	@Test
	public void automaticTweetPostsEachNewSongOnce() throws Exception {
		ActivityTwitter screen = logIn();
		// Switches automatic tweeting on, which requires the account from logIn.
		screen.findViewById(R.id.activity_twitter_on_off_imageview).performClick();
		twitter.pause().stop();
		int before = twitterServer.statuses().size();
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 0, 0);
		ActivityController<ActivityCurrentTrack> c = openStarted(homeController.get(), ActivityCurrentTrack.class);
		// The tweet broadcast posts once for the current song. Exactly one new status shows it was
		// not posted twice.
		app.sendBroadcast(new Intent(Const.BROADCAST_COMMAND_TWEET));
		idle();
		List<String> statuses = twitterServer.statuses();
		assertEquals(before + 1, statuses.size());
		assertEquals("Listening to Alpha by Ann on First #99M ", statuses.get(before));
		// Moving to the next song posts Bravo on its own, giving before + 2 statuses with no
		// repeat of Alpha.
		service.onNextCommand();
		idle();
		statuses = twitterServer.statuses();
		assertEquals(before + 2, statuses.size());
		assertEquals("Listening to Bravo by Ann on First #99M ", statuses.get(before + 1));
		c.pause();
	}

	@Test
	public void widgetTweetOpensTheTweetDialog() throws Exception {
		logIn();
		twitter.pause().stop();
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 0, 0);
		ActivityController<ActivityCurrentTrack> c = openStarted(homeController.get(), ActivityCurrentTrack.class);
		c.pause();
		// Calls the receiver directly with the dialog-tweet action. The activity it starts is
		// recorded on the application, so the intent is read from app.
		new SmallAppWidgetReceiver().onReceive(app, new Intent(Const.BROADCAST_COMMAND_DIALOG_TWEET));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityTweetFromWidget.class.getName(), started.getComponent().getClassName());
		ActivityTweetFromWidget widgetTweet = Robolectric.buildActivity(ActivityTweetFromWidget.class, started).setup().get();
		Dialog dialog = latestDialog();
		assertEquals("Listening to Alpha by Ann on First #99M ", ((EditText) dialog.findViewById(R.id.dialog_input_edittext)).getText().toString());
		dialog.findViewById(R.id.dialog_confirm_no).performClick();
		idle();
		assertTrue(widgetTweet.isFinishing());

		// brought back after the process was restarted, with no playlist, it closes
		Global.mCurrentPlaylist = null;
		// Rebuilding from the same intent with no current playlist must finish at once, as there
		// is no song to tweet about.
		assertTrue(Robolectric.buildActivity(ActivityTweetFromWidget.class, started).setup().get().isFinishing());
	}
}
