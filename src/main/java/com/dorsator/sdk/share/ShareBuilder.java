/*
 * Looks for an installed app that accepts image sends and whose package name or activity name
 * contains shareType. It then opens a chooser for an ACTION_SEND intent bound to that package,
 * carrying the subject, the text and an optional image file.
 */
package com.dorsator.sdk.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class ShareBuilder {

	public static final String SHARE_TYPE_INSTAGRAM = "com.instagram.android";
	public static final String SHARE_TYPE_LINE = "jp.naver.line.android";
	public static final String SHARE_TYPE_TWITTER = "com.twitter.android";
	public static final String SHARE_TYPE_WECHAT = "com.tencent.mm";

	public static final String CONTENT_TYPE_TEXT = "text/plain";
	public static final String CONTENT_TYPE_IMG = "image/*";

	private Context context = null;
	private String shareType = null;

	public ShareBuilder(Context context, String shareType) {
		this.context = context;
		this.shareType = shareType;
	}

	public boolean show(String subject, String text, String imgFilePath) {
		boolean found = false;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(ShareBuilder.CONTENT_TYPE_IMG);

		// The query always uses the image type, even when no image path is given.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				// Only the candidate names are lowercased, so shareType must be lowercase. For
				// example, "com.twitter.android" matches that package. The first match wins.
				if (info.activityInfo.packageName.toLowerCase().contains(this.shareType) ||
						info.activityInfo.name.toLowerCase().contains(this.shareType)) {
					share.putExtra(Intent.EXTRA_SUBJECT, subject);
					share.putExtra(Intent.EXTRA_TEXT, text);
					share.setPackage(info.activityInfo.packageName);
					// A null or empty path sends only the subject and the text.
					if (imgFilePath != null && !imgFilePath.equals("")) {
						share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgFilePath)));
					}
					found = true;
					break;
				}
			}
		}

		if (found) {
			// select sharing action
			context.startActivity(Intent.createChooser(share, "Select"));
		}

		// False means no app matched and no activity was started.
		return found;
	}

}
