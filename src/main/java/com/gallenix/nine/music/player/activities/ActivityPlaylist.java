/*
 * Shows the songs of one MediaStore playlist, chosen by the ID and name passed in the intent
 * extras, and routes the user's actions on them. Lists, counts and the header are read from the
 * playlist members content URI ordered by play order, so what is shown follows the provider rather
 * than a copy kept here. Tapping a row, Play All or Shuffle All hands a fresh cursor to
 * Global.mCurrentPlaylist and opens the current-track screen. A long press records the row
 * position and opens a song dialog whose buttons later read that position. Result code 257 from
 * the populate and edit screens, or from adding a song elsewhere, refreshes the list and is passed
 * back to this screen's caller.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.PlaylistSongAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.SongDialog;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.ListActivityUIUpdateReceiver;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.Random;

/**
 * Acts as the click listener for the song dialog buttons and the long-press listener for the list.
 * It is also the item listener for the add-to-playlist dialog.
 */
public class ActivityPlaylist
extends CleanListActivity
implements AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
  
  //instance variables
  private long mPlaylistID;
  private String mPlaylistName;
  private ListActivityUIUpdateReceiver mUIUpdateReceiver;
  /**
   * Makes onResume register the receiver once across repeated resumes, and lets onDestroy
   * unregister it only if it was registered.
   */
  private boolean mIsReceiverRegistered;
  private SongDialog mSongDialog;
  private AddToPlaylistDialog mAddToPlaylistDialog;
  /**
   * Adapter position of the last long-pressed row. onClick and onItemClick read it after the
   * dialog closes, so it must be set before a dialog is shown.
   */
  private int mSongPositionInPlaylist;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playlist);
    
    // The extras must hold "playlistID" and "listName". A missing name leaves mPlaylistName null,
    // and toUpperCase below then throws.
    mPlaylistID = getIntent().getExtras().getLong("playlistID");
    mPlaylistName = getIntent().getExtras().getString("listName");
    
    TextView listNameTextView = (TextView) findViewById(R.id.playlist_row_title);
    listNameTextView.setTypeface(Global.mTypeFace);
    listNameTextView.setText(mPlaylistName.toUpperCase());
    
    TextView listDataTextView = (TextView) findViewById(R.id.playlist_row_total_songs);
    listDataTextView.setTypeface(Global.mTypeFace);
    TextView header = (TextView) findViewById(R.id.header_textview);
    header.setTypeface(Global.mTypeFace);
    
    // The cursor is handed to the adapter and is not closed here.
    PlaylistSongAdapter listAdapter = new PlaylistSongAdapter(getLayoutInflater(), getPlaylistSongsCursor());
    getListView().setAdapter(listAdapter);
    getListView().setOnItemLongClickListener(this);
    
    //instantiate receiver
    mUIUpdateReceiver = new ListActivityUIUpdateReceiver(this);
    // The receiver is only created here; registration waits for onResume.
    mIsReceiverRegistered = false;
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    
    // Skips registration and UI refresh when the activity is already finishing.
    if(!isFinishing()) {
      //check if receiver is registered and register if not
      if(!mIsReceiverRegistered) {
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mUIUpdateReceiver, mUIUpdateReceiver.getIntentFilter());
        mIsReceiverRegistered = true;
      }

      //update UI components that may have been changed while the activity was paused
      TextView listDataTextView = (TextView) findViewById(R.id.playlist_row_total_songs);
      // The count comes from the adapter in use, so 1 shows "1 SONG" and 0 or 2 show "0 SONGS" or
      // "2 SONGS".
      int songCount = getListView().getAdapter().getCount();
      String label = "SONGS";
      if(songCount==1)
    	  label = "SONG";
      listDataTextView.setText(songCount + " " + label);

      TextView header = (TextView) findViewById(R.id.header_textview);
      // getHeaderData opens and closes its own cursor, so the header is recomputed from the
      // provider on each resume.
      header.setText(getHeaderData());
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
  }
  
  @Override
  protected void onDestroy() {
    mSongDialog = null;
    
    //check if receiver is registered and unregister if it is
    if(mIsReceiverRegistered) {
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mUIUpdateReceiver);
      mIsReceiverRegistered = false;
    }
    
    // The receiver is reset before the reference is dropped, after it has been unregistered.
    mUIUpdateReceiver.reset();
    mUIUpdateReceiver = null;
    
    super.onDestroy();
  }

  /*====================================================================================================================================================
   *                                                           OVERRIDES
  ==================================================================================================================================================*/
  @Override
  protected void notifySongChanged() {
    ((PlaylistSongAdapter) getListView().getAdapter()).notifyDataSetChanged();
  }

  /**
   * A media scan can change the member rows, so a new adapter on a fresh cursor replaces the old
   * one instead of notifying it.
   */
  @Override
  protected void updateOnFinishedMediaScan() {
    //update adapter data
    PlaylistSongAdapter listAdapter = new PlaylistSongAdapter(getLayoutInflater(), getPlaylistSongsCursor());
    getListView().setAdapter(listAdapter);
    
    Toast.makeText(ActivityPlaylist.this, "Update on media scan finished.", Toast.LENGTH_SHORT).show();
  }

  /*====================================================================================================================================================
   *                                                           ONCLICKS
  ==================================================================================================================================================*/
  public void onPopulateButtonPressed( View v ) {
    Intent intent = new Intent(this, ActivityPlaylistPopulate.class);
    intent.putExtra("playlistID", mPlaylistID);
    intent.putExtra("listName", mPlaylistName);
    // Both child screens use request code 100. onActivityResult looks only at the result code, so
    // it does not tell them apart.
    startActivityForResult(intent, 100);
  }
  
  public void onEditButtonPressed( View v ) {
    if ( getListView().getAdapter().getCount() == 0 )
      Toast.makeText(this, "Playlist is empty. Please populate first.", Toast.LENGTH_SHORT).show();
    else {
      Intent intent = new Intent(this, ActivityPlaylistEdit.class);
      intent.putExtra("playlistID", mPlaylistID);
      intent.putExtra("listName", mPlaylistName);
      startActivityForResult(intent, 100);
    }
  }
  
  public void onPlayAllButtonPressed( View v ) {
    if ( getListView().getAdapter().getCount() == 0 )
      Toast.makeText(this, "Playlist is empty. Please populate first.", Toast.LENGTH_SHORT).show();
    else {
      // Playback starts at the first song in play order, without shuffle.
      Global.mCurrentPlaylist.setPlaylistSongs(getPlaylistSongsCursor(), 0, false);
      startActivity(new Intent(this, ActivityCurrentTrack.class));
    }
  }
  
  @Override
  public void onShuffleAllButtonPressed( View v ) {
    if ( getListView().getAdapter().getCount() == 0 )
      Toast.makeText(this, "Playlist is empty. Please populate first.", Toast.LENGTH_SHORT).show();
    else {
      Random rand = new Random(System.currentTimeMillis());
      // Picks a start index in [0, count); for example, with 5 songs it yields 0 to 4. That song
      // starts the shuffled queue.
      int position = rand.nextInt(getListView().getAdapter().getCount());
      Global.mCurrentPlaylist.setPlaylistSongs(getPlaylistSongsCursor(), position, true);
      startActivity(new Intent(this, ActivityCurrentTrack.class));
    }
  }
  
  /*====================================================================================================================================================
   *                                                        LISTVIEW CLICKS
  ==================================================================================================================================================*/
  @Override
  protected void onListItemClick( ListView l, View v, int position, long id ) {
    super.onListItemClick(l, v, position, id);
    
    // If the tapped row's id matches the current song, the queue is left as is so playback
    // continues. The track screen opens in both cases.
    if ( Global.mCurrentSongID != id )
      Global.mCurrentPlaylist.setPlaylistSongs(getPlaylistSongsCursor(), position, false);
    
    startActivity(new Intent(this, ActivityCurrentTrack.class));
  }
  
  @Override
  public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
    mSongPositionInPlaylist = position;
    
    // The dialog is built once, reused for later long presses, and nulled in onDestroy.
    if(mSongDialog == null) {
      mSongDialog = new SongDialog(this, R.style.Theme_MyDialog);
      mSongDialog.setOnClickListener(this);
    }
    
    mSongDialog.setSongData( ( (PlaylistSongAdapter) getListView().getAdapter()).getSongTitle(position),
                             ( (PlaylistSongAdapter) getListView().getAdapter()).getSongArtist(position),
                             ( (PlaylistSongAdapter) getListView().getAdapter()).getSongAlbum(position));
    mSongDialog.show();
    
    return true;
  }
  
  /*====================================================================================================================================================
   *                                                           HELPERS
  ==================================================================================================================================================*/
  private String getHeaderData() {
    // Sums DURATION and SIZE over every member row and formats them with Converter after the count
    // and label. One song gives "1 SONG " followed by the two formatted strings.
    long songDuration = 0;
    long songSize = 0;
    Cursor songCursor = getPlaylistSongsCursor();
    int songCount = songCursor.getCount();
    int index;
    
    // The cursor starts before the first row, so moveToNext visits each row exactly once. An empty
    // playlist leaves both sums at 0.
    while ( songCursor.moveToNext() ) {
      index = songCursor.getColumnIndex( MediaStore.Audio.Media.DURATION );
      songDuration += songCursor.getLong(index);
      index = songCursor.getColumnIndex( MediaStore.Audio.Media.SIZE );
      songSize += songCursor.getLong(index);
    }
    // The cursor is local and is not given to an adapter, so it is closed here.
    songCursor.close();
    
    String days = Converter.daysToString(songDuration);
    String size = Converter.sizeToString(songSize);
    String label = " SONGS ";
    if(songCount==1)
  	  label = " SONG ";
    
    return String.valueOf(songCount) + label + days + size;
  }
  
  private Cursor getPlaylistSongsCursor() {
    // Projection "*" returns every member column, including the audio columns DURATION, SIZE,
    // TITLE and ARTIST that callers read. Callers own the returned cursor.
    String[] proj = {"*"};

    //sort order: play_order
    String orderBy = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

    Cursor playlistSongsCursor = getContentResolver().query(
        MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID),
        proj,
        null,
        null,
        orderBy);

    return playlistSongsCursor;
  }
  
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only result code 257 triggers a refresh. The adapter is given a fresh cursor, and 257 is set
    // as this screen's own result so its caller refreshes too.
    if ( resultCode == 257 ) {
      ( (PlaylistSongAdapter) getListView().getAdapter() ).notifyDataSetChanged(getPlaylistSongsCursor());
      
      setResult(257);
    }
  }

  @Override
  public void onBackButtonPressed(View v) {
    super.onBackButtonPressed(v);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  
  /*====================================================================================================================================================
   *                                                        DIALOG CLICKS
  ==================================================================================================================================================*/
  @Override
  public void onClick(View v) {
    // Declared once here because both the play-next and queue cases assign it.
    long songID;
    
    switch(v.getId()) {
    case R.id.dialog_go_to_album:
      // Reads the row saved by onItemLongClick, not the dialog's own position.
      long albumID = ( (PlaylistSongAdapter) getListView().getAdapter()).getSongAlbumID(mSongPositionInPlaylist);
      String albumName = ( (PlaylistSongAdapter) getListView().getAdapter()).getSongAlbum(mSongPositionInPlaylist);

      Intent intent_goToAlbum = new Intent(this, ActivityAlbum.class);
      intent_goToAlbum.putExtra("albumID", albumID);
      intent_goToAlbum.putExtra("albumName", albumName);
      // REORDER_TO_FRONT brings an existing album screen in the task to the front instead of
      // stacking a new one.
      intent_goToAlbum.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent_goToAlbum);
      
      mSongDialog.dismiss();
      break;
      
    case R.id.dialog_go_to_artist:
      long artistID = ( (PlaylistSongAdapter) getListView().getAdapter()).getSongArtistID(mSongPositionInPlaylist);
      String artistName = ( (PlaylistSongAdapter) getListView().getAdapter()).getSongArtist(mSongPositionInPlaylist);

      Intent intent_goToArtist = new Intent(this, ActivityArtist.class);
      intent_goToArtist.putExtra("artistName", artistName);
      intent_goToArtist.putExtra("artistID", artistID);
      intent_goToArtist.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent_goToArtist);
      
      mSongDialog.dismiss();
      break;
      
    case R.id.dialog_add_to_playlist:
      // Built lazily and reused. Its item clicks arrive in onItemClick.
      if(mAddToPlaylistDialog == null) {
        mAddToPlaylistDialog = new AddToPlaylistDialog(this, R.style.Theme_MyDialog);
        mAddToPlaylistDialog.setOnItemClickListener(this);
      }

      mAddToPlaylistDialog.setListData(mPlaylistID);
      mAddToPlaylistDialog.show();
      
      mSongDialog.dismiss();
      break;
      
    case R.id.dialog_play_next:
      // Play-next and queue both need an existing, non-empty current queue; otherwise only a toast
      // is shown.
      if(Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount()==0)
        Toast.makeText(this, "No queue playing.", Toast.LENGTH_SHORT).show();
      else {
        // The adapter's row id is used as the audio ID passed to the queue.
        songID = ( (PlaylistSongAdapter) getListView().getAdapter()).getItemId(mSongPositionInPlaylist);
        Global.mCurrentPlaylist.addSongToNext(songID);

        Toast.makeText(this, "Added up next.", Toast.LENGTH_SHORT).show();
      }

      mSongDialog.dismiss();
      break;
      
    case R.id.dialog_queue:
      if(Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount()==0)
        Toast.makeText(this, "No queue playing.", Toast.LENGTH_SHORT).show();
      else {
        songID = ( (PlaylistSongAdapter) getListView().getAdapter()).getItemId(mSongPositionInPlaylist);
        Global.mCurrentPlaylist.addSongToQueue(songID);

        Toast.makeText(this, "Added to queue.", Toast.LENGTH_SHORT).show();
      }

      mSongDialog.dismiss();
      break;
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mAddToPlaylistDialog.dismiss();
    // Here id is the row id of the playlist chosen in the dialog. The song comes from the position
    // saved on long press.
    addSongToPlaylist(( (PlaylistSongAdapter) getListView().getAdapter()).getItemId(mSongPositionInPlaylist), id);
  }
  
  /**
   * Inserts the song only if the target playlist has no row with that AUDIO_ID. The new row gets
   * the playlist's highest play order plus one, and 257 is set as the result so the caller
   * refreshes.
   */
  public void addSongToPlaylist(long songID, long playlistID) {
    Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistID);
    int maxPlayOrder = 0;
    String[] projection = { MediaStore.Audio.Playlists.Members.AUDIO_ID };
    String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?";
    String[] selectionArgs = { String.valueOf(songID) };

    Cursor songCursor = getContentResolver().query(allPlaylistSongsURI, projection, selection, selectionArgs, null);

    // No matching row means the song is absent, so the insert path runs. Otherwise only the toast
    // is shown.
    if ( songCursor.getCount() <= 0 ) {
      songCursor.close();
      // Reuses the projection array to ask for the MAX aggregate of play order instead of the
      // audio ID column.
      projection[0] = "MAX(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")";

      Cursor playOrderCursor = getContentResolver().query(allPlaylistSongsURI, projection, null, null, null);
      // The aggregate query returns one row, and its value is kept in maxPlayOrder.
      while ( playOrderCursor.moveToNext() )
        maxPlayOrder = playOrderCursor.getInt(0);
      playOrderCursor.close();

      ContentValues values = new ContentValues();
      values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songID);
      // The new row comes after the current maximum play order; with orders 0..4 present it gets 5.
      values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, maxPlayOrder + 1);

      getContentResolver().insert(allPlaylistSongsURI, values);

      Toast.makeText(ActivityPlaylist.this, "Added to playlist.", Toast.LENGTH_SHORT).show();
      setResult(257);
    }
    else {
      Toast.makeText(this, "Song already exists in playlist.", Toast.LENGTH_SHORT).show();
      songCursor.close();
    }
  }
}
