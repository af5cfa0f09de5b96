/*
 * Plays one audio file, given by path, through a VideoView with a SeekBar and elapsed and total
 * time labels, and offers delete, share and back actions. onCreate reads the path and launch
 * source from the intent extras, asks the media scanner to index the file, resolves a media store
 * URI for sharing, and wires the buttons and player callbacks. isPlaying is flipped by each play
 * tap and by completion. progressUpdater polls the player every 200 ms, and the SeekBar listener
 * turns user drags into seeks in milliseconds. For AIFF files only the path layout is shown.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.concurrent.TimeUnit;

import meldavo.util.media.AudioUriBuilder;

@SuppressWarnings("ALL")
public class AudioViewPlay extends Activity implements SeekBar.OnSeekBarChangeListener{

    Bundle extras;
    LinearLayout mainLayout,playerLayout,pathLayout;
    TextView fileText,fileNameText,filePathText,startTimeText, endTimeText, titleText;
    VideoView videoView;
    ImageView thumbnailView;
    ImageButton backButton,deleteButton,shareButton, playButton;
    /**
     * filePath starts empty and is replaced by the "song" extra; extension is the text after its
     * last dot and is set only when extras exist.
     */
    String filePath = "", extension;
    SeekBar seekBar;
    /**
     * Total length in milliseconds, set once the player is prepared; it is both the SeekBar
     * maximum and the end check in progressUpdater.
     */
    int duration = 0;
    Handler handler = new Handler();
    /**
     * Flipped by each play tap and by completion, it decides whether the next tap starts or pauses
     * playback.
     */
    boolean isPlaying = false;
    /**
     * Media store content URI sent with the share intent; stays null when loadMediaUri finds no
     * matching row.
     */
    Uri shareUri;
    AdView adView;
    /**
     * The "way" extra: 1 makes a successful delete restart the home screen as a new task, and any
     * other value only closes this screen.
     */
    int launchSource;

    /**
     * Minutes, then the seconds left after whole minutes, both zero-padded: 125000 ms gives 2 min
     * and 125 - 120 = 5 s, so "02:05". Minutes are not wrapped at 60, so 3725000 ms gives "62:05".
     */
    public static String formatTime(long millis) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Shows a cancelable Delete/Cancel dialog, where Cancel and dismissal do nothing. On Delete
     * the file is removed from disk first, and only if that succeeds are its media store rows
     * removed and the screen closed.
     */
    public void confirmDelete() {

        AlertDialog alertDialog = new AlertDialog.Builder(AudioViewPlay.this).setMessage("Are you sure you want to delete this file ?").setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                File fil = new File(filePath);
                // When the file is already absent or can't be deleted nothing happens, and the
                // screen stays open.
                if(fil.delete()){
                    try{
                        ContentResolver contentResolver = getContentResolver();
                        Uri uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
                        Log.e("", "=====Enter ====" + uri);
                        // Exact-match selection on the stored path, so only rows for this very
                        // file are deleted, unlike the substring LIKE queries used for lookup.
                        contentResolver.delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[] { filePath });
                        // launchSource 1 returns to a fresh home task and ends the process, while
                        // 0 and any other value just finish this activity. Exceptions from the
                        // store delete or the navigation are swallowed, which leaves the screen
                        // open.
                        if (launchSource == 1) {
                            Intent i = new Intent(AudioViewPlay.this, AndroidHomeConverter.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                            finish();
                            System.exit(0);
                        } else if (launchSource == 0) {
                            finish();
                        } else {
                            finish();
                        }
                    }catch (Exception e){

                    }

                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }

        }).setCancelable(true).show();
    }

    /**
     * Looks up the first media store row whose path contains audioPath and shows that album's
     * artwork in thumbnailView. It must run after thumbnailView is bound in onCreate.
     */
    public void showAlbumArt(Context context, String audioPath)
    {
        String[] projection = new String[] {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Audio.AlbumColumns.ALBUM,
                MediaStore.Audio.AlbumColumns.ALBUM_ID
        };

        // LIKE with % on both sides matches any row whose path contains audioPath, and "_id DESC"
        // puts the highest id first, so moveToFirst picks the newest match.
        String query = MediaStore.Audio.Media.DATA + "  like ?";

        Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, query, new String[] { "%" + audioPath + "%" },
                " _id DESC");

        Log.e("", "count" + cursor.getCount());
        // With no matching row the image view is left unchanged.
        if (cursor.moveToFirst()) {

            Uri audioUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioUriBuilder.getIdSegment(cursor));
            int data = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            String rowPath = cursor.getString(data);

             Long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM_ID));

            Log.e("", "Bitmap" + extras);
        Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");

        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

        thumbnailView.setImageURI(albumArtUri);

        }

    }

    /**
     * Sets shareUri from the media store rows whose path contains audioPath. The loop walks all of
     * them, so the last row visited, the lowest id, is the one kept. With no match, shareUri stays
     * null.
     */
    public void loadMediaUri(Context context, String audioPath) {
        String[] projection = { MediaStore.Audio.Media.DATA, MediaStore.Video.Media._ID};
        String query = MediaStore.Audio.Media.DATA + "  like ?";
        Cursor cursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, query , new String[] { "%" + audioPath + "%" },
                " _id DESC");
        int rowCount = cursor.getCount();
        Log.e("", "count" + rowCount);

        if (rowCount > 0) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < rowCount; i++) {
                    // Each pass rebuilds the URI from the cursor's current row and overwrites
                    // shareUri, so only the final row visited survives the loop.
                    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioUriBuilder.getIdSegment(cursor));
                    Log.e("", "===******* uri ===" + uri);
                    shareUri = uri;
                    cursor.moveToNext();
                }
            }

        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the home screen is then started in a cleared
        // task and System.exit ends the process, so the app resumes only from home.
        super.onBackPressed();
        Intent i=new Intent(AudioViewPlay.this, AndroidHomeConverter.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audio_play);
        // Extras carry "song", the file path, and "way", the launch source.
        extras = getIntent().getExtras();

        mainLayout=(LinearLayout)findViewById(R.id.lnr_main);
        playerLayout=(LinearLayout)findViewById(R.id.lnr_player);
        pathLayout=(LinearLayout)findViewById(R.id.lnr_path);
        fileText=(TextView)findViewById(R.id.txt_fil);

        adView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        adView.loadAd(adRequest);

        if (extras != null) {

            filePath = extras.getString("song");
            launchSource = extras.getInt("way");

            // The extension is the text after the last dot, so "/x/a.b/song.mp3" gives "mp3"; a
            // path with no dot yields the whole path.
            String[] pathParts = filePath.split("\\.");
            extension = pathParts[pathParts.length-1];

        }
        Log.e("", "AIFF File" + extension);

        // Asks the media scanner to index the file so media store lookups can find it; before
        // KitKat a media-mounted broadcast for the file is sent instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(filePath));
            scanIntent.setData(contentUri);
            sendBroadcast(scanIntent);
        }else{
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(filePath))));
        }

        Log.e("","===View Screen "+filePath);

        // Resolves shareUri now so the share button has a URI to send.
        loadMediaUri(getApplicationContext(), filePath);

        thumbnailView= (ImageView)findViewById(R.id.ivScreen);
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleText.setText("Audio Player");

        Log.e("","path"+filePath);
        backButton=(ImageButton)findViewById(R.id.btn_back);
        deleteButton=(ImageButton)findViewById(R.id.btn_delete);
        shareButton=(ImageButton)findViewById(R.id.btn_share);
        videoView = (VideoView) findViewById(R.id.videoView);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);

        startTimeText = (TextView) findViewById(R.id.tvStartVideo);
        endTimeText = (TextView) findViewById(R.id.tvEndVideo);

        playButton = (ImageButton) findViewById(R.id.btnPlayVideo);

        fileNameText = (TextView) findViewById(R.id.txt_filename);
        // Shows the name between the last slash and the last dot: "/sdcard/Music/track.final.mp3"
        // shows "track.final".
        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        String fileNameWithoutExt = fileName.substring(0, fileName.lastIndexOf("."));
        fileNameText.setText(fileNameWithoutExt);

        filePathText = (TextView) findViewById(R.id.txt_filepath);
        filePathText.setText(filePath);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(AudioViewPlay.this, AndroidHomeConverter.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();
                System.exit(0);


            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDelete();

            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("audio/*");
                    share.putExtra(Intent.EXTRA_STREAM, shareUri);
                    startActivity(Intent.createChooser(share, "Share File"));

                }catch (Exception e){

                }

            }
        });

        // Loads the file and moves to 100 ms before any tap; the first play tap seeks to the
        // SeekBar position anyway.
        videoView.setVideoPath(filePath);
        videoView.seekTo(100);

        // Returning true marks the error as handled, so the completion listener is not called
        // after a playback error and the user only sees a toast.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(getApplicationContext(),"Video Player Not Supproting",Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The duration in ms becomes the SeekBar max, so SeekBar progress and player
                // position share one unit.
                duration = videoView.getDuration();
                seekBar.setMax(duration);
                startTimeText.setText("00:00");
                endTimeText.setText(formatTime(duration));
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Completion hides the view, rewinds to 0 and stops polling; flipping isPlaying
                // returns it to false so the next tap starts playback again.
                videoView.setVisibility(View.GONE);
                playButton.setBackgroundResource(R.mipmap.r_play);
                playButton.setVisibility(View.VISIBLE);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                startTimeText.setText("00:00");
                handler.removeCallbacks(progressUpdater);
                isPlaying = !isPlaying;
            }
        });

        playButton.setOnClickListener(playClickListener);

        // Album art is best-effort: any exception from the query or the image load is ignored and
        // the screen still opens.
        try {      showAlbumArt(getApplicationContext(), filePath);
        } catch (Exception e) {
        }

        // AIFF files get no player: the main and player layouts are hidden and only the path
        // layout is shown.
        if(extension.equalsIgnoreCase("aiff")){
            mainLayout.setVisibility(View.GONE);
            playerLayout.setVisibility(View.GONE);
            pathLayout.setVisibility(View.VISIBLE);
        }else {
            mainLayout.setVisibility(View.VISIBLE);
            playerLayout.setVisibility(View.VISIBLE);
            pathLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Starting seeks to the SeekBar position so playback resumes where the user paused or dragged,
     * then schedules the first poll after 200 ms; pausing cancels pending polls. isPlaying flips
     * at the end in both branches.
     */
    View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e("", "play status " + isPlaying);

            if (!isPlaying) {
                videoView.seekTo(seekBar.getProgress());
                videoView.start();
                handler.postDelayed(progressUpdater, 200);
                videoView.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.mipmap.r_pause);
            } else {
                videoView.pause();
                handler.removeCallbacks(progressUpdater);
                playButton.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.mipmap.r_play);
            }

            isPlaying = !isPlaying;
        }
    };

    /**
     * While the player runs, copies its position to the SeekBar and the start label and re-posts
     * itself every 200 ms. When the position equals duration exactly, the bar resets to 0 and
     * polling stops. Once the player is no longer playing, the bar is set to the full duration and
     * polling stops.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int progress = videoView.getCurrentPosition();
                seekBar.setProgress(progress);

                startTimeText.setText(formatTime(progress));
                if(progress==duration){
                    seekBar.setProgress(0);
                    startTimeText.setText("00:00");
                    handler.removeCallbacks(progressUpdater);
                }else {
                    handler.postDelayed(progressUpdater, 200);
                }
            } else {
                seekBar.setProgress(duration);
                startTimeText.setText(formatTime(duration));
                handler.removeCallbacks(progressUpdater);
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; setProgress calls from progressUpdater arrive with fromUser
        // false, so they don't feed back into seekTo.
        if (fromUser) {
            videoView.seekTo(progress);
            startTimeText.setText(formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
