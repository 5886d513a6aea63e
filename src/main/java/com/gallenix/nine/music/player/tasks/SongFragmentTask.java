/*
 * Loads the music library for SongFragment off the UI thread, then fills the fragment's header and
 * expandable list. doInBackground builds the header text and a SongAdapter from MediaStore
 * queries. It uses publishProgress(0) and publishProgress(100) only as signals, because
 * onProgressUpdate runs on the UI thread. At 0 the loading animation starts. At 100 the header and
 * list are bound, the animation is stopped and its image is hidden.
 */
package com.gallenix.nine.music.player.tasks;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallenix.nine.music.player.R;
import com.gallenix.nine.music.player.adapters.SongAdapter;
import com.gallenix.nine.music.player.fragments.SongFragment;
import com.gallenix.nine.music.player.global.Global;
import com.gallenix.nine.music.player.utils.Converter;
import com.gallenix.nine.music.player.utils.DataProvider;

import org.json.JSONArray;

public class SongFragmentTask extends AsyncTask<Void, Integer, Void> 
{
	/**
	 * Set to null once the list is bound, which releases the fragment.
	 */
	private SongFragment mFragment;
	private SongAdapter mListAdapter;
	private String mHeaderData;
	private AnimationDrawable mLoadingAnimation;

	public SongFragmentTask(SongFragment fragment)
	{
		mFragment = fragment;
	}
	
	@Override
	protected Void doInBackground(Void... noParm) 
	{
		// Sent before the queries, so the animation plays while they run.
		this.publishProgress(0);
		// Runs its own query, and getSongsCursor is called again on the next line for the list
		// data.
		mHeaderData = this.getHeaderData();
		JSONArray mListData = DataProvider.getSongData(this.getSongsCursor());
		// The adapter is built here in the background and handed to the list view only in the 100
		// step.
		mListAdapter = new SongAdapter(mFragment.getActivity().getLayoutInflater(),mListData);
		this.publishProgress(100);
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);
		
		if(progress[0] == 0)
		{
			ImageView mLoadingImageView = (ImageView) mFragment.getView().findViewById(R.id.loading_imageview);
			mLoadingAnimation = (AnimationDrawable)mLoadingImageView.getBackground();
			mLoadingAnimation.start();
		}
		
		if(progress[0] == 100)
		{
			TextView mHeaderTextViewTmp =  (TextView) mFragment.getView().findViewById(R.id.header_textview);
			mHeaderTextViewTmp.setTypeface(Global.mTypeFace);
			mHeaderTextViewTmp.setText(mHeaderData);
			
			ExpandableListView mListViewTmp = (ExpandableListView) mFragment.getView().findViewById(android.R.id.list);
			mListViewTmp.setAdapter(mListAdapter);
			// Runs after the adapter is set, so the fragment attaches its click listeners to the
			// filled list.
			mFragment.setListOnClickListeners();
			
			// Drops the references to the adapter, header text, animation and fragment once the
			// views hold what they need.
			mListAdapter = null;
			mHeaderData = "";
			mLoadingAnimation.stop();
			// Clearing the callback means the stopped drawable no longer calls back into its view.
			mLoadingAnimation.setCallback(null);
			mLoadingAnimation = null;
			
			ImageView mLoadingImageView = (ImageView) mFragment.getView().findViewById(R.id.loading_imageview);
			mLoadingImageView.setVisibility(View.INVISIBLE);
			mFragment = null;
		}
	}

	private String getHeaderData()
	{
		long mOverAllDuration = 0;
		long mOverAllSize = 0;
		
		Cursor mSQLcursorTmp = this.getSongsCursor();
		// The count is read before iterating. A fresh cursor starts before the first row, so
		// moveToNext visits every row.
		int mSongsNumensWithoutFolders = mSQLcursorTmp.getCount();
		
		while (mSQLcursorTmp.moveToNext()) 
		{
			// Sums raw MediaStore values (duration in milliseconds, size in bytes), which are
			// formatted only after the loop.
			mOverAllDuration += mSQLcursorTmp.getLong(mSQLcursorTmp.getColumnIndex(MediaStore.Audio.Media.DURATION));
			mOverAllSize += mSQLcursorTmp.getLong(mSQLcursorTmp.getColumnIndex(MediaStore.Audio.Media.SIZE));
		}
		mSQLcursorTmp.close();
		
		String mHeaderTitle = null;
		String mHeaderString = Converter.daysToString(mOverAllDuration);
		String mHeaderSize = Converter.sizeToString(mOverAllSize);
		String mSONGS = " SONGS ";
		
		// Example: 1 row gives "1 SONG " followed by the formatted duration and size, while 0 or 3
		// rows give "0 SONGS " or "3 SONGS ".
		if(mSongsNumensWithoutFolders == 1)
			mSONGS = " SONG ";
		
		mHeaderTitle = mSongsNumensWithoutFolders + mSONGS + mHeaderString + mHeaderSize;
		
		return mHeaderTitle;
	}
	
	private Cursor getSongsCursor() 
	{
		final String[] STAR = { "*" };
		final Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// Keeps only rows flagged as music. Global.mSelectM4A is appended as raw selection text,
		// so it must read as a continuation of this clause.
		String mWhere = MediaStore.Audio.Media.IS_MUSIC + " != 0" + Global.mSelectM4A;
		String mOrder = MediaStore.Audio.Media.TITLE;
		
		// Requests every column, ordered by title. The caller owns the returned cursor.
		return mFragment.getActivity().getContentResolver().query(allSongsURI, STAR, mWhere, null, mOrder);  
	}
}
