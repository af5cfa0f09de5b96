/*
 * Drives the launcher and the home activity under Robolectric and checks what the user sees and
 * which screen each control starts. Every test builds fresh activities through home() or
 * homeWithFiles(). homeWithFiles first writes four five-second clips, one video and one audio
 * inside the VideoAudioConverter folder and one of each outside it, and scans them, so the lists
 * see them when the home is created. The fields video and audio are set only by homeWithFiles and
 * are read by the tests after it. The popup and delete helpers open a row's popup and pick an item
 * by its position, and started takes the next started intent and checks its target class.
 */
package meldavo.audiocutter.mediaconvertercutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import meldavo.videocon.officehive.fragemnt.AudioListFragment;
import meldavo.videocon.officehive.fragemnt.SlidingTabLayout;
import meldavo.videocon.officehive.fragemnt.VideoListFragment;

/** The start and the home screen: tabs, lists, row popups, add button, menu and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set only by homeWithFiles; these stay null in tests that build the home through home()
     * alone.
     */
    private File video;
    private File audio;

    /**
     * Runs before every test, so each one starts with TestMedia.registerMediaStore applied.
     */
    @Before
    public void setUp() {
        TestMedia.registerMediaStore();
    }

    /** Start: the splash opens the home after 6 s, whose two tabs switch the pager. */
    @Test
    public void startShowsHomeWithTabs() {
        // Uptime is read before the launcher is built and the idle step is measured from it. If
        // setup took 40 ms, idleFor gets 5959 ms, so the clock stops 1 ms short of 6000 ms after
        // start whatever setup cost.
        long start = SystemClock.uptimeMillis();
        ConverterLuncher splash = Robolectric.buildActivity(ConverterLuncher.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 5999 - SystemClock.uptimeMillis()));
        // At 5999 ms nothing has started yet, and the next 1 ms step reaches 6000 ms. Together
        // these pin the delay to 6 s, not merely to some time under it.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = started(splash, AndroidHomeConverter.class);
        assertTrue(splash.isFinishing());

        AndroidHomeConverter home = Robolectric.buildActivity(AndroidHomeConverter.class, next).setup().get();
        // The tab strip's first child holds one TextView per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals("Video", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Audio", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(1, home.pager.getCurrentItem());
    }

    /** Home lists: only the app's converted files, with duration and size; a row tap plays it. */
    @Test
    public void listsShowConvertedFilesAndRowOpensPlayer() throws Exception {
        // Only the two clips inside the app folder may appear. Each adapter must hold exactly one
        // row, so the Movies and Music clips are left out.
        AndroidHomeConverter home = homeWithFiles();
        // The adapters are static fields on the fragment classes and are read straight from there.
        checkRow(VideoListFragment.adapter, video);
        checkRow(AudioListFragment.adapter, audio);

        // Rows are built with a null parent. The tap target is ll_background, and each player gets
        // the file path in the extra "song".
        VideoListFragment.adapter.getView(0, null, null).findViewById(R.id.ll_background).performClick();
        assertEquals(video.getPath(), started(home, ConvertedVideoViewPlay.class).getStringExtra("song"));
        AudioListFragment.adapter.getView(0, null, null).findViewById(R.id.ll_background).performClick();
        assertEquals(audio.getPath(), started(home, AudioViewPlay.class).getStringExtra("song"));
    }

    /** Row popups: Edit, Share and Delete act on the row's own kind (the crossed-popups slip). */
    @Test
    public void rowPopupActions() throws Exception {
        AndroidHomeConverter home = homeWithFiles();
        Uri videoUri = TestMedia.mediaUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        Uri audioUri = TestMedia.mediaUri(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audio);

        // Position 0 is Edit. It sends each kind to its own converter, with the path in the extra
        // "videopath".
        popup(VideoListFragment.adapter, 0);
        assertEquals(video.getPath(), started(home, VideoaudioConvert.class).getStringExtra("videopath"));
        popup(AudioListFragment.adapter, 0);
        assertEquals(audio.getPath(), started(home, ConvertedAudioConvert.class).getStringExtra("videopath"));

        // Position 2 is Share. The chooser's EXTRA_STREAM must be the item Uri from the matching
        // table: the video table for the video row and the audio table for the audio row.
        popup(VideoListFragment.adapter, 2);
        assertEquals(videoUri, TestMedia.chosen(home).getParcelableExtra(Intent.EXTRA_STREAM));
        popup(AudioListFragment.adapter, 2);
        assertEquals(audioUri, TestMedia.chosen(home).getParcelableExtra(Intent.EXTRA_STREAM));

        // Negative leaves the file, its store row and its list row all in place.
        delete(VideoListFragment.adapter, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertEquals(1, rows(videoUri));
        assertEquals(1, VideoListFragment.adapter.getCount());

        // Positive removes the file, its store row and its list entry, and the audio list keeps
        // its single row.
        delete(VideoListFragment.adapter, AlertDialog.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals(0, rows(videoUri));
        assertEquals(0, VideoListFragment.adapter.getCount());
        assertEquals(1, AudioListFragment.adapter.getCount());

        delete(AudioListFragment.adapter, AlertDialog.BUTTON_POSITIVE);
        assertFalse(audio.exists());
        assertEquals(0, rows(audioUri));
        assertEquals(0, AudioListFragment.adapter.getCount());
    }

    /** The add button picks by tab; the menu opens settings, the store page and an app share. */
    @Test
    public void addButtonAndMenu() {
        // The add button follows the pager's current page: page 0 starts the video picker and page
        // 1 the audio picker.
        AndroidHomeConverter home = home();
        home.addButton.performClick();
        started(home, ConvertedSelectVideo.class);
        home.pager.setCurrentItem(1);
        home.addButton.performClick();
        started(home, ConvertedSelectAudio.class);

        shadowOf(home).clickMenuItem(R.id.action_settings);
        started(home, AppSettings.class);
        shadowOf(home).clickMenuItem(R.id.action_rateus);
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store link is built from the running package name.
        assertEquals("market://details?id=" + home.getPackageName(), rate.getDataString());
        shadowOf(home).clickMenuItem(R.id.action_friend);
        Intent text = TestMedia.chosen(home);
        assertEquals("text/plain", text.getType());
        // The shared text must end with the package name, so it carries the app's own id.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getPackageName()));
    }

    /** Back: the rate dialog on the first exit and every third after; Cancel closes the home. */
    @Test
    public void backShowsRateDialogEveryThirdExit() {
        // Each home() call builds a new activity, so the exit count that decides when the dialog
        // shows must outlive a single instance. The first back press shows the dialog and keeps
        // the home open, and Cancel both closes the dialog and finishes the home.
        AndroidHomeConverter home = home();
        home.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(home.isFinishing());
        rate.findViewById(R.id.tvCancel).performClick();
        assertFalse(rate.isShowing());
        assertTrue(home.isFinishing());

        // The second and third exits finish at once. assertSame proves that no new dialog was
        // created for them.
        for (int i = 0; i < 2; i++) {
            home = home();
            home.onBackPressed();
            assertTrue(home.isFinishing());
            assertSame(rate, ShadowDialog.getLatestDialog());
        }
        // The fourth exit, three after the first, shows a new dialog again and does not finish.
        home = home();
        home.onBackPressed();
        assertNotSame(rate, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(home.isFinishing());
    }

    /**
     * The two clips outside the app folder are scanned too, so the list tests can show that they
     * are filtered out.
     */
    private AndroidHomeConverter homeWithFiles() throws Exception {
        video = TestMedia.makeClip("VideoAudioConverter/Video/made.mp4", 5);
        audio = TestMedia.makeClip("VideoAudioConverter/Audio/made.m4a", 5);
        TestMedia.scan(video);
        TestMedia.scan(audio);
        TestMedia.scan(TestMedia.makeClip("Movies/other.mp4", 5));
        TestMedia.scan(TestMedia.makeClip("Music/other.m4a", 5));
        return home();
    }

    /**
     * A 5 s clip must read "Time : 00:05". Size is bytes / 1000 with one decimal in the default
     * locale: 12345 bytes gives 12.345, shown as "Size : 12.3 kB".
     */
    private static void checkRow(ListAdapter adapter, File file) {
        assertEquals(1, adapter.getCount());
        View row = adapter.getView(0, null, null);
        assertEquals(file.getName(), ((TextView) row.findViewById(R.id.tv_videoName)).getText().toString());
        assertEquals("Time : 00:05", ((TextView) row.findViewById(R.id.fileduration)).getText().toString());
        assertEquals(String.format("Size : %.1f kB", file.length() / 1000.0),
                ((TextView) row.findViewById(R.id.filesize)).getText().toString());
    }

    /**
     * Clicking the row's chkbox opens a popup whose content is a LinearLayout. The action is the
     * child position: 0 Edit, 1 Delete, 2 Share. The label check fails the test if the order
     * changes, so position and meaning cannot drift apart.
     */
    private static void popup(ListAdapter adapter, int action) {
        adapter.getView(0, null, null).findViewById(R.id.chkbox).performClick();
        TextView item = (TextView) ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView()).getChildAt(action);
        assertEquals(new String[] {"Edit", "Delete", "Share"}[action], item.getText().toString());
        item.performClick();
        // Idles so that work posted by the item click runs before the caller asserts.
        TestMedia.idle();
    }

    /**
     * Takes the next intent off the shadow's queue, so calls must come in the same order the
     * activities were started.
     */
    private static Intent started(Activity from, Class<?> activity) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Opens Delete at position 1, presses the given button on the newest AlertDialog, then idles
     * so the deletion has run.
     */
    private static void delete(ListAdapter adapter, int button) {
        popup(adapter, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestMedia.idle();
    }

    private static AndroidHomeConverter home() {
        return Robolectric.buildActivity(AndroidHomeConverter.class).setup().get();
    }

    /**
     * Counts every row behind the Uri. For an item Uri that means 1 while the entry exists and 0
     * after it is deleted.
     */
    private static int rows(Uri uri) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
