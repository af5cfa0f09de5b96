package meldavo.videocon.officehive.fragemnt;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import meldavo.audiocutter.mediaconvertercutter.R;

/**
 * Holds the home screen's pager and its adapter, set by AndroidHomeConverter in onCreate, and the
 * image loader shared by the two home lists, configured by whichever screen uses it first.
 */
public class HomeFragmentHolder {

    public static FragmentPagerAdapter adapter;
    public static ViewPager pager;

    /**
     * The image loader for the list rows, configured on first use.
     */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton. The first caller's context configures it, and
        // later contexts go unused.
        if (!imageLoader.isInited()) {
            // The weak memory cache lets the collector drop bitmaps. Memory and disk caching are
            // on for every display by default.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context).memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build()).build());
        }
        return imageLoader;
    }

    /**
     * The collection's rows whose files lie in the app's folder under the given subfolder (Video or
     * Audio), newest first.
     */
    public static Cursor queryFolder(Context context, Uri collection, String[] projection, String subfolder) {
        // The LIKE pattern is open at both ends, so with Audio a path containing the folder name
        // followed by /Audiobooks also matches. A % or _ in the folder name acts as a wildcard.
        return context.getContentResolver().query(collection, projection, MediaStore.MediaColumns.DATA + " like ?",
                new String[] {"%" + context.getString(R.string.folder_name) + "/" + subfolder + "%"},
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }
}
