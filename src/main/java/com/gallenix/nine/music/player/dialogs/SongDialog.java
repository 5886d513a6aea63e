/*
 * Shows a five-action menu for a song, built from the dialog_song layout without a window title:
 * play next, add to queue, add to playlist, go to artist and go to album. Each constructor runs
 * setView, which loads the layout and styles the row labels with the shared Global typeface. After
 * construction the caller fills the header and go-to labels with setSongData and registers one
 * listener for all rows through setOnClickListener.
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

public class SongDialog extends Dialog {

	public SongDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setView();
	}

	public SongDialog(Context context, int theme) {
		super(context, theme);
		setView();
	}

	public SongDialog(Context context) {
		super(context);
		setView();
	}

	public void setView(){

		// Must come before setContentView, since a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		setContentView(R.layout.dialog_song);
		
		TextView playNext = (TextView) findViewById(R.id.dialog_play_next_textview);
		TextView addToQueue = (TextView) findViewById(R.id.dialog_queue_textview);
		TextView addToPlaylist = (TextView) findViewById(R.id.dialog_add_to_playlist_textview);
		TextView goToArtist = (TextView) findViewById(R.id.dialog_go_to_artist_textview);
		TextView goToAlbum = (TextView) findViewById(R.id.dialog_go_to_album_textview);

		playNext.setTypeface(Global.mTypeFace);
		addToQueue.setTypeface(Global.mTypeFace);
		addToPlaylist.setTypeface(Global.mTypeFace);
		goToArtist.setTypeface(Global.mTypeFace);
		goToAlbum.setTypeface(Global.mTypeFace);
	}
	
	/**
	 * Works only after construction, once the views exist; a null title, artist or album throws on
	 * toUpperCase. An album named Blue becomes GO TO "BLUE".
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
	 * Every row receives the same listener, so it must branch on the clicked view's id.
	 */
	public void setOnClickListener(View.OnClickListener listener){

		RelativeLayout playNext = (RelativeLayout) findViewById(R.id.dialog_play_next);
		playNext.setOnClickListener(listener);
		
		RelativeLayout queue = (RelativeLayout) findViewById(R.id.dialog_queue);
		queue.setOnClickListener(listener);

		RelativeLayout addToPlaylist = (RelativeLayout) findViewById(R.id.dialog_add_to_playlist);
		addToPlaylist.setOnClickListener(listener);
		
		RelativeLayout goToArtist = (RelativeLayout) findViewById(R.id.dialog_go_to_artist);
		goToArtist.setOnClickListener(listener);
		
		RelativeLayout goToAlbum = (RelativeLayout) findViewById(R.id.dialog_go_to_album);
		goToAlbum.setOnClickListener(listener);

	}

}
