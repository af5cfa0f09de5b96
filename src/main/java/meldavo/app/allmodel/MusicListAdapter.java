/*
 * Lists MediaItem audio files with album art and routes row taps to the hosting
 * AndroidHomeConverter: the checkbox button and the selection area open the item's options, and
 * the background opens the player. confirmDelete is static and works on the list and context left
 * by the most recently constructed adapter, so one must be constructed before it is called. A
 * confirmed delete removes the file, then its media-store row, then the list entry, and asks
 * AudioListFragment.adapter to redraw.
 */
package meldavo.app.allmodel;

import android.app.AlertDialog;
import android.content.ContentUris;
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
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.File;
import java.util.ArrayList;

import meldavo.audiocutter.mediaconvertercutter.AndroidHomeConverter;
import meldavo.audiocutter.mediaconvertercutter.R;
import meldavo.videocon.officehive.fragemnt.AudioListFragment;

public final class MusicListAdapter extends BaseAdapter {
	/**
	 * Static, so all instances share one list and context, and each new adapter replaces both;
	 * confirmDelete removes from this shared list by index.
	 */
	static ArrayList<MediaItem> items;
	static Context context;

	LayoutInflater inflater;
	ImageLoader imageLoader = null;

	public MusicListAdapter(Context context,
			ArrayList<MediaItem> arrayList, ImageLoader imageLoader) {
		MusicListAdapter.context = context;
		this.imageLoader = imageLoader;

		items = new ArrayList<MediaItem>();
		items.addAll(arrayList);

		inflater = LayoutInflater.from(context);
	}

	/**
	 * Kept in the row's tag so recycled rows skip the findViewById lookups.
	 */
	public class MusicViewHolder {
		ImageView thumbnail;
		TextView  title;
		LinearLayout  background;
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
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parentViewGroup) {
		MusicViewHolder viewHolder;
		if (view == null) {

			viewHolder = new MusicViewHolder();
			view = inflater.inflate(R.layout.row_music, null);

			viewHolder.title = (TextView) view.findViewById(R.id.tv_videoName);
			viewHolder.thumbnail = (ImageView) view
					.findViewById(R.id.img_thumbnail);

			viewHolder.background = (LinearLayout) view
					.findViewById(R.id.ll_background);
			viewHolder.checkbox = (ImageButton) view.findViewById(R.id.chkbox);
			viewHolder.selection = (LinearLayout) view.findViewById(R.id.lnr_selection);
			viewHolder.duration = (TextView) view.findViewById(R.id.fileduration);
			viewHolder.size = (TextView) view.findViewById(R.id.filesize); 

			view.setTag(viewHolder);
		} else {
			viewHolder = (MusicViewHolder) view.getTag();

		}
		viewHolder.title.setText(items.get(position).getTitle());
		viewHolder.duration.setText("Time : "+items.get(position).getDuration());
		viewHolder.size.setText("Size : "+items.get(position).getSize());
		
		// getAlbumId returns a Long that is unboxed here, so a null album id throws
		// NullPointerException; id 42 gives a URI ending ".../albumart/42".
		Uri albumArtUri = ContentUris
				.withAppendedId(Uri.parse("content://media/external/audio/albumart"), items.get(position).getAlbumId());

		// While loading, the thumbnail shows a placeholder after being cleared. The decoded bitmap
		// is rescaled to 150x150 without filtering and drawn with corners rounded at radius 100.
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
		
		// Both option handlers pass the item's uri, path and position, read by the position
		// captured at bind time; each bind replaces the listeners so recycled rows act on their
		// current item.
		viewHolder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((AndroidHomeConverter) context).showAudioOptions(v, items.get(position).uri, items.get(position).path, position);
			}
		});
				viewHolder.selection.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AndroidHomeConverter) context).showAudioOptions(v, items.get(position).uri, items.get(position).path, position);
					}
				});
				// Only the path is passed to the player; a tap on the background doesn't open the
				// options.
				viewHolder.background.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((AndroidHomeConverter) context).openAudioPlayer(items.get(position).path);
					}
				});
		return view;

	}
   public static void confirmDelete(final String path,final int position){
		
		 // The dialog is built on the shared static context and can be cancelled; Cancel does
		 // nothing.
		 new AlertDialog.Builder(context).setMessage("Are you sure you want to delete this file ?")
		    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		            File file = new File(path);
		            // If File.delete returns false, for example when the file is already gone,
		            // nothing else runs and the row stays.
		            if(file.delete()){

		            	try {
		            		
							// The audio content URI is picked for the path's storage volume, and
							// the row is matched by its DATA column being equal to the path.
							Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
							context.getContentResolver().delete(uri,MediaStore.MediaColumns.DATA + "=?",new String[]{path});
							items.remove(position);
							AudioListFragment.adapter.notifyDataSetChanged();
							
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
