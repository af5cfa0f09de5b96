/*
 * Shows a finished video. It plays the video with a custom seek bar and a play/pause button, shows
 * its name and path, and lets the user share or delete it. onCreate reads the path ("song") and a
 * return mode ("way") from the intent, looks up the file's MediaStore video row for sharing, asks
 * the media scanner to index the file, and looks up a matching audio row. Playback state is shared
 * through isPlaying, durationMs and a handler that polls every 200 ms; playClickListener,
 * progressUpdater, the completion listener and onProgressChanged all read or change it. Leaving by
 * the back key or the back button restarts the home screen in a cleared task and ends the process.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.ParseException;
import java.util.concurrent.TimeUnit;

import meldavo.util.media.AudioUriBuilder;

public class ConvertedVideoViewPlay extends Activity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Empty until onCreate reads the "song" extra; the lookups, the player, sharing and delete all
     * use this one path.
     */
    String filePath = "";
    VideoView videoView;
    SeekBar seekBar;
    TextView startTimeText, endTimeText, fileNameText;
    ImageButton backButton, deleteButton, shareButton, playButton;
    TextView toolbarTitle;
    TextView filePathText;
    Bundle extras;
    /**
     * audioUri is set by findAudioUri and videoUri by findVideoUri; each stays null when no row
     * matches.
     */
    Uri audioUri, videoUri;
    /**
     * Read from the "way" extra and 0 when it is missing. After a delete, 1 restarts the home
     * screen and ends the process; any other value just finishes.
     */
    int way;
    AdView adView;

    /**
     * Formats milliseconds as mm:ss with minutes uncapped, so 61,500 ms gives "01:01". Callers
     * wrap it in try/catch because of the declared ParseException.
     */
    public static String formatTime(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Asks for confirmation. Delete removes the file, then the MediaStore video row whose _data
     * equals the path, then leaves according to way. Cancel or the back key just close the dialog.
     */
    public void showDeleteDialog() {
        new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to delete this file ?")
                .setPositiveButton(
                        "Delete", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                File file = new File(filePath);
                                // If the file is already gone or can't be deleted, nothing
                                // happens and the screen stays open.
                                if (file.delete()) {
                                    try {
                                        // Exact match on the stored path, unlike the LIKE lookups.
                                        // Any exception from here on is swallowed and the screen
                                        // stays open.
                                        getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{filePath});
                                        if (way == 1) {
                                            Intent homeIntent = new Intent(ConvertedVideoViewPlay.this, AndroidHomeConverter.class);
                                            // CLEAR_TASK with NEW_TASK removes every activity in
                                            // the task before the home screen starts, and
                                            // System.exit(0) then ends the process.
                                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(homeIntent);
                                            ConvertedVideoViewPlay.this.finish();
                                            System.exit(0);
                                        } else if (way == 0) {
                                            finish();
                                        } else {
                                            finish();
                                        }
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        }
                )
                .setNegativeButton(
                        "Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }
                )
                .setCancelable(true)
                .show();
    }

    /**
     * Finds audio rows whose path contains mediaPath; the loop walks every match, so audioUri ends
     * as the last row in descending _id order, the lowest id. It stays null when nothing matches.
     */
    public void findAudioUri(Context context, String mediaPath) {
        Cursor audioCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + "  like ?",
                new String[]{"%" + mediaPath + "%"}, " _id DESC");

        // The count is read before moving the cursor, so the loop runs exactly once per matching
        // row.
        int count = audioCursor.getCount();
        Log.e("", "count" + count);
        if (count > 0) {
            audioCursor.moveToFirst();

            for (int i = 0; i < count; i++) {
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, AudioUriBuilder.getIdSegment(audioCursor));
                Log.e("", "===******* uri ===" + uri);
                audioUri = uri;
                audioCursor.moveToNext();
            }
        }
    }

    /**
     * Takes the first row of a LIKE %path% match ordered by _id descending, which is the matching
     * video with the highest id. videoUri is left unchanged when nothing matches. The path is used
     * as a LIKE pattern, so any % or _ in it act as wildcards.
     */
    public void findVideoUri(Context context, String mediaPath) {
        Cursor videoCursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.ALBUM}, MediaStore.Video.Media.DATA + "  like ?",
                new String[]{"%" + mediaPath + "%"}, " _id DESC");
        if (videoCursor.moveToFirst()) {
            Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AudioUriBuilder.getIdSegment(videoCursor));
            Log.e("", "===Video View" + uri);
            videoUri = uri;
        }

    }

    /**
     * super.onBackPressed already finishes this activity; the home screen is then restarted in a
     * cleared task and the process exits.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent homeIntent = new Intent(ConvertedVideoViewPlay.this, AndroidHomeConverter.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(homeIntent);
        ConvertedVideoViewPlay.this.finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_view);

        extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras leave filePath empty and way at 0.
            filePath = extras.getString("song");
            way = extras.getInt("way");
        }

        try {
            // Runs before the scan request below, so it finds the file only if MediaStore already
            // holds a row for it. Any failure is swallowed and videoUri stays null.
            findVideoUri(getApplicationContext(), filePath);

        } catch (Exception e) {
        }

        // From KitKat on, ACTION_MEDIA_SCANNER_SCAN_FILE asks the scanner to index just this file;
        // older releases get ACTION_MEDIA_MOUNTED for its path instead.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filePath)));
            sendBroadcast(intent);

        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(filePath))));
        }

        Log.e("", "===View Screen " + filePath);
        findAudioUri(getApplicationContext(), filePath);
        Log.e("", "path" + filePath);


        backButton = (ImageButton) findViewById(R.id.btn_back);
        deleteButton = (ImageButton) findViewById(R.id.btn_delete);
        shareButton = (ImageButton) findViewById(R.id.btn_share);

        videoView = (VideoView) findViewById(R.id.videoView);
        seekBar = (SeekBar) findViewById(R.id.sbVideo);
        seekBar.setOnSeekBarChangeListener(this);
        startTimeText = (TextView) findViewById(R.id.tvStartVideo);
        endTimeText = (TextView) findViewById(R.id.tvEndVideo);
        playButton = (ImageButton) findViewById(R.id.btnPlayVideo);
        fileNameText = (TextView) findViewById(R.id.txt_filename);

        // The shown name runs from after the last '/' up to the last '.', so "/x/clip.mp4" gives
        // "clip". A name with no '.' makes lastIndexOf return -1, and substring then throws.
        String sourceName = this.filePath.substring(this.filePath.lastIndexOf("/") + 1); // source file name
        String sourceNameOnly = sourceName.substring(0, sourceName.lastIndexOf(".")); // source file name without extension
        fileNameText.setText(sourceNameOnly);


        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        filePathText = (TextView) findViewById(R.id.txt_filepath);

        filePathText.setText(filePath);

        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent homeIntent = new Intent(ConvertedVideoViewPlay.this, AndroidHomeConverter.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                ConvertedVideoViewPlay.this.finish();
                System.exit(0);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    // Shared as video using the URI found by findVideoUri; if none was found, the
                    // stream extra is null.
                    share.setType("video/*");
                    share.putExtra(Intent.EXTRA_STREAM, videoUri);
                    startActivity(Intent.createChooser(share, "Share File"));
                } catch (Exception ex) {
                }
            }
        });

        // VideoView keeps a seek requested before the media is prepared and applies it once ready,
        // so the paused view sits at 100 ms.
        videoView.setVideoPath(filePath);
        videoView.seekTo(100);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                Toast.makeText(ConvertedVideoViewPlay.this.getApplicationContext(), "Video Player Not Supproting", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {

                // Seek bar units are milliseconds: the max is the duration, and progress values go
                // straight to seekTo.
                durationMs = videoView.getDuration();
                seekBar.setMax(durationMs);
                startTimeText.setText("00:00");
                try {
                    endTimeText.setText(formatTime(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        });


        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.setVisibility(View.VISIBLE);
                playButton.setBackgroundResource(R.mipmap.r_play);
                playButton.setVisibility(View.VISIBLE);
                videoView.seekTo(0);
                seekBar.setProgress(0);
                startTimeText.setText("00:00");
                handler.removeCallbacks(progressUpdater);
                // isPlaying was true during playback, so this flip sets it false; the next tap
                // plays again from the reset position 0.
                isPlaying = !isPlaying;
            }

        });

        playButton.setOnClickListener(playClickListener);
    }

    /**
     * Set in onPrepared; stays 0 until the video is prepared.
     */
    int durationMs = 0;
    Handler handler = new Handler();
    /**
     * Flipped by each play/pause tap and by completion. It tracks the button state, not
     * VideoView.isPlaying.
     */
    boolean isPlaying = false;

    /**
     * Play first seeks to the seek bar's position, so playback resumes wherever the bar was left
     * or dragged, then starts polling 200 ms later. Pause stops the player and removes the pending
     * poll.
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
     * Polls every 200 ms while the video plays, moving the bar and the elapsed time. Polling stops
     * when the position equals durationMs exactly. It also stops when a run finds the view no
     * longer playing; the bar and time are then pinned to the full duration.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int currentPosition = videoView.getCurrentPosition();
                seekBar.setProgress(currentPosition);
                try {
                    startTimeText.setText(formatTime(currentPosition));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (currentPosition == durationMs) {
                    seekBar.setProgress(0);
                    startTimeText.setText(("00:00"));
                    handler.removeCallbacks(progressUpdater);
                } else {
                    handler.postDelayed(progressUpdater, 200);
                }
            } else {
                seekBar.setProgress(durationMs);
                try {
                    startTimeText.setText(formatTime(durationMs));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(progressUpdater);
            }
        }
    };


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Only user drags seek the video. Progress set by progressUpdater arrives with fromUser
        // false and is ignored, so the player is not re-seeked to its own position.
        if (fromUser) {
            videoView.seekTo(progress);
            try {
                startTimeText.setText(formatTime(progress));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
