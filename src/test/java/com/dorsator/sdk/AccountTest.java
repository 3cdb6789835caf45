/*
 * Tests login, logout and the language setting against the running demo game and the test server.
 * Each test starts the game and drives openLogin, openLogout, gameReady or setLanguage. It then
 * checks the callbacks recorded in DemoActivity.calls, the user stored in the GB_UINFO
 * preferences, cookies, and the requests the server recorded. Some flows finish on other threads,
 * so the tests wait up to a few seconds for callbacks or dialogs before asserting.
 */
package com.dorsator.sdk;

import android.content.SharedPreferences;
import android.content.Context;
import android.webkit.CookieManager;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.webdialog.AccountDialog;
import com.dorsator.stub.server.StubServer;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in, log out and the language. */
public class AccountTest extends SdkTest {

    /**
     * These are the preferences the SDK keeps the logged-in user in; tests read UID and TOKEN from
     * here.
     */
    private SharedPreferences user(Context context) {
        return context.getSharedPreferences(SDKUtil.GB_UINFO, Context.MODE_PRIVATE);
    }

    /**
     * Polls until the game has recorded at least count callbacks or 5000 ms pass. The result is
     * not checked, so a timeout shows up in the assertions that follow.
     */
    private void waitForCalls(final int count) {
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DemoActivity.calls.size() >= count;
            }
        }, 5000);
    }

    @Test
    public void withoutATokenTheLoginPageLogsTheUserIn() {
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);

        // With no stored token the login page opens at once, so it is fetched without waiting.
        AccountDialog page = (AccountDialog) Phone.topWebDialog();
        assertTrue(Phone.webViewOf(page).getUrl().startsWith(SDKUtil.URL_LOGIN + "?"));
        // Calling setUser from the page completes the login with uid 7, name bob and token tok-7.
        Phone.page(page, "setUser", 7, "bob", "tok-7");

        assertEquals("[afterLogin(7, bob, tok-7)]", DemoActivity.calls.toString());
        assertEquals(7, user(game).getInt(SDKUtil.UID, 0));
        assertEquals("tok-7", user(game).getString(SDKUtil.TOKEN, null));
    }

    @Test
    public void autoRegisterLogsInSilently() throws Exception {
        // The config gets autoRegister true before the game starts, so openLogin logs in without
        // showing a page.
        configWith("\"autoRegister\":false", "\"autoRegister\":true");
        DemoActivity game = startGame();
        game.gameBegin.openLogin(game, game.listener);
        waitForCalls(1);

        int uid = user(game).getInt(SDKUtil.UID, 0);
        String token = user(game).getString(SDKUtil.TOKEN, null);
        // The silent login names the user guest followed by its uid, and reports the same uid and
        // token that were stored.
        assertEquals("afterLogin(" + uid + ", guest" + uid + ", " + token + ")", DemoActivity.calls.get(0));
        assertNull(Phone.topWebDialog());
        // The uid is also written into the login URL's cookie as gb_uid.
        assertTrue(CookieManager.getInstance().getCookie(SDKUtil.URL_LOGIN).contains("gb_uid=" + uid));
    }

    @Test
    public void aStoredTokenIsCheckedAndReplaced() {
        DemoActivity game = startGame();
        String token = server.issueToken(42, "ann");
        // A valid token for user 42 is stored before openLogin, so the SDK checks it instead of
        // showing the page.
        SDKUtil.saveUser(game, 42, "ann", token);
        game.gameBegin.openLogin(game, game.listener);
        waitForCalls(1);

        String renewed = user(game).getString(SDKUtil.TOKEN, null);
        // The check gives back a new token, which replaces the old one in storage and is the one
        // passed to afterLogin.
        assertNotEquals(token, renewed);
        assertEquals("afterLogin(42, ann, " + renewed + ")", DemoActivity.calls.get(0));
        // The check was a POST to /api/token/check carrying the old token.
        StubServer.Request check = server.requests("/api/token/check").get(0);
        assertEquals("POST", check.method);
        assertEquals(token, check.param("token"));
    }

    @Test
    public void aRejectedTokenOpensTheLoginPage() {
        aTokenThatFailsItsCheckOpensTheLoginPage("forged");
    }

    @Test
    public void aFailedTokenCheckOpensTheLoginPage() {
        serviceDown("/api/token/check");
        aTokenThatFailsItsCheckOpensTheLoginPage(server.issueToken(42, "ann"));
    }

    /**
     * Covers both an unknown token and a check endpoint that is down; either must end with the
     * login page and no game callback.
     */
    private void aTokenThatFailsItsCheckOpensTheLoginPage(String token) {
        DemoActivity game = startGame();
        SDKUtil.saveUser(game, 42, "ann", token);
        game.gameBegin.openLogin(game, game.listener);

        // The page only opens after the check fails, so the test waits up to five seconds for it.
        assertTrue(Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.topWebDialog() instanceof AccountDialog;
            }
        }, 5000));
        assertTrue(DemoActivity.calls.isEmpty());
    }

    @Test
    public void logoutDeletesTheUserAndTellsTheServer() {
        DemoActivity game = startGame();
        game.gameBegin.openLogout(game);
        assertEquals("[afterLogout()]", DemoActivity.calls.toString());
        // With no stored user, logout calls back at once and sends nothing to the server.
        assertTrue(server.requests("/api/logout").isEmpty());

        SDKUtil.saveUser(game, 9, "cy", "tok-9");
        game.gameBegin.openLogout(game);
        // With a user stored, the second logout sends that token to /api/logout and deletes it;
        // the wait covers the second afterLogout.
        waitForCalls(2);
        assertFalse(user(game).contains(SDKUtil.TOKEN));
        assertEquals("tok-9", server.requests("/api/logout").get(0).param("token"));
    }

    @Test
    public void thePageCanLogOut() {
        DemoActivity game = startGame();
        SDKUtil.saveUser(game, 9, "cy", "tok-9");
        game.gameBegin.openLogin(game, game.listener);
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.topWebDialog() != null;
            }
        }, 5000);
        // The page's afterLogout bridge call clears the stored user and reports the logout to the
        // game.
        Phone.page(Phone.topWebDialog(), "afterLogout");
        assertFalse(user(game).contains(SDKUtil.UID));
        assertEquals("[afterLogout()]", DemoActivity.calls.toString());
    }

    @Test
    public void setLanguageSetsTheGameLanguageAndTheLoginCookie() {
        DemoActivity game = startGame();
        // The language is set before gameReady, so both the ready stats request and the login
        // cookie carry ja.
        GameBegin.setLanguage(GBLanguage.JA);
        game.gameBegin.gameReady(game);
        // Waits up to ten seconds for the ready request; the assertions below fail if it never
        // came.
        Phone.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready() != null;
            }
        }, 10000);

        assertTrue(CookieManager.getInstance().getCookie(SDKUtil.URL_LOGIN).contains("site_lang=ja"));
        assertEquals("ja", ready().param("lang"));
    }

    /**
     * Returns the first recorded /api/stats request whose action is ready, or null if none has
     * come yet.
     */
    private StubServer.Request ready() {
        for (StubServer.Request r : server.requests("/api/stats")) {
            if ("ready".equals(r.param("action"))) {
                return r;
            }
        }
        return null;
    }
}
