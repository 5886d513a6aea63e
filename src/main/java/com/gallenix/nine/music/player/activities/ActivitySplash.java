/*
 * Startup screen that loads saved settings into Global and decides whether to open the home
 * screen. It stops with a toast when the unmounted flag is set, the media scanner is scanning the
 * external volume, or storage is not mounted. If an earlier check stored isPlaybackOn as true, it
 * opens ActivityHome after one second with no license check. Otherwise it runs a check with
 * StrictPolicy. The callback then saves the outcome under "MyPlayback", updates
 * Global.isPlaybackOn and, after half a second on mHandler, either opens ActivityHome or shows a
 * message and closes. Global.isCheckInProgress is true from the start of the check until a
 * callback method reaches its end.
 */
package com.gallenix.nine.music.player.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.StrictPolicy;
import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;

public class ActivitySplash extends CleanActivity
{
    // LVL related variables
    private Handler mHandler;

    /**
     * Key given to LicenseChecker, which uses it to verify the signature on license responses.
     */
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * Created only when a check is started, so both fields stay null when playback was already on.
     */
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        // Mode 0 is MODE_PRIVATE. On first run each key is missing and the defaults apply: false
        // for the flags and 0 for the count and preset.
        SharedPreferences settings = getSharedPreferences("MyTwitter", 0);
        Global.isTwitterOn = settings.getBoolean("isTwitterOn", false);
        Global.isTwitterLogged = settings.getBoolean("isTwitterLogged", false);
        Global.mTotalTweets = settings.getInt("totalTweets", 0);

        settings = getSharedPreferences("MyEqualizer", 0);
        // The preset is stored as an int and narrowed to short here.
        Global.mLastPresetUsed = (short) settings.getInt("lastPreset", 0);

        settings = getSharedPreferences("MyPlayback", 0);
        Global.isPlaybackOn = settings.getBoolean("isPlaybackOn", false);


        // isMediaScannerScanning is true only while the external volume is being scanned; a scan
        // of another volume does not block startup.
        if (!Global.isUnmountedSDCard && !isMediaScannerScanning())
        {
            // Only the exact MEDIA_MOUNTED state passes, so a read-only mount also closes the app.
            if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) // Check Media State
            {
                Toast.makeText(this, "External storage missing or not properly mounted.", Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                if (Global.isPlaybackOn)
                {
                    // Posting on a view runs the Runnable on the UI thread after 1000 ms, so the
                    // splash stays visible for that long.
                    findViewById(R.id.splash_icon).postDelayed(new Runnable() {
                                                                   public void run() {
                                                                       startActivity(new Intent(ActivitySplash.this, ActivityHome.class));
                                                                       finish();
                                                                   }
                                                               }, 1000L);
                }


                // A separate if instead of an else: Global.isPlaybackOn changes only later, in
                // posted Runnables or callbacks, so exactly one of the two branches runs here.
                if (!Global.isPlaybackOn)
                {
                    // Created on the main thread so every Runnable posted from the callback runs
                    // there. License callbacks may arrive off the UI thread, so all toasts and
                    // navigation go through this handler.
                    mHandler = new Handler(); // Posts the delayed license check responses.

                    mLicenseCheckerCallback = new MyLicenseCheckerCallback();
                    mChecker = new LicenseChecker(
                            this, new StrictPolicy(),
                            BASE64_PUBLIC_KEY  // Your public licensing key.
                    );

                    // Set before checkAccess so the flag is already true if a response comes back
                    // quickly.
                    Global.isCheckInProgress = true;
                    mChecker.checkAccess(mLicenseCheckerCallback);
                }
            }
        }
        else
        {
            Toast.makeText(this, "No External Storage or Media Scan Still Running. Closing App.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mChecker is null when playback was already on or startup stopped early, so the checker
        // is released only if one was created.
        if (mChecker != null)
        {
            mChecker.onDestroy();
        }
    }


    /**
     * Queries the media scanner URI for its "volume" column. A single row means a scan is running,
     * and its value names the volume. A null cursor, zero rows or more than one row all return
     * false.
     */
    private boolean isMediaScannerScanning()
    {
        boolean result = false;
        Cursor cursor = getContentResolver().query(MediaStore.getMediaScannerUri(),
                new String[] {
                        "volume"
                },
                null, null, null);

        if (cursor != null)
        {
            if (cursor.getCount() == 1)
            {
                cursor.moveToFirst();
                result = "external".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return result;
    }

    // Contains application-specific code for what to do when the
    // policy responds to our request.
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
        /**
         * Handles the outcome by reason code, so the action depends on the reason and not on which
         * callback method was invoked; dontAllow repeats the same three cases.
         */
        public void allow(int reason)
        {
            switch (reason)
            {
                case Policy.LICENSED:
                {
                    // commit writes synchronously, so the next launch reads true and skips the
                    // check.
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", true);
                    editor.commit();

                    // Global.isPlaybackOn is only set inside the Runnable, so this test sees the
                    // value from startup, which was false for a check to have run.
                    if (!Global.isPlaybackOn)
                    {
                        mHandler.postDelayed(new Runnable() {
                                                 public void run() {
                                                     Global.isPlaybackOn = true;
                                                     startActivity(new Intent(ActivitySplash.this, ActivityHome.class));
                                                     finish();
                                                 }
                                             }, 500L
                        );
                    }
                    break;
                }
                // Clearing the whole "MyPlayback" file makes the next launch read the default
                // false and check again.
                case Policy.RETRY: // Pop error toast and close app.
                {
                    // Clear the stored playback settings.
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();
                    editor.commit();

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Global.isPlaybackOn = false;

                                                 Toast.makeText(getApplicationContext(), "License check error. Please try again.", Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
                // Stores false, both in the preferences and in Global, so the next launch also
                // runs a fresh check.
                case Policy.NOT_LICENSED: // Disable playback on response.
                {
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", false);
                    editor.commit();
                    Global.isPlaybackOn = false;

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Toast.makeText(getApplicationContext(), getString(R.string.not_allowed), Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
            }

            // Runs for every reason. A reason not matched above only clears the flag, and the
            // splash stays open.
            Global.isCheckInProgress = false;
        }


        /**
         * Treats each reason code exactly as allow does, including LICENSED, which opens
         * ActivityHome.
         */
        public void dontAllow(int reason)
        {
            switch (reason)
            {
                case Policy.LICENSED:
                {
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", true);
                    editor.commit();

                    if (!Global.isPlaybackOn)
                    {
                        mHandler.postDelayed(new Runnable() {
                                                 public void run() {
                                                     Global.isPlaybackOn = true;
                                                     startActivity(new Intent(ActivitySplash.this, ActivityHome.class));
                                                     finish();
                                                 }
                                             }, 500L
                        );
                    }
                    break;
                }
                case Policy.RETRY: // Pop error toast and close app.
                {
                    // Clear the stored playback settings.
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.clear();
                    editor.commit();

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Global.isPlaybackOn = false;

                                                 Toast.makeText(getApplicationContext(), "License check error. Please try again.", Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
                case Policy.NOT_LICENSED: // Disable playback on response.
                {
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", false);
                    editor.commit();
                    Global.isPlaybackOn = false;

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Toast.makeText(getApplicationContext(), getString(R.string.not_allowed), Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
            }

            Global.isCheckInProgress = false;
        }


        /**
         * The three handled codes differ only in the string resource shown. Any other code, such
         * as ERROR_CHECK_IN_PROGRESS, skips the switch and only clears the flag.
         */
        public void applicationError(int errorCode)
        {
            switch (errorCode)
            {
                case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
                {
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", false);
                    editor.commit();
                    Global.isPlaybackOn = false;

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Toast.makeText(getApplicationContext(), getString(R.string.invalid_package_name), Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
                case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
                {
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", false);
                    editor.commit();
                    Global.isPlaybackOn = false;

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Toast.makeText(getApplicationContext(), getString(R.string.non_matching_uid), Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
                case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
                {
                    SharedPreferences settings = ActivitySplash.this.getSharedPreferences("MyPlayback", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("isPlaybackOn", false);
                    editor.commit();
                    Global.isPlaybackOn = false;

                    mHandler.postDelayed(new Runnable() {
                                             public void run() {
                                                 Toast.makeText(getApplicationContext(), getString(R.string.not_marketed), Toast.LENGTH_LONG).show();

                                                 finish();
                                             }
                                         }, 500L
                    );
                    break;
                }
            }

            Global.isCheckInProgress = false;
        }
    }
}
