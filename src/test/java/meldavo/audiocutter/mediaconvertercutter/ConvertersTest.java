/*
 * Drives the video converter, the audio cutter, the dots progress view and VideoSliceSeekBar under
 * Robolectric. Each test starts from the media store that TestMedia registers and makes a clip on
 * external storage. The player is faked as prepared with a 5000 or 2000 ms duration, so the time
 * fields and slice bar have a range. Export tests click convert, poll until a next activity or a
 * toast appears, then check the output with the ffprobe tool and look up its media-store row.
 * Helpers type text and press Done, read the format popup's rows, and send single-point touches.
 */
package meldavo.audiocutter.mediaconvertercutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import meldavo.app.allmodel.VideoSliceSeekBar;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    /**
     * Runs before each test, so each starts from a registered media store.
     */
    @Before
    public void setUp() {
        TestMedia.registerMediaStore();
    }

    /** Job 1 and 3: the video converter's name, formats, time fields and their dialogs, also in a second opening of another format. */
    @Test
    public void videoConverterTakesTypedTimes() throws Exception {
        File clip = TestMedia.makeClip("Movies/clip.mp4", 5);
        VideoaudioConvert a = openVideo(clip);
        assertEquals("clip.mp4", a.txt_filename.getText().toString());
        assertEquals(Arrays.asList("AVI", "MPG", "MOV", "MPEG", "FLV", "WMV", "MKV"), formats(a));
        assertEquals("0", a.et_startTime.getText().toString());
        assertEquals("5", a.et_endTime.getText().toString());

        // Times are typed in seconds, and the bar holds milliseconds: 3 becomes 3000.
        type(a.et_endTime, "3");
        assertEquals(3000, a.seekBar.getRightProgress());
        assertEquals("3", a.et_endTime.getText().toString());
        // An empty end field brings a dialog and puts back the last accepted value, 3.
        type(a.et_endTime, "");
        assertDialog("Enter the End Time !", "3", a.et_endTime);
        // An end of 0 is refused; a start of 7, past the end of 3, is refused and the field goes
        // back to 0 with the left thumb unmoved.
        type(a.et_endTime, "0");
        assertDialog("Invalid End Time .", "3", a.et_endTime);
        type(a.et_startTime, "7");
        assertDialog("Invalid Start Time .", "0", a.et_startTime);
        assertEquals(0, a.seekBar.getLeftProgress());
        type(a.et_startTime, "1");
        assertEquals(1000, a.seekBar.getLeftProgress());
        assertEquals("1", a.et_startTime.getText().toString());

        // For the .mp4 source, MP4 is left out of the list. For this .3gp source, MP4 is listed
        // first and shown as chosen.
        VideoaudioConvert b = openVideo(TestMedia.makeClip("Movies/clip.3gp", 5));
        assertEquals("MP4", b.txt_selectformat.getText().toString());
        assertEquals(Arrays.asList("MP4", "AVI", "MPG", "MOV", "MPEG", "FLV", "WMV", "MKV"), formats(b));
        type(b.et_endTime, "2");
        assertEquals(2000, b.seekBar.getRightProgress());
        assertEquals("2", b.et_endTime.getText().toString());
    }

    /** Job 2: MKV export of the slice, registered in the media store, then the player opens on it. */
    @Test
    public void videoConverterWritesTrimmedMkv() throws Exception {
        File clip = TestMedia.makeClip("Movies/clip.mp4", 5);
        // The output folder is made in advance; the export writes into it.
        new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Video").mkdirs();
        VideoaudioConvert a = openVideo(clip);
        type(a.et_endTime, "2");
        assertEquals(2000, a.seekBar.getRightProgress());
        // Opens the format popup. Row 6 is MKV in the order checked in the first test.
        a.rev_format.performClick();
        ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(6).performClick();

        // The next screen's "song" extra holds the output path.
        Intent next = export(a, a.btnconvert);
        assertEquals(ConvertedVideoViewPlay.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("song"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Video"),
                out.getParentFile());
        assertTrue(out.getName().endsWith(".mkv"));
        // ffprobe prints one codec_type per stream line, so this means exactly a video stream then
        // an audio stream.
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        // Duration must be within half a second of the 2 s slice.
        assertEquals(2.0, Double.parseDouble(probe(out, "format=duration")), 0.5);
        // -1 means no audio row; the file is registered only as video, with its real length as
        // size.
        assertEquals(-1, size(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, out));
        assertEquals(out.length(), size(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, out));
    }

    /** Job 4: the audio cutter cuts the m4a over its slice and opens the audio player on the result. */
    @Test
    public void audioCutterWritesSlice() throws Exception {
        File song = TestMedia.makeClip("Music/song.m4a", 5);
        new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Audio").mkdirs();
        ConvertedAudioConvert a = Robolectric.buildActivity(ConvertedAudioConvert.class,
                new Intent().putExtra("videopath", song.getPath())).setup().get();
        // Faked duration of 5000 ms gives the slice bar its range.
        TestMedia.prepared(a.videoView, song.getPath(), 5000);
        type(a.endTimeEdit, "2");
        assertEquals(2000, a.sliceSeekBar.getRightProgress());

        Intent next = export(a, a.convertButton);
        assertEquals(AudioViewPlay.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("song"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Audio"),
                out.getParentFile());
        // The name ends in .mp3 while the probe below expects an AAC stream.
        assertTrue(out.getName().endsWith(".mp3"));
        assertEquals("aac", probe(out, "stream=codec_name"));
        assertEquals(2.0, Double.parseDouble(probe(out, "format=duration")), 0.5);
        assertEquals(out.length(), size(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, out));
    }

    /** Job 2 and 4: when ffmpeg fails (PCM audio copied into MP4 or AAC), both converters say so and stay, with nothing registered or opened. */
    @Test
    public void failedExportsAreReported() throws Exception {
        File clip = TestMedia.makeClip("Movies/pcm.mkv", 2);
        new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Video").mkdirs();
        VideoaudioConvert a = openVideo(clip);
        // Export must fail, with a toast, no next screen, no finish and no media-store row.
        assertFailed(a, a.btnconvert, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        File song = TestMedia.makeClip("Music/pcm.wav", 2);
        new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Audio").mkdirs();
        ConvertedAudioConvert b = Robolectric.buildActivity(ConvertedAudioConvert.class,
                new Intent().putExtra("videopath", song.getPath())).setup().get();
        TestMedia.prepared(b.videoView, song.getPath(), 2000);
        assertFailed(b, b.convertButton, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    /** The dots animation stops posting once the view leaves its window. */
    @Test
    public void dotsStopWhenDetached() {
        // A bare Activity hosts the view, so only the dots view posts work.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(new DotsProgressBar(host));
        // Lets the animation start posting while attached.
        TestMedia.idle();
        // Replacing the content detaches the dots view.
        host.setContentView(new View(host));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofSeconds(1));
        // ZERO means nothing is left scheduled on the main looper.
        assertEquals(Duration.ZERO, looper.getNextScheduledTaskTime());
    }

    /** Rules of the slice bar: clamped bounds, min diff, listener calls, dragging and blocking. */
    @Test
    public void sliceSeekBarKeepsBoundsAndDrags() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        List<String> heard = new ArrayList<>();
        // Each callback is recorded as "left-right" to check order and values.
        bar.setSeekBarChangeListener((left, right) -> heard.add(left + "-" + right));
        bar.setMaxValue(10000);
        bar.setProgressMinDiff(1000);
        bar.setLeftProgress(9500);
        bar.setLeftProgress(-5);
        bar.setRightProgress(20000);
        bar.setRightProgress(500);
        // setMaxValue gives 0-10000, 9500 is held to 9000, -5 to 0, 20000 to 10000 (reported
        // though unchanged), and 500 is raised to 1000 by the gap.
        assertEquals(Arrays.asList("0-10000", "9000-10000", "0-10000", "0-10000", "0-1000"), heard);

        // Puts right back at the end, so the thumbs sit at both ends before dragging.
        bar.setRightProgress(10000);
        // Width is exactly 1000, and the height comes from the bar's onMeasure.
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        // The left thumb sits at x equal to the radius and the right one at 1000 minus it, so x 12
        // is nearer the left.
        touch(bar, MotionEvent.ACTION_DOWN, 12);
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        assertEquals(1, bar.getSelectedThumb());
        // The track runs from r to 1000 - r, so x 500 is its middle for any radius r, giving 5000.
        assertEquals(5000, bar.getLeftProgress());
        touch(bar, MotionEvent.ACTION_UP, 500);
        assertEquals(0, bar.getSelectedThumb());

        bar.setSliceBlocked(true);
        // The non-short-circuit & sends both touches, and both must return false.
        assertTrue(!touch(bar, MotionEvent.ACTION_DOWN, 500) & !touch(bar, MotionEvent.ACTION_MOVE, 100));
        assertEquals(5000, bar.getLeftProgress());
    }

    /**
     * The faked duration is always 5000 ms, whatever clip is opened.
     */
    private static VideoaudioConvert openVideo(File clip) throws Exception {
        VideoaudioConvert a = Robolectric.buildActivity(VideoaudioConvert.class,
                new Intent().putExtra("videopath", clip.getPath())).setup().get();
        TestMedia.prepared(a.videoView, clip.getPath(), 5000);
        return a;
    }

    /**
     * The latest popup's content is the ActionPopupMenu row layout, one TextView per format.
     */
    private static List<String> formats(VideoaudioConvert a) {
        a.rev_format.performClick();
        LinearLayout rows = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        List<String> formats = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            formats.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        return formats;
    }

    /**
     * Pressing Done after setText makes the activity handle the field as after a keyboard Done.
     */
    private static void type(TextView field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Checks the newest dialog's message and the restored field text, then dismisses the dialog so
     * it does not stay open.
     */
    private static void assertDialog(String message, String reset, TextView field) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(reset, field.getText().toString());
        dialog.dismiss();
    }

    private static boolean touch(View view, int action, float x) {
        // Arguments are down time, event time, action, x, y and meta state. The bar reads only x,
        // and the return value is whether the view consumed the event.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        return view.onTouchEvent(event);
    }

    private static Intent export(Activity activity, View convert) {
        // The wait runs inside TestMedia.exits, whose result must be true here and false in
        // assertFailed.
        convert.performClick();
        assertTrue(TestMedia.exits(() -> awaitExport(activity)));
        // Runs work posted after the export, so the started activity can be read.
        TestMedia.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertFailed(Activity activity, View convert, Uri table) {
        // Clears earlier toasts so an old one neither ends the poll early nor is the one checked.
        ShadowToast.reset();
        convert.performClick();
        assertFalse(TestMedia.exits(() -> awaitExport(activity)));
        assertEquals("Conversion failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // No row in the table may have a path containing the output folder name.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table, null,
                "_data like ?", new String[]{"%VideoAudioConverter%"}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /** Waits until the export has opened the next screen or shown a toast. */
    private static void awaitExport(Activity activity) {
        // At most 200 rounds of 100 ms, about 20 s in all. The poll stops at the first started
        // activity or any toast.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null
                && ShadowToast.getLatestToast() == null; i++) {
            TestMedia.idle();
            LockSupport.parkNanos(100_000_000L);
        }
    }

    private static String probe(File file, String entries) throws Exception {
        // csv=p=0 prints bare values, one line per stream or entry. Error output is merged, so a
        // failure message would be returned as text.
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getPath()).redirectErrorStream(true).start();
        try (Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A")) {
            // The \A delimiter reads the whole output as one token; no output gives an empty
            // string.
            return scanner.hasNext() ? scanner.next().trim() : "";
        }
    }

    private static long size(Uri table, File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns.SIZE}, "_data=?", new String[]{file.getPath()}, null)) {
            // -1 when no row has this exact path.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
