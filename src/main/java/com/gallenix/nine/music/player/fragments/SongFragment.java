/*
 * Shows the device's music library as an always-expanded grouped list and lets the user play a
 * song, queue it or add it to a playlist. Loading is handed to a SongFragmentTask, which is
 * started when the view is created and again through mediaStoreOutdated. setListOnClickListeners
 * needs the view and the list's SongAdapter to exist already, because it reads the adapter's group
 * count. A tap rebuilds the shared Global.mCurrentPlaylist from a fresh title-sorted MediaStore
 * query and opens the current-track screen. A long press stores the song's ID in mSongID, and the
 * song dialog's buttons and the add-to-playlist dialog's item click read it later to navigate,
 * queue or insert.
 */
package com.gallenix.nine.music.player.fragments;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.activities.ActivityAlbum;
import com.gallenix.nine.music.player.activities.ActivityArtist;
import com.gallenix.nine.music.player.activities.ActivityCurrentTrack;
import com.gallenix.nine.music.player.activities.ActivityHome;
import com.gallenix.nine.music.player.adapters.SongAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.SongDialog;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.SongFragmentTask;

@SuppressLint("NewApi")
public class SongFragment extends Fragment implements AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Both dialogs are created on first use and then reused; this one reports the chosen playlist
     * back to onItemClick.
     */
    private AddToPlaylistDialog mAddToPlaylistDialog;
    private SongDialog mSongDialog;

    /**
     * ID of the song last long-pressed, set in onItemLongClick and read by every dialog action, so
     * those actions always act on the most recently pressed song.
     */
    private long mSongID;

    public SongFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_song, null);
    }

    /**
     * Reloads the list in the background after the media library has changed. From API 11 on, the
     * task goes to the thread pool executor, so it runs alongside other AsyncTasks instead of
     * waiting behind them on the serial default.
     */
    public void mediaStoreOutdated() {
        SongFragmentTask task = new SongFragmentTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            task.execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Same loading path as mediaStoreOutdated, started as soon as the view exists.
        SongFragmentTask task = new SongFragmentTask(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            task.execute();
        }
    }

    public void setListOnClickListeners() {
        // Precondition: the fragment's view exists and the list already has its adapter.
        ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);

        listView.setOnItemLongClickListener(this);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming group clicks keeps headers from collapsing, so every song stays
                // visible.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                SongAdapter listAdapter = (SongAdapter) parent.getExpandableListAdapter();

                // The song ID is taken before any queue change, so it can be compared with the one
                // now playing.
                long songID = listAdapter.getSongID(groupPosition, childPosition);

                // Tapping the song that is already current only opens the player and leaves the
                // queue and its position as they are.
                if (Global.mCurrentSongID != songID) {
                    // Flattens the group/child pair into one index across all groups. For example,
                    // groups of 3 and 5 songs with a tap on child 2 of group 1 give 3 + 2 = 5.
                    int totalPosition = 0;

                    for (int i = 0; i < groupPosition; i++) {
                        totalPosition += listAdapter.getChildrenCount(i);
                    }
                    totalPosition += childPosition;

                    // The fresh cursor is sorted by title with the same filter as the list, and
                    // the adapter's cursor-position mapping plus the flat index tell the playlist
                    // where to start.
                    Global.mCurrentPlaylist.setPlaylistSongs(getSongsCursor(), listAdapter.getSongPositionsInCursor(), totalPosition);
                }

                // The player screen opens on every tap, whether or not the queue was rebuilt.
                startActivity(new Intent(getActivity(), ActivityCurrentTrack.class));

                return true;
            }
        });

        //expand all groups
        int listSize = listView.getExpandableListAdapter().getGroupCount();

        // Expanding every group, together with the consuming group listener, makes the list behave
        // as a flat list split into sections.
        for (int i = 0; i < listSize; i++) {
            listView.expandGroup(i);
        }
    }

    @Override
    public void onDestroy() {
        mSongDialog = null;

        super.onDestroy();
    }

    //region Cursors

    private Cursor getSongsCursor() {
        // Selects every column of all music rows, sorted by title. Any text in Global.mSelectM4A
        // is appended to the selection as-is, so it must begin with its own SQL operator.
        String[] STAR = { "*" };
        Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0" + Global.mSelectM4A;
        String ordered = MediaStore.Audio.AudioColumns.TITLE;

        Cursor songsCursor = getActivity().getContentResolver().query(allSongsURI, STAR, selection, null, ordered);

        return songsCursor;
    }

    private Cursor getSongCursorForID() {
        // Fetches only the display and navigation columns for mSongID, which is passed as a bound
        // argument; since _ID is unique, at most one row comes back.
        String[] STAR = { MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ALBUM_ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ARTIST_ID };
        Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.AudioColumns._ID + " = ?" + Global.mSelectM4A;
        String[] selectionArgs = { String.valueOf(mSongID) };

        Cursor songCursor = getActivity().getContentResolver().query(allSongsURI, STAR, selection, selectionArgs, null);

        return songCursor;
    }

    //endregion

    public void notifySongChanged() {
        // Does nothing while there is no view, for example before creation or after destruction.
        if (getView() != null) {
            ExpandableListView listView = (ExpandableListView) getView().findViewById(android.R.id.list);
            SongAdapter listAdapter = (SongAdapter) listView.getExpandableListAdapter();

            // Only redraws the existing rows; no new query is made.
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        // Here id is a packed position. Group headers take the else branch and return false, so a
        // long press on a header is not consumed.
        if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
            int groupPosition = ExpandableListView.getPackedPositionGroup(id);
            int childPosition = ExpandableListView.getPackedPositionChild(id);

            // Built once and reused; its buttons are reported to this fragment's onClick.
            if (mSongDialog == null) {
                mSongDialog = new SongDialog(getActivity(), R.style.Theme_MyDialog);
                mSongDialog.setOnClickListener(this);
            }

            SongAdapter listAdapter = (SongAdapter) ((ExpandableListView) parent).getExpandableListAdapter();
            // Stored for the dialog actions that follow, which run after this method has returned.
            mSongID = listAdapter.getSongID(groupPosition, childPosition);

            Cursor songCursor = getSongCursorForID();
            songCursor.moveToFirst();

            String songTitle = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            String artistName = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            String albumTitle = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));

            // The cursor is closed before the dialog opens, since only the three strings are
            // needed.
            songCursor.close();

            mSongDialog.setSongData(songTitle, artistName, albumTitle);
            mSongDialog.show();

            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Each action works on mSongID from the last long press and closes the song dialog when it
        // finishes.
        switch (v.getId()) {
            case R.id.dialog_add_to_playlist:
                if (mAddToPlaylistDialog == null) {
                    mAddToPlaylistDialog = new AddToPlaylistDialog(getActivity(), R.style.Theme_MyDialog);
                    mAddToPlaylistDialog.setOnItemClickListener(this);
                }
                // Refreshed on every open, not only when the dialog is first created.
                mAddToPlaylistDialog.setListData();
                mAddToPlaylistDialog.show();
                mSongDialog.dismiss();
                break;

            case R.id.dialog_go_to_album:
                // Album ID and name are read fresh from MediaStore for mSongID rather than taken
                // from the list rows.
                Cursor songCursor1 = getSongCursorForID();
                songCursor1.moveToFirst();

                long albumID = songCursor1.getLong(songCursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID));
                String albumName = songCursor1.getString(songCursor1.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));

                songCursor1.close();

                Intent intent = new Intent(getActivity(), ActivityAlbum.class);

                intent.putExtra("albumID", albumID);
                intent.putExtra("albumName", albumName);
                // REORDER_TO_FRONT brings an album activity that already exists to the front
                // instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

                mSongDialog.dismiss();
                break;

            case R.id.dialog_play_next:
                // Play next and queue both need a current playlist with at least one song; without
                // one, only a toast is shown and the dialog still closes.
                if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0) {
                    Toast.makeText(getActivity(), "No queue playing.", Toast.LENGTH_SHORT).show();
                }else {
                    Global.mCurrentPlaylist.addSongToNext(mSongID);
                    ((ActivityHome) getActivity()).updateCurrentTrackPager();
                    Toast.makeText(getActivity(), "Added up next.", Toast.LENGTH_SHORT).show();
                }

                mSongDialog.dismiss();
                break;

            case R.id.dialog_go_to_artist:
                Cursor songCursor2 = getSongCursorForID();
                songCursor2.moveToFirst();

                long artistID = songCursor2.getLong(songCursor2.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID));
                String artistName = songCursor2.getString(songCursor2.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));

                songCursor2.close();

                Intent intent2 = new Intent(getActivity(), ActivityArtist.class);
                intent2.putExtra("artistName", artistName);
                intent2.putExtra("artistID", artistID);
                intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent2);

                mSongDialog.dismiss();
                break;

            case R.id.dialog_queue:
                if (Global.mCurrentPlaylist == null || Global.mCurrentPlaylist.getCount() == 0) {
                    Toast.makeText(getActivity(), "No queue playing.", Toast.LENGTH_SHORT).show();
                }else {
                    Global.mCurrentPlaylist.addSongToQueue(mSongID);
                    Toast.makeText(getActivity(), "Added song to queue.", Toast.LENGTH_SHORT).show();
                    ((ActivityHome) getActivity()).updateCurrentTrackPager();
                }

                mSongDialog.dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Called by the add-to-playlist dialog; id is the chosen playlist's ID, used to build that
        // playlist's members URI.
        mAddToPlaylistDialog.dismiss();

        Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members.getContentUri("external", id); //get all songs contained in selected playlistID

        String[] audioID = { MediaStore.Audio.Playlists.Members.AUDIO_ID };
        String selection = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?";
        String[] songID = { String.valueOf(mSongID) };
        Cursor songCursor = getActivity().getContentResolver().query(allPlaylistSongsURI, audioID, selection, songID, null);

        // Duplicate check: any member row with this AUDIO_ID means the song is already in the
        // playlist.
        if (songCursor.getCount() <= 0) { //if song isn't already in playlist
            songCursor.close();

            // Reuses the projection array to ask for the largest PLAY_ORDER; index stays 0 if no
            // row comes back.
            audioID[0] = "MAX(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")";

            songCursor = getActivity().getContentResolver().query(allPlaylistSongsURI, audioID, null, null, null);

            int index = 0;

            while (songCursor.moveToNext()) {
                index = songCursor.getInt(0); //get biggest play order value present for playlist
            }

            songCursor.close();

            ContentValues values = new ContentValues();

            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, mSongID);
            // The new member goes after the current end, e.g. a highest play order of 7 gives 8.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, index + 1);

            getActivity().getContentResolver().insert(allPlaylistSongsURI, values);

            Toast.makeText(getActivity(), "Added to playlist.", Toast.LENGTH_SHORT).show();

            ((ActivityHome) getActivity()).updatePlaylistData();
        }else {
            // Duplicates are rejected with a toast, and nothing is written.
            Toast.makeText(getActivity(), "Song already exists in playlist.", Toast.LENGTH_SHORT).show();

            songCursor.close();

            return;
        }
    }
}
