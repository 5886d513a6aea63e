/*
 * Shows a title-less dialog in which the user edits a tweet, capped at 140 characters, and then
 * posts it. Each constructor runs setView, which builds the layout, sets the title and wires the
 * two buttons. The confirm button passes the current text to TwitterPostTask and dismisses the
 * dialog, while the other button only dismisses it. The header image is read from a
 * "twitter.image" file in the app's private "filesdir" directory when that file exists, and it is
 * released again when the dialog leaves its window.
 */
package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.tasks.TwitterPostTask;

import java.io.File;

public class TwitterDialog extends Dialog implements View.OnClickListener
{
	public EditText mTweetText;

	public TwitterDialog(Context context)
	{
		super(context);
		setView();
	}

	protected TwitterDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		setView();
	}

	public TwitterDialog(Context context, int theme)
	{
		super(context, theme);
		setView();
	}
	
	public void setView()
	{
		// This must come before setContentView, because Android rejects window feature requests
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		WindowManager.LayoutParams lWindowParams = getWindow().getAttributes();
		lWindowParams.windowAnimations = android.R.style.Animation_Dialog;
		
		// The layout has to be in place before setTitle runs, since the override looks up the
		// title and image views inside it.
		setContentView(R.layout.dialog_twitter_post);
		setTitle("TWEET SONG");
		
		mTweetText = (EditText) findViewById(R.id.dialog_input_edittext);
		mTweetText.setTypeface(Global.mTypeFace);
		mTweetText.addTextChangedListener(new TextWatcher()
		{	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Text over 140 characters is cut to its first 140. The delete fires this watcher
				// once more, which then finds nothing to cut.
				if (s.length() > 140)
				{
					s.delete(140, s.length());
				}
			}
		});

		((TextView)findViewById(R.id.dialog_input_done_button)).setTypeface(Global.mTypeFace);
		((TextView)findViewById(R.id.dialog_input_cancel_button)).setTypeface(Global.mTypeFace);
		((RelativeLayout)findViewById(R.id.dialog_confirm_no)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		((RelativeLayout)findViewById(R.id.dialog_confirm_yes)).setOnClickListener(this);
	}
	
	@Override
	public void setTitle(CharSequence title)
	{
		TextView lTitleTextView = (TextView) findViewById(R.id.dialog_title_textview);
		lTitleTextView.setTypeface(Global.mTypeFace);
		lTitleTextView.setText(title);
		
		File lAlbumArt = new File(getContext().getDir("filesdir", Context.MODE_PRIVATE)
				+ "/twitter.image");
		
		ImageView lTwitterImageView = (ImageView) findViewById(R.id.dialog_title_imageview);
		if (lAlbumArt.exists())
		{
			Bitmap lBitmap = BitmapFactory.decodeFile(lAlbumArt.getAbsolutePath());
			lTwitterImageView.setImageBitmap(lBitmap);
		}
	}
	
	public void setCurrentTweet(String currentName)
	{
		// Clearing the text and then appending sends the new text through the watcher, so a name
		// longer than 140 characters arrives already cut to its first 140.
		mTweetText.setText("");
		mTweetText.append(currentName);
	}

	@Override
	public void onClick(View v)
	{	
		// The text is read at the moment of the tap; the post then runs in the task while the
		// dialog closes at once.
		TwitterPostTask lTwitterPostTask = new TwitterPostTask(getContext());
		lTwitterPostTask.execute(mTweetText.getText().toString());
		
		dismiss();
	}
	
	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		ImageView lTwitterImageView = (ImageView) findViewById(R.id.dialog_title_imageview);
		if(lTwitterImageView.getDrawable() != null)
		{
			// Clearing the callback and the image drops the links between the drawable and this
			// view once the dialog is detached.
			lTwitterImageView.getDrawable().setCallback(null);
			lTwitterImageView.setImageDrawable(null);
		}
	}
	

}
