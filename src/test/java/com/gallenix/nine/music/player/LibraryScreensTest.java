/*
 * Exercises the album, artist, genre and playlist screens and the long-press dialogs of the home
 * tabs against a small seeded library. Each test first runs seedAndOpenHome, which stores four
 * songs, one genre and two playlists through the HostTestCase helpers and opens the home screen.
 * It then taps or long-presses rows, opens the started screen with openStarted and checks the
 * outcome. Play, shuffle and queue actions are checked through the shared Global.mCurrentPlaylist,
 * using queue and current. Playlist edits are checked by reading the members back from the content
 * provider with members.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.gallenix.nine.music.player.activities.ActivityAlbum;
import com.gallenix.nine.music.player.activities.ActivityArtist;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityGenre;
import com.gallenix.nine.music.player.activities.ActivityPlaylist;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LibraryScreensTest extends HostTestCase {

	/**
	 * These are the ids returned by the add helpers, set again by each test's seeding. rock holds
	 * charlie and alpha, mix holds charlie then alpha, and other holds bravo.
	 */
	private long alpha, bravo, lives, charlie, rock, mix, other;

	/**
	 * Songs go in first because the genre and playlists take their ids as members. openHome comes
	 * last so the home screen loads the finished library and idles until its loading is done.
	 */
	private void seedAndOpenHome() {
		alpha = addSong("Alpha", "Ann", "First", 2001, 1, 185000);
		bravo = addSong("Bravo", "Ann", "First", 2001, 2, 60000);
		lives = addSong("9 Lives", "Ann", "Second", 2005, 1, 125000);
		charlie = addSong("Charlie", "Bob", "Third", 1999, 1, 200000);
		rock = addGenre("Rock", charlie, alpha);
		mix = addPlaylist("Mix", charlie, alpha);
		other = addPlaylist("Other", bravo);
		openHome();
	}

	/**
	 * This is only for the detail screens, which are ListActivity subclasses; any other activity
	 * fails the cast.
	 */
	private static ListView list(Activity a) {
		return ((ListActivity) a).getListView();
	}

	/**
	 * This passes a null row view together with the adapter's id for the position, so it suits
	 * only listeners that read the position or the id.
	 */
	private static void tapRow(ListView list, int position) {
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
	}

	/**
	 * This calls the registered long-click listener directly with a null view, so no touch
	 * handling is involved; the row id comes from the adapter, as in tapRow.
	 */
	private static void longPressRow(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
	}

	/** the songs of the current playlist, in play order */
	private static List<Long> queue() {
		// This reads the shared playlist set by a play, shuffle or queue action.
		// Global.mCurrentPlaylist starts null in each test, so calling this before any such action
		// throws.
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < Global.mCurrentPlaylist.getCount(); i++) {
			ids.add(Global.mCurrentPlaylist.getSongID(i));
		}
		return ids;
	}

	/**
	 * This reads the song at the playlist's own current position rather than
	 * Global.mCurrentSongID, so it checks which row the playlist points at.
	 */
	private static long current() {
		return Global.mCurrentPlaylist.getSongID(Global.mCurrentPlaylist.getCurrentSongPosition());
	}

	private void assertOpensNowPlaying(Activity from) {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
		// checked only once and a later call sees the next start.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(ActivityCurrentTrack.class.getName(), started.getComponent().getClassName());
	}

	/** the audio ids of a playlist, in play order, which no two share */
	private List<Long> members(long playlist) {
		Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
				new String[] { "audio_id", "play_order" }, null, null, "play_order");
		List<Long> ids = new ArrayList<Long>();
		// Starting at 0 means the first play_order must be at least 1, which addPlaylist gives.
		// The assertion below fails on any repeated or decreasing play_order.
		int last = 0;
		while (c.moveToNext()) {
			ids.add(c.getLong(0));
			assertTrue(c.getInt(1) > last);
			last = c.getInt(1);
		}
		c.close();
		return ids;
	}

	/**
	 * The ids are boxed so that assertEquals compares them element by element with the lists from
	 * queue and members.
	 */
	private static List<Long> ids(long... ids) {
		List<Long> list = new ArrayList<Long>();
		for (long id : ids) {
			list.add(id);
		}
		return list;
	}

	@Test
	public void albumScreenListsTracksAndPlaysThem() {
		seedAndOpenHome();
		// Child 0 of group 0 in the albums tab is the album First, as the title checked below
		// shows.
		clickChild((ExpandableListView) page(2).findViewById(android.R.id.list), 0, 0);
		ActivityAlbum album = openStarted(homeController.get(), ActivityAlbum.class).get();
		assertEquals("FIRST", text(album, R.id.album_row_title));
		assertEquals("ANN", text(album, R.id.album_row_artist));
		// Worked numbers: Alpha's 185000 ms plus Bravo's 60000 ms is 245000 ms, or 4 min 5 s,
		// which shows as 4 MIN. Two files of 1000000 bytes show as 2 MB. The trailing space is
		// part of the expected text.
		assertEquals("2 SONGS 4 MIN 2 MB ", text(album, R.id.header_textview));
		View first = list(album).getAdapter().getView(0, null, list(album));
		assertEquals("ALPHA", text(first, R.id.simple_song_row_title));
		assertEquals("1", text(first, R.id.simple_song_row_number));

		// Play all queues the album in track order: Alpha (track 1), then Bravo (track 2).
		album.onPlayAllButtonPressed(null);
		assertOpensNowPlaying(album);
		assertEquals(ids(alpha, bravo), queue());
		// Tapping row 1 plays from that row, so the playlist's current position moves to Bravo.
		tapRow(list(album), 1);
		assertOpensNowPlaying(album);
		assertEquals(bravo, current());
		album.onShuffleAllButtonPressed(null);
		assertTrue(Global.mCurrentPlaylist.isShuffled());
		// Shuffling reorders the queue but keeps both songs.
		assertEquals(2, queue().size());
		album.onBackButtonPressed(null);
		assertTrue(album.isFinishing());

		// a number that is all zeros in its last three digits, disc 1 track 0, shows no number
		addSong("Delta", "Dan", "Zulu", 2003, 1000, 60000);
		// The scan broadcast makes the home tabs reload, so the new album Zulu appears.
		finishMediaScan();
		ExpandableListView albums = (ExpandableListView) page(2).findViewById(android.R.id.list);
		// The test expects Zulu in the last group, after First, Second and Third.
		clickChild(albums, albums.getExpandableListAdapter().getGroupCount() - 1, 0);
		ActivityAlbum zulu = openStarted(homeController.get(), ActivityAlbum.class).get();
		assertEquals("", text(list(zulu).getAdapter().getView(0, null, list(zulu)), R.id.simple_song_row_number));
	}

	@Test
	public void artistScreenGroupsSongsByAlbumNewestFirst() {
		seedAndOpenHome();
		clickChild((ExpandableListView) page(3).findViewById(android.R.id.list), 0, 0);
		ActivityArtist artist = openStarted(homeController.get(), ActivityArtist.class).get();
		assertEquals("ANN", text(artist, R.id.artist_row_name));
		ExpandableListView list = artist.getExpandableListView();
		// Ann has two albums, First from 2001 and Second from 2005. Second is group 0 because it
		// is newer.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("SECOND", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.album_row_title));
		assertEquals("2005", text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.album_row_year));

		artist.onPlayAllButtonPressed(null);
		assertOpensNowPlaying(artist);
		// The order is newest album first, then track order within each album: 9 Lives, then Alpha
		// and Bravo from First.
		assertEquals(ids(lives, alpha, bravo), queue());
		// Group 1 is First, and its child 1 is Bravo.
		clickChild(list, 1, 1);
		assertOpensNowPlaying(artist);
		assertEquals(bravo, current());
		artist.onShuffleAllButtonPressed(null);
		assertTrue(Global.mCurrentPlaylist.isShuffled());
		assertEquals(3, queue().size());
	}

	@Test
	public void genreScreenListsItsSongsByTitle() {
		seedAndOpenHome();
		ListView genres = (ListView) page(4).findViewById(android.R.id.list);
		tapRow(genres, 0);
		ActivityGenre genre = openStarted(homeController.get(), ActivityGenre.class).get();
		assertEquals("ROCK", text(genre, R.id.genre_row_name));
		// Rock was built with Charlie before Alpha, yet Alpha is listed first, so the screen
		// orders songs by title.
		assertEquals("ALPHA", text(list(genre).getAdapter().getView(0, null, list(genre)), R.id.song_row_title));

		genre.onPlayAllButtonPressed(null);
		assertOpensNowPlaying(genre);
		assertEquals(ids(alpha, charlie), queue());
		tapRow(list(genre), 1);
		assertEquals(charlie, current());
		genre.onShuffleAllButtonPressed(null);
		assertTrue(Global.mCurrentPlaylist.isShuffled());

		// its songs are deleted: shuffling the listed genre, then the screen after the scan, plays nothing
		app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
		// The tab has not rescanned, so row 0 is still Rock. Shuffling it finds no songs and shows
		// the toast.
		longPressRow((ListView) page(4).findViewById(android.R.id.list), 0);
		latestDialog().findViewById(R.id.dialog_shuffle).performClick();
		assertEquals("Genre is empty.", ShadowToast.getTextOfLatestToast());
		// After the scan, the open genre screen's shuffle also finds no songs.
		finishMediaScan();
		genre.onShuffleAllButtonPressed(null);
		assertEquals("Genre is empty.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playlistScreenPlaysInPlayOrderAndReportsChanges() {
		seedAndOpenHome();
		ListView playlists = (ListView) page(0).findViewById(android.R.id.list);
		// Row 1 of the playlists tab is Mix, as the title below shows; row 2 is Other.
		tapRow(playlists, 1);
		// Peeking leaves the intent queued for openStarted and keeps it so that a result can be
		// handed back at the end.
		Intent request = shadowOf(homeController.get()).peekNextStartedActivity();
		ActivityPlaylist playlist = openStarted(homeController.get(), ActivityPlaylist.class).get();
		assertEquals("MIX", text(playlist, R.id.playlist_row_title));
		// Charlie comes first, following Mix's play order rather than the titles.
		assertEquals("CHARLIE", text(list(playlist).getAdapter().getView(0, null, list(playlist)), R.id.song_row_title));

		playlist.onPlayAllButtonPressed(null);
		assertOpensNowPlaying(playlist);
		assertEquals(ids(charlie, alpha), queue());
		tapRow(list(playlist), 1);
		assertEquals(alpha, current());
		playlist.onShuffleAllButtonPressed(null);
		assertTrue(Global.mCurrentPlaylist.isShuffled());

		// add Bravo from its song dialog; the screen reports the change and the tab shows it
		longPressRow(list(playlist), 0);
		latestDialog().findViewById(R.id.dialog_add_to_playlist).performClick();
		ListView choices = (ListView) latestDialog().findViewById(android.R.id.list);
		// every playlist but this one
		assertEquals(1, choices.getAdapter().getCount());
		// With only Mix and Other in the library, the single choice in row 0 is Other.
		tapRow(choices, 0);
		// Mix is left as it was, and Charlie is appended after Other's existing Bravo.
		assertEquals(ids(charlie, alpha), members(mix));
		assertEquals(ids(bravo, charlie), members(other));
		playlist.onBackButtonPressed(null);
		// Going back after a change returns result code 257 to the caller.
		assertEquals(257, shadowOf(playlist).getResultCode());
		// This hands the result to home as Android would. The idle that follows lets the tab
		// reload, so Other's row counts its two songs.
		shadowOf(homeController.get()).receiveResult(request, 257, null);
		idle();
		assertEquals("2 SONGS", text(playlists.getAdapter().getView(2, null, playlists), R.id.playlist_row_total_songs));
	}

	@Test
	public void songDialogQueuesAddsAndGoesToAlbumOrArtist() {
		seedAndOpenHome();
		clickChild((ExpandableListView) page(2).findViewById(android.R.id.list), 0, 0);
		ActivityAlbum album = openStarted(homeController.get(), ActivityAlbum.class).get();
		// The queue is now Alpha then Bravo, with Alpha current.
		album.onPlayAllButtonPressed(null);

		longPressRow(list(album), 1);
		Dialog dialog = latestDialog();
		// The dialog title is read through the root view of the dialog's content; it names the
		// long-pressed song, Bravo.
		assertEquals("BRAVO", text(dialog.findViewById(R.id.dialog_title_textview).getRootView(), R.id.dialog_title_textview));
		// Play next inserts Bravo right after the current Alpha, even though Bravo is already
		// queued.
		dialog.findViewById(R.id.dialog_play_next).performClick();
		assertEquals(ids(alpha, bravo, bravo), queue());
		longPressRow(list(album), 0);
		// The dialog captured above is clicked again. The Alpha appended at the end shows that the
		// long press on row 0 switched that dialog to Alpha.
		dialog.findViewById(R.id.dialog_queue).performClick();
		assertEquals(ids(alpha, bravo, bravo, alpha), queue());
		longPressRow(list(album), 1);
		dialog.findViewById(R.id.dialog_add_to_playlist).performClick();
		// Row 0 of the choices is Mix, and Bravo is appended after Charlie and Alpha.
		tapRow((ListView) latestDialog().findViewById(android.R.id.list), 0);
		assertEquals(ids(charlie, alpha, bravo), members(mix));
		// a song that is there already is not added twice
		longPressRow(list(album), 1);
		dialog.findViewById(R.id.dialog_add_to_playlist).performClick();
		tapRow((ListView) latestDialog().findViewById(android.R.id.list), 0);
		// Bravo is already in Mix, so the count stays at 3.
		assertEquals(3, members(mix).size());

		longPressRow(list(album), 1);
		dialog.findViewById(R.id.dialog_go_to_artist).performClick();
		Intent artist = shadowOf(album).getNextStartedActivity();
		assertEquals(ActivityArtist.class.getName(), artist.getComponent().getClassName());
		// The artist extra holds the name in capitals, as the screen shows it, while the album
		// extra checked below keeps the stored case.
		assertEquals("ANN", artist.getStringExtra("artistName"));

		// from the SONGS tab: go to album
		ExpandableListView songs = (ExpandableListView) page(1).findViewById(android.R.id.list);
		// Child 0 of group 3 in the songs tab is expected to be Charlie, whose album is Third.
		longClickChild(songs, 3, 0);
		latestDialog().findViewById(R.id.dialog_go_to_album).performClick();
		Intent third = shadowOf(homeController.get()).getNextStartedActivity();
		assertEquals(ActivityAlbum.class.getName(), third.getComponent().getClassName());
		assertEquals("Third", third.getStringExtra("albumName"));
	}

	@Test
	public void nowPlayingArtDialogAddsTheSongAndGoesToItsArtist() {
		seedAndOpenHome();
		// Here child 0 of group 1 is Alpha, as shown below by the song added to Other and by the
		// album First.
		clickChild((ExpandableListView) page(1).findViewById(android.R.id.list), 1, 0);
		ActivityController<ActivityCurrentTrack> c = openStarted(homeController.get(), ActivityCurrentTrack.class);
		ActivityCurrentTrack track = c.get();
		track.findViewById(R.id.current_track_activity_album_art).performLongClick();
		latestDialog().findViewById(R.id.dialog_add_to_playlist).performClick();
		// Row 1 of the choices is Other, which gains Alpha after its Bravo.
		tapRow((ListView) latestDialog().findViewById(android.R.id.list), 1);
		assertEquals(ids(bravo, alpha), members(other));

		track.findViewById(R.id.current_track_activity_album_art).performLongClick();
		latestDialog().findViewById(R.id.dialog_go_to_album).performClick();
		Intent album = shadowOf(track).getNextStartedActivity();
		assertEquals(ActivityAlbum.class.getName(), album.getComponent().getClassName());
		assertEquals("First", album.getStringExtra("albumName"));
		c.pause();
	}

	@Test
	public void groupDialogsPlayShuffleQueueAndAddWholeGroups() {
		seedAndOpenHome();
		ExpandableListView albums = (ExpandableListView) page(2).findViewById(android.R.id.list);
		// The long press on child 0 of group 0 opens the dialog for the whole album First.
		longClickChild(albums, 0, 0);
		Dialog dialog = latestDialog();
		dialog.findViewById(R.id.dialog_play).performClick();
		assertOpensNowPlaying(homeController.get());
		// Play from the group dialog replaces the queue with the album's songs in track order.
		assertEquals(ids(alpha, bravo), queue());
		longClickChild(albums, 0, 0);
		// The same dialog object captured above is clicked again after the second long press.
		dialog.findViewById(R.id.dialog_shuffle).performClick();
		assertTrue(Global.mCurrentPlaylist.isShuffled());

		ExpandableListView artists = (ExpandableListView) page(3).findViewById(android.R.id.list);
		// Group 1 of the artists tab is Bob, whose only song is Charlie.
		longClickChild(artists, 1, 0);
		latestDialog().findViewById(R.id.dialog_queue).performClick();
		// Queuing Bob's one song gives three songs, after the shuffled Alpha and Bravo.
		assertEquals(3, queue().size());
		// shuffled, so somewhere after the current song
		assertTrue(queue().indexOf(charlie) > 0);

		// the whole album goes to a playlist, skipping what is there
		longClickChild(albums, 0, 0);
		dialog.findViewById(R.id.dialog_add_to_playlist).performClick();
		tapRow((ListView) latestDialog().findViewById(android.R.id.list), 0);
		// idle runs any queued background work and the main-thread tasks that are due before the
		// members are read.
		idle();
		assertEquals(ids(charlie, alpha, bravo), members(mix));
		// Alpha was already in Mix and is skipped, so only Bravo is added and the toast counts one
		// song.
		assertEquals("1 song already existed in playlist.", ShadowToast.getTextOfLatestToast());

		ListView genres = (ListView) page(4).findViewById(android.R.id.list);
		longPressRow(genres, 0);
		latestDialog().findViewById(R.id.dialog_play).performClick();
		// The genre screen's play all gave Alpha then Charlie, but this dialog queues Rock as
		// Charlie then Alpha.
		assertEquals(ids(charlie, alpha), queue());

		ListView playlists = (ListView) page(0).findViewById(android.R.id.list);
		longPressRow(playlists, 2);
		latestDialog().findViewById(R.id.dialog_play).performClick();
		// Other, in row 2, holds only Bravo, and play replaces the whole queue with it.
		assertEquals(ids(bravo), queue());
		longPressRow(playlists, 1);
		latestDialog().findViewById(R.id.dialog_queue).performClick();
		// Queue appends Mix, which now holds Charlie, Alpha and Bravo, after the current Bravo.
		assertEquals(ids(bravo, charlie, alpha, bravo), queue());
	}
}
