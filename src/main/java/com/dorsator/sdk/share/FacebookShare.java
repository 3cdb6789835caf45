/*
 * Opens Facebook's share dialog for a link or for a local photo and reports the outcome to a
 * FacebookCallback. With the default callback, a share that returns a post id is reported to
 * SDKUtil.URL_STATUS on a new thread, together with the user id stored in shared preferences.
 * Every instance registers on one static CallbackManager, so the host Activity must pass its
 * results to the static onActivityResult for any callback to fire.
 */
package com.dorsator.sdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.URLConnectionHelper;

import java.util.HashMap;
import java.util.Map;

public class FacebookShare {
    private static final String KATANA_PACKAGE = "com.facebook.katana";
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";

    /**
     * Created once when the class loads and shared by every instance; the static onActivityResult
     * feeds results into it.
     */
    private static CallbackManager callbackManager = CallbackManager.Factory.create();

    private Context context = null;
    private ShareDialog shareDialog;
    private FacebookCallback<Sharer.Result> facebookCallback;

    /**
     * The context must be an Activity, because init casts it for the ShareDialog.
     */
    public FacebookShare(Context context) {
        this.init(context, new FacebookCallback<Sharer.Result>() {
            Context ctx = context;

            @Override
            public void onSuccess(Sharer.Result result) {
                String postId = result.getPostId();
                // A success without a post id is only logged and is not reported to the server.
                if (postId == null) {
                    SDKUtil.log("user cancel: inside cancel Button");
                } else {
                    SharedPreferences sh = ctx.getSharedPreferences(SDKUtil.GB_UINFO, 0);
                    // Stays 0 when the preferences hold no user id. A stored 42 becomes the string
                    // "42" in the map below.
                    int uid = 0;
                    if (sh != null) {
                        uid = sh.getInt(SDKUtil.UID, 0);
                    }

                    final Map<String, String> map = new HashMap<String, String>();
                    map.put("action", "share");
                    map.put("uid", uid + "");
                    map.put("platform", "facebook");
                    map.put("postId", postId);

                    // The status request runs off the calling thread; its response is only logged,
                    // and any exception is printed and dropped.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String result = null;
                            try {
                                result = URLConnectionHelper.get(SDKUtil.URL_STATUS, URLConnectionHelper.makeUrlParam(map));
                                SDKUtil.log(result);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }

            }

            @Override
            public void onCancel() {
                SDKUtil.log("user cancel: outside close Button");
            }

            @Override
            public void onError(FacebookException e) {
                SDKUtil.log("error:" + e.getMessage());
            }
        });

    }

    public FacebookShare(Context context, FacebookCallback<Sharer.Result> callback) {
        this.init(context, callback);
    }

    private void init(Context context, FacebookCallback<Sharer.Result> callback) {
        this.context = context;
        this.facebookCallback = callback;
        // Throws ClassCastException if the context is not an Activity.
        shareDialog = new ShareDialog((Activity) context);
        // The request code ties this dialog's results to the filter in onActivityResult.
        shareDialog.registerCallback(this.callbackManager, this.facebookCallback, SDKUtil.ACTION_FACEBOOK_SHARE);
    }

    public void link(String title, String desc, String imgUrl, String contentUrl) {
        // When the dialog cannot show link content, nothing happens and the caller is not told.
        if (ShareDialog.canShow(ShareLinkContent.class)) {

            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(desc)
                    .setImageUrl(Uri.parse(imgUrl))
                    .setContentUrl(Uri.parse(contentUrl))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    public void photo(String path) throws FacebookNotInstalledException {
        // The install check runs before canShow, so a missing Facebook app always throws rather
        // than silently doing nothing.
        if (!isFacebookInstalled(context)) {
            throw new FacebookNotInstalledException("Facebook not installed.");
        }
        if (ShareDialog.canShow(SharePhotoContent.class)) {


            // BitmapFactory.decodeFile returns null when the path cannot be decoded.
            Bitmap image = BitmapFactory.decodeFile(path);
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored, so the Activity can forward every result
        // here.
        if (requestCode != SDKUtil.ACTION_FACEBOOK_SHARE) {
            return;
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    public static boolean isFacebookInstalled(Context context) {
        return isPkgInstalled(context, KATANA_PACKAGE);
    }

    public static boolean isMessengerInstalled(Context context) {
        return isPkgInstalled(context, MESSENGER_PACKAGE);
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is mapped to false.
     */
    private static boolean isPkgInstalled(Context context, String packageName) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        return info != null;
    }
}
