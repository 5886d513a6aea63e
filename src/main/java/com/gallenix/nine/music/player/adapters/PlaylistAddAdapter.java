/*
 * Lists every row of a MediaStore audio cursor with a checkbox and records which song IDs the user
 * has ticked. getView moves the shared cursor to the row, fills in the title, artist and duration,
 * and sets the checkbox from whether the row's _ID is in mCheckedIDs. onClick then changes that
 * same list and tells ActivityPlaylistPopulate the new state. The ID list is the caller's own list
 * object, so ticks made here are seen by whoever passed it in.
 */
package com.gallenix.nine.music.player.adapters;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityPlaylistPopulate;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.ArrayList;

public class PlaylistAddAdapter extends BaseAdapter implements View.OnClickListener{
	
	LayoutInflater mInflater;
	private Cursor mMediaStoreSongsCursor;
	
	/**
	 * Shared with the caller: the constructor stores the given list reference, and onClick adds
	 * and removes IDs in it directly.
	 */
	public ArrayList<Long> mCheckedIDs;
	
	private class ViewHolder{
		public TextView songTitle;
		public TextView songArtist;
		public TextView songDuration;
		public CheckBox songChecked;
	}
	
	public PlaylistAddAdapter(LayoutInflater inflater, Cursor songsCursor, ArrayList<Long> checkedIDs) {
		mInflater = inflater;

		mMediaStoreSongsCursor = songsCursor;
		mCheckedIDs = checkedIDs;
	}

	@Override
	public int getCount() {
		// One row per cursor row, so an empty cursor gives an empty list.
		return mMediaStoreSongsCursor.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Items are identified only by position; the song data is read from the cursor in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Row views are inflated and looked up only for a new row; a recycled row brings its
		// holder back through its tag.
		if ( convertView == null ) {
			convertView = mInflater.inflate(R.layout.row_song_add, parent, false);
			
			holder = new ViewHolder();
			holder.songTitle = (TextView) convertView.findViewById(R.id.song_row_title);
			holder.songTitle.setTypeface(Global.mTypeFace);
			holder.songArtist = (TextView) convertView.findViewById(R.id.song_row_artist);
			holder.songArtist.setTypeface(Global.mTypeFace);
			holder.songDuration = (TextView) convertView.findViewById(R.id.song_row_duration);
			holder.songDuration.setTypeface(Global.mTypeFace);
			holder.songChecked = (CheckBox) convertView.findViewById(R.id.song_row_checkbox);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The cursor is shared with onClick, so it must be moved to this row before any column is
		// read.
		mMediaStoreSongsCursor.moveToPosition(position);
		
		// title
		String songTitle = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		// A missing title or the literal "<unknown>" in any case shows as UNKNOWN, e.g.
		// "<Unknown>" becomes "UNKNOWN".
		if ( songTitle == null || ( songTitle.equalsIgnoreCase("<unknown>") ) ) {
			songTitle = "UNKNOWN";
		} 
        holder.songTitle.setText(songTitle.toUpperCase());
        
        // artist
        String songArtist = mMediaStoreSongsCursor.getString(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		if ( songArtist == null || ( songArtist.equalsIgnoreCase("<unknown>") ) ) {
			songArtist = "UNKNOWN";
		} 
        holder.songArtist.setText(songArtist.toUpperCase());
        
        // duration
        holder.songDuration.setText(Converter.durationToString(mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
        
        // checked
		holder.songChecked.setChecked(mCheckedIDs.contains(mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID))));
        // The checked state set just above comes from whether the row's _ID is in mCheckedIDs, not
        // from the recycled checkbox, so a reused row shows only its own song's tick.
        holder.songChecked.setOnClickListener(this);        
        // The position tag is how onClick finds the cursor row for this checkbox; it is rewritten
        // on every bind because recycled rows change position.
        holder.songChecked.setTag(position);
		return convertView;
	}
	
	@Override
	public void onClick(View view) {
		// The tag set in getView gives the row position, and the cursor is moved there to read
		// that song's _ID.
		int position = (Integer)view.getTag();
    	mMediaStoreSongsCursor.moveToPosition(position);
    	    	
    	// isChecked already holds the new state after the click, so checked means add and
    	// unchecked means remove.
    	if (((CheckBox)view).isChecked()) {
    		mCheckedIDs.add(mMediaStoreSongsCursor.getLong(mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
    	} else {
    		// getLong gives a primitive long, which cannot bind to remove(int), so it is boxed and
    		// remove(Object) drops the first equal ID.
    		mCheckedIDs.remove(
    				mMediaStoreSongsCursor.getLong(
    						mMediaStoreSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID)
    				)
    		);    		
    	}
		// The activity is told only after the ID list has changed, and it receives the checkbox's
		// new state.
		ActivityPlaylistPopulate.updateSongsCursor(((CheckBox) view).isChecked());
	}
}
