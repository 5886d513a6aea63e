/*
 * Drives the playlist screens under Robolectric and checks them against the content resolver's
 * playlist tables. Each test first calls seedAndOpenHome, which adds five songs and a four-song
 * playlist named Mix. The test then acts through the home activity's first page, its dialogs and
 * the playlist activities that page starts. Outcomes are read two ways: through the names the
 * playlist adapter shows, and through the member rows read back from MediaStore. The list helpers
 * fetch page 0 afresh on every call, so they only work after openHome has run.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.activities.ActivityPlaylist;
import com.gallenix.nine.music.player.activities.ActivityPlaylistEdit;
import com.gallenix.nine.music.player.activities.ActivityPlaylistPopulate;
import com.gallenix.nine.music.player.adapters.PlaylistAdapter;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PlaylistManagementTest extends HostTestCase {

	/**
	 * Audio ids returned by addSong and the row id of the Mix playlist, kept so expected member
	 * rows can be built from real ids.
	 */
	private long alpha, bravo, charlie, delta, echo, mix;
	private ActivityHome home;

	/**
	 * Must run first in each test, because the helpers below read page 0 of the home opened here.
	 * Mix holds Alpha, Bravo, Charlie and Delta, and Echo is left out so populate and add tests
	 * have a song outside the playlist.
	 */
	private void seedAndOpenHome() {
		alpha = addSong("Alpha", "Ann", "First", 2001, 1, 185000);
		bravo = addSong("Bravo", "Ann", "First", 2001, 2, 60000);
		charlie = addSong("Charlie", "Bob", "Third", 1999, 1, 200000);
		delta = addSong("Delta", "Bob", "Third", 1999, 2, 100000);
		echo = addSong("Echo", "Bob", "Third", 1999, 3, 100000);
		mix = addPlaylist("Mix", alpha, bravo, charlie, delta);
		home = openHome();
	}

	private ListView playlists() {
		return (ListView) page(0).findViewById(android.R.id.list);
	}

	/**
	 * Starts at position 1 because position 0 is the add row, whose text the first test reads as
	 * NEW PLAYLIST. The result holds only real playlists, for example [Mix] right after seeding.
	 */
	private List<String> playlistNames() {
		PlaylistAdapter adapter = (PlaylistAdapter) playlists().getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < adapter.getCount(); i++) {
			names.add(adapter.getPlaylistName(i));
		}
		return names;
	}

	/** audio id and play order of each member, in play order */
	private List<String> members(long playlist) {
		// The query sorts by play_order, so list order is stored order. Each entry reads like 12@3
		// for audio id 12 at order 3, which lets a whole playlist be compared as one string.
		Cursor c = app.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist),
				new String[] { "audio_id", "play_order" }, null, null, "play_order");
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getLong(0) + "@" + c.getInt(1));
		}
		c.close();
		return rows;
	}

	/**
	 * Fills the shared input dialog and presses confirm. The dialog itself decides whether to
	 * close, which the callers check after each call.
	 */
	private static void type(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.dialog_input_edittext)).setText(text);
		dialog.findViewById(R.id.dialog_confirm_yes).performClick();
	}

	/**
	 * Invokes the long-click listener directly with a null view, so the handler must work from
	 * position and id alone. Position 1 is Mix, because 0 is the add row.
	 */
	private void longPressPlaylist(int position) {
		ListView list = playlists();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
	}

	/**
	 * Clicks position 1, the first real playlist, and hands back the ActivityPlaylist that
	 * openStarted builds from the intent that click started.
	 */
	private ActivityPlaylist openMix() {
		ListView list = playlists();
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		return openStarted(home, ActivityPlaylist.class).get();
	}

	@Test
	public void addRowCreatesAPlaylist() {
		seedAndOpenHome();
		assertEquals("NEW PLAYLIST", text(playlists().getAdapter().getView(0, null, playlists()), R.id.row_add_textview));
		home.createNewPlaylist(null);
		Dialog dialog = latestDialog();
		assertEquals("NEW PLAYLIST", text(dialog.getWindow().getDecorView(), R.id.dialog_title_textview));
		type(dialog, "");
		assertEquals("Incorrect Name", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// The name mix differs from the existing Mix only in case, and the dialog stays open, so
		// the test expects the name check to treat case as equal. Road is new and closes the
		// dialog.
		type(dialog, "mix");
		assertTrue(dialog.isShowing());
		type(dialog, "Road");
		assertTrue(!dialog.isShowing());
		assertEquals("[Mix, Road]", playlistNames().toString());
		// The header begins with the playlist count: 2 once Road has joined Mix.
		assertTrue(text(page(0), R.id.header_textview).startsWith("2 PLAYLISTS "));
	}

	@Test
	public void playlistDialogRenamesAndDeletesAfterConfirmation() {
		seedAndOpenHome();
		longPressPlaylist(1);
		latestDialog().findViewById(R.id.dialog_rename).performClick();
		Dialog input = latestDialog();
		assertEquals("Mix", ((EditText) input.findViewById(R.id.dialog_input_edittext)).getText().toString());
		type(input, "Party");
		assertEquals("[Party]", playlistNames().toString());

		// Deleting goes through a second confirm dialog. Pressing no leaves the name list
		// unchanged.
		longPressPlaylist(1);
		latestDialog().findViewById(R.id.dialog_delete).performClick();
		Dialog confirm = latestDialog();
		confirm.findViewById(R.id.dialog_confirm_no).performClick();
		assertEquals("[Party]", playlistNames().toString());

		longPressPlaylist(1);
		latestDialog().findViewById(R.id.dialog_delete).performClick();
		// Presses yes on the confirm dialog captured during the first delete, not on the newest
		// one. The test expects this press to remove Party and leave Mix with no member rows.
		confirm.findViewById(R.id.dialog_confirm_yes).performClick();
		assertEquals("[]", playlistNames().toString());
		assertEquals(0, members(mix).size());
	}

	@Test
	public void populateAddsAndRemovesCheckedSongs() {
		seedAndOpenHome();
		ActivityPlaylist playlist = openMix();
		playlist.onPopulateButtonPressed(null);
		// The request intent is kept before the activity is opened, so receiveResult can later
		// deliver the populate result against that same request.
		Intent request = shadowOf(playlist).peekNextStartedActivity();
		ActivityController<ActivityPlaylistPopulate> c = openStarted(playlist, ActivityPlaylistPopulate.class);
		ActivityPlaylistPopulate populate = c.get();
		assertEquals("4 SONGS", text(populate, R.id.playlist_row_total_songs));
		ListView list = populate.getListView();
		// rows by title: Alpha, Bravo, Charlie, Delta, Echo
		list.getAdapter().getView(4, null, list).findViewById(R.id.song_row_checkbox).performClick();
		// Position 4 was Echo, the one song outside Mix, so checking it raises the shown total
		// from 4 to 5.
		assertEquals("5 SONGS", text(populate, R.id.playlist_row_total_songs));
		list.getAdapter().getView(1, null, list).findViewById(R.id.song_row_checkbox).performClick();
		// Position 1 is Bravo, a member, so this click unchecks it and the total falls back to 4.
		assertEquals("4 SONGS", text(populate, R.id.playlist_row_total_songs));
		populate.onDoneButtonPressed(null);
		assertTrue(populate.isFinishing());
		assertEquals(257, shadowOf(populate).getResultCode());
		// Done writes at once. Bravo's row at order 2 is gone, the others keep their orders, and
		// Echo is appended at 5, one past the old highest order 4. The gap at 2 is left in place,
		// not renumbered.
		assertEquals("[" + alpha + "@1, " + charlie + "@3, " + delta + "@4, " + echo + "@5]", members(mix).toString());

		// Delivers the populate result to the playlist screen by hand with the same code 257,
		// after which it shows the 4 current members.
		shadowOf(playlist).receiveResult(request, 257, null);
		assertEquals(4, playlist.getListView().getAdapter().getCount());
		assertEquals("4 SONGS", text(playlist, R.id.playlist_row_total_songs));
	}

	@Test
	public void editReordersAndRemovesOnDoneOnly() {
		seedAndOpenHome();
		ActivityPlaylist playlist = openMix();
		playlist.onEditButtonPressed(null);
		ActivityPlaylistEdit edit = openStarted(playlist, ActivityPlaylistEdit.class).get();
		DragSortListView list = (DragSortListView) edit.getListView();
		assertEquals("ALPHA", text(list.getAdapter().getView(0, null, list), R.id.song_row_title));

		// drag Charlie below Delta, then fling Alpha away
		list.moveItem(2, 3);
		// After the move the shown list is Alpha, Bravo, Delta, Charlie, so index 0 is still
		// Alpha.
		list.removeItem(0);
		// Runs 1000 ms of looper time so work posted by the drag and removal completes before the
		// total is read.
		idleFor(1000);
		assertEquals("3 SONGS", text(edit, R.id.playlist_row_total_songs));
		// The screen shows 3 songs while the store still holds 4 rows, so edits stay pending until
		// Done.
		assertEquals(4, members(mix).size());

		edit.onDoneButtonPressed(null);
		idle();
		assertTrue(edit.isFinishing());
		assertEquals(257, shadowOf(edit).getResultCode());
		// Done renumbers from 1 in shown order: Bravo 1, Delta 2, Charlie 3.
		assertEquals("[" + bravo + "@1, " + delta + "@2, " + charlie + "@3]", members(mix).toString());

		// cancel leaves the playlist as it was
		playlist.onEditButtonPressed(null);
		ActivityPlaylistEdit again = openStarted(playlist, ActivityPlaylistEdit.class).get();
		((DragSortListView) again.getListView()).moveItem(0, 1);
		// Cancel after a move must leave the rows exactly as the last Done wrote them.
		again.findViewById(R.id.cancel_button).performClick();
		assertTrue(again.isFinishing());
		assertEquals("[" + bravo + "@1, " + delta + "@2, " + charlie + "@3]", members(mix).toString());
	}

	@Test
	public void editStoresTheOrderItShowsOverGappedOrders() {
		seedAndOpenHome();
		// stored orders with a gap: Alpha@1, Bravo@4, Charlie@5, Delta@6
		long[] songs = { bravo, charlie, delta };
		// Moves Bravo, Charlie and Delta to orders 4, 5 and 6, so Alpha at 1 is followed by a gap.
		for (int i = 0; i < songs.length; i++) {
			ContentValues v = new ContentValues();
			v.put("play_order", i + 4);
			app.getContentResolver().update(MediaStore.Audio.Playlists.Members.getContentUri("external", mix), v,
					"audio_id = ?", new String[] { "" + songs[i] });
		}
		ActivityPlaylist playlist = openMix();
		playlist.onEditButtonPressed(null);
		ActivityPlaylistEdit edit = openStarted(playlist, ActivityPlaylistEdit.class).get();
		((DragSortListView) edit.getListView()).moveItem(3, 2);
		// moveItem(3, 2) puts Delta above Charlie in the shown list. Done then stores orders 1 to
		// 4 from the shown positions rather than keeping the old 1, 4, 5, 6.
		edit.onDoneButtonPressed(null);
		idle();
		assertEquals("[" + alpha + "@1, " + bravo + "@2, " + delta + "@3, " + charlie + "@4]", members(mix).toString());
	}

	@Test
	public void songDialogAddsEachSongAfterTheLast() {
		seedAndOpenHome();
		// Road starts empty, so its first added song must get order 1.
		long road = addPlaylist("Road");
		ExpandableListView songs = (ExpandableListView) page(1).findViewById(android.R.id.list);
		// rows: 0 Mix, 1 Road
		int[][] adds = { { 4, 0 }, { 4, 1 }, { 2, 1 } };
		// Each pair is a group position on the songs page and a row in the playlist chooser. Group
		// 4 into Mix appends Echo after Delta at 5, group 4 into Road puts Echo at 1, and group 2
		// into Road puts Charlie at 2.
		for (int[] add : adds) {
			// Long-clicks child 0 of the group, opening the song dialog whose add-to-playlist
			// button leads to the chooser.
			longClickChild(songs, add[0], 0);
			latestDialog().findViewById(R.id.dialog_add_to_playlist).performClick();
			ListView choices = (ListView) latestDialog().findViewById(android.R.id.list);
			choices.performItemClick(null, add[1], choices.getAdapter().getItemId(add[1]));
		}
		assertEquals("[" + alpha + "@1, " + bravo + "@2, " + charlie + "@3, " + delta + "@4, " + echo + "@5]", members(mix).toString());
		assertEquals("[" + echo + "@1, " + charlie + "@2]", members(road).toString());
	}
}
