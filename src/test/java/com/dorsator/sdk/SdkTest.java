package com.dorsator.sdk;

import com.dorsator.demo.DemoActivity;
import com.dorsator.demo.Phone;
import com.dorsator.sdk.floatview.FloatManager;
import com.dorsator.sdk.floatview.FloatUtil;
import com.dorsator.sdk.floatview.FloatView;
import com.dorsator.sdk.login.FacebookLogin;
import com.dorsator.sdk.webdialog.GBAccount;
import com.dorsator.sdk.webdialog.GBCharge;
import com.dorsator.sdk.webdialog.GBFloat;
import com.dorsator.sdk.webdialog.GoogleWallet;
import com.dorsator.stub.server.GameService;
import com.dorsator.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Properties;

import unnamed.LanreVanManager;

/**
 * Each test starts with the SDK's static state as first loaded, the stand-in server's settings as
 * loaded and its log empty, and the demo game's listener log empty.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    private static Properties initialSettings;
    protected StubServer server;
    private boolean serviceDown;

    @Before
    public void resetSdk() {
        server = Phone.server();
        server.clearRequests();
        if (initialSettings == null) {
            initialSettings = (Properties) server.settings().clone();
        }
        server.settings().clear();
        server.settings().putAll(initialSettings);
        Phone.resetStatics(GameBegin.class, SDKUtil.class, GBCharge.class, GBAccount.class, GBFloat.class,
                GoogleWallet.class, FacebookLogin.class, SDKInviter.class, SDKUpdater.class, FloatView.class,
                FloatUtil.class, FloatManager.class, LanreVanManager.class);
        DemoActivity.calls.clear();
    }

    /** Starts the demo game, which starts the SDK, and waits for the config to be applied. */
    protected DemoActivity startGame() {
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        Phone.waitForRequests("/api/config", 1);
        Phone.settle(300);
        return controller.get();
    }

    /** Serves the stand-in config with one text replaced, e.g. a section's value. */
    protected void configWith(String from, String to) throws Exception {
        String config = server.fragment("config");
        if (!config.contains(from)) {
            throw new IllegalArgumentException(from);
        }
        server.settings().setProperty("config.json", config.replace(from, to));
    }

    /** The game service answers this path with an error until the test ends. */
    protected void serviceDown(String path) {
        serviceDown = true;
        server.route(path, new StubServer.Endpoint() {
            @Override
            public StubServer.Response handle(StubServer.Request r) {
                return StubServer.Response.text(500, "down");
            }
        });
    }

    @After
    public void serviceUp() throws IOException {
        if (serviceDown) {
            GameService.register(server);
        }
    }
}
