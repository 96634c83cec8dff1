/*
 * Writes a bitmap as a PNG file named after the current time in milliseconds. The file goes to the
 * app's external Pictures directory, or to the internal files directory when that is unavailable.
 * The method returns the file, or null for a null bitmap or any failure.
 */
package com.melvilia.gamesdk.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存
 */
public class ImageSaver {

    /**
     * 保存到应用的图片目录
     *
     * @return 保存的文件，失败时为 null
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            // getExternalFilesDir returns null when external storage is unavailable, hence the
            // fallback.
            File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = context.getFilesDir();
            }
            StorageHelper.ensureDirExists(dir.getAbsolutePath());
            // Example: dy_account_1700000000000.png. Two saves within the same millisecond write
            // to the same file.
            File file = new File(dir, "dy_account_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
