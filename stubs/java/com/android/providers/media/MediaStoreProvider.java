/*
 * Answers media URIs from one local SQLite database: each URI is matched to its table, and an item
 * URI adds an _id condition and argument to the caller's selection.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the device's media provider (authority "media"), written for running the app under
 * Robolectric. Keeps one SQLite table per collection, audio and video, as early devices did; both
 * volumes (internal and external) reach the same tables. URIs: content://media/<volume>/<audio|video>/media[/<id>].
 * Any other URI is unknown: query, insert, update and delete throw IllegalArgumentException, and
 * openFile throws FileNotFoundException.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
            + " title TEXT, _size INTEGER, duration INTEGER, date_added INTEGER, datetaken INTEGER, album TEXT,"
            + " album_id INTEGER, mime_type TEXT, artist TEXT, is_ringtone INTEGER, is_notification INTEGER,"
            + " is_alarm INTEGER, is_music INTEGER)";

    private static final int AUDIO = 0, AUDIO_ID = 1, VIDEO = 2, VIDEO_ID = 3;
    private static final String[] TABLES = {"audio", "audio", "video", "video"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = helper.getWritableDatabase().insert(table(uri), null, values);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, unlike Android's own media provider, which
        // reports a MIME type for its audio and video media URIs.
        return null;
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return TABLES[match];
    }

    /** The selection, restricted to the row's _id for an item URI. */
    private static String where(Uri uri, String selection) {
        return isItem(uri) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    /** The selection's arguments, followed by the row's _id for an item URI. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        return isItem(uri)
                ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{uri.getLastPathSegment()})
                : selectionArgs;
    }

    private static boolean isItem(Uri uri) {
        int match = MATCHER.match(uri);
        return match == AUDIO_ID || match == VIDEO_ID;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "media.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE audio " + COLUMNS);
            db.execSQL("CREATE TABLE video " + COLUMNS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
