/*
 * Lists the media store's external audio rows whose files lie under the app's Audio folder, newest
 * first, using HomeFragmentHolder.queryFolder. Each row becomes a MediaItem with a content URI,
 * formatted duration and size, and album id, and the list is shown in a plain ListView. The
 * adapter goes into a static field so other code can reach the list after the view is built, and
 * each call to onCreateView replaces it.
 */
package meldavo.videocon.officehive.fragemnt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import meldavo.app.allmodel.MediaItem;
import meldavo.app.allmodel.MusicListAdapter;
import meldavo.audiocutter.mediaconvertercutter.AudioViewPlay;
import meldavo.audiocutter.mediaconvertercutter.ConvertedSelectVideo;
import meldavo.util.media.AudioUriBuilder;

/**
 * The home screen's audio tab: lists the audio files in the app's Audio folder, newest first.
 */
public class AudioListFragment extends Fragment {

    /** The list's adapter; MusicListAdapter.confirmDelete refreshes it after a delete. */
    public static MusicListAdapter adapter;

    public static Fragment createInstance(int position, Context context) {
        return new AudioListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<MediaItem> audioList = new ArrayList<MediaItem>();

        // The same collection is used for the query and as the base of each item URI.
        Uri collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {BaseColumns._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ALBUM_ID};
        // Rows whose DATA matches %<folder_name>/Audio%, sorted by DATE_ADDED descending.
        Cursor cursor = HomeFragmentHolder.queryFolder(getActivity(), collection, projection, "Audio");
        // moveToNext walks from before the first row through every row; with no rows the list
        // stays empty.
        while (cursor.moveToNext()) {
            // The row's _ID is appended as a path segment, so id 42 gives the collection URI
            // followed by /42.
            Uri uri = Uri.withAppendedPath(collection, AudioUriBuilder.getIdSegment(cursor));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
            // DURATION is read as a long and formatted by AudioViewPlay.formatTime for the row
            // text.
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            // SIZE in bytes is turned into display text by ConvertedSelectVideo.formatSize.
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            audioList.add(new MediaItem(name, path, AudioViewPlay.formatTime(duration),
                    ConvertedSelectVideo.formatSize(size, true), uri, albumId));
        }
        // Closed once every row has been copied into the list, which holds its own values.
        cursor.close();

        // The adapter casts its context to AndroidHomeConverter, so it gets the activity.
        adapter = new MusicListAdapter(getActivity(), audioList, HomeFragmentHolder.getImageLoader(getActivity()));
        // The ListView is the fragment's whole view; no layout is inflated.
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }
}
