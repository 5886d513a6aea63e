/*
 * Shows the about screen with the shared typeface applied to its three labels, and closes itself
 * with a short toast whenever it comes to the foreground while Global.isPlaybackOn is false.
 */
package com.gallenix.nine.music.player.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;

public class ActivityAbout extends CleanActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTypeface();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume, not only on create, so coming back to this screen after the
		// flag has turned false also closes it.
		if (Global.isPlaybackOn == false) {
			Toast.makeText(this, getString(R.string.not_allowed), Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	// Set TypeFace
	private void setTypeface() {
		((TextView) findViewById(R.id.activity_about_about_textview)).setTypeface(Global.mTypeFace);
		((TextView) findViewById(R.id.activity_about_facebook_label)).setTypeface(Global.mTypeFace);
		((TextView) findViewById(R.id.activity_about_ninety_nine_label)).setTypeface(Global.mTypeFace);
	}
	
	// On Facebook Pressed
	public void onFacebookPressed(View v) {
		// Passes the page address to whichever installed app handles ACTION_VIEW for web links.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/example.page")));
	}

}
