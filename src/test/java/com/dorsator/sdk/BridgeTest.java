/*
 * Tests the bridge between pages in the SDK's web dialogs and Java. A page call made through
 * Phone.page returns a JSON answer holding a code and a result. The tests check the interface
 * script injected while a page loads and the answers for good and bad calls. They also check which
 * dialog openWebView opens for each type, and how JsCallback quotes the values it sends back.
 */
package com.dorsator.sdk;

import android.content.Intent;
import android.webkit.WebView;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.webdialog.AccountDialog;
import com.dorsator.sdk.webdialog.ChargeDialog;
import com.dorsator.sdk.webdialog.JsCallJava;
import com.dorsator.sdk.webdialog.JsCallback;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.webkit.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The JS bridge. */
public class BridgeTest extends SdkTest {

    @Test
    public void thePageGetsItsInterfaceWhileLoadingAndCallsTheStaticMethods() {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        WebViewDialog page = Phone.topWebDialog();
        WebView webView = Phone.webViewOf(page);

        // Reporting 30 percent progress makes the dialog inject its interface script, which then
        // is the WebView's last URL.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 30);
        String script = webView.getUrl();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("window.GBAccount=q"));
        // The script lists the exposed method names and answers through prompt(); login is not
        // among them.
        assertTrue(script.contains("\"setUser\"") && script.contains("\"openWebView\"") && script.contains("prompt("));
        assertFalse(script.contains("\"login\""));

        // A method with no return value answers a null result, and the getter after it reads back
        // the false just set.
        assertEquals("{\"code\":200,\"result\":null}", Phone.page(page, "setHidePayPage", false));
        assertEquals("{\"code\":200,\"result\":false}", Phone.page(page, "isHidePayPage"));
        Phone.page(page, "openAty", "https://help.example/faq");
        // openAty starts a view intent for the given URL from the game activity.
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://help.example/faq", opened.getDataString());
        Phone.page(page, "syncCookie", "https://help.example/");
    }

    @Test
    public void callsOfUnknownFormsAndFailingMethodsAnswerAnError() {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        WebViewDialog page = Phone.topWebDialog();

        assertTrue(Phone.page(page, "nothing").startsWith("{\"code\":500,\"result\":\"method nothing not found"));
        // A string where the int uid is expected and a missing argument also answer code 500.
        assertTrue(Phone.page(page, "setUser", "7", "bob", "tok").startsWith("{\"code\":500"));
        assertTrue(Phone.page(page, "setUser", 7, "bob").startsWith("{\"code\":500"));
        // A bridge over this test class reaches the static fail method below. Its exception text
        // is carried in the answer, and input that is not JSON also answers 500.
        JsCallJava failing = new JsCallJava("Failing", BridgeTest.class);
        assertTrue(failing.call(Phone.webViewOf(page), "{\"method\":\"fail\",\"types\":[],\"args\":[]}")
                .startsWith("{\"code\":500,\"result\":\"method failed: java.lang.IllegalStateException: no"));
        assertTrue(failing.call(Phone.webViewOf(page), "{not json").startsWith("{\"code\":500"));
    }

    /**
     * Takes only the WebView, which the bridge supplies itself, so the call above sends empty
     * types and args.
     */
    public static void fail(WebView webView) {
        throw new IllegalStateException("no");
    }

    @Test
    public void openWebViewOpensEachKindOfDialog() {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        WebViewDialog login = Phone.topWebDialog();

        // Type 1 shows the login dialog's close button, type 2 opens a ChargeDialog on top, and
        // type 3 loads the URL into the float dialog while the login dialog stays open.
        Phone.page(login, "openWebView", 1, "https://pages.example/account");
        assertTrue(GameBegin.loginDialog.findViewById(R.id.btnClose).getVisibility() == android.view.View.VISIBLE);
        Phone.page(login, "openWebView", 2, "https://pages.example/pay");
        assertTrue(Phone.topWebDialog() instanceof ChargeDialog);
        Phone.page(login, "openWebView", 3, "https://pages.example/news");
        assertEquals("https://pages.example/news", Phone.webViewOf(GameBegin.floatDialog).getUrl());
        assertTrue(Phone.windows().contains(GameBegin.loginDialog));
        assertTrue(GameBegin.loginDialog instanceof AccountDialog);
    }

    @Test
    public void aCallbackAnswersThePageWithQuotedStrings() throws Exception {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        WebView webView = Phone.webViewOf(Phone.topWebDialog());

        // The script holds callback id 3, then false, then each argument in order, with strings
        // quoted and inner quotes escaped.
        new JsCallback(webView, "GBAccount", 3).apply(1, "a \"b\"", true);
        assertEquals("javascript:GBAccount.callback(3,false,1,\"a \\\"b\\\"\",true);", webView.getUrl());
    }
}
