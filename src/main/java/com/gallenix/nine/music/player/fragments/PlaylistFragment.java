/*
 * Shows the MediaStore playlists with their song counts and a header summary, and creates,
 * renames, deletes, plays, queues and shuffles them. A PlaylistFragmentTask is started with this
 * fragment when the view is created and whenever mediaStoreOutdated is called. updateUI refreshes
 * in place by re-querying the playlists, counting each one's members for the PlaylistAdapter and
 * rewriting the header. A long-press stores the row's position and name, and the menu and confirm
 * dialogs send their button clicks to onClick, which acts on that stored position. Each write to
 * the provider is followed by updateUI.
 */
package com.gallenix.nine.music.player.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.activities.ActivityPlaylist;
import com.gallenix.nine.music.player.adapters.PlaylistAdapter;
import com.gallenix.nine.music.player.dialogs.ConfirmDialog;
import com.gallenix.nine.music.player.dialogs.InputDialog;
import com.gallenix.nine.music.player.dialogs.PlaylistDialog;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.PlaylistFragmentTask;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.ArrayList;
import java.util.Random;

@SuppressLint("NewApi")
public class PlaylistFragment extends ListFragment implements AdapterView.OnItemLongClickListener, View.OnClickListener
{
	/**
	 * Menu dialog built on the first long-press and cleared in onDestroy.
	 */
	private PlaylistDialog mPlaylistDialog;
	/**
	 * Delete confirmation built on the first delete choice and cleared in onDestroy.
	 */
	private ConfirmDialog mConfirmDialog;
	/**
	 * Adapter position of the last long-pressed playlist; every menu action reads it, and a "no"
	 * on the delete confirmation sets it to -1.
	 */
	private int mPlaylistPositionInList;
	/**
	 * Name of that playlist, used for the menu title and as the starting text when renaming.
	 */
	private String mPlaylistName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_playlist, null);
		return v;
	}

	@SuppressLint("NewApi")
	public void mediaStoreOutdated()
	{
		PlaylistFragmentTask task = new PlaylistFragmentTask(this);
		// From Honeycomb on, the thread pool executor keeps this load from queueing behind other
		// AsyncTasks; older releases only offer execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			task.execute(new Void[0]);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		PlaylistFragmentTask task = new PlaylistFragmentTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			task.execute(new Void[0]);
		}
	}

	@Override
	public void onDestroy()
	{
		// Both dialogs were built with the activity as context, so they are dropped here and
		// rebuilt on their next use.
		mPlaylistDialog = null;
		mConfirmDialog = null;
		super.onDestroy();
	}

	public void setListOnClickListeners()
	{
		// Plain taps reach onListItemClick through ListFragment; only long-presses are set here,
		// and the list view must already exist.
		this.getListView().setOnItemLongClickListener(this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(getActivity(), ActivityPlaylist.class);

		// The adapter row id is the playlist id that ActivityPlaylist receives.
		intent.putExtra("playlistID", id);

		String listName = ((PlaylistAdapter) getListView().getAdapter()).getPlaylistName(position);
		intent.putExtra("listName", listName);

		this.startActivityForResult(intent, 100);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> list, View v, int position, long id)
	{
		// Position and name are stored before the dialog shows because its buttons come back to
		// onClick with no row information.
		mPlaylistPositionInList = position;
		mPlaylistName = ((PlaylistAdapter) getListView().getAdapter()).getPlaylistName(position);

		if (mPlaylistDialog == null)
		{
			mPlaylistDialog = new PlaylistDialog(getActivity(), R.style.Theme_MyDialog);
			mPlaylistDialog.setOnClickListener(this);
		}

		mPlaylistDialog.setTitle(mPlaylistName.toUpperCase());
		mPlaylistDialog.show();

		// Returning true consumes the press so onListItemClick does not also fire.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 257 from the started activity triggers a full refresh of list and header.
		if (resultCode == 257)
		{
			updateUI();
		}
	}

	public boolean createPlaylist(Context context, String newName)
	{
		String[] projection = { MediaStore.Audio.Playlists.NAME };
		Uri allPlaylistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		Cursor playlistNamesCursor = context.getContentResolver().query(allPlaylistsURI, projection, null, null, null);

		// Names are compared ignoring case, so "Rock" is refused when "rock" exists; the method
		// then returns false without inserting.
		while (playlistNamesCursor.moveToNext())
		{
			// Do not create playlist if name is already used.
			if (playlistNamesCursor.getString(0).equalsIgnoreCase(newName))
			{
				playlistNamesCursor.close();
				return false;
			}
		}
		playlistNamesCursor.close();

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, newName);
		// MediaStore dates are in seconds, so milliseconds are divided by 1000, for example 12345
		// ms becomes 12.
		values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis() / 1000);
		values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis() / 1000);
		// The query and insert use the passed context, but updateUI needs this fragment's activity
		// and view.
		context.getContentResolver().insert(allPlaylistsURI, values);
		updateUI();

		return true;
	}

	public void notifiyDataChanged(Cursor playListCursor)
	{
		// Create playlistsizes array list
		ArrayList<Integer> playListSizes = new ArrayList<Integer>();

		// Count the songs of each playlist.
		while (playListCursor.moveToNext())
		{
			String[] proj = { "*" };
			Cursor c = this.getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Playlists.Members
							.getContentUri("external", playListCursor.getLong(playListCursor
									.getColumnIndex(MediaStore.Audio.Playlists._ID))), proj, null, null, null);
			playListSizes.add(c.getCount());
			c.close();
		}

		// The playlist cursor is not closed here; it goes to the adapter together with the sizes
		// taken from the same rows.
		PlaylistAdapter adapter = (PlaylistAdapter) this.getListView().getAdapter();
		adapter.notifyDataSetChanged(playListCursor, playListSizes);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// Deletion happens only after this confirmation, using the stored position.
		case R.id.dialog_confirm_yes:
			deletePlaylist();
			mConfirmDialog.dismiss();
			break;

		case R.id.dialog_confirm_no:
			mConfirmDialog.dismiss();
			mPlaylistPositionInList = -1;
			mPlaylistName = null;
			break;

		case R.id.dialog_delete:
			// The menu closes and the confirmation opens; the stored position stays set for the
			// confirmation's yes button.
			if (mConfirmDialog == null)
			{
				mConfirmDialog = new ConfirmDialog(getActivity(), R.style.Theme_MyDialog);
				mConfirmDialog.setOnClickListener(this);
			}
			mConfirmDialog.show();
			mPlaylistDialog.dismiss();
			break;

		case R.id.dialog_play:
			// The emptiness check uses the count the adapter holds from the last refresh, not a
			// new query.
			if (((PlaylistAdapter) this.getListView().getAdapter()).getPlaylistSongCount(mPlaylistPositionInList) == 0)
			{
				Toast.makeText(getActivity(), "Playlist is empty. Please populate first.", Toast.LENGTH_SHORT).show();
				mPlaylistDialog.dismiss();
				break;
			}
			long playlistID = ((PlaylistAdapter) this.getListView().getAdapter()).getItemId(mPlaylistPositionInList);
			// Plays from member index 0 without shuffling; the members cursor, in play order, goes
			// to the playlist.
			Global.mCurrentPlaylist.setPlaylistSongs(getPlaylistSongsCursor(playlistID), 0, false);
			startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
			mPlaylistDialog.dismiss();
			break;

		case R.id.dialog_queue:
			if (((PlaylistAdapter) this.getListView().getAdapter()).getPlaylistSongCount(mPlaylistPositionInList) == 0)
			{
				Toast.makeText(getActivity(), "Playlist is empty. Please populate first.", Toast.LENGTH_SHORT).show();
				mPlaylistDialog.dismiss();
				break;
			}

			// Appending needs a current playlist that exists and has songs; otherwise nothing is
			// queued.
			if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0)
			{
				Toast.makeText(getActivity(), "No queue playing.", Toast.LENGTH_SHORT).show();
				mPlaylistDialog.dismiss();
				break;
			}

			long pID = ((PlaylistAdapter) this.getListView().getAdapter()).getItemId(mPlaylistPositionInList);
			Cursor songCursor = getPlaylistSongsCursor(pID);

			while (songCursor.moveToNext())
			{
				// Members rows carry the song id in AUDIO_ID while their _ID is the membership
				// row, so AUDIO_ID is what the queue receives.
				long songID = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));
				Global.mCurrentPlaylist.addSongToQueue(songID);
			}
			songCursor.close();
			Toast.makeText(getActivity(), "Added playlist to queue.", Toast.LENGTH_SHORT).show();
			((ActivityHome) getActivity()).updateCurrentTrackPager();
			mPlaylistDialog.dismiss();
			break;

		case R.id.dialog_rename:
			// A new input dialog for each rename; it is final so the listener below can read its
			// text field.
			final InputDialog dialog = new InputDialog(getActivity(), R.style.Theme_MyDialog);
			dialog.setCurrentName(mPlaylistName);
			dialog.setTitle("RENAME PLAYLIST");
			dialog.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String playlistName = dialog.mRenameText.getText().toString();

					// An empty name shows a toast and keeps the dialog open; any other text,
					// including a name already in use, goes to renamePlaylist.
					if (playlistName.length() == 0)
					{
						Toast.makeText(getActivity(), "Incorrect Name", Toast.LENGTH_SHORT).show();
					}
					else
					{
						renamePlaylist(playlistName);
						dialog.dismiss();
					}
				}
			});
			dialog.show();

			mPlaylistDialog.dismiss();
			break;

		case R.id.dialog_shuffle:
			if (((PlaylistAdapter) this.getListView().getAdapter()).getPlaylistSongCount(mPlaylistPositionInList) == 0)
			{
				Toast.makeText(getActivity(), "Playlist is empty. Please populate first.", Toast.LENGTH_SHORT).show();
				mPlaylistDialog.dismiss();
				break;
			}

			Random rand = new Random(System.currentTimeMillis());
			// For example, a count of 8 gives a start index from 0 to 7 in play order, with the
			// current time as seed.
			int position = rand.nextInt(((PlaylistAdapter) this.getListView().getAdapter())
					.getPlaylistSongCount(mPlaylistPositionInList));
			long pID1 = ((PlaylistAdapter) this.getListView().getAdapter()).getItemId(mPlaylistPositionInList);
			Global.mCurrentPlaylist.setPlaylistSongs(getPlaylistSongsCursor(pID1), position, true);
			startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
			mPlaylistDialog.dismiss();
			break;
		}
	}

	private String getHeaderData()
	{
		// Totals run across every member of every playlist, so a song on two playlists is counted
		// twice.
		long songDuration = 0, songSize = 0;
		String daysString, sizeString;

		Cursor playlistCursor = getPlayListCursor();
		int playlistCount = playlistCursor.getCount();

		while (playlistCursor.moveToNext())
		{
			String[] proj = { "*" };
			Cursor songCursor = this
					.getActivity()
					.getContentResolver()
					.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistCursor
							.getLong(playlistCursor.getColumnIndex(MediaStore.Audio.Playlists._ID))), proj, null, null,
							null);
			while (songCursor.moveToNext())
			{
				songDuration += songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				songSize += songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			}
			songCursor.close();
		}
		playlistCursor.close();

		daysString = Converter.daysToString(songDuration);
		sizeString = Converter.sizeToString(songSize);
		String playlistString = " PLAYLISTS ";
		// Singular only for exactly one: 1 gives "1 PLAYLIST ", while 0 or 3 give " PLAYLISTS ".
		if (playlistCount == 1)
		{
			playlistString = " PLAYLIST ";
		}

		// Count, word, then the two Converter strings, joined with no separator added here.
		return (playlistCount + playlistString + daysString + sizeString);
	}

	private Cursor getPlayListCursor()
	{
		String[] STAR = { "*" };
		Cursor playListCursor;
		Uri allPlaylistsURI;
		String selection;
		String orderBy;
		ContentResolver resolver;

		// All playlists with every column in DEFAULT_SORT_ORDER; the caller owns the cursor and
		// must close it or hand it on.
		allPlaylistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		selection = "";
		orderBy = MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER;
		resolver = getActivity().getContentResolver();

		playListCursor = resolver.query(allPlaylistsURI, STAR, selection, null, orderBy);

		return playListCursor;
	}

	private Cursor getPlaylistSongsCursor(long playlistID)
	{
		Cursor playlistSongsCursor;
		String[] proj = { "*" };
		String orderBy;

		// Ordered by PLAY_ORDER so start indexes used with this cursor follow the playlist's own
		// order.
		orderBy = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
		playlistSongsCursor = this.getActivity()
				.getContentResolver()
				.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID), proj, null, null,
						orderBy);
		return playlistSongsCursor;
	}

	public void updateUI()
	{
		// Needs the fragment's view to exist, since getView and getListView are both used.
		notifiyDataChanged(getPlayListCursor());
		TextView header = (TextView) getView().findViewById(R.id.header_textview);
		header.setText(getHeaderData());
	}

	private void renamePlaylist(String newName)
	{
		// Acts on the stored long-press position; the row id there is the playlist _ID matched by
		// the update.
		long playlistID = ((PlaylistAdapter) this.getListView().getAdapter()).getItemId(mPlaylistPositionInList);

		Uri allPlaylistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.Playlists._ID + " = ?";
		String selectionArgs[] = { String.valueOf(playlistID) };

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, newName);

		getActivity().getContentResolver().update(allPlaylistsURI, values, selection, selectionArgs);

		// The new name is set on the playlist_row_title view found in this fragment's view before
		// the full refresh runs.
		TextView listNameTextView = (TextView) getView().findViewById(R.id.playlist_row_title);
		listNameTextView.setText(newName.toUpperCase());

		updateUI();
	}

	private void deletePlaylist()
	{
		// Removes the playlist whose id sits at the stored position, then refreshes list and
		// header.
		long playlistID = ((PlaylistAdapter) this.getListView().getAdapter()).getItemId(mPlaylistPositionInList);
		String selection = MediaStore.Audio.Playlists._ID + " = ?";
		String selectionArgs[] = { String.valueOf(playlistID) };
		getActivity().getContentResolver().delete(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, selection, selectionArgs);
		updateUI();

	}

}
