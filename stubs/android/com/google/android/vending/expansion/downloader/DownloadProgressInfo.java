// Stand-in for Google Play's APK expansion downloader library. Only the members the SDK calls.
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
}
