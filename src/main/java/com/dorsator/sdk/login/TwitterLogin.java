package com.dorsator.sdk.login;

import android.content.Context;
import android.content.Intent;

public class TwitterLogin {

    public interface LoginListener{
        void afterLogin(int status, String message);
    }

    /**
     * Values for afterLogin. 1 matches FacebookLogin.STATUS_SUCCESS, but 0 here means failure
     * rather than cancel.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;

    public static void login(Context context, LoginListener listener){

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){

    }
}
