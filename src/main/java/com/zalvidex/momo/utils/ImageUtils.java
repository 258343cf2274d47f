package com.zalvidex.momo.utils;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Width and height of the image file, read from its header: {width, height} ({-1, -1} when the
     * file is not a readable image).
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Address to load as a video's thumbnail: the video itself, from which Glide takes a frame.
     */
    public static String getVideoThumbnailUrl(String videoPath) {
        // The path is returned unchanged.
        return videoPath;
    }
}
