/*
 * Backs an expandable list of artists with a JSONArray of groups. Each group holds a "title" and
 * an "objects" array of artists with "_id", "name" and "data" fields. Group headers and child rows
 * are recycled through holder objects stored in each view's tag. Child rows show the upper-cased
 * name next to the raw "data" text. JSON lookup failures are printed and replaced by fallbacks: id
 * 0, a null name or 0 children.
 */
package com.gallenix.nine.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

import org.json.JSONArray;
import org.json.JSONException;

/* Expandable list view adapter for displaying artists */

public class ArtistAdapter extends BaseExpandableListAdapter {			
	
	LayoutInflater mInflater;
	private JSONArray mListData;
	
    public ArtistAdapter(LayoutInflater inflater, JSONArray listData) {
    	
    	mInflater = inflater;
    	mListData = listData;     
        
    }

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	/**
	 * Looks up the artist's "_id" at the given group and child; it returns 0 if any step of the
	 * path is missing.
	 */
	public long getArtistID(int groupPosition, int childPosition) {
				
		long id = 0;
		
		try {
			id = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getLong("_id");
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return id;
		
	}
	
	/**
	 * Returns the raw "name" string, without the UNKNOWN substitution the row view applies, or
	 * null if the lookup fails.
	 */
	public String getArtistName(int groupPosition, int childPosition) {
		
		String name = null;
		
		try {
			
			name = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("name");
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}
		
		return name;
		
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child ID is only the position inside its group; use getArtistID for the artist's ID.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.row_artist_body, parent, false);
		
			holder = new ViewHolder();
			
			holder.artistName = (TextView) convertView.findViewById(R.id.artist_row_body_name);
			holder.artistName.setTypeface(Global.mTypeFace);
			
			holder.artistData = (TextView) convertView.findViewById(R.id.artist_row_body_data);
			holder.artistData.setTypeface(Global.mTypeFace);
				
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}		
		
		// If the name lookup throws, the data line is skipped too, and the recycled row keeps its
		// previous text.
		try {
			
			String artistName = mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("name");
			
			// A null name, or "<unknown>" in any letter case, is shown as UNKNOWN; every name is
			// shown in upper case.
			if(artistName == null || artistName.equalsIgnoreCase("<unknown>")) {
				
				artistName = "UNKNOWN";
				
			}
			
			holder.artistName.setText(artistName.toUpperCase());
			// The "data" value is shown exactly as stored, with no case change or substitution.
			holder.artistData.setText(mListData.getJSONObject(groupPosition).getJSONArray("objects").getJSONObject(childPosition).getString("data"));
			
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
			
			// The header shows the group's "title" as stored; a failed lookup leaves the recycled
			// header's old text.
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
		
		public TextView artistName;
		public TextView artistData;
		
	}
	
	private class GroupViewHolder {
		
		public TextView groupTitle;
		
	}

}
