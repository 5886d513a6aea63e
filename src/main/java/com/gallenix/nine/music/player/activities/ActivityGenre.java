package com.gallenix.nine.music.player.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Genres;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.GenreSongAdapter;
import com.gallenix.nine.music.player.dialogs.AddToPlaylistDialog;
import com.gallenix.nine.music.player.dialogs.SongDialog;
import com.gallenix.nine.music.player.global.CleanListActivity;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.receivers.ListActivityUIUpdateReceiver;
import com.gallenix.nine.music.player.utils.Converter;

import java.util.Random;

/**
 * Shows the songs of one genre. The launching intent must carry the extras "genreID" (long) and
 * "genreName" (String). This class also listens for clicks in the song options dialog and in the
 * add-to-playlist dialog list.
 */
public class ActivityGenre extends CleanListActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	private ListActivityUIUpdateReceiver mUIUpdateReceiver;	
	private boolean mIsReceiverRegistered;

	// Genre id.
	private Long mGenreID;
	
	// Genre name.
	private String mGenreName;	
	
	// Song options dialog object.
	private SongDialog mSongDialog;

	// Lets us know which song in the genre list the user long pressed so we can add it to playlist later on.
	private int mSongPositionInPlaylist;	
	
	// Add to playlist dialog object.
	private AddToPlaylistDialog mAddToPlaylistDialog;	

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_genre );
		
		// Get genre id and name.
		mGenreID = this.getIntent().getExtras().getLong( "genreID" );
		mGenreName = this.getIntent().getExtras().getString( "genreName" );
		
		// Find the genre name text view and set the font.
		TextView genreNameTextView = ( TextView )this.findViewById( R.id.genre_row_name );
		genreNameTextView.setTypeface( Global.mTypeFace );
		
		// Set the genre name.
		if( mGenreName.equalsIgnoreCase( "<unknown>" ) )
		{
			genreNameTextView.setText( "UNKNOWN" );
		}

		else
		{
			genreNameTextView.setText( mGenreName.toUpperCase() );
		}
		
		// Get the header text view, set the font, and set the header text.
		TextView header = ( TextView )findViewById( R.id.header_textview );
		header.setTypeface( Global.mTypeFace );
		header.setText( getHeaderData() );
		
		// Set the genre song adapter.
		GenreSongAdapter listAdapter = new GenreSongAdapter( getLayoutInflater(), getGenreSongsCursor() );
		getListView().setAdapter( listAdapter );
		
		getListView().setOnItemLongClickListener( this );
		
		// Set UI broadcast receiver.
        mUIUpdateReceiver = new ListActivityUIUpdateReceiver( this );
        // Registration waits for onResume. The flag keeps repeated resumes from registering the
        // same receiver twice.
        mIsReceiverRegistered = false;
	}
	
	@Override
    protected void onResume() 
    {
        super.onResume();
        
        // Skipping registration while finishing avoids registering a receiver that onDestroy would
        // unregister right away.
        if( !this.isFinishing() )
        {
	        if( !mIsReceiverRegistered )
	        {
		        LocalBroadcastManager.getInstance( getApplicationContext() ).registerReceiver( mUIUpdateReceiver, mUIUpdateReceiver.getIntentFilter() );

		        mIsReceiverRegistered = true;
	        }
        }
    }

	@Override
    protected void onPause() 
    {
        super.onPause();
    }
	
	@Override
	protected void onDestroy()
	{
		if( mIsReceiverRegistered )
		{
			LocalBroadcastManager.getInstance( getApplicationContext() ).unregisterReceiver( mUIUpdateReceiver );
	        
			mIsReceiverRegistered = false;
		}
		
		// The receiver was built with this activity, so it is reset and dropped here to release
		// that reference.
		mUIUpdateReceiver.reset();
		mUIUpdateReceiver = null;
		
		super.onDestroy();
	}	

	@Override
	protected void notifySongChanged()
	{	
		( ( GenreSongAdapter ) getListView().getAdapter() ).notifyDataSetChanged();
	}

	@Override
	protected void updateOnFinishedMediaScan()
	{		
		// A media scan can change the genre's songs, so a fresh cursor and a new adapter replace
		// the old ones rather than refreshing in place.
		GenreSongAdapter listAdapter = new GenreSongAdapter( getLayoutInflater(), getGenreSongsCursor() );
		getListView().setAdapter( listAdapter );

		Toast.makeText( this, "Update on media scan finished.", Toast.LENGTH_SHORT ).show();
	}
	
	@Override
	protected void onListItemClick( ListView l, View v, int position, long id )
	{
		super.onListItemClick( l, v, position, id );
		
		// The playlist is rebuilt only when the tapped song is not already current. Tapping the
		// playing song just opens the now-playing screen.
		if( Global.mCurrentSongID != id )
		{
	        // The position indexes a newly queried cursor with the same title order as the
	        // adapter, so both point at the same song.
	        Global.mCurrentPlaylist.setPlaylistSongs( this.getGenreSongsCursor(), position, false );
		}

		Intent intent = new Intent( this, ActivityCurrentTrack.class );
		this.startActivity( intent );
	}
	
	/**
	 * button to play the genre's songs in order.
	 * @param v
	 */
	public void onPlayAllButtonPressed( View v )
	{
        // Starts at the first song with false, where shuffle passes true.
        Global.mCurrentPlaylist.setPlaylistSongs( this.getGenreSongsCursor(), 0, false );

		Intent intent = new Intent( this, ActivityCurrentTrack.class );
		this.startActivity( intent );		
	}
	
	@Override
	public void onShuffleAllButtonPressed( View v )
	{
		// The start position falls in [0, count). With 12 songs it is 0 through 11, and the song
		// at that position is handed on with the shuffle flag set. A genre left empty by a media
		// scan has nothing to play.
		if( getListView().getAdapter().getCount() == 0 )
		{
			Toast.makeText( this, "Genre is empty.", Toast.LENGTH_SHORT ).show();
			return;
		}
		Random rand = new Random( System.currentTimeMillis() );
		
		int position = rand.nextInt( getListView().getAdapter().getCount() );
        
        Global.mCurrentPlaylist.setPlaylistSongs( this.getGenreSongsCursor(), position, true );

		Intent intent = new Intent( this, ActivityCurrentTrack.class );
		this.startActivity( intent );
	}
	
	/**
	 * 
	 * @return a formatted string containing the genre song count, total duration and total size.
	 */
	private String getHeaderData()
	{	
		// Number of genre songs.
		int songCount;
		
		// Total genre duration.
		long songDuration = 0;
		
		// Total size of genre in bytes.
		long songSize = 0;

		// Get cursor to all songs in genre.
		Cursor songCursor = getGenreSongsCursor();

		// Get song count.
		songCount = songCursor.getCount();
		
		String songLengthString = "";
		
		String songPlural = " SONGS ";

		int durationIndex = songCursor.getColumnIndex( AudioColumns.DURATION );
		int songSizeIndex = songCursor.getColumnIndex( AudioColumns.SIZE );

		// The cursor is new and sits before its first row, so every song is counted. Durations are
		// milliseconds and sizes bytes; e.g. three 200000 ms songs total 600000 ms.
		while( songCursor.moveToNext() )
		{
			// Add up all the durations of the songs and the song sizes.
			songDuration += songCursor.getLong( durationIndex );
			songSize += songCursor.getLong( songSizeIndex );
		}
		songCursor.close();

		songLengthString = Converter.daysToString( songDuration );
		
		String sizeString = Converter.sizeToString( songSize );
		
		// If there is only one song, it's singular.
		if( songCount == 1 )
		{
			songPlural = " SONG ";
		}

		// Only the spaces inside songPlural separate the parts; e.g. 12 songs give "12 SONGS "
		// followed by the duration and size strings.
		return  songCount + songPlural + songLengthString + sizeString;
	}
	
	/**
	 * 
	 * @return a cursor to the genre's songs, ordered by title.
	 */
	private Cursor getGenreSongsCursor()
	{
		final String[] STAR = { "*" };
		
		// Named list containing all the columns we want songs to contain.
		final String[] PROJECTION = { "*" };
		
		Cursor genreCursor;
		Cursor genreSongsCursor;
		
		// Query to get the genre with this id.
		String genreSelection = Genres._ID + " = ?";
		String[] genreSelectionArgs = { String.valueOf( mGenreID ) };
		// The genre row is looked up by id first, and its own _ID builds the members URI below.
		genreCursor = this.getContentResolver().query( MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, STAR, genreSelection, genreSelectionArgs, null );
		genreCursor.moveToFirst();
		
		// Retrieve the cursor to the songs for this genre.
		genreSongsCursor = this.getContentResolver().query( MediaStore.Audio.Genres.Members.getContentUri( "external", genreCursor.getLong( genreCursor.getColumnIndex( Genres._ID ) ) ), PROJECTION, null, null, AudioColumns.TITLE );
		genreCursor.close();		
		
		// Each call runs a new query and the caller owns the returned cursor. Songs come sorted by
		// title, which every position used in this class relies on.
		return genreSongsCursor;
	}

	@Override
	public boolean onItemLongClick( AdapterView<?> parent, View v, int position, long id )
	{
		// Kept so the dialog actions, including the later playlist pick, act on the long-pressed
		// row of the current adapter.
		mSongPositionInPlaylist = position;
		
		// The dialog is built once and reused. Only its song data changes per long press.
		if( mSongDialog == null )
		{
			mSongDialog = new SongDialog( this, R.style.Theme_MyDialog );
			mSongDialog.setOnClickListener( this );
		}
		
		mSongDialog.setSongData( ( ( GenreSongAdapter )getListView().getAdapter() ).getSongTitle( position ), ( ( GenreSongAdapter )getListView().getAdapter() ).getSongArtist( position ), ( ( GenreSongAdapter )getListView().getAdapter() ).getSongAlbum( position ) );		
		mSongDialog.show();
		
		return true;
	}	

	@Override
	public void onClick( View v )
	{
		switch( v.getId() )
		{
			case R.id.dialog_go_to_artist:
				
				// get the current song's artist id and name.
				long artistID = ( ( GenreSongAdapter ) getListView().getAdapter() ).getSongArtistID( mSongPositionInPlaylist );
				String artistName = ( ( GenreSongAdapter ) getListView().getAdapter() ).getSongArtist( mSongPositionInPlaylist );
				
				Intent intent = new Intent( this, ActivityArtist.class );
				intent.putExtra( "artistName",  artistName );
				intent.putExtra( "artistID", artistID );
				
				// Bring the activity to the front if it is already running.
				intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivity( intent );
				
				// Done with dialog.
				mSongDialog.dismiss();
				break;
				
			case R.id.dialog_go_to_album:
	
				// Get the current song's album id and name.
				long albumID = ( ( GenreSongAdapter ) getListView().getAdapter() ).getSongAlbumID( mSongPositionInPlaylist );
				String albumName = ( ( GenreSongAdapter ) getListView().getAdapter() ).getSongAlbum( mSongPositionInPlaylist );
				
				intent = new Intent( this, ActivityAlbum.class );
				intent.putExtra( "albumID", albumID );
				intent.putExtra( "albumName", albumName );
				
				// Bring the activity to the front if it is already running.
				intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
				startActivity( intent );
				
				// Done with dialog.
				mSongDialog.dismiss();
				break;
				
			case R.id.dialog_queue:
				
				// Queue changes need an existing playlist that holds at least one song.
				if( Global.mCurrentPlaylist != null && Global.mCurrentPlaylist.getCount() != 0 )
				{
					// We add the long pressed song to the queue.
					long songID = ( ( GenreSongAdapter ) getListView().getAdapter() ).getItemId( mSongPositionInPlaylist );
					
					Global.mCurrentPlaylist.addSongToQueue( songID );
					
					Toast.makeText( this, "Added to queue.", Toast.LENGTH_SHORT ).show();
				}
				
				else
				{
					Toast.makeText( this, "No queue playing.", Toast.LENGTH_SHORT ).show();
				}
				
				mSongDialog.dismiss();
				break;		
				
			case R.id.dialog_play_next:
				
				if( Global.mCurrentPlaylist != null && Global.mCurrentPlaylist.getCount() != 0 )
				{
					// We add the long pressed song to play next.
					long songID = ( ( GenreSongAdapter ) getListView().getAdapter() ).getItemId( mSongPositionInPlaylist );
					
					Global.mCurrentPlaylist.addSongToNext( songID );
					
					Toast.makeText( this, "Added up next.", Toast.LENGTH_SHORT ).show();
				}
				
				else
				{
					Toast.makeText( this, "No queue playing.", Toast.LENGTH_SHORT ).show();
				}
				
				mSongDialog.dismiss();
				break;
				
			case R.id.dialog_add_to_playlist:

				// This means we haven't called 'show' on the dialog before, so run this code once.
				if( mAddToPlaylistDialog == null )
				{
					mAddToPlaylistDialog = new AddToPlaylistDialog( this, R.style.Theme_MyDialog );
					mAddToPlaylistDialog.setOnItemClickListener( this );				
				}
				
				// List data is reloaded on every show so newly created or deleted playlists
				// appear.
				mAddToPlaylistDialog.setListData();		
				mAddToPlaylistDialog.show();

				// We opened a dialog from another dialog so let's close this one.
				mSongDialog.dismiss();
				break;
		}
	}

	@Override
	public void onItemClick( AdapterView<?> parent, View v, int position, long id )
	{
		// Only the add-to-playlist dialog calls this, so id is the chosen playlist's id and the
		// song comes from the saved long-press position.
		mAddToPlaylistDialog.dismiss();
		
		// We add the song to the playlist that we clicked on.
		addSongToPlaylist( ( ( GenreSongAdapter ) getListView().getAdapter() ).getItemId( mSongPositionInPlaylist ), id );
	}

	/*
	 * Add long pressed song to clicked playlist.
	 */
	public void addSongToPlaylist( long songID, long playlistID )
	{
		Uri allPlaylistSongsURI = Audio.Playlists.Members.getContentUri( "external", playlistID );

		// Query for select playlist to get a count of the songs in the playlist that are equal to 
		// the passed in songID.
		
		// Input check to see if the song exists in the playlist.
		final String[] checkProjection = { Audio.Playlists.Members.AUDIO_ID };
		String checkSelection = Audio.Playlists.Members.AUDIO_ID + " = ?";
		String[] checkSelectionArgs = { String.valueOf( songID ) };
		// Counts rows in the playlist with this audio id; any row means the song is already a
		// member.
		Cursor songCursor = this.getContentResolver().query( allPlaylistSongsURI, checkProjection, checkSelection, checkSelectionArgs, null );
		
		// Either we add it to the playlist or say it's already added.
		if( songCursor.getCount() <= 0 )
		{
			songCursor.close();
			
			// Stays 0 when the query returns no row.
			int maxPlayOrder = 0;

			// Giving projection the SQL function string.
			final String[] playOrderProjection = { "MAX(" + Audio.Playlists.Members.PLAY_ORDER + ")" };

			// Get the highest play order in the playlist.
			Cursor playOrderCursor = this.getContentResolver().query( allPlaylistSongsURI, playOrderProjection, null, null, null );
			
			// The aggregate query yields a single row, so the loop reads at most one value.
			while( playOrderCursor.moveToNext() )
			{
				 maxPlayOrder = playOrderCursor.getInt( 0 );
			}
			playOrderCursor.close();
			
			ContentValues addMap = new ContentValues();
			addMap.put( Audio.Playlists.Members.AUDIO_ID, songID );
			addMap.put( Audio.Playlists.Members.PLAY_ORDER, maxPlayOrder + 1 );
			this.getContentResolver().insert( allPlaylistSongsURI, addMap );
			
			Toast.makeText( this, "Added to playlist.", Toast.LENGTH_SHORT ).show();
			
			// Tells the calling activity to recreate itself on resume.
			setResult( 257 );
		}
		
		else
		{
			Toast.makeText( this, "Song already exists in playlist.", Toast.LENGTH_SHORT ).show();

			songCursor.close();
		}

	}	
}
