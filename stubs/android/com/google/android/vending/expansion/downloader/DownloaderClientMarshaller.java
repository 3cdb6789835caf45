// Stand-in for Google Play's APK expansion downloader library. Only the members the SDK calls.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;

    public static IStub CreateStub(IDownloaderClient itf, Class<?> downloaderService) {
        return null;
    }

    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return NO_DOWNLOAD_REQUIRED;
    }
}
