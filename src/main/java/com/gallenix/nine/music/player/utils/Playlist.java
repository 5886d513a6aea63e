package com.gallenix.nine.music.player.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.gallenix.nine.music.player.global.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Playlist {
	// Context passed to the constructor
	private Context mContext;
	
	// Cursor that holds the songs on the storage
	private Cursor mSongsCursor;
	
	// HashMap that matches every song ID to its original position
	// in the all-music cursor.
	private HashMap<Long, Integer> mSongIDsPosition;
	
	// ArrayList that holds the current (shuffled or not) order of
	// the songs
	private ArrayList<Integer> mSongOrder;
	
	// ArrayList that holds the original order of the songs
	// (same as mSongOrder if the playlist is not shuffled)
	private ArrayList<Integer> mOriginalSongOrder;
	
	// int the counts the current song's position
	private int mCurrentSongPosition;
	
	// int that counts the current song playing
	private int mCurrentSongCounter;
	
	// Boolean that shows if we are in shuffle mode or not
	private boolean mIsShuffle;
	
	// Boolean that shows if we are in repeat mode or not
	private boolean mIsRepeat;

	/**
	 * Default public constructor. The constructor will only be called
	 * once, at the start of the service.
	 * @param context
	 */
	public Playlist(Context context) {
		mContext = context;
	
		// The cursor stays open until release() and is read by row position in every getter.
		mSongsCursor = getSongsCursor();
		
		// Initialize the HashMap and add every song with its ID and position.
		// Position changes when shuffling, but you can always use this HashMap
		// to get the original position. The original order of the cursor,
		// according to the index of songs (original position: [0, cursor.getCount()))
		// may be interesting for some cases, so I kept this HashMap.
		int i = 0;
		// Values are 0-based row indices of mSongsCursor in title order, and mSongOrder stores
		// these rows.
		mSongIDsPosition = new HashMap<Long, Integer>();
		while (mSongsCursor.moveToNext()) {
			mSongIDsPosition.put(mSongsCursor.getLong(mSongsCursor.getColumnIndex(
					MediaStore.Audio.Media._ID)), i++);
		}
		
		mSongOrder = new ArrayList<Integer>();
		mOriginalSongOrder = new ArrayList<Integer>();
	}
	
	/**
	 * Resets the playlist's current position to not have problems with
	 * skipping to next song when a song is deleted (could skip some songs or
	 * cause problems). Call this method whenever a song is deleted or a file cursor
	 * is reloaded (after update or finding new songs).
	 */
	public void resetPlaylist() {
		// Points at the last index, so the next forward step starts from there. On an empty
		// playlist it becomes -1.
		mCurrentSongPosition = getCount() - 1;
	}
	
	/**
	 * Getter for shuffling checker
	 * @return mIsShuffle
	 */
	public boolean isShuffled() {
		return mIsShuffle;
	}
	
	/**
	 * Setter for shuffling checker.
	 * It will shuffle/unshuffle the current queue.
	 * @param isShuffle
	 * @see shufflePlaylist()
	 */
	public void setShuffled(boolean isShuffle) {
		mIsShuffle = isShuffle;
		// Shuffling and unshuffling both read mSongOrder at the current position, so the playlist
		// must not be empty.
		if (!isShuffle)
			unShufflePlaylist();
		else
			shufflePlaylist();
	}
	
	/**
	 * Getter for repeat checker
	 * @return mIsRepeat
	 */
	public boolean isRepeat() {
		return mIsRepeat;
	}
	
	/**
	 * Setter for repeat
	 * @param isRepeat
	 */
	public void setRepeat(boolean isRepeat) {
		mIsRepeat = isRepeat;
	}
	
	/**
	 * Method that returns a cursor with the songs that are on the device.
	 * @return a File Cursor with the songs on the storage
	 * NOTE: Cursor exists as long as Activity or Service is running.
	 */
	private Cursor getSongsCursor() {
		String[] STAR = { "*" };
		
		// Get all the songs stored into the storage.
		Uri allSongsURI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// The M4A part of the filter is appended to the IS_MUSIC condition.
		String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0" + Global.mSelectM4A;
		// The title sort fixes row order, and mSongIDsPosition stores rows, so changing the sort
		// changes what each stored row means.
		String sortOrder = MediaStore.Audio.Media.TITLE;
		
		return mContext.getContentResolver().query(allSongsURI, STAR, selection,
				null, sortOrder);
	}
	
	/**
	 * Method that gets the size of the current asked songs
	 * @return the size of the current songs
	 */
	public int getCount() {
		return mSongOrder.size();
	}
	
	/**
	 * The main method we use. You give a position and it returns the specific
	 * song's ID. That ID is used to get the song from the player by using either:
	 * Uri.parse(CONTENT_URI + "/" + SongID)
	 * or
	 * ContentUris.withAppendedId(CONTENT_URI, SongID)
	 * 
	 * @param position
	 * @return a song's ID
	 */
	public long getSongID(int position) {
		// It may ask for a position that is out of bounds,
		// specifically position = -1 if we try to back up
		// while in shuffle mode. Always check for bounds.
		if (mSongOrder.size() == 0 || position == -1)
			return -1;
		
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position) {
			// Rows past the cursor's count come from a shorter cursor reloaded after deletion, so
			// -1 means no song.
			return -1;
		}
		
		// Move to the position at the original Cursor and return the audio_id
		// column or the id column which is the same as audio_id.
		mSongsCursor.moveToPosition(position);
		// Playlist-member cursors carry audio_id, so it is preferred when present; otherwise _ID
		// holds the same audio ID.
		if (mSongsCursor.getColumnIndex("audio_id") != -1)
			return mSongsCursor.getLong(mSongsCursor.getColumnIndex("audio_id"));
		else
			return mSongsCursor.getLong(mSongsCursor.getColumnIndex(
					MediaStore.Audio.Media._ID));
	}
	
	/**
	 * Getter for a song's title by giving a position
	 * @param position
	 * @return the song's title
	 */
	public String getSongTitle(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return "EMPTY";
		
		// Move to the position at the original Cursor and return the title column
		mSongsCursor.moveToPosition(position);
		String title = mSongsCursor.getString(
					mSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
		// Missing values and the "<unknown>" placeholder, matched case-insensitively, are shown as
		// "Unknown".
		if (title == null || title.equalsIgnoreCase("<unknown>")) {
			title = "Unknown";
		}
		return title;
	}
	
	/**
	 * Getter for a song's artist by giving a position
	 * @param position
	 * @return the song's artist
	 */
	public String getSongArtist(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return "EMPTY";
		
		// Move to the position at the original Cursor and return the artist column
		mSongsCursor.moveToPosition(position);
		String artist = mSongsCursor.getString(
					mSongsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
		if (artist == null || artist.equalsIgnoreCase("<unknown>")) {
			artist = "Unknown";
		}
		return artist;
	}
	
	/**
	 * Getter for a song's artist by giving a position
	 * @param position
	 * @return the song's artist's ID
	 */
	public long getSongArtistID(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return -1;
		
		// Move to the position at the original Cursor and return the artist ID column
		mSongsCursor.moveToPosition(position);
		return mSongsCursor.getLong(mSongsCursor.getColumnIndex(
				MediaStore.Audio.Media.ARTIST_ID));
	}
	
	/**
	 * Getter for a song's album by giving a position
	 * @param position
	 * @return the song's album
	 */
	public String getSongAlbum(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return "EMPTY";
		
		// Move to the position at the original Cursor and return the album column
		mSongsCursor.moveToPosition(position);
		String album = mSongsCursor.getString(
					mSongsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		if (album == null || album.equalsIgnoreCase("<unknown>")) {
			album = "Unknown";
		}
		return album;
	}
	
	/**
	 * Getter for a song's album by giving a position
	 * @param position
	 * @return the song's album's ID
	 */
	public long getSongAlbumID(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return -1;
		
		// Move to the position at the original Cursor and return the album ID column
		mSongsCursor.moveToPosition(position);
		return mSongsCursor.getLong(mSongsCursor.getColumnIndex(
				MediaStore.Audio.Media.ALBUM_ID));
	}
	
	/**
	 * Getter for a song's year by giving a position
	 * @param position
	 * @return the song's year or a dash if it's not available
	 */
	public String getSongYear(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return "-";
		
		// Move to the position at the original Cursor and return the year column
		mSongsCursor.moveToPosition(position);
		String year = mSongsCursor.getString(
					mSongsCursor.getColumnIndex(MediaStore.Audio.Media.YEAR));
		// An empty or missing year is shown as a dash.
		if (year == null || year.length() == 0) {
			year = "-";
		}
		return year;
	}
	
	/**
	 * Getter for a song's path by giving a position
	 * @param position
	 * @return the song's path
	 */
	public String getSongPath(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return "UNAVAILABLE";
		
		// Move to the position at the original Cursor and return the path column
		mSongsCursor.moveToPosition(position);
		return mSongsCursor.getString(
					mSongsCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
	}
	
	/**
	 * Getter for a duration
	 * @param position
	 * @return the song's duration in String format
	 */
	public String getSongDuration(int position) {
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return "00:00";
		
		// Move to the position at the original Cursor and return the duration column
		mSongsCursor.moveToPosition(position);
		return Converter.durationToString(mSongsCursor.getLong(
				mSongsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
	}
	
	/**
	 * Getter for song album art
	 * @param position
	 * @return a song's album art path
	 */
	public String getSongAlbumArt(int position) {
		String albumUri = null;
		
		// We read from the specified position inside the current songs.
		// We get the index of the according song in the original Cursor.
		position = mSongOrder.get(position);
		
		// This may happen if we delete some songs. You never know.
		if (mSongsCursor.getCount() <= position)
			return albumUri;
		
		// Move to the position at the original Cursor and return the album id column
		mSongsCursor.moveToPosition(position);
		long album_id = mSongsCursor.getLong(mSongsCursor.getColumnIndex(
								MediaStore.Audio.Media.ALBUM_ID));
		// Runs one extra album query per call, matched by album ID.
		Cursor cur = mContext.getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] 
						{ MediaStore.Audio.Albums.ALBUM_ART }, 
						MediaStore.Audio.Albums._ID + " = ?", 
						new String[] { String.valueOf(album_id) }, null);
		// Returns null when the album has no row.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			albumUri = cur.getString(0);
		}
		// Closed on every call; only the path string is kept.
		cur.close();
		
		return albumUri;
	}
	
	/**
	 * Method that returns the current position that we play from
	 * the original array (0, count - 1)
	 * @return a position
	 */
	public int getCurrentSongPosition() {
		return mCurrentSongPosition;
	}

	/**
	 * Setter for current song position that we play from
	 * @param currentPosition
	 */
	public void setCurrentSongPosition(int currentPosition) {
		// currentPosition is in the normal range [0, array_size)
		if (mSongOrder.size() > currentPosition && currentPosition >= 0) {
			// If we go forward, just mCurrentSong += difference (always positive)
			if (mCurrentSongPosition <= currentPosition) {
				// Going forward adds the full distance to the counter, but going back always
				// subtracts one.
				mCurrentSongCounter += (currentPosition - mCurrentSongPosition);
			} else {
				// If we go back, we use the current song counter for the next songs
				// Not that it is difficult to go back instead of forward in shuffle mode :P
				mCurrentSongCounter--;
			}
			// Set the current position to the given one
			mCurrentSongPosition = currentPosition;
		} else {
			// means that the range is from [array_size, 2 * array_size) -->
			// It's too easy to go backward or forward, just just the given value 
			// is in the above range (repeat mode true) and subtract the size of the
			// array so we can get our state of [0, array_size).
			if (mIsRepeat) {
				// Wraps to the last song only while the counter shows earlier plays. Otherwise the
				// position stays as it is.
				if (currentPosition < 0) {
					// This case is possible only if we press back really fast
					// or the device lags, so a song counter can become 0 or less
					// Check that and then go back only if we can. We also have to
					// fix the song counter if it's == 0 or < 0 to not display weird
					// numbers and crash the app.
					if (mCurrentSongCounter > 0) {
						mCurrentSongPosition = mOriginalSongOrder.size() - 1;
						mCurrentSongCounter--;
					}
				} else {
					// In this case we use the formula that the true number should be
					// (mCurrentSongPosition + difference) % array_size. Keep in mind
					// that now we get values in the range [array_size, 2 * array_size)!
					mCurrentSongCounter += (currentPosition - mCurrentSongPosition);
					// Example in repeat mode: size 5, current 3, given 6 means counter += 3 and
					// position becomes 6 - 5 = 1. Values of 2 * size or more are not wrapped.
					mCurrentSongPosition = currentPosition - mOriginalSongOrder.size(); 
				}
			}
		}
		
		// The song counter can become negative by pressing back a lot of times fast.
		// Always check it and fix it.
		if (mCurrentSongCounter < 0) {
			// Keeps the counter at zero or above, whichever branch ran.
			mCurrentSongCounter = 0;
		}
	}
	
	/**
	 * Method to add a song to the next position after the current song.
	 * @param songID
	 */
	public void addSongToNext(long songID) {
		// Unboxing throws NullPointerException when songID is not a key, so the ID must belong to
		// the current songs cursor.
		int positionToAdd = mSongIDsPosition.get(songID);
		
		// Add the song to the next position
		mSongOrder.add(mCurrentSongPosition + 1, positionToAdd);
		
		// Add the song to the original order (won't change duplicate songs). Unshuffled, both
		// lists hold the same sequence, so it goes next there too; shuffled, it goes at the end.
		if (mIsShuffle) {
			mOriginalSongOrder.add(positionToAdd);
		} else {
			mOriginalSongOrder.add(mCurrentSongPosition + 1, positionToAdd);
		}
		
		Global.mPlaylistChanged = true;
	}
	
	/**
	 * Method to add a song to the end of the playlist.
	 * @param songID
	 */
	public void addSongToQueue(long songID) {
		int positionToAdd = mSongIDsPosition.get(songID);
		
		if (mIsShuffle) {
			Random rand = new Random(System.currentTimeMillis());
			// The result lies in [mCurrentSongPosition + 1, size], and ArrayList.add allows index
			// == size. Example: size 10, current 4 gives nextInt(6) + 5, so 5..10, and 10 appends
			// at the end. The size is read before this song is added to either list.
			int randomPosition = rand.nextInt(mOriginalSongOrder.size() - 
					mCurrentSongPosition) + mCurrentSongPosition + 1;
			mSongOrder.add(randomPosition, positionToAdd);
		} else {
			mSongOrder.add(positionToAdd);
		}
		
		// Add the song to the original order (won't change duplicate songs)
		mOriginalSongOrder.add(positionToAdd);
		
		Global.mPlaylistChanged = true;
	}
	
	/**
	 * Method to move a playlist's song to another position
	 * @param oldPosition
	 * @param newPosition
	 */
	public void moveSong(int oldPosition, int newPosition) {
		if (!mIsRepeat) {
			// Outside repeat mode, positions count from the song after the current one: 0 means
			// index mCurrentSongPosition + 1. Nothing wraps, so the sum must stay below
			// getCount().
			int fromSong = mSongOrder.get(mCurrentSongPosition + oldPosition + 1);
			
			mSongOrder.remove(mCurrentSongPosition + oldPosition + 1);
			mSongOrder.add(mCurrentSongPosition + newPosition + 1, fromSong);
			
			// Also update the original order if possible to avoid restoring
			// song positions again
			if (!mIsShuffle) {
				// The original order is rearranged only when unshuffled, where both lists hold the
				// same sequence and the same index points at the same song.
				mOriginalSongOrder.remove(mCurrentSongPosition + oldPosition + 1);
				mOriginalSongOrder.add(mCurrentSongPosition + newPosition + 1, fromSong);
			}
		} else {
			// We are in repeat mode. Keep a pointer to the current song to
			// find it again at the end and know where it lies now.
			int currentSong = mSongOrder.get(mCurrentSongPosition);
			
			// Keep also a pointer to the song that we grabbed so that we can
			// move it to a new position
			int fromSong = mSongOrder.get((mCurrentSongPosition + oldPosition + 1) % getCount());
			
			// This is complicated. The main problem is getting the correct indices
			// in each case while being in repeat mode (mSongOrder.size() + or - positions)
			// and not accidentally getting out of bounds. We have two cases; whether
			// the new position is bigger than the old, or smaller.
			if (oldPosition > newPosition) {
				// Since we remove an item of the array, the initial size of the array's
				// elements is going to be reduced by 1 and each value after deletion
				// is going to change if we take mSongOrder.get(index + offset).
				// We just keep old_position and new_position + 1 until the difference 
				// between the source index and the initial (before int first_index 
				// declaration) array's size is the same. Then, we use the smaller offset 
				// because it's easy to go from bigger to smaller as we add from the
				// end of the array (which size is one smaller after removing an item).
				int from_index = (mCurrentSongPosition + oldPosition + 1) % getCount();
				// In repeat mode, positions are relative to the song after the current one and
				// wrap around. Example: count 5, current 3, oldPosition 2 gives (3 + 2 + 1) % 5 =
				// 1.
				int to_index = (mCurrentSongPosition + newPosition + 1) % getCount();
				
				int toSong = mSongOrder.get(to_index);
				
				mSongOrder.remove(from_index);
				// Indices after from_index dropped by one on removal, so the target is found by
				// value, and the moved song goes in just before the song that was at to_index.
				mSongOrder.add(mSongOrder.indexOf(toSong), fromSong);
				
				if (!mIsShuffle) {
					mOriginalSongOrder.remove(from_index);
					mOriginalSongOrder.add(mOriginalSongOrder.indexOf(toSong), fromSong);
				}
			} 
			else {
				// In this case, we increase the number of elements of the array by 1 and
				// positions won't change, but every time we move only one item up. As a
				// result, we use old_position and new_position up until the distance between
				// them and the final size of the array is the same. Then, we use the offset
				// of the source index which is bigger by 1 because the size of the array's
				// elements increased. We can also see that it's easy to go from smaller 
				// index to bigger as we can add items from wherever we want, without the 
				// need to subtract one or more of the indices for later use.
				int from_index = (mCurrentSongPosition + oldPosition + 1) % getCount();
				int to_index = (mCurrentSongPosition + newPosition + 1) % getCount();
				
				int toSong = mSongOrder.get(to_index);
				
				mSongOrder.remove(from_index);
				// Here the moved song goes just after the target song's new index, so a move
				// "down" puts it below the target.
				int to_index_normal = mSongOrder.indexOf(toSong);
				
				// I move the song one position up until I reach the last item of
				// the playlist. Then I use the last call of add() function (either
				// add(song) or add(indexOf(index) + 1) will give the same, add song
				// at the `mSongOrder.size()` index).
				if (to_index_normal + 1 == mSongOrder.size()) {
					// When the target is now the last entry, appending and adding at size() give
					// the same result.
					mSongOrder.add(fromSong);
					if (!mIsShuffle) {
						mOriginalSongOrder.remove(from_index);
						mOriginalSongOrder.add(fromSong);
					}
				} else {
					mSongOrder.add(to_index_normal + 1, fromSong);
					if (!mIsShuffle) {
						mOriginalSongOrder.remove(from_index);
						mOriginalSongOrder.add(to_index_normal + 1, fromSong);
					}
				}
			}
			
			// Fix the position of the song according to its original song.
			mCurrentSongPosition = mSongOrder.indexOf(currentSong);
		}
			
		Global.mPlaylistChanged = true;
	}
	
	/**
	 * Method to remove a song from the playlist
	 * @param position
	 */
	public void removeSong(int position) {
		if (!mIsRepeat) {
			// Because it's already shuffled, we don't have to keep shuffling the playlist.
			// During destruction, the playlist is used to restore the songs into a cursor.
			int originalPos = mSongOrder.get(mCurrentSongPosition + position + 1);
			
			// Remove the song (anywhere according to position inside the 
			// shuffled-whatever songs) from the song order path.
			mSongOrder.remove(mCurrentSongPosition + position + 1);
			
			// Remove the song from the original order
			mOriginalSongOrder.remove(mOriginalSongOrder.indexOf(originalPos));
		} else {
			// Use the same fancy logic and pointerss
			int from_index = (mCurrentSongPosition + position + 1) % getCount();
			
			position = mSongOrder.get(from_index);
			
			// Remove the song (anywhere according to position inside the 
			// shuffled-whatever songs) from the song order path.
			mSongOrder.remove(from_index);
			
			// Remove the song from the original order too
			mOriginalSongOrder.remove(mOriginalSongOrder.indexOf(position));
			
			// A removal before the current index shifts the current song down by one. A removal
			// after it leaves the index unchanged.
			if (from_index < mCurrentSongPosition) {
				mCurrentSongPosition--;
			}
		}
			
		Global.mPlaylistChanged = true;
	}
	
	/**
	 * Setter for playlist songs while using them (shuffle/repeat).
	 * @param startingSongPosition
	 * @param type: if we are shuffling or not
	 */
	public void setPlaylistSongs(Cursor cursor, int startingSongPosition, boolean type) {
		mIsShuffle = type;
		mCurrentSongCounter = 0;
		mSongOrder.clear();
		mOriginalSongOrder.clear();
		
		int playlistSize = cursor.getCount();
		int column_index = cursor.getColumnIndex("audio_id");
		if (column_index == -1) {
			column_index = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		}
		
		if (!type) {
			mCurrentSongPosition = startingSongPosition;
			
			for (int i = 0; i < playlistSize; i++) {
				cursor.moveToPosition(i);
				// Each cursor ID must be a key of mSongIDsPosition, or the list stores null and
				// later reads fail when unboxed.
				mSongOrder.add(mSongIDsPosition.get(cursor.getLong(column_index)));
				mOriginalSongOrder.add(mSongOrder.get(i));
			}
		} else {
			// A shuffled playlist always starts at index 0, and startingSongPosition is ignored.
			mCurrentSongPosition = 0;
			
			ArrayList<Integer> tempSongOrder = new ArrayList<Integer>();
			
			for (int i = 0; i < playlistSize; i++) {
				tempSongOrder.add(i);
			}
			
			Random rand = new Random(System.currentTimeMillis());
			for (int i = 0; i < playlistSize; i++) {
				// Pick a random remaining song for the shuffled order and keep
				// the cursor order for the original order
				int position = rand.nextInt(tempSongOrder.size());
				// The shuffled list draws each cursor row once, without repeats. The original list
				// keeps cursor order, row i at step i.
				cursor.moveToPosition(tempSongOrder.get(position));
				mSongOrder.add(mSongIDsPosition.get(cursor.getLong(column_index)));
				
				cursor.moveToPosition(i);
				mOriginalSongOrder.add(mSongIDsPosition.get(cursor.getLong(column_index)));
				
				tempSongOrder.remove(position);
			}
		}
		
		// This method closes the cursor it is given, so the caller must not use it afterwards.
		cursor.close();
		
		Global.mPlaylistChanged = true;
		// Cleared so the next song lookup does not match the previous playlist.
		Global.mCurrentSongID = -1;
	}
	
	/**
	 * Setter for playlist's songs while using them (normal mode)
	 * @param positions
	 * @param startingSongPosition
	 */
	public void setPlaylistSongs(Cursor cursor, ArrayList<Integer> positions,
			int startingSongPosition) {
		mIsShuffle = false;
		mCurrentSongCounter = 0;
		mSongOrder.clear();
		mOriginalSongOrder.clear();
		mCurrentSongPosition = startingSongPosition;
		
		int playlistSize = cursor.getCount();
		int column_index = cursor.getColumnIndex("audio_id");
		if (column_index == -1) {
			column_index = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
		}
		
		for (int i = 0; i < playlistSize; i++) {
			// Add the songIDs for the given playlist
			cursor.moveToPosition(positions.get(i));
			mSongOrder.add(mSongIDsPosition.get(cursor.getLong(column_index)));
			
			// Same order for both arrays (we are not on shuffle mode and
			// the orig cursor does not have all the songs)
			mOriginalSongOrder.add(mSongOrder.get(i));
		}
		
		cursor.close();
		
		Global.mPlaylistChanged = true;
		Global.mCurrentSongID = -1;
	}
	
	/**
	 * Method used to shuffle the current playlist
	 */
	public void shufflePlaylist() {
		// We must save the current state
		int currentSongID = mSongOrder.get(mCurrentSongPosition);
		
		// Setting this to 0 before the loop makes the i == 0 step keep the current song first and
		// shuffle only the rest. The current entry is taken from mSongOrder before the clear.
		mCurrentSongPosition = 0;
		mSongOrder.clear();
		Random rand = new Random(System.currentTimeMillis());
		
		ArrayList<Integer> tempOrderOfSongs = new ArrayList<Integer>();
		int playlistSize = mOriginalSongOrder.size();
		
		// Use our handy temporary array list to get every index of song.
		// I wanted to use some ready-to-use functionality, but it was too
		// complicated to edit the array list without taking out every song.
		for (int i = 0; i < playlistSize; i++) {
			tempOrderOfSongs.add(mOriginalSongOrder.get(i));
		}
		
		for (int i = 0; i < playlistSize; i++) {
			// Put the current song at the beginning of the array
			if (i == mCurrentSongPosition) {
				mSongOrder.add(currentSongID);
				// The cast makes this remove(Object), which removes the value. remove(int) would
				// remove by index.
				tempOrderOfSongs.remove((Integer)currentSongID);
			} else {
				int position = rand.nextInt(tempOrderOfSongs.size());
				mSongOrder.add(tempOrderOfSongs.get(position));
				tempOrderOfSongs.remove(position);
			}
		}
		// A new shuffle order starts the play counter again.
		mCurrentSongCounter = 0;
	}
	
	/**
	 * Method used to unshuffle and restore the playlist to the normal order.
	 */
	public void unShufflePlaylist() {
		// We must save the current state
		int currentSongID = mSongOrder.get(mCurrentSongPosition);
		
		mSongOrder.clear();
		// Stays -1 if the current row is not in the original order. With duplicates, the first
		// match becomes the current position.
		mCurrentSongPosition = -1;
		
		for (int i = 0; i < mOriginalSongOrder.size(); i++) {
			// Integer == int unboxes, so this compares values, not references.
			if (mCurrentSongPosition == -1 && mOriginalSongOrder.get(i) == currentSongID) {
				mCurrentSongPosition = i;
			}
			mSongOrder.add(mOriginalSongOrder.get(i));
		}
	}
	
	/**
	 * Method that updates the song cursor that is used to get the info of songs.
	 * Call this method in the service if the cursor changes on update.
	 */
	public void updateSongCursor() {
		// Make a new cursor with the new, updated song list into the device. This may contain more
		// or less songs. We have to add once again all of them, in a HashMap this time.
		mSongsCursor.close();
		mSongsCursor = getSongsCursor();
		
		// Initialize the HashMap and add every song with its ID and position
		int i = 0;
		mSongIDsPosition = new HashMap<Long, Integer>();
		// Existing order entries keep their old row indices. Calling resetPlaylist afterwards is
		// needed to avoid skipping songs.
		while (mSongsCursor.moveToNext()) {
			mSongIDsPosition.put(mSongsCursor.getLong(mSongsCursor.getColumnIndex(
					MediaStore.Audio.Media._ID)), i++);
		}
	}
	
	/**
	 * Method that closes the cursor we use to read from storage.
	 */
	public void release() {
		// After this, getters that move mSongsCursor must not be called.
		mSongsCursor.close();
	}
}
