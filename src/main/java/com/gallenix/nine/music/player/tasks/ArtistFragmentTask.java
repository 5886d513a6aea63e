/*
 * Loads the artist list and a header summary off the UI thread and applies them to an
 * ArtistFragment. doInBackground works out the header string and an ArtistAdapter from MediaStore.
 * onProgressUpdate with 0 starts the loading animation, and with 100 it fills the header, sets the
 * adapter, wires the fragment's click listeners, and stops and hides the animation. Both phases
 * reach the activity and views through mFragment, so the fragment must stay attached until the 100
 * update.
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
import com.gallenix.nine.music.player.adapters.ArtistAdapter;
import com.gallenix.nine.music.player.fragments.ArtistFragment;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;
import com.gallenix.nine.music.player.utils.DataProvider;

import org.json.JSONArray;

public class ArtistFragmentTask extends AsyncTask<Void, Integer, Void> {
	private ArtistFragment mFragment;
	private String mHeaderData;
	private ArtistAdapter mListAdapter;
	private AnimationDrawable mLoadingAnimation;

	public ArtistFragmentTask(ArtistFragment fragment) {
		mFragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(0);
		// The header query runs first and separately; getArtistCursor is called again for the list
		// data.
		mHeaderData = getHeaderData();
		// Create new data for the list
		JSONArray listData = DataProvider.getArtistData(getArtistCursor());

		// Created here so the UI thread only has to attach the finished adapter.
		mListAdapter = new ArtistAdapter(mFragment.getActivity()
				.getLayoutInflater(), listData);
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
			// This cast requires the loading image's background to be an AnimationDrawable.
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
			ExpandableListView elv = (ExpandableListView) mFragment.getView()
					.findViewById(android.R.id.list);
			elv.setAdapter(mListAdapter);

			// Set up on click listeners
			mFragment.setListOnClickListeners();

			// Releases the adapter, the header text and the animation's callback to the view, now
			// that the list holds them.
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
		Cursor cur = getArtistCursor();
		// The artist count comes from the row count alone, so the cursor is closed at once.
		int count = cur.getCount();
		cur.close();

		cur = getSongsCursor();
		// Duration and size are summed over all music rows, independent of the artist rows.
		while (cur.moveToNext()) {
			duration += cur.getLong(cur.getColumnIndex(Media.DURATION));
			size += cur.getLong(cur.getColumnIndex(Media.SIZE));
		}
		cur.close();

		String days = Converter.daysToString(duration);
		String GB = Converter.sizeToString(size);
		String artist = " ARTISTS ";
		// A count of exactly 1 gives " ARTIST "; any other count, 0 included, gives " ARTISTS ".
		if (count == 1) {
			artist = " ARTIST ";
		}
		return (count + artist + days + GB);
	}

	// Simple cursor that holds all artists sorted by name
	private Cursor getArtistCursor() {
		String[] proj = { "*" };
		Uri allSongsURI = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
		String sortOrder = Media.ARTIST;
		ContentResolver resolver = mFragment.getActivity().getContentResolver();
		return resolver.query(allSongsURI, proj, null, null, sortOrder);
	}

	// Simple cursor that holds all songs sorted by name
	private Cursor getSongsCursor() {
		String[] proj = { "*" };
		final Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The M4A clause is concatenated straight after "!= 0", so Global.mSelectM4A must be empty
		// or start with a connector.
		String selectClause = Media.IS_MUSIC + " != 0" + Global.mSelectM4A;
		String sortOrder = Media.TITLE;
		ContentResolver resolver = mFragment.getActivity().getContentResolver();
		return resolver.query(allSongsURI, proj, selectClause, null, sortOrder);
	}
}
