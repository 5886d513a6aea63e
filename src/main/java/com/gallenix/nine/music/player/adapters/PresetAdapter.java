/*
 * Lists the preset names in upper case followed by one extra row titled USER. The count is the
 * number of names plus one, and getView shows USER at the position equal to the list size.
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

public class PresetAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	private ArrayList<String> mPresetNames;
	
	private class ViewHolder{
		public TextView presetTitle;		
	}
	
	public PresetAdapter(LayoutInflater inflater, ArrayList<String> presets) {
		mInflater = inflater;
		mPresetNames = presets;
	}

	@Override
	public int getCount() {
		// One extra row for USER: with 3 presets there are 4 rows, and position 3 shows USER.
		return mPresetNames.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if ( convertView == null ) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.row_preset, parent, false);
			holder.presetTitle = (TextView) convertView.findViewById(R.id.preset_row_title);
			holder.presetTitle.setTypeface(Global.mTypeFace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Positions before the last one index into mPresetNames; the last is the USER row, which
		// has no name entry.
		if ( position == mPresetNames.size() ) {
			holder.presetTitle.setText("USER");
		} else {
			holder.presetTitle.setText(mPresetNames.get(position).toUpperCase());
		}
		
		return convertView;
	}

}
