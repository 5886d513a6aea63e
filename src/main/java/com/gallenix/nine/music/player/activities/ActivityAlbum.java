/*
 * Shows one album's songs from MediaStore under a header of song count, total duration and size,
 * plus the album's artist and art. Tapping a row, or the play-all and shuffle buttons, loads this
 * album's songs into the shared Global.mCurrentPlaylist and opens ActivityCurrentTrack. A long
 * press remembers the row and opens a SongDialog whose buttons call back into onClick to play
 * next, queue, open the artist, or open an AddToPlaylistDialog, whose selection lands in
 * onItemClick and then addSongToPlaylist. A ListActivityUIUpdateReceiver is registered with
 * LocalBroadcastManager on resume and unregistered in onDestroy, with a flag preventing double
 * registration.
 */
package com.gallenix.nine.music.player.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.AlbumSongAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.SongDialog;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.ListActivityUIUpdateReceiver;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.Random;

public class ActivityAlbum extends CleanListActivity implements AdapterView.OnItemLongClickListener,
View.OnClickListener, AdapterView.OnItemClickListener {

	// UI Updater
	private ListActivityUIUpdateReceiver mUIUpdateReceiver;

	// LocalBroadcastManager's status for the updater
	private boolean mIsReceiverRegistered;

	// Dialogs
	private SongDialog mSongDialog;
	/**
	 * Both dialogs are built on first use and then reused. mSongPositionInPlaylist is the list row
	 * last long-pressed, read later by the dialog callbacks.
	 */
	private AddToPlaylistDialog mAddToPlaylistDialog;

	// Song Position for Dialog
	private int mSongPositionInPlaylist;

	// Album ID
	private long mAlbumID;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		// The starting intent must carry albumID and albumName extras. mAlbumID is set before
		// getHeaderData runs because that method queries by it.
		mAlbumID = getIntent().getExtras().getLong("albumID");
		String albumID = String.valueOf(mAlbumID);
		String albumName = getIntent().getExtras().getString("albumName");
		albumName = albumName.toUpperCase();

		TextView header = (TextView) findViewById(R.id.header_textview);
		header.setTypeface(Global.mTypeFace);
		header.setText(getHeaderData());

		TextView albumNameTextView = (TextView) findViewById(R.id.album_row_title);
		albumNameTextView.setTypeface(Global.mTypeFace);
		albumNameTextView.setText(albumName);

		TextView albumArtistTextView = (TextView) findViewById(R.id.album_row_artist);
		albumArtistTextView.setTypeface(Global.mTypeFace);

		ImageView albumArt = (ImageView) findViewById(R.id.album_row_art);

		Cursor albumCursor = getAlbumCursor(albumID);

		albumCursor.moveToFirst();

		String albumArtist = albumCursor.getString(albumCursor
				.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST));
		// MediaStore reports a missing artist as "<unknown>"; that value and null are both shown
		// as UNKNOWN.
		if (albumArtist == null
				|| albumArtist.equalsIgnoreCase("<unknown>")) {
			albumArtist = "UNKNOWN";
		}
		albumArtist = albumArtist.toUpperCase();
		albumArtistTextView.setText(albumArtist);

		String albumArtURL = albumCursor
				.getString(albumCursor
						.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART));

		// Uses the placeholder when the album has no art path, or when decodeFile returns null
		// because the file cannot be read as an image.
		if (albumArtURL != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(albumArtURL);

			if (bitmap != null) {
				albumArt.setImageBitmap(bitmap);
			} else {
				albumArt.setImageResource(R.drawable.artwork_albums_no);
			}
		} else {
			albumArt.setImageResource(R.drawable.artwork_albums_no);
		}

		AlbumSongAdapter listAdapter = new AlbumSongAdapter(getLayoutInflater(), getAlbumSongsCursor(mAlbumID));

		getListView().setAdapter(listAdapter);

		getListView().setOnItemLongClickListener(this);

		albumCursor.close();

		ImageView albumGrad = (ImageView) findViewById(R.id.album_grad);
		// The float overload of setAlpha exists only from Honeycomb on; older devices get the int
		// overload on a 0 to 255 scale, where 127 is about half opacity.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			albumGrad.setAlpha((float) 0.5);
		} else {
			albumGrad.setAlpha(127);
		}
		
		// Created here but only registered in onResume, so the flag starts false.
		mUIUpdateReceiver = new ListActivityUIUpdateReceiver(this);
		mIsReceiverRegistered = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Skips registering when the activity is already finishing. The flag stops repeat resumes
		// from registering twice, and the receiver stays registered while paused until onDestroy.
		if (isFinishing() == false) {
			if (mIsReceiverRegistered == false) {
				LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUIUpdateReceiver,
						mUIUpdateReceiver.getIntentFilter());
				mIsReceiverRegistered = true;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters only when onResume actually registered it.
		if (mIsReceiverRegistered == true) {
			LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUIUpdateReceiver);
			mIsReceiverRegistered = false;
		}

		mUIUpdateReceiver.reset();
		mUIUpdateReceiver = null;

		super.onDestroy();
	}

	// Notify Song Changed
	@Override
	protected void notifySongChanged() {
		((AlbumSongAdapter) getListView().getAdapter()).notifyDataSetChanged();
	}

	// Update on Media Scan
	@Override
	protected void updateOnFinishedMediaScan() {
		// Re-runs the album query and swaps in a new adapter so songs added or removed by the scan
		// show up.
		AlbumSongAdapter listAdapter = new AlbumSongAdapter(getLayoutInflater(), getAlbumSongsCursor(mAlbumID));
		getListView().setAdapter(listAdapter);

		Toast.makeText(this, "Update on media scan finished.", Toast.LENGTH_SHORT).show();
	}

	// When List Item Pressed
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Tapping the song that is already current keeps the playlist and its position and just
		// opens the player. Otherwise the playlist is rebuilt from the same query the adapter
		// uses, so the tapped row's position is the same index in the new playlist.
		if (Global.mCurrentSongID != id) {
			Global.mCurrentPlaylist.setPlaylistSongs(getAlbumSongsCursor(mAlbumID), position, false);	
		}
		// CLEAR_TOP reuses an ActivityCurrentTrack already in the task and finishes any activities
		// above it instead of stacking a new copy.
		startActivity(new Intent(this, ActivityCurrentTrack.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	}

	// Play All Songs Pressed
	public void onPlayAllButtonPressed(View v) {

		if (getListView().getAdapter().getCount() == 0) {
			Toast.makeText(this, "Album is empty. Nothing to play.", Toast.LENGTH_SHORT).show();
		} else {
			Global.mCurrentPlaylist.setPlaylistSongs(getAlbumSongsCursor(mAlbumID), 0, false);
			
			startActivity(new Intent(this, ActivityCurrentTrack.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	// Shuffle All Songs Pressed
	@Override
	public void onShuffleAllButtonPressed(View v) {
		if (getListView().getAdapter().getCount() == 0) {
			Toast.makeText(this, "Playlist is empty. Please populate first.",
					Toast.LENGTH_SHORT).show();
		} else {
			// nextInt(count) returns 0 to count-1, so 12 songs give a start index from 0 to 11.
			// The empty check above is needed because nextInt(0) throws.
			Random rand = new Random(System.currentTimeMillis());
			int position = rand.nextInt(getListView().getAdapter().getCount());
			Global.mCurrentPlaylist.setPlaylistSongs(getAlbumSongsCursor(mAlbumID), position, true);

			startActivity(new Intent(this, ActivityCurrentTrack.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		}
	}

	// Get Album Data
	private String getHeaderData() {
		// Sums duration and size over every song of the album. For example, three songs give "3
		// SONGS " followed by the converted duration and size strings, while one song uses " SONG
		// ".
		long songDuration = 0, songSize = 0;

		Cursor songCursor = getAlbumSongsCursor(mAlbumID);
		int songCount = songCursor.getCount();

		while (songCursor.moveToNext()) {
			songDuration += songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
			songSize += songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
		}

		songCursor.close();

		String days = Converter.daysToString(songDuration);
		String size = Converter.sizeToString(songSize);
		String label = " SONGS ";
		if (songCount == 1) {
			label = " SONG ";
		}
		return songCount + label + days + size;
	}

	// Get Album Cursor
	private Cursor getAlbumCursor(String albumID) {

		String[] proj = { "*" };
		Uri allAlbumsURI = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		// The id is passed as a bound argument to the ? placeholder rather than joined into the
		// selection text.
		String selection = MediaStore.Audio.Albums._ID + " = ?";
		String[] selectionArgs = { albumID };

		return getContentResolver().query(allAlbumsURI, proj, selection, selectionArgs, null);
	}

	// Get Album Songs Cursor
	private Cursor getAlbumSongsCursor(long albumID) {

		String[] STAR = { "*" };
		Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String selection = MediaStore.Audio.AudioColumns.ALBUM_ID + " = ?";
		String[] selectionArgs = { String.valueOf(albumID) };
		// Ordering by the TRACK column makes rows follow track numbers. The adapter and every
		// playlist call use this same query, which keeps row positions and playlist indexes
		// aligned.
		String ordered = MediaStore.Audio.AudioColumns.TRACK;

		return getContentResolver().query(allSongsURI, STAR, selection, selectionArgs, ordered);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.dialog_play_next:
			// Play next and queue need a current playlist with at least one song. The song id
			// comes from the row remembered at the long press.
			if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0) {
				Toast.makeText(this, "No queue playing.", Toast.LENGTH_SHORT).show();
			} else {
				long songID = getListView().getAdapter().getItemId(
						mSongPositionInPlaylist);
				Global.mCurrentPlaylist.addSongToNext(songID);
				Toast.makeText(this, "Added up next.", Toast.LENGTH_SHORT).show();
			}
			mSongDialog.dismiss();
			break;
		case R.id.dialog_queue:
			if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0) {
				Toast.makeText(this, "No queue playing.",
						Toast.LENGTH_SHORT).show();
			} else {
				long songID = getListView().getAdapter().getItemId(
						mSongPositionInPlaylist);
				Global.mCurrentPlaylist.addSongToQueue(songID);
				Toast.makeText(this, "Added to queue.", Toast.LENGTH_SHORT).show();
			}
			mSongDialog.dismiss();
			break;
		case R.id.dialog_add_to_playlist:
			// The dialog gets this activity as its item listener only once, but its list is
			// reloaded with setListData every time before it is shown.
			if (mAddToPlaylistDialog == null) {
				mAddToPlaylistDialog = new AddToPlaylistDialog(this, R.style.Theme_MyDialog);
				mAddToPlaylistDialog.setOnItemClickListener(this);
			}
			mAddToPlaylistDialog.setListData();
			mAddToPlaylistDialog.show();
			mSongDialog.dismiss();
			break;
		// The user is already on this album's screen, so the dialog only closes.
		case R.id.dialog_go_to_album:
			mSongDialog.dismiss();
			break;
		case R.id.dialog_go_to_artist:
			// Artist id and name come from the long-pressed row. REORDER_TO_FRONT brings an
			// existing ActivityArtist forward instead of creating another.
			long artistID = ((AlbumSongAdapter) getListView().getAdapter()).getSongArtistID(mSongPositionInPlaylist);
			String artistName = ((AlbumSongAdapter) getListView().getAdapter()).getSongArtist(mSongPositionInPlaylist);

			Intent intent = new Intent(this, ActivityArtist.class);
			intent.putExtra("artistName", artistName);
			intent.putExtra("artistID", artistID);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			mSongDialog.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
		// Stores the row for the later dialog callbacks. Returning true consumes the long press,
		// so no normal item click follows it.
		mSongPositionInPlaylist = position;
		if (mSongDialog == null) {
			mSongDialog = new SongDialog(this, R.style.Theme_MyDialog);
			mSongDialog.setOnClickListener(this);
		}
		mSongDialog
		.setSongData(
				((AlbumSongAdapter) getListView().getAdapter())
				.getSongTitle(position),
				((AlbumSongAdapter) getListView().getAdapter())
				.getSongArtist(position),
				((AlbumSongAdapter) getListView().getAdapter())
				.getSongAlbum(position));
		mSongDialog.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Here id is the chosen playlist's id, while the song is taken from the row remembered at
		// the long press. The dialog exists at this point because onClick created it before
		// showing it.
		mAddToPlaylistDialog.dismiss();
		addSongToPlaylist(((AlbumSongAdapter) getListView().getAdapter())
				.getItemId(mSongPositionInPlaylist), id);
	}

	// Add Song To Playlist
	public void addSongToPlaylist(long songID, long playlistID) {
		// Builds the member URI of the chosen playlist, then first checks whether the song is
		// already a member so it is never added twice.
		Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
		String[] projection = new String[] { MediaStore.Audio.Playlists.Members.AUDIO_ID };
		String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?";
		String[] selectionArgs = new String[] { String.valueOf(songID) };

		Cursor songCursor = getContentResolver().query(allPlaylistSongsURI,
				projection, selection, selectionArgs, null);

		if (songCursor.getCount() <= 0) {
			
			songCursor.close();
			
			// The new member's play order is the current highest plus one, so a maximum of 4 gives
			// 5. maxPlayOrder starts at 0, so when the cursor yields no row the song gets order 1.
			projection = new String[] { "MAX("
					+ MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")" };
			Cursor playOrderCursor = getContentResolver().query(
					allPlaylistSongsURI, projection, null, null, null);
			int maxPlayOrder = 0;
			while (playOrderCursor.moveToNext()) {
				maxPlayOrder = playOrderCursor.getInt(0);
			}
			playOrderCursor.close();
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songID);
			values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, maxPlayOrder + 1);
			getContentResolver().insert(allPlaylistSongsURI, values);
			Toast.makeText(this, "Added to playlist.", Toast.LENGTH_SHORT).show();
			setResult(257);
		} else {
			Toast.makeText(this, "Song already exists in playlist.", Toast.LENGTH_SHORT).show();
			songCursor.close();
		}
	}

}
