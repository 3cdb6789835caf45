// Stand-in for Google Play's APK expansion downloader library. Only the members the SDK calls.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(Messenger msg) {
        return null;
    }
}
