package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.AddToPlaylistAdapter;
import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;

/**
 * Dialog that lists the device's playlists to pick from. setView sets the title, but the list
 * stays empty until one of the setListData methods is called.
 */
public class AddToPlaylistDialog extends Dialog {

    public AddToPlaylistDialog(Context context, boolean cancelable,
                               OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        setView();
    }

    public AddToPlaylistDialog(Context context, int theme) {
        super(context, theme);
        setView();
    }

    public AddToPlaylistDialog(Context context) {
        super(context);
        setView();
    }

    /**
     * Runs from every constructor. requestWindowFeature must come before setContentView, or the
     * framework throws. The title view only exists once the layout is set.
     */
    public void setView() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_add_to);

        TextView titleText = (TextView) findViewById(R.id.dialog_title_textview);
        titleText.setTypeface(Global.mTypeFace);
        titleText.setText("SELECT PLAYLIST");

    }

    /**
     * Fills the list with every playlist on external storage, sorted by name. listIDs and
     * listNames are parallel: index i in one belongs to index i in the other, which lets a row be
     * mapped back to its playlist id.
     */
    public void setListData() {
        ListView list = (ListView) findViewById(android.R.id.list);

        //ListView Item:
        ArrayList<String> listNames = new ArrayList<String>();
        ArrayList<Long> listIDs = new ArrayList<Long>();

        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}; //get both

        Uri allPlaylistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String selection = ""; //query each playlist
        String sortOrder = MediaStore.Audio.Playlists.NAME;

        //to store each Playlists ID:
        Long playlistID = Long.valueOf(0);
        //to store each Playlists Name:
        String playlistName = "";

        Cursor playlistCursor =
                getContext().getContentResolver()
                        .query(
                                allPlaylistsURI, //Uri for getting all playlists on external storage
                                projection, //projection specifies columns to return for each record
                                selection, //no need to narrow down each item, specified above
                                null, //query arguments
                                sortOrder //order in which to return items
                        );

        //Iterate through each playlist:
        while (playlistCursor.moveToNext()) {

            // Indexes 0 and 1 follow the order of the projection array. Reordering the projection
            // swaps them.
            playlistID = playlistCursor.getLong(0);
            playlistName = playlistCursor.getString(1);
            // A null name is shown as "UNKNOWN". Any other name is upper-cased with the default
            // locale.
            if (playlistName == null)
                playlistName = "UNKNOWN";
            else
                playlistName = playlistName.toUpperCase();

            // Both lists are appended together so their indexes stay aligned.
            listIDs.add(playlistID);
            listNames.add(playlistName);

        }//end iterating through cursor

        // The adapter gets the two lists, not the cursor, so nothing reads the cursor after this.
        playlistCursor.close();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        // The divider size in pixels, taken from the tab_divider_width dimension.
        int divider_height = getContext().getResources().getDimensionPixelSize(R.dimen.tab_divider_width);
        //Set the list's adapter:
        AddToPlaylistAdapter adapter
                = new AddToPlaylistAdapter(
                getLayoutInflater(),
                listIDs,
                listNames, divider_height
        );

        list.setAdapter(adapter);

    } //END setListData()

    /**
     * Same as setListData(), but leaves out the playlist whose id equals playlist_id. If no row
     * has that id, the result is the full list.
     */
    public void setListData(long playlist_id) {
        ListView list = (ListView) findViewById(android.R.id.list);

        //ListView Item:
        ArrayList<String> listNames = new ArrayList<String>();
        ArrayList<Long> listIDs = new ArrayList<Long>();

        String[] projection = {MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME}; //get both

        Uri allPlaylistsURI = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        String selection = ""; //query each playlist
        String sortOrder = MediaStore.Audio.Playlists.NAME;

        //to store each Playlists ID:
        Long playlistID = Long.valueOf(0);
        //to store each Playlists Name:
        String playlistName = "";

        Cursor playlistCursor =
                getContext().getContentResolver()
                        .query(
                                allPlaylistsURI, //Uri for getting all playlists on external storage
                                projection, //projection specifies columns to return for each record
                                selection, //no need to narrow down each item, specified above
                                null, //query arguments
                                sortOrder //order in which to return items
                        );

        //Iterate through each playlist, skipping the excluded one:
        while (playlistCursor.moveToNext()) {

            playlistID = playlistCursor.getLong(0);
            // The Long is unboxed here, so this compares values, not references. The check runs
            // before the name is read, so the skipped row reaches neither list.
            if (playlistID == playlist_id)
                continue;
            playlistName = playlistCursor.getString(1);
            if (playlistName == null)
                playlistName = "UNKNOWN";
            else
                playlistName = playlistName.toUpperCase();

            listIDs.add(playlistID);
            listNames.add(playlistName);

        }//end iterating through cursor

        playlistCursor.close();

        DisplayMetrics metrics = new DisplayMetrics();
        getWindow().getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        int divider_height = getContext().getResources().getDimensionPixelSize(R.dimen.tab_divider_width);
        //Set the list's adapter:
        AddToPlaylistAdapter adapter
                = new AddToPlaylistAdapter(
                getLayoutInflater(),
                listIDs,
                listNames, divider_height
        );

        list.setAdapter(adapter);

    } //END setListData()

    /**
     * The ListView exists once setView has run, so this can be called before or after the list is
     * filled.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setOnItemClickListener(listener);
    }

}
