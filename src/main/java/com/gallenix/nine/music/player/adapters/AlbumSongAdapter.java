/*
 * Lists an album's songs straight from a MediaStore audio cursor. Every accessor first moves that
 * one shared cursor to the requested position and then reads a column, so each read must follow
 * its own move. The cursor must include the _ID, TITLE, ARTIST, ARTIST_ID, ALBUM, ALBUM_ID, TRACK
 * and DURATION columns used here. The text getters turn null or "<unknown>" into UNKNOWN and
 * return upper case. getView shows the title, the track number, the duration and a playing marker
 * on the song whose ID equals Global.mCurrentSongID.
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

/* Most simple adapter for simple song navigation */

public class AlbumSongAdapter extends BaseAdapter {	
	
	LayoutInflater mInflater;
	private Cursor mMediaStoreSongsCursor;
	
    public AlbumSongAdapter(LayoutInflater inflater, Cursor songsCursor) {
    	
    	mInflater = inflater;
    	mMediaStoreSongsCursor = songsCursor;
        
    }

	@Override
	public int getCount() {
		// The list length is the cursor's row count, so an empty cursor gives an empty list.
		return mMediaStoreSongsCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// The cursor's position is shared by every method, so it must be moved before each read or
		// the value comes from whichever row was read last.
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID));
	}
	
	public String getSongTitle(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		// For example, a null or "<Unknown>" title returns "UNKNOWN", and "Intro" returns "INTRO".
		if(songTitle == null || songTitle.equalsIgnoreCase("<unknown>")) {
			songTitle = "UNKNOWN";
		}
		return songTitle.toUpperCase();
	}
	
	public String getSongArtist(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songArtist = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		if(songArtist == null || songArtist.equalsIgnoreCase("<unknown>")) {
			songArtist = "UNKNOWN";
		}
		return songArtist.toUpperCase();
	}
	
	/**
	 * Numeric IDs are read as-is, with no UNKNOWN substitution.
	 */
	public long getSongArtistID(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		return mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
	}
	
	public String getSongAlbum(int position) {
		mMediaStoreSongsCursor.moveToPosition(position);
		String songAlbum = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		if(songAlbum == null || songAlbum.equalsIgnoreCase("<unknown>")) {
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

		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.row_song_simple, parent, false);
		
			holder = new ViewHolder();
			
			holder.songTitle = (TextView) convertView.findViewById(R.id.simple_song_row_title);
			holder.songTitle.setTypeface(Global.mTypeFace);
			
			holder.songNumber = (TextView) convertView.findViewById(R.id.simple_song_row_number);
			holder.songNumber.setTypeface(Global.mTypeFace);
			
			holder.songDuration = (TextView) convertView.findViewById(R.id.simple_song_row_duration);
			holder.songDuration.setTypeface(Global.mTypeFace);
			
			holder.songPlaying = (ImageView) convertView.findViewById(R.id.simple_song_row_playing_imageview);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		// The row is bound from the cursor row at this position; each read below relies on this
		// single move.
		mMediaStoreSongsCursor.moveToPosition(position);
		
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		
		if(songTitle == null || songTitle.equalsIgnoreCase("<unknown>")) {
			
			songTitle = "UNKNOWN";
			
		}
		
		holder.songTitle.setText(songTitle.toUpperCase());
		
		String songNumber = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
		
		// A missing track or "0" becomes "-" before it is passed to Converter.trackNumberOnDisc.
		if(songNumber == null || songNumber.equalsIgnoreCase("0")) {
			
			songNumber = "-";
			
		}
		
		holder.songNumber.setText(Converter.trackNumberOnDisc(songNumber));
		
		// The DURATION column is read as a long and formatted by Converter.durationToString.
		holder.songDuration.setText(Converter.durationToString(mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
		
		// The marker is cleared on every bind because a recycled row may have shown it for a
		// different song.
		if (holder.songPlaying.getDrawable() != null) {
			
	        holder.songPlaying.getDrawable().setCallback(null);
	        holder.songPlaying.setImageDrawable(null);
	    
	    }
		
		long songID = mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID));
		
		// The playing marker reflects Global.mCurrentSongID at the moment this row is bound; it
		// changes only when the row is bound again.
		if(songID == Global.mCurrentSongID) {
			
			holder.songPlaying.setImageResource(R.drawable.indicator_song_playing);
			
		}		
		
		return convertView;
		
	}
	
	private class ViewHolder {
		
		public TextView songTitle;
		public TextView songNumber;
		public TextView songDuration;
		public ImageView songPlaying;
		
	}

}
