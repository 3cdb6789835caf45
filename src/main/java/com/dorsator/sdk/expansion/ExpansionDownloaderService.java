/*
 * Subclass of the library's DownloaderService that adds a static public-key string field.
 */
package com.dorsator.sdk.expansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderService extends DownloaderService {
    public static String BASE64_PUBLIC_KEY;
}
