package com.gallenix.nine.music.player.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.gallenix.nine.music.player.activities.ActivityPlaylistEdit;

/**
 * Applies ActivityPlaylistEdit's edits to the playlist at mUri[0]. It first deletes the removed
 * members, then writes each entry's play order from its position.
 */
public class UpdatePlaylistTask extends AsyncTask<Uri, Integer, Void>
{
	private Context mContext;
	
	public UpdatePlaylistTask(Context mContextTmp)
	{
		mContext = mContextTmp;
	}
	
	@Override
	protected Void doInBackground(Uri... mUri)
	{	
		String where = MediaStore.Audio.Playlists.Members._ID + " = ?";
		String extractID[] = new String[] {""};
		
		int mDeletedIDsSize = ((ActivityPlaylistEdit) mContext).mDeletedIDs.size();
		int mSongIDsSize = ((ActivityPlaylistEdit) mContext).mSongIDs.size();
		
		for(int i=0;i<mDeletedIDsSize;i++)
		{
			extractID[0] = ((ActivityPlaylistEdit) mContext).mDeletedIDs.get(i).toString();
			((ActivityPlaylistEdit) mContext).getContentResolver().delete(mUri[0], where, extractID);
		}
		
		ContentValues mValues = new ContentValues(2);
		
		for(int i=0;i<mSongIDsSize;i++)
		{
			// Every position is written, since the stored orders may have gaps or ties that a
			// song keeping its place would otherwise keep.
			mValues.clear();
			mValues.put(MediaStore.Audio.Playlists.Members._ID, ((ActivityPlaylistEdit) mContext).mSongIDs.get(i));
			// Play order is 1-based, so index 0 becomes order 1.
			mValues.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i+1);
			extractID[0] = ((ActivityPlaylistEdit) mContext).mSongIDs.get(i).toString();
			((ActivityPlaylistEdit) mContext).getContentResolver().update(mUri[0], mValues, where, extractID);
			
			// The last index is skipped so an intermediate value never reaches 100, which would
			// end the task early. With 5 songs this publishes 0, 25, 50 and 75, then the final 100
			// below.
			if(i != mSongIDsSize-1)
			{
				this.publishProgress(i*100/(mSongIDsSize-1));
			}
		}
		
		this.publishProgress(100);
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) 
	{
		super.onProgressUpdate(progress);
		
		// Only the single final 100 reaches onTaskEnded.
		if(progress[0] == 100)
		{
			((ActivityPlaylistEdit) mContext).onTaskEnded();
			mContext = null;
		}
	}
}
