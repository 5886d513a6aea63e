/*
 * Shows the help screen with the shared Global typeface on its five text views, and closes it with
 * a "not allowed" toast whenever Global.isPlaybackOn is false.
 */
package com.gallenix.nine.music.player.activities;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;

public class ActivityHelp extends CleanActivity 
{
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.activity_help );

		// Must follow setContentView, because findViewById only finds these views once the layout
		// is inflated.
		setTypeface();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Checked here rather than in onCreate, so the check repeats each time the screen returns
		// to the foreground.
		if( !Global.isPlaybackOn ){
			Toast.makeText( this, getString( R.string.not_allowed ), Toast.LENGTH_SHORT ).show();
			finish();
		}
	}
	
	private void setTypeface(){
		( ( TextView )this.findViewById( R.id.activity_help_help_textview ) ).setTypeface( Global.mTypeFace );
		( ( TextView )this.findViewById( R.id.activity_help_basics_textview ) ).setTypeface( Global.mTypeFace );
		( ( TextView )this.findViewById( R.id.activity_help_playlists_textview ) ).setTypeface( Global.mTypeFace );
		( ( TextView )this.findViewById( R.id.activity_help_now_playing_textview ) ).setTypeface( Global.mTypeFace );
		( ( TextView )this.findViewById( R.id.activity_help_up_next_textview ) ).setTypeface( Global.mTypeFace );
	}
	
}
