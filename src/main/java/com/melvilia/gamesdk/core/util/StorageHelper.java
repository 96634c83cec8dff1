/*
 * Chooses and creates the directory that holds the database: a folder on external storage when it
 * is mounted, otherwise the app's own database directory. init must run before getDbPath, because
 * dbPath is null until then.
 */
package com.melvilia.gamesdk.core.util;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class StorageHelper {
    private static String dbPath;

    public static String getDbPath() {
        // Recreates the directory on each call if it was deleted; before init, new File(null)
        // throws a NullPointerException, which ensureDirExists catches.
        ensureDirExists(dbPath);
        return dbPath;
    }

    public static void init(Application application) {
        if (isSdCardMounted()) {
            dbPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + "com.melvilia.gamesdk/db/";
        } else {
            // getDatabasePath gives a file path; its parent is the database directory, with a
            // trailing slash to match the external form.
            dbPath = application.getDatabasePath("dy_users.db").getParent() + "/";
        }
        initPath();
    }

    public static void ensureDirExists(String dir) {
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isSdCardMounted() {
        boolean result = false;
        try {
            result = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static void initPath() {
        getDbPath();
    }
}
