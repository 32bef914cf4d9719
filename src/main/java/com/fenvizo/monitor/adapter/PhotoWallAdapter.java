package com.fenvizo.monitor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvizo.monitor.util.FileUtils;

import java.util.List;

/**
 * Grid cells of snapshot thumbnails, one per image path (the list from FileUtils.getFileName()).
 * Each cell is a square ImageView built in code, as wide as the grid's column; thumbnails are
 * decoded scaled down and cached. delete removes the file and its cell.
 */
public class PhotoWallAdapter extends ArrayAdapter<String> {

	private GridView mGridView;
	private LruCache<String, Bitmap> mCache;

	public PhotoWallAdapter(Context context, int textViewResourceId, List<String> objects,
			GridView gridView) {
		super(context, textViewResourceId, objects);
		mGridView = gridView;
		// an eighth of the heap, counted in KB
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if (convertView instanceof ImageView) {
			iv = (ImageView) convertView;
		} else {
			iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		int size = cellSize(parent);
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		iv.setImageBitmap(loadThumb(getItem(position), size));
		return iv;
	}

	// the grid's column width; a third of the screen before the grid is laid out
	private int cellSize(ViewGroup parent) {
		int size = 0;
		if (mGridView != null) {
			size = mGridView.getColumnWidth();
		}
		if (size <= 0) {
			size = getContext().getResources().getDisplayMetrics().widthPixels / 3;
		}
		return size;
	}

	private Bitmap loadThumb(String path, int size) {
		if (path == null) {
			return null;
		}
		Bitmap bm = mCache.get(path);
		if (bm != null) {
			return bm;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= size && opts.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		try {
			bm = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			bm = null;
		}
		if (bm != null) {
			mCache.put(path, bm);
		}
		return bm;
	}

	/**
	 * Deletes the snapshot file at position and removes its cell.
	 */
	public void delete(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		String path = getItem(position);
		FileUtils.removeFile(path);
		mCache.remove(path);
		remove(path);
	}

	public void realease() {
		mCache.evictAll();
		mGridView = null;
	}
}
