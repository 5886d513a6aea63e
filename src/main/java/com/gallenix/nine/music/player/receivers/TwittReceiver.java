/*
 * Posts an automatic "now listening" tweet on TWEET_ACTION broadcasts. onReceive checks the Global
 * Twitter flags, builds the text with prepareTweet from the current playlist entry and the
 * MyTwitter preferences, and runs TwitterPostTask with the text and "automatic".
 */
package com.gallenix.nine.music.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.TwitterPostTask;

public class TwittReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
            
            if(intent.getAction().equals("com.gallenix.nine.music.player.TWEET_ACTION")){
                    
                    // Twitter must be on and no automatic tweet already posted; setting
                    // isTwitterUpdated first means further broadcasts post nothing while it stays
                    // true.
                    if(Global.isTwitterOn && !Global.isTwitterUpdated){
                            
                            Global.isTwitterUpdated = true;
                            
                            TwitterPostTask myTweetTask = new TwitterPostTask(context);
                            String tweet = prepareTweet(context);
                            myTweetTask.execute(tweet,"automatic");
                            
                    }
                    
            }
            
    }
    
    /**
     * Builds "Listening to " followed by the enabled parts in fixed order: title, " by " artist, "
     * on " album, then the #99M tag, each separator used only when text precedes it. E.g. title
     * "Song" and artist "Band" on: "Song", "Song by Band", then "Listening to Song by Band". All
     * off gives "Listening to ". The first three parts read Global.mCurrentPlaylist, so it must be
     * set when any is enabled.
     */
    public String prepareTweet(Context context){
        
        /**get the current message from the settings to do corresponding tweet*/
        String myTweetMessage = "";
        
        SharedPreferences myTwitterSDPreferences  = context.getSharedPreferences("MyTwitter", Context.MODE_PRIVATE);
        
        if ( myTwitterSDPreferences.getBoolean("songName", false)==true){
                
                myTweetMessage = myTweetMessage.concat(Global.mCurrentPlaylist.getSongTitle(Global.mCurrentPlaylist.getCurrentSongPosition()));
        }
        
        if ( myTwitterSDPreferences.getBoolean("artistName", false)==true){
                
                if (myTweetMessage.length()==0){
                        myTweetMessage = myTweetMessage.concat(Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
                } else {
                        myTweetMessage = myTweetMessage.concat(" by "+Global.mCurrentPlaylist.getSongArtist(Global.mCurrentPlaylist.getCurrentSongPosition()));
                }
                
        }

        if ( myTwitterSDPreferences.getBoolean("albumName", false)==true){
                
                if (myTweetMessage.length()==0){
                        myTweetMessage = myTweetMessage.concat(Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
                } else {
                        myTweetMessage = myTweetMessage.concat(" on "+ Global.mCurrentPlaylist.getSongAlbum(Global.mCurrentPlaylist.getCurrentSongPosition()));
                }
                
        }
        
        if ( myTwitterSDPreferences.getBoolean("99M", false)==true){
                
                if (myTweetMessage.length()==0){
                        myTweetMessage = myTweetMessage.concat("#99M");
                } else {
                        // The tag after other text gets a space on both sides, so the message then
                        // ends in a space.
                        myTweetMessage = myTweetMessage.concat(" #99M ");
                }
                
        }
        
        /**set the beginning of the tweet message when this is the end*/
        myTweetMessage = "Listening to ".concat(myTweetMessage);
        
        
        // a tweet holds at most 140 characters
        int endIndex = myTweetMessage.length();
        
        // Cuts to the first 140 characters; e.g. a 150-character message keeps characters 0 to
        // 139.
        if ( endIndex > 140 )
            endIndex = 140;
        
        myTweetMessage = myTweetMessage.substring(0, endIndex );
        
        return myTweetMessage;
        
    }
}
