package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Android's media provider (authority "media"), which is part of the device and
 * which Robolectric lacks. It keeps songs, genres and playlists in an in-memory SQLite database;
 * albums and artists, with their counts and first year, are computed from the songs. Projection,
 * selection, arguments and sort order go to SQL as given. Tests and the start register it with
 * Robolectric.setupContentProvider(MediaStoreStandIn.class, "media") and add songs through the
 * ContentResolver; the app does not know it.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final int MEDIA = 1, ALBUMS = 3, ARTISTS = 4, GENRES = 5,
			GENRE_MEMBERS = 6, PLAYLISTS = 7, PLAYLIST_MEMBERS = 8, SCANNER = 9;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", MEDIA);
		MATCHER.addURI("media", "external/audio/albums", ALBUMS);
		MATCHER.addURI("media", "external/audio/artists", ARTISTS);
		MATCHER.addURI("media", "external/audio/genres", GENRES);
		MATCHER.addURI("media", "external/audio/genres/#/members", GENRE_MEMBERS);
		MATCHER.addURI("media", "external/audio/playlists", PLAYLISTS);
		MATCHER.addURI("media", "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
		MATCHER.addURI("media", "none/media_scanner", SCANNER);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, artist TEXT,"
				+ " artist_id INTEGER, album TEXT, album_id INTEGER, year INTEGER, track INTEGER,"
				+ " duration INTEGER, _size INTEGER, _data TEXT, is_music INTEGER DEFAULT 1)");
		mDb.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT,"
				+ " artist TEXT, album_art TEXT)");
		mDb.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)");
		mDb.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		mDb.execSQL("CREATE TABLE genre_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
				+ " genre_id INTEGER)");
		mDb.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " date_added INTEGER, date_modified INTEGER)");
		mDb.execSQL("CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER,"
				+ " playlist_id INTEGER, play_order INTEGER)");
		mDb.execSQL("CREATE VIEW albums AS SELECT a._id AS _id, a.album AS album, a.artist AS artist,"
				+ " a.album_art AS album_art, MIN(s.year) AS minyear, MAX(s.year) AS maxyear,"
				+ " COUNT(s._id) AS numsongs FROM album_names a JOIN audio s ON s.album_id = a._id GROUP BY a._id");
		mDb.execSQL("CREATE VIEW artists AS SELECT r._id AS _id, r.artist AS artist,"
				+ " COUNT(DISTINCT s.album_id) AS number_of_albums, COUNT(s._id) AS number_of_tracks"
				+ " FROM artist_names r JOIN audio s ON s.artist_id = r._id GROUP BY r._id");
		mDb.execSQL("CREATE VIEW genre_members AS SELECT audio.*, audio._id AS audio_id, g.genre_id AS genre_id"
				+ " FROM genre_map g JOIN audio ON audio._id = g.audio_id");
		mDb.execSQL("CREATE VIEW playlist_members AS SELECT p._id AS _id, p.audio_id AS audio_id,"
				+ " p.playlist_id AS playlist_id, p.play_order AS play_order, s.title AS title,"
				+ " s.artist AS artist, s.artist_id AS artist_id, s.album AS album, s.album_id AS album_id,"
				+ " s.year AS year, s.track AS track, s.duration AS duration, s._size AS _size,"
				+ " s._data AS _data, s.is_music AS is_music FROM playlist_map p JOIN audio s ON s._id = p.audio_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (MATCHER.match(uri)) {
		case MEDIA: table = "audio"; break;
		case ALBUMS: table = "albums"; break;
		case ARTISTS: table = "artists"; break;
		case GENRES: table = "genres"; break;
		case PLAYLISTS: table = "playlists"; break;
		case GENRE_MEMBERS:
			return queryOf("genre_members", "genre_id", uri, projection, selection, selectionArgs, sortOrder);
		case PLAYLIST_MEMBERS:
			return queryOf("playlist_members", "playlist_id", uri, projection, selection, selectionArgs, sortOrder);
		default: return null; // the media scanner is idle
		}
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		return qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** a query on the members of the genre or playlist that the uri names */
	private Cursor queryOf(String view, String owner, Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(view);
		return qb.query(mDb, projection, where(owner, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	private static String where(String owner, String selection) {
		return owner + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
	}

	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		args.add(uri.getPathSegments().get(3));
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String table;
		switch (MATCHER.match(uri)) {
		case MEDIA:
			row.put("artist_id", idOf("artist_names", "artist", row.getAsString("artist"), null));
			row.put("album_id", idOf("album_names", "album", row.getAsString("album"), row.getAsString("artist")));
			table = "audio";
			break;
		case GENRES: table = "genres"; break;
		case PLAYLISTS: table = "playlists"; break;
		case GENRE_MEMBERS:
			row.put("genre_id", uri.getPathSegments().get(3));
			table = "genre_map";
			break;
		case PLAYLIST_MEMBERS:
			row.put("playlist_id", uri.getPathSegments().get(3));
			table = "playlist_map";
			break;
		default: throw new UnsupportedOperationException("insert " + uri);
		}
		return ContentUris.withAppendedId(uri, mDb.insertOrThrow(table, null, row));
	}

	/** the id of the artist or album of that name, added when it is new */
	private long idOf(String table, String column, String name, String artist) {
		Cursor c = mDb.query(table, new String[] { "_id" }, column + " = ?", new String[] { name }, null, null, null);
		try {
			if (c.moveToFirst()) {
				return c.getLong(0);
			}
		} finally {
			c.close();
		}
		ContentValues row = new ContentValues();
		row.put(column, name);
		if (artist != null) {
			row.put("artist", artist);
		}
		return mDb.insertOrThrow(table, null, row);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case PLAYLISTS: return mDb.update("playlists", values, selection, selectionArgs);
		case PLAYLIST_MEMBERS:
			return mDb.update("playlist_map", values, where("playlist_id", selection), args(uri, selectionArgs));
		default: throw new UnsupportedOperationException("update " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		switch (MATCHER.match(uri)) {
		case MEDIA:
			// as on a device, a song deleted by another app leaves the store at once
			return mDb.delete("audio", selection, selectionArgs);
		case PLAYLISTS:
			// a playlist goes with its members
			mDb.delete("playlist_map", "playlist_id IN (SELECT _id FROM playlists"
					+ (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")", selectionArgs);
			return mDb.delete("playlists", selection, selectionArgs);
		case PLAYLIST_MEMBERS:
			return mDb.delete("playlist_map", where("playlist_id", selection), args(uri, selectionArgs));
		default: throw new UnsupportedOperationException("delete " + uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
