/*
 * Builds an ACTION_SEND intent carrying a local file as a file URI plus accompanying text, and
 * shows the system chooser for it typed as any image or any video. The intent names no package, so
 * the chooser offers every app that accepts that type.
 */
package com.dorsator.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class InstagramShare {
    private Context context;
    private Intent share;

    public static final String TYPE_PHOTO = "image/*";
    public static final String TYPE_VIDEO = "video/*";

    public InstagramShare(Context context, String path, String text) {
        this.context = context;
        share = new Intent(Intent.ACTION_SEND);
        Uri uri = Uri.fromFile(new File(path));

        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, text);
    }

    public void photo() {
        // Sets the type on the shared intent, so a later call to video overwrites it.
        share.setType(TYPE_PHOTO);
        context.startActivity(Intent.createChooser(share, "Share to"));
    }

    public void video() {
        share.setType(TYPE_VIDEO);
        context.startActivity(Intent.createChooser(share, "Share to"));
    }
}
