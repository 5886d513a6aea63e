/*
 * Shows playlists as simple rows in a list view, backed by two parallel lists: playlist IDs and
 * playlist names. The row count and item IDs come from the ID list, and the titles come from the
 * name list by the same index, so the two lists must be the same length and in the same order.
 * Rows are recycled through a ViewHolder stored in the view's tag. Only the last row opens a
 * bottom spacer of the height given to the constructor.
 */
package com.gallenix.nine.music.player.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

/* Most simple adapter for simple playlist navigation */

public class AddToPlaylistAdapter extends BaseAdapter {	
	
	LayoutInflater mInflater;
	private ArrayList<Long> mPlaylistIDs;
    private ArrayList<String> mPlaylistNames;
    private int mBottomWhiteLayoutHeight;
    
    public AddToPlaylistAdapter(LayoutInflater inflater, ArrayList<Long> playlistIDs, ArrayList<String> playlistNames, int bottomWhiteLayoutHeight) {
    	
    	mInflater = inflater;
    	mPlaylistIDs = playlistIDs;
        mPlaylistNames = playlistNames;
        mBottomWhiteLayoutHeight = bottomWhiteLayoutHeight;
        
    }

	@Override
	public int getCount() {
		return mPlaylistIDs.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a playlist; callers read the playlist ID through
		// getItemId instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return mPlaylistIDs.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		if (convertView == null) {
			
			holder = new ViewHolder();
		
			convertView = mInflater.inflate(R.layout.row_playlist_simple, parent, false);
			holder.playlistTitle = (TextView) convertView.findViewById(R.id.playlist_row_title);
			holder.playlistTitle.setTypeface(Global.mTypeFace);
			
			holder.bottomWhiteLayout = (LinearLayout) convertView.findViewById(R.id.playlist_row_bottom_optional_white);
			
			convertView.setTag(holder);
			
		} else {
			
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		holder.playlistTitle.setText(mPlaylistNames.get(position));
		
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.bottomWhiteLayout.getLayoutParams(); 
		
		// With three playlists only position 2 gets the spacer height, so the spacer sits under
		// the final row.
		if(position == getCount() - 1) {
			lp.height = mBottomWhiteLayoutHeight;
		} else {
			// The height must be reset to zero because a recycled view may still carry the last
			// row's spacer height.
			lp.height = 0;
		}
		holder.bottomWhiteLayout.setLayoutParams(lp);
		
		return convertView;
		
	}
	
	private class ViewHolder {
		
		public TextView playlistTitle;
		public LinearLayout bottomWhiteLayout;
		
	}

}
