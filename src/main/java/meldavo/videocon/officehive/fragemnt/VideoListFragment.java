/*
 * Lists the media store's external video rows whose files lie under the app's Video folder, newest
 * first, using HomeFragmentHolder.queryFolder. Each row becomes a VideoItem with its content URI,
 * path, formatted duration and size, and the items are shown in a plain ListView. The adapter is
 * kept in a static field that each onCreateView replaces.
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

import meldavo.app.allmodel.VideoItem;
import meldavo.app.allmodel.VideoListAdapter;
import meldavo.audiocutter.mediaconvertercutter.AudioViewPlay;
import meldavo.audiocutter.mediaconvertercutter.ConvertedSelectVideo;
import meldavo.util.media.AudioUriBuilder;

/**
 * The home screen's video tab: lists the videos in the app's Video folder, newest first.
 */
public class VideoListFragment extends Fragment {

    /** The list's adapter; VideoListAdapter.confirmDelete refreshes it after a delete. */
    public static VideoListAdapter adapter;

    public static Fragment createInstance(int position, Context context) {
        return new VideoListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();

        Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // No album column is asked for, since VideoItem has no album id.
        String[] projection = {BaseColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.SIZE};
        // Selection is DATA like %<folder_name>/Video%, sorted by DATE_ADDED descending.
        Cursor cursor = HomeFragmentHolder.queryFolder(getActivity(), collection, projection, "Video");
        // Each row is visited once, and an empty result gives an empty list.
        while (cursor.moveToNext()) {
            // Item URI is the collection URI with the row's _ID appended.
            Uri uri = Uri.withAppendedPath(collection, AudioUriBuilder.getIdSegment(cursor));
            String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA));
            long duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE));
            // VideoItem takes the URI as a string and parses it back. With a null thumbnail,
            // getThumbnail falls back to the file at path.
            videoList.add(new VideoItem(name, uri.toString(), path, AudioViewPlay.formatTime(duration),
                    ConvertedSelectVideo.formatSize(size, true), null));
        }
        // Closed after the loop; the list keeps its own copies of the values.
        cursor.close();

        // The adapter casts its context to AndroidHomeConverter, so it gets the activity.
        adapter = new VideoListAdapter(getActivity(), videoList, HomeFragmentHolder.getImageLoader(getActivity()));
        // This ListView is the fragment's whole view; no layout is inflated.
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        return listView;
    }
}
