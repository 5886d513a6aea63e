/*
 * Draws and drives an upright slider for the equalizer bands. Progress is clamped to 0..mMax in
 * setProgress, which every path uses. onDraw converts progress to a pixel level measured from the
 * bottom padding; the progress drawable fills from that level down, and the thumb is centred on
 * it. Touch events turn the finger's height back into progress through trackTouch. The listener
 * gets start and stop calls around a drag, and onProgressChanged on every step.
 */
package com.gallenix.nine.music.player.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * An upright seek bar for the equalizer bands: progress 0 sits at the bottom and max at the top.
 * Touch moves it and tells the listener with fromUser true; setProgress tells it with false.
 */
public class VerticalSeekBar extends View {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private int mMax = 100;
	private int mProgress;
	private Drawable mProgressDrawable;
	private Drawable mThumb;
	private int mThumbOffset;
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	public void setMax(int max) {
		// A negative max becomes 0, and the current progress is pulled down so it never exceeds
		// the new max.
		mMax = Math.max(max, 0);
		if (mProgress > mMax) {
			mProgress = mMax;
		}
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	private void setProgress(int progress, boolean fromUser) {
		// The listener is told even when the clamped value is unchanged, for example on repeated
		// moves at the top.
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
		if (mListener != null) {
			mListener.onProgressChanged(this, mProgress, fromUser);
		}
	}

	public void setProgressDrawable(Drawable d) {
		mProgressDrawable = d;
		invalidate();
	}

	public void setThumb(Drawable thumb) {
		mThumb = thumb;
		invalidate();
	}

	public void setThumbOffset(int thumbOffset) {
		mThumbOffset = thumbOffset;
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		int[] state = getDrawableState();
		if (mThumb != null && mThumb.isStateful()) {
			mThumb.setState(state);
		}
		if (mProgressDrawable != null && mProgressDrawable.isStateful()) {
			mProgressDrawable.setState(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width comes from the thumb's natural width (or the minimum), while height follows the
		// layout's spec.
		int width = mThumb == null ? 0 : mThumb.getIntrinsicWidth();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** distance of the progress from the bottom, in pixels */
	private int progressHeight() {
		int track = getHeight() - getPaddingTop() - getPaddingBottom();
		// The long product avoids overflow. With a 300 px track, progress 1500 of 3000 gives 150
		// px; a max of 0 gives 0 instead of a division by zero.
		return mMax == 0 ? 0 : (int) ((long) track * mProgress / mMax);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		// Screen y grows downward, so a higher progress gives a smaller level value.
		int level = bottom - progressHeight();
		if (mProgressDrawable != null) {
			mProgressDrawable.setBounds(left, level, right, bottom);
			mProgressDrawable.draw(canvas);
		}
		if (mThumb != null) {
			int half = mThumb.getIntrinsicHeight() / 2;
			// mThumbOffset shifts the thumb vertically without moving the fill level.
			mThumb.setBounds(left, level - half + mThumbOffset, right, level + half + mThumbOffset);
			mThumb.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar refuses the gesture, so parents can handle it.
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting or cancelling also applies the final finger position before the stop
			// callback, so the listener sees the last value first.
			trackTouch(event);
			setPressed(false);
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	private void trackTouch(MotionEvent event) {
		int track = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before layout, or with padding taller than the view, there is no track to map onto.
		if (track <= 0) {
			return;
		}
		// Example: height 320, bottom padding 10, track 300, max 3000. A touch at y 0 gives
		// fromBottom 310, then round(310 × 3000 / 300) = 3100, clamped to 3000.
		float fromBottom = getHeight() - getPaddingBottom() - event.getY();
		setProgress(Math.round(fromBottom * mMax / track), true);
	}
}
