/*
 * Lets the user reorder and remove the songs of one MediaStore playlist in a drag-sort list,
 * keeping the edits in memory until Done is pressed. Setup reads the playlist once in play order,
 * filling parallel lists for the adapter and a separate ID list in mSongIDs. The drop and remove
 * listeners keep mSongIDs, mDeletedIDs and the adapter in step, and they set wasModified. On Done,
 * an unchanged list returns 257 at once. Otherwise a progress dialog is shown and
 * UpdatePlaylistTask runs on the members URI. onTaskEnded dismisses that dialog and finishes with
 * 257.
 */
package com.gallenix.nine.music.player.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.PlaylistEditAdapter;
import com.gallenix.nine.music.player.dialogs.IndeterminateProgressDialog;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.UpdatePlaylistTask;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.ArrayList;

public class ActivityPlaylistEdit extends CleanListActivity {
  private long mPlaylistID;
  private PlaylistEditAdapter adapter;
  private IndeterminateProgressDialog mProgressDialog;
  
  //instance variables
  public ArrayList<Long> mSongIDs;
  /**
   * IDs removed by the user, in the order they were removed.
   */
  public ArrayList<Long> mDeletedIDs;
  private int mSongCount;
  
  /**
   * Set by any real move or removal. Done uses it to skip the update task when nothing changed.
   */
  private boolean wasModified;
  private DragSortController mController;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_playlist_edit);
    
    wasModified = false;
    
    mPlaylistID = getIntent().getExtras().getLong("playlistID");
    String listName = getIntent().getExtras().getString("listName");
    
    TextView listNameTextView = (TextView) findViewById(R.id.playlist_row_title);
    listNameTextView.setTypeface(Global.mTypeFace);
    listNameTextView.setText(listName.toUpperCase());
    
    TextView songCountTextView = (TextView) findViewById(R.id.playlist_row_total_songs);
    songCountTextView.setTypeface(Global.mTypeFace);
    
    Button doneButton = (Button) findViewById(R.id.done_button);
    doneButton.setTypeface(Global.mTypeFace);
    Button cancelButton = (Button) findViewById(R.id.cancel_button);
    cancelButton.setTypeface(Global.mTypeFace);
    
    // This cursor is opened only to count the rows and is closed at once. setupDragListView opens
    // its own.
    Cursor playlistSongsCursor = getPlaylistSongsCursor();
    mSongCount = playlistSongsCursor.getCount();
    playlistSongsCursor.close();
    setSongCountData();
    
    setupDragListView();
  }
  
  private void setSongCountData() {
    TextView songCountTextView = (TextView) findViewById(R.id.playlist_row_total_songs);
    String label = "SONGS";
    
    if(mSongCount==1)
  	  label = "SONG";
    
    songCountTextView.setText(mSongCount + " " + label);
  }
  
  private void setupDragListView() {
    mSongIDs = new ArrayList<Long>();
    mDeletedIDs = new ArrayList<Long>();
    
    ArrayList<Long> songIDs = new ArrayList<Long>();
    ArrayList<String> songTitles = new ArrayList<String>();
    ArrayList<String> songArtists = new ArrayList<String>();
    ArrayList<String> songDuration = new ArrayList<String>();
    
    Cursor playlistCursor = getPlaylistSongsCursor();
    while(playlistCursor.moveToNext()) {
      long ID = playlistCursor.getLong(playlistCursor.getColumnIndex(MediaStore.Audio.Media._ID));
      
      mSongIDs.add( ID );
      // Two separate lists are filled, so the adapter's list and mSongIDs share no storage, and
      // each edit must update both.
      songIDs.add( ID );
      
      String title = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
      // A null title or "<unknown>" is shown as UNKNOWN. All titles and artists are uppercased.
      if(title==null || title.equalsIgnoreCase("<unknown>") ) 
        title = "UNKNOWN";
      
      songTitles.add( title.toUpperCase() );
      
      String artist = playlistCursor.getString(playlistCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
      if(artist==null || artist.equalsIgnoreCase("<unknown>") ) 
        artist = "UNKNOWN";
      
      songArtists.add( artist.toUpperCase() );
      songDuration.add(Converter.durationToString(playlistCursor.getLong(playlistCursor.getColumnIndex(MediaStore.Audio.Media.DURATION))));
    }
    playlistCursor.close();
    
    adapter = new PlaylistEditAdapter(getLayoutInflater(),
        songIDs,
        songTitles,
        songArtists,
        songDuration);
    
    DragSortListView listView = (DragSortListView) findViewById(android.R.id.list);
    mController = buildController(listView);
    listView.setFloatViewManager(mController);
    listView.setOnTouchListener(mController);
    listView.setDragEnabled(true);
    listView.setDropListener(onDrop);
    listView.setRemoveListener(onRemove);
    listView.setAdapter(adapter);
  }
  
  private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
    @Override
    public void drop(int from, int to) {
      // A drop onto the same position changes nothing and does not mark the list modified.
      if(from!=to) {
        long id = mSongIDs.get(from);
        
        //synchronize data set
        mSongIDs.remove(Long.valueOf(id));
        mSongIDs.add(to, id);
        
        adapter.move(from,to,id);
        adapter.notifyDataSetChanged();
        
        //flag change
        wasModified = true;
      }
    }
  };
  
  private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
    @Override
    public void remove(int which) {
      // The ID is read from the adapter before anything is removed, so it matches the row at
      // which.
      long id = adapter.getItemId(which);
      
      //synchronize data sets
      mDeletedIDs.add(id);
      // The int argument removes by index, keeping mSongIDs aligned with the adapter's order.
      mSongIDs.remove(which);
      
      adapter.remove(id);
      adapter.notifyDataSetChanged();

      //update song count
      mSongCount--;
      setSongCountData();
      
      //flag change
      wasModified = true;
    }
  };
  
  /**
   * A drag starts on touch down on the drag handle. A fling or a tap on the remove view removes a
   * row, and both reach onRemove.
   */
  private DragSortController buildController(DragSortListView dslv) {
    DragSortController controller = new DragSortController(dslv);
    controller.setDragHandleId(R.id.drag_handle);
    controller.setClickRemoveId(R.id.click_remove);
    controller.setRemoveEnabled(true);
    controller.setSortEnabled(true);
    controller.setDragInitMode(DragSortController.ON_DOWN);
    controller.setRemoveMode(DragSortController.FLING_REMOVE);
    return controller;
  }
  
  private Cursor getPlaylistSongsCursor() {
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
  
  public void onDoneButtonPressed(View v) {
    if(wasModified) {
      // The dialog is created and shown only once. A second Done press while it exists starts
      // another task without showing it again.
      if(mProgressDialog==null) {
        mProgressDialog = new IndeterminateProgressDialog(ActivityPlaylistEdit.this, android.R.style.Theme_Translucent_NoTitleBar);
        mProgressDialog.show();
      }

      Uri mUri = MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID);
      UpdatePlaylistTask task = new UpdatePlaylistTask(this);
      // The task receives the members URI for this playlist. It is built with this activity, whose
      // public ID lists hold the edits.
      task.execute(mUri);
    }
    else {
      setResult(257);
      finish();
    }
  }

  public void onTaskEnded() {
    // The progress dialog is dismissed before finishing with 257, so ActivityPlaylist refreshes
    // its list.
    mProgressDialog.dismiss();
    
    setResult(257);
    finish();
  }
}
