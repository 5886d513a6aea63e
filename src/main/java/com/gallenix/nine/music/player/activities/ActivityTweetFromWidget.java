/*
 * Builds a "Listening to …" message for the current song from switches saved under "MyTwitter",
 * shows it in a TwitterDialog, and closes this activity when the dialog is dismissed. Title,
 * artist, album and the hashtag are appended in that fixed order. Each uses its joining word only
 * when text already precedes it. The result is cut to 140 characters. With no current playlist the
 * activity finishes at once without showing anything.
 */
package com.gallenix.nine.music.player.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.dialogs.TwitterDialog;
import com.gallenix.nine.music.player.global.CleanActivity;
import com.gallenix.nine.music.player.global.Global;

public class ActivityTweetFromWidget extends CleanActivity
{
    private TwitterDialog mUpdateTwitterDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // As in the widget receiver, there is nothing to tweet without a playlist, as after the
        // process was restarted.
        if (Global.mCurrentPlaylist == null)
        {
            finish();
            return;
        }

        if (mUpdateTwitterDialog == null)
        {
            mUpdateTwitterDialog = new TwitterDialog(this, R.style.Theme_MyDialog);
        }


        String currentTweet = "";

        SharedPreferences settings = getSharedPreferences("MyTwitter", 0);

        if (settings.getBoolean("songName", false))
        {
            // Each part asks the playlist for the current position again, so all parts describe
            // the same song only if the position does not change meanwhile.
            currentTweet = currentTweet.concat(Global.mCurrentPlaylist.getSongTitle(Global.mCurrentPlaylist.getCurrentSongPosition()));
        }


        if (settings.getBoolean("artistName", false))
        {
            // Example: with artist and album switched on, the text is "Artist on Album"; with the
            // title also on, it is "Title by Artist on Album".
            if (currentTweet.length() == 0)
            {
                currentTweet = currentTweet.concat(Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
            }
            else
            {
                currentTweet = currentTweet.concat(" by " + Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
            }
        }


        if (settings.getBoolean("albumName", false))
        {
            if (currentTweet.length() == 0)
            {
                currentTweet = currentTweet.concat(Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
            }
            else
            {
                currentTweet = currentTweet.concat(" on " + Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
            }
        }


        if (settings.getBoolean("99M", false))
        {
            if (currentTweet.length() == 0)
            {
                currentTweet = currentTweet.concat("#99M");
            }
            else
            {
                // Adds spaces on both sides, so "Title #99M " keeps a trailing space, while the
                // hashtag alone has none.
                currentTweet = currentTweet.concat(" #99M ");
            }
        }


        // The prefix is added after the parts, so the 140-character limit counts it too.
        currentTweet = "Listening to ".concat(currentTweet);


        // Example: a 150-character message keeps its first 140 characters; a shorter one passes
        // through substring unchanged.
        int totalCharacters = currentTweet.length();

        if(totalCharacters > 140)
        {
            totalCharacters = 140;
        }

        currentTweet = currentTweet.substring(0, totalCharacters);


        mUpdateTwitterDialog.setCurrentTweet(currentTweet);

        // Uses the saved user name as the dialog title, or an empty title when none is stored.
        mUpdateTwitterDialog.setTitle(settings.getString("userName", ""));

        mUpdateTwitterDialog.show();

        // Any dismissal, whether the tweet is sent or cancelled, finishes this activity, so none
        // of its own screen stays behind.
        mUpdateTwitterDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
}
