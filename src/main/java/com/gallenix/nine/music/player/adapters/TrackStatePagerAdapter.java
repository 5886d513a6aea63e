/*
 * Pages one TrackFragment per entry of Global.mCurrentPlaylist, each built from its position, and
 * shows no pages while that playlist is null.
 */
package com.gallenix.nine.music.player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.gallenix.nine.music.player.fragments.TrackFragment;
import com.gallenix.nine.music.player.global.Global;

public class TrackStatePagerAdapter extends FragmentStatePagerAdapter { 
    	
	public TrackStatePagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}
	
	// important to update adapter
	@Override
	public int getItemPosition(Object object) {
	    // POSITION_NONE makes every existing page be dropped and rebuilt on notifyDataSetChanged,
	    // so the pages follow changes to the current playlist.
	    return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return TrackFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return Global.mCurrentPlaylist == null ? 0 : Global.mCurrentPlaylist.getCount();
	}	

}
