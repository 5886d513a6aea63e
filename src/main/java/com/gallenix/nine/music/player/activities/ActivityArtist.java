/*
 * Shows one artist's songs grouped by album in an expanded list, under a header with the song
 * count, total duration and total size. onCreate reads the artist ID from the launching intent,
 * and the list, the header and every playback action query MediaStore again through
 * getArtistSongsCursor, ordered by track. A tap or a play button passes a fresh artist cursor and
 * a start index to Global.mCurrentPlaylist, then opens the current-track screen. A long tap stores
 * the song in mSongID and opens a song dialog whose buttons come back to onClick; its playlist
 * option opens a picker whose choice reaches onItemClick and then addSongToPlaylist. A local
 * broadcast receiver is registered in onResume and unregistered in onDestroy, with
 * mIsReceiverRegistered tracking its state.
 */
package com.gallenix.nine.music.player.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.ArtistAlbumSongAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.SongDialog;
import com.gallenix.nine.music.player.global.CleanExpandableListActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.ExpandableListActivityUIUpdateReceiver;
import com.gallenix.nine.music.player.utils.Converter;
import com.gallenix.nine.music.player.utils.DataProvider;

import java.util.Random;

import org.json.JSONArray;

/**
 * @purpose
 * 		-	this activity lists all albums and effectively, all songs by the selected artist
 * @notes
 * 		-	extends CleanExpandableListActivity
 * */
public class ActivityArtist extends CleanExpandableListActivity implements
														AdapterView.OnItemLongClickListener,
														View.OnClickListener,
														AdapterView.OnItemClickListener
{	
	/** 3 Song Data */
	private long mArtistID;
	/**
	 * Set by onItemLongClick and read later by getSongCursorForID, the queue actions and
	 * onItemClick, so those dialog paths act on whichever song was long-tapped last.
	 */
	private long mSongID;
	
	/** 4 LE Objects */
	private SongDialog mSongDialog;
	private AddToPlaylistDialog mAddToPlaylistDialog;

	/** 9 Miscellaneous */
	private ExpandableListActivityUIUpdateReceiver mUIUpdateReceiver;
	/**
	 * Stops onResume from registering the receiver twice and lets onDestroy unregister it only
	 * when it is registered.
	 */
	private boolean mIsReceiverRegistered;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_artist);
		
		/** 1 Get song ID from global variables and artist info from previous activity */
		mCurrentSongID = Global.mCurrentSongID;
		// The intent must carry extras, because getExtras() is dereferenced directly; a missing
		// artistID reads as 0, and that value then becomes the selection argument for every artist
		// query.
		mArtistID = getIntent().getExtras().getLong("artistID");
		String artistID = String.valueOf(mArtistID);
		// artistName must also be present, since toUpperCase is called on it below.
		String artistName = getIntent().getExtras().getString("artistName");

		/** 2 Set TypeFace for views */
		TextView artistNameTextView = (TextView) findViewById(R.id.artist_row_name);
		artistNameTextView.setTypeface(Global.mTypeFace);
		artistNameTextView.setText(artistName.toUpperCase());

		TextView header = (TextView) findViewById(R.id.header_textview);
		header.setTypeface(Global.mTypeFace);
		header.setText(getHeaderData(artistID));

		/** 3 Set onGroupClickListener for Group (Album) Row Clicks */
		getExpandableListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning true consumes the group click, so an album row never collapses and its
				// songs stay visible.
				return true;
			}
		});
		
		/** 4 Create Listdata and Adapter for ExpandableListView */
		JSONArray listData = DataProvider.getArtistSongData(getArtistSongsCursor(), this);
		ArtistAlbumSongAdapter listAdapter = new ArtistAlbumSongAdapter(getLayoutInflater(), listData);

		/** 5 Prepare ListView */
		ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
		listView.setAdapter(listAdapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Either a new playlist is built from the tapped song, or the one already playing is kept,
		// and in both cases the track screen opens.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
			
				ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
				ArtistAlbumSongAdapter listAdapter = (ArtistAlbumSongAdapter) listView.getExpandableListAdapter();

				/** Check if tapped song is current song */
				long songID = listAdapter.getSongID(groupPosition, childPosition);
				// Tapping the song that is already playing leaves the playlist unchanged and only
				// opens the track screen.
				if (Global.mCurrentSongID != songID)
				{
					// The flat index is the sum of the child counts of all earlier groups plus the
					// child index; with albums of 3 and 5 songs, child 2 of group 1 gives 3 + 2 =
					// 5.
					int totalPosition = 0;
					for (int i=0; i<groupPosition; i++)
						totalPosition += listAdapter.getChildrenCount(i);
					totalPosition += childPosition;

					// totalPosition is the start index into the list described by the adapter's
					// song positions, and the cursor is a fresh query of the same artist's songs.
					Global.mCurrentPlaylist.setPlaylistSongs(getArtistSongsCursor(), 
							listAdapter.getSongPositionsInCursor(), totalPosition);
				}
				// FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
				// ActivityCurrentTrack in the task, so that screen is not stacked twice.
				startActivity(new Intent(ActivityArtist.this, ActivityCurrentTrack.class).setFlags(
							  Intent.FLAG_ACTIVITY_CLEAR_TOP));
				return true;
			}
		});

		// Every album starts expanded, and the group click handler above keeps it that way.
		int listSize = listAdapter.getGroupCount();
		for (int i=0; i<listSize; i++)
			listView.expandGroup(i);
		
		/** 6 Instantiate BroadcastReceiver */
		mUIUpdateReceiver = new ExpandableListActivityUIUpdateReceiver(this);
		mIsReceiverRegistered = false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/** 1 Register Receiver */
		if (!isFinishing() && mIsReceiverRegistered == false) {
			LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUIUpdateReceiver, mUIUpdateReceiver.getIntentFilter());
			mIsReceiverRegistered = true;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (mIsReceiverRegistered) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUIUpdateReceiver);
			mIsReceiverRegistered = false;
		}
		// Unregistering comes first, so the receiver is reset and released only after it can no
		// longer receive broadcasts.
		mUIUpdateReceiver.reset();
		mUIUpdateReceiver = null;
		super.onDestroy();
	}
	

	public void onPlayAllButtonPressed(View v)
	{
		// Play All starts at position 0 of the adapter's song positions, which is the first row
		// shown in the list.
		ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
		ArtistAlbumSongAdapter listAdapter = (ArtistAlbumSongAdapter) listView.getExpandableListAdapter();
		Global.mCurrentPlaylist.setPlaylistSongs(getArtistSongsCursor(), 
				listAdapter.getSongPositionsInCursor(), 0);
		startActivity(new Intent(ActivityArtist.this, ActivityCurrentTrack.class).setFlags(
					  Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}
	

	@Override
	public void onShuffleAllButtonPressed(View v)
	{
		// nextInt needs a positive bound, so this path requires the artist to have at least one
		// song. The first cursor only supplies the count and is closed before a new cursor goes to
		// the playlist.
		Random rand = new Random(System.currentTimeMillis());
		Cursor artistSongCursor = getArtistSongsCursor();
		int position = rand.nextInt(artistSongCursor.getCount());
		artistSongCursor.close();
		
		Global.mCurrentPlaylist.setPlaylistSongs(getArtistSongsCursor(), position, true);
		startActivity(new Intent(ActivityArtist.this, ActivityCurrentTrack.class).setFlags(
					  Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	
	@Override
	protected void notifySongChanged() {
		// Only redraws the existing rows; the data is not reloaded here, unlike in
		// updateOnFinishedMediaScan.
		ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
		ArtistAlbumSongAdapter listAdapter = (ArtistAlbumSongAdapter) listView.getExpandableListAdapter();
		listAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void updateOnFinishedMediaScan() {
		// A fresh query picks up files added or removed by the scan. The new adapter starts with
		// its groups collapsed, so they are expanded again below.
		JSONArray listData = DataProvider.getArtistSongData(getArtistSongsCursor(), this);
		ArtistAlbumSongAdapter listAdapter = new ArtistAlbumSongAdapter(getLayoutInflater(), listData);
		
		ExpandableListView listView = (ExpandableListView) findViewById(android.R.id.list);
		listView.setAdapter(listAdapter);

		int listSize = listAdapter.getGroupCount();
		for (int i=0; i<listSize; i++)
			listView.expandGroup(i);
		Toast.makeText(this, "Update on media scan finished.", Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * @purpose
	 * 		-	creates the data for the header of this activity 
	 * @param artistID	--	ID of the selected artist
	 * @return	String data for the header of this activity
	 * */
	private String getHeaderData(String artistID)
	{
		/** 1 Get cursor with all songs by the artist and sum up their duration and size */
		long songDuration = 0;
		long songSize = 0;
		{
			// songCount is read before the loop. Two songs of 180000 and 240000 ms sum to 420000
			// ms for Converter.daysToString. The label is singular only for exactly one song, so
			// zero songs reads " SONGS ".
			Cursor songCursor = getArtistSongsCursor();
			int songCount = songCursor.getCount();
			while (songCursor.moveToNext()) {
				// The column index is looked up again on each row; the "*" projection in
				// getArtistSongsCursor makes sure DURATION and SIZE are present.
				songDuration += songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
				songSize += songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
			}
			songCursor.close();
			String days = Converter.daysToString(songDuration);
			String size = Converter.sizeToString(songSize);
			String label = " SONGS ";
			if (songCount == 1)
				label = " SONG ";
			return songCount + label + days + size;
		}
	}


	/**
	 * @purpose
	 * 		-	get cursor for all songs by a particular artist, ordered by track number
	 * @return cursor with all songs by the artist
	 * */
	private Cursor getArtistSongsCursor() {
		// The "*" projection returns every column, so callers can read DURATION, SIZE and any
		// other column from the same cursor.
		String[] projection = { "*" };
		Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// IS_MUSIC != 0 leaves out non-music audio. The artist ID is bound as a selection argument
		// rather than joined into the SQL.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " +
				MediaStore.Audio.Media.ARTIST_ID + " = ?";
		String[] selectionArgs = { String.valueOf(mArtistID) };
		String orderedBy = MediaStore.Audio.Media.TRACK;
		Cursor artistSongsCursor = getContentResolver().query(allSongsURI, projection, selection, selectionArgs, orderedBy);
		return artistSongsCursor;
	}
	

	/**
	 * @purpose
	 * 		-	returns a cursor with the song with the ID stored in mSongID
	 * @return song cursor
	 * */
	private Cursor getSongCursorForID() {
		String[] projection = { MediaStore.Audio.Media.TITLE,
								MediaStore.Audio.Media.ALBUM,
								MediaStore.Audio.Media.ALBUM_ID,
								MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.ARTIST_ID};
		Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The clause in Global.mSelectM4A is appended right after the ID test, so it joins the
		// same WHERE expression.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " +
						   MediaStore.Audio.Media._ID + " = ?" + Global.mSelectM4A;
		String[] selectionArgs = { String.valueOf(mSongID) };
		Cursor songCursor = getContentResolver().query(allSongsURI, projection, selection, selectionArgs, null);
		return songCursor;
	}

	
	/** -------------------------------------------------------------------------------------------
	 * ---------------------------------Overriding inherited methods---------------------------------					
	 * -------------------------------------------------------------------------------------------*/	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		boolean lastClickHandled = false;
		// Only song rows are handled; a long tap on an album row returns false and falls through
		// to default handling.
		int itemType = ExpandableListView.getPackedPositionType(id);
		if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
		{
			int groupPosition = ExpandableListView.getPackedPositionGroup(id);
			int childPosition = ExpandableListView.getPackedPositionChild(id);
		
			// The dialog is created once, on the first long tap, and reused with new song data on
			// each later one.
			if (mSongDialog == null) {
				mSongDialog = new SongDialog(this, R.style.Theme_MyDialog);
				mSongDialog.setOnClickListener(this);
			}
			
			Cursor songCursor;
			ExpandableListView listView = (ExpandableListView) parent;
			ArtistAlbumSongAdapter listAdapter = (ArtistAlbumSongAdapter) listView.getExpandableListAdapter();
			mSongID = listAdapter.getSongID(groupPosition, childPosition);
			songCursor = getSongCursorForID();
			// The reads below assume the stored song ID still matches a row, so that moveToFirst
			// lands on it.
			songCursor.moveToFirst(); 
			String songTitle = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE)); 
			String artistName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			String albumTitle = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			songCursor.close();
			
			mSongDialog.setSongData(songTitle, artistName, albumTitle);
			mSongDialog.show();
			lastClickHandled = true;
		}
		return lastClickHandled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This button only closes the dialog; no navigation happens.
		case R.id.dialog_go_to_artist:
			mSongDialog.dismiss();
			break;

		case R.id.dialog_go_to_album:
			Cursor songCursor;
			songCursor = getSongCursorForID();
			songCursor.moveToFirst(); 
			long albumID = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
			String albumName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
			songCursor.close();

			Intent intent = new Intent(this, ActivityAlbum.class);
			intent.putExtra("albumID", albumID);
			intent.putExtra("albumName", albumName);
			// REORDER_TO_FRONT brings an existing ActivityAlbum to the front instead of creating a
			// second one; an instance that already exists receives the new intent through
			// onNewIntent rather than onCreate.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);

			mSongDialog.dismiss();
			break;
			
		case R.id.dialog_queue:
			// The null test comes first, so getCount is never called on a missing playlist;
			// queueing needs a queue that is already playing.
			if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0)
				Toast.makeText(this, "No queue playing.", Toast.LENGTH_SHORT).show();
			else {
				Global.mCurrentPlaylist.addSongToQueue(mSongID);
				Toast.makeText(this, "Added to queue.", Toast.LENGTH_SHORT).show();
			}
			mSongDialog.dismiss();
			break;

		case R.id.dialog_play_next:
			if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0)
				Toast.makeText(this, "No queue playing.", Toast.LENGTH_SHORT).show();
			else {
				Global.mCurrentPlaylist.addSongToNext(mSongID);
				Toast.makeText(this, "Added up next.", Toast.LENGTH_SHORT).show();
			}
			mSongDialog.dismiss();
			break;

		case R.id.dialog_add_to_playlist:
			if (mAddToPlaylistDialog == null) {
				mAddToPlaylistDialog = new AddToPlaylistDialog(this, R.style.Theme_MyDialog);
				mAddToPlaylistDialog.setOnItemClickListener(this);
			}
			// The playlist list is reloaded before each show, so playlists created since the last
			// time appear.
			mAddToPlaylistDialog.setListData();
			mAddToPlaylistDialog.show();
			mSongDialog.dismiss();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// id is the row ID of the chosen playlist, and it goes on as playlistID for the
		// long-tapped mSongID.
		mAddToPlaylistDialog.dismiss();
		addSongToPlaylist(mSongID, id);
	}
	
	public void addSongToPlaylist(long songID, long playlistID) {
		// The members URI is scoped to the chosen playlist, so the membership test and the MAX
		// query below cover only that playlist's rows.
		Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
		String[] projection = { MediaStore.Audio.Playlists.Members.AUDIO_ID };
		String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?";
		String[] selectionArgs = { String.valueOf(songID) };
		Cursor songCursor = getContentResolver().query(allPlaylistSongsURI, projection, selection, selectionArgs, null);
		// A count above zero means the song is already a member, and then nothing is inserted.
		int checkBool = songCursor.getCount();
		
		if (checkBool <= 0) {
	        // The projection is reused to select MAX(play_order) as a single column; if the
	        // largest order is 4, the new member gets 5 and is placed at the end.
	        projection[0] = "MAX("+ MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")";
	        Cursor cursor = getContentResolver().query(allPlaylistSongsURI, projection, null, null, null);
	        int playOrder = 0;
	        while (cursor.moveToNext())
	        	playOrder = cursor.getInt(0);
	        cursor.close();
	        
	        ContentValues values = new ContentValues();
	        values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songID);
	        values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, playOrder + 1);
	        getContentResolver().insert(allPlaylistSongsURI, values);
			Toast.makeText(this, "Added to playlist.", Toast.LENGTH_SHORT).show();
			setResult(257);
		} else {
			Toast.makeText(this, "Song already exists in playlist.", Toast.LENGTH_SHORT).show();
		}
		songCursor.close();
	}
	
}
