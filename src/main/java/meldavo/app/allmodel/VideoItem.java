package meldavo.app.allmodel;

import android.net.Uri;

import java.io.File;

/**
 * Holds one video entry: its content URI, file path and thumbnail source.
 */
public class VideoItem extends MediaItem {

	Uri thumbnail;

	/**
	 * The uri string is parsed with Uri.parse; thumbnail may be null, and getThumbnail then falls
	 * back to the file.
	 */
	public VideoItem(String title, String uri, String path, String duration, String size, Uri thumbnail) {
		super(title, path, duration, size, Uri.parse(uri), null);
		this.thumbnail = thumbnail;
	}

	/**
	 * The given thumbnail, or else the video file itself.
	 */
	public Uri getThumbnail() {
		if (thumbnail != null) {
			return thumbnail;
		}
		return Uri.fromFile(new File(path));
	}
}
