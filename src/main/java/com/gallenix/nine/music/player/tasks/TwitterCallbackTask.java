/*
 * Completes the Twitter OAuth sign-in after the browser step started by TwitterLoginTask. In the
 * background it trades the request token held by ActivityTwitter, plus the verifier, for an access
 * token. It then fetches the user's screen name and profile picture and saves both locally.
 * Progress values 0 and 100 bracket this work on the UI thread. At 0 a toast and a progress dialog
 * appear. At 100 the credentials are stored or cleared according to mAllIsGood, and the dialog is
 * dismissed.
 */
package com.gallenix.nine.music.player.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.gallenix.nine.music.player.activities.ActivityTwitter;
import com.gallenix.nine.music.player.dialogs.IndeterminateProgressDialog;
import com.gallenix.nine.music.player.global.Global;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

import twitter4j.User;
import twitter4j.auth.AccessToken;

public class TwitterCallbackTask extends AsyncTask<Void, Integer, Void>
{
	private ActivityTwitter mContext;
	private String mVerifier;
	private AccessToken mAccessToken;
	private IndeterminateProgressDialog mProgressDialog;
	/**
	 * Starts true and is set false by a failure in either try block. The 100 step reads it to
	 * choose between saving and clearing.
	 */
	private boolean mAllIsGood;

	public TwitterCallbackTask(ActivityTwitter mContextTmp,String mVerifierTmp)
	{
		mContext = mContextTmp;
		mVerifier = mVerifierTmp;
		mProgressDialog = new IndeterminateProgressDialog(mContext,android.R.style.Theme_Translucent_NoTitleBar);
		mAllIsGood = true;
	}

	@Override
	protected Void doInBackground(Void... data) 
	{
		this.publishProgress(0);

		try 
		{
			// Needs setRequestToken to have been called on the activity first, as TwitterLoginTask
			// does.
			mAccessToken = Global.twitter.getOAuthAccessToken(mContext.getRequestToken(),mVerifier);
			Global.mUri = null;
		} 
		catch (Exception e) 
		{
			mAllIsGood = false;
		}

		// Runs even when the token exchange failed, and any error here also marks the whole setup
		// as failed.
		try 
		{
			// The picture is kept under a fixed name in a private app directory, and each sign-in
			// replaces it.
			File file = new File(mContext.getDir("filesdir", Context.MODE_PRIVATE)+"/twitter.image");
			if(file.exists())
			{
				file.delete();
			}
			file.createNewFile();

			User user = Global.twitter.showUser(Global.twitter.getId());

			SharedPreferences settings = mContext.getSharedPreferences("MyTwitter", Context.MODE_PRIVATE); 
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("userName","@"+user.getScreenName());
			editor.commit();

			URL url = new URL(user.getBiggerProfileImageURL());

			HttpURLConnection conn= (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setReadTimeout(10000);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// Starts at a capacity of 50 bytes and grows as the image is read one byte at a time.
			// The whole buffer is then written to the file.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while((current = bis.read()) != -1)
			{
				baf.append((byte)current);
			}
			bis.close();
			conn.disconnect();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();
		} 
		catch (Exception e) 
		{
			mAllIsGood = false;
		}

		this.publishProgress(100);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);

		if(progress[0] == 0)
		{
			Toast mToast = Toast.makeText(mContext, "Setting up Twitter.", Toast.LENGTH_SHORT);
			mToast.show();
			mProgressDialog.show();
		}

		if(progress[0] == 100)
		{
			if(mAllIsGood)
			{
				// The credentials go to the activity's own preferences, separate from the
				// MyTwitter file that holds the screen name.
				SharedPreferences.Editor e = mContext.getSharedPreferences().edit();
				e.putString("oauth_token", mAccessToken.getToken());
				e.putString("oauth_token_secret", mAccessToken.getTokenSecret());
				e.commit();

				Toast mToast = Toast.makeText(mContext, "Twitter ready.", Toast.LENGTH_SHORT);
				mToast.show();
				
				mProgressDialog.dismiss();
				// Only the success path notifies the activity. On failure the activity just sees
				// the dialog close.
				mContext.onCallBackFinished();
			}
			else
			{
				Toast mToast = Toast.makeText(mContext, "Connection error. Please try again.", Toast.LENGTH_SHORT);
				mToast.show();

				SharedPreferences.Editor e = mContext.getSharedPreferences().edit();  
				// Wipes any stored credentials, so a failed setup leaves no partial sign-in
				// behind.
				e.clear();
				e.commit();

				mProgressDialog.dismiss();
			}
			
			mContext = null;
			mVerifier = null;
			mAccessToken = null;
		}
	}
}
