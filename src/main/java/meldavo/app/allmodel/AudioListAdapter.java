/*
 * Feeds a ListView with one row per AudioItem, taken from a private copy of the constructor's
 * list. getView inflates a row or reuses one and fills in the title, duration and size text. It
 * loads album art through the shared ImageLoader as a rounded 150x150 thumbnail, and sends a tap
 * on the row to the hosting ConvertedSelectAudio activity by position.
 */
package meldavo.app.allmodel;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

import meldavo.audiocutter.mediaconvertercutter.ConvertedSelectAudio;
import meldavo.audiocutter.mediaconvertercutter.R;

public final class AudioListAdapter extends BaseAdapter {
	/**
	 * A new list filled in the constructor, so later adds or removes on the caller's list don't
	 * reach it; the AudioItem objects themselves are shared.
	 */
	ArrayList<AudioItem> items;

	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader = null;

	public AudioListAdapter(Context context, ArrayList<AudioItem> items,
			ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;

		this.items = new ArrayList<AudioItem>();
		this.items.addAll(items);

		inflater = LayoutInflater.from(context);
	}
    /**
     * Stored as the row's tag, so a recycled row reuses its looked-up views instead of calling
     * findViewById again.
     */
    public class AudioViewHolder {
	ImageView thumbnail;
	TextView title;
	LinearLayout background;
	TextView duration;

	TextView size;
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	// Checks the position against the list; no item is returned
	public VideoItem getEntry(int position) {
		items.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are row indices, so they change whenever items shift.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parentViewGroup) {
		AudioViewHolder viewHolder;
		if (view == null) {

			viewHolder = new AudioViewHolder();
			view = inflater.inflate(R.layout.row_audio, null);

			viewHolder.title = (TextView) view.findViewById(R.id.tv_videoName);
			viewHolder.thumbnail = (ImageView) view
					.findViewById(R.id.img_thumbnail);
			viewHolder.background = (LinearLayout) view
					.findViewById(R.id.ll_background);
			viewHolder.duration = (TextView) view.findViewById(R.id.fileduration);
			viewHolder.size = (TextView) view.findViewById(R.id.filesize);

			view.setTag(viewHolder);
		} else {
			viewHolder = (AudioViewHolder) view.getTag();

		}
		
		viewHolder.title.setText(items.get(position).getTitle());
		
		viewHolder.duration.setText("Time : "+items.get(position).getDuration());
		viewHolder.size.setText("Size : "+items.get(position).getSize());
		
		// The album id is appended as the last path segment of the album-art content URI, so id 42
		// gives ".../albumart/42".
		Uri albumArtUri = ContentUris
				.withAppendedId(Uri.parse("content://media/external/audio/albumart"), items.get(position).getAlbumId());

		// Options are rebuilt on every bind. resetViewBeforeLoading clears a recycled thumbnail so
		// an earlier row's art isn't shown while loading. The preprocessor scales each decoded
		// bitmap to 150x150 without filtering before the rounded displayer (radius 100) draws it.
		DisplayImageOptions featureImageOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.trans).resetViewBeforeLoading(true).considerExifParams(true)
				.cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new RoundedBitmapDisplayer(100))
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return Bitmap.createScaledBitmap(bitmap, 150, 150, false);
					}
				}).build();

		imageLoader.displayImage(albumArtUri.toString(), viewHolder.thumbnail, featureImageOption);

		Log.e("", "Position :" + position + " Value" + items.get(position).getValue());

		// The listener is replaced on each bind, so a recycled row opens the item at its current
		// position; context must be a ConvertedSelectAudio or the cast throws ClassCastException.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ConvertedSelectAudio) context).openConverter(position);
			}
		});

		return view;

	}
}
