package com.rensarex.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Content provider for the events table, served under CONTENT_URI1. Every operation uses the
 * single static database opened in onCreate().
 */
public class MyGameDB extends ContentProvider {
	
	private static final String TAG = "RensarexProvider";
	private static final boolean DEBUG = false;
	public static final String DATABASE_NAME = "rensarex.db";
	// ////////////////////////////////////////////////////////////////
	// Constants
	// ////////////////////////////////////////////////////////////////
	public static final int DATABASE_VERSION = 4;
	private static final String EVENTS_TABLE = "eventsTable";

	// Column Names
	public static final String KEY_EVENT_ID = "event_id";
	/**
	 * Each *_COLUMN index must equal the column's position in CREATE_TABLE_EVENTS. The indices
	 * only hold for cursors that return all columns in table order.
	 */
	public static final int EVENT_ID_COLUMN = 0;
	public static final String KEY_STATUS = "status";
	public static final int STATUS_COLUMN = 1;
	public static final String KEY_STATUS_DESC = "status_desc";
	public static final int STATUS_DESC_COLUMN = 2;
	public static final String KEY_HOME_TEAM = "home_team";
	public static final int HOME_TEAM_COLUMN = 3;
	public static final String KEY_AWAY_TEAM = "away_team";
	public static final int AWAY_TEAM_COLUMN = 4;
	public static final String KEY_HOME_SCORE = "home_score";
	public static final int HOME_SCORE_COLUMN = 5;
	public static final String KEY_AWAY_SCORE = "away_score";
	public static final int AWAY_SCORE_COLUMN = 6;
	public static final String KEY_DATE = "date";
	public static final int DATE_COLUMN = 7;
	public static final String KEY_STAGE_ID = "stageID";
	public static final int STAGE_ID_COLUMN = 8;
	public static final String KEY_RED_CARD = "red_card";
	public static final int RED_CARD_COLUMN = 9;

	// ////////////////////////////////////////////////////////////////
	// Helper Variables
	// ////////////////////////////////////////////////////////////////
	private static SQLiteDatabase rensarexDB;

	/**
	 * Opens the provider's database file. Any version change drops the events table and recreates
	 * it empty, so stored rows do not survive a DATABASE_VERSION bump.
	 */
	public class EulivescoredDatabase extends SQLiteOpenHelper {
		public EulivescoredDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		// SQL Statement to create a new database.
		private static final String CREATE_TABLE_EVENTS = " create table "
				+ EVENTS_TABLE + " (" + KEY_EVENT_ID + " integer primary key, " + KEY_STATUS
				+ " TEXT, " + KEY_STATUS_DESC + " TEXT, " + KEY_HOME_TEAM + " TEXT, "
				+ KEY_AWAY_TEAM + " TEXT, " + KEY_HOME_SCORE + " INTEGER, " + KEY_AWAY_SCORE
				+ " INTEGER, " + KEY_DATE + " DATE, " + KEY_STAGE_ID + " INTEGER, "
				+ KEY_RED_CARD + " TEXT);"; 

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_EVENTS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrade the existing database to conform to the new
			// version. Multiple previous versions can be handled by
			// comparing oldVersion and newVersion values.
			// The simplest case is to drop the old table and create a new one.
			db.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
			// Create a new one.
			onCreate(db);
		}
	}

	// ////////////////////////////////////////////////////////////////
	// Public constants
	// ////////////////////////////////////////////////////////////////
	public static final Uri CONTENT_URI1 = Uri
			.parse("content://com.rensarex.android.database.provider/events");

	// URI match codes.
	private static final int ALL_ROWS_EVENTS = 1;
	private static final int SINGLE_ROW_EVENTS = 2;

	// Create and initialize URI matcher.
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.rensarex.android.database.provider", "events", ALL_ROWS_EVENTS);
		// "#" matches only a numeric segment. This is why the single-row cases can build their
		// WHERE clause straight from path segment 1.
		uriMatcher.addURI("com.rensarex.android.database.provider", "events/#", SINGLE_ROW_EVENTS);
	}

	// Delete.
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// If this is a row URI, limit the deletion to the specified row.
		int count;
		switch (uriMatcher.match(uri)) {
		case SINGLE_ROW_EVENTS:
			String rowID = uri.getPathSegments().get(1);
			// The caller's clause is wrapped in parentheses and ANDed with the row id. An OR
			// inside it therefore cannot reach rows other than the one named in the URI.
			count = rensarexDB.delete(EVENTS_TABLE, KEY_EVENT_ID + " = " + rowID
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case ALL_ROWS_EVENTS:
			count = rensarexDB.delete(EVENTS_TABLE, where, whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers of the given URI are notified even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// Return the MIME types for a given Uri.
	@Override
	public String getType(Uri uri) {
		String contentType;
		switch (uriMatcher.match(uri)) {
		case ALL_ROWS_EVENTS:
			// The "dir" MIME type covers the whole collection and the "item" type covers a single
			// event row.
			contentType = "vnd.android.cursor.dir/vnd.com.events";
			break;
		case SINGLE_ROW_EVENTS:
			contentType = "vnd.android.cursor.item/vnd.com.events";
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return contentType;
	}

	// Insert.
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Insert the new row.
		// Append the row ID to the URI.
		// Notify any observers of the change in the data set.
		try {
			long rowID;
			Uri newUri = null;
			switch (uriMatcher.match(uri)) {
			case ALL_ROWS_EVENTS:
				// With CONFLICT_REPLACE, a row whose event_id already exists replaces the old row
				// instead of failing. Re-inserting an event therefore acts as an update.
				rowID = rensarexDB.insertWithOnConflict(EVENTS_TABLE, "0", values,
						SQLiteDatabase.CONFLICT_REPLACE);
				// insertWithOnConflict returns -1 on failure. Observers are told about the new
				// row's URI, not the collection URI.
				if (rowID > 0) {
					newUri = ContentUris.withAppendedId(CONTENT_URI1, rowID);
					getContext().getContentResolver().notifyChange(newUri, null);
				} else
					throw new SQLException("Failed to insert row into " + uri);
			}
			// Returns null when the URI is not the collection URI, or when the insert failed.
			return newUri;
		} catch (SQLException e) {
			return null;
		}
	}

	// Create a new database helper object on creating this ContentProvider.
	@Override
	public boolean onCreate() {
		Context context = getContext();
		EulivescoredDatabase dbHelper = new EulivescoredDatabase(context, DATABASE_NAME, null,
				DATABASE_VERSION);

		// The first open runs the helper's onCreate or onUpgrade, so the schema exists before any
		// query runs.
		rensarexDB = dbHelper.getWritableDatabase();
		// Returning false reports that the provider could not start.
		return rensarexDB != null;
	}

	// Return a cursor on either all rows or a specific row.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sort) {
		// Construct the query.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// DISTINCT drops identical result rows. This matters when the projection leaves out
		// event_id.
		qb.setDistinct(true);
		Cursor c = null;
		switch (uriMatcher.match(uri)) {
		case ALL_ROWS_EVENTS:
			qb.setTables(EVENTS_TABLE);
			try {
				c = qb.query(rensarexDB, projection, selection, selectionArgs, null, null, sort);
			} catch (Exception e) {
			}
			// Set the cursor's notify URI.
			c.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		case SINGLE_ROW_EVENTS:
			qb.setTables(EVENTS_TABLE);
			// The path segment is digits only because of the "#" match. The caller's selection is
			// ANDed with this condition.
			qb.appendWhere(KEY_EVENT_ID + " = " + uri.getPathSegments().get(1));
			c = qb.query(rensarexDB, projection, selection, selectionArgs, null, null, sort);
			// Set the cursor's notify URI.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		default:
			break;
		}
		// Return the cursor.
		return c;
	}

	// Update.
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		// If this is a row URI, limit the update to the specified row.
		int count;
		switch (uriMatcher.match(uri)) {
		case ALL_ROWS_EVENTS:
			count = rensarexDB.update(EVENTS_TABLE, values, where, whereArgs);
			break;
		case SINGLE_ROW_EVENTS:
			String rowID = uri.getPathSegments().get(1);
			// The row id is combined with the caller's clause the same way as in delete.
			count = rensarexDB.update(EVENTS_TABLE, values, KEY_EVENT_ID + " = " + rowID
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notify any observers of the change in the data set.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	public static void checkVersion() {
		// This acts only when a database is open and its stored version is older than
		// DATABASE_VERSION.
		if (rensarexDB != null && rensarexDB.getVersion() < DATABASE_VERSION) {
			rensarexDB.close();
			rensarexDB.execSQL("DROP TABLE IF EXISTS " + EVENTS_TABLE);
		}
	}
}
