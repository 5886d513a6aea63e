/*
 * Feeds an expandable list from a JSONArray of groups, each with a "title" shown as the header and
 * an "objects" array of song objects keyed by MediaStore column names plus "positionInCursor".
 * Every accessor walks from the group to objects to the child, and it catches and prints any
 * JSONException. A malformed entry therefore yields a default value, such as null, 0 or a count of
 * zero, instead of an exception. getChildView marks the song whose _ID equals
 * Global.mCurrentSongID, and getSongPositionsInCursor flattens the groups back into the cursor
 * rows they came from.
 */
package com.gallenix.nine.music.player.adapters;

import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongAdapter extends BaseExpandableListAdapter{
	
	LayoutInflater mInflater;
	/**
	 * Expected shape: [{"title": ..., "objects": [{_id, title, artist, duration,
	 * positionInCursor}, ...]}, ...], read by index only.
	 */
	private JSONArray mListData;
	
	private class GroupViewHolder{
		public TextView groupTitle;		
	}
	
	private class ViewHolder{
		public TextView songTitle;
		public TextView songArtist;
		public TextView songDuration;
		public ImageView songPlaying;
	}
	
	public SongAdapter(LayoutInflater inflater, JSONArray listData) {
		mInflater = inflater;
		mListData = listData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		JSONObject jsonObject;
		try {
			jsonObject = mListData
					.getJSONObject(groupPosition)
					.getJSONArray("objects")
					.getJSONObject(childPosition);
		} catch (JSONException e) {
			// A missing group, array or child gives null instead of throwing.
			jsonObject = null;
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	public long getSongID(int groupPosition, int childPosition) {
		// Stays 0 if any step of the lookup fails.
		long songID = 0;
		try {
			songID = mListData
					.getJSONObject(groupPosition)
					.getJSONArray("objects")
					.getJSONObject(childPosition)
					.getLong(MediaStore.Audio.Media._ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return songID;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child ID is only its position within the group; because hasStableIds is false, the
		// list does not rely on it across changes.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,	boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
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
		
		// One try block covers all fields, so the first missing key ends the binding for this row
		// and the remaining views keep their current text.
		try {
			
			// title
			String songTitle = mListData
			.getJSONObject(groupPosition)
			.getJSONArray("objects")
			.getJSONObject(childPosition)
			.getString(MediaStore.Audio.Media.TITLE);
			// Null or "<unknown>" in any case shows as UNKNOWN.
			if ( songTitle == null ) {
				songTitle = "UNKNOWN";
			} else if ( songTitle.equalsIgnoreCase("<unknown>") ) {
				songTitle = "UNKNOWN";
			}
	        holder.songTitle.setText(songTitle.toUpperCase());
	        
	        // artist
	        String songArtist = mListData
	    			.getJSONObject(groupPosition)
	    			.getJSONArray("objects")
	    			.getJSONObject(childPosition)
	    			.getString(MediaStore.Audio.Media.ARTIST);
	        if ( songArtist == null ) {
				songArtist = "UNKNOWN";
			} else if ( songArtist.equalsIgnoreCase("<unknown>") ) {
				songArtist = "UNKNOWN";
			}
	        holder.songArtist.setText(songArtist.toUpperCase());
	        
	        // duration
	        String songDuration = mListData
	    			.getJSONObject(groupPosition)
	    			.getJSONArray("objects")
	    			.getJSONObject(childPosition)
	    			.getString(MediaStore.Audio.Media.DURATION);
	        // Duration is already text in the JSON, so it is shown as stored, only upper-cased,
	        // with no conversion.
	        holder.songDuration.setText(songDuration.toUpperCase());
        
	        // playing
        	if ( holder.songPlaying.getDrawable() != null ) {
        		// Clears any indicator left on a recycled row before the current-song check.
        		holder.songPlaying.getDrawable().setCallback(null);
        		holder.songPlaying.setImageDrawable(null);
        	}
        
	        long songID = mListData
	    			.getJSONObject(groupPosition)
	    			.getJSONArray("objects")
	    			.getJSONObject(childPosition)
	    			.getLong(MediaStore.Audio.Media._ID);
	        // Compared by song _ID, so the indicator marks the current song in whichever group it
	        // appears.
	        if ( songID == Global.mCurrentSongID ) {
	        	holder.songPlaying.setImageResource(R.drawable.indicator_song_playing);
	        }
	        
		} catch (JSONException e) {
			e.printStackTrace();
		}
        
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int childCound = 0;
		try {
			// A group whose lookup fails counts as having no children.
			childCound = mListData.getJSONObject(groupPosition).getJSONArray("objects").length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return childCound;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// One group per top-level array element.
		return mListData.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		
		if ( convertView == null ) {
			holder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.row_artist_header, parent, false);
			holder.groupTitle = (TextView) convertView.findViewById(R.id.artist_row_header_title);
			holder.groupTitle.setTypeface(Global.mTypeFace);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		try {
			holder.groupTitle.setText(mListData.getJSONObject(groupPosition).getString("title"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Rows are identified by position, not by song ID, so the IDs are declared unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Walks the groups and children in display order and collects each song's positionInCursor,
	 * e.g. groups [[a:4, b:1], [c:7]] give [4, 1, 7], which maps list order back to cursor rows. A
	 * child whose positionInCursor key is missing is skipped.
	 */
	public ArrayList<Integer> getSongPositionsInCursor() {
		
		ArrayList<Integer> positionsInCursor = new ArrayList<Integer>();
		
		for (int groupPosition = 0; groupPosition < getGroupCount(); groupPosition++) {
			for (int childPosition = 0; childPosition < getChildrenCount(groupPosition); childPosition++) {
				
				try {
					JSONObject jsonSong = (JSONObject) getChild(groupPosition, childPosition);
					positionsInCursor.add(jsonSong.getInt("positionInCursor"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return positionsInCursor;
	}

}
