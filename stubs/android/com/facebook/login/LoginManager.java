// Stand-in for the Facebook SDK (a sign-in, share and ad service this machine cannot reach and whose
// SDK cannot go on Maven's class path). Only the members the SDK calls.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.FacebookDialogs;

import java.util.Collection;

/**
 * Login asks the Facebook app (or the web dialog) with FacebookDialogs.LOGIN_REQUEST_CODE; a
 * success result carries "access_token" and "user_id", which become the current AccessToken.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        FacebookDialogs.register(callbackManager, FacebookDialogs.LOGIN_REQUEST_CODE, callback,
                new FacebookDialogs.Reader<LoginResult>() {
                    @Override
                    public LoginResult read(Intent data) {
                        String token = data.getStringExtra(FacebookDialogs.EXTRA_ACCESS_TOKEN);
                        String userId = data.getStringExtra(FacebookDialogs.EXTRA_USER_ID);
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId)) {
                            throw new FacebookException("login result without an access token");
                        }
                        AccessToken accessToken = new AccessToken(token, userId);
                        AccessToken.setCurrentAccessToken(accessToken);
                        return new LoginResult(accessToken);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Bundle args = new Bundle();
        args.putString("scope", TextUtils.join(",", permissions));
        FacebookDialogs.start(activity, FacebookDialogs.LOGIN_REQUEST_CODE, FacebookDialogs.ACTION_LOGIN, args);
    }
}
