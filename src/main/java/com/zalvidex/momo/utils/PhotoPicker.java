package com.zalvidex.momo.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;

import com.zalvidex.momo.R;
import com.zalvidex.momo.activity.BaseActivityMOMO;
import com.zalvidex.momo.data.DataManager;
import com.zalvidex.momo.fragment.PhotoPreviewFragment;

import java.io.InputStream;

/**
 * Takes a photo with the camera (request 10001) or picks one from the album (request 10002); the
 * page's onReturnResult hands the result back here, and the photo is then opened in
 * PhotoPreviewFragment (mode as given to pickPhoto: 0 avatar/photo crop, 1 moment) with the bitmap
 * in DataManager's extra data.
 */
public class PhotoPicker {

    public static final int REQUEST_CAMERA = 10001;
    public static final int REQUEST_ALBUM = 10002;

    /** Longest side of the bitmap handed to the preview. */
    private static final int MAX_SIDE = 1280;

    /**
     * Static state allows one pick at a time. A new pick replaces the pending mode.
     */
    private static int previewMode;
    private static Uri cameraUri;

    /**
     * Lets the user choose between camera and album.
     */
    public static void pickPhoto(final BaseActivityMOMO activity, int mode) {
        // Read later, in openPreview.
        previewMode = mode;
        String[] items = {activity.getString(R.string.ui_photo_camera), activity.getString(R.string.ui_photo_album)};
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item 0 is the camera and item 1 the album, matching the order of items.
                        if (which == 0) {
                            openCamera(activity);
                        } else {
                            openAlbum(activity);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void openCamera(BaseActivityMOMO activity) {
        // An app that declares CAMERA may start the camera only while it holds it: it is asked for
        // first, and the photo is taken once it is granted (onRequestPermissionsResult).
        if (!MomoUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            activity.requestPermission(REQUEST_CAMERA, Manifest.permission.CAMERA);
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "momo_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // The camera writes the photo into this new media entry through EXTRA_OUTPUT.
            // handleCameraResult reads it and then deletes it.
            cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            activity.startActivityForResult(intent, REQUEST_CAMERA);
        } catch (Exception e) {
            MomoUtils.logMessage(1, "PhotoPicker", "camera: " + e);
            Toast.makeText(activity, R.string.ui_photo_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The answer to openCamera's request for CAMERA, which the page hands on; false for any other. */
    public static boolean onRequestPermissionsResult(BaseActivityMOMO activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) {
            // Other request codes return false so that the page can handle them.
            return false;
        }
        // An empty grantResults counts as denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera(activity);
        } else {
            Toast.makeText(activity, R.string.ui_photo_failed, Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    private static void openAlbum(BaseActivityMOMO activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        } catch (Exception e) {
            MomoUtils.logMessage(1, "PhotoPicker", "album: " + e);
            Toast.makeText(activity, R.string.ui_photo_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** The camera has written the photo (request 10001, RESULT_OK). */
    public static void handleCameraResult(BaseActivityMOMO activity) {
        Uri uri = cameraUri;
        // Cleared before use, so a repeated result cannot reuse the entry.
        cameraUri = null;
        if (uri == null) {
            return;
        }
        Bitmap bitmap = decode(activity, uri);
        // The photo was only needed for the preview: its media entry is removed again.
        activity.getContentResolver().delete(uri, null, null);
        openPreview(activity, bitmap);
    }

    /** The album returned a picture (request 10002, RESULT_OK). */
    public static void handleAlbumResult(BaseActivityMOMO activity, Intent data) {
        // A cancelled pick, or one without data, shows nothing and no toast.
        if (data == null || data.getData() == null) {
            return;
        }
        openPreview(activity, decode(activity, data.getData()));
    }

    private static void openPreview(BaseActivityMOMO activity, Bitmap bitmap) {
        if (bitmap == null) {
            // Decoding failed, so no preview opens.
            Toast.makeText(activity, R.string.ui_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The bitmap travels through DataManager. The bundle carries only the mode.
        DataManager.getInstance().setExtraData(bitmap);
        Bundle bundle = new Bundle();
        bundle.putInt("key_base_bean", previewMode);
        activity.gotoPager(PhotoPreviewFragment.class, bundle);
    }

    /**
     * Reads the picture scaled down to at most MAX_SIDE and turned upright by its EXIF orientation.
     */
    private static Bitmap decode(BaseActivityMOMO activity, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first read gets only the size.
            options.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Doubles the sample until the longest side is at most 1280. For example, 4000x3000
            // takes sample 4 and decodes to about 1000x750. An unreadable size leaves the sample
            // at 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
                sample *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off for the real decode.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap;
            // Each read reopens the stream, because a decode consumes it.
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int degrees;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                // EXIF rotation is one of 0, 90, 180 or 270.
                degrees = new ExifInterface(in).getRotationDegrees();
            }
            if (degrees != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                // createBitmap can return the same bitmap, so the original is recycled only when a
                // new one was made.
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (Exception e) {
            // Any failure gives null, which openPreview turns into a toast.
            MomoUtils.logMessage(1, "PhotoPicker", "decode: " + e);
            return null;
        }
    }
}
