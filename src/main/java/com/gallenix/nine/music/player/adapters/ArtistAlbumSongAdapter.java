/*
 * Feeds an expandable list from a JSON array in which each element is an album group with "title",
 * "year" and "art" fields and an "objects" array of song children with "_id", "title", "duration",
 * "number" and "positionInCursor". Group rows show title, year and a cover image loaded by a
 * DecodeTask. Child rows show title, duration, track number and a playing icon when the song's
 * "_id" equals Global.mCurrentSongID. Every lookup reads the JSON again by group and child
 * position. Each JSONException is printed and swallowed, so a method that hits one falls back to
 * its default value.
 */
package com.gallenix.nine.music.player.adapters;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.DecodeTask;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewApi lint is suppressed for the whole class, so the float setAlpha call in getGroupView
 * depends on its own SDK check.
 */
@SuppressLint("NewApi")
public class ArtistAlbumSongAdapter extends BaseExpandableListAdapter {

	LayoutInflater mInflater;
	/**
	 * Held by reference and read on every call; the number of groups is its length.
	 */
	private JSONArray mListData;

	public ArtistAlbumSongAdapter(LayoutInflater inflater, JSONArray listData) {
		mInflater = inflater;
		mListData = listData;
	}

	/**
	 * Caches a child row's views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private class ViewHolder {

		public ImageView songPlaying;
		public TextView songTitle;
		public TextView songDuration;
		public TextView songNumber;
	}

	/**
	 * Same role for group rows; the album art view also carries the pending DecodeTask under the
	 * R.id.album_row_art tag key.
	 */
	private class GroupViewHolder {

		public TextView albumTitle;
		public TextView albumYear;
		public ImageView albumArt;
		public ImageView albumGrad;
	}

	/**
	 * Returns null if the group, its "objects" array or the child cannot be read, because the
	 * exception is only printed.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject jsonObject = null;
		try {
			jsonObject = mListData.getJSONObject(groupPosition)
					.getJSONArray("objects").getJSONObject(childPosition);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	/**
	 * Returns 0 when the lookup fails instead of throwing.
	 */
	public long getSongID(int groupPosition, int childPosition) {
		long songID = 0;
		try {
			songID = mListData.getJSONObject(groupPosition)
					.getJSONArray("objects").getJSONObject(childPosition)
					.getLong("_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return songID;
	}

	/**
	 * Child ids are plain positions, and hasStableIds returns false, so ids are not kept across
	 * data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_song_simple, parent,
					false);
			holder = new ViewHolder();
			holder.songTitle = (TextView) convertView
					.findViewById(R.id.simple_song_row_title);
			holder.songTitle.setTypeface(Global.mTypeFace);
			holder.songDuration = (TextView) convertView
					.findViewById(R.id.simple_song_row_duration);
			holder.songDuration.setTypeface(Global.mTypeFace);
			holder.songNumber = (TextView) convertView
					.findViewById(R.id.simple_song_row_number);
			holder.songNumber.setTypeface(Global.mTypeFace);
			holder.songPlaying = (ImageView) convertView
					.findViewById(R.id.simple_song_row_playing_imageview);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All fields are bound inside one try, so if one key is missing the fields after it keep
		// what the recycled row showed before.
		try {
			String songTitle = mListData.getJSONObject(groupPosition)
					.getJSONArray("objects").getJSONObject(childPosition)
					.getString("title");
			if (songTitle == null
					|| songTitle.equalsIgnoreCase("<unknown>")) {
				songTitle = "UNKNOWN";
			}
			holder.songTitle.setText(songTitle.toUpperCase());
			String songDuration =mListData.getJSONObject(groupPosition)
					.getJSONArray("objects").getJSONObject(childPosition)
					.getString("duration");
			// The duration is stored as a string and parsed with Long.valueOf before formatting,
			// so it must hold a whole number.
			holder.songDuration
					.setText(Converter
							.durationToString(Long
									.valueOf(songDuration)));
			String songNumber = mListData.getJSONObject(groupPosition)
					.getJSONArray("objects").getJSONObject(childPosition)
					.getString("number");
			// A track number of "0" is shown as "-" before Converter.trackNumberOnDisc formats it.
			if (songNumber == null
					|| songNumber.equalsIgnoreCase("0")) {
				songNumber = "-";
			}
			holder.songNumber
					.setText(Converter.trackNumberOnDisc(songNumber
							.toUpperCase()));
			// Clears any icon left from the recycled row and detaches its drawable callback, so
			// only the row whose "_id" matches Global.mCurrentSongID shows the playing icon.
			if (holder.songPlaying.getDrawable() != null) {
				holder.songPlaying.getDrawable().setCallback(null);
				holder.songPlaying.setImageDrawable(null);
			}
			long songID = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getLong("_id");

			if (songID == Global.mCurrentSongID) {
				holder.songPlaying
						.setImageResource(R.drawable.indicator_song_playing);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Returns 0 when the group or its "objects" array cannot be read, so that group expands to
	 * nothing.
	 */
	public int getChildrenCount(int groupPosition) {
		int childCound = 0;
		try {
			childCound = mListData.getJSONObject(groupPosition)
					.getJSONArray("objects").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childCound;
	}

	/**
	 * Group data is read straight from mListData by position in getGroupView, not through this
	 * method.
	 */
	public Object getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {

		return mListData.length();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_album_large, parent,
					false);

			holder = new GroupViewHolder();
			holder.albumTitle = (TextView) convertView
					.findViewById(R.id.album_row_title);
			holder.albumTitle.setTypeface(Global.mTypeFace);
			holder.albumYear = (TextView) convertView
					.findViewById(R.id.album_row_year);
			holder.albumYear.setTypeface(Global.mTypeFace);
			holder.albumGrad = (ImageView) convertView
					.findViewById(R.id.album_grad);
			// From API 11 the alpha is a float, 0.5; older versions take an int from 0 to 255,
			// where 127 is about half.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				holder.albumGrad.setAlpha(0.5f);
			} else {
				holder.albumGrad.setAlpha(127);
			}
			holder.albumArt = (ImageView) convertView
					.findViewById(R.id.album_row_art);
			
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
			// A reused row now shows a different group, so the DecodeTask stored on its art view
			// by the earlier bind is cancelled.
			DecodeTask oldTask = (DecodeTask) holder.albumArt
					.getTag(R.id.album_row_art);
			if (oldTask != null) {
				oldTask.cancel(true);
			}
		}
		try {
			String albumTitle = mListData.getJSONObject(groupPosition).getString(
					"title");
			// An empty title or "<unknown>" is shown as "UNKNOWN".
			if (albumTitle == null || albumTitle.length() == 0
					|| albumTitle.equalsIgnoreCase("<unknown>")) {
				albumTitle = "UNKNOWN";
			}
			holder.albumTitle.setText(albumTitle.toUpperCase());

			// Removes the previous cover before the new task starts, so the old album's image is
			// not left showing while the new one loads.
			if (holder.albumArt.getDrawable() != null) {
				holder.albumArt.getDrawable().setCallback(null);
				holder.albumArt.setImageDrawable(null);
			}
			String albumYear = mListData.getJSONObject(groupPosition).getString("year");
			// An empty year is shown as "-".
			if (albumYear == null || albumYear.length() == 0) {
				albumYear = "-";
			}
			holder.albumYear.setText(albumYear);

			String albumArtURL = mListData.getJSONObject(groupPosition).getString(
					"art");
			// Starts loading the "art" value and stores the task on the view, so the next reuse of
			// this row can cancel it.
			DecodeTask task = new DecodeTask(holder.albumArt);
			task.execute(new String[] { albumArtURL });
			holder.albumArt.setTag(R.id.album_row_art, task);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Walks every group and then every child in display order and collects each song's
	 * "positionInCursor". A child without that key is skipped, so the list can be shorter than the
	 * total number of children. For example, groups of 2 and 3 songs give five entries, album by
	 * album.
	 */
	public ArrayList<Integer> getSongPositionsInCursor() {
		ArrayList<Integer> positionsInCursor = new ArrayList<Integer>();
		for (int i = 0; i < this.getGroupCount(); i++) {
			for (int j = 0; j < this.getChildrenCount(i); j++) {
				try {
					positionsInCursor.add(((JSONObject)getChild(i, j)).getInt("positionInCursor"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return positionsInCursor;
	}
}
