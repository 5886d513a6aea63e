/*
 * An activity that only runs the base onCreate and sets no content view.
 */
package com.gallenix.nine.music.player.activities;

import android.app.Activity;
import android.os.Bundle;

public class EmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
