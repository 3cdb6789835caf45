/*
 * Checks the floating button and its menu: turning it on, a tap opening the menu, unread dots kept
 * in preferences, tips opened as pages when due, drags snapping to a side and the button fading,
 * and window cleanup across onDestroy, onResume, cleanUpContext and floatMenuOff. Windows are
 * found by scanning Phone.windows(), and platform writes the menu and tips into the server's
 * platform.json before startGame. Timers are driven by advancing the main looper's clock with
 * idleFor, and resetImageLoader destroys the image loader singleton before each test so that each
 * one starts without it initialized.
 */
package com.dorsator.sdk.floatview;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.SdkTest;
import com.dorsator.webkit.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FloatMenuTest extends SdkTest {
    private DemoActivity game;

    @Before
    public void resetImageLoader() {
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /**
     * Returns the first window of that class, or null when none is shown.
     */
    private static <T extends View> T window(Class<T> cls) {
        for (View v : Phone.windows()) if (cls.isInstance(v)) return cls.cast(v);
        return null;
    }

    /**
     * The button is turned on at x 0, y 100, and this waits until its window appears.
     */
    private FloatView floatOn() {
        game.gameBegin.floatMenuOn(0, 100);
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() { return window(FloatView.class) != null; }
        }, 5000));
        return window(FloatView.class);
    }

    private static int x(View window) {
        return ((WindowManager.LayoutParams) window.getLayoutParams()).x;
    }

    private static void touch(FloatView button, int fromX, int fromY, int toX, int toY) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) button.getLayoutParams();
        // Each touch is down, move, up; equal from and to points give a touch with no movement.
        int[][] steps = {{MotionEvent.ACTION_DOWN, fromX, fromY}, {MotionEvent.ACTION_MOVE, toX, toY}, {MotionEvent.ACTION_UP, toX, toY}};
        for (int[] s : steps) {
            MotionEvent e = MotionEvent.obtain(0, 0, s[0], s[1], s[2], 0);
            // Points are given in screen terms and moved into the button's own frame: with the
            // button at (0, 100), a touch at (20, 120) arrives at (20, 20).
            e.offsetLocation(-lp.x, -lp.y);
            button.dispatchTouchEvent(e);
        }
        Phone.idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View item(int i) {
        return ((ViewGroup) window(FloatMenu.class).findViewById(R.id.floatMenuLayout)).getChildAt(i);
    }

    private static Drawable icon(int i) {
        return ((ImageView) item(i).findViewById(R.id.item_bg)).getDrawable();
    }

    private static int dot(View view) {
        return view.findViewById(R.id.dot).getVisibility();
    }

    private String topPage() {
        // Strips the server's base URL, so the result is a path such as /pages/help.
        return Phone.webViewOf(Phone.topWebDialog()).getUrl().substring(server.baseUrl().length());
    }

    private void platform(String menu, String tips) {
        // Zero margins, with the given menu items and tips spliced into the JSON arrays.
        server.settings().setProperty("platform.json", "{\"show\":true,\"view\":{\"margin\":[\"0\",\"0\",\"0\",\"0\"]},\"menu\":["
                + menu + "],\"tips\":[" + tips + "]}");
    }

    @Test
    public void menuOnTapItemStoreRestoreAndOff() {
        game = startGame();
        FloatView button = floatOn();
        // The button's dot shows while an item is unread.
        assertEquals(View.VISIBLE, dot(button));

        touch(button, 20, 120, 20, 120);
        // The menu window opens at x 50 with the button at x 0.
        assertEquals(50, x(window(FloatMenu.class)));
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() { return icon(0) instanceof BitmapDrawable && icon(1) instanceof BitmapDrawable; }
        }, 5000));
        // Icons load in the background; the help icon is fetched once.
        assertEquals(1, server.requests("/icons/help.png").size());
        assertEquals(View.GONE, dot(item(0)));
        assertEquals(View.VISIBLE, dot(item(1)));

        item(1).performClick();
        Phone.idle();
        assertEquals("/pages/help", topPage());
        assertEquals(View.GONE, dot(item(1)));
        assertEquals(View.GONE, dot(button));
        // Opening the help item records read state under READ_MENU_KEY, and with no item left
        // unread the button's dot goes.
        assertTrue(game.getSharedPreferences(FloatView.READ_INFO, 0).contains(FloatView.READ_MENU_KEY));

        // onDestroy removes both windows, and onResume brings back the menu that was open.
        GameBegin.onDestroy(game);
        assertNull(window(FloatView.class));
        assertNull(window(FloatMenu.class));
        GameBegin.onResume(game);
        assertNotNull(window(FloatMenu.class));
        game.gameBegin.floatMenuOff();
        assertNull(window(FloatView.class));
        assertNull(window(FloatMenu.class));

        floatOn();
        GameBegin.onDestroy(game);
        // floatMenuOff after onDestroy still clears the button kept for this activity.
        game.gameBegin.floatMenuOff();
        assertNull(FloatView.getSingle(game));
    }

    @Test
    public void readStateIsKeptAndTheButtonDotGoesWhenAllAreRead() {
        // Items a and b carry a time and show a dot; c has none and shows no dot.
        platform("{\"key\":\"a\",\"href\":\"{base}/pages/a\",\"time\":\"1000\"},{\"key\":\"b\",\"href\":\"{base}/pages/b\",\"time\":\"1000\"},"
                + "{\"key\":\"c\",\"href\":\"{base}/pages/c\"}", "");
        game = startGame();
        FloatView button = floatOn();
        touch(button, 5, 105, 5, 105);
        assertEquals(View.VISIBLE, dot(item(0)));
        assertEquals(View.GONE, dot(item(2)));
        item(0).performClick();
        item(0).performClick();
        // Only a was read, and b is still unread, so the button keeps its dot.
        assertEquals(View.VISIBLE, dot(button));

        // cleanUpContext removes the windows but keeps read state: a stays read, and reading b
        // then clears the button's dot.
        GameBegin.cleanUpContext(game);
        assertNull(window(FloatView.class));
        button = floatOn();
        touch(button, 5, 105, 5, 105);
        assertEquals(View.GONE, dot(item(0)));
        assertEquals(View.VISIBLE, dot(item(1)));
        assertEquals(View.VISIBLE, dot(button));
        item(1).performClick();
        assertEquals(View.GONE, dot(button));
    }

    @Test
    public void tipsOpenWhenDueAndAShownTipIsNotShownAgain() {
        // The soon tip is due 60 s from now and the past tip is already due: past opens at once,
        // is still on top after 40 s, and soon opens by 65 s.
        platform("", "{\"key\":\"soon\",\"href\":\"{base}/pages/soon\",\"time\":\"" + (System.currentTimeMillis() / 1000 + 60)
                + "\"},{\"key\":\"past\",\"href\":\"{base}/pages/past\",\"time\":\"1000\"}");
        game = startGame();
        floatOn();
        idleFor(20);
        assertEquals("/pages/past", topPage());
        idleFor(40000);
        assertEquals("/pages/past", topPage());
        idleFor(25000);
        assertEquals("/pages/soon", topPage());

        GameBegin.cleanUpContext(game);
        floatOn();
        idleFor(1000);
        // If the past tip were shown again it would be on top; soon stays the top page.
        assertEquals("/pages/soon", topPage());
    }

    @Test
    public void aButtonTurnedOffShowsNoLaterTip() {
        // The button is turned off before the tip is due, so after 65 s no web dialog is open.
        platform("", "{\"key\":\"soon\",\"href\":\"{base}/pages/soon\",\"time\":\"" + (System.currentTimeMillis() / 1000 + 60) + "\"}");
        game = startGame();
        floatOn();
        game.gameBegin.floatMenuOff();
        idleFor(65000);
        assertNull(Phone.topWebDialog());
    }

    @Test
    public void aMoveUnderTenPixelsIsATapAndDragsSnapToASideAndFade() {
        game = startGame();
        FloatView button = floatOn();
        ImageView bg = (ImageView) button.findViewById(R.id.bg);
        long released = SystemClock.uptimeMillis();
        // A move of exactly 10 px counts as a drag, so no menu opens.
        touch(button, 10, 110, 20, 110);
        assertNull(window(FloatMenu.class));
        // The wait is measured from the release, so the alpha is checked 4900 ms and then 5100 ms
        // after it, either side of the fade.
        idleFor(released + 4900 - SystemClock.uptimeMillis());
        assertEquals(255, bg.getImageAlpha());
        idleFor(200);
        assertEquals(200, bg.getImageAlpha());

        // A move of 9 px on each axis is a tap: it opens the menu, and the button stays at full
        // alpha while the menu is open.
        touch(button, 10, 110, 19, 119);
        assertEquals(255, bg.getImageAlpha());
        assertNotNull(window(FloatMenu.class));
        idleFor(6000);
        assertEquals(255, bg.getImageAlpha());
        touch(button, 10, 110, 10, 110);
        assertNull(window(FloatMenu.class));
        // A drag out to x 200 snaps the button to x 320 after a 400 ms wait.
        touch(button, 10, 110, 200, 300);
        idleFor(400);
        assertEquals(320, x(button));
    }
}
