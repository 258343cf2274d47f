/*
 * Blurs a bitmap for Glide with a separable box blur. Each of three rounds averages every pixel
 * along its row into a scratch array, then along its column back into the pixel array. After the
 * last round the pixel array holds the result, which is copied into a pooled ARGB_8888 bitmap of
 * the source's size. The equality checks, the hash and the disk cache key all depend on the
 * radius, so blurs with different radii are cached apart.
 */
package com.zalvidex.momo.utils;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the picture (three box-blur passes, close to a Gaussian blur of
 * the given radius in pixels).
 */
public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "com.zalvidex.momo.utils.BlurTransformation";

    private final float radius;

    public BlurTransformation(Context context, float radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box passes of half-width r stand in for one blur of the given radius. For example,
        // radius 25 gives round(8.33) = 8, a 17-pixel window, and radius 1 rounds to 0 and is
        // raised to 1.
        int r = Math.max(1, Math.round(radius / 3f));
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, r, true);
            // The vertical pass writes back into pixels, so after every round the latest result is
            // in pixels and buffer is free for the next horizontal pass.
            boxBlur(buffer, pixels, width, height, r, false);
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One box-blur pass along rows (horizontal) or columns, from src into dst. */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, green = 0, blue = 0;
            int count = 0;
            // Primes the running sums with the window for position 0, which is pixels 0..r.
            // Indices before 0 or past the line's end are skipped, so near the edges fewer pixels
            // are averaged and count records how many.
            for (int i = -r; i <= r; i++) {
                if (i >= 0 && i < length) {
                    int p = src[index(line, i, width, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
                    count++;
                }
            }
            for (int i = 0; i < length; i++) {
                // Each channel is the integer average over the window, at most 255, so shifting it
                // back into place cannot spill into another channel.
                dst[index(line, i, width, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16
                        | (green / count) << 8 | (blue / count));
                // Slides the window from i to i+1: the pixel at i-r leaves and the pixel at i+r+1
                // enters, each only if it lies inside the line. Every output therefore costs
                // constant work whatever r is, and since the window always holds position i, count
                // is never 0 at the division.
                int out = i - r;
                if (out >= 0) {
                    int p = src[index(line, out, width, horizontal)];
                    a -= p >>> 24; red -= (p >> 16) & 0xFF; green -= (p >> 8) & 0xFF; blue -= p & 0xFF;
                    count--;
                }
                int in = i + r + 1;
                if (in < length) {
                    int p = src[index(line, in, width, horizontal)];
                    a += p >>> 24; red += (p >> 16) & 0xFF; green += (p >> 8) & 0xFF; blue += p & 0xFF;
                    count++;
                }
            }
        }
    }

    private static int index(int line, int i, int width, boolean horizontal) {
        // Row-major offset; for a column pass the roles swap, so line is the x and i is the y.
        return horizontal ? line * width + i : i * width + line;
    }

    @Override
    public boolean equals(Object o) {
        // Glide compares transformations when it builds its memory cache key, so two blurs match
        // only when their radii are equal.
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(radius) * 31;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Adds the class id and the radius to the disk cache key, so a stored result is reused
        // only for the same radius.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }
}
