/*
 * Shows an untitled four-action menu from the dialog_generic layout, with play, shuffle,
 * add-to-queue and add-to-playlist rows. Each constructor runs setView, which loads the layout and
 * styles only the row labels with the shared Global typeface. The title gets that typeface and its
 * text only when the caller uses setTitle. A single listener passed to setOnClickListener then
 * receives taps from all four rows.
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

public class GenericDialog extends Dialog {

	public GenericDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setView();
	}

	public GenericDialog(Context context, int theme) {
		super(context, theme);
		setView();
	}

	public GenericDialog(Context context) {
		super(context);
		setView();
	}

	public void setView(){

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Switches to the platform's standard dialog enter and exit animation by editing the
		// window's layout attributes in place.
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;

		setContentView(R.layout.dialog_generic);

		TextView play = (TextView) findViewById(R.id.dialog_play_textview);
		TextView shuffle = (TextView) findViewById(R.id.dialog_shuffle_textview);
		TextView addToQueue = (TextView) findViewById(R.id.dialog_queue_textview);
		TextView addToPlaylist = (TextView) findViewById(R.id.dialog_add_to_playlist_textview);

		play.setTypeface(Global.mTypeFace);
		shuffle.setTypeface(Global.mTypeFace);
		addToQueue.setTypeface(Global.mTypeFace);
		addToPlaylist.setTypeface(Global.mTypeFace);

	}

	@Override
	public void setTitle(CharSequence title) {

		TextView titleText = (TextView) findViewById(R.id.dialog_title_textview);
		titleText.setTypeface(Global.mTypeFace);
		titleText.setText(title);

	}

	/**
	 * All four rows share the one listener, so it has to branch on the clicked view's id to know
	 * which action was chosen.
	 */
	public void setOnClickListener(View.OnClickListener listener){

		RelativeLayout play = (RelativeLayout) findViewById(R.id.dialog_play);
		play.setOnClickListener(listener);
		
		RelativeLayout shuffle = (RelativeLayout) findViewById(R.id.dialog_shuffle);
		shuffle.setOnClickListener(listener);
		
		RelativeLayout queue = (RelativeLayout) findViewById(R.id.dialog_queue);
		queue.setOnClickListener(listener);
		
		RelativeLayout addToPlaylist = (RelativeLayout) findViewById(R.id.dialog_add_to_playlist);
		addToPlaylist.setOnClickListener(listener);

	}

}
