/*
 * Checks the two pick screens, which list store media outside the app's own folder and open a
 * converter for the tapped file. Each test fills the store, either through clip, which makes and
 * scans a file, or through direct inserts, and then builds the activity. loaded waits until the
 * list has an adapter. rows turns every row into a "name | time | size" string so a whole list
 * compares in one assert. assertOpens taps the second row and checks that exactly one intent
 * follows, with the path in "videopath".
 */
package meldavo.audiocutter.mediaconvertercutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickScreensTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with TestMedia.registerMediaStore applied.
        TestMedia.registerMediaStore();
    }

    /** Pick video: store videos outside the app's folder, newest first, with name/time/size; a tap opens the converter. */
    @Test
    public void videoPickListsOutsideFolderNewestFirstAndOpensConverter() throws Exception {
        // b is scanned after a and must be listed first. c sits in the app's Video folder and must
        // not appear at all.
        File a = clip("Movies/a.mp4", 3);
        File b = clip("Movies/b.mp4", 5);
        clip("VideoAudioConverter/Video/c.mp4", 3);

        ConvertedSelectVideo activity = Robolectric.buildActivity(ConvertedSelectVideo.class).setup().get();
        ListView list = loaded(activity.listView);
        assertEquals(Arrays.asList(row("b.mp4", "00:05", b), row("a.mp4", "00:03", a)), rows(list));

        // After sorting, position 1 is a, so a's path is the one expected in the intent.
        assertOpens(activity, list, VideoaudioConvert.class, a);
    }

    /** Pick audio: store audio outside the app's folder, newest first, with name/time/size; a tap opens the audio converter. */
    @Test
    public void audioPickListsOutsideFolderNewestFirstAndOpensConverter() throws Exception {
        File a = clip("Music/a.m4a", 3);
        File b = clip("Music/b.m4a", 5);
        clip("VideoAudioConverter/Audio/c.m4a", 3);

        ConvertedSelectAudio activity = Robolectric.buildActivity(ConvertedSelectAudio.class).setup().get();
        ListView list = loaded(activity.listView);
        assertEquals(Arrays.asList(row("b.m4a", "00:05", b), row("a.m4a", "00:03", a)), rows(list));

        assertOpens(activity, list, ConvertedAudioConvert.class, a);
    }

    /** Both pick screens show an empty list when the store holds nothing. */
    @Test
    public void emptyStoreGivesEmptyLists() {
        // Nothing was scanned. loaded still has to see an adapter set, just one with zero rows.
        ConvertedSelectVideo video = Robolectric.buildActivity(ConvertedSelectVideo.class).setup().get();
        assertEquals(0, loaded(video.listView).getAdapter().getCount());
        ConvertedSelectAudio audio = Robolectric.buildActivity(ConvertedSelectAudio.class).setup().get();
        assertEquals(0, loaded(audio.listView).getAdapter().getCount());
    }

    /** Both pick screens show a store size above 2 GB as it is, not wrapped into an int. */
    @Test
    public void sizesAboveTwoGigabytesShowWhole() {
        // 3,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so a size read as an int would
        // wrap. No duration is given, so the time reads 00:00. The path lies under Movies, outside
        // the app folder.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.SIZE, 3_000_000_000L);
        values.put(MediaStore.MediaColumns.DATA, "/sdcard/Movies/big.mp4");
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "big.mp4");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The same values go into both tables, so both screens get the identical expected row.
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        ConvertedSelectVideo video = Robolectric.buildActivity(ConvertedSelectVideo.class).setup().get();
        // Sizes step by 1000 here: 3,000,000,000 / 1000³ = 3.0, shown as "3.0 GB".
        assertEquals(Arrays.asList("big.mp4 | Time : 00:00 | Size : 3.0 GB"), rows(loaded(video.listView)));
        ConvertedSelectAudio audio = Robolectric.buildActivity(ConvertedSelectAudio.class).setup().get();
        assertEquals(Arrays.asList("big.mp4 | Time : 00:00 | Size : 3.0 GB"), rows(loaded(audio.listView)));
    }

    /** The size rule at its unit boundaries: bytes below 1000 stay bytes, then kB and MB with one decimal. */
    @Test
    public void sizesFormatAtUnitBoundaries() {
        // Traced per case: 999 stays "999 B"; 1000 / 1000 = 1.0 gives "1.0 kB"; 1,500,000 / 1000²
        // = 1.5 gives "1.5 MB". Both screens' formatters, called with true, must agree on every
        // case.
        String[] expected = {"999 B", "1.0 kB", "1.5 MB"};
        long[] bytes = {999, 1000, 1500000};
        for (int i = 0; i < bytes.length; i++) {
            assertEquals(expected[i], ConvertedSelectVideo.formatSize(bytes[i], true));
            assertEquals(expected[i], ConvertedSelectAudio.formatFileSize(bytes[i], true));
        }
    }

    /**
     * Makes the clip and scans it at once, so scan order follows call order.
     */
    private static File clip(String path, int seconds) throws Exception {
        File file = TestMedia.makeClip(path, seconds);
        TestMedia.scan(file);
        return file;
    }

    /**
     * Polls up to 100 rounds, each an idle plus a 50 ms real sleep, about 5 s in all. The adapter
     * is only set once work finishes that idling alone does not wait for.
     */
    private static ListView loaded(ListView list) {
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
            TestMedia.idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt turns into a failed assertion rather than an early, unchecked
                // return.
                throw new AssertionError(e);
            }
        }
        assertNotNull("list never loaded", list.getAdapter());
        return list;
    }

    private static String row(String name, String time, File file) {
        // Uses the same bytes / 1000 rule with one decimal as the screens, so 4321 bytes give "4.3
        // kB".
        return name + " | Time : " + time + " | Size : " + String.format("%.1f kB", file.length() / 1000.0);
    }

    private static List<String> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passes the list as parent, unlike the home tests, so the row is inflated against a
            // real container.
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.tv_videoName) + " | " + text(row, R.id.fileduration) + " | "
                    + text(row, R.id.filesize));
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertOpens(Activity activity, ListView list, Class<?> screen, File file) {
        // Taps the row view for position 1 itself, not the list item, so the click handler must
        // sit on the row.
        list.getAdapter().getView(1, null, list).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(file.getPath(), next.getStringExtra("videopath"));
        // A second queued intent would mean the tap started two screens.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
