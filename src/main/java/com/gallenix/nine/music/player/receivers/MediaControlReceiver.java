/*
 * Turns the system media button broadcast into an app-local broadcast under the app's own
 * ACTION_MEDIA_BUTTON, copying all extras, including the key event, so in-process receivers can
 * handle it.
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class MediaControlReceiver extends BroadcastReceiver {

	public static final String ACTION_MEDIA_BUTTON = "com.gallenix.nine.music.ACTION_MEDIA_BUTTON";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			Intent internalIntent = new Intent(ACTION_MEDIA_BUTTON);
			internalIntent.putExtras(intent.getExtras());
			LocalBroadcastManager.getInstance(context).sendBroadcast(internalIntent);
		}
	}

}
