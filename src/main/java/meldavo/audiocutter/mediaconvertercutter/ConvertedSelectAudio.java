/*
 * Lists device audio files in a ListView, skipping any whose path contains the app's folder_name
 * string, and opens the converter for a chosen entry. onCreate starts LoadAudioTask, which shows a
 * blocking progress dialog, reads media store rows on a background thread into audioList, then
 * binds an AudioListAdapter that uses the shared ImageLoader. openConverter passes the chosen
 * item's path to ConvertedAudioConvert and shows the interstitial prepared in onCreate if it has
 * loaded. The back and select buttons both just close the screen.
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
import android.provider.MediaStore;
import android.util.Log;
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

import meldavo.app.allmodel.AudioItem;
import meldavo.app.allmodel.AudioListAdapter;
import meldavo.util.media.AudioUriBuilder;

@SuppressWarnings("ALL")
public class ConvertedSelectAudio extends Activity {

    ListView listView;
    ImageLoader imageLoader;
    ArrayList<AudioItem> audioList;
    ImageButton selectButton, backButton;
    TextView titleText;
    AdView adView;

    /**
     * Scales by the largest whole power of the unit: with si=false, 1536 gives exponent 1 and
     * 1536/1024 = 1.5, so "1.5 KiB"; with si=true, 2500000 gives exponent 2 and "2.5 MB". Values
     * below the unit, including 0, print as plain bytes, e.g. "999 B".
     */
    public static String formatFileSize(long val, boolean si) {
        int unit = si ? 1000 : 1024;
        return val < unit ? val + " B" : String.format("%.1f %sB", val / Math.pow(unit, (int) (Math.log(val) / Math.log(unit))), (si ? "kMGTPE" : "KMGTPE").charAt(((int) (Math.log(val) / Math.log(unit))) - 1) + (si ? "" : "i"));
    }

    /**
     * Configures the process-wide ImageLoader singleton that the adapter uses. Images are cached
     * in memory and on disk, decoded as RGB_565 at two bytes per pixel, shown with a 400 ms fade,
     * and held in memory through weak references. It must run before onAudioLoaded builds the
     * adapter.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(400))
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(defaultOptions)
                .build();

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * position is a list position, not a media id. The converter opens first and the interstitial
     * is shown only if it has already loaded.
     */
    public void openConverter(int position) {

        Intent i = new Intent(ConvertedSelectAudio.this, ConvertedAudioConvert.class);
            Bundle b = new Bundle();
            // The converter receives the chosen item's path under the "videopath" key.
            b.putString("videopath", audioList.get(position).getPath());
            i.putExtras(b);
            startActivity(i);
        if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_selectaudio);
        audioList = new ArrayList<AudioItem>();
        titleText = (TextView) findViewById(R.id.toolbar_title);
        selectButton = (ImageButton) findViewById(R.id.btn_selected);
        backButton = (ImageButton) findViewById(R.id.btn_back);

        initImageLoader();
        listView=(ListView)findViewById(R.id.listview);
        // openConverter reads interstitialAd, which is only assigned further down in this method.
        new LoadAudioTask().execute();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.inter_id));

        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        interstitialAd.loadAd(adRequest);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        adView.loadAd(adRequest1);
    }

    private InterstitialAd interstitialAd;

    /**
     * Loads audio rows off the UI thread; the dialog from onPreExecute can't be cancelled and is
     * dismissed once the list is bound.
     */
    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog progressDialog = null;
        Cursor cursor = null;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ConvertedSelectAudio.this);
            progressDialog.setMessage("Loading Audio...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String currentDur = "";
            String folderName = getResources().getString(R.string.folder_name);

            Uri mediaStoreUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // NOT LIKE with % on both sides drops every row whose path contains folder_name, so
            // files in that folder are not listed; newest ids come first.
            String exclude = MediaStore.Audio.Media.DATA + " not like ? ";

            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };

            String[] selectionArgs = {"%" + folderName + "%"};



            cursor = managedQuery( mediaStoreUri, projection, exclude , selectionArgs, MediaStore.Audio.Media._ID+" DESC");


            if (cursor.moveToFirst()) {
                do {

                    Uri uri = Uri.withAppendedPath(mediaStoreUri, AudioUriBuilder.getIdSegment(cursor));

                   int nameIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    String display_name = cursor.getString(nameIndex);


                    int colIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    String data = cursor.getString(colIdx);
                    /*********** get current duration as mm:ss ***********************/

                    long durationInMillis = cursor
                            .getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                    // Same mm:ss split as the duration shown in the player: 200000 ms gives 3 min
                    // and 200 - 180 = 20 s, so "03:20".
                    currentDur = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(durationInMillis), TimeUnit.MILLISECONDS.toSeconds(durationInMillis)-TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationInMillis)));


                    int sizeIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE);
                    long size = cursor.getLong(sizeIndex);
                    Log.e("","name "+display_name);
                    Log.e("","vid duration"+currentDur);
                    Log.e("","vid size"+formatFileSize(size, true));

                    int albumIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID);
                    Long albumId = cursor.getLong(albumIdIndex);
                    Log.e("","===album id"+albumId);



                    // Each row becomes an AudioItem holding name, path, mm:ss duration, SI size
                    // text and album id. Items are appended to audioList from the background
                    // thread and handed to an adapter only after the loop.
                    AudioItem audioFile = new AudioItem(display_name, data,currentDur, formatFileSize(size, true), 0, false,albumId);
                    audioList.add(audioFile);

                }while (cursor.moveToNext());
            }
            // Always true; an empty result still binds an empty adapter.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onAudioLoaded(result);
        }

        /**
         * Runs on the UI thread via onPostExecute: dismisses the dialog if it is still showing,
         * then binds a new adapter over audioList.
         */
        protected void onAudioLoaded(Boolean result) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            AudioListAdapter adapter=new AudioListAdapter(ConvertedSelectAudio.this,audioList,imageLoader);
            listView.setAdapter(adapter);


        }
    }

}
