/*
 * Starts the Twitter OAuth sign-in. The background step asks twitter4j for a request token using
 * the app's callback URL. On the UI thread, the 100 step then either opens the authorization page
 * in a browser and hands the token to ActivityTwitter, or reports a connection error.
 * publishProgress(0) and publishProgress(100) move the dialog handling and the result handling
 * onto the UI thread.
 */
package com.gallenix.nine.music.player.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallenix.nine.music.player.activities.ActivityTwitter;
import com.gallenix.nine.music.player.dialogs.IndeterminateProgressDialog;
import com.gallenix.nine.music.player.global.Global;

import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterLoginTask extends AsyncTask<Void, Integer, Void>
{
	/**
	 * Static, so the constructor resets it. A null value at the 100 step means the request failed.
	 */
	private static RequestToken mRequestToken;
	private Context mContext;
	public IndeterminateProgressDialog mProgressDialog;

	public TwitterLoginTask(Context mContextTmp)
	{
		mContext = mContextTmp;
		mRequestToken = null;
		mProgressDialog = new IndeterminateProgressDialog(mContext,android.R.style.Theme_Translucent_NoTitleBar);
	}

	@Override
	protected Void doInBackground(Void... noParm)
	{
		this.publishProgress(0);
		this.askOAuth();
		this.publishProgress(100);

		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);

		if(progress[0] == 0)
		{
			mProgressDialog.show();
		}

		if(progress[0] == 100)
		{
			if (mRequestToken != null) 
			{
				Toast mToast = Toast.makeText(mContext, "Please authorize this app!", Toast.LENGTH_LONG);
				mToast.show();

				// The context must be an ActivityTwitter for the cast on the next line.
				// TwitterCallbackTask later reads this token back from that activity.
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(mRequestToken.getAuthenticationURL())));
				((ActivityTwitter)mContext).setRequestToken(mRequestToken);
				mProgressDialog.dismiss();
				mContext = null;
			}
			else
			{
				Toast mToast = Toast.makeText(mContext, "Connection error. Please try again.", Toast.LENGTH_LONG);
				mToast.show();

				mProgressDialog.dismiss();
				mContext = null;
			}
		}
	}

	private void askOAuth() 
	{
		try 
		{
			// On a TwitterException the token stays null, and the error toast follows.
			mRequestToken = Global.twitter.getOAuthRequestToken("oauth://ninety.nine.music");
		}
		catch (TwitterException e) 
		{

		}
	}
}
