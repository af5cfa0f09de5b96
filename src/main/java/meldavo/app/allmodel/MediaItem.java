/*
 * Holds one media file's display values as public fields with matching getters. Duration and size
 * are strings shown as given, and uri, which has no getter, is read directly by adapters.
 */
package meldavo.app.allmodel;

import android.net.Uri;

public class MediaItem {

	public String title;
	public String path;
	public String duration;
	public String size;
	public Uri uri;
	public Long albumId;

	public MediaItem(String title, String path, String duration, String size, Uri uri, Long albumId) {

		this.title = title;
		this.path = path;
		this.duration = duration;
		this.size = size;
		this.uri = uri;
		this.albumId = albumId;

	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}

	public String getDuration() {
		return duration;
	}

	public String getSize() {
		return size;
	}
	public Long getAlbumId() {
		return albumId;
	}
}
