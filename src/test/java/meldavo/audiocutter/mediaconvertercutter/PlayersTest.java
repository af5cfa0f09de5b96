/*
 * Covers the store behaviour the screens depend on, then the video and audio players and the
 * settings screen. The resolver field serves the rows and count helpers, which query a table for
 * rows whose _data equals a file's path. Players are built from an intent carrying the path in
 * "song" and an int "way". openVideo idles after setup so that work posted during creation has run
 * before a test reads videoUri. assertPlayToggles and clickDialog hold the play-button and
 * confirm-dialog steps that the player tests share.
 */
package meldavo.audiocutter.mediaconvertercutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.VideoView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private static final Uri AUDIOS = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

    /**
     * Taken from the Robolectric application, so the resolver sees the same store the activities
     * use.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with TestMedia.registerMediaStore applied.
        TestMedia.registerMediaStore();
    }

    /** Job 1: a scanned file gets one row of its kind with real size and duration; both volumes reach one table; an item delete removes only its row. */
    @Test
    public void scanIndexesFilesAndDeleteRemovesOnlyTheItemRow() throws Exception {
        File clip = TestMedia.makeClip("Movies/clip.mp4", 5);
        File other = TestMedia.makeClip("Movies/other.mp4", 2);
        // clip is scanned twice, yet the query below must find one row, so a repeated scan does
        // not duplicate it.
        TestMedia.scan(clip);
        TestMedia.scan(clip);
        TestMedia.scan(other);
        try (Cursor c = rows(VIDEOS, clip)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(clip.length(), c.getLong(c.getColumnIndexOrThrow("_size")));
            // Duration is allowed 100 ms either way around 5000, since a real clip's measured
            // length need not be exact.
            assertEquals(5000, c.getLong(c.getColumnIndexOrThrow("duration")), 100);
        }
        assertEquals(0, count(AUDIOS, clip));

        // The Uri comes from the path, and the row must land in the same audio table that AUDIOS
        // queries.
        resolver.insert(MediaStore.Audio.Media.getContentUriForPath(clip.getPath()), values(clip));
        assertEquals(1, count(AUDIOS, clip));

        // The delete goes to clip's item Uri with a _data match and must report exactly one row.
        // The other video and the audio row for the same path survive.
        assertEquals(1, resolver.delete(TestMedia.mediaUri(VIDEOS, clip), "_data=?", new String[]{clip.getPath()}));
        assertEquals(0, count(VIDEOS, clip));
        assertEquals(1, count(VIDEOS, other));
        assertEquals(1, count(AUDIOS, clip));
    }

    /** Job 2: the video player shows the file, finds its Uri, toggles play, cancels or confirms delete (way 0) and shares the video Uri. */
    @Test
    public void videoPlayerPlaysSharesAndDeletes() throws Exception {
        File clip = TestMedia.makeClip("VideoAudioConverter/Video/out.mp4", 5);
        TestMedia.scan(clip);
        ConvertedVideoViewPlay a = openVideo(clip, 0);
        // The name text is the file name without its extension, and the path text is the full
        // path.
        assertEquals("out", a.fileNameText.getText().toString());
        assertEquals(clip.getPath(), a.filePathText.getText().toString());
        assertEquals(TestMedia.mediaUri(VIDEOS, clip), a.videoUri);

        // Gives the view a prepared source with a 5000 ms duration so that play and pause take
        // effect.
        TestMedia.prepared(a.videoView, clip.getPath(), 5000);
        assertPlayToggles(a.playButton, a.videoView);

        a.shareButton.performClick();
        Intent shared = TestMedia.chosen(a);
        assertEquals("video/*", shared.getType());
        assertEquals(a.videoUri, shared.getParcelableExtra(Intent.EXTRA_STREAM));

        // Cancel keeps the file, its row and the open screen.
        a.deleteButton.performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(clip.exists());
        assertEquals(1, count(VIDEOS, clip));
        assertFalse(a.isFinishing());

        // Confirm removes the file and its row and finishes the player.
        a.deleteButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(clip.exists());
        assertEquals(0, count(VIDEOS, clip));
        assertTrue(a.isFinishing());
    }

    /** Job 2: delete from the converter's result (way 1), of a file not yet in the store when the player looked, removes its row, restarts home in a new task and ends the process. */
    @Test
    public void videoPlayerDeleteAfterConvertRestartsHome() throws Exception {
        // This clip is never scanned, so videoUri is still null at creation. Yet once openVideo
        // returns, the store holds one row for it, so opening with way 1 adds that row itself.
        File clip = TestMedia.makeClip("VideoAudioConverter/Video/conv.mp4", 5);
        ConvertedVideoViewPlay a = openVideo(clip, 1);
        assertNull(a.videoUri);
        assertEquals(1, count(VIDEOS, clip));
        a.deleteButton.performClick();
        // The confirm click runs inside TestMedia.exits, which must report true.
        assertTrue(TestMedia.exits(() -> clickDialog(DialogInterface.BUTTON_POSITIVE)));
        assertFalse(clip.exists());
        assertEquals(0, count(VIDEOS, clip));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(AndroidHomeConverter.class.getName(), home.getComponent().getClassName());
        // Only the NEW_TASK bit is tested, so other flags on the home intent do not matter.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(a.isFinishing());
    }

    /** Job 3: the audio player shows, plays, shares, cancels and deletes an audio file; an .aiff shows only its path. */
    @Test
    public void audioPlayerPlaysSharesDeletesAndShowsAiffPath() throws Exception {
        File tone = TestMedia.makeClip("VideoAudioConverter/Audio/tone.m4a", 3);
        TestMedia.scan(tone);
        // Built with way 0 and idled before reading shareUri, as openVideo does for video.
        AudioViewPlay a = Robolectric.buildActivity(AudioViewPlay.class, player(tone, 0)).setup().get();
        TestMedia.idle();
        assertEquals("tone", a.fileNameText.getText().toString());
        assertEquals(tone.getPath(), a.filePathText.getText().toString());
        assertEquals(TestMedia.mediaUri(AUDIOS, tone), a.shareUri);
        // For an .m4a the player layout is visible and the path-only layout is gone.
        assertEquals(View.VISIBLE, a.playerLayout.getVisibility());
        assertEquals(View.GONE, a.pathLayout.getVisibility());

        TestMedia.prepared(a.videoView, tone.getPath(), 3000);
        assertPlayToggles(a.playButton, a.videoView);

        a.shareButton.performClick();
        assertEquals(a.shareUri, TestMedia.chosen(a).getParcelableExtra(Intent.EXTRA_STREAM));

        a.deleteButton.performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(tone.exists());
        assertEquals(1, count(AUDIOS, tone));

        a.deleteButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(tone.exists());
        assertEquals(0, count(AUDIOS, tone));
        assertTrue(a.isFinishing());

        // An empty .aiff file is created and never scanned. The main and player layouts hide, and
        // only the path layout shows.
        File aiff = new File(tone.getParentFile(), "sound.aiff");
        aiff.createNewFile();
        AudioViewPlay b = Robolectric.buildActivity(AudioViewPlay.class, player(aiff, 0)).setup().get();
        assertEquals(View.GONE, b.mainLayout.getVisibility());
        assertEquals(View.GONE, b.playerLayout.getVisibility());
        assertEquals(View.VISIBLE, b.pathLayout.getVisibility());
    }

    /** Job 4: settings show the app folder and the rate dialog opens the market page, just closes, or closes when no store is there. */
    @Test
    public void settingsShowFolderAndRateDialog() {
        AppSettings a = Robolectric.buildActivity(AppSettings.class).setup().get();
        // The path is the external storage root joined with "/VideoAudioConverter" after a "Path
        // :- " prefix.
        assertEquals("Path :- " + Environment.getExternalStorageDirectory().getPath() + "/VideoAudioConverter",
                a.pathText.getText().toString());

        a.rateUsText.performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        // tvSave starts the market view for the package and closes the dialog.
        rate.findViewById(R.id.tvSave).performClick();
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), market.getData());
        assertFalse(rate.isShowing());

        a.rateUsText.performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // tvCancel only closes: nothing is started and the screen stays open.
        again.findViewById(R.id.tvCancel).performClick();
        assertFalse(again.isShowing());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The tvSave click below must still return without error and close the
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.rateUsText.performClick();
        Dialog noStore = ShadowDialog.getLatestDialog();
        noStore.findViewById(R.id.tvSave).performClick();
        assertFalse(noStore.isShowing());
    }

    /**
     * Idles after setup so that work posted during creation, such as the store lookup for
     * videoUri, has finished.
     */
    private static ConvertedVideoViewPlay openVideo(File clip, int way) {
        ConvertedVideoViewPlay a = Robolectric.buildActivity(ConvertedVideoViewPlay.class, player(clip, way))
                .setup().get();
        TestMedia.idle();
        return a;
    }

    private static Intent player(File file, int way) {
        return new Intent().putExtra("song", file.getPath()).putExtra("way", way);
    }

    /**
     * Carries path, title and size but no duration, enough for a row matched by _data.
     */
    private static ContentValues values(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        return values;
    }

    /**
     * After the first click the button background must come from r_pause and the view must be
     * playing. The second click restores r_play and stops playback.
     */
    private static void assertPlayToggles(View button, VideoView video) {
        button.performClick();
        assertEquals(R.mipmap.r_pause, shadowOf(button.getBackground()).getCreatedFromResId());
        assertTrue(video.isPlaying());
        button.performClick();
        assertEquals(R.mipmap.r_play, shadowOf(button.getBackground()).getCreatedFromResId());
        assertFalse(video.isPlaying());
    }

    /**
     * Presses the button on the newest AlertDialog, then idles so the handler's posted work has
     * run before the caller asserts.
     */
    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        TestMedia.idle();
    }

    /**
     * Returns an open cursor; the caller must close it, as count and the first test do with
     * try-with-resources.
     */
    private Cursor rows(Uri table, File file) {
        return resolver.query(table, null, "_data=?", new String[]{file.getPath()}, null);
    }

    private int count(Uri table, File file) {
        try (Cursor c = rows(table, file)) {
            return c.getCount();
        }
    }
}
