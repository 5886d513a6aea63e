/*
 * Shows a fixed "add" row at position 0, then one row per playlist in the cursor, with song counts
 * from a parallel list. Every method indexed by playlist subtracts one from the list position to
 * reach the cursor row and the sizes index, so position 3 reads cursor row 2 and
 * mPlayListSizes.get(2). notifyDataSetChanged(Cursor, ArrayList) swaps both sources and refreshes
 * the list.
 */
package com.gallenix.nine.music.player.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	private Cursor mMediaStorePlaylistCursor;
	private ArrayList<Integer> mPlayListSizes;
	
	public PlaylistAdapter(LayoutInflater inflater, Cursor playListCursor, ArrayList<Integer> playListSizes) {
		mInflater = inflater;
		mMediaStorePlaylistCursor = playListCursor;
		mPlayListSizes = playListSizes;
	}
	
	private class ViewHolder {
		
		public TextView playListTitle;
		public TextView totalSongs;
	}

	@Override
	public int getCount() {
		// Adds one row for the "add" entry, so an empty cursor still gives a count of 1.
		return (mMediaStorePlaylistCursor.getCount() + 1);
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		long itemID;
		if (position == 0) {
			// The "add" row has no playlist behind it and gets id -1.
			itemID = -1;
		} else {
			mMediaStorePlaylistCursor.moveToPosition(position - 1);
			itemID = mMediaStorePlaylistCursor.getLong(mMediaStorePlaylistCursor.getColumnIndex("_id"));
		}
		
		return itemID;
	}
	
	/**
	 * Position must be 1 or more; position 0 gives index -1, which the list rejects.
	 */
	public int getPlaylistSongCount(int position) {
		return mPlayListSizes.get(position - 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// The "add" row is never tagged, so a recycled "add" view has a null tag and is inflated
		// again as a playlist row. Position 0 always inflates a fresh "add" row rather than reuse
		// a playlist row.
		if (convertView == null || (ViewHolder) convertView.getTag() == null || position == 0) {
			holder = new ViewHolder();
			if (position == 0) {
				convertView = mInflater.inflate(R.layout.row_add, parent, false);
				TextView addTextView = (TextView) convertView.findViewById(R.id.row_add_textview);
				addTextView.setTypeface(Global.mTypeFace);
			} else {
				convertView = mInflater.inflate(R.layout.row_playlist, parent, false);
				holder.playListTitle = (TextView) convertView.findViewById(R.id.playlist_row_title);
				holder.playListTitle.setTypeface(Global.mTypeFace);
				holder.totalSongs = (TextView) convertView.findViewById(R.id.playlist_row_total_songs);
				holder.totalSongs.setTypeface(Global.mTypeFace);
				convertView.setTag(holder);
			}
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (position != 0) {
			mMediaStorePlaylistCursor.moveToPosition(position - 1);
			holder.playListTitle.setText(mMediaStorePlaylistCursor.getString(mMediaStorePlaylistCursor.getColumnIndex("name")).toUpperCase());
			holder.totalSongs.setText(mPlayListSizes.get(position - 1).toString() + " SONGS");
		}
		
		return convertView;
	}
	
	/**
	 * Uses the same offset of one as the other playlist methods and returns the raw name, not
	 * upper-cased.
	 */
	public String getPlaylistName(int position) {
		mMediaStorePlaylistCursor.moveToPosition(position - 1);
		return mMediaStorePlaylistCursor.getString(mMediaStorePlaylistCursor.getColumnIndex("name"));
	}
	
	public void notifyDataSetChanged(Cursor playListCursor, ArrayList<Integer> playListSizes) {
		// Closes the old cursor before taking the new one, so the adapter owns each cursor it is
		// given.
		mMediaStorePlaylistCursor.close();
		mMediaStorePlaylistCursor = playListCursor;
		// Empties the previous sizes list object and then adopts the new one.
		mPlayListSizes.clear();
		mPlayListSizes = playListSizes;
		// Tells the attached list to redraw with the new count and data.
		super.notifyDataSetChanged();
	}
}
