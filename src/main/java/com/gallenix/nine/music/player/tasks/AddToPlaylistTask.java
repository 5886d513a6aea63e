/*
 * Adds every song from a supplied cursor to one MediaStore playlist on a background thread,
 * skipping songs the playlist already holds. doInBackground reads the playlist's current member
 * IDs and its highest play order, builds one ContentValues per new song with play orders
 * continuing from that maximum, and bulk inserts them. Progress 0 and 100 bracket the work: 0
 * shows a progress dialog, and 100 shows a summary toast, refreshes the home activity's playlist
 * data and dismisses the dialog.
 */
package com.gallenix.nine.music.player.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.dialogs.IndeterminateProgressDialog;

import java.util.ArrayList;

public class AddToPlaylistTask extends AsyncTask<Long, Integer, Void> {
	private Context mContext;
	/**
	 * Songs to add. The first column must hold the audio ID. Rows are read with moveToNext from
	 * the cursor's current position, and the task closes the cursor when it is done.
	 */
	private Cursor mGenreSongsCursor;
	public IndeterminateProgressDialog mProgressDialog;
	private String mEndMessage;

	public AddToPlaylistTask(Context context, Cursor cur) {
		mContext = context;
		mGenreSongsCursor = cur;

		mProgressDialog = new IndeterminateProgressDialog(mContext,
				android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected Void doInBackground(Long... params) {
		// publishProgress runs onProgressUpdate on the UI thread, so the dialog appears before the
		// queries start.
		publishProgress(0);

		// A contentURI for the songs inside the target playlist
		long playlistID = params[0];
		final Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members
				.getContentUri("external", playlistID);

		// Query to access the playlist's songs
		String[] proj = { MediaStore.Audio.Playlists.Members.AUDIO_ID };
		Cursor playlistSongsCursor = mContext.getContentResolver().query(
				allPlaylistSongsURI, proj, null, null, null);

		// IDs of all songs in current playlist
		ArrayList<Long> playlistSongsIDs = new ArrayList<Long>();

		// These IDs are the duplicate check below; contains() on a list scans it, so each check
		// costs time in proportion to the playlist's size.
		while (playlistSongsCursor.moveToNext()) {
			playlistSongsIDs.add(playlistSongsCursor.getLong(0));
		}
		playlistSongsCursor.close();

		// Find the current maximum "play_order" in the playlist so
		// that we can continue further down from there
		proj[0] = "MAX(play_order)";
		Cursor maxOrderNumCursor = mContext.getContentResolver().query(
				allPlaylistSongsURI, proj, null, null, null);
		// Stays 0 if the query returns no row, so the first new song then gets play order 1.
		int maxOrderNum = 0;
		while (maxOrderNumCursor.moveToNext()) {
			maxOrderNum = maxOrderNumCursor.getInt(0);
		}
		maxOrderNumCursor.close();

		proj[0] = "_id";
		ContentValues currentSongToInsert = new ContentValues();
		// Sized for every cursor row. Only the first realSize slots get filled, because a skipped
		// duplicate does not advance position.
		ContentValues[] allSongsToInsert = new ContentValues[mGenreSongsCursor
				.getCount()];
		int songsAlreadyAdded = 0;
		int totalSongs = mGenreSongsCursor.getCount();
		int position = 0;
		while (mGenreSongsCursor.moveToNext()) {
			long songID = mGenreSongsCursor.getLong(0);
			if (playlistSongsIDs.contains(songID)) {
				songsAlreadyAdded++;
				continue;
			}
			currentSongToInsert = new ContentValues();
			currentSongToInsert.put(
					MediaStore.Audio.Playlists.Members.AUDIO_ID, songID);
			currentSongToInsert.put(
					MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++maxOrderNum);
			allSongsToInsert[position++] = currentSongToInsert;
		}

		// Number of rows actually built; in the example above, 3 - 1 = 2.
		int realSize = totalSongs - songsAlreadyAdded;

		if (realSize > 0) {
			// Bulk insert into playlist database
			ContentValues[] vals = new ContentValues[totalSongs
					- songsAlreadyAdded];
			// Copies into an array of the exact size, so bulkInsert gets no empty trailing slots.
			for (int i = 0; i < realSize; i++) {
				vals[i] = allSongsToInsert[i];
			}
			mContext.getContentResolver().bulkInsert(allPlaylistSongsURI, vals);
		}

		// Set end message
		if (songsAlreadyAdded > 0) {
			// When there are duplicates, the message reports only them. The example gives "1 song
			// already existed in playlist." even though two songs were inserted.
			String song = "songs";
			if (songsAlreadyAdded == 1) {
				song = "song";
			}
			mEndMessage = songsAlreadyAdded + " " + song
					+ " already existed in playlist.";
		} else {
			String song = "songs";
			if (totalSongs == 1) {
				song = "song";
			}
			mEndMessage = totalSongs + " " + song + " added to playlist.";
		}

		mGenreSongsCursor.close();

		// Sent after mEndMessage is set, so the toast shows the finished text.
		publishProgress(100);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		super.onProgressUpdate(progress);
		if (progress[0] == 0) {
			mProgressDialog.show();
		}

		if (progress[0] == 100) {
			// mContext must be an ActivityHome, because the cast that follows runs on this same
			// update.
			Toast.makeText(mContext, mEndMessage, Toast.LENGTH_SHORT).show();
			// Update playlist changes on-the-fly
			((ActivityHome) mContext).updatePlaylistData();

			// Drops the context and cursor references once the work is finished, so the task no
			// longer keeps them.
			mContext = null;
			mGenreSongsCursor = null;
			mProgressDialog.dismiss();
		}
	}
}
