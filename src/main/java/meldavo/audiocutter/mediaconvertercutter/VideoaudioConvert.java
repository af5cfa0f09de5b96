/*
 * Lets the user preview a video, pick a time slice with a two-thumb seek bar or typed seconds,
 * choose a target container, and pass that slice to a native export routine on a background task.
 * Once the player is prepared, the slice listener copies the bounds into startTime and endTime,
 * and ExportTask reads them later. outputExtension is set in three places: a default chosen from
 * the source extension in onCreate, the format popup, and a rewrite in the convert click, which
 * also builds fileNameOutput. On success the output is scanned and registered in the media store,
 * a playback screen for it is started, and the process exits.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import meldavo.widget.popup.ActionPopupMenu;
import meldavo.widget.popup.FormatItem;
import meldavo.app.allmodel.ConvertSettings;
import meldavo.app.allmodel.VideoSliceSeekBar;
import meldavo.util.media.AppState;
import meldavo.util.media.AudioUriBuilder;

public class VideoaudioConvert extends Activity
{
    /**
     * Intent extras. Only "videopath" is read from them, and it becomes fileName.
     */
    Bundle b;

    /**
     * Slice selector whose left and right progress, in milliseconds, bound both the preview and
     * the exported clip; it also draws the playback marker.
     */
    VideoSliceSeekBar seekBar;
    /**
     * Show the slice bounds as H:MM:SS with leading zeros, refreshed on every slice callback.
     */
    private TextView leftPointer, rightPointer;
    ImageButton btnback, btnconvert, btnPlay;
    ImageView ivScreen, photoPreview;
    String name;
    TextView markStart, markEnd;
    VideoView videoView;
    /**
     * Mirrors the play button icon. The button, a touch on the video, completion and the polling
     * handler all change it.
     */
    Boolean isPlaying = false;
    int frame = 0;
    Handler handler = new Handler();
    LinearLayout rev_format;
    /**
     * Receives the source name and the slice bounds in milliseconds from the slice listener.
     */
    private ConvertSettings settings = new ConvertSettings();

    /**
     * outputExtension keeps its leading dot, for example ".avi", because it is appended directly
     * to the output path.
     */
    String fileName, outputExtension, fileNameOutput, timerText = "00", timeStringFull;

    int currentSeconds;
    /**
     * Slice bounds in milliseconds, copied from each slice callback and read by ExportTask. Until
     * a callback fires, both stay 0.
     */
    int startTime = 0, endTime = 0;

    static {
        // Runs once when the class is initialised, so the native export symbol is bound before any
        // instance can call it.
        System.loadLibrary("export");
    }

    ActionPopupMenu formatMenu;
    TextView txt_filename, txt_selectformat, txt_title;
    EditText et_startTime, et_endTime;
    /**
     * Whole seconds of the full clip, taken from the first slice callback. The typed start and end
     * times are checked against it.
     */
    int maxDuration;

    /**
     * Native entry point that takes an argument vector. ExportTask counts only a return of 0 as
     * success.
     */
    public static native int export(String... command);



    /**
     * Created and shown in ExportTask.onPreExecute and dismissed in onExportFinished.
     */
    ProgressDialog progressDialog = null;

    /**
     * Static, so onCreate resets it to true, letting maxDuration be captured again for each video.
     */
    public static boolean isFirstTime = true;

    boolean active = false;

    String lastText = "0";
    /**
     * Polls the playback position while the preview plays between the slice bounds.
     */
    private PlaybackHandler playbackHandler = new PlaybackHandler();



    /**
     * Formats milliseconds as H:MM:SS. With the flag, hours and minutes get a leading zero, e.g.
     * 3725000 ms gives "01:02:05".
     */
    public static String formatTime(final int millis, boolean needMinutesLeadingZero) {
        final int totalHour = millis / (1000 * 60 * 60);
        // Counts all minutes, not the minute of the hour; the minute field is reduced with % 60
        // below.
        final int totalMin = millis / (1000 * 60);
        // Seconds left over after whole minutes. For 3725000 ms: totalHour 1, totalMin 62,
        // totalSec (3725000 - 3720000) / 1000 = 5.
        final int totalSec = (millis - (totalMin * 60 * 1000)) / 1000;
        // Hours are never reduced, so 100 hours or more print three digits. Without the flag,
        // 3725000 ms gives "1:2:05".
        String temp = needMinutesLeadingZero && totalHour < 10 ? "0" : "";
        String humanTime = "" + temp + "" + totalHour + ":";
        temp = needMinutesLeadingZero && totalMin % 60 < 10 ? "0" : "";
        humanTime += temp + "" + (totalMin % 60) + ":";
        // Seconds are always padded to two digits, whatever the flag.
        temp = totalSec < 10 ? "0" : "";
        humanTime += temp + "" + totalSec;

        return humanTime;
    }

    /**
     * Points the VideoView at fileName and wires its listeners. The seek bar range and the play
     * button are set up only in onPrepared, because the duration is known only then.
     */
    private void prepareVideo() {
        videoView.setVideoPath(fileName);
        try {
            // Seeks before the player is prepared; any exception thrown here is swallowed.
            videoView.seekTo(200);
        }
        catch (Exception e){}
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting",
                        Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the clip, resets the icon and the flag so the next tap starts
                // playback again.
                videoView.pause();
                btnPlay
                        .setBackgroundResource(R.mipmap.r_play);
                isPlaying = false;
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch only ever pauses. Returning true consumes the event, so tapping the
                // video never starts playback.
                if (isPlaying) {
                    videoView.pause();
                    isPlaying = false;
                    btnPlay.setBackgroundResource(R.mipmap.r_play);
                }
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mp) {
                // Installed inside onPrepared, so slice changes are handled only once the duration
                // is known.
                seekBar.setSeekBarChangeListener(new VideoSliceSeekBar.OnSliceChangeListener() {
                    @Override
                    public void onSliceChanged(int leftProgress, int rightProgress) {

                        Log.e("", "Left "+leftProgress);
                        Log.e("", "Right "+rightProgress);
                        // The preview jumps to the left bound only while the seek bar reports
                        // thumb 1 as selected; moving the other thumb leaves the preview where it
                        // is.
                        if (seekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(seekBar.getLeftProgress());
                        }

                        leftPointer.setText(formatTime(leftProgress, true));
                        rightPointer.setText(formatTime(rightProgress, true));

                        // The same bounds go to the time labels, to settings, and to startTime and
                        // endTime, which ExportTask reads.
                        timerText = formatTime(leftProgress, true);
                        settings.setStartMs(leftProgress);
                        timeStringFull = formatTime(rightProgress, true);
                        settings.setEndMs(rightProgress);
                        startTime = leftProgress;
                        endTime = rightProgress;

                        try {

                            // Integer division truncates, so a left bound of 12750 ms shows as
                            // "12" in the start field.
                            int start =leftProgress/1000;
                            int end =rightProgress/1000;
                            et_startTime.setText(start+"");
                            et_endTime.setText(end+"");
                        }
                        catch (Exception e)
                        {

                        }
                        // the first callback carries the full duration as right bound
                        if (isFirstTime) {
                            // Truncated to whole seconds. A 95400 ms clip gives 95, so typed end
                            // times up to 95 pass the check.
                            maxDuration = rightProgress / 1000;
                            isFirstTime = false;
                        }
                    }
                });

                timeStringFull = formatTime(mp.getDuration(), true);
                // The slice starts as the whole clip, 0 to the duration. A minimum gap of 0 lets
                // both thumbs sit on the same position.
                seekBar.setMaxValue(mp.getDuration());
                seekBar.setLeftProgress(0);
                seekBar.setRightProgress(mp.getDuration());
                seekBar.setProgressMinDiff(0);

                // Flips the icon and the flag first. togglePlayback then decides from the player's
                // real state whether to pause or start.
                btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isPlaying) {
                            // Hides the thumbnail overlay so the playing video shows through.
                            ivScreen.setVisibility(View.GONE);
                            btnPlay.setBackgroundResource(R.mipmap.r_pause);

                            isPlaying = true;
                        } else {
                            ivScreen.setVisibility(View.VISIBLE);
                            btnPlay.setBackgroundResource(R.mipmap.r_play);
                            isPlaying = false;
                        }

                        togglePlayback();

                    }
                });

            }
        });
        // Runs before preparation; onPrepared overwrites timeStringFull with the real duration.
        timeStringFull = formatTime(videoView.getDuration(), true);


    }



    /**
     * Runs on the main thread. Each message moves the seek bar marker to the current position,
     * then either schedules the next tick 50 ms later or stops playback at the right bound.
     */
    private class PlaybackHandler extends Handler {
        /**
         * Keeps at most one message pending: two calls to scheduleUpdate before a message is
         * handled send only one.
         */
        private boolean scheduled = false;
        /**
         * Delayed ticks go back through scheduleUpdate, so they pass through the same guard.
         */
        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleUpdate();
            }
        };

        private void scheduleUpdate() {
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message m)
        {
            // Cleared first so that the tick posted below can schedule again.
            scheduled = false;
            seekBar.setPlaybackPosition(videoView.getCurrentPosition());
            // With a right bound of 20000 ms, position 19980 posts another tick, while 20010 goes
            // to the else branch and pauses.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < seekBar.getRightProgress()) {
                postDelayed(updateRunnable, 50);
            } else {
                // Pauses only if the player is still running. The branch is also reached after the
                // user pauses or the clip ends.
                if(videoView.isPlaying()) {
                    videoView.pause();
                    isPlaying = false;
                    btnPlay.setBackgroundResource(R.mipmap.r_play);
                }
                // Whenever polling stops, the slice is unblocked and the marker is removed.
                seekBar.setSliceBlocked(false);
                seekBar.clearPlaybackPosition();
            }

        }
    }



    /**
     * Checks the player rather than isPlaying. Starting always seeks to the left bound first, so
     * playback restarts the slice instead of resuming.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            seekBar.setSliceBlocked(false);
            seekBar.clearPlaybackPosition();
        } else {
            videoView.seekTo(seekBar.getLeftProgress());
            videoView.start();
            // Places the marker at once, before the first polling tick arrives.
            seekBar.setPlaybackPosition(seekBar.getLeftProgress());
            playbackHandler.scheduleUpdate();
        }
    }



    /**
     * Replaces any existing video media-store row for this path and inserts a new one with the
     * extension's MIME type. The delete before the insert avoids a duplicate row for the same DATA path.
     */
    private void registerVideoFile(String path) {
        // The file name must contain a dot: otherwise lastIndexOf returns -1 and substring(0, -1)
        // throws. Output paths built in the convert click always end in an extension.
        String songName = path.substring(path.lastIndexOf("/") + 1);
        String baseName = songName.substring(0, songName.lastIndexOf("."));


        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, baseName);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        // MIME type comes from the text after the last dot, so "clip123.mp4" is looked up as
        // "mp4".
        values.put(MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(songName.substring(songName.lastIndexOf(".") + 1)));
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));

        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uriReadyForFilesystem = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Log.e("", "=====Enter ====" + uriReadyForFilesystem);
        // Removes any row whose DATA equals the path exactly, then inserts the new values.
        getContentResolver().delete(uriReadyForFilesystem, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path});
        getApplicationContext()
                .getContentResolver()
                .insert(uriReadyForFilesystem, values);
    }

    /**
     * Decodes the image file, reads its EXIF orientation, and returns a copy rotated about its
     * centre by 0, 90, 180 or 270 degrees.
     */
    public Bitmap loadOrientedBitmap(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight, without decoding pixels. They are used
        // later as the size of the region copied from the full bitmap.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        // The full decode, with default options, whose pixels are rotated.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, ops);

        int orientation = ExifInterface.ORIENTATION_NORMAL;  // default value (no way to get degree when unable to open file)

        ExifInterface exif = null;

        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        if (exif != null) {
            String orientWord = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

            if (orientWord != null) {
                // The orientation tag is stored as text, so it is parsed into the ORIENTATION_*
                // integer.
                orientation = Integer.parseInt(orientWord);
            }
        }

        int rotationAngle = 0;

        // Only the three plain rotations are mapped. Every other value, mirrored ones included,
        // leaves the angle at 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationAngle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationAngle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationAngle = 270;
        }

        Matrix matrix = new Matrix();
        // Rotating about the centre, with filtering turned on in createBitmap, turns the image in
        // place.
        matrix.setRotate(rotationAngle, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        return Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
    }

    public String getRealPathFromUri(Uri ImageUri) {
        // Reads the DATA column of the row behind the URI and returns its first value.
        // managedQuery hands the cursor's lifecycle to the activity.
        Cursor cursor = managedQuery(ImageUri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Finds media-store videos whose DATA contains the path and shows their mini thumbnails in
     * ivScreen.
     */
    public void loadVideoThumbnail(Context c, String path) {
        // The % wildcards on both sides match any row whose path contains the given path. Rows
        // come newest _ID first.
        Cursor mCursorthumb = managedQuery(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                        MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "  like ?",
                new String[]{"%" + path + "%"}, MediaStore.Video.Media._ID + " DESC");
        int thumbCount = mCursorthumb.getCount();
        Log.e("", "count" + thumbCount);
        if (thumbCount > 0) {
            mCursorthumb.moveToFirst();
            // Each matching row overwrites ivScreen, so the image left showing belongs to the last
            // row, the one with the lowest _ID.
            for (int i = 0; i < thumbCount; i++) {
                Uri.withAppendedPath(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AudioUriBuilder.getIdSegment
                                (mCursorthumb));
                mCursorthumb.getString(mCursorthumb
                        .getColumnIndex(MediaStore.Video.Media.DATA));
                Long m_id = mCursorthumb.getLong(mCursorthumb
                        .getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                Bitmap mThumb = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(),
                        m_id,
                        MediaStore.Video.Thumbnails.MINI_KIND, null);
                Log.e("", "Bitmap" + mThumb);
                ivScreen.setImageBitmap(mThumb);
                mCursorthumb.moveToNext();
            }
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Neither requestCode nor resultCode is checked; any result that carries a data intent is
        // handled.
        if (imageReturnedIntent != null) {
            Uri selectedImage = imageReturnedIntent.getData();
            Log.e("", "File Path :" + selectedImage);

            Log.e("", "Final Image Path :" + getRealPathFromUri(selectedImage));
            String finalpath = getRealPathFromUri(selectedImage);
            // Stores the resolved path in shared app state before the oriented bitmap is shown in
            // photoPreview.
            AppState.selectedImagePath = finalpath;
            Bitmap myBitmap = loadOrientedBitmap(finalpath);
            photoPreview.setImageBitmap(myBitmap);
        }

    }

    /**
     * Text after the last dot of the source path, for example "MOV" for "clip.final.MOV"; it is
     * compared without regard to case.
     */
    String formatInput;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videoconvert);
        // Resets the static flag so the first slice callback for this video sets maxDuration.
        isFirstTime = true;
        // These ids, 1 to 8, are the ones the popup's action listener compares to pick an
        // extension.
        FormatItem item1 = new FormatItem(1, "MP4", null);
        FormatItem item2 = new FormatItem(2, "AVI", null);
        FormatItem item3 = new FormatItem(3, "MPG", null);
        FormatItem item4 = new FormatItem(4, "MOV", null);
        FormatItem item5 = new FormatItem(5, "MPEG", null);
        FormatItem item6 = new FormatItem(6, "FLV", null);
        FormatItem item7 = new FormatItem(7, "WMV", null);
        FormatItem item8 = new FormatItem(8, "MKV", null);

        formatMenu = new ActionPopupMenu(this, LinearLayout.VERTICAL);

        markStart = (TextView) findViewById(R.id.mark_start);
        markEnd = (TextView) findViewById(R.id.mark_end);
        b = getIntent().getExtras();
        currentSeconds = 1;
        if (b != null) {
            fileName = b.getString("videopath");
            Log.e("", "=== videopath" + fileName);

            settings.setName(fileName);
            // The dot is escaped because split takes a regular expression, and a bare "." would
            // match every character.
            String[] array = fileName.split("\\.");
            formatInput = array[array.length - 1];

        }

        Log.e("", "=== File Extension ===" + formatInput);

        txt_selectformat = (TextView) findViewById(R.id.txt_selectformat);
        // the source format itself is left out of the offered targets
        if (formatInput.equalsIgnoreCase("mp4")) {
            // An mp4 source defaults to AVI; every other source defaults to MP4.
            outputExtension = ".avi";

            txt_selectformat.setText("AVI");
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);

        } else if (formatInput.equalsIgnoreCase("avi")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);
        } else if (formatInput.equalsIgnoreCase("mpg")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);
        } else if (formatInput.equalsIgnoreCase("mov")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);
        } else if (formatInput.equalsIgnoreCase("mpeg")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);
        } else if (formatInput.equalsIgnoreCase("flv")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);
        } else if (formatInput.equalsIgnoreCase("wmv")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item8);
        } else if (formatInput.equalsIgnoreCase("mkv")) {
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
        } else {
            // any other source format is offered all eight targets
            outputExtension = ".mp4";

            txt_selectformat.setText("MP4");
            formatMenu.addActionItem(item1);
            formatMenu.addActionItem(item2);
            formatMenu.addActionItem(item3);
            formatMenu.addActionItem(item4);
            formatMenu.addActionItem(item5);
            formatMenu.addActionItem(item6);
            formatMenu.addActionItem(item7);
            formatMenu.addActionItem(item8);
        }

        seekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        videoView = (VideoView) findViewById(R.id.videoView);
        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        // A failed thumbnail lookup is ignored, and ivScreen keeps whatever image it had.
        try {
            loadVideoThumbnail(getApplicationContext(), fileName);
        } catch (Exception e) {
        }
        txt_title = (TextView) findViewById(R.id.toolbar_title);
        btnPlay = (ImageButton) findViewById(R.id.btnPlayVideo);
        leftPointer = (TextView) findViewById(R.id.left_pointer);
        rightPointer = (TextView) findViewById(R.id.right_pointer);
        String songName = fileName.substring(fileName.lastIndexOf("/") + 1);
        songName.substring(0, songName.lastIndexOf("."));
        rev_format = (LinearLayout) findViewById(R.id.rev_format);


        txt_filename= (TextView) findViewById(R.id.txt_filename);
        File f=new File(fileName);
        // Shows only the last path segment.
        txt_filename.setText(f.getName());



        btnback = (ImageButton) findViewById(R.id.btn_back);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Called after seekBar, btnPlay, ivScreen and the pointer labels are found, because its
        // listeners use them.
        prepareVideo();

        name = "None";

        btnconvert = (ImageButton) findViewById(R.id.btn_convert);
        btnconvert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops the preview before export so the player and the export do not run at the
                // same time.
                if (videoView.isPlaying()) {
                    videoView.pause();

                    btnPlay.setBackgroundResource(R.mipmap.r_play);
                    isPlaying = false;
                }
                try {
                    // The output name is the source base name plus the current time in
                    // milliseconds, under the app folder's Video directory; "holiday.avi" becomes
                    // "holiday<millis>.mp4" for an MP4 target.
                    String songName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    String baseName = songName.substring(0, songName.lastIndexOf("."));



                    // mpg, mpeg and wmv targets are written as mkv
                    if (outputExtension.equals(".mpg")) {
                        // The rewrite stays in the field, so ExportTask sees ".mkv" and copies
                        // both streams. Later conversions also keep ".mkv" unless a format is
                        // chosen again.
                        outputExtension = ".mkv";
                        fileNameOutput = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name)+"/Video/" + baseName+System.currentTimeMillis() + ".mkv";
                    } else if (outputExtension.equals(".mpeg")) {
                        outputExtension = ".mkv";
                        fileNameOutput = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name)+"/Video/" + baseName+System.currentTimeMillis() + ".mkv";
                    } else if (outputExtension.equals(".wmv")) {
                        outputExtension = ".mkv";
                        fileNameOutput = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name)+"/Video/" + baseName+System.currentTimeMillis() + ".mkv";
                    } else {
                        fileNameOutput = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name)+"/Video/" + baseName+System.currentTimeMillis() + outputExtension;
                    }
                    Log.e("", "Output File" + fileNameOutput);
                    Log.e("", "Output Format" + outputExtension);
                } catch (Exception e) {
                }

                // A new task is created on every click, because an AsyncTask instance can run only
                // once.
                new ExportTask().execute();
            }
        });


        rev_format.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatMenu.show(v);
            }
        });
        formatMenu.setActionListener(new ActionPopupMenu.ActionListener() {
            @Override
            public void onActionClick(ActionPopupMenu popup, int position, int item) {
                // Item ids differ from positions because the source format is left out. For an mp4
                // source, position 0 is AVI with id 2.
                formatMenu.setSelected(position);
                // The ids match the FormatItem ids from onCreate; the log labels do not name the
                // chosen format.
                if (item == 1) {
                    Log.e("", " == mp3 ==");
                    outputExtension = ".mp4";
                    txt_selectformat.setText("MP4");


                } else if(item == 3) {
                    outputExtension = ".mpg";
                    txt_selectformat.setText("MPG");
                }
                else if(item == 2) {
                    Log.e("", " == aac ==");
                    outputExtension = ".avi";
                    txt_selectformat.setText("AVI");
                }
                else if(item == 4) {
                    Log.e("", " == aac ==");
                    outputExtension = ".mov";
                    txt_selectformat.setText("MOV");
                }
                else if(item == 5) {
                    Log.e("", " == aac ==");
                    outputExtension = ".mpeg";
                    txt_selectformat.setText("MPEG");
                }
                else if(item == 6) {
                    Log.e("", " == aac ==");
                    outputExtension = ".flv";
                    txt_selectformat.setText("FLV");
                }
                else if(item == 7) {
                    Log.e("", " == aac ==");
                    outputExtension = ".wmv";
                    txt_selectformat.setText("WMV");
                }
                else if(item == 8) {
                    Log.e("", " == aac ==");
                    outputExtension = ".mkv";
                    txt_selectformat.setText("MKV");
                }
            }
        });


        // Both fields are also written by the slice callback. That write sits inside a try, so a
        // failed write is ignored.
        et_startTime= (EditText) findViewById(R.id.starttext);
        et_endTime= (EditText) findViewById(R.id.endtext);


        et_startTime.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled; any other action returns false and gets the
                // default editor behaviour.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("", "Ending Time" + maxDuration);
                    // An empty field is refilled from the current left bound before the alert is
                    // shown, so the field always matches the seek bar.
                    if (et_startTime.getText().toString().trim().isEmpty()) {
                        int currentposition = seekBar.getLeftProgress();
                        int leftSeconds = currentposition / 1000;

                        et_startTime.setText(leftSeconds + "");
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                VideoaudioConvert.this);

                        alertDialog.setMessage("Enter the Start Time !");
                        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    else {
                        int startSeconds = Integer.parseInt(et_startTime.getText().toString());

                        // The start must be below maxDuration. With maxDuration 95, 95 is rejected
                        // and 94 is accepted.
                        if (startSeconds >= maxDuration) {
                            int currentposition = seekBar.getLeftProgress();
                            int leftSeconds = currentposition / 1000;

                            et_startTime.setText(leftSeconds + "");

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    VideoaudioConvert.this);

                            alertDialog.setMessage("Invalid Start Time .");
                            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alertDialog.show();
                        } else {

                            // Typing 10 puts the left bound at 10000 ms. The slice callback then
                            // rewrites the field from the new position.
                            seekBar.setLeftProgress(startSeconds * 1000);

                        }
                    }
                    // The keyboard is hidden in every Done branch, whether the value was accepted
                    // or not.
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });



        et_endTime.setOnEditorActionListener(new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Like the start field, an empty value is refilled from the current right
                    // bound and an alert is shown.
                    if (et_endTime.getText().toString().trim().isEmpty()) {
                        int currentposition = seekBar.getRightProgress();
                        int rightSeconds = currentposition / 1000;
                        et_endTime.setText(rightSeconds + "");

                        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
                                VideoaudioConvert.this);

                        alertDialog.setMessage("Enter the End Time !");
                        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    else
                    {
                    int endSeconds = Integer.parseInt(et_endTime.getText().toString());
                    // Zero is rejected. Unlike the start field, the end may equal maxDuration, so
                    // 95 passes when maxDuration is 95.
                    if (endSeconds == 0)
                    {
                        int currentposition = seekBar.getRightProgress();
                        int rightSeconds = currentposition / 1000;

                        et_endTime.setText(rightSeconds + "");

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                VideoaudioConvert.this);

                        alertDialog.setMessage("Invalid End Time .");
                        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();

                    }
                    else if (endSeconds > maxDuration)
                    {
                        int currentposition = seekBar.getRightProgress();
                        int rightSeconds = currentposition / 1000;

                        et_endTime.setText(rightSeconds + "");

                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                VideoaudioConvert.this);

                        alertDialog.setMessage("Invalid End Time .");
                        alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                    else
                    {
                        Log.e("", "select "+endSeconds);
                        // Writes the parsed value back, so "007" becomes "7".
                        et_endTime.setText(endSeconds + "");
                        // Seconds become milliseconds for the seek bar; the slice callback then
                        // updates endTime and the labels.
                        seekBar.setRightProgress(endSeconds * 1000);
                    }


                    }

                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

    }

    /**
     * Opens an image picker only if some activity can handle ACTION_PICK. onActivityResult handles
     * the result.
     */
    public void onPickPhoto(View view) {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        if (pickPhoto.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickPhoto, 1046);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d("POPUP", "Touch false");
            // Returning false lets the touch go on to the view's own handling.
            return false;
        }
    };

    /**
     * Runs the native export off the UI thread behind a non-cancelable progress dialog. It reports
     * success only when export returns 0.
     */
    class ExportTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... nothing) {
            // Builds the arguments for the export call from the slice and sends them to the native
            // routine.
            String duration="",startsecond="";

            // Bounds are truncated to whole seconds. A slice from 12750 to 30200 ms gives start
            // "12" and duration "18".
            int startTime1 = startTime / 1000;
            int endTime1 = endTime / 1000;
            startsecond = startTime1 + "";

            int totalTime = endTime1 - startTime1;
            duration = totalTime + "";


            // By default both streams are copied without re-encoding, which is what mp4, flv and
            // mkv targets get. The avi, mov, mpg, mpeg and wmv branches re-encode video with
            // libx264 and audio as mp2.
            String audioCodec = "copy";
            String videoEncoder = "copy";
            if (outputExtension.equalsIgnoreCase(".avi")) {
                audioCodec = "mp2";
                videoEncoder="libx264";

            }



            if (outputExtension.equalsIgnoreCase(".mov")) {
                audioCodec = "mp2";
                videoEncoder="libx264";

            }

            if (outputExtension.equalsIgnoreCase(".mpg")) {
                audioCodec = "mp2";
                videoEncoder="libx264";

            }
            if (outputExtension.equalsIgnoreCase(".mpeg")) {
                audioCodec = "mp2";
                videoEncoder="libx264";

            }
            if (outputExtension.equalsIgnoreCase(".wmv")) {
                audioCodec = "mp2";
                videoEncoder="libx264";

            }
            // Follows the ffmpeg command-line form: "-y" overwrites the output, "-ss" placed
            // before "-i" seeks the input, "-t" sets the length, and "-preset ultrafast" affects
            // the libx264 encoder. The task's result is true only when export returns 0.
            return export("ffmpeg", "-y", "-ss", startsecond, "-t", duration, "-i", fileName, "-vcodec", videoEncoder, "-acodec", audioCodec, "-preset", "ultrafast", fileNameOutput) == 0;

        }

        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user stays on this screen until the task finishes.
            progressDialog = new ProgressDialog(VideoaudioConvert.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, where dialogs, toasts and activity starts are allowed.
            onExportFinished(result);
        }

        protected void onExportFinished(Boolean result) {

            // Dismissed before the result is checked, so the dialog also closes when the
            // conversion fails.
            progressDialog.dismiss();
            if (!result) {
                Toast.makeText(getApplicationContext(), "Conversion failed", Toast.LENGTH_SHORT).show();
                return;
            }
            // The same output path is announced several times: a scan broadcast, a direct
            // media-store insert, a second broadcast chosen by SDK level, and a
            // MediaScannerConnection scan.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(fileNameOutput);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            registerVideoFile(fileNameOutput);

            // KITKAT and later get a file-scan broadcast; older versions get ACTION_MEDIA_MOUNTED
            // carrying the file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(fileNameOutput)));
                sendBroadcast(intent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(fileNameOutput))));
            }

            MediaScannerConnection.scanFile(VideoaudioConvert.this, new String[]{fileNameOutput}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Log.i("ExternalStorage", "Scanned " + path + ":");
                    Log.i("ExternalStorage", "-> uri=" + uri);
                }
            });
            // The result screen gets the output path under "song" and the value 1 under "way".
            Intent i = new Intent(VideoaudioConvert.this, ConvertedVideoViewPlay.class);
            Bundle b = new Bundle();
            b.putString("song", fileNameOutput);
            b.putInt("way", 1);
            i.putExtras(b);
            startActivity(i);
            finish();
            // The process is ended right after launching the result screen, so no state in this
            // activity or its static fields (including isFirstTime) survives into the next visit.
            System.exit(0);
        }
    }
}
