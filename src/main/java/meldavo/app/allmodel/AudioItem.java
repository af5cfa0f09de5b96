package meldavo.app.allmodel;

/**
 * Holds one audio entry of the pick list, with the value it was listed with.
 */
public class AudioItem extends MediaItem {

	int value;

	/**
	 * Passes no content URI to MediaItem, only the path and albumId.
	 */
	public AudioItem(String title, String path, String duration, String size, int value, boolean selected, Long albumId) {
		super(title, path, duration, size, null, albumId);
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
