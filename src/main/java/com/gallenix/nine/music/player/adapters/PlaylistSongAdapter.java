/*
 * Shows the songs of a playlist from a MediaStore cursor that has both media columns and the
 * playlist-member AUDIO_ID column, and marks the song whose ID matches Global.mCurrentSongID.
 * getView and each public getter move the one shared cursor to the requested position before
 * reading, so none depends on where an earlier call left it. Callers swap in a new cursor through
 * notifyDataSetChanged(Cursor), which closes the old one first.
 */
package com.gallenix.nine.music.player.adapters;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;

public class PlaylistSongAdapter extends BaseAdapter{
	
	LayoutInflater mInflater;
	/**
	 * Owned by the adapter once passed in: notifyDataSetChanged(Cursor) closes it when it is
	 * replaced.
	 */
	private Cursor mMediaStoreSongsCursor;
	
	private class ViewHolder{
		public TextView songTitle;
		public TextView songArtist;
		public TextView songDuration;
		public ImageView songPlaying;
	}

	public PlaylistSongAdapter(LayoutInflater inflater, Cursor songsCursor) {
		mInflater = inflater;
		mMediaStoreSongsCursor = songsCursor;
	}

	@Override
	public int getCount() {
		return mMediaStoreSongsCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Items are plain positions; song details are read through the getters below.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Returns the member's AUDIO_ID, the song's media ID, so a click on a row yields the song
		// rather than its row position.
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
	}
	
	public String getSongTitle(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		// Null or "<unknown>" in any case becomes UNKNOWN, and the result is upper-cased, e.g.
		// "Intro" gives "INTRO".
		if ( songTitle == null || ( songTitle.equalsIgnoreCase("<unknown>") ) ) {
			songTitle = "UNKNOWN";
		}
		return songTitle.toUpperCase();
	}
	
	public String getSongArtist(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songArtist = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		if ( songArtist == null || ( songArtist.equalsIgnoreCase("<unknown>") ) ) {
			songArtist = "UNKNOWN";
		} 
		return songArtist.toUpperCase();
	}
	
	/**
	 * Returns the raw ARTIST_ID column, with no UNKNOWN substitution.
	 */
	public long getSongArtistID(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
	}
	
	public String getSongAlbum(int position) {
		mMediaStoreSongsCursor.moveToPosition(position); 
		String songAlbum = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		if ( songAlbum == null || ( songAlbum.equalsIgnoreCase("<unknown>") ) ) {
			songAlbum = "UNKNOWN";
		} 
		return songAlbum.toUpperCase();
	}
	
	public long getSongAlbumID(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// New rows inflate their views and cache them in a holder tag; recycled rows reuse that
		// holder.
		if ( convertView == null ) {
			convertView = mInflater.inflate(R.layout.row_song, parent, false);
			
			holder = new ViewHolder();
			holder.songTitle = (TextView) convertView.findViewById(R.id.song_row_title);
			holder.songTitle.setTypeface(Global.mTypeFace);
			holder.songArtist = (TextView) convertView.findViewById(R.id.song_row_artist);
			holder.songArtist.setTypeface(Global.mTypeFace);
			holder.songDuration = (TextView) convertView.findViewById(R.id.song_row_duration);
			holder.songDuration.setTypeface(Global.mTypeFace);
			holder.songPlaying = (ImageView) convertView.findViewById(R.id.song_row_playing_imageview);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		

		// Moved again here because the getters may have left the cursor on another row.
		mMediaStoreSongsCursor.moveToPosition(position);
		
		// title
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		if ( songTitle == null ) {
			songTitle = "UNKNOWN";
		} else if ( songTitle.equalsIgnoreCase("<unknown>") ) {
			songTitle = "UNKNOWN";
		}
        holder.songTitle.setText(songTitle.toUpperCase());
        
        // artist
        String songArtist = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		if ( songArtist == null ) {
			songArtist = "UNKNOWN";
		} else if ( songArtist.equalsIgnoreCase("<unknown>") ) {
			songArtist = "UNKNOWN";
		}
        holder.songArtist.setText(songArtist.toUpperCase());
        
        // duration
        holder.songDuration.setText(Converter.durationToString(mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
        
        // playing
    	if ( holder.songPlaying.getDrawable() != null ) {
    		// A recycled row may still show the playing indicator, so its drawable callback is
    		// detached and the image cleared before the check is made afresh.
    		holder.songPlaying.getDrawable().setCallback(null);
    		holder.songPlaying.setImageDrawable(null);
    	}
    
		// The current song is matched by AUDIO_ID, so the indicator follows the media song rather
		// than the playlist row.
		long songID = mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
        if ( songID == Global.mCurrentSongID ) {
        	holder.songPlaying.setImageResource(R.drawable.indicator_song_playing);
        }
        
		return convertView;
	}
	
	/**
	 * Overloads the framework method. The old cursor is closed before the new one is stored, so
	 * callers must not use it afterwards, and super.notifyDataSetChanged then makes the list
	 * re-read its rows from the new cursor.
	 */
	public void notifyDataSetChanged(Cursor songCursor) {
		mMediaStoreSongsCursor.close();
		mMediaStoreSongsCursor = songCursor;
		
		super.notifyDataSetChanged();
	}

}
