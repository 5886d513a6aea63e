/*
 * Builds the genre list and header off the UI thread, keeping only genres that have at least one
 * member song, then installs them into a GenreFragment. For each genre, doInBackground queries the
 * genre's members, skips empty genres, and collects IDs, display names and member counts into
 * three lists that it hands to a GenreAdapter. The header pass applies the same emptiness test, so
 * the counted genres match the listed ones. Progress 0 starts the loading animation; progress 100
 * sets the header and adapter, attaches listeners, and stops and hides the animation.
 */
package com.gallenix.nine.music.player.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.GenreAdapter;
import com.gallenix.nine.music.player.fragments.GenreFragment;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

public class GenreFragmentTask extends AsyncTask<Void, Integer, Void> {
	private GenreFragment mFragment;
	private String mHeaderData;
	private GenreAdapter mListAdapter;
	private AnimationDrawable mLoadingAnimation;

	public GenreFragmentTask(GenreFragment fragment) {
		mFragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(0);
		// getHeaderData makes its own pass over the genres, so each genre's members are queried
		// twice in total.
		mHeaderData = getHeaderData();
		
		// Create new data for the list
		Cursor cur = getGenresCursor();
		// Three parallel lists kept index-aligned: every kept genre adds exactly one entry to
		// each.
		ArrayList<Long> ids = new ArrayList<Long>();
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		while (cur.moveToNext()) {
			// Obtain genre cursors to get size.
			String[] proj = { "*" };
			Cursor checkCursor = mFragment.getActivity().getContentResolver()
					.query(MediaStore.Audio.Genres.Members.getContentUri(
							"external",
							cur.getLong(cur
									.getColumnIndex(MediaStore.Audio.Genres._ID))),
							proj, null, null, null);
			// An empty genre is skipped so the list matches the header count. A null cursor is not
			// treated as empty here.
			if (checkCursor != null && checkCursor.getCount() <= 0) {
				checkCursor.close();
				continue;
			}
			String tempName = cur.getString(cur
					.getColumnIndex(MediaStore.Audio.Genres.NAME));
			// A missing name, or the placeholder "<unknown>" in any letter case, is displayed as
			// UNKNOWN.
			if (tempName == null
					|| tempName.equalsIgnoreCase("<unknown>"))
				tempName = "UNKNOWN";
			ids.add(cur.getLong(cur
					.getColumnIndex(MediaStore.Audio.Genres._ID)));
			names.add(tempName);
			// The member count is read before the cursor is closed just below.
			counts.add(checkCursor.getCount());
			if (checkCursor != null)
				checkCursor.close();
		}
		cur.close();
		
		// The adapter receives the three lists in genre-name order, with empty genres already
		// removed.
		mListAdapter = new GenreAdapter(mFragment
				.getActivity().getLayoutInflater(), ids, names, counts);
		publishProgress(100);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		// When loading, show the animation
		if (progress[0] == 0) {
			ImageView iv = (ImageView) mFragment.getView().findViewById(
					R.id.loading_imageview);
			// The loading image's background must be an AnimationDrawable for this cast to
			// succeed.
			mLoadingAnimation = ((AnimationDrawable) iv.getBackground());
			mLoadingAnimation.start();
		}

		if (progress[0] == 100) {
			// Create new header text
			TextView header_tv = (TextView) mFragment.getView().findViewById(
					R.id.header_textview);
			header_tv.setTypeface(Global.mTypeFace);
			header_tv.setText(mHeaderData);
			// Set up new list adapter
			mFragment.getListView().setAdapter(mListAdapter);
			// Set up on click listeners
			mFragment.setListOnClickListeners();

			// Drops the adapter and header text, and detaches the drawable's callback from the
			// view.
			mListAdapter = null;
			mHeaderData = "";
			mLoadingAnimation.stop();
			mLoadingAnimation.setCallback(null);
			mLoadingAnimation = null;

			// Hide loading image sequence
			((ImageView) mFragment.getView().findViewById(R.id.loading_imageview))
					.setVisibility(View.INVISIBLE);
			mFragment = null;
		}
	}

	// Async
	private String getHeaderData() {
		// Count only genres that contain at least one song
		Cursor cur = getGenresCursor();
		// Starts from all genres and subtracts one for each genre whose member query is empty.
		// With five genres, two of them empty, the header is "3 GENRES ".
		int count = cur.getCount();
		Cursor checkCursor = null;
		String[] proj = { "*" };
		while (cur.moveToNext()) {
			checkCursor = mFragment
					.getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Genres.Members.getContentUri(
							"external",
							cur.getLong(cur
									.getColumnIndex(MediaStore.Audio.Genres._ID))),
							proj, null, null, null);
			if (checkCursor.getCount() == 0)
				count = count - 1;
			checkCursor.close();
		}
		cur.close();

		String genre = " GENRES ";
		// Exactly one gives " GENRE "; 0 or more than one give " GENRES ".
		if (count == 1) {
			genre = " GENRE ";
		}
		return (count + genre);
	}

	// Simple cursor that holds all genres sorted by name
	private Cursor getGenresCursor() {
		String[] proj = { "*" };
		final Uri allGenresURI = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
		// Sorting by name sets the order in which the adapter lists the genres.
		String sortOrder = MediaStore.Audio.Genres.NAME;
		ContentResolver resolver = mFragment.getActivity().getContentResolver();
		return resolver.query(allGenresURI, proj, null, null, sortOrder);
	}
}
