/*
 * An Activity that hosts the GameBegin SDK for an example game. onCreate builds the instance from
 * the game id and secret, then registers one shared GBListener for logout and Facebook-like
 * callbacks. Each lifecycle callback and activity result is forwarded to the matching static
 * GameBegin method. Every listener callback appends one formatted line to the static calls list,
 * where other code can read it back in order.
 */
package com.dorsator.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorsator.sdk.GBLanguage;
import com.dorsator.sdk.GBListener;
import com.dorsator.sdk.GameBegin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game: one Activity doing the host's part of the SDK. Every listener call is kept in
 * {@link #calls} so the shell can print it.
 */
public class DemoActivity extends Activity {
    public static final String GAME_ID = "1001";
    public static final String SDK_SECRET = "demo-secret";

    /**
     * Static, so all instances share it; the synchronized wrapper makes each add and get atomic,
     * but iterating still needs a lock on the list.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Null until onCreate assigns it from getInstance.
     */
    public GameBegin gameBegin;

    /** Passed to every SDK call that takes a GBListener. */
    public final GBListener listener = new GBListener() {
        @Override
        public void afterLogin(int uid, String username, String token) {
            calls.add("afterLogin(" + uid + ", " + username + ", " + token + ")");
        }

        @Override
        public void afterLogout() {
            calls.add("afterLogout()");
        }

        @Override
        public void afterCheckUpload(boolean needUpload) {
            calls.add("afterCheckUpload(" + needUpload + ")");
        }

        @Override
        public void afterStats(String result) {
            // A null result is recorded as afterStats(null) rather than throwing, and trimming
            // turns "ok\n" into afterStats(ok).
            calls.add("afterStats(" + (result == null ? null : result.trim()) + ")");
        }

        @Override
        public void afterFBLike(String status, String gesture) {
            calls.add("afterFBLike(" + status + ", " + gesture + ")");
        }

        @Override
        public void afterFBInvite(String result) {
            calls.add("afterFBInvite(" + result + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setLogoutListener on the next line depends on this assignment coming first.
        gameBegin = GameBegin.getInstance(this, GAME_ID, SDK_SECRET, GBLanguage.EN, true, true);
        gameBegin.setLogoutListener(listener);
        // Registered through a static method, unlike the logout listener, which is set on the
        // instance.
        GameBegin.setAfterFBLikeListener(listener);
    }

    /**
     * Each lifecycle hook calls super first, then passes this activity to the static GameBegin
     * method of the same name.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GameBegin.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameBegin.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameBegin.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameBegin.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameBegin.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code, result code and data are passed to the SDK unchanged.
        GameBegin.onActivityResult(requestCode, resultCode, data);
    }
}
