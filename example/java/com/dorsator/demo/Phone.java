package com.dorsator.demo;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.stub.server.StubServer;
import com.dorsator.webkit.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone and the player for the example and the tests, under Robolectric: it runs the stand-in
 * server, lets the main looper and the SDK's threads run, and does what a page or a finger would.
 */
public class Phone {
    /** Passed as a page argument where the page passes one of its functions. */
    public static final Object FUNCTION = new Object();

    private static StubServer server;
    private static final Map<Class<?>, Map<Field, Object>> initialStatics = new HashMap<Class<?>, Map<Field, Object>>();

    /**
     * The stand-in server, started once per class loader; the SDK's host setting points at it.
     */
    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty(SDKUtil.HOST_PROPERTY, server.baseUrl());
        }
        return server;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition. The
     * looper's clock moves on with the time waited, so delayed tasks run too.
     */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the SDK's threads and the main looper run for a while.
     */
    public static void settle(long millis) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, millis);
    }

    /** Waits until the server has at least count requests on the path. */
    public static boolean waitForRequests(final String path, final int count) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server().requests(path).size() >= count;
            }
        }, 10000);
    }

    /** Every window on screen, oldest first (activities, dialogs and the SDK's own windows). */
    public static List<View> windows() {
        return new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
    }

    /** The web dialog shown last that is still on screen, or null. */
    public static WebViewDialog topWebDialog() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i) instanceof WebViewDialog && windows.get(i).getVisibility() == View.VISIBLE) {
                return (WebViewDialog) windows.get(i);
            }
        }
        return null;
    }

    public static WebView webViewOf(View dialog) {
        return (WebView) dialog.findViewById(R.id.floatWebView);
    }

    /**
     * Makes a page call the way the page's script does: a prompt() that the dialog's chrome
     * client answers. Returns the answer text.
     */
    public static String page(View dialog, String method, Object... args) {
        WebView webView = webViewOf(dialog);
        try {
            JSONArray types = new JSONArray();
            JSONArray values = new JSONArray();
            int functions = 0;
            for (Object arg : args) {
                if (arg == FUNCTION) {
                    types.put("function");
                    values.put(functions++);
                } else if (arg == null) {
                    types.put("null");
                    values.put(JSONObject.NULL);
                } else {
                    types.put(arg instanceof String ? "string" : arg instanceof Boolean ? "boolean" : "number");
                    values.put(arg);
                }
            }
            JSONObject call = new JSONObject().put("method", method).put("types", types).put("args", values);
            final String[] answer = new String[1];
            JsPromptResult result = new JsPromptResult(new JsPromptResult.ResultReceiver() {
                @Override
                public void onJsResultComplete(android.webkit.JsResult r) {
                }
            }) {
                @Override
                public void confirm(String value) {
                    answer[0] = value;
                }
            };
            webView.getWebChromeClient().onJsPrompt(webView, webView.getUrl(), call.toString(), "", result);
            idle();
            return answer[0];
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view with this id name on the newest window that has one, or null. */
    public static View find(String idName) {
        int id = idOf(idName);
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = id == 0 ? null : windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    public static int idOf(String idName) {
        try {
            return R.id.class.getField(idName).getInt(null);
        } catch (Exception e) {
            try {
                return android.R.id.class.getField(idName).getInt(null);
            } catch (Exception e2) {
                return 0;
            }
        }
    }

    /**
     * Taps the view with this id name: a click on it or on the nearest clickable view holding it,
     * else a touch on its window. False when none is on screen.
     */
    public static boolean tap(String idName) {
        View view = find(idName);
        if (view == null) {
            return false;
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        if (target.isClickable()) {
            target.performClick();
        } else {
            View window = view.getRootView();
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        idle();
        return true;
    }

    /**
     * Puts the static fields of these classes back to what they held when first seen, so each
     * test starts the SDK afresh. Call it before the classes are used.
     */
    public static void resetStatics(Class<?>... classes) {
        try {
            for (Class<?> cls : classes) {
                Map<Field, Object> initial = initialStatics.get(cls);
                if (initial == null) {
                    initial = new HashMap<Field, Object>();
                    for (Field field : cls.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            initial.put(field, field.get(null));
                        }
                    }
                    initialStatics.put(cls, initial);
                } else {
                    for (Map.Entry<Field, Object> e : initial.entrySet()) {
                        e.getKey().set(null, e.getValue());
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
