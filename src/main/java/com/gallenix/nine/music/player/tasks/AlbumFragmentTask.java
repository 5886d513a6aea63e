/*
 * Loads the album list and a header summary off the UI thread, then installs them into an
 * AlbumFragment's views. doInBackground builds the header text and an AlbumAdapter from MediaStore
 * queries. Progress 0 starts the loading animation; progress 100 sets the header, sets the
 * adapter, attaches the fragment's click listeners, then stops and hides the animation. The
 * fragment needs its activity and view attached during both phases, because every query and view
 * lookup goes through it.
 */
package com.gallenix.nine.music.player.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.AlbumAdapter;
import com.gallenix.nine.music.player.fragments.AlbumFragment;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;
import com.gallenix.nine.music.player.utils.DataProvider;

import org.json.JSONArray;

public class AlbumFragmentTask extends AsyncTask<Void, Integer, Void> {
	/**
	 * Read on both the background and the UI thread. It is nulled at the end of the 100 update, so
	 * no further update can follow that one.
	 */
	private AlbumFragment mFragment;
	private String mHeaderData;
	private AlbumAdapter mListAdapter;
	private AnimationDrawable mLoadingAnimation;

	public AlbumFragmentTask(AlbumFragment fragment) {
		mFragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(0);
		// The header makes its own album query for the count, separate from the one the list data
		// uses below.
		mHeaderData = getHeaderData();
		// Create new data for the list
		JSONArray listData = DataProvider.getAlbumData(getAlbumCursor());
		// Create the adapter
		mListAdapter = new AlbumAdapter(mFragment.getActivity()
				.getLayoutInflater(), listData, mFragment.getResources());
		// The adapter is built off the UI thread and only attached to the list in the 100 update.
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
			// The loading image's background must be an AnimationDrawable, or this cast fails.
			mLoadingAnimation = (AnimationDrawable) iv.getBackground();
			mLoadingAnimation.start();
		}

		if (progress[0] == 100) {
			// Create new header text
			TextView header_tv = (TextView) mFragment.getView().findViewById(
					R.id.header_textview);
			header_tv.setTypeface(Global.mTypeFace);
			header_tv.setText(mHeaderData);
			// Set up new list adapter
			ExpandableListView elv = (ExpandableListView) mFragment.getView()
					.findViewById(android.R.id.list);
			elv.setAdapter(mListAdapter);

			// Set up on click listeners
			mFragment.setListOnClickListeners();

			// Clears the held data, and setCallback(null) detaches the drawable from the view it
			// was animating.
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
		long duration = 0;
		long size = 0;
		Cursor cur = getAlbumCursor();
		// Only the row count is needed here, so the album cursor is closed straight away.
		int count = cur.getCount();
		cur.close();

		cur = getSongsCursor();
		// These totals cover every music row in the library, not just the albums counted above.
		while (cur.moveToNext()) {
			duration += cur.getLong(cur.getColumnIndex(Media.DURATION));
			size += cur.getLong(cur.getColumnIndex(Media.SIZE));
		}
		cur.close();

		String days = Converter.daysToString(duration);
		String GB = Converter.sizeToString(size);
		String album = " ALBUMS ";
		// Exactly one gives "1 ALBUM "; 0 or 12 give " ALBUMS ".
		if (count == 1) {
			album = " ALBUM ";
		}
		// The Converter strings are joined with nothing between them, so any spacing comes only
		// from what they return.
		return (count + album + days + GB);
	}

	// Simple cursor that holds all albums sorted by name
	private Cursor getAlbumCursor() {
		String[] proj = { "*" };
		final Uri allAlbumsURI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		String selection = "";
		String sortOrder = Media.ALBUM;
		ContentResolver resolver = mFragment.getActivity().getContentResolver();
		return resolver.query(allAlbumsURI, proj, selection, null, sortOrder);
	}

	// Simple cursor that holds all songs sorted by name
	private Cursor getSongsCursor() {
		String[] proj = { "*" };
		final Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Global.mSelectM4A is appended directly after the IS_MUSIC test, so it must be empty or
		// begin with its own connector such as AND.
		String selectClause = Media.IS_MUSIC + " != 0" + Global.mSelectM4A;
		String sortOrder = Media.TITLE;
		ContentResolver resolver = mFragment.getActivity().getContentResolver();
		return resolver.query(allSongsURI, proj, selectClause, null, sortOrder);
	}
}
