/*
 * Lists VideoItem files with thumbnails and routes row taps to the hosting AndroidHomeConverter:
 * the checkbox button and the selection area open the video options, and the background opens the
 * player. The item list and context are static and are set by the most recent constructor.
 * confirmDelete depends on them, so an adapter must exist before it is called. After a confirmed
 * delete the list entry is removed and VideoListFragment.adapter is asked to redraw.
 */
package meldavo.app.allmodel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;

import meldavo.audiocutter.mediaconvertercutter.AndroidHomeConverter;
import meldavo.audiocutter.mediaconvertercutter.R;
import meldavo.videocon.officehive.fragemnt.VideoListFragment;

public final class VideoListAdapter extends BaseAdapter {
	/**
	 * Shared by all instances and replaced by each new adapter; confirmDelete removes from it by
	 * index.
	 */
	static ArrayList<VideoItem> items;
	static Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader = null;

	public VideoListAdapter(Context context, ArrayList<VideoItem> arrayList,
			ImageLoader imageLoader) {
		VideoListAdapter.context = context;
		this.imageLoader = imageLoader;

		items = new ArrayList<VideoItem>();
		items.addAll(arrayList);

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Kept in the row's tag so a recycled row skips findViewById.
	 */
	public class VideoViewHolder {
		ImageView thumbnail;
		TextView title;
		LinearLayout background;
		TextView size; 
		TextView duration;
		ImageButton checkbox;
		LinearLayout selection;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(final int position) {
		return getEntry(position);
	}

	// Checks the position against the list; no item is returned
	public VideoItem getEntry(final int position) {
		items.get(position);
		return null;
	}

	@Override
	public long getItemId(final int position) {
		// Ids are positions, not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parentViewGroup) {
		VideoViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new VideoViewHolder();
			convertView = inflater.inflate(R.layout.row_video, null);

			viewHolder.title = (TextView) convertView.findViewById(R.id.tv_videoName);
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
			viewHolder.background = (LinearLayout) convertView.findViewById(R.id.ll_background);
			viewHolder.checkbox = (ImageButton) convertView.findViewById(R.id.chkbox);
			viewHolder.selection = (LinearLayout) convertView.findViewById(R.id.lnr_selection);
			viewHolder.duration = (TextView) convertView.findViewById(R.id.fileduration);
			viewHolder.size = (TextView) convertView.findViewById(R.id.filesize);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VideoViewHolder) convertView.getTag();

		}
		

		viewHolder.title.setText(items.get(position).getTitle());
		
		viewHolder.duration.setText("Time : "+items.get(position).getDuration());
		viewHolder.size.setText("Size : "+items.get(position).getSize());
		
		// Options are rebuilt per bind. A recycled thumbnail is cleared first so old art doesn't
		// linger, and the decoded bitmap is scaled to 150x150 without filtering. It is drawn as
		// is, with no rounded corners.
		DisplayImageOptions featureImageOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.color.trans).resetViewBeforeLoading(true).considerExifParams(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100)
				.displayer(new SimpleBitmapDisplayer())
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return Bitmap.createScaledBitmap(bitmap, 150,
								150, false);
					}
				}).build();

		// getThumbnail's value is turned into a string for the loader, so a null thumbnail throws
		// NullPointerException here.
		imageLoader.displayImage(items.get(position).getThumbnail()
				.toString(), viewHolder.thumbnail, featureImageOption);
		
		// Both option handlers read uri, path and position by the index captured at bind time;
		// each bind replaces the listeners so recycled rows act on their current item.
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AndroidHomeConverter) context).showVideoOptions(v, items.get(position).uri, items.get(position).path, position);
			}
		});
				viewHolder.selection.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AndroidHomeConverter) context).showVideoOptions(v, items.get(position).uri, items.get(position).path, position);
					}
				});
				// Only the item's path goes to the video player.
				viewHolder.background.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AndroidHomeConverter) context).openVideoPlayer(items.get(position).path);
					}
				});
		
		return convertView;

	}
	/**
	 * Unlike the audio version, the media-store URI is supplied by the caller rather than derived
	 * from the path. The dialog uses the static context and can be cancelled, and Cancel does
	 * nothing.
	 */
	public static void confirmDelete(final String path,final int position,final Uri uri){
		
		 new AlertDialog.Builder(context).setMessage("Are you sure you want to delete this file ?")
		    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            File file = new File(path);
		            if(file.delete()){
		            	// The file is deleted before its media-store row, and the list item is
		            	// removed only after both succeed. The removal is skipped when the file is
		            	// already gone or can't be deleted.

		            	try {
		            		
							// The row is matched by its DATA column being equal to the path; if
							// this throws, the catch below drops the exception and the list entry
							// stays.
							context.getContentResolver().delete(uri,MediaStore.MediaColumns.DATA + "=?",new String[]{path});
							items.remove(position);
							// Redraws through the adapter held in VideoListFragment.adapter; it
							// must be non-null, and any exception is swallowed by the catch.
							VideoListFragment.adapter.notifyDataSetChanged();
							
		            	} catch (Exception e) {
						}
		            	
		            }
		        }
		    })
		    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    }).setCancelable(true).show();

	
		
	}
}
