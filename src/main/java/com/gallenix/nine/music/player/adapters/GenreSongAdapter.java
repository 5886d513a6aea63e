/*
 * Binds rows of a song cursor with the columns "_id", "title", "artist", "artist_id", "album",
 * "album_id" and "duration", and gives getters for the same fields by position. Every getter and
 * getView moves the one shared cursor to the requested position before reading, so the cursor
 * stays wherever the last call left it. Text fields turn null or "<unknown>" into "UNKNOWN" and
 * are upper-cased. The row whose "_id" equals Global.mCurrentSongID shows a playing icon.
 */
package com.gallenix.nine.music.player.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;

public class GenreSongAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	/**
	 * Held by reference and not closed here; its count is the number of rows.
	 */
	private Cursor mMediaStoreSongsCursor;
	
	public GenreSongAdapter(LayoutInflater inflater, Cursor songsCursor) {
		mInflater = inflater;
		mMediaStoreSongsCursor = songsCursor;
	}
	
	private class ViewHolder {
		
		public ImageView songPlaying;
		public TextView songTitle;
		public TextView songArtist;
		public TextView songDuration;
	}

	@Override
	public int getCount() {
		return mMediaStoreSongsCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The item id is the song's "_id" value, not its list position.
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex("_id"));
	}
	
	public String getSongTitle(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex("title"));
		// A null title or "<unknown>" becomes "UNKNOWN". The result is always upper case.
		if (songTitle == null || songTitle.equalsIgnoreCase("<unknown>")) {
			songTitle = "UNKNOWN";
		}
		return songTitle.toUpperCase();
	}
	
	public String getSongArtist(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		// Uses the same "UNKNOWN" substitution and upper-casing as the title.
		String songArtist = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex("artist"));
		if (songArtist == null || songArtist.equalsIgnoreCase("<unknown>")) {
			songArtist = "UNKNOWN";
		}
		return songArtist.toUpperCase();
	}
	
	/**
	 * The id getters return raw column values, with no substitution.
	 */
	public long getSongArtistID(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex("artist_id"));
	}
	
	public String getSongAlbum(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songAlbum = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex("album"));
		if (songAlbum == null || songAlbum.equalsIgnoreCase("<unknown>")) {
			songAlbum = "UNKNOWN";
		}
		return songAlbum.toUpperCase();
	}

	public long getSongAlbumID(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex("album_id"));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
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
		// The cursor must be moved before reading, because the getters also move this same cursor
		// between calls to getView.
		mMediaStoreSongsCursor.moveToPosition(position);
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex("title"));
		if (songTitle == null || songTitle.equalsIgnoreCase("<unknown>")) {
			songTitle = "UNKNOWN";
		}
		holder.songTitle.setText(songTitle.toUpperCase());
		
		String songArtist = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex("artist"));
		if (songArtist == null || songArtist.equalsIgnoreCase("<unknown>")) {
			songArtist = "UNKNOWN";
		}
		holder.songArtist.setText(songArtist.toUpperCase());
		// The duration is read as a long column and formatted by Converter.durationToString.
		holder.songDuration.setText(Converter.durationToString(mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex("duration"))));
		// Clears any icon left from the recycled row before the id check, so that a reused row
		// does not keep an old playing icon.
		if (holder.songPlaying.getDrawable() != null) {
			holder.songPlaying.getDrawable().setCallback(null);
			holder.songPlaying.setImageDrawable(null);
		}
		long songID = mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex("_id"));
		if (songID == Global.mCurrentSongID) {
			holder.songPlaying.setImageResource(R.drawable.indicator_song_playing);

		}
		return convertView;
	}
}
