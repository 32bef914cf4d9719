/*
 * Decodes bitmaps from the app's resources or from a file path, and makes scaled copies. Null and
 * failures pass through as null rather than as exceptions.
 */
package com.fenvizo.monitor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fenvizo.monitor.engine.AppEngine;

/**
 * Bitmap helpers. Each call decodes a new bitmap, so callers may recycle what they get.
 */
public class ImageUtils {

    /**
     * Decodes a drawable resource of the app into a new bitmap, scaled to the screen density as
     * BitmapFactory does for resources. Null when the resource is not a decodable image.
     */
    public static Bitmap CreatImage(int resId) {
        // The resources are taken from the AppEngine instance at each call.
        return BitmapFactory.decodeResource(AppEngine.getInstance().getResource(), resId);
    }

    /**
     * Returns a copy of bm scaled to width x height. A null bitmap gives null; a size that is not
     * positive, or the bitmap's own size, returns bm itself.
     */
    public static Bitmap zoomImage(Bitmap bm, int width, int height) {
        // Sizes that are not positive are passed back unchanged instead of reaching
        // createScaledBitmap, which rejects them.
        if (bm == null || width <= 0 || height <= 0) {
            return bm;
        }
        if (bm.getWidth() == width && bm.getHeight() == height) {
            return bm;
        }
        // The true flag turns on filtering, which smooths the result when scaling, e.g. a 640x480
        // bitmap reduced to 320x240.
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }

    /**
     * Decodes the image file at path. Null for an empty path or a missing or undecodable file.
     */
    public static Bitmap getImageFormPath(String path) {
        // An empty path is answered here; decodeFile itself returns null for a missing file.
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
