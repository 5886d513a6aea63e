/*
 * Lists the device's music genres and lets the user open one, or play, queue, shuffle or add its
 * songs to a playlist. A GenreFragmentTask is started with this fragment when the view is created
 * and again whenever mediaStoreOutdated is called. A long-press stores the row's genre id in
 * mGenreID and shows a menu dialog whose buttons arrive in onClick. Every menu action then reads
 * the genre's songs through getSongsCursorForID, which depends on that stored id, so the
 * long-press must come first. Picking a playlist in the add-to-playlist dialog continues in
 * onItemClick.
 */
package com.gallenix.nine.music.player.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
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
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityGenre;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.adapters.GenreAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.GenericDialog;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.AddToPlaylistTask;
import com.gallenix.nine.music.player.tasks.GenreFragmentTask;

import java.util.Random;

@SuppressLint("NewApi")
public class GenreFragment extends ListFragment implements AdapterView.OnItemLongClickListener, View.OnClickListener,
		AdapterView.OnItemClickListener
{
	/**
	 * Built on the first long-press and reused after that, with this fragment as its click
	 * listener.
	 */
	private GenericDialog mGenericDialog;
	/**
	 * Genre row id from the last long-press, read by every query in getSongsCursorForID.
	 */
	private long mGenreID;
	/**
	 * Built on the first add-to-playlist choice; its item clicks come back to onItemClick.
	 */
	private AddToPlaylistDialog mAddToPlaylistDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_genre, null);
		return view;
	}

	public void mediaStoreOutdated()
	{
		GenreFragmentTask task = new GenreFragmentTask(this);
		// From Honeycomb on, the thread pool executor lets this task run alongside other
		// AsyncTasks instead of waiting in the serial default queue; older releases only offer
		// execute.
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

		GenreFragmentTask task = new GenreFragmentTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		else
		{
			task.execute(new Void[0]);
		}
	}

	public void setListOnClickListeners()
	{
		// Only long-presses are wired here, since plain taps reach onListItemClick through
		// ListFragment. getListView throws if the content view does not exist yet, so this must
		// run after the view is created.
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 257 triggers the refresh, and the cast requires the host activity to be
		// ActivityHome.
		if (resultCode == 257)
		{
			((ActivityHome) getActivity()).updatePlaylistData();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent(getActivity(), ActivityGenre.class);

		String genreName = ((GenreAdapter) l.getAdapter()).getItemName(position);
		intent.putExtra("genreName", genreName);

		// id is the adapter's row id for the tapped genre; FLAG_ACTIVITY_REORDER_TO_FRONT brings
		// an existing ActivityGenre forward instead of stacking a second one.
		intent.putExtra("genreID", id);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 100);
	}

	private Cursor getSongsCursorForID()
	{
		// Only the song _ID is projected, with no filter or sort, so rows come in the provider's
		// default order. The caller owns the returned cursor and must close it or hand it on.
		String[] proj = { MediaStore.Audio.AudioColumns._ID };
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Audio.Genres.Members.getContentUri("external", mGenreID), proj, null, null, null);
		return cursor;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> list, View v, int position, long id)
	{
		if (mGenericDialog == null)
		{
			mGenericDialog = new GenericDialog(getActivity(), R.style.Theme_MyDialog);
			mGenericDialog.setOnClickListener(this);
		}

		this.mGenreID = id;

		mGenericDialog.setTitle(((GenreAdapter) getListView().getAdapter()).getItemName(position).toUpperCase());

		mGenericDialog.show();

		// Returning true consumes the long-press so the tap handler does not also open the genre.
		return true;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.dialog_play:
			// Starts at song index 0 with false, where shuffle passes a random index and true; the
			// cursor goes to the playlist instead of being closed here.
			Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursorForID(), 0, false);
			startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
			mGenericDialog.dismiss();
			break;

		case R.id.dialog_queue:
			// Songs are appended only to a current playlist that exists and is not empty; each _ID
			// is added in cursor order, then the cursor is closed and the home pager refreshed.
			if (Global.mCurrentPlaylist != null && Global.mCurrentPlaylist.getCount() != 0)
			{
				Cursor genreSongsCursor = getSongsCursorForID();
				while (genreSongsCursor.moveToNext())
				{
					long songID = genreSongsCursor.getLong(genreSongsCursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
					Global.mCurrentPlaylist.addSongToQueue(songID);
				}
				genreSongsCursor.close();
				Toast.makeText(getActivity(), "Added genre to queue.", Toast.LENGTH_SHORT).show();

				((ActivityHome) getActivity()).updateCurrentTrackPager();
			}
			else
			{
				Toast.makeText(getActivity(), "No queue playing.", Toast.LENGTH_SHORT).show();
			}
			mGenericDialog.dismiss();
			break;

		case R.id.dialog_shuffle:
			// The start index is drawn from 0 to count - 1. This first cursor only supplies the
			// count and is closed, and a fresh cursor goes to the playlist. A genre whose songs
			// are gone has nothing to play.
			Random rand = new Random(System.currentTimeMillis());
			Cursor genreSongsCursor = getSongsCursorForID();
			if (genreSongsCursor.getCount() == 0)
			{
				genreSongsCursor.close();
				Toast.makeText(getActivity(), "Genre is empty.", Toast.LENGTH_SHORT).show();
				mGenericDialog.dismiss();
				break;
			}
			// For example, with 5 songs nextInt(5) yields a start index from 0 to 4.
			int position = rand.nextInt(genreSongsCursor.getCount());
			genreSongsCursor.close();

			Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursorForID(), position, true);
			startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
			mGenericDialog.dismiss();
			break;

		case R.id.dialog_add_to_playlist:
			if (mAddToPlaylistDialog == null)
			{
				mAddToPlaylistDialog = new AddToPlaylistDialog(getActivity(), R.style.Theme_MyDialog);
				mAddToPlaylistDialog.setOnItemClickListener(this);
			}
			// setListData runs before every show, not only when the dialog is first built.
			mAddToPlaylistDialog.setListData();
			mAddToPlaylistDialog.show();
			mGenericDialog.dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The picker closes first; id is the chosen playlist's row id, passed to the task together
		// with a fresh cursor of the songs for mGenreID.
		mAddToPlaylistDialog.dismiss();

		AddToPlaylistTask task = new AddToPlaylistTask(getActivity(), getSongsCursorForID());
		task.execute(id);
	}

}
