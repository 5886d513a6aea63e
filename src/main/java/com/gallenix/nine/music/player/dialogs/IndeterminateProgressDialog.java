/*
 * Shows a loading dialog from the dialog_progress layout that the user cannot cancel, with a frame
 * animation playing on an image's background. The animation starts each time the window gains
 * focus and is stopped and released when the window is detached.
 */
package com.gallenix.nine.music.player.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;

import com.gallenix.nine.music.player.R;

public class IndeterminateProgressDialog extends Dialog {
	/**
	 * Set only after focus is gained, so it stays null if the dialog closes first; the detach
	 * handler checks for that.
	 */
	private AnimationDrawable mLoadingAnimation;
	
	public IndeterminateProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		setView();
	}

	public IndeterminateProgressDialog(Context context, int theme) {
		super(context, theme);
		setView();
	}

	public IndeterminateProgressDialog(Context context) {
		super(context);
		setView();
	}
	
	public void setView(){

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		// Back presses and outside touches will not close it, so the caller has to call dismiss.
		setCancelable(false);
		setContentView(R.layout.dialog_progress);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Loading animation

			ImageView loadingImageView = (ImageView) findViewById(R.id.loading_imageview);
			mLoadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
			mLoadingAnimation.start();

		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mLoadingAnimation != null) {
			if (mLoadingAnimation.isRunning()) {
				mLoadingAnimation.stop();
			}
			// Clearing the callback keeps the drawable from holding on to the image view after the
			// window is gone.
			mLoadingAnimation.setCallback(null);
			mLoadingAnimation = null;
		}
	}

}
