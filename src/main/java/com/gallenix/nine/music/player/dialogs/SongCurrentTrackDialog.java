/*
 * Offers actions for one song in an untitled dialog built from dialog_song_current_track, with
 * add-to-playlist, go-to-artist and go-to-album rows. setView styles the three row labels with the
 * shared Global typeface. setSongData then fills the title and the two go-to labels from the
 * song's title, artist and album, all upper-cased. One click listener given to setOnClickListener
 * serves every row.
 */
package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;

public class SongCurrentTrackDialog extends Dialog {

	public SongCurrentTrackDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setView();
	}

	public SongCurrentTrackDialog(Context context, int theme) {
		super(context, theme);
		setView();
	}

	public SongCurrentTrackDialog(Context context) {
		super(context);
		setView();
	}

	public void setView(){

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the platform's standard dialog animation by changing the window attributes in
		// place.
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		setContentView(R.layout.dialog_song_current_track);
		
		TextView addToPlaylist = (TextView) findViewById(R.id.dialog_add_to_playlist_textview);
		TextView goToArtist = (TextView) findViewById(R.id.dialog_go_to_artist_textview);
		TextView goToAlbum = (TextView) findViewById(R.id.dialog_go_to_album_textview);

		addToPlaylist.setTypeface(Global.mTypeFace);
		goToArtist.setTypeface(Global.mTypeFace);
		goToAlbum.setTypeface(Global.mTypeFace);
	}
	
	/**
	 * All three arguments must be non-null, since toUpperCase is called on each; for example, an
	 * artist of Blue gives the label GO TO "BLUE".
	 */
	public void setSongData(String title, String artist, String album) {
		TextView titleText = (TextView) findViewById(R.id.dialog_title_textview);
		titleText.setTypeface(Global.mTypeFace);
		titleText.setText(title.toUpperCase());
		
		TextView goToArtist = (TextView) findViewById(R.id.dialog_go_to_artist_textview);
		goToArtist.setText("GO TO \"" + artist.toUpperCase() + "\"");

		TextView goToAlbum = (TextView) findViewById(R.id.dialog_go_to_album_textview);
		goToAlbum.setText("GO TO \"" + album.toUpperCase() + "\"");
	}

	/**
	 * The shared listener must distinguish the three rows by the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener listener){

		RelativeLayout addToPlaylist = (RelativeLayout) findViewById(R.id.dialog_add_to_playlist);
		addToPlaylist.setOnClickListener(listener);
		
		RelativeLayout goToArtist = (RelativeLayout) findViewById(R.id.dialog_go_to_artist);
		goToArtist.setOnClickListener(listener);
		
		RelativeLayout goToAlbum = (RelativeLayout) findViewById(R.id.dialog_go_to_album);
		goToAlbum.setOnClickListener(listener);

	}

}
