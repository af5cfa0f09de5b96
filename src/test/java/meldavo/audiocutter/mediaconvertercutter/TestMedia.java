package meldavo.audiocutter.mediaconvertercutter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;

import com.android.providers.media.MediaScannerReceiver;
import com.android.providers.media.MediaStoreProvider;

import java.io.File;
import java.security.Permission;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Helpers of the tests and the start: the media-store stand-in, real clips made by ffmpeg, the
 * player's prepared call, and a guard that turns the app's System.exit into an exception.
 */
final class TestMedia {

    /**
     * Set by the guard's checkExit and read after the action; cleared at the start of each exits
     * call.
     */
    private static boolean exitCalled;

    private TestMedia() {
    }

    /** Registers the media provider and scanner stand-ins, as the device would have them. */
    static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The scanner writes its rows through the content resolver, so scan() needs both the
        // provider and the receiver in place.
        MediaScannerReceiver.register(RuntimeEnvironment.getApplication());
    }

    /**
     * Makes a real clip of the given seconds under external storage with Debian's ffmpeg: an .mp4
     * or .mkv gets video (H.264) and audio, any other name audio only; the audio is PCM in an .mkv
     * or .wav, else AAC.
     */
    static File makeClip(String relativePath, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // The result is ignored because it is also false when the folder already exists.
        file.getParentFile().mkdirs();
        String tone = "sine=frequency=440:duration=" + seconds;
        String audio = relativePath.endsWith(".mkv") || relativePath.endsWith(".wav") ? "pcm_s16le" : "aac";
        // The small 10 fps test pattern keeps encoding quick: 3 seconds gives 30 frames.
        ProcessBuilder ffmpeg = relativePath.endsWith(".mp4") || relativePath.endsWith(".mkv")
                ? new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i",
                        "testsrc=size=160x120:rate=10:duration=" + seconds, "-f", "lavfi", "-i", tone,
                        "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", audio,
                        "-shortest", file.getPath())
                : new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", tone, "-c:a", audio,
                        file.getPath());
        Process process = ffmpeg.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")))
                .inheritIO().start();
        // waitFor blocks until ffmpeg ends, and any non-zero status means there is no usable clip.
        if (process.waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + file);
        }
        return file;
    }

    /** Broadcasts a scan of the file, as the app does, and lets the scanner index it. */
    static void scan(File file) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        // The broadcast is delivered on the main looper, so the row exists only after idle().
        idle();
    }

    /** The media Uri of the file's row in the collection. */
    static Uri mediaUri(Uri collection, File file) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(collection,
                new String[] {"_id"}, "_data=?", new String[] {file.getPath()}, null)) {
            // The test fails when the scan made no row for this path.
            Assert.assertTrue(c.moveToFirst());
            return ContentUris.withAppendedId(collection, c.getLong(0));
        }
    }

    /** The intent that the activity last offered through a chooser. */
    static Intent chosen(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reports the video view's player as prepared on the file, with its length in milliseconds. */
    static void prepared(VideoView videoView, String path, int durationMs) throws Exception {
        DataSource source = DataSource.toDataSource(path);
        // This is registered first because the shadow player rejects a data source it has no
        // MediaInfo for; the 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // Calling the view's own listener hands the app this player, so durationMs 5000 makes
        // getDuration() return 5000.
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
    }

    /** Runs the action; true when the app called System.exit in it (the exit is stopped). */
    static boolean exits(Runnable action) {
        exitCalled = false;
        // Allowing every other permission lets the finally block remove this manager. Java 18 and
        // later need -Djava.security.manager=allow for this call.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitCalled = true;
                // Throwing here stops the exit and unwinds out of the action.
                throw new SecurityException("System.exit(" + status + ")");
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            if (!exitCalled) {
                throw e;
            }
        } finally {
            // The guard is removed even when the action throws.
            System.setSecurityManager(null);
        }
        return exitCalled;
    }
}
