/*
 * Shows a draggable floating button in its own application window, keeps at most one instance per
 * context class in a static map, and opens a FloatMenu window beside it on a tap. Touches drive
 * the flow: a down records offsets, a move drags the window, and an up either toggles the menu or
 * snaps the button to an edge and schedules it to fade. The static methods store, restore and
 * remove detach, reattach or discard the windows, tracked by isRestored and isMenuShow. Read state
 * for menu items and tips persists in SharedPreferences as Base64 of Java-serialized maps, which
 * also drives the unread dot and timed tip dialogs.
 */
package com.dorsator.sdk.floatview;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.jsonobj.floatobj.FloatConfigObj;
import com.dorsator.sdk.jsonobj.floatobj.FloatMenuItemObj;
import com.dorsator.sdk.jsonobj.floatobj.FloatTipObj;
import com.dorsator.sdk.pay.Base64;
import com.dorsator.sdk.pay.Base64DecoderException;
import com.dorsator.sdk.webdialog.GBFloat;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.webkit.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class FloatView extends FrameLayout {

    /**
     * Keyed by context.getClass().getName(), so two live instances of one Activity class share a
     * single FloatView, and the second one gets the view built with the first context.
     */
    private static Map<String, FloatView> floatViewMap = null;

    /**
     * Touch offset inside the view at ACTION_DOWN; subtracting it in updateViewPosition keeps the
     * grabbed point under the finger.
     */
    private float inViewX;
    private float inViewY;

    /**
     * Raw screen coordinates with statusBarHeight subtracted; the down values stay fixed for the
     * whole gesture, and the inScreen values follow each move.
     */
    private float downScreenX;
    private float downScreenY;
    private float inScreenX;
    private float inScreenY;

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;

    private FloatMenu floatMenu;
    private WindowManager.LayoutParams floatMenuParams;
    /**
     * Pixels on each axis; a gesture moving less than this in both X and Y counts as a tap.
     */
    private static final int TOUCH_IS_CLICK_THRESHOLD = 10;
    private boolean isMenuShow = false;
    private boolean onLeft = true;
    /**
     * True while store has detached the windows, not after restore; remove and store check it so
     * they never remove a window that is not attached.
     */
    private boolean isRestored = false;

    private Context context;
    private int screenWidth;
    private int screenHeight;
    private int statusBarHeight;

    private FloatConfigObj floatConfigObj;

    private ImageView floatBtn;
    private ImageView dot;
    private AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.4f);

    public final static String READ_INFO = "float_menu_read";
    public final static String READ_MENU_KEY = "read_menu_key";
    public final static String READ_TIP_KEY = "read_tip_key";
    /**
     * Static and shared by every instance; readInfoInit replaces both maps each time an instance
     * is built.
     */
    private static SharedPreferences readInfo;
    public static Map<String, Integer> menuReadInfo;
    public static Map<String, Integer> tipReadInfo;
    /**
     * Base64 of a serialized empty HashMap, used as the getReadInfo default so a key with no saved
     * value decodes to an empty map.
     */
    private static String defaultMapString;
    /**
     * True once every menu item counts as read; it hides the dot and keeps toWeak from animating
     * it.
     */
    private boolean read = false;
    private int needReadItemNum = 0;


    private static final int FLOATVIEW_WEAK = 1;
    private static final int FLOATVIEW_TIP_SHOW = 2;
    private static final int FLOATVIEW_TRANSLATE = 3;
    final int ALPHA_STRONG = 255;
    final int ALPHA_WEAK = 200;

    /**
     * Runs on the main looper, so the fade and the tip dialogs touch views on the UI thread even
     * when posted from elsewhere.
     */
    private Handler viewHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FLOATVIEW_WEAK:
                    toWeak();
                    break;
                case FLOATVIEW_TIP_SHOW:
                    // msg.obj is the tip's href, set in the runnable that readInfoInit schedules.
                    new WebViewDialog(context, (String) msg.obj, "GBFloat", GBFloat.class, floatConfigObj.data.view.margin).show();
                    break;
                case FLOATVIEW_TRANSLATE:
                    break;
            }
            // FLOATVIEW_TRANSLATE has no effect.
            return false;
        }
    });

    /**
     * Posted 5000 ms after attaching and after each release with the menu hidden; onTouchEvent
     * cancels it, so the button fades only after 5 s without a touch.
     */
    private Runnable viewRunnable = new Runnable() {
        @Override
        public void run() {
            viewHandler.sendEmptyMessage(FLOATVIEW_WEAK);
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FloatView(Context context, FloatConfigObj floatConfigObj, int x, int y) {
        super(context);
        this.context = context;
        mWindowManager = FloatUtil.getWindowManager(context);
        mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable and not touch-modal, so the button takes no key focus and touches outside
        // it reach the windows behind it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (SDKUtil.isFullScreen(context)) {
            mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        mParams.format = PixelFormat.RGBA_8888;
        mParams.gravity = Gravity.LEFT | Gravity.TOP;
        mParams.x = x;
        mParams.y = y;

        screenWidth = FloatUtil.getScreenWidth(context);
        screenHeight = FloatUtil.getScreenHeight(context);
        statusBarHeight = FloatUtil.getStatusBarHeight(context);
        this.floatConfigObj = floatConfigObj;
        // Must run before the dot check below, because it sets read.
        readInfoInit(context, floatConfigObj);

        LayoutInflater.from(context).inflate(R.layout.gb_float_view, this);
        if (read)
            findViewById(R.id.dot).setVisibility(View.GONE);

        if (floatConfigObj.data.show) {
            // The window is sized to the measured inflated layout, not to the full screen.
            mParams.width = FloatUtil.getViewWidth(this);
            mParams.height = FloatUtil.getViewHeight(this);

            mWindowManager.addView(this, mParams);
            alphaAnimation.setDuration(1000);
            viewHandler.postDelayed(viewRunnable, 5000);
        }

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static FloatView getInstance(Context context, FloatConfigObj floatConfigObj, int x, int y) {
        if (!floatConfigObj.data.show) return null;
        if (floatViewMap == null) {
            floatViewMap = new HashMap<>();
        }
        FloatView floatView = floatViewMap.get(context.getClass().getName());
        if (floatView == null) {
            floatView = new FloatView(context, floatConfigObj, x, y);
            floatViewMap.put(context.getClass().getName(), floatView);
        }
        return floatView;
    }

    public static FloatView getSingle(Context context) {
        if (floatViewMap == null) return null;
        return floatViewMap.get(context.getClass().getName());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setX(float x) {
        // ObjectAnimator in keepSide drives this through the "x" property, so each frame moves the
        // whole window rather than the view inside it.
        mParams.x = (int) x;
        mWindowManager.updateViewLayout(this, mParams);
    }

    /**
     * Reports the window X, which keepSide uses as the start of its animation.
     */
    public float getX() {
        return mParams.x;
    }

    public static void remove(Context context) {
        FloatView floatView = getSingle(context);

        if (floatView == null) return;

        WindowManager windowManager = FloatUtil.getWindowManager(context);
        // The menu window is removed only while shown, because a hidden menu is not attached; after
        // store() neither window is attached.
        if (floatView.floatMenu != null && floatView.isMenuShow && !floatView.isRestored) {
            windowManager.removeViewImmediate(floatView.floatMenu);
            floatView.floatMenu = null;
        }
        if (!floatView.isRestored) windowManager.removeViewImmediate(floatView);
        // Drops the pending fade and any scheduled tip dialogs, so none fires after removal.
        floatView.viewHandler.removeCallbacksAndMessages(null);
        floatViewMap.remove(context.getClass().getName());
    }


    /**
     * Same steps as remove(Context), but the map key comes from the view's own context.
     */
    public static void remove(FloatView floatView) {

        if (floatView != null) {
            Context context = floatView.getContext();
            WindowManager windowManager = FloatUtil.getWindowManager(floatView.getContext());
            if (floatView.floatMenu != null && floatView.isMenuShow && !floatView.isRestored) {
                windowManager.removeViewImmediate(floatView.floatMenu);
                floatView.floatMenu = null;
            }
            if (!floatView.isRestored) windowManager.removeViewImmediate(floatView);
            floatView.viewHandler.removeCallbacksAndMessages(null);
            floatViewMap.remove(context.getClass().getName());
        }

    }

    /**
     * Detaches the button and any shown menu but keeps the instance in the map and leaves
     * isMenuShow as it is, so restore can reattach both.
     */
    public static FloatView store(Context context) {
        FloatView floatView = getSingle(context);
        if (floatView == null) return null;
        if (!floatView.isRestored) {
            WindowManager windowManager = FloatUtil.getWindowManager(context);
            if (floatView.isMenuShow) {
                windowManager.removeViewImmediate(floatView.floatMenu);
            }
            windowManager.removeViewImmediate(floatView);
        }
        floatView.isRestored = true;
        return floatView;
    }

    /**
     * Screen size and view size are read again because they may differ by the time restore
     * reattaches the window.
     */
    private void remeasure() {
        screenWidth = FloatUtil.getScreenWidth(context);
        screenHeight = FloatUtil.getScreenHeight(context);
        mParams.width = FloatUtil.getViewWidth(this);
        mParams.height = FloatUtil.getViewHeight(this);
    }

    /**
     * Does nothing unless store ran first; the menu is added after the button so it stacks above
     * it.
     */
    public static void restore(Context context) {
        FloatView floatView = getSingle(context);
        if (floatView == null || !floatView.isRestored) return;

        floatView.remeasure();
        floatView.mWindowManager.addView(floatView, floatView.mParams);
        floatView.isRestored = false;
        if (floatView.isMenuShow) {
            floatView.mWindowManager.addView(floatView.floatMenu, floatView.floatMenuParams);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch restores full opacity and cancels the pending fade.
        toStrong();
        viewHandler.removeCallbacks(viewRunnable);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inViewX = event.getX();
                inViewY = event.getY();
                downScreenX = event.getRawX();
                downScreenY = event.getRawY() - statusBarHeight;
                inScreenX = event.getRawX();
                inScreenY = event.getRawY() - statusBarHeight;
                break;
            case MotionEvent.ACTION_MOVE:
                // While the menu is open the button cannot be dragged.
                if (isMenuShow) return true;
                inScreenX = event.getRawX();
                inScreenY = event.getRawY() - statusBarHeight;
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // Compares the down point with the last move point, so a tap with no move gives
                // zero and passes, while a drag of 40 px fails and only snaps.
                if (Math.abs(downScreenX - inScreenX) < TOUCH_IS_CLICK_THRESHOLD && Math.abs(downScreenY - inScreenY) < TOUCH_IS_CLICK_THRESHOLD) {
                    if (floatMenu == null) createMenu();
                    // Side is fixed before the menu opens, so updateViewPosition places the menu
                    // on the side with more room.
                    leftOrRight();
                    if (isMenuShow) {
                        hideMenu();
                    } else {
                        showMenu();
                        // Lays out the menu next to the button and clamps Y now that isMenuShow is
                        // true.
                        updateViewPosition();
                    }
                    SDKUtil.log("downScreenX:" + downScreenX + "| inScreenX" + inScreenX + "| inViewX: " + inViewX + "| x:" + mParams.x);
                    SDKUtil.log("downScreenY:" + downScreenY + "| inScreenY" + inScreenY + "| inViewY: " + inViewY + "| y:" + mParams.y);
                }
                // After a drag, or a tap that closed the menu, the button snaps to an edge and the
                // 5 s fade is scheduled again.
                if (!isMenuShow) {
                    keepSide();
                    viewHandler.postDelayed(viewRunnable, 5000);
                }
                break;
        }
        return true;
    }

    private void leftOrRight() {
        // Example: screenWidth 1080 and width 120 give a threshold of 480, so x 300 counts as left
        // and x 600 as right.
        onLeft = mParams.x < (screenWidth - mParams.width) / 2;
    }

    private void updateViewPosition() {
        // Example: a touch 30 px into the view at raw X 500 puts the window at X 470.
        mParams.x = (int) (inScreenX - inViewX);
        mParams.y = (int) (inScreenY - inViewY);
        if (floatMenu != null && isMenuShow) {
            int menuOffset = FloatUtil.getMenuOffset(context);
            if (onLeft)
                floatMenuParams.x = mParams.x + mParams.width + menuOffset;
            else {
                floatMenuParams.x = screenWidth - mParams.width - menuOffset - floatMenu.viewWidth;
                // This second assignment is the one that stands: the menu's right edge sits
                // menuOffset left of the button.
                floatMenuParams.x = mParams.x - menuOffset - floatMenu.viewWidth;
            }

            // Keeps the menu on screen. Example: screenHeight 1920, menu 600 and status bar 60
            // give maxY 1260, so the button and menu both move up to Y 1260.
            int maxY = screenHeight - floatMenuParams.height - statusBarHeight;
            if (mParams.y > maxY) mParams.y = maxY;
            floatMenuParams.y = mParams.y;

            mWindowManager.updateViewLayout(floatMenu, floatMenuParams);
        }

        mWindowManager.updateViewLayout(this, mParams);
    }

    /**
     * Builds the menu once and keeps it after hideMenu; its params are built once and reused
     * across store and restore.
     */
    public void createMenu() {
        if (floatMenu == null) {
            floatMenu = new FloatMenu(getContext(), this, floatConfigObj);

            // Must run before the params use viewWidth and viewHeight.
            floatMenu.calculateWH();
            if (floatMenuParams == null) {
                floatMenuParams = new WindowManager.LayoutParams();
                floatMenuParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                if (SDKUtil.isFullScreen(context)) {
                    floatMenuParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                }
                floatMenuParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                floatMenuParams.format = PixelFormat.RGBA_8888;
                floatMenuParams.gravity = Gravity.LEFT | Gravity.TOP;
                floatMenuParams.width = floatMenu.viewWidth;
                floatMenuParams.height = floatMenu.viewHeight;
            }
        }

    }

    private void showMenu() {
        SDKUtil.log(mParams.width + ":" + FloatUtil.getViewWidth(this));
        // isMenuShow tracks whether the menu window is attached; store, restore and remove rely on
        // it.
        mWindowManager.addView(floatMenu, floatMenuParams);
        isMenuShow = true;
    }

    private void hideMenu() {
        mWindowManager.removeView(floatMenu);
        isMenuShow = false;
    }

    /**
     * ImageView.setAlpha(int) takes 0 to 255, so 255 is fully opaque.
     */
    private void toStrong() {
        floatBtn = (ImageView) findViewById(R.id.bg);
        floatBtn.setImageResource(R.drawable.gb_float_btn);
        floatBtn.setAlpha(ALPHA_STRONG);
        ImageView dot = (ImageView) findViewById(R.id.dot);
        dot.setAlpha(ALPHA_STRONG);
    }

    private void toWeak() {
        floatBtn = (ImageView) findViewById(R.id.bg);
        floatBtn.setImageResource(R.drawable.gb_float_btn_blur);
        // Plays a 1 s fade from 1 to 0.4, then the button keeps alpha 200 of 255.
        floatBtn.startAnimation(alphaAnimation);
        floatBtn.setAlpha(ALPHA_WEAK);
        if (!read) {
            dot = (ImageView) findViewById(R.id.dot);
            dot.startAnimation(alphaAnimation);
            dot.setAlpha(ALPHA_WEAK);
        }
    }

    // Snap the button to the nearer screen edge.
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void keepSide() {
        // Example: with screenWidth 1080 and width 120, x 300 animates to 0, and x 600 animates to
        // 1080.
        int sidePoint = mParams.x < (screenWidth - mParams.width) / 2 ? 0 : screenWidth;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", mParams.x, sidePoint);
        animator.setDuration(300).start();
    }

    /**
     * Loads the saved read maps, marks config items read, counts them in needReadItemNum, and
     * schedules a dialog for each tip that is due.
     */
    private void readInfoInit(Context context, FloatConfigObj floatConfigObj) {
        if (readInfo == null) {
            readInfo = context.getSharedPreferences(READ_INFO, Context.MODE_PRIVATE);
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Map<String, Integer> defaultMap = new HashMap<>();

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(defaultMap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        defaultMapString = Base64.encode(byteArrayOutputStream.toByteArray());

        // getReadInfo returns null on a decode or deserialization error, so each map falls back to
        // an empty one.
        menuReadInfo = getReadInfo(READ_MENU_KEY);
        if (menuReadInfo == null) menuReadInfo = new HashMap<>();

        tipReadInfo = getReadInfo(READ_TIP_KEY);
        if (tipReadInfo == null) tipReadInfo = new HashMap<>();

        if (floatConfigObj != null && floatConfigObj.data != null) {
            for (final FloatMenuItemObj item : floatConfigObj.data.menu) {
                // An empty time string means 0, which always counts as read.
                int configTime = item.time.equals("") ? 0 : Integer.parseInt(item.time);
                Integer readTime = menuReadInfo.get(item.key);
                // An item stays unread only if its time is nonzero and not older than the last
                // read. Example: time 150 and read 100 gives unread, while time 100 and read 150
                // gives read.
                if (configTime != 0 && (readTime == null || configTime >= readTime)) {
                    continue;
                } else {
                    item.read = true;
                    needReadItemNum++;
                }
            }
            // Equal counts mean every item is read; an empty menu also gives 0 == 0.
            if (needReadItemNum == floatConfigObj.data.menu.size())
                read = true;

            for (final FloatTipObj item : floatConfigObj.data.floatTipObjs) {
                // Unlike menu items, a tip's time must parse as an integer, and an empty string
                // throws NumberFormatException.
                int configTime = Integer.parseInt(item.time);
                Integer readTime = tipReadInfo.get(item.key);
                // Strictly greater, so a tip whose time equals its recorded read time is not shown
                // again.
                if (readTime == null || configTime > readTime) {
                    final String href = item.href;
                    final String key = item.key;
                    final int curTime = (int) (System.currentTimeMillis() / 1000);
                    // The delay in ms until the tip time, at least 10 ms. Example: now+30 gives
                    // 30000, and a past time gives 10.
                    final long delay = Math.max((configTime - curTime) * 1000L, 10);
                    viewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = viewHandler.obtainMessage(FLOATVIEW_TIP_SHOW, href);
                            viewHandler.sendMessage(msg);
                            // Records the time the tip was shown, in seconds, so a later start
                            // schedules it again only if the config time is after this value.
                            tipReadInfo.put(key, (int) (System.currentTimeMillis() / 1000));
                            saveReadInfo(READ_TIP_KEY, tipReadInfo);
                        }
                    }, delay);
                } else {
                    item.read = true;
                }
            }
        }
    }

    /**
     * Returns the map saved under key, or null if the stored string fails Base64 decoding or
     * deserialization.
     */
    public Map<String, Integer> getReadInfo(String key) {
        Map<String, Integer> map = null;
        try {
            String mapStr = readInfo.getString(key, defaultMapString);
            byte[] mapBytes = Base64.decode(mapStr);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(mapBytes);
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            map = (Map<String, Integer>) objectInputStream.readObject();
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * apply writes the preferences in the background; on an IOException nothing is stored.
     */
    public void saveReadInfo(String key, Map<String, Integer> map) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(map);

            String mapString = Base64.encode(byteArrayOutputStream.toByteArray());
            SharedPreferences.Editor editor = readInfo.edit();
            editor.putString(key, mapString);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the read time in seconds. The count goes up on every call, even for a key already
     * read, and the dot is hidden when the count reaches the menu size, for example on the third
     * call of a three-item menu.
     */
    public void readMenuItem(String key) {
        int curTime = (int) (System.currentTimeMillis() / 1000);
        menuReadInfo.put(key, curTime);
        saveReadInfo(READ_MENU_KEY, menuReadInfo);
        needReadItemNum++;
        if (floatConfigObj != null && floatConfigObj.data != null && needReadItemNum == floatConfigObj.data.menu.size()) {
            findViewById(R.id.dot).setVisibility(View.GONE);
            read = true;
        }
    }
}
