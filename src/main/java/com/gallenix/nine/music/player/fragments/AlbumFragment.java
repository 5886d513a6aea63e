/*
 * Lists albums in an expandable list and turns taps and long presses into album actions.
 * AlbumFragmentTask fills the list off the main thread, both when the view is created and when
 * mediaStoreOutdated is called. setListOnClickListeners may only run once the list holds its
 * AlbumAdapter. A child tap opens ActivityAlbum. A long press stores the album's ID in mAlbumID
 * and shows a GenericDialog whose play, shuffle, queue and add-to-playlist actions all query that
 * album's songs through getSongsCursorForID. Songs reach playback through the shared
 * Global.mCurrentPlaylist.
 */
package com.gallenix.nine.music.player.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityAlbum;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.adapters.AlbumAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.GenericDialog;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.AddToPlaylistTask;
import com.gallenix.nine.music.player.tasks.AlbumFragmentTask;

import java.util.Random;

@SuppressLint("NewApi")
public class AlbumFragment extends Fragment implements OnItemLongClickListener, OnClickListener, OnItemClickListener
{
	/**
	 * Both dialogs are built on first use and reused after that, with this fragment as the click
	 * listener of each.
	 */
	private AddToPlaylistDialog mAddToPlaylistDialog;
	private GenericDialog mGenericDialog;
	/**
	 * Holds the album picked by the latest long press. Every dialog action reads it, so it must be
	 * set before any of them run.
	 */
	private long mAlbumID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_album, null);
	}
	
	public void mediaStoreOutdated()
	{
		AlbumFragmentTask lAlbumTask = new AlbumFragmentTask(this);
		
		// executeOnExecutor exists only from Honeycomb on. The thread pool lets this load run
		// beside other AsyncTasks instead of waiting in the serial queue that plain execute uses
		// on newer versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		   lAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
		   lAlbumTask.execute();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{	
		super.onViewCreated(view, savedInstanceState);
		AlbumFragmentTask lAlbumTask = new AlbumFragmentTask(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		   lAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
		   lAlbumTask.execute();
	}
	
	public void setListOnClickListeners()
	{
		ExpandableListView lView = (ExpandableListView) getView().findViewById(android.R.id.list);
		lView.setOnItemLongClickListener(this);
		
		lView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Consuming group clicks keeps groups from collapsing, so the expand loop below
				// leaves every group open.
				return true;
			}
		});
		
		lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// The title comes from the tapped row's view, while the ID comes from the adapter
				// at the same group and child position.
				String lAlbumTitle = ((TextView) v.findViewById(R.id.album_row_title)).getText().toString();

				AlbumAdapter lAdapter = (AlbumAdapter) parent.getExpandableListAdapter();
				long lAlbumID = lAdapter.getAlbumID(groupPosition, childPosition);
				Intent lAlbumIntent = new Intent(getActivity(), ActivityAlbum.class);
				lAlbumIntent.putExtra("albumID", lAlbumID);
				lAlbumIntent.putExtra("albumName", lAlbumTitle);
				lAlbumIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(lAlbumIntent, 100);
				
				return true;
			}
		});
		
		// This needs the adapter already set on the list; otherwise there is no group count to
		// read.
		int lListSize = lView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < lListSize; i++)
			lView.expandGroup(i);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked, so any returning activity with result code 257 makes
		// the home activity reload its playlist data, whatever the request code was.
		if (resultCode == 257)
			((ActivityHome) getActivity()).updatePlaylistData();
	}
	
	private Cursor getSongsCursorForID()
	{
		final String[] STAR = { MediaStore.Audio.Media._ID };
		Uri songsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Matches music rows of the stored album, with the text of Global.mSelectM4A appended to
		// the selection. The ID is bound through the ? argument rather than pasted into the
		// string.
		String lSelectionString = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND "
				+ MediaStore.Audio.Media.ALBUM_ID + " = ?" + Global.mSelectM4A;
		String[] lSelectionArgs = { String.valueOf(mAlbumID) };
		// Rows come back in track-number order, which is the order that play, queue and
		// add-to-playlist receive them in.
		String lSortOrder = MediaStore.Audio.Media.TRACK;

		ContentResolver lResolver = getActivity().getContentResolver();
		Cursor lCursor = lResolver.query(songsURI, STAR, lSelectionString, lSelectionArgs,
				lSortOrder);
		
		// The caller owns the returned cursor and must either close it or hand it on.
		return lCursor;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		boolean lReturn = true;
		
		// The id is decoded as a packed position. Group rows return false, so they get no dialog
		// and the press is not consumed.
		int type = ExpandableListView.getPackedPositionType(id);
		
	    if (type != ExpandableListView.PACKED_POSITION_TYPE_CHILD)
	        lReturn = false;
	    else
	    {
	        int groupPosition = ExpandableListView.getPackedPositionGroup(id);
	        int childPosition = ExpandableListView.getPackedPositionChild(id);
	        
	        if (mGenericDialog == null)
	        {
	        	mGenericDialog = new GenericDialog(getActivity(), R.style.Theme_MyDialog);
	        	mGenericDialog.setOnClickListener(this);
	        }
	        
	        AlbumAdapter lAdapter = (AlbumAdapter) ((ExpandableListView) parent).getExpandableListAdapter();
	        mAlbumID = lAdapter.getAlbumID(groupPosition, childPosition);
	        mGenericDialog.setTitle(lAdapter.getAlbumTitle(groupPosition, childPosition).toUpperCase());
	        
	        mGenericDialog.show();
	    }
	    
	    return lReturn;
	}

	@Override
	public void onClick(View v)
	{
		Cursor lAlbumSongsCursor;
		
		switch (v.getId())
		{
			case R.id.dialog_play:
				Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursorForID(), 0, false);
				startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));			
				
				mGenericDialog.dismiss();
			
				break;
				
			case R.id.dialog_shuffle:				
				Random lRand = new Random(System.currentTimeMillis());
				lAlbumSongsCursor = getSongsCursorForID();
				// For example, with 12 songs the start position is one of 0 to 11. This first
				// cursor only supplies the count and is closed; a fresh cursor goes to the
				// playlist with shuffle on.
				int lPosition = lRand.nextInt(lAlbumSongsCursor.getCount());
				lAlbumSongsCursor.close();
				
				Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursorForID(), lPosition, true);
				startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
				
				mGenericDialog.dismiss();
				
				break;
			
			case R.id.dialog_queue:		
				// Queueing needs a current playlist holding at least one song. Each song ID of the
				// album is then appended to it in track order.
				if (Global.mCurrentPlaylist != null && Global.mCurrentPlaylist.getCount() != 0)
				{
					lAlbumSongsCursor = getSongsCursorForID();

					while(lAlbumSongsCursor.moveToNext())
					{
						long lSongID = lAlbumSongsCursor.getLong(lAlbumSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID));
						Global.mCurrentPlaylist.addSongToQueue(lSongID);
					}
					
					lAlbumSongsCursor.close();
					Toast.makeText(getActivity(), "Added album to queue.", Toast.LENGTH_SHORT).show();
					((ActivityHome) getActivity()).updateCurrentTrackPager();
				}
				else
					Toast.makeText(getActivity(), "No queue playing.", Toast.LENGTH_SHORT).show();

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
		// The clicked row's id goes to the task together with a fresh cursor over the songs of
		// mAlbumID, which is still set from the last long press.
		mAddToPlaylistDialog.dismiss();
		
		AddToPlaylistTask lAddToPlaylistTask = new AddToPlaylistTask(getActivity(), getSongsCursorForID());
		lAddToPlaylistTask.execute(id);
	}
}
