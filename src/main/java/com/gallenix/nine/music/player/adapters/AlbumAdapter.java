/*
 * Backs an expandable list of albums with a JSONArray of groups. Each group holds a "title" and an
 * "objects" array of albums with "_id", "title", "artist" and "art" fields. Group rows use the
 * artist header layout. Child rows show the album title, the artist and the album art, which a
 * DecodeTask loads from the "art" value. That task is stored in a keyed tag on the image view, so
 * a recycled row can cancel it before starting a new one. Any JSON lookup failure is printed and
 * replaced by a fallback: id 0, a null title or 0 children.
 */
package com.gallenix.nine.music.player.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.DecodeTask;

import org.json.JSONArray;
import org.json.JSONException;

/* Expandable list view adapter for displaying albums */

public class AlbumAdapter extends BaseExpandableListAdapter {			
	
	LayoutInflater mInflater;
	private JSONArray mListData;
	
    public AlbumAdapter(LayoutInflater inflater, JSONArray listData, Resources resources) {
    	
    	mInflater = inflater;
    	mListData = listData;     
        
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	/**
	 * Looks up the album's "_id" at the given group and child; it returns 0 if any step of the
	 * path is missing.
	 */
	public long getAlbumID(int groupPosition, int childPosition) {
				
		long id = 0;
		
		try {
			id = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getLong("_id");
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return id;
		
	}
	
	/**
	 * Returns the raw "title" string, without the UNKNOWN substitution the row view applies, or
	 * null if the lookup fails.
	 */
	public String getAlbumTitle(int groupPosition, int childPosition) {
		
		String title = null;
		
		try {
			
			title = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("title");
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return title;
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child ID is only the position inside its group, so it is not an album ID; use
		// getAlbumID for that.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.row_album, parent, false);
		
			holder = new ViewHolder();
			
			holder.albumTitle = (TextView) convertView.findViewById(R.id.album_row_title);
			holder.albumTitle.setTypeface(Global.mTypeFace);
			
			holder.albumArtist = (TextView) convertView.findViewById(R.id.album_row_artist);
			holder.albumArtist.setTypeface(Global.mTypeFace);
			
			holder.albumArt = (ImageView) convertView.findViewById(R.id.album_row_art);
				
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
			// The tag key R.id.album_row_art matches the one set below, so this finds the task
			// started when the view last showed another album.
			DecodeTask task = (DecodeTask) holder.albumArt.getTag(R.id.album_row_art);
			
			if (task != null) {
				
				task.cancel(true);
				
			}
			
		}		
		
		// If any lookup in this block throws, the steps after it are skipped, and the recycled row
		// keeps its previous text or image for those fields.
		try {
			
			String albumTitle = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("title");
			
			// A null title, or "<unknown>" in any letter case, is shown as UNKNOWN; all titles are
			// shown in upper case.
			if(albumTitle == null || albumTitle.equalsIgnoreCase("<unknown>")) {
				
				albumTitle = "UNKNOWN";
				
			}
			
			holder.albumTitle.setText(albumTitle.toUpperCase());
			
			String albumArtist = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("artist");
			
			if(albumArtist == null || albumArtist.equalsIgnoreCase("<unknown>")) {
				
				albumArtist = "UNKNOWN";
				
			}
			
			holder.albumArtist.setText(albumArtist.toUpperCase());	
			
			// Clears the previous art and detaches its callback so a recycled row does not show
			// the old album while the new decode runs.
			if (holder.albumArt.getDrawable() != null) {
				
		        holder.albumArt.getDrawable().setCallback(null);
		        holder.albumArt.setImageDrawable(null);
		    
		    }
			
			String albumArtURL = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("art");
			
			DecodeTask task = new DecodeTask(holder.albumArt);
			
			// The task receives the view at construction and the art value here; it is kept in the
			// tag so the next bind can cancel it.
			task.execute(albumArtURL);
			
			holder.albumArt.setTag(R.id.album_row_art, task);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return convertView;
		
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		
		int childCound = 0;
		
		try {
			
			// A group without an "objects" array reports 0 children instead of failing.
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
		return mListData.length();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		GroupViewHolder holder;
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.row_artist_header, parent, false);
		
			holder = new GroupViewHolder();
			
			holder.groupTitle = (TextView) convertView.findViewById(R.id.artist_row_header_title);
			holder.groupTitle.setTypeface(Global.mTypeFace);
				
			convertView.setTag(holder);
			
		} else {
			
			holder = (GroupViewHolder) convertView.getTag();
			
		}		
		
		try {
			
			// The group header shows the group's "title" as stored, with no upper-casing or
			// UNKNOWN substitution.
			holder.groupTitle.setText(mListData.getJSONObject(groupPosition).getString("title"));
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return convertView;
		
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	private class ViewHolder {
		
		public TextView albumTitle;
		public TextView albumArtist;
		public ImageView albumArt;
		
	}
	
	private class GroupViewHolder {
		
		public TextView groupTitle;
		
	}

}
