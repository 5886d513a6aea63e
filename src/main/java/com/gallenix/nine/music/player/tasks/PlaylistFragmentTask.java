/*
 * Loads the playlist list and a header summary off the UI thread and applies them to a
 * PlaylistFragment. doInBackground queries each playlist's members to record its size, then passes
 * the playlist cursor and those sizes to a PlaylistAdapter. getHeaderData counts the playlists and
 * sums the duration and file size of their member rows. Progress 0 starts the loading animation;
 * progress 100 sets the header and adapter, attaches the click listeners, and stops and hides the
 * animation.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.PlaylistAdapter;
import com.gallenix.nine.music.player.fragments.PlaylistFragment;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.ArrayList;

public class PlaylistFragmentTask extends AsyncTask<Void, Integer, Void> {
	private PlaylistFragment mFragment;
	private String mHeaderData;
	private PlaylistAdapter mListAdapter;
	private AnimationDrawable mLoadingAnimation;

	public PlaylistFragmentTask(PlaylistFragment fragment) {
		mFragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params) {
		publishProgress(0);
		mHeaderData = getHeaderData();

		// Create new data for the list
		Cursor pCursor = getPlayListCursor();
		// One member count per playlist row, in cursor order, so sizes.get(i) belongs to row i of
		// pCursor.
		ArrayList<Integer> sizes = new ArrayList<Integer>();
		while (pCursor.moveToNext()) {
			String[] proj = { "*" };
			Cursor cursor = mFragment
					.getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Playlists.Members.getContentUri(
							"external", pCursor.getLong(pCursor
									.getColumnIndex(MediaStore.Audio.Playlists._ID))),
							proj, null, null, null);
			// A playlist with no members records 0 here and is still listed, unlike empty genres.
			sizes.add(cursor.getCount());
			cursor.close();
		}

		// pCursor is passed to the adapter still open, positioned after its last row, and the
		// adapter pairs it with sizes.
		mListAdapter = new PlaylistAdapter(mFragment
				.getActivity().getLayoutInflater(), pCursor, sizes);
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
			// The cast requires the loading image's background to be an AnimationDrawable.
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

			// Releases the adapter and header text, and setCallback(null) unhooks the animation
			// from its view.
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
		Cursor pCursor = getPlayListCursor();
		// Counts every playlist, including empty ones.
		int count = pCursor.getCount();
		String[] proj = { "*" };

		while (pCursor.moveToNext()) {
			Cursor cursor = mFragment
					.getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Playlists.Members.getContentUri(
							"external", pCursor.getLong(pCursor
									.getColumnIndex(MediaStore.Audio.Playlists._ID))),
							proj, null, null, null);
			// Summed per member row, so a song that appears in two playlists adds its duration and
			// size twice.
			while (cursor.moveToNext()) {
				duration += cursor.getLong(cursor
						.getColumnIndex(Media.DURATION));
				size += cursor.getLong(cursor.getColumnIndex(Media.SIZE));
			}
			cursor.close();
		}
		pCursor.close();

		String days = Converter.daysToString(duration);
		String GB = Converter.sizeToString(size);
		String playlist = " PLAYLISTS ";
		// A count of exactly 1 gives " PLAYLIST "; any other count gives " PLAYLISTS ".
		if (count == 1) {
			playlist = " PLAYLIST ";
		}
		return (count + playlist + days + GB);

	}

	// Simple cursor that holds all playlists sorted by name
	private Cursor getPlayListCursor() {
		String[] proj = { "*" };
		final Uri allPlaylistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String selection = "";
		// Sorting by playlist name fixes the row order that both the sizes list and the adapter
		// follow.
		String sortOrder = MediaStore.Audio.Playlists.NAME;
		ContentResolver resolver = mFragment.getActivity().getContentResolver();
		return resolver.query(allPlaylistsURI, proj, selection, null, sortOrder);
	}
}
