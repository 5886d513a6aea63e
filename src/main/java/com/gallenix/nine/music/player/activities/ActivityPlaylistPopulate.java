/*
 * Lets the user tick songs for one MediaStore playlist and writes the changes back when Done is
 * pressed. onCreate collects the playlist's current member audio IDs into a list without
 * duplicates. It hands that list and a cursor over all music to PlaylistAddAdapter, then shows the
 * member count. The static count and TextView let updateSongsCursor adjust the label without an
 * activity reference, but only after onCreate has set the TextView. onDoneButtonPressed compares
 * the adapter's checked IDs with the stored members, deletes the unticked ones, appends the new
 * ones after the highest play order, and finishes with a result code.
 */
package com.gallenix.nine.music.player.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.PlaylistAddAdapter;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

public class ActivityPlaylistPopulate extends CleanListActivity
{
    // Static song(s) count variable. Used to keep count of the total songs.
    private static int mSongCount = 0;

    // Static reference to songs count TextView, so the song(s) count can be updated from updateSongsCursor.
    private static TextView mSongCountTextView;

    /**
     * Playlist being edited, taken from the "playlistID" extra and used to build every members URI
     * in this class.
     */
    private long mPlaylistID;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playlist_add);

        // The launching intent must carry both extras, and listName must not be null because it is
        // upper-cased below.
        mPlaylistID = getIntent().getExtras().getLong("playlistID");
        String listName = getIntent().getExtras().getString("listName");


        TextView listNameTextView = (TextView) findViewById(R.id.playlist_row_title);
        listNameTextView.setTypeface(Global.mTypeFace);
        listNameTextView.setText(listName.toUpperCase());

        Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setTypeface(Global.mTypeFace);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setTypeface(Global.mTypeFace);


        // Holds each stored member ID once, so a song that appears twice in the playlist gives one
        // ticked row.
        ArrayList<Long> checkedIDs = new ArrayList<Long>();

        Cursor playlistSongsCursor = getPlaylistSongsCursor();
        // Counts member rows, duplicates included, so the label can start higher than the number
        // of ticked rows.
        mSongCount = playlistSongsCursor.getCount();

        while (playlistSongsCursor.moveToNext()) {

            long audioID = playlistSongsCursor.getLong(playlistSongsCursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID));

            if (!checkedIDs.contains(audioID)) {
                checkedIDs.add(audioID);
            }
        }

        playlistSongsCursor.close();


        PlaylistAddAdapter listAdapter = new PlaylistAddAdapter(getLayoutInflater(), getSongsCursor(), checkedIDs);

        getListView().setAdapter(listAdapter);


        // Update song(s) count.
        mSongCountTextView = (TextView) findViewById(R.id.playlist_row_total_songs);
        mSongCountTextView.setTypeface(Global.mTypeFace);

        String label = "SONGS";

        // Worked example: a count of 1 shows "1 SONG"; a count of 0 or 3 shows "0 SONGS" or "3
        // SONGS".
        if (mSongCount == 1) {
            label = "SONG";
        }

        mSongCountTextView.setText(String.valueOf(mSongCount) + " " + label);
    }


    // Increases or decreases the song(s) count and updates its label.
    public static final void updateSongsCursor(boolean isSongAdded)
    {
        // Has no lower bound, so the count can drop below zero. Example: with a count of 2,
        // passing false shows "1 SONG".
        if (isSongAdded) mSongCount++;
        else mSongCount--;

        String label = "SONGS";

        if (mSongCount == 1) {
            label = "SONG";
        }

        mSongCountTextView.setText(String.valueOf(mSongCount) + " " + label);
    }


    private Cursor getSongsCursor()
    {
        // The "*" projection asks for every column.
        String[] queryArgs = new String[] { "*" };

        Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        // Keeps only rows flagged as music. Global.mSelectM4A is appended verbatim, so it must be
        // empty or a complete continuation of the WHERE text.
        String clause = MediaStore.Audio.Media.IS_MUSIC + " != 0" + Global.mSelectM4A;

        String sortOrder = MediaStore.Audio.Media.TITLE;

        return getContentResolver().query(allSongsURI, queryArgs, clause, null, sortOrder);
    }


    private Cursor getPlaylistSongsCursor()
    {
        // The projection holds only AUDIO_ID, which is why onDoneButtonPressed can read column 0.
        String[] cursorProjection = { MediaStore.Audio.Playlists.Members.AUDIO_ID };

        Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID);

        return getContentResolver().query(allPlaylistSongsURI, cursorProjection, null, null, null);
    }


    public void onDoneButtonPressed(View v)
    {
        ListView playlistDialogList = getListView();

        PlaylistAddAdapter listAdapter = (PlaylistAddAdapter) playlistDialogList.getAdapter();

        // The adapter's own list, so it holds the ticks as they stand when Done is pressed.
        ArrayList<Long> mCheckedIDs = listAdapter.mCheckedIDs;

        ArrayList<Long> IDsToDelete = new ArrayList<Long>();

        ArrayList<Long> IDsToAdd = new ArrayList<Long>();

        for (int i = 0, size = mCheckedIDs.size(); i < size; i++)
        {
            if (!IDsToAdd.contains(mCheckedIDs.get(i)))
            {
                IDsToAdd.add(mCheckedIDs.get(i));
            }
        }


        // Worked example: stored {5,7} and checked {7,9} give IDsToDelete {5}; 7 is dropped from
        // IDsToAdd, leaving {9}.
        Cursor originalPlaylistSongs = getPlaylistSongsCursor();

        while (originalPlaylistSongs.moveToNext())
        {
            if (!mCheckedIDs.contains(originalPlaylistSongs.getLong(0)))
            {
                if (!IDsToDelete.contains(originalPlaylistSongs.getLong(0)))
                {
                    IDsToDelete.add(originalPlaylistSongs.getLong(0));
                }
            }
            else
            {
                // getLong returns a long, which boxes to Long and picks remove(Object), so this
                // removes by value, not by index.
                IDsToAdd.remove(originalPlaylistSongs.getLong(0)); // Remove Song(s) ID(s) that are already a part of this playlist from the IDsToAdd list.
            }
        }

        originalPlaylistSongs.close();


        Uri allPlaylistSongsURI = MediaStore.Audio.Playlists.Members.getContentUri("external", mPlaylistID);

        String clause = MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?";
        // A single argument array is reused, and its slot is overwritten before each delete.
        String[] clauseArgs = new String[] { "" };

        // Delete unchecked song IDs.
        for (int j = 0, sizeToDelete = IDsToDelete.size(); j < sizeToDelete; j++)
        {
            clauseArgs[0] = String.valueOf(IDsToDelete.get(j));

            // Removes every member row with this audio ID, so duplicate entries go together.
            getContentResolver().delete(allPlaylistSongsURI, clause, clauseArgs);
        }


        // Now add checked song IDs that aren't already a part of the playlist.
        String[] maxPlayOrderProjection = { "MAX(" + MediaStore.Audio.Playlists.Members.PLAY_ORDER + ")" };

        // Runs after the deletes, so MAX covers only the remaining rows. An empty playlist yields
        // NULL, which SQLite cursors read as 0, so the first new song gets play order 1.
        Cursor playOrderCursor = getContentResolver().query(allPlaylistSongsURI, maxPlayOrderProjection, null, null, null);

        int maxPlayOrder = 0;

        while (playOrderCursor.moveToNext())
        {
            maxPlayOrder = playOrderCursor.getInt(0);
        }

        playOrderCursor.close();


        // A single ContentValues is reused because both keys are overwritten on each pass.
        ContentValues values = new ContentValues();

        for (int a = 0, sizeToAdd = IDsToAdd.size(); a < sizeToAdd; a++)
        {
            // Example: with a maximum of 4 and two new IDs, they get play orders 5 and 6, in the
            // order the IDs were checked.
            maxPlayOrder++;

            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, IDsToAdd.get(a));
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, maxPlayOrder);

            getContentResolver().insert(allPlaylistSongsURI, values);
        }


        // Sets a custom result code before finishing, so the activity that started this one
        // receives it.
        setResult(257);

        finish();
    }
}
