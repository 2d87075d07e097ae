package gr.evbetro.greeksdoeatbetter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's cache directory: the external one when it is mounted and writable, so that
 * the camera, crop and share targets can reach them, otherwise the internal one.
 */
public class DiskCacheManager {

    private final File mCacheDir;

    public DiskCacheManager(Context context) {
        mCacheDir = StorageUtils.getCacheDirectory(context);
    }

    /**
     * The file with this name in the cache directory; it need not exist yet. Null when the
     * directory cannot be created.
     */
    public File getCacheFile(String name) {
        if (mCacheDir == null || (!mCacheDir.exists() && !mCacheDir.mkdirs()))
            return null;
        return new File(mCacheDir, name);
    }

    /**
     * Writes the bitmap to the named cache file, as PNG when the name ends in ".png" and as JPEG
     * otherwise, and returns its Uri; null when it cannot be written.
     */
    public Uri saveBitmap(Bitmap bitmap, String name) {
        File file = getCacheFile(name);
        if (file == null)
            return null;
        boolean isPng = name.toLowerCase().endsWith(".png");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out))
                return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        return Uri.fromFile(file);
    }
}
