// Stand-in for Google Play's APK expansion downloader library. Only the members the SDK calls.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers {
    public static int getDownloaderStringResourceIDFromState(int state) {
        return 0;
    }

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return null;
    }

    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        return false;
    }

    public static String generateSaveFileName(Context c, String fileName) {
        return null;
    }
}
