package com.gallenix.nine.music.player.global;

import android.app.Activity;

/**
 * Base of the app's plain screens.
 */
public class CleanActivity extends Activity {
}
