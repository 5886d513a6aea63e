/*
 * Turns five command broadcasts (play, pause, stop, previous, next) into calls on the MusicService
 * that created it. Commands are dropped while Global.isUnmountedSDCard is set and after reset,
 * which clears the service reference; getIntentFilter lists exactly the handled actions.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.services.MusicService;

public class MusicServiceCommandReceiver extends BroadcastReceiver {

	/**
	 * Service receiving the commands; set to null by reset.
	 */
	private MusicService mContext;

	public MusicServiceCommandReceiver(MusicService myService) {
		super();
		mContext = myService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// With the SD card unmounted every command is ignored, so playback controls stay inert
		// until the flag is cleared.
		if(!Global.isUnmountedSDCard){
			
			String action = intent.getAction();

			// Each action calls the matching service method; e.g. COMMAND_NEXT runs onNextCommand.
			if (action.equals("com.gallenix.nine.music.player.COMMAND_PLAY")) {
				if (mContext != null) {
					mContext.onPlaySongCommand();
				}
			} else if (action.equals("com.gallenix.nine.music.player.COMMAND_PAUSE")) {
				if (mContext != null) {
					mContext.onPauseSongCommand();
				}
			} else if (action.equals("com.gallenix.nine.music.player.COMMAND_STOP")) {
				if (mContext != null) {
					mContext.onStopSongCommand();
				}
			} else if (action.equals("com.gallenix.nine.music.player.COMMAND_PREVIOUS")) {
				if (mContext != null) {
					mContext.onPreviousCommand();
				}
			} else if (action.equals("com.gallenix.nine.music.player.COMMAND_NEXT")) {
				if (mContext != null) {
					mContext.onNextCommand();
				}
			}

		}
		
		
	}

	public void reset() {
		mContext = null;
	}

	public IntentFilter getIntentFilter() {
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("com.gallenix.nine.music.player.COMMAND_PLAY");
		myFilter.addAction("com.gallenix.nine.music.player.COMMAND_PAUSE");
		myFilter.addAction("com.gallenix.nine.music.player.COMMAND_STOP");
		myFilter.addAction("com.gallenix.nine.music.player.COMMAND_PREVIOUS");
		myFilter.addAction("com.gallenix.nine.music.player.COMMAND_NEXT");

		return myFilter;
	}
}
