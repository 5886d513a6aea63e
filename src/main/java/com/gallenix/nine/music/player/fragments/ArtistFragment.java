/*
 * Lists artists in an expandable list and turns taps and long presses into artist actions.
 * ArtistFragmentTask fills the list off the main thread, both on view creation and whenever
 * mediaStoreOutdated is called. setListOnClickListeners may only run after the list has its
 * ArtistAdapter. A child tap opens ActivityArtist. A long press saves the artist's ID in mArtistID
 * and shows a GenericDialog whose play, shuffle, queue and add-to-playlist actions each fetch that
 * artist's songs via getSongsCursorForID. Songs are handed to playback through the shared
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
import com.gallenix.nine.music.player.activities.ActivityArtist;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.adapters.ArtistAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.GenericDialog;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.AddToPlaylistTask;
import com.gallenix.nine.music.player.tasks.ArtistFragmentTask;

import java.util.Random;

@SuppressLint("NewApi")
public class ArtistFragment extends Fragment implements OnItemLongClickListener, OnClickListener, OnItemClickListener
{
	/**
	 * Each dialog is created lazily on first need and then reused, and this fragment listens for
	 * its clicks.
	 */
	private GenericDialog mGenericDialog;
	private AddToPlaylistDialog mAddToPlaylistDialog;
	/**
	 * Holds the artist chosen by the most recent long press. All dialog actions depend on it, so a
	 * long press has to come first.
	 */
	private long mArtistID;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_artist, null);
	}
	
	public void mediaStoreOutdated()
	{
		ArtistFragmentTask lArtistTask = new ArtistFragmentTask(this);
		
		// Before Honeycomb only execute is available. From then on the thread pool keeps this
		// reload from queueing behind other AsyncTasks in the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		   lArtistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
		   lArtistTask.execute();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{	
		super.onViewCreated(view, savedInstanceState);
		ArtistFragmentTask lArtistTask = new ArtistFragmentTask(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			lArtistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			lArtistTask.execute();
		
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
				// Returning true swallows group clicks, so groups cannot be collapsed and stay
				// open after the expand loop below.
				return true;
			}
		});
		
		lView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{	
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				Intent lArtistIntent = new Intent(getActivity(), ActivityArtist.class);
				// The name is read from the tapped row's view, while the ID is looked up in the
				// adapter by the same group and child position.
				String lArtistName = ((TextView) v.findViewById(R.id.artist_row_body_name)).getText().toString();
				
				ArtistAdapter lAdapter = (ArtistAdapter) parent.getExpandableListAdapter();
				long lArtistID = lAdapter.getArtistID(groupPosition, childPosition);
				lArtistIntent.putExtra("artistName", lArtistName);
				lArtistIntent.putExtra("artistID", lArtistID);
				lArtistIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(lArtistIntent, 100);

				return true;
			}
		});
		
		// This relies on the adapter already being attached; without it the group count cannot be
		// read.
		int lListSize = lView.getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < lListSize; i++)
			lView.expandGroup(i);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code is ignored here, so any activity returning result code 257 causes the
		// home activity to refresh its playlist data.
		if (resultCode == 257)
			((ActivityHome) getActivity()).updatePlaylistData();
	}
	
	private Cursor getSongsCursorForID()
	{
		final String[] STAR = { MediaStore.Audio.Media._ID };
		Uri songsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String lSelectionString = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND "
				+ MediaStore.Audio.Media.ARTIST_ID + " = ?" + Global.mSelectM4A;
		String[] lSelectionArgs = { String.valueOf(mArtistID) };

		ContentResolver lResolver = getActivity().getContentResolver();
		// No sort order is given, so rows arrive in the provider's default order rather than by
		// track.
		Cursor lCursor = lResolver.query(songsURI, STAR, lSelectionString, lSelectionArgs,
				null);
		
		// Whoever calls this owns the cursor and has to close it or pass it along.
		return lCursor;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
	{
		boolean lReturn = true;
		
		// The id is treated as a packed position. Anything other than a child row returns false,
		// leaving the press unconsumed and opening no dialog.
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
	        
	        ArtistAdapter lAdapter = (ArtistAdapter) ((ExpandableListView) parent).getExpandableListAdapter();
	        // Saved so the dialog's later actions know which artist they apply to.
	        mArtistID = lAdapter.getArtistID(groupPosition, childPosition);	        
	        mGenericDialog.setTitle(lAdapter.getArtistName(groupPosition, childPosition).toUpperCase());
	        
	        mGenericDialog.show();
	    }
	    
	    return lReturn;
	}
	
	@Override
	public void onClick(View v)
	{
		Cursor lArtistSongsCursor;
		
		switch (v.getId())
		{
			case R.id.dialog_play:			
				Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursorForID(), 0, false);
				startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
				
				mGenericDialog.dismiss();
			
				break;
				
			case R.id.dialog_shuffle:		
				Random lRand = new Random(System.currentTimeMillis());
				lArtistSongsCursor = getSongsCursorForID();
				// For example, an artist with 5 songs gets a start position from 0 to 4. The
				// counting cursor is closed right away, and a second query supplies the shuffled
				// playlist.
				int lPosition = lRand.nextInt(lArtistSongsCursor.getCount());
				lArtistSongsCursor.close();
				
				Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursorForID(), lPosition, true);
				startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));
						
				mGenericDialog.dismiss();
				
				break;
					
			case R.id.dialog_queue:
				// Adding to the queue requires an existing playlist with one or more songs. Each
				// of the artist's song IDs is then appended in turn.
				if (Global.mCurrentPlaylist != null && Global.mCurrentPlaylist.getCount() != 0)
				{
					lArtistSongsCursor = getSongsCursorForID();

					while(lArtistSongsCursor.moveToNext())
					{
						long lSongID = lArtistSongsCursor.getLong(lArtistSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID));
						Global.mCurrentPlaylist.addSongToQueue(lSongID);
					}
					
					lArtistSongsCursor.close();
					Toast.makeText(getActivity(), "Added artist to queue.", Toast.LENGTH_SHORT).show();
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
				
				// The list data is reloaded each time, before the dialog is shown, not only at
				// creation.
				mAddToPlaylistDialog.setListData();
				mAddToPlaylistDialog.show();
				mGenericDialog.dismiss();
				
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		mAddToPlaylistDialog.dismiss();
		
		// The task receives the clicked row's id and a new cursor over the songs of mArtistID,
		// which still holds the artist from the last long press.
		AddToPlaylistTask lAddToPlaylistTask = new AddToPlaylistTask(getActivity(), getSongsCursorForID());
		lAddToPlaylistTask.execute(id);
	}
}
