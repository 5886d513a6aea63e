/*
 * Shows a playlist being edited from four parallel lists of IDs, titles, artists and durations,
 * held by reference, with one entry per row at the same index. getView reads the strings by
 * position, while remove and move change all four lists together so the indexes stay aligned.
 * Neither remove nor move notifies the list view, so the caller must refresh it after either call.
 */
package com.gallenix.nine.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

public class PlaylistEditAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	private ArrayList<Long> mSongIDs;
	private ArrayList<String> mSongTitles;
	private ArrayList<String> mSongArtists;
	private ArrayList<String> mSongDuration;
	
	private class ViewHolder{
		public TextView songTitle;
		public TextView songArtist;
		public TextView songDuration;
	}
	
	public PlaylistEditAdapter(LayoutInflater inflater, 
			ArrayList<Long> songIDs, 
			ArrayList<String> songTitles, 
			ArrayList<String> songArtists,
			ArrayList<String> songDuration) {
		mSongIDs = songIDs;
		mSongTitles = songTitles;
		mSongArtists = songArtists;
		mSongDuration = songDuration;
		mInflater = inflater;
	}

	@Override
	public int getCount() {
		// The row count is taken from the titles list, so all four lists must have the same
		// length.
		return mSongTitles.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Row IDs are the song IDs, not positions.
		return mSongIDs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if ( convertView == null ) {
			convertView = mInflater.inflate(R.layout.row_song_edit, parent, false);
			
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
		
        holder.songTitle.setText(mSongTitles.get(position));
        holder.songArtist.setText(mSongArtists.get(position));
        holder.songDuration.setText(mSongDuration.get(position));
        
		return convertView;
	}
	
	public void remove(long songID) {
		// The ID is boxed to Long for indexOf; it must be present, since a miss gives -1, which
		// ArrayList.remove rejects with an exception.
		int pos = mSongIDs.indexOf(songID);
		mSongIDs.remove(pos);
		mSongTitles.remove(pos);
		mSongArtists.remove(pos);
		mSongDuration.remove(pos);
	}
	
	/**
	 * Removes the row at from, then inserts it at to in the shortened lists; e.g. moving from 0 to
	 * 2 in [A,B,C,D] gives [B,C,A,D]. The caller supplies songID for the new slot instead of it
	 * being read from the list.
	 */
	public void move(int from, int to, long songID) {
		String songTitle = mSongTitles.get(from);
		String songArtist = mSongArtists.get(from);
		String songDuration = mSongDuration.get(from);
		// The strings are saved first because each remove shifts the later entries down.
		mSongIDs.remove(from);
		mSongTitles.remove(from);
		mSongArtists.remove(from);
		mSongDuration.remove(from);
		mSongIDs.add(to, songID);
		mSongTitles.add(to, songTitle);
		mSongArtists.add(to, songArtist);
		mSongDuration.add(to, songDuration);
	}

}
