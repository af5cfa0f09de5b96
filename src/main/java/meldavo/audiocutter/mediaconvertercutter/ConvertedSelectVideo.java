/*
 * Lists the device's videos so the user can pick one to convert. onCreate wires the back button,
 * sets up the shared image loader and the banner and interstitial ads, then starts LoadVideosTask.
 * That task shows a blocking progress dialog, fills videoList from a MediaStore query on a worker
 * thread, and back on the main thread hands the list and the image loader to a SelectVideoAdapter.
 * openVideo passes the chosen item's file path to VideoaudioConvert under the key "videopath", and
 * shows the interstitial if it has finished loading.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import meldavo.app.allmodel.VideoItem;
import meldavo.app.allmodel.SelectVideoAdapter;
import meldavo.util.media.AudioUriBuilder;

public class ConvertedSelectVideo extends Activity {

    /**
     * Filled only by LoadVideosTask's background step; openVideo indexes into it by position, so a
     * position must refer to this list as built there.
     */
    ArrayList<VideoItem> videoList;
    ImageButton backButton;
    ImageLoader imageLoader;
    TextView titleText;
    ListView listView;
    private InterstitialAd interstitialAdmobs;
    AdView adView;

    /**
     * Human-readable size with one decimal. When si is true it uses powers of 1000 with prefixes
     * k, M, G…; otherwise it uses powers of 1024 with Ki, Mi, Gi…. The exponent is the floor of
     * log base unit of bytes: 1,500,000 bytes with si gives exp 2, prefix M and "1.5 MB", while
     * 2048 bytes without si gives exp 1 and "2.0 KiB". Values below one unit stay in plain bytes,
     * such as "999 B". The format uses the default locale, so the decimal mark may be a comma.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        // exp - 1 indexes the prefix letters, so exp 1 maps to k or K; no long exceeds exp 6, the
        // last letter.
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Configures the process-wide ImageLoader singleton that is handed to the adapter. Images are
     * cached in memory and on disk, decoded as RGB_565 (2 bytes per pixel instead of 4) and faded
     * in over 400 ms. WeakMemoryCache lets the garbage collector reclaim cached bitmaps.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this.getApplicationContext())
                .memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * The converter screen is started first. The interstitial is shown only if it has already
     * loaded; otherwise no ad appears and navigation still happens.
     */
    public void openVideo(int position) {
        Intent i = new Intent(ConvertedSelectVideo.this, VideoaudioConvert.class);
        Bundle b = new Bundle();
        b.putString("videopath", videoList.get(position).path);
        i.putExtras(b);
        startActivity(i);
        if (interstitialAdmobs.isLoaded()) {
            interstitialAdmobs.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selectvideo);

        videoList = new ArrayList<VideoItem>();
        backButton = (ImageButton) findViewById(R.id.btn_back);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Must run before LoadVideosTask, whose onPostExecute passes imageLoader to the adapter.
        initImageLoader();
        listView = (ListView) findViewById(R.id.listview);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);

        // Loaded once here; openVideo checks isLoaded before showing it.
        interstitialAdmobs = new InterstitialAd(this);
        interstitialAdmobs.setAdUnitId(getResources().getString(R.string.inter_id));
        AdRequest adInterstitialRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)

                .build();
        interstitialAdmobs.loadAd(adInterstitialRequest);


        // The list stays empty until onPostExecute sets the adapter.
        new LoadVideosTask().execute();
    }

    /**
     * Runs in AsyncTask order. onPreExecute shows a non-cancelable dialog on the main thread,
     * doInBackground fills videoList off the main thread, and onPostExecute dismisses the dialog
     * and binds the list.
     */
    class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {

        Cursor cursor = null;
        ProgressDialog dialog = null;

        protected Boolean loadVideos(Void... args) {

            // Any path containing this fragment (the app's output folder plus "/Video") is dropped
            // by the NOT LIKE clause below; results come newest first by datetaken.
            String toexclude = getResources().getString(R.string.folder_name)+"/Video";

            String[] proj = {BaseColumns._ID, MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DISPLAY_NAME, MediaStore.Video.VideoColumns.SIZE, MediaStore.Video.VideoColumns.DURATION, MediaStore.Video.VideoColumns.DATE_ADDED};

            // all videos except the ones in the app's own output folder
            cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATA + " not like ? ",
                    new String[] {"%"+toexclude+"%"}, "datetaken DESC");
            // An empty result skips the loop and leaves videoList empty, which still reaches
            // showVideos and binds an empty adapter.
            if (cursor.moveToFirst()) {
                String path, name, duration, size;
                do {
                    // Content URI for this row, built from the id segment; each item keeps both
                    // this URI and the raw file path.
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AudioUriBuilder.getIdSegment(cursor));

                    int nameCol = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    name = cursor.getString(nameCol);
                    int pathCol = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    path = cursor.getString(pathCol);
                    int columnIndex = cursor.getColumnIndexOrThrow(
                            MediaStore.Video.Media.DURATION);
                    long timeInMilliseconds = cursor.getLong(columnIndex);
                    // Minutes plus leftover seconds as mm:ss, with minutes not capped at 59:
                    // 125,000 ms gives "02:05" and 3,725,000 ms gives "62:05".
                    duration = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds), TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds)));

                    int sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
                    long itemSize = cursor.getLong(sizeCol);
                    size = formatSize(itemSize, true);
                    VideoItem item = new VideoItem(name, uri.toString(), path, duration, size, null);
                    videoList.add(item);

                } while (cursor.moveToNext());
            }
            // Always true; showVideos does not branch on it.
            return true;
        }

        protected void showVideos(Boolean result) {

            // Dismissed only if it is still showing, so a dialog that was already closed is left
            // alone.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            SelectVideoAdapter listAdapter = new SelectVideoAdapter(ConvertedSelectVideo.this, videoList, imageLoader);
            listView.setAdapter(listAdapter);
        }

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(ConvertedSelectVideo.this);
            dialog.setMessage("Loading Video...");
            dialog.setCancelable(false);
            dialog.show();

        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            return loadVideos(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showVideos(result);
        }
    }

}
