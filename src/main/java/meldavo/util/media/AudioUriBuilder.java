package meldavo.util.media;

import android.database.Cursor;
import android.provider.BaseColumns;

/**
 * Helps build media-store item URIs from query rows.
 */
public class AudioUriBuilder {

    /**
     * The current row's _ID as a string, to append to a collection URI with Uri.withAppendedPath.
     */
    public static String getIdSegment(Cursor cursor) {
        // The cursor must be on a row; getColumnIndexOrThrow throws if _ID is not in its
        // projection.
        return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
}
