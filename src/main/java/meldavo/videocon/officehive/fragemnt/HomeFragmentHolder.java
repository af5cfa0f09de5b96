package meldavo.videocon.officehive.fragemnt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.a.t;
import android.support.v4.view.ViewPager;

import com.a.a.a.b.a.c;
import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;

import meldavo.audiocutter.mediaconvertercutter.R;

/**
 * Holds the home screen's pager and its adapter, set by AndroidHomeConverter in onCreate, and the
 * image loader shared by the two home lists.
 */
public class HomeFragmentHolder {

    public static t adapter;
    public static ViewPager pager;

    private static d_2 imageLoader;

    /**
     * The image loader for the list rows, configured on first use.
     */
    public static d_2 getImageLoader(Context context) {
        if (imageLoader == null) {
            imageLoader = d_2.a();
            imageLoader.a(new e_2.a(context).a(new c()).a(new c_2.a().a().b().c()).a());
        }
        return imageLoader;
    }

    /**
     * The collection's rows whose files lie in the app's folder under the given subfolder (Video or
     * Audio), newest first.
     */
    public static Cursor queryFolder(Context context, Uri collection, String[] projection, String subfolder) {
        return context.getContentResolver().query(collection, projection, MediaStore.MediaColumns.DATA + " like ?",
                new String[] {"%" + context.getString(R.string.folder_name) + "/" + subfolder + "%"},
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }
}
