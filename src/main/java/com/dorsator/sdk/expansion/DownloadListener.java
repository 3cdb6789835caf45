/*
 * Receives downloader state codes and progress that ExpansionSupporter relays during an expansion
 * download.
 */
package com.dorsator.sdk.expansion;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public abstract class  DownloadListener {
    public abstract void onDownloadStateChanged(int newState);
    public abstract void onDownloadProgress(DownloadProgressInfo progress);
}
