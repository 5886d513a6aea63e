/*
 * Posts a status update through the shared Twitter client and records the result. The background
 * step posts tweet[0], then signals success with progress 100 or failure with 0. The UI-thread
 * handler then counts successful tweets in the MyTwitter preferences and shows a toast.
 */
package com.gallenix.nine.music.player.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallenix.nine.music.player.global.Global;

import twitter4j.TwitterException;

public class TwitterPostTask extends AsyncTask<String, Integer, Void>
{
	private Context mContext;
	/**
	 * True when two arguments are passed. Automatic posts get no toast on either success or
	 * failure.
	 */
	private boolean isAutomatic;

	public TwitterPostTask(Context mContextTmp)
	{
		mContext = mContextTmp;
	}

	@Override
	protected Void doInBackground(String... tweet) 
	{
		boolean allIsOk;

		try
		{
			allIsOk = true;

			// Only the argument count matters here, since just tweet[0] is posted.
			if(tweet.length == 2)
			{
				isAutomatic = true;
			}
			else
			{
				isAutomatic = false;
			}

			if(Global.twitter != null)
			{
				Global.twitter.updateStatus(tweet[0]);
			}
		}
		catch(TwitterException te)
		{
			allIsOk = false;
		}
		catch(Exception e)
		{
			allIsOk = false;
		}

		if(allIsOk)
		{
			this.publishProgress(100);
		}
		else
		{
			this.publishProgress(0);
		}

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);

		if(progress[0] == 100)
		{
			// The in-memory total is incremented and then saved, so Global.mTotalTweets and the
			// stored value stay in step.
			Global.mTotalTweets++;
			SharedPreferences settings = mContext.getSharedPreferences("MyTwitter", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("totalTweets",Global.mTotalTweets);
			editor.commit();

			if(isAutomatic == false)
			{
				Toast mToast = Toast.makeText(mContext, "Tweet successfull", Toast.LENGTH_SHORT);
				mToast.show();
			}

			mContext = null;
		}
		else
		{
			if(isAutomatic == false)
			{
				Toast mToast = Toast.makeText(mContext, "Tweet error. Please try again.", Toast.LENGTH_SHORT);
				mToast.show();
			}

			mContext = null;
		}
	}
}
