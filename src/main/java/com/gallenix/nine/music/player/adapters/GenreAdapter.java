/*
 * Shows one row per genre from three parallel lists of ids, names and song counts. Every list is
 * indexed by the same row position, so the caller must keep them the same length and order. The
 * row count comes from the names list.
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

public class GenreAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	/**
	 * Supplies getItemId, so a click resolves to the genre id by row position.
	 */
	private ArrayList<Long> mGenreIDs;
	private ArrayList<String> mGenreNames;
	private ArrayList<Integer> mGenreSizes;
	
	public GenreAdapter(LayoutInflater inflater, ArrayList<Long> genreIDs, ArrayList<String> genreNames, ArrayList<Integer> genreSizes) {
		mInflater = inflater;
		mGenreIDs = genreIDs;
		mGenreNames = genreNames;
		mGenreSizes = genreSizes;
	}
	
	private class ViewHolder {
		
		public TextView genreTitle;
		public TextView genreData;
	}

	@Override
	public int getCount() {
		return mGenreNames.size();
	}

	@Override
	public Object getItem(int position) {
		
		return position;
	}

	@Override
	public long getItemId(int position) {
		return mGenreIDs.get(position);
	}
	
	/**
	 * Returns the raw name, without the "UNKNOWN" substitution done in getView.
	 */
	public String getItemName(int position) {
		return mGenreNames.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			
			convertView = mInflater.inflate(R.layout.row_genre, parent, false);
			holder = new ViewHolder();
			holder.genreTitle = (TextView) convertView.findViewById(R.id.genre_row_title);
			holder.genreTitle.setTypeface(Global.mTypeFace);

			holder.genreData = (TextView) convertView.findViewById(R.id.genre_row_total_songs);
			holder.genreData.setTypeface(Global.mTypeFace);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String genreName = mGenreNames.get(position);
		// A null name or "<unknown>" is shown as "UNKNOWN".
		if (genreName == null || genreName.equalsIgnoreCase("<unknown>")) {
			genreName = "UNKNOWN";
		}
		holder.genreTitle.setText(genreName.toUpperCase());
		// The count is followed by " SONGS" whatever its value, including 1.
		holder.genreData.setText(mGenreSizes.get(position).toString() + " SONGS");
		
		return convertView;
	}
}
