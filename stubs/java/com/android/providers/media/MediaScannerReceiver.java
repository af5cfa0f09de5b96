package com.android.providers.media;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's media scanner, written for running the app under Robolectric. On
 * Intent.ACTION_MEDIA_SCANNER_SCAN_FILE with a file:// Uri it indexes that file in the media store
 * table of its kind, told by its extension (other files, and files that don't exist, are ignored):
 * the row for the path is updated, or a new one inserted. The duration comes from Debian's ffprobe.
 */
public class MediaScannerReceiver extends BroadcastReceiver {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList(
            "mp4", "m4v", "avi", "mpg", "mpeg", "mov", "flv", "wmv", "mkv", "3gp", "webm", "ts");
    private static final List<String> AUDIO_EXTENSIONS = Arrays.asList(
            "mp3", "wav", "flac", "aac", "m4a", "wma", "opus", "aiff", "ogg", "amr");

    /** Registers a scanner for scan-file broadcasts of file:// Uris. */
    public static void register(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        context.registerReceiver(new MediaScannerReceiver(), filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        File file = new File(intent.getData().getPath());
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        Uri collection;
        String kind;
        if (VIDEO_EXTENSIONS.contains(extension)) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            kind = "video";
        } else if (AUDIO_EXTENSIONS.contains(extension)) {
            collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            kind = "audio";
        } else {
            return;
        }
        if (!file.exists()) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("_display_name", name);
        values.put("title", name.substring(0, dot));
        values.put("_size", file.length());
        values.put("duration", readDuration(file));
        values.put("date_added", now / 1000);
        values.put("datetaken", now);
        // The MIME type here is kind/extension, such as audio/mp3, where the platform's scanner
        // records the registered type, such as audio/mpeg.
        values.put("mime_type", kind + "/" + extension);

        ContentResolver resolver = context.getContentResolver();
        String[] pathArgs = {file.getPath()};
        if (resolver.update(collection, values, "_data=?", pathArgs) == 0) {
            resolver.insert(collection, values);
        }
    }

    /** The file's duration in milliseconds as ffprobe reads it, or 0 if that fails. */
    private static long readDuration(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", file.getPath()).redirectErrorStream(true).start();
            String line;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                line = reader.readLine();
            }
            process.waitFor();
            return Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return 0;
        }
    }
}
