package com.dorsator.demo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's social apps under Robolectric: installs Facebook, Twitter, WeChat, Instagram and LINE
 * (an installed package with an ACTION_SEND image/* activity) and answers for them the way the
 * apps do: a result to the game's activity, or WeChat's answer to the message broadcast to it.
 */
public class SocialPhone {
    public static final String FACEBOOK = "com.facebook.katana";
    public static final String TWITTER = "com.twitter.android";
    public static final String WECHAT = "com.tencent.mm";
    public static final String INSTAGRAM = "com.instagram.android";
    public static final String LINE = "jp.naver.line.android";

    /** Request code of the Like dialog, which the game (not the SDK) starts. */
    public static final int LIKE_REQUEST_CODE = 20100;

    public static void install(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".ShareActivity");
        pm.addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(share, filter);
    }

    /**
     * Answers the last activity the game started for a result with resultCode and "key=value"
     * extras, as the outside app would; returns the intent it answered, or null.
     */
    public static Intent answer(Activity game, int resultCode, String... extras) {
        ShadowActivity shadow = shadowOf(game);
        ShadowActivity.IntentForResult last = null;
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            last = next;
        }
        if (last == null) {
            return null;
        }
        Intent data = new Intent();
        for (String extra : extras) {
            int eq = extra.indexOf('=');
            data.putExtra(extra.substring(0, eq), extra.substring(eq + 1));
        }
        shadow.receiveResult(last.intent, resultCode, data);
        Phone.idle();
        return last.intent;
    }

    /** The Like dialog's answer: whether the page is now liked and the user's gesture ("like", "unlike", "cancel"). */
    public static void like(Activity game, boolean liked, String completionGesture) {
        Bundle results = new Bundle();
        results.putBoolean("object_is_liked", liked);
        results.putInt("didComplete", 1);
        results.putString("completionGesture", completionGesture);
        Intent data = new Intent();
        data.putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.LIKE_DIALOG");
        data.putExtra("com.facebook.platform.protocol.RESULT_ARGS", results);
        shadowOf(game).callOnActivityResult(LIKE_REQUEST_CODE, Activity.RESULT_OK, data);
        Phone.idle();
    }

    /** The newest message sent to WeChat that it has not answered yet, or null. */
    public static Intent weChatMessage() {
        Intent last = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (WECHAT.equals(sent.getPackage()) && sent.hasExtra("response")) {
                last = sent;
            }
        }
        return last;
    }

    /** WeChat answers its newest message with errCode (0 sent, -2 canceled) and errStr (may be null); false when none waits. */
    public static boolean answerWeChat(int errCode, String errStr) {
        Intent message = weChatMessage();
        if (message == null) {
            return false;
        }
        ResultReceiver response = message.getParcelableExtra("response");
        message.removeExtra("response");
        Bundle resp = new Bundle();
        resp.putString("errStr", errStr);
        response.send(errCode, resp);
        Phone.idle();
        return true;
    }
}
