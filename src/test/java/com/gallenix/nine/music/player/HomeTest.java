/*
 * Robolectric tests of the home screen's six pages: playlists, songs, albums, artists, genres and
 * settings. Each test adds songs, genres and playlists to the test media store through
 * HostTestCase helpers, then opens the home screen. The tests read header text, group titles and
 * row views straight from each page's adapter. They check the grouping by first letter, the summed
 * header totals, the tab strip's sync with the pager, the empty-library case, and the reload after
 * a media scan.
 */
package com.gallenix.nine.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.global.Global;

import org.junit.Test;

public class HomeTest extends HostTestCase {

	private ActivityHome home;

	/**
	 * Four songs totalling 570000 ms across three albums and two artists. Genres are Rock (two
	 * songs) and Pop (one song); playlists are Mix (two songs) and Empty.
	 */
	private void seedLibrary() {
		long a = addSong("Alpha", "Ann", "First", 2001, 1, 185000);
		long b = addSong("Bravo", "Ann", "First", 2001, 2, 60000);
		long c = addSong("9 Lives", "Ann", "Second", 2005, 1, 125000);
		long d = addSong("Charlie", "Bob", "Third", 1999, 1, 200000);
		addGenre("Rock", a, d);
		addGenre("Pop", c);
		addPlaylist("Mix", b, c);
		addPlaylist("Empty");
	}

	private static ExpandableListView groupedList(View page) {
		return (ExpandableListView) page.findViewById(android.R.id.list);
	}

	private static String group(ExpandableListView list, int g, int titleId) {
		// The group and child helpers build views straight from the adapter, so they work whether
		// or not the list has laid out its rows.
		return text(list.getExpandableListAdapter().getGroupView(g, true, null, list), titleId);
	}

	private static View child(ExpandableListView list, int g, int c) {
		return list.getExpandableListAdapter().getChildView(g, c, false, null, list);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void songsTabGroupsSongsByFirstLetterWithArtistAndDuration() {
		seedLibrary();
		home = openHome();
		View songs = page(1);
		// 570000 ms is 9.5 minutes, which the header shows as 9 MIN.
		assertEquals("4 SONGS 9 MIN 4 MB ", text(songs, R.id.header_textview));
		ExpandableListView list = groupedList(songs);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(4, adapter.getGroupCount());
		// A title starting with a digit goes under "#", which comes before the letters; the four
		// songs make groups #, A, B and C.
		assertEquals("#", group(list, 0, R.id.artist_row_header_title));
		assertEquals("A", group(list, 1, R.id.artist_row_header_title));
		assertEquals("C", group(list, 3, R.id.artist_row_header_title));
		View alpha = child(list, 1, 0);
		assertEquals("ALPHA", text(alpha, R.id.song_row_title));
		assertEquals("ANN", text(alpha, R.id.song_row_artist));
		// 185000 ms is 3 minutes 5 seconds.
		assertEquals("3:05", text(alpha, R.id.song_row_duration));
		assertEquals("9 LIVES", text(child(list, 0, 0), R.id.song_row_title));
		// every group stays open
		assertTrue(list.isGroupExpanded(3));
	}

	@Test
	public void anUntitledSongIsListedUnderUAndTheHeaderRoundsToTheNextDay() {
		// 47 hours is about 1.96 days, shown as 2.0 DAYS; the empty title is listed as UNKNOWN
		// under U.
		addSong("", "Ann", "First", 2001, 1, 47 * 3600000L);
		home = openHome();
		assertEquals("1 SONG 2.0 DAYS 1 MB ", text(page(1), R.id.header_textview));
		ExpandableListView list = groupedList(page(1));
		assertEquals("U", group(list, 0, R.id.artist_row_header_title));
		assertEquals("UNKNOWN", text(child(list, 0, 0), R.id.song_row_title));
	}

	@Test
	public void albumsArtistsAndGenresTabsGroupTheLibrary() {
		seedLibrary();
		home = openHome();

		ExpandableListView albums = groupedList(page(2));
		assertEquals("3 ALBUMS 9 MIN 4 MB ", text(page(2), R.id.header_textview));
		// Albums First, Second and Third make groups F, S and T; First is by Ann.
		assertEquals("F", group(albums, 0, R.id.artist_row_header_title));
		View first = child(albums, 0, 0);
		assertEquals("FIRST", text(first, R.id.album_row_title));
		assertEquals("ANN", text(first, R.id.album_row_artist));
		assertEquals(3, albums.getExpandableListAdapter().getGroupCount());

		ExpandableListView artists = groupedList(page(3));
		assertEquals("2 ARTISTS 9 MIN 4 MB ", text(page(3), R.id.header_textview));
		View ann = child(artists, 0, 0);
		assertEquals("ANN", text(ann, R.id.artist_row_body_name));
		// Ann has two albums, First and Second, with three songs in all.
		assertEquals("2 ALBUMS  3 SONGS", text(ann, R.id.artist_row_body_data));
		assertEquals("B", group(artists, 1, R.id.artist_row_header_title));

		ListView genres = (ListView) page(4).findViewById(android.R.id.list);
		assertEquals(2, genres.getAdapter().getCount());
		// Pop is listed before Rock, and Rock's row counts its two songs.
		assertEquals("POP", text(row(genres, 0), R.id.genre_row_title));
		assertEquals("2 SONGS", text(row(genres, 1), R.id.genre_row_total_songs));
		assertTrue(text(page(4), R.id.header_textview).startsWith("2 GENRES "));
	}

	@Test
	public void playlistsTabListsPlaylistsAfterTheAddRow() {
		seedLibrary();
		home = openHome();
		ListView list = (ListView) page(0).findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		// The add row comes first, then Empty and Mix, so the count is one more than the number of
		// playlists.
		assertEquals(3, adapter.getCount());
		assertTrue(row(list, 0).findViewById(R.id.row_add_textview) != null);
		assertEquals("EMPTY", text(row(list, 1), R.id.playlist_row_title));
		assertEquals("0 SONGS", text(row(list, 1), R.id.playlist_row_total_songs));
		assertEquals("MIX", text(row(list, 2), R.id.playlist_row_title));
		assertEquals("2 SONGS", text(row(list, 2), R.id.playlist_row_total_songs));
		assertTrue(text(page(0), R.id.header_textview).startsWith("2 PLAYLISTS "));
	}

	@Test
	public void tabStripAndSectionPagerFollowEachOther() {
		seedLibrary();
		home = openHome();
		ViewPager pager = (ViewPager) home.findViewById(R.id.sectionPager);
		assertTrue(home.findViewById(R.id.playlist_middle_imageview).isSelected());

		home.findViewById(R.id.albums_imageview).performClick();
		// Page indexes used here and in page(): 0 playlists, 1 songs, 2 albums, 3 artists, 4
		// genres, 5 settings.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(home.findViewById(R.id.albums_middle_imageview).isSelected());
		assertFalse(home.findViewById(R.id.playlist_middle_imageview).isSelected());

		pager.setCurrentItem(5);
		assertTrue(home.findViewById(R.id.settings_imageview).isSelected());
		View settings = page(5);
		assertEquals("SETTINGS", text(settings, R.id.header_textview));
		assertEquals("EQUALIZER", text(settings.findViewById(R.id.settings_equalizer), R.id.settings_row_title));
		assertEquals("TWITTER", text(settings.findViewById(R.id.settings_twitter), R.id.settings_row_title));
		assertEquals("HELP", text(settings.findViewById(R.id.settings_help), R.id.settings_row_title));
		assertEquals("ABOUT", text(settings.findViewById(R.id.settings_about), R.id.settings_row_title));
	}

	@Test
	public void emptyLibraryShowsEmptyTabsAndNoTrackRow() {
		home = openHome();
		assertEquals("0 SONGS 0 MIN 0 MB ", text(page(1), R.id.header_textview));
		assertEquals(0, groupedList(page(1)).getExpandableListAdapter().getGroupCount());
		// With no playlists only the add row remains.
		assertEquals(1, ((ListView) page(0).findViewById(android.R.id.list)).getAdapter().getCount());
		// Nothing is playing, so the bottom track row has height 0.
		assertEquals(0, home.findViewById(R.id.pagerBottom).getLayoutParams().height);
		assertEquals(-1, Global.mCurrentSongID);
	}


	@Test
	public void finishedMediaScanReloadsTheTabs() {
		seedLibrary();
		home = openHome();
		addSong("Delta", "Dan", "Fourth", 2010, 1, 90000);
		// The new song by Dan adds a D group and a third artist. The reload must also clear the
		// outdated flag that MusicService sets when a scan finishes.
		finishMediaScan();
		assertTrue(text(page(1), R.id.header_textview).startsWith("5 SONGS "));
		assertEquals(5, groupedList(page(1)).getExpandableListAdapter().getGroupCount());
		assertTrue(text(page(3), R.id.header_textview).startsWith("3 ARTISTS "));
		assertFalse(Global.isMediaStoreOutdated);
	}
}
