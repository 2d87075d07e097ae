package gr.evbetro.greeksdoeatbetter.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers: view snapshots, bounded decoding, EXIF rotation and encoding for upload.
 */
public class BitmapUtils {

    private static final String TEMP_IMAGE_NAME = "ProcedurePictureSource.jpg";

    /**
     * Draws the view, as currently laid out, into a new bitmap. Null when the view is missing or
     * has no size.
     */
    public static Bitmap getBitmapFromView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Decodes the image behind the uri, scaled down (keeping its aspect ratio) to fit in
     * maxWidth x maxHeight. Null when it cannot be read or decoded.
     */
    public static Bitmap getBitmapFromContentUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; outWidth stays -1 when the image cannot be read.
        decodeBitmap(resolver, uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
            return null;

        // The largest power of two that keeps the decoded image at least as big as the bounds, so
        // the final scaling below only shrinks it.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= maxWidth && options.outHeight / (sampleSize * 2) >= maxHeight)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decodeBitmap(resolver, uri, options);
        if (bitmap == null)
            return null;

        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap)
                bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    private static Bitmap decodeBitmap(ContentResolver resolver, Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) stored in the image's EXIF orientation
     * tag; 0 when there is none or it cannot be read. The uri must be a file uri.
     */
    public static int getExifOrientation(Context context, Uri uri) {
        try {
            ExifInterface exif = new ExifInterface(uri.getPath());
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the bitmap rotated clockwise by degrees, recycling the original; with 0 degrees the
     * original itself.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees == 0)
            return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap)
            bitmap.recycle();
        return rotated;
    }

    /**
     * Saves the bitmap to a cache file of its own and returns its uri, for use as the crop source.
     * Null when the bitmap is null or cannot be saved.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null)
            return null;
        return new DiskCacheManager(context).saveBitmap(bitmap, TEMP_IMAGE_NAME);
    }

    /**
     * The image behind the uri, scaled to fit in maxWidth x maxHeight, as JPEG (quality 90) in
     * Base64 without line breaks. Null when the image cannot be decoded.
     */
    public static String getBase64String(Context context, Uri uri, int maxWidth, int maxHeight) {
        Bitmap bitmap = getBitmapFromContentUri(context, uri, maxWidth, maxHeight);
        if (bitmap == null)
            return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
