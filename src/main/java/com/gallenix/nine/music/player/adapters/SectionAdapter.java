/*
 * Supplies the six top-level pages of a ViewPager: playlists, songs, albums, artists, genres and
 * settings, each chosen by its Const index value. Each fragment is created the first time its
 * position is asked for and then kept in a field. Later calls for that position return the same
 * instance.
 */
package com.gallenix.nine.music.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.gallenix.nine.music.player.fragments.AlbumFragment;
import com.gallenix.nine.music.player.fragments.ArtistFragment;
import com.gallenix.nine.music.player.fragments.GenreFragment;
import com.gallenix.nine.music.player.fragments.PlaylistFragment;
import com.gallenix.nine.music.player.fragments.SettingsFragment;
import com.gallenix.nine.music.player.fragments.SongFragment;
import com.gallenix.nine.music.player.utils.Const;

public class SectionAdapter extends FragmentPagerAdapter{
	
	// Fragments
	private PlaylistFragment mPlaylistFragment;
	private SongFragment mSongFragment;
	private AlbumFragment mAlbumFragment;
	private ArtistFragment mArtistFragment;
	private GenreFragment mGenreFragment;
	private SettingsFragment mSettingsFragment;

	public SectionAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		// Stays null for any position that matches none of the Const indexes below.
		Fragment fragment = null;
		
		switch (position) {
		case Const.PLAYLIST_INDEX:
			// get the playlist fragment or create one
			if (mPlaylistFragment == null) {
				mPlaylistFragment = new PlaylistFragment ();
			}
			fragment = mPlaylistFragment;
			break;

		case Const.SONG_INDEX:
			// get the songs fragment or create one
			if (mSongFragment == null) {
				mSongFragment = new SongFragment ();
			}
			fragment= mSongFragment;
			break;
			
		case Const.ALBUM_INDEX:
			// get the albums fragment or create one
			if (mAlbumFragment == null) {
				mAlbumFragment = new AlbumFragment ();
			}
			fragment= mAlbumFragment;
			break;
			
		case Const.ARTIST_INDEX:
			// get the artists fragment or create one
			if (mArtistFragment == null) {
				mArtistFragment = new ArtistFragment ();
			}
			fragment= mArtistFragment;
			break;			
			
		case Const.GENRE_INDEX:
			// get the genres fragment or create one
			if (mGenreFragment == null) {
				mGenreFragment = new GenreFragment ();
			}
			fragment= mGenreFragment;
			break;
			
		case Const.SETTING_INDEX:
			// get the settings fragment or create one
			if (mSettingsFragment == null) {
				mSettingsFragment = new SettingsFragment ();
			}
			fragment= mSettingsFragment;
			break;				
			
		default:
			fragment= null;
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		// Fixed at six, one page per case handled in getItem; this count and the Const indexes
		// must agree.
		return 6;
	}
}
