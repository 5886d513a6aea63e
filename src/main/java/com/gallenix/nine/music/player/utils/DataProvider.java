/*
 * Turns MediaStore cursors into JSON arrays of groups for sectioned lists. Each group is a
 * JSONObject with a "title" and an "objects" array. Each method walks its cursor once, collects
 * groups in a HashMap keyed by group, closes the cursor, then orders the keys with a simple
 * exchange sort and emits the groups in that order. Songs, artists and albums are grouped by the
 * upper-cased first letter of their name, with anything outside A–Z filed under "#". An artist's
 * songs are grouped by album id instead, and a second query fetches the album details the first
 * time each album appears. The cursor passed in is closed by the method and cannot be reused
 * afterwards.
 */
package com.gallenix.nine.music.player.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProvider {
	
	/**
	 * Reads the TITLE, _ID, ARTIST and DURATION columns, starting from the cursor's current
	 * position. The titles "abc" and "9 lives" give [{"title":"#",…},{"title":"A",…}]. Inside a
	 * group, items keep cursor order.
	 */
	public static JSONArray getSongData(Cursor songCursor) { //send music cursor
		HashMap<String, JSONObject> songsPerLetterHashMap = new HashMap<String, JSONObject>();

		String songTitle;
		String initialLetter;
		long songID;
		String songArtist;
		String songDuration;
		// Starting at -1 and incrementing before each read makes the first row 0, so the value
		// equals that row's index in this cursor.
		int songPositionInCursor = -1; //needed when music is played from cursor data
		
		while (songCursor.moveToNext()) {
			songPositionInCursor++;
			songTitle = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			// Null, empty and "<unknown>" titles all become "UNKNOWN", so they are listed under U.
			if (songTitle == null || songTitle.length() == 0 || songTitle.equalsIgnoreCase("<unknown>")) {
				songTitle = "UNKNOWN";
			}
			// The letter is upper-cased before the range check, so "b" files under "B". An
			// accented "É" falls outside 'A'..'Z' and goes to "#".
			initialLetter = songTitle.substring(0, 1).toUpperCase();
			if (initialLetter.charAt(0) < 'A' || initialLetter.charAt(0) > 'Z') {
				//list with some characters or numbers
				initialLetter = "#";
			}
			songID = songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media._ID));
			songArtist = songCursor.getString(songCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			// Only null and "<unknown>" are replaced here; an empty artist string is kept as is.
			if (songArtist == null || songArtist.equalsIgnoreCase("<unknown>")) {
				songArtist = "UNKNOWN";
			}
			// DURATION is in milliseconds and becomes "m:ss"; for example 185000 gives "3:05".
			songDuration = Converter.durationToString(songCursor.getLong(songCursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
			if (songsPerLetterHashMap.containsKey(initialLetter)) { //title of the object
				//insert new song in the existing "object" data
				JSONObject eachLetterObject = songsPerLetterHashMap.get(initialLetter);
				try {
					// getJSONArray returns the array held by this group object, so appending to it
					// updates the group stored in the map.
					JSONArray values = eachLetterObject.getJSONArray("objects");
					JSONObject val = new JSONObject();
					val.put("_id", songID);
					val.put("positionInCursor", songPositionInCursor); //needed when music is played from cursor data
					val.put("title", songTitle);
					val.put("artist", songArtist);
					val.put("duration", songDuration);
					values.put(val);
					eachLetterObject.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				songsPerLetterHashMap.put(initialLetter, eachLetterObject);
			} else { // the letter doesn't exist yet
				JSONObject addNewLetter = new JSONObject();
				// If a JSONException occurs, the stack trace is printed and the loop goes on. The
				// group is still stored, holding whatever was put before the failure.
				try {
					addNewLetter.put("title", initialLetter);
					JSONArray values = new JSONArray();
					JSONObject val = new JSONObject();
					val.put("_id", songID);
					val.put("positionInCursor", songPositionInCursor); //needed when music is played from cursor data
					val.put("title", songTitle);
					val.put("artist", songArtist);
					val.put("duration", songDuration);
					values.put(val);
					addNewLetter.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				songsPerLetterHashMap.put(initialLetter, addNewLetter);
			}
		}
		// The cursor is closed here, after the last row and before sorting.
		songCursor.close();
		JSONArray jsonArray = new JSONArray();
		// Keys are only "#" or single letters A–Z, at most 27, so comparing charAt(0) compares
		// whole keys. '#' (0x23) is below 'A' (0x41), so the "#" group ends up first.
		Object[] str = songsPerLetterHashMap.keySet().toArray();
		/*sort alphabetically - put # first*/
		for (int i = 0; i < str.length - 1; i++) {
			for (int j = i; j < str.length; j++) {
				if (((String) str[i]).charAt(0) > ((String) str[j]).charAt(0)) {
					Object temp;
					temp = str[i];
					str[i] = str[j];
					str[j] = temp;
				}
			}
		}
		for (int i = 0; i < str.length; i++) {
			jsonArray.put(songsPerLetterHashMap.get(str[i]));
		}
		return jsonArray;
	}
	
	/**
	 * Follows the same pattern as getSongData, but items hold "_id", "name" and "data" and carry
	 * no cursor position. It reads the ARTIST and _ID columns plus the literal columns
	 * number_of_albums and number_of_tracks.
	 */
	public static JSONArray getArtistData(Cursor artistCursor) {
		HashMap<String, JSONObject> artistsPerLetterHashMap = new HashMap<String, JSONObject>();

		String artistName;
		String initialLetter;
		long artistID;
		String noOfAlbums;
		String noOfSongs;
		while (artistCursor.moveToNext()) {
			
			artistName = artistCursor.getString(artistCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
			if (artistName == null || artistName.equalsIgnoreCase("<unknown>")) {
				artistName = "UNKNOWN";
			}
			initialLetter = artistName.substring(0, 1).toUpperCase();
			if (initialLetter.charAt(0) < 'A' || initialLetter.charAt(0) > 'Z') {
				//list with some characters or numbers
				initialLetter = "#";
			}
			artistID = artistCursor.getLong(artistCursor.getColumnIndex(MediaStore.Audio.Artists._ID));
			// The counts are read as strings and are only concatenated into the "data" text, never
			// parsed.
			noOfAlbums = artistCursor.getString(artistCursor.getColumnIndex("number_of_albums"));
			noOfSongs = artistCursor.getString(artistCursor.getColumnIndex("number_of_tracks"));
			if (artistsPerLetterHashMap.containsKey(initialLetter)) { //title of the object
				//insert new artist in the existing "object" data
				JSONObject eachLetterObject = artistsPerLetterHashMap.get(initialLetter);
				try {
					JSONArray values = eachLetterObject.getJSONArray("objects");
					JSONObject val = new JSONObject();
					val.put("_id", artistID);
					val.put("name", artistName);
					// For example, 3 albums and 12 tracks give "3 ALBUMS  12 SONGS", with two
					// spaces between the parts. A null count is concatenated as "null".
					val.put("data", noOfAlbums + " ALBUMS  " + noOfSongs + " SONGS");
					values.put(val);
					eachLetterObject.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				artistsPerLetterHashMap.put(initialLetter, eachLetterObject);
			} else { // the letter doesn't exist yet
				JSONObject addNewLetter = new JSONObject();
				try {
					addNewLetter.put("title", initialLetter);
					JSONArray values = new JSONArray();
					JSONObject val = new JSONObject();
					val.put("_id", artistID);
					val.put("name", artistName);
					val.put("data", noOfAlbums + " ALBUMS  " + noOfSongs + " SONGS");
					values.put(val);
					addNewLetter.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				artistsPerLetterHashMap.put(initialLetter, addNewLetter);
			}
		}
		artistCursor.close();
		JSONArray jsonArray = new JSONArray();
		// This is the same first-character exchange sort as in getSongData, so "#" comes first,
		// then A–Z.
		Object[] str = artistsPerLetterHashMap.keySet().toArray();
		/*sort alphabetically - put # first*/
		for (int i = 0; i < str.length - 1; i++) {
			for (int j = i; j < str.length; j++) {
				if (((String) str[i]).charAt(0) > ((String) str[j]).charAt(0)) {
					Object temp;
					temp = str[i];
					str[i] = str[j];
					str[j] = temp;
				}
			}
		}
		for (int i = 0; i < str.length; i++) {
			jsonArray.put(artistsPerLetterHashMap.get(str[i]));
		}
		return jsonArray;
	}
	
	/**
	 * Follows the same letter grouping, keyed on the ALBUM title. Items hold "_id", "title",
	 * "artist" and "art".
	 */
	public static JSONArray getAlbumData(Cursor albumCursor) {
		HashMap<String, JSONObject> albumsTitlePerLetterHashMap = new HashMap<String, JSONObject>();

		String albumTitle;
		String initialLetter;
		long albumID;
		String albumArtist;
		String albumArt;
		while (albumCursor.moveToNext()) {
			
			albumTitle = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
			if (albumTitle == null || albumTitle.equalsIgnoreCase("<unknown>")) {
				albumTitle = "UNKNOWN";
			}
			initialLetter = albumTitle.substring(0, 1).toUpperCase();
			if (initialLetter.charAt(0) < 'A' || initialLetter.charAt(0) > 'Z') {
				//list with some characters or numbers
				initialLetter = "#";
			}
			albumID = albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Albums._ID));
			albumArtist = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ARTIST));
			if (albumArtist == null || albumArtist.equalsIgnoreCase("<unknown>")) {
				albumArtist = "UNKNOWN";
			}
			albumArt = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
			// A missing art path becomes "", so readers can test for an empty string instead of
			// null.
			if (albumArt == null) {
				albumArt = "";
			}
			if (albumsTitlePerLetterHashMap.containsKey(initialLetter)) { //title of the object
				//insert new album in the existing "object" data
				JSONObject eachLetterObject = albumsTitlePerLetterHashMap.get(initialLetter);
				try {
					JSONArray values = eachLetterObject.getJSONArray("objects");
					JSONObject val = new JSONObject();
					val.put("_id", albumID);
					val.put("title", albumTitle);
					val.put("artist", albumArtist);
					val.put("art", albumArt);
					values.put(val);
					eachLetterObject.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				albumsTitlePerLetterHashMap.put(initialLetter, eachLetterObject);
			} else { // the letter doesn't exist yet
				JSONObject addNewLetter = new JSONObject();
				try {
					addNewLetter.put("title", initialLetter);
					JSONArray values = new JSONArray();
					JSONObject val = new JSONObject();
					val.put("_id", albumID);
					val.put("title", albumTitle);
					val.put("artist", albumArtist);
					val.put("art", albumArt);
					values.put(val);
					addNewLetter.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				albumsTitlePerLetterHashMap.put(initialLetter, addNewLetter);
			}
		}
		albumCursor.close();
		JSONArray jsonArray = new JSONArray();
		Object[] str = albumsTitlePerLetterHashMap.keySet().toArray();
		/*sort alphabetically - put # first*/
		for (int i = 0; i < str.length - 1; i++) {
			for (int j = i; j < str.length; j++) {
				if (((String) str[i]).charAt(0) > ((String) str[j]).charAt(0)) {
					Object temp;
					temp = str[i];
					str[i] = str[j];
					str[j] = temp;
				}
			}
		}
		for (int i = 0; i < str.length; i++) {
			jsonArray.put(albumsTitlePerLetterHashMap.get(str[i]));
		}
		return jsonArray;
	}

	/**
	 * Groups the rows by album_id, not by letter. The context is needed only for the album lookup
	 * made when a new album id first appears. Group objects carry "title", "year" and "art" from
	 * that lookup, and the groups are returned newest year first.
	 */
	public static JSONArray getArtistSongData(Cursor artistSongsCursor, Context context) {

		HashMap<String, JSONObject> discogPerSongHashMap = new HashMap<String, JSONObject>();
		
		String albumID;
		String albumTitle;
		String albumYear;
		String albumArt;
		
		long songID;
		String trackTitle;
		String trackDuration;
		String trackNumber;
		int songPositionInCursor = -1; //needed when music is played from cursor data

		while (artistSongsCursor.moveToNext()) {
			songPositionInCursor++;
			// album_id is read as a string and used both as the map key and as the selection
			// argument of the album query.
			albumID = artistSongsCursor.getString(artistSongsCursor.getColumnIndex("album_id"));
			songID = artistSongsCursor.getLong(artistSongsCursor.getColumnIndex(MediaStore.Audio.Media._ID));
			trackTitle = artistSongsCursor.getString(artistSongsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
			// Unlike getSongData, the duration is kept as the raw millisecond string. The track
			// number is stored unconverted, or as "-" when null.
			trackDuration = artistSongsCursor.getString(artistSongsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
			trackNumber = artistSongsCursor.getString(artistSongsCursor.getColumnIndex(MediaStore.Audio.Media.TRACK));
			
			if (trackNumber == null) {
				trackNumber = "-";
			}
			if (discogPerSongHashMap.containsKey(albumID)) { //title of the object
				//insert new song in the existing "object" data
				JSONObject eachLetterObject = discogPerSongHashMap.get(albumID);
				try {
					// Appends to the array already held by the album's group, so the map entry
					// updates in place.
					JSONArray values = eachLetterObject.getJSONArray("objects");
					JSONObject val = new JSONObject();
					val.put("_id", songID);
					val.put("positionInCursor", songPositionInCursor); //needed when music is played from cursor data
					val.put("title", trackTitle);
					val.put("duration", trackDuration);
					val.put("number", trackNumber);
					values.put(val);
					eachLetterObject.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				discogPerSongHashMap.put(albumID, eachLetterObject);
			} else { // the album doesn't exist yet
				JSONObject addNewLetter = new JSONObject();
				try {
					// query to get album name and album year
					String[] proj = { "*" };
					Uri selectAlbum = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
					String selection = MediaStore.Audio.Albums._ID + " = ?"; // WHERE
					String[] selectionArgs = {String.valueOf(albumID)}; // album ID
					Cursor albumsCursor = context.getContentResolver().query(selectAlbum, proj, selection, selectionArgs, null);
					albumsCursor.moveToFirst();
					albumTitle = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
					if (albumTitle == null || albumTitle.equalsIgnoreCase("<unknown>")) {
						albumTitle = "UNKNOWN";
					}
					albumYear = albumsCursor.getString(albumsCursor.getColumnIndex("minyear"));
					// A null or empty minyear becomes "-". The year sort later treats that as -1.
					if (albumYear == null || albumYear.length() == 0) {
						albumYear = "-";
					}
					albumArt = albumsCursor.getString(albumsCursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
					if (albumArt == null) {
						albumArt = "";
					}
					// The album cursor is closed before the JSON is built, so each lookup's cursor
					// lives only within this branch.
					albumsCursor.close();
					addNewLetter.put("title", albumTitle);
					addNewLetter.put("year", albumYear);
					addNewLetter.put("art", albumArt);
					JSONArray values = new JSONArray();
					JSONObject val = new JSONObject();
					val.put("_id", songID);
					val.put("positionInCursor", songPositionInCursor); //needed when music is played from cursor data
					val.put("title", trackTitle);
					val.put("duration", trackDuration);
					val.put("number", trackNumber);
					values.put(val);
					addNewLetter.put("objects", values);
				} catch (JSONException e) {e.printStackTrace();}
				discogPerSongHashMap.put(albumID, addNewLetter);
			}
		}
		artistSongsCursor.close();
		
		JSONArray jsonArray = new JSONArray();
		Object[] str = discogPerSongHashMap.keySet().toArray();
		/*sort by year - newer first*/
		Integer int1 = null;
		Integer int2 = null;
		for (int i = 0; i < str.length - 1; i++) {
			for (int j = i; j < str.length; j++) {
				try {
					int1 = discogPerSongHashMap.get(str[i]).optInt("year", -1);
					int2 = discogPerSongHashMap.get(str[j]).optInt("year", -1);
				} catch (NumberFormatException e) {e.printStackTrace();}
				if (int1 < int2) {
					Object temp;
					temp = str[i];
					str[i] = str[j];
					str[j] = temp;
				}
			}
		}
		// Emits the groups in the sorted key order. Within each album, songs keep their cursor
		// order.
		for (int i = 0; i < str.length; i++) {
			jsonArray.put(discogPerSongHashMap.get(str[i]));
		}
		return jsonArray;
	}

}
