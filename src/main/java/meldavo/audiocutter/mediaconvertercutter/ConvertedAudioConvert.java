/*
 * Activity that lets the user trim a media file and export the chosen range as audio through an
 * ffmpeg-style command. The incoming "videopath" extra is loaded into a VideoView. Once the player
 * is prepared, the slice seek bar, the start/end text fields and the leftMs/rightMs fields all
 * follow each other through one slice listener. Play and pause go through togglePlayback, which
 * starts a PlaybackTicker that keeps the bar's playback marker current and stops at the right
 * edge. The convert button builds outputPath and runs ExportTask, which builds the command,
 * renames and registers the result, and then opens the player activity.
 */
package meldavo.audiocutter.mediaconvertercutter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentUris;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.IOException;

import meldavo.app.allmodel.ConvertSettings;
import meldavo.app.allmodel.VideoSliceSeekBar;
import meldavo.util.media.AppState;
import meldavo.util.media.AudioUriBuilder;
import meldavo.widget.popup.ActionPopupMenu;
import meldavo.widget.popup.FormatItem;

/**
 * The fields are shared between the UI callbacks, the ticker handler and ExportTask, and the
 * handler and callbacks all run on the main thread. leftMs, rightMs, outputPath and
 * outputExtension must be set before ExportTask starts, because its background step reads them
 * directly.
 */
public class ConvertedAudioConvert extends Activity {
    ImageView coverImage;
    String videoPath;
    /**
     * Mirrors the play button icon and is flipped by the click, touch and completion listeners.
     * togglePlayback decides from videoView.isPlaying() instead, so the two can differ for one
     * tick.
     */
    Boolean playing = false;
    int lastSeekPosition = 0;
    Handler progressHandler = new Handler();
    boolean ready = false;
    Bundle extras;
    ImageButton playButton;
    VideoView videoView;
    ImageView screenImage;
    VideoSliceSeekBar sliceSeekBar;

    /**
     * Keeps a single instance so its scheduled flag can stop the same activity from queuing
     * duplicate ticks.
     */
    private PlaybackTicker progressTicker = new PlaybackTicker();

    /**
     * Receives the name and the slice bounds in milliseconds as they change, alongside the plain
     * leftMs and rightMs fields.
     */
    private ConvertSettings sliceTimeTracker = new ConvertSettings();

    /**
     * Static, so onCreate resets it to true for each new activity; the first slice callback then
     * records initialEndSeconds and clears it.
     */
    public static boolean isFirstSeek = true;
    ProgressDialog progressDialog = null;
    EditText startTimeEdit, endTimeEdit;
    ImageButton backButton, convertButton;
    String outputPath;
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d("POPUP", "Touch false");
            return false;
        }
    };
    String leftTimeText = "00";
    String durationText;
    /**
     * Upper bound in whole seconds for the typed start and end values, taken from the right value
     * of the first slice callback after reset.
     */
    int initialEndSeconds;
    int leftMs = 0;  // Left slice progress in milliseconds
    int rightMs = 0; // Right slice progress in milliseconds


    TextView fileNameText;
    TextView toolbarTitle;
    ActionPopupMenu formatPopup;
    LinearLayout formatLayout;
    int selectedFormat;
    TextView markStart, markEnd;
    TextView formatText;
    private TextView leftPointer;
    private TextView rightPointer;

    /**
     * Chosen in the format popup; ExportTask only uses it to pick the -f option, while outputPath
     * keeps its own suffix.
     */
    String outputExtension;
    String secondsText = "0";


    /**
     * Splits milliseconds into h:m:s. Minutes are counted in total and reduced mod 60 for display.
     * Example: 3725000 ms gives hours 1, minutes 62, seconds (3725000-3720000)/1000 = 5, so
     * "01:02:05" when padded and "1:2:05" when not. Seconds are always padded to two digits.
     */
    public static String formatTime(int ms, boolean padded) {

        int hours = ms / (60 * 60 * 1000);
        // Total minutes, not minutes within the hour; the seconds line subtracts this whole
        // amount, and the display uses minutes % 60.
        int minutes = (ms) / (60 * 1000);
        int seconds = (ms - minutes * 60 * 1000) / 1000;
        String result = "";
        if (padded && hours < 10) {
            result += "0";
        }
        result += hours + ":";
        if (padded && minutes % 60 < 10) {
            result += "0";
        }
        result = result + (minutes % 60) + ":";
        if (seconds < 10) {
            result += "0";
        }
        result += seconds;
        return result;
    }


    /**
     * Wires every player callback. The seek bar range and the play button listener are only set in
     * onPrepared, because the duration is unknown before then.
     */
    private void initVideoPlayer() {
        videoView.setVideoPath(videoPath);
        try {
            // Seeks slightly past the start so the first frame is shown; any failure here is
            // ignored.
            videoView.seekTo(200);
        } catch (Exception e) {
        }
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning true marks the error as handled, so no completion callback follows for
                // it.
                Toast.makeText(getApplicationContext(), "Video Player Not Supproting", Toast
                        .LENGTH_SHORT).show();
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoView.pause();
                playButton.setBackgroundResource(R.mipmap.r_play);
                playing = false;

            }
        });
        // Tapping the video only pauses it. The ticker's next message then sees the player
        // stopped, unblocks the slice and clears the marker.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (playing) {
                    videoView.pause();
                    playing = false;
                    playButton.setBackgroundResource(R.mipmap.r_play);

                }
                return true;
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Central sync point: every slice move updates the labels, the tracker,
                // leftMs/rightMs and the second-resolution text fields. Example: left 12500 and
                // right 47900 show as 12 and 47 in the edits.
                sliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.OnSliceChangeListener() {
                    @Override
                    public void onSliceChanged(int leftValue, int rightValue) {
                        Log.e("", "Left " + leftValue);
                        Log.e("", "Right " + rightValue);
                        // When the left thumb is dragged, the player follows it so the frame shows
                        // the new start point.
                        if (sliceSeekBar.getSelectedThumb() == 1) {
                            videoView.seekTo(sliceSeekBar.getLeftProgress());
                        }
                        leftPointer.setText(formatTime(leftValue, true));
                        rightPointer.setText(formatTime(rightValue, true));
                        leftTimeText = formatTime(leftValue, true);
                        sliceTimeTracker.setStartMs(leftValue);
                        durationText = formatTime(rightValue, true);
                        sliceTimeTracker.setEndMs(rightValue);
                        leftMs = leftValue;
                        rightMs = rightValue;
                        // Text updates are wrapped in a try block, so any exception there does not
                        // stop the first-seek bookkeeping below.
                        try {
                            int startSeconds = leftValue / 1000;
                            int endSeconds = rightValue / 1000;
                            startTimeEdit.setText(startSeconds + "");
                            endTimeEdit.setText(endSeconds + "");
                        } catch (Exception e) {
                        }
                        if (isFirstSeek) {
                            initialEndSeconds = rightValue / 1000;
                            isFirstSeek = false;
                        }

                    }
                });
                durationText = formatTime(mp.getDuration(), true);
                // The bar works in milliseconds over the full duration, starting with the whole
                // file selected and allowing both thumbs to meet.
                sliceSeekBar.setMaxValue(mp.getDuration());
                sliceSeekBar.setLeftProgress(0);
                sliceSeekBar.setRightProgress(mp.getDuration());
                sliceSeekBar.setProgressMinDiff(0);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the icon and flag first, then lets togglePlayback act on the real
                        // player state.
                        if (!playing) {
                            playButton.setBackgroundResource(R.mipmap.r_pause);
                            playing = true;
                        } else {
                            screenImage.setVisibility(View.VISIBLE);
                            playButton.setBackgroundResource(R.mipmap.r_play);
                            playing = false;
                        }
                        togglePlayback();

                    }
                });

            }
        });
        // Called right after setVideoPath, before preparation finishes; onPrepared sets
        // durationText again from the prepared player.
        durationText = formatTime(videoView.getDuration(), true);
    }


    /**
     * Pausing unblocks the slice and clears the marker. Starting always restarts from the left
     * thumb, not from where playback stopped, and schedules the first tick.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            sliceSeekBar.setSliceBlocked(false);
            sliceSeekBar.clearPlaybackPosition();
        } else {
            videoView.seekTo(sliceSeekBar.getLeftProgress());
            videoView.start();
            sliceSeekBar.setPlaybackPosition(sliceSeekBar.getLeftProgress());
            progressTicker.scheduleTick();
        }
    }

    /**
     * Chooses a MIME type from the file suffix and falls back to audio/mpeg for anything else.
     * Example: "/x/Audio/song123.mp3" gives title "song123" and audio/mpeg.
     */
    private void addToMediaStore(String path) {
        String mime;
        if (path.endsWith(".m4a")) {
            Log.e("", "Select M4A");
            mime = "audio/mp4a-latm";
        } else if (path.endsWith(".mp3")) {
            Log.e("", "Select MP3");
            mime = "audio/mpeg";
        } else if (path.endsWith(".aac")) {
            Log.e("", "Select AAC");
            mime = "audio/aac";
        } else if (path.endsWith(".ogg")) {
            Log.e("", "Select OGG");
            mime = "audio/ogg";
        } else {
            mime = "audio/mpeg";
        }
        String filename = path.substring(path.lastIndexOf("/") + 1);
        // Needs a dot in the file name; lastIndexOf returns -1 otherwise and substring would
        // throw.
        String filename_without_ext = filename.substring(0, filename.lastIndexOf("."));
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Audio.Media.TITLE, filename_without_ext);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        // Registers the file as a ringtone only, with the notification, alarm and music flags
        // cleared.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // Replace any existing entry for this path
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
        // Removes any row already pointing at this path before inserting, so repeated exports of
        // one path leave a single entry.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        getApplicationContext().getContentResolver().insert(uri, values);
        Log.e("", "===== ** new uri ====" + uri);

    }

    /**
     * Decodes the image twice. The bounds-only pass fills options.outWidth/outHeight without
     * allocating pixels, and the second pass loads the pixels. EXIF orientation 90/180/270 becomes
     * a rotation about the bitmap centre applied by createBitmap with filtering.
     */
    public Bitmap loadRotatedBitmap(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // the decoder will return null (no bitmap)
        BitmapFactory.decodeFile(file, options);
        // this will load the bitmap into memory
        Bitmap bitmap = BitmapFactory.decodeFile(file, new BitmapFactory.Options());
        // get EXIF so can get the image rotation
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        // A missing orientation tag is treated as normal, so rotationAngle stays 0 and the copy
        // keeps the original orientation.
        int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        int rotationAngle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)rotationAngle = 90;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180)rotationAngle = 180;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270)rotationAngle = 270;
        Matrix matrix = new Matrix();
        matrix.setRotate(rotationAngle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        // Uses the bounds from the first decode as the crop size; with the default options these
        // match the full decode.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        return rotatedBitmap;
    }

    /**
     * Reads the DATA column from the first row the content URI returns. The managed cursor is tied
     * to the activity lifecycle.
     */
    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Finds audio rows whose path contains music_path, newest id first, and shows the first
     * match's album art URI in the screen image.
     */
    public void loadAlbumArt(Context context, String music_path) {

        Cursor cur = managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,},
                MediaStore.Audio.Media.DATA + "  like ?",
                new String[]{"%" + music_path + "%"},
                " " + MediaStore.Audio.Media._ID + " DESC");
        Log.e("", "count" + cur.getCount());
        // With no match, screenImage keeps whatever it already showed.
        if (cur.moveToFirst()) {
            Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    AudioUriBuilder.getIdSegment(cur));
            cur
                    .getString(cur
                            .getColumnIndex(MediaStore.Audio.Media.DATA));

            Long albumId = cur
                    .getLong(cur
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            Log.e("", "Bitmap" + extras);
            Uri sArtworkUri = Uri
                    .parse("content://media/external/audio/albumart");

            // Album art is addressed by appending the album id to the albumart content URI.
            Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

            screenImage.setImageURI(albumArtUri);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result with data is treated as a picked image, whatever the request code; the path
        // is resolved, rotated and shown as the cover.
        if (data != null) {

            Uri fileuri = data.getData();
            Log.e("", "File Path :" + fileuri);
            String realImagePath = getRealPathFromUri(fileuri);
            Log.e("", "Final Image Path :" + realImagePath);
            AppState.selectedImagePath = getRealPathFromUri(fileuri);
            Bitmap bitmap = loadRotatedBitmap(AppState.selectedImagePath);
            coverImage.setImageBitmap(bitmap);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_audioconvert);
        FormatItem f = new FormatItem(1, "MP3", null);
        // Resets the static first-seek flag so this activity records its own initialEndSeconds.
        isFirstSeek = true;

        formatPopup = new ActionPopupMenu(this, LinearLayout.VERTICAL);
        formatPopup.addActionItem(f);

        extras = getIntent().getExtras();
        // Matches the single MP3 item added to the popup and the ".mp3" extension set below.
        selectedFormat = 1;
        if (extras != null) {
            videoPath = extras.getString("videopath");
            Log.e("", "=== videopath" + videoPath);
            sliceTimeTracker.setName(videoPath);

        }

        sliceSeekBar = (VideoSliceSeekBar) findViewById(R.id.seek_bar);
        videoView = (VideoView) findViewById(R.id.videoView);
        screenImage = (ImageView) findViewById(R.id.ivScreen);

        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        playButton = (ImageButton) findViewById(R.id.btnPlayVideo);
        leftPointer = (TextView) findViewById(R.id.left_pointer);
        rightPointer = (TextView) findViewById(R.id.right_pointer);

        // The path must have come in through the extras; these lines are evaluated before any null
        // check on videoPath.
        String result = videoPath.substring(videoPath.lastIndexOf("/") + 1);
        result.substring(0, result.lastIndexOf("."));
        formatLayout = (LinearLayout) findViewById(R.id.rev_format);
        fileNameText = (TextView) findViewById(R.id.txt_filename);

        File file = new File(videoPath);
        fileNameText.setText(file.getName());

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        markStart = (TextView) findViewById(R.id.mark_start);
        markEnd = (TextView) findViewById(R.id.mark_end);
        formatText = (TextView) findViewById(R.id.txt_selectformat);
        formatText.setText("MP3");
        // Must run after the seek bar, player, play button and pointer views are found, since its
        // listeners use them.
        initVideoPlayer();
        outputExtension = ".mp3";
        convertButton = (ImageButton) findViewById(R.id.btn_convert);
        // Pauses any playback before exporting, so the player state matches the icon when the
        // activity is left.
        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playButton.setBackgroundResource(R.mipmap.r_play);
                    playing = false;

                }
                try {
                    String result = videoPath.substring(videoPath.lastIndexOf("/") + 1);
                    String filename_without_ext = result.substring(0, result.lastIndexOf("."));
                    // Builds the output name from the source name plus the current millisecond
                    // time, so repeated exports do not collide. Example: "/sdcard/Movies/clip.mp4"
                    // becomes ".../Audio/clip<millis>.aac" under the app folder.
                    outputPath = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.folder_name) + "/Audio/" + filename_without_ext + System.currentTimeMillis() + ".aac";
                    Log.e("", "Output File" + outputPath);
                    Log.e("", "Output Format" + outputExtension);
                } catch (Exception e) {
                }

                // Runs with whatever outputPath holds after the block above, including an earlier
                // value if that block threw.
                new ExportTask().execute();
            }
        });

        try {
            // Album art lookup failures are ignored so the screen still opens.
            loadAlbumArt(getApplicationContext(), videoPath);
        } catch (Exception e) {
        }


        formatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                formatPopup.show(view);


            }
        });
        // Maps popup item ids 1 to 9 to an extension and label; ids outside that range leave the
        // current choice unchanged.
        formatPopup.setActionListener(new ActionPopupMenu.ActionListener() {
            @Override
            public void onActionClick(ActionPopupMenu actionPopupMenu, int pos, int itemId) {
                formatPopup.setSelected(pos);

                if (itemId == 1) {
                    outputExtension = ".mp3";
                    formatText.setText("MP3");
                } else if (itemId == 2) {
                    outputExtension = ".wav";
                    formatText.setText("WAV");
                } else if (itemId == 3) {
                    outputExtension = ".flac";
                    formatText.setText("FLAC");
                } else if (itemId == 4) {
                    outputExtension = ".aac";
                    formatText.setText("AAC");
                } else if (itemId == 5) {
                    outputExtension = ".m4a";
                    formatText.setText("M4A");
                } else if (itemId == 6) {
                    outputExtension = ".wma";
                    formatText.setText("WMA");
                } else if (itemId == 7) {
                    outputExtension = ".opus";
                    formatText.setText("OPUS");
                } else if (itemId == 8) {
                    outputExtension = ".aiff";
                    formatText.setText("AIFF");
                } else if (itemId == 9) {
                    outputExtension = ".ogg";
                    formatText.setText("OGG");
                }
            }
        });
        startTimeEdit = (EditText) findViewById(R.id.starttext);
        endTimeEdit = (EditText) findViewById(R.id.endtext);
        // On Done, the typed start in seconds is checked. Empty input or a value at or past
        // initialEndSeconds restores the field from the left thumb and shows a dialog. Otherwise
        // the thumb moves, and the slice listener then syncs the rest.
        startTimeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.e("", "Ending Time" + initialEndSeconds);
                    if (startTimeEdit.getText().toString().trim().isEmpty()) {
                        int progress_start = sliceSeekBar.getLeftProgress() / 1000;
                        startTimeEdit.setText(progress_start + "");
                        new AlertDialog.Builder(ConvertedAudioConvert.this)
                                .setMessage("Enter the Start Time !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        // Parses the raw text without trimming, unlike the empty check above.
                        int userselect = Integer.parseInt(startTimeEdit.getText().toString());
                        if (userselect >= initialEndSeconds) {
                            int progress_start = sliceSeekBar.getLeftProgress() / 1000;
                            startTimeEdit.setText(progress_start + "");
                            new AlertDialog.Builder(ConvertedAudioConvert.this)
                                    .setMessage("Sorry .....")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {

                            // Entering 5 puts the left edge at 5000 ms.
                            int progress_start = userselect * 1000;
                            Log.e("", "===User input" + progress_start);
                            sliceSeekBar.setLeftProgress(progress_start);
                        }
                    }
                    // The keyboard is hidden on every Done path, valid or rejected.
                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        // Same flow for the end time, but it rejects 0 and anything above initialEndSeconds; a
        // value equal to the bound is accepted. Example: with a 60 s bound, 60 moves the right
        // thumb to 60000 ms.
        endTimeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (endTimeEdit.getText().toString().trim().isEmpty()) {
                        int progress_end = sliceSeekBar.getRightProgress() / 1000;
                        endTimeEdit.setText(progress_end + "");
                        new AlertDialog.Builder(ConvertedAudioConvert.this)
                                .setMessage("Enter the End Time !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    } else {
                        int userselect = Integer.parseInt(endTimeEdit.getText().toString());
                        if (userselect == 0) {
                            int progress_end = sliceSeekBar.getRightProgress() / 1000;
                            endTimeEdit.setText(progress_end + "");
                            new AlertDialog.Builder(ConvertedAudioConvert.this)
                                    .setMessage("Sorry .....")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (userselect > initialEndSeconds) {
                            int progress_end = sliceSeekBar.getRightProgress() / 1000;
                            endTimeEdit.setText(progress_end + "");
                            new AlertDialog.Builder(ConvertedAudioConvert.this)
                                    .setMessage("Sorry .....")
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            Log.e("", "select " + userselect);
                            endTimeEdit.setText(userselect + "");
                            int progress_end = userselect * 1000;
                            sliceSeekBar.setRightProgress(progress_end);
                        }
                    }

                    InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


    }

    /**
     * Opens the gallery only if some activity can handle the pick intent; the result returns
     * through onActivityResult.
     */
    public void onPickPhoto(View view) {
        // Open an image picker
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (galleryIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(galleryIntent, 1046);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Drives the playback marker on the main thread. scheduleTick queues one message at a time,
     * and handleMessage clears the flag, moves the marker, then either reposts after 50 ms or
     * stops at the right edge.
     */
    private class PlaybackTicker extends Handler {
        private boolean scheduled = false;

        private Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                scheduleTick();
            }
        };

        private void scheduleTick() {
            // The flag makes repeated scheduleTick calls while a message is pending do nothing.
            if (!scheduled) {
                scheduled = true;
                sendEmptyMessage(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {

            // Cleared first, so the reposted runnable can schedule the next tick.
            scheduled = false;

            sliceSeekBar.setPlaybackPosition(videoView.getCurrentPosition());

            // Keeps ticking only while the player runs and is left of the right thumb. Example:
            // right at 47900 ms and position 47950 ends the loop and pauses.
            if (videoView.isPlaying() && videoView.getCurrentPosition() < sliceSeekBar
                    .getRightProgress()) {
                postDelayed(tickRunnable, 50);
            } else {

                if (videoView.isPlaying()) {
                    videoView.pause();
                    playing = false;
                    playButton.setBackgroundResource(R.mipmap.r_play);
                }
                sliceSeekBar.setSliceBlocked(false);
                sliceSeekBar.clearPlaybackPosition();
            }
        }
    }

    /**
     * Shows a non-cancelable progress dialog, runs the command off the main thread, and finishes
     * on the main thread.
     */
    class ExportTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(ConvertedAudioConvert.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return exportInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onExportFinished(success);
        }

        /**
         * Times go to the command in whole seconds, and -t is a duration, not an end time.
         * Example: leftMs 12500 and rightMs 47900 give -ss 12 and -t 47-12 = 35. The opus, aiff
         * and ogg choices set an output format, and every other choice copies the audio codec
         * unchanged.
         */
        protected Boolean exportInBackground(Void... params) {
            String start = "" + leftMs / 1000;
            String end = "" + (rightMs / 1000 - leftMs / 1000);
            String[] complexCommand;
            if (outputExtension.equalsIgnoreCase(".opus")) {
                complexCommand = new String[]{"ffmpeg", "-y", "-i", videoPath, "-f", "wav", "-strict", "experimental", "-ss", start, "-t", end, outputPath};
            } else if (outputExtension.equalsIgnoreCase(".aiff")) {
                complexCommand = new String[]{"ffmpeg", "-y", "-i", videoPath, "-f", "aiff", "-strict", "experimental", "-ss", start, "-t", end, outputPath};
            } else if (outputExtension.equalsIgnoreCase(".ogg")) {
                complexCommand = new String[]{"ffmpeg", "-y", "-i", videoPath, "-f", "ogg", "-strict", "experimental", "-ss", start, "-t", end, outputPath};
            } else {
                complexCommand = new String[]{"ffmpeg", "-y", "-i", videoPath, "-acodec", "copy", "-strict", "experimental", "-ss", start, "-t", end, outputPath};
            }


            for (int i = 0; i < complexCommand.length; i++) {
                Log.e("", "" + complexCommand[i]);
            }
            // Only an exit value of 0 counts as success.
            return VideoaudioConvert.export(complexCommand) == 0;
        }

        /**
         * On success, renames the exported file in the Audio folder to the same base name with
         * ".mp3", but only if the folder and file exist, and points outputPath at the new name. It
         * then announces the file to the media scanner and MediaStore and opens the player with
         * it.
         */
        protected void onExportFinished(Boolean success) {
            progressDialog.dismiss();
            if (!success) {
                Toast.makeText(getApplicationContext(), "Conversion failed", Toast.LENGTH_SHORT).show();
                return;
            }
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.folder_name) + "/Audio/");
            String result = outputPath.substring(outputPath.lastIndexOf("/") + 1);
            String filename_without_ext = result.substring(0, result.lastIndexOf("."));
            if (dir.exists()) {
                File from = new File(dir, result);
                File to = new File(dir, filename_without_ext + ".mp3");
                if (from.exists())
                    from.renameTo(to);
                // outputPath is switched to the ".mp3" name whenever the folder exists, even if
                // the source file was not found to rename.
                outputPath = to.getPath();

            }

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(outputPath)));
            sendBroadcast(intent);
            addToMediaStore(outputPath);
            // Uses a single-file scan on KitKat and later, and a mount broadcast on older
            // versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File f = new File(outputPath);
                Uri contentUri = Uri.fromFile(f);
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(new File(outputPath))));
            }
            Intent playIntent = new Intent(ConvertedAudioConvert.this, AudioViewPlay.class);
            Bundle bundle = new Bundle();
            // The player receives the final path as "song" and a mode value of 1 as "way".
            bundle.putString("song", outputPath);
            bundle.putInt("way", 1);
            playIntent.putExtras(bundle);
            startActivity(playIntent);
            finish();
            // Ends the whole process right after the player activity is started.
            System.exit(0);
        }
    }
}
