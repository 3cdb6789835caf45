/*
 * Feeds DemoShell a scripted session: log in through the account page, charge and close the pay
 * page with a paid result, then log out. The test then checks the printed transcript for the
 * config line, the listener callbacks and the server requests each step caused.
 */
package com.dorsator.sdk;

import com.dorsator.demo.DemoShell;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;

import static org.junit.Assert.assertTrue;

/** The example: the README's start command fed the README's first session. */
public class ShellTest extends SdkTest {

    @Test
    public void theExampleLogsInPaysAndLogsOut() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // One command per line; "quit" ends the run.
        new DemoShell().run(new StringReader("openLogin\npage GBAccount.setUser 7 \"bob\" \"tok-1\"\n"
                + "charge gem1 1 payload1\npage setTopupResult \"paid\"\npage closeWindow\nopenLogout\nquit\n"),
                new PrintStream(printed, true, "UTF-8"));
        String out = printed.toString("UTF-8");

        // Each assertion prints the whole transcript as its message when it fails.
        assertTrue(out, out.contains("config: horizontal=true autoRegister=false hidePayPage=false"));
        assertTrue(out, out.contains("listener afterLogin(7, bob, tok-1)"));
        assertTrue(out, out.contains("afterClose(paid)"));
        assertTrue(out, out.contains("listener afterLogout()"));
        assertTrue(out, out.contains("server got GET /api/stats action=launch uid=0"));
        assertTrue(out, out.contains("server got POST /api/logout token=tok-1 uid=7"));
        assertTrue(out, out.contains("server got GET /api/stats action=exit uid=0"));
    }
}
