/*
 * Checks the SDK's web views and the exit dialog: a web dialog's margins, progress bar and close
 * button, keeping and restoring dialogs across onDestroy and onResume, cookie lookup by name, the
 * float web view, the WebViewActivity, and the exit dialog's buttons. Each test starts the demo
 * game and drives the views through Robolectric shadows and the Phone helpers, which find windows
 * and tap buttons by id.
 */
package com.dorsator.sdk;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.floatview.FloatUtil;
import com.dorsator.sdk.floatview.FloatWebView;
import com.dorsator.sdk.ui.ExitDialog;
import com.dorsator.sdk.ui.ExitDialogListener;
import com.dorsator.sdk.ui.GbDialogListener;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.webkit.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web views and the exit dialog. */
public class WebViewTest extends SdkTest {

    @Test
    public void aWebDialogShowsItsPageWithMarginsProgressAndClose() {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        // The dialog is given GameBegin.webViewMargin; the checks below expect a top margin of 10
        // dip and a left margin of 20 dip from it.
        WebViewDialog dialog = new WebViewDialog(game, "https://pages.example/a", "GBFloat",
                com.dorsator.sdk.webdialog.GBFloat.class, GameBegin.webViewMargin);
        dialog.show();

        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) dialog.findViewById(R.id.floatWeb)
                .getLayoutParams();
        assertEquals(FloatUtil.dip2px(game, 10), margins.topMargin);
        assertEquals(FloatUtil.dip2px(game, 20), margins.leftMargin);
        WebView webView = Phone.webViewOf(dialog);
        View progress = dialog.findViewById(R.id.webViewProgressBar);
        // The web view client is called directly to stand for a page start, which shows the
        // progress bar; progress 100 and 500 ms of settling then hide it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, webView.getUrl(), null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        Phone.settle(500);
        assertEquals(View.GONE, progress.getVisibility());

        assertTrue(Phone.tap("btnClose"));
        // Closing both removes the window and clears isOpened.
        assertFalse(Phone.windows().contains(dialog));
        assertFalse(dialog.isOpened);
    }

    @Test
    public void dialogsAreStoredWithTheActivityAndRestoredOnResume() {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        // openLogin keeps the login dialog in GameBegin.loginDialog; onDestroy takes its window
        // down and clears webViewDialog, and onResume shows the kept dialog again.
        WebViewDialog login = GameBegin.loginDialog;

        GameBegin.onDestroy(game);
        assertFalse(Phone.windows().contains(login));
        assertNull(GameBegin.webViewDialog);
        GameBegin.onResume(game);
        assertTrue(Phone.windows().contains(login));
    }

    @Test
    public void getCookieReadsOneCookieOfTheUrl() {
        DemoActivity game = startGame();
        // Three cookies: a plain value, an empty value and a value that itself contains '='.
        CookieManager.getInstance().setCookie("https://pages.example/", "a=1");
        CookieManager.getInstance().setCookie("https://pages.example/", "flag=");
        CookieManager.getInstance().setCookie("https://pages.example/", "pad=YWI=");
        WebViewDialog dialog = new WebViewDialog(game, "https://pages.example/");

        assertEquals("1", dialog.getCookie("https://pages.example/", "a"));
        // The value is returned whole, '=' included, so only the first '=' separates name from
        // value.
        assertEquals("YWI=", dialog.getCookie("https://pages.example/", "pad"));
        // A cookie with an empty value gives "", while an absent name or a URL without cookies
        // gives null.
        assertEquals("", dialog.getCookie("https://pages.example/", "flag"));
        assertNull(dialog.getCookie("https://pages.example/", "b"));
        assertNull(dialog.getCookie("https://other.example/", "a"));
    }

    @Test
    public void aFloatWebViewAndTheWebViewActivityLoadTheirPages() {
        DemoActivity game = startGame();
        FloatWebView panel = new FloatWebView(game, "https://pages.example/panel");
        // The panel is attached through the window manager like the SDK's floating windows; its
        // web view then holds the given URL, and btnClose takes it off.
        FloatUtil.getWindowManager(game).addView(panel, new android.view.WindowManager.LayoutParams());
        assertEquals("https://pages.example/panel", ((WebView) panel.findViewById(R.id.floatWebView)).getUrl());
        assertTrue(Phone.tap("btnClose"));
        assertFalse(Phone.windows().contains(panel));

        // Started without extras, the activity's first content child is a web view with JavaScript
        // on and a login-qq.html page.
        Activity activity = Robolectric.buildActivity(com.dorsator.sdk.WebViewActivity.class).setup().get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getUrl().contains("login-qq.html"));
    }

    @Test
    public void backOnAWebDialogAsksToExitAndEachButtonRunsItsListener() {
        DemoActivity game = startGame();
        final List<String> clicks = new ArrayList<String>();
        // The confirm listener throws, so the test learns it ran without anything after it being
        // reached.
        GameBegin.initExitDialog("Leave?", "Progress is saved.", "Quit", new ExitDialogListener() {
            @Override
            public void onClick() {
                clicks.add("quit");
                throw new IllegalStateException("the game would exit here");
            }
        }, "Stay", new ExitDialogListener() {
            @Override
            public void onClick() {
                clicks.add("stay");
            }
        });
        game.gameBegin.openLogin(game, game.listener);
        // Back on the topmost web dialog opens the exit dialog set up above.
        Phone.topWebDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Quit", ((android.widget.TextView) exit.findViewById(R.id.exit_dialog_confirm)).getText());
        exit.findViewById(R.id.exit_dialog_cancel).performClick();
        assertFalse(exit.isShowing());
        // The same ExitDialog instance shows again, so the confirm button on exit can still be
        // clicked.
        GameBegin.showExitDialog();
        try {
            exit.findViewById(R.id.exit_dialog_confirm).performClick();
        } catch (IllegalStateException expected) {
            // the confirm listener ran; System.exit comes after it
        }
        assertEquals("[stay, quit]", clicks.toString());

        // A dialog built directly with just a negative text; setNegativeText returns the dialog,
        // so show can be chained.
        ExitDialog plain = new ExitDialog(game);
        plain.setNegativeText("Back", new GbDialogListener() {
            @Override
            public void onClick() {
                clicks.add("back");
            }
        }).show();
        assertEquals("Back", ((android.widget.TextView) plain.findViewById(R.id.exit_dialog_cancel)).getText().toString());
        plain.findViewById(R.id.exit_dialog_cancel).performClick();
        assertEquals("[stay, quit, back]", clicks.toString());
    }
}
