/*
 * Wraps Facebook login behind one shared instance. The constructor initialises the SDK and
 * registers a callback, and login starts a read-permission login for public_profile. The host
 * Activity must pass its results to the static onActivityResult so the CallbackManager can deliver
 * the outcome. The callback then reports one of three status codes to the listener, with a uid and
 * token string on success.
 */
package com.dorsator.sdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.dorsator.sdk.SDKUtil;

import java.util.Arrays;

public class FacebookLogin {

    /**
     * Set only by getInstance; login and onActivityResult act on this instance and do nothing
     * while it is null.
     */
    private static FacebookLogin self = null;

    private LoginListener listener;
    private CallbackManager callbackManager;
    private Context context;
    private AccessToken accessToken;

    public static final int STATUS_CANCEL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_ERROR = -1;

    public static final String PERMISSION = "public_profile";

    public interface LoginListener{
        void afterLogin(int status, String message);
    }

    /**
     * The first call creates the instance; later calls return that same instance and ignore their
     * context and listener arguments.
     */
    public static FacebookLogin getInstance(Context context,LoginListener listener){
        if(self == null){
            self = new FacebookLogin(context, listener);
        }
        return self;
    }

    public FacebookLogin(Context context, LoginListener listener) {
        this.context = context;
        this.listener = listener;

        FacebookSdk.sdkInitialize(context);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult result) {
                        SDKUtil.log("facebook login success");
                        AccessToken accessToken  = result.getAccessToken();
                        // Example: user id 42 with token abc gives {'uid':'42', 'token':'abc'}, a
                        // single-quoted JSON-like string.
                        String data = "{'uid':'"+accessToken.getUserId() +"', 'token':'"+accessToken.getToken()+"'}";
                        listener.afterLogin(STATUS_SUCCESS, data);

                    }

                    @Override
                    public void onCancel() {
                        SDKUtil.log("facebook login cancel");
                        listener.afterLogin(STATUS_CANCEL, "user cancel");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        SDKUtil.log("facebook login error");
                        listener.afterLogin(STATUS_ERROR, error.getMessage());
                    }
                }
        );


    }


    public void login() {
        if (self != null) {
            self.accessToken = AccessToken.getCurrentAccessToken();

            // The instance's context must be an Activity, or this cast throws.
            LoginManager.getInstance().logInWithReadPermissions((Activity) self.context, Arrays.asList(PERMISSION));
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        if(self != null){
            // Without this forwarding, none of the registered callbacks run and the listener never
            // hears back.
            self.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
