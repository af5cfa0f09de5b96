/*
 * Shows VideoItem rows for choosing a video: title, duration and size text plus a thumbnail loaded
 * from the item's path. A tap on a row passes its position to the hosting ConvertedSelectVideo
 * activity. The constructor copies the list, so later changes to the caller's list don't appear
 * here.
 */
package meldavo.app.allmodel;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

import meldavo.audiocutter.mediaconvertercutter.ConvertedSelectVideo;
import meldavo.audiocutter.mediaconvertercutter.R;

public final class SelectVideoAdapter extends BaseAdapter {

	ArrayList<VideoItem> items;

	Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader = null;

	public SelectVideoAdapter(Context context, ArrayList<VideoItem> items,
			ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;

		this.items = new ArrayList<VideoItem>();
		this.items.addAll(items);

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Held in each row's tag so recycled rows reuse the looked-up views.
	 */
	public class SelectVideoViewHolder {
		ImageView thumbnail;
		TextView title;
		LinearLayout background;
		TextView size;
		TextView duration;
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
		// Ids are row indices and shift whenever items do.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parentViewGroup) {
		SelectVideoViewHolder viewHolder;
		if (view == null) {

			viewHolder = new SelectVideoViewHolder();
			view = inflater.inflate(R.layout.row_select_videolist, null);

			viewHolder.title = (TextView) view.findViewById(R.id.tv_videoName);
			viewHolder.thumbnail = (ImageView) view
					.findViewById(R.id.img_thumbnail);
			viewHolder.background = (LinearLayout) view
					.findViewById(R.id.ll_background);
			viewHolder.duration = (TextView) view
					.findViewById(R.id.fileduration);
			viewHolder.size = (TextView) view.findViewById(R.id.filesize);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SelectVideoViewHolder) view.getTag();

		}

		viewHolder.title.setText(items.get(position).getTitle());

		viewHolder.duration.setText("Time : " + items.get(position).getDuration());
		viewHolder.size.setText("Size : " + items.get(position).getSize());

		// Here EXIF orientation is ignored, and the decoded bitmap is scaled to 500x500 with
		// filtering and drawn as is, without rounded corners. The placeholder, reset, memory and
		// disk caching and the 100 ms delay match the other adapters.
		DisplayImageOptions featureImageOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.trans).resetViewBeforeLoading(true).considerExifParams(false)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer())
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return Bitmap.createScaledBitmap(bitmap, 500,
								500, true);
					}
				}).build();

		// The item's path string is the image source handed to the loader.
		imageLoader.displayImage(items.get(position).getPath(),
				viewHolder.thumbnail, featureImageOption);

		// Position is captured at bind time and the listener is replaced on each bind; context
		// must be a ConvertedSelectVideo or the cast throws ClassCastException.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((ConvertedSelectVideo) context).openVideo(position);
			}
		});

		return view;

	}
}
