package com.gallenix.nine.music.player.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.gallenix.nine.music.player.R;

/**
 * Decodes an image file in the background into the view with a fade-in, showing the default album
 * artwork when decoding yields null.
 */
public class DecodeTask extends AsyncTask<String, Void, Bitmap> {
	public ImageView v;
	private AlphaAnimation myFadeAnimation;
	private static int MaxTextureSize = 2048;

	public DecodeTask(ImageView view) {
		v = view;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;
		if (myFadeAnimation == null) {
			myFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
			myFadeAnimation.setDuration(300);
		}

		// Decode the bitmap (this logic can happen anywhere in the background)
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		// Starts at 2, so the bitmap is at most half size on each axis.
		opt.inSampleSize = 2; // scale bitmap on each axis by its factor of 2

		if (!isCancelled()) {
			// Get the bitmap dimensions
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(params[0], opt);
			// Downscale further if the file is bigger than the max texture size
			while (opt.outHeight > MaxTextureSize
					|| opt.outWidth > MaxTextureSize) {
				opt.inSampleSize++;
				BitmapFactory.decodeFile(params[0], opt);
			}
			opt.inJustDecodeBounds = false;
			bm = BitmapFactory.decodeFile(params[0], opt);
		}
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// A cancelled task or a cleared view leaves the view untouched.
		if (!isCancelled() && v != null) {
			if (result == null) {
				v.setImageResource(R.drawable.artwork_albums_no);
			} else {
				v.setImageBitmap(result);
			}
			v.startAnimation(myFadeAnimation); // Animate
		}
	}
}
