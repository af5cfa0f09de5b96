package meldavo.audiocutter.mediaconvertercutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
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

import meldavo.app.allmodel.VideoSliceSeekBar;

@RunWith(RobolectricTestRunner.class)
public class ConvertersTest {

    @Before
    public void setUp() {
        TestMedia.registerMediaStore();
    }

    /** Job 1 and 3: the video converter's name, formats, time fields and their dialogs, also in a second opening. */
    @Test
    public void videoConverterTakesTypedTimes() throws Exception {
        File clip = TestMedia.makeClip("Movies/clip.mp4", 5);
        VideoaudioConvert a = openVideo(clip);
        assertEquals("clip.mp4", a.txt_filename.getText().toString());
        a.rev_format.performClick();
        LinearLayout rows = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        List<String> formats = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            formats.add(((TextView) rows.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("AVI", "MPG", "MOV", "MPEG", "FLV", "WMV", "MKV"), formats);
        assertEquals("0", a.et_startTime.getText().toString());
        assertEquals("5", a.et_endTime.getText().toString());

        type(a.et_endTime, "3");
        assertEquals(4000, a.seekBar.getRightProgress());
        assertEquals("4", a.et_endTime.getText().toString());
        type(a.et_endTime, "");
        assertDialog("Enter the End Time !", "4", a.et_endTime);
        type(a.et_endTime, "0");
        assertDialog("Invalid End Time .", "4", a.et_endTime);
        type(a.et_startTime, "7");
        assertDialog("Invalid Start Time .", "0", a.et_startTime);
        assertEquals(0, a.seekBar.getLeftProgress());

        VideoaudioConvert b = openVideo(clip);
        type(b.et_endTime, "2");
        assertEquals(3000, b.seekBar.getRightProgress());
        assertEquals("3", b.et_endTime.getText().toString());
    }

    /** Job 2: MKV export of the slice, registered in the media store, then the player opens on it. */
    @Test
    public void videoConverterWritesTrimmedMkv() throws Exception {
        File clip = TestMedia.makeClip("Movies/clip.mp4", 5);
        new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Video").mkdirs();
        VideoaudioConvert a = openVideo(clip);
        type(a.et_endTime, "2");
        assertEquals(3000, a.seekBar.getRightProgress());
        a.rev_format.performClick();
        ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(6).performClick();

        Intent next = export(a, a.btnconvert);
        assertEquals(ConvertedVideoViewPlay.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("song"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Video"),
                out.getParentFile());
        assertTrue(out.getName().endsWith(".mkv"));
        assertEquals("video\naudio", probe(out, "stream=codec_type"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.5);
        assertEquals(out.length(), size(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, out));
        assertEquals(out.length(), size(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, out));
    }

    /** Job 4: the audio cutter cuts the m4a over its slice and opens the audio player on the result. */
    @Test
    public void audioCutterWritesSlice() throws Exception {
        File song = TestMedia.makeClip("Music/song.m4a", 5);
        new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Audio").mkdirs();
        ConvertedAudioConvert a = Robolectric.buildActivity(ConvertedAudioConvert.class,
                new Intent().putExtra("videopath", song.getPath())).setup().get();
        TestMedia.prepared(a.videoView, song.getPath(), 5000);
        type(a.endTimeEdit, "2");
        assertEquals(3000, a.sliceSeekBar.getRightProgress());

        Intent next = export(a, a.convertButton);
        assertEquals(AudioViewPlay.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("song"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "VideoAudioConverter/Audio"),
                out.getParentFile());
        assertTrue(out.getName().endsWith(".mp3"));
        assertEquals("aac", probe(out, "stream=codec_name"));
        assertEquals(3.0, Double.parseDouble(probe(out, "format=duration")), 0.5);
        assertEquals(out.length(), size(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, out));
    }

    /** Rules of the slice bar: clamped bounds, min diff, listener calls, dragging and blocking. */
    @Test
    public void sliceSeekBarKeepsBoundsAndDrags() {
        VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
        List<String> heard = new ArrayList<>();
        bar.setSeekBarChangeListener((left, right) -> heard.add(left + "-" + right));
        bar.setMaxValue(10000);
        bar.setProgressMinDiff(1000);
        bar.setLeftProgress(9500);
        bar.setLeftProgress(-5);
        bar.setRightProgress(20000);
        bar.setRightProgress(500);
        assertEquals(Arrays.asList("0-10000", "9000-10000", "0-10000", "0-10000", "0-1000"), heard);

        bar.setRightProgress(10000);
        bar.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 1000, bar.getMeasuredHeight());
        touch(bar, MotionEvent.ACTION_DOWN, 12);
        touch(bar, MotionEvent.ACTION_MOVE, 500);
        assertEquals(1, bar.getSelectedThumb());
        assertEquals(5000, bar.getLeftProgress());
        touch(bar, MotionEvent.ACTION_UP, 500);
        assertEquals(0, bar.getSelectedThumb());

        bar.setSliceBlocked(true);
        assertTrue(!touch(bar, MotionEvent.ACTION_DOWN, 500) & !touch(bar, MotionEvent.ACTION_MOVE, 100));
        assertEquals(5000, bar.getLeftProgress());
    }

    private static VideoaudioConvert openVideo(File clip) throws Exception {
        VideoaudioConvert a = Robolectric.buildActivity(VideoaudioConvert.class,
                new Intent().putExtra("videopath", clip.getPath())).setup().get();
        TestMedia.prepared(a.videoView, clip.getPath(), 5000);
        return a;
    }

    private static void type(TextView field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static void assertDialog(String message, String reset, TextView field) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        assertEquals(reset, field.getText().toString());
        dialog.dismiss();
    }

    private static boolean touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        return view.onTouchEvent(event);
    }

    private static Intent export(Activity activity, View convert) {
        convert.performClick();
        assertTrue(TestMedia.exits(() -> {
            for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
                TestMedia.idle();
                LockSupport.parkNanos(100_000_000L);
            }
        }));
        TestMedia.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String probe(File file, String entries) throws Exception {
        Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0",
                file.getPath()).redirectErrorStream(true).start();
        try (Scanner scanner = new Scanner(process.getInputStream()).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next().trim() : "";
        }
    }

    private static long size(Uri table, File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(table,
                new String[]{MediaStore.MediaColumns.SIZE}, "_data=?", new String[]{file.getPath()}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
