// Stand-in for Google Play's APK expansion downloader library. Only the members the SDK calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import com.dorsator.webkit.R;

import java.io.File;

public class Helpers {
    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.expansion_state_fetching_url;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.expansion_state_paused_by_request;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.expansion_state_failed_unlicensed;
            default:
                return R.string.expansion_state_unknown;
        }
    }

    /** main.<version>.<package>.obb or patch.<version>.<package>.obb */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** True when the file is in the game's OBB folder with this size; a file of another size may be deleted. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(generateSaveFileName(c, fileName));
        if (file.exists()) {
            if (file.length() == fileSize) {
                return true;
            }
            if (deleteFileOnMismatch) {
                file.delete();
            }
        }
        return false;
    }

    /** The file's path in <external storage>/Android/obb/<package>, where Android keeps a game's OBB files. */
    public static String generateSaveFileName(Context c, String fileName) {
        return Environment.getExternalStorageDirectory() + "/Android/obb/" + c.getPackageName()
                + File.separator + fileName;
    }
}
