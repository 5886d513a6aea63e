/*
 * Lists the songs queued after the current one in Global.mCurrentPlaylist, reading everything from
 * that shared object on each call, so the rows follow the playlist's current position and repeat
 * flag without any data of their own. In repeat mode the rows wrap past the end back to the start;
 * otherwise they stop at the last song.
 */
package com.gallenix.nine.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class CurrentPlaylistSongAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	
	public CurrentPlaylistSongAdapter(LayoutInflater inflater) {
		mInflater = inflater;
	}
	
	private class ViewHolder {
		
		public TextView songTitle;
		public TextView songArtist;
		public TextView songDuration;
	}

	@Override
	public int getCount() {
		// With repeat on, every song except the current one is shown: a count of 5 gives 4 rows.
		// Without repeat, only the songs after it are shown: a count of 5 at position 1 gives 3
		// rows.
		return Global.mCurrentPlaylist.isRepeat() ? Global.mCurrentPlaylist.getCount() - 1 : Global.mCurrentPlaylist.getCount() - Global.mCurrentPlaylist.getCurrentSongPosition() - 1;
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Maps the row to a playlist index the same way getView does and returns that song's id.
		long songID;
		if (Global.mCurrentPlaylist.isRepeat()) {
			// The row is offset to one past the current song and wrapped. For example, count 5,
			// current 3 and row 2 give 6, and 6 minus 5 is index 1. One subtraction is enough
			// because a row is always below count minus 1.
			int correctPosition = Global.mCurrentPlaylist.getCurrentSongPosition() + 1 + position;
			if (correctPosition >= Global.mCurrentPlaylist.getCount()) {
				correctPosition = correctPosition - Global.mCurrentPlaylist.getCount();
			}
			songID = Global.mCurrentPlaylist.getSongID(correctPosition);
		} else {
			songID = Global.mCurrentPlaylist.getSongID(Global.mCurrentPlaylist.getCurrentSongPosition() + position + 1);
		}
		return songID;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int correctPosition;
		// This mapping must match getItemId so that the ids belong to the rows shown.
		if (Global.mCurrentPlaylist.isRepeat()) {
			correctPosition = Global.mCurrentPlaylist.getCurrentSongPosition() + 1 + position;
			if (correctPosition >= Global.mCurrentPlaylist.getCount()) {
				correctPosition = correctPosition - Global.mCurrentPlaylist.getCount();
			}
		} else {
			correctPosition = Global.mCurrentPlaylist.getCurrentSongPosition() + position + 1;
		}
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.row_song_current_playlist, parent, false);
			holder = new ViewHolder();
			holder.songTitle = (TextView) convertView.findViewById(R.id.song_row_title);
			holder.songTitle.setTypeface(Global.mTypeFace);
			holder.songArtist = (TextView) convertView.findViewById(R.id.song_row_artist);
			holder.songArtist.setTypeface(Global.mTypeFace);
			holder.songDuration = (TextView) convertView.findViewById(R.id.song_row_duration);
			holder.songDuration.setTypeface(Global.mTypeFace);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.songTitle.setText(Global.mCurrentPlaylist.getSongTitle(correctPosition).toUpperCase());
		holder.songArtist.setText(Global.mCurrentPlaylist.getSongArtist(correctPosition).toUpperCase());
		holder.songDuration.setText(Global.mCurrentPlaylist.getSongDuration(correctPosition).toUpperCase());
		
		return convertView;
	}
}
