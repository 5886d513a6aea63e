/*
 * Maps media key events, taken from the intent's EXTRA_KEY_EVENT, onto MusicService commands:
 * play, stop, pause, next, previous and a play/pause toggle. Other keys are ignored.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.gallenix.nine.music.player.services.MusicService;

public class ServiceMediaControlReceiver extends BroadcastReceiver{

	private MusicService mService;

	public ServiceMediaControlReceiver(MusicService serv){
		mService = serv;
	}

	public void reset(){
		mService = null;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		// Acting only on key release gives one command per press instead of two from the down and
		// up events.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				mService.onPlaySongCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				mService.onStopSongCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				mService.onPauseSongCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				// The toggle key picks pause or play from the service's current playing state.
				if (mService.isPlaying()) {
					mService.onPauseSongCommand();
				} else {
					mService.onPlaySongCommand();	
				}
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				mService.onNextCommand();
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				mService.onPreviousCommand();
				break;
			}
		}
	}
}
