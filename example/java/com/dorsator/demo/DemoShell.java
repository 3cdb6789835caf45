package com.dorsator.demo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dorsator.sdk.GBListener;
import com.dorsator.sdk.GameBegin;
import com.dorsator.sdk.expansion.DownloadListener;
import com.dorsator.sdk.expansion.ExpansionListener;
import com.dorsator.sdk.expansion.ExpansionSupporter;
import com.dorsator.sdk.expansion.ObbFile;
import com.dorsator.sdk.expansion.UnzipListener;
import com.dorsator.sdk.expansion.ValidationListener;
import com.dorsator.sdk.webdialog.WebViewDialog;
import com.dorsator.stub.server.AnalyticsEndpoint;
import com.dorsator.stub.server.StubServer;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's shell: it plays the phone and the player for the example game under Robolectric.
 * One command a line (see README); after each it prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoShell {
    private static final String[] PACKAGES = {"com.dorsator.sdk.", "com.dorsator.sdk.webdialog.",
            "com.dorsator.sdk.login.", "com.dorsator.sdk.share.", "com.dorsator.sdk.share.wechat.",
            "com.dorsator.sdk.pay.", "com.dorsator.sdk.pay.fortumo.", "com.dorsator.sdk.floatview.",
            "com.dorsator.sdk.expansion.", "com.dorsator.sdk.ui.", "unnamed.", "com.lanrevan.ui.",
            "com.dorsator.demo.", "com.dorsator.stub.server.", "java.util."};
    private static final Set<String> COMMON_PARAMS = new HashSet<String>(Arrays.asList("sdkVr", "market",
            "gameId", "lang", "packageName", "gameVr", "deviceId", "time", "model", "osSdk", "os", "signature"));
    private static final Set<String> QUIET_TAGS = new HashSet<String>(Arrays.asList("LifecycleMonitor",
            "ActivityThread", "Choreographer", "ViewRootImpl", "InputMethodManager", "WindowManager",
            "ImageLoader", "WindowOnBackDispatcher", "OverlayConfig"));

    private PrintStream out;
    private StubServer server;
    private DemoActivity game;
    private ActivityController<DemoActivity> gameController;
    /** The activities on top of the game, newest last, with the activity that started each. */
    private final List<Activity> stack = new ArrayList<Activity>();
    private final Map<Activity, Activity> starters = new HashMap<Activity, Activity>();
    private final Map<Activity, Intent> startIntents = new HashMap<Activity, Intent>();
    /** The newest activity started for a result that the shell did not open itself. */
    private Intent pendingForResult;
    private Activity pendingStarter;
    /** The last object of each class the shell has seen. */
    private final Map<Class<?>, Object> objects = new LinkedHashMap<Class<?>, Object>();

    private int logsSeen;
    private int callsSeen;
    private int toastsSeen;
    private int dialogsSeen;
    private int requestsSeen;
    private final List<View> windowsSeen = new ArrayList<View>();
    private final Map<WebView, String> urlsSeen = new HashMap<WebView, String>();
    private String configSeen = "";

    @Test
    public void play() throws Exception {
        run(new InputStreamReader(System.in, "UTF-8"), System.out);
    }

    public void run(Reader input, PrintStream output) throws Exception {
        out = output;
        server = Phone.server();
        out.println("stand-in server at " + server.baseUrl());
        gameController = Robolectric.buildActivity(DemoActivity.class).setup();
        game = gameController.get();
        out.println("game started: DemoActivity, GameBegin.getInstance(" + DemoActivity.GAME_ID + ")");
        ObbPhone.installService();
        listeners.put(ExpansionListener.class, ObbPhone.expansionListener());
        listeners.put(DownloadListener.class, ObbPhone.downloadListener());
        listeners.put(ValidationListener.class, ObbPhone.validationListener());
        listeners.put(UnzipListener.class, ObbPhone.unzipListener());
        report();
        BufferedReader reader = new BufferedReader(input);
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            try {
                command(tokens(line));
            } catch (InvocationTargetException e) {
                out.println("error: " + e.getCause());
            } catch (Exception e) {
                out.println("error: " + e);
            }
            report();
        }
        gameController.pause().stop().destroy();
        report();
        out.println("bye");
    }

    private void command(List<String> words) throws Exception {
        String name = words.get(0);
        List<String> args = words.subList(1, words.size());
        if (name.equals("wait")) {
            Phone.settle(Long.parseLong(args.get(0)));
        } else if (name.equals("tap")) {
            out.println(Phone.tap(args.get(0)) ? "tapped " + args.get(0) : "no view " + args.get(0) + " on screen");
        } else if (name.equals("back")) {
            back();
        } else if (name.equals("page")) {
            page(args);
        } else if (name.equals("js")) {
            js(args);
        } else if (name.equals("result")) {
            result(args);
        } else if (name.equals("new")) {
            Class<?> cls = sdkClass(args.get(0));
            shown(invoke(Arrays.<Member>asList(cls.getConstructors()), null, args.subList(1, args.size())));
        } else if (name.equals("call")) {
            int dot = args.get(0).lastIndexOf('.');
            Class<?> cls = sdkClass(args.get(0).substring(0, dot));
            call(cls, args.get(0).substring(dot + 1), args.subList(1, args.size()));
        } else {
            call(GameBegin.class, name, args);
        }
    }

    private void call(Class<?> cls, String method, List<String> args) throws Exception {
        List<Member> members = new ArrayList<Member>();
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(method)) {
                members.add(m);
            }
        }
        if (members.isEmpty()) {
            throw new IllegalArgumentException("no method " + cls.getSimpleName() + "." + method);
        }
        Object target = cls == GameBegin.class ? game.gameBegin : objectOf(cls);
        shown(invoke(members, target, args));
    }

    /**
     * Runs the member whose parameters the words fill; the game fills contexts and listeners. Of two
     * forms that take the same words, a method is called in its fuller form (the game listens) and a
     * class is made in its plainer one.
     */
    private Object invoke(List<Member> members, Object target, List<String> words) throws Exception {
        members = new ArrayList<Member>(members);
        java.util.Collections.sort(members, new java.util.Comparator<Member>() {
            @Override
            public int compare(Member a, Member b) {
                int fuller = parameters(b).length - parameters(a).length;
                return a instanceof Constructor ? -fuller : fuller;
            }
        });
        for (Member member : members) {
            Class<?>[] types = parameters(member);
            java.lang.reflect.Type[] generics = member instanceof Method ? ((Method) member).getGenericParameterTypes()
                    : ((Constructor<?>) member).getGenericParameterTypes();
            int given = 0;
            for (Class<?> type : types) {
                if (!filled(type)) {
                    given++;
                }
            }
            if (given != words.size()) {
                continue;
            }
            Object[] values = new Object[types.length];
            int w = 0;
            for (int i = 0; i < types.length; i++) {
                values[i] = filled(types[i]) ? fill(types[i]) : value(types[i], generics[i], words.get(w++));
            }
            if (member instanceof Method) {
                Method method = (Method) member;
                return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
            }
            return ((Constructor<?>) member).newInstance(values);
        }
        throw new IllegalArgumentException("no form of " + members.get(0).getName() + " takes " + words.size()
                + " arguments");
    }

    private static Class<?>[] parameters(Member member) {
        return member instanceof Method ? ((Method) member).getParameterTypes()
                : ((Constructor<?>) member).getParameterTypes();
    }

    private boolean filled(Class<?> type) {
        return Context.class.isAssignableFrom(type) || GBListener.class.isAssignableFrom(type)
                || (type.isInterface() && !type.getName().startsWith("java.")) || listeners.containsKey(type);
    }

    /** Game-side listeners for the SDK's abstract listener classes, each recording what it gets. */
    private final Map<Class<?>, Object> listeners = new HashMap<Class<?>, Object>();

    private Object fill(final Class<?> type) {
        if (Context.class.isAssignableFrom(type)) {
            Activity top = top();
            return type.isInstance(top) ? top : game;
        }
        if (GBListener.class.isAssignableFrom(type)) {
            return game.listener;
        }
        if (listeners.containsKey(type)) {
            return listeners.get(type);
        }
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName();
                }
                DemoActivity.calls.add(type.getSimpleName() + "." + method.getName()
                        + (args == null ? "()" : Arrays.deepToString(args).replace('[', '(').replace(']', ')')));
                return null;
            }
        });
    }

    private Object value(Class<?> type, java.lang.reflect.Type generic, String word) throws Exception {
        if (word.startsWith("\u0000")) {
            word = word.substring(1);
        } else if (word.equals("null") && !type.isPrimitive()) {
            return null;
        }
        if (type == String.class || type == Object.class || type == CharSequence.class) {
            return word;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(word);
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(word);
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(word);
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(word);
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(word);
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(word);
        }
        if (Map.class.isAssignableFrom(type)) {
            Map<String, Object> map = new HashMap<String, Object>();
            for (String pair : word.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            return map;
        }
        if (type == String[].class) {
            return word.split(",");
        }
        if (type == Uri.class) {
            return Uri.parse(word);
        }
        if (type == ObbFile[].class) {
            return ObbPhone.obbFiles(word);
        }
        if (objectOf(type) != null) {
            return objectOf(type);
        }
        throw new IllegalArgumentException("cannot make a " + type.getSimpleName() + " of " + word);
    }

    private Object objectOf(Class<?> type) {
        Object found = null;
        for (Map.Entry<Class<?>, Object> e : objects.entrySet()) {
            if (type.isAssignableFrom(e.getKey())) {
                found = e.getValue();
            }
        }
        return found;
    }

    private void shown(Object result) {
        if (result != null) {
            out.println("= " + result);
            if (!(result instanceof String) && !(result instanceof Number) && !(result instanceof Boolean)) {
                objects.remove(result.getClass());
                objects.put(result.getClass(), result);
            }
        }
    }

    private void page(List<String> words) {
        WebViewDialog dialog = Phone.topWebDialog();
        if (dialog == null) {
            out.println("no web dialog on screen");
            return;
        }
        String method = words.get(0).substring(words.get(0).lastIndexOf('.') + 1);
        Object[] args = new Object[words.size() - 1];
        for (int i = 1; i < words.size(); i++) {
            args[i - 1] = pageValue(words.get(i));
        }
        out.println("page answer: " + Phone.page(dialog, method, args));
    }

    private Object pageValue(String word) {
        if (word.startsWith("\u0000")) {
            return word.substring(1);
        }
        if (word.equals("fn")) {
            return Phone.FUNCTION;
        }
        if (word.equals("null")) {
            return null;
        }
        if (word.equals("true") || word.equals("false")) {
            return Boolean.valueOf(word);
        }
        try {
            return word.contains(".") ? (Object) Double.valueOf(word) : (Object) Integer.valueOf(word);
        } catch (NumberFormatException e) {
            return word;
        }
    }

    /** Calls a method of the JavaScript interface "name" added to the top activity's web view. */
    private void js(List<String> words) throws Exception {
        String[] target = words.get(0).split("\\.");
        WebView webView = webView(top().getWindow().getDecorView());
        Object bridge = webView == null ? null : shadowOf(webView).getJavascriptInterface(target[0]);
        if (bridge == null) {
            out.println("no interface " + target[0] + " on " + top().getClass().getSimpleName());
            return;
        }
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(target[1]) && method.getParameterTypes().length == words.size() - 1) {
                method.setAccessible(true);
                Object[] values = new Object[words.size() - 1];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(method.getParameterTypes()[i], null, words.get(i + 1));
                }
                shown(method.invoke(bridge, values));
                return;
            }
        }
        out.println("no method " + words.get(0));
    }

    private final Map<View, String> textsSeen = new HashMap<View, String>();

    /** Prints the texts (not the buttons') of an activity the SDK opened when they change. */
    private void texts(View view) {
        if (view instanceof TextView && !(view instanceof Button) && view.getId() != View.NO_ID) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty() && !text.equals(textsSeen.put(view, text))) {
                out.println("text " + view.getResources().getResourceEntryName(view.getId()) + ": " + text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The outside app answers the newest activity that was started for a result. */
    private void result(List<String> words) {
        if (pendingForResult == null) {
            out.println("no activity is waiting for a result");
            return;
        }
        Intent data = new Intent();
        for (String pair : words.subList(1, words.size())) {
            int eq = pair.indexOf('=');
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (key.equals("data")) {
                data.setData(Uri.parse(value));
            } else {
                data.putExtra(key, value);
            }
        }
        Intent request = pendingForResult;
        pendingForResult = null;
        shadowOf(pendingStarter).receiveResult(request, Integer.parseInt(words.get(0)), data);
    }

    private void back() {
        List<View> windows = Phone.windows();
        View newest = windows.get(windows.size() - 1);
        if (newest == top().getWindow().getDecorView()) {
            top().onBackPressed();
        } else {
            newest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            newest.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    private Activity top() {
        return stack.isEmpty() ? game : stack.get(stack.size() - 1);
    }

    private static Class<?> sdkClass(String name) throws ClassNotFoundException {
        if (name.contains(".") && !name.startsWith(".")) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // an inner class or a simple name follows
            }
        }
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + name.replace('.', '$'));
            } catch (ClassNotFoundException e) {
                // next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** Lets the SDK run until nothing has changed for a while, then prints what came back. */
    private void report() throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            String last = "";
            long since = System.currentTimeMillis();

            @Override
            public Boolean call() {
                ObbPhone.runStartedServices();
                String now = ShadowLog.getLogs().size() + "/" + server.requests(null).size() + "/"
                        + DemoActivity.calls.size() + "/" + Phone.windows().size();
                if (!now.equals(last)) {
                    last = now;
                    since = System.currentTimeMillis();
                }
                return System.currentTimeMillis() - since > 400;
            }
        }, 6000);
        activities();
        if (ObbPhone.supporter != null && objects.get(ExpansionSupporter.class) != ObbPhone.supporter) {
            objects.put(ExpansionSupporter.class, ObbPhone.supporter);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            if (!QUIET_TAGS.contains(item.tag)) {
                out.println("log " + item.tag + ": " + cut(item.msg));
            }
        }
        for (; callsSeen < DemoActivity.calls.size(); callsSeen++) {
            out.println("listener " + DemoActivity.calls.get(callsSeen));
        }
        List<Toast> toasts = shadowOf((Application) RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            out.println("toast \"" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            out.println("dialog " + describe(dialogs.get(dialogsSeen)));
        }
        List<View> windows = Phone.windows();
        for (View view : windowsSeen) {
            if (!windows.contains(view) && !isDecor(view)) {
                out.println("window closed: " + describe(view));
            }
        }
        for (View view : windows) {
            if (!windowsSeen.contains(view) && !isDecor(view)) {
                out.println("window opened: " + describe(view));
            }
            WebView webView = webView(view);
            String url = webView == null ? null : webView.getUrl();
            if (url != null && !url.equals(urlsSeen.get(webView))) {
                urlsSeen.put(webView, url);
                out.println((url.startsWith("javascript:") ? "page js: " : "page url: ") + cut(url));
            }
        }
        windowsSeen.clear();
        windowsSeen.addAll(windows);
        for (Activity activity : stack) {
            texts(activity.getWindow().getDecorView());
        }
        List<StubServer.Request> requests = server.requests(null);
        for (; requestsSeen < requests.size(); requestsSeen++) {
            StubServer.Request r = requests.get(requestsSeen);
            StringBuilder sb = new StringBuilder("server got " + r.method + " " + r.path);
            if (r.path.startsWith(AnalyticsEndpoint.PATH)) {
                out.println(sb.append(' ').append(AnalyticsEndpoint.record(r)));
                continue;
            }
            for (Map.Entry<String, String> e : r.params.entrySet()) {
                if (!COMMON_PARAMS.contains(e.getKey())) {
                    sb.append(' ').append(e.getKey()).append('=').append(cut(e.getValue()));
                }
            }
            if (r.fileName != null) {
                sb.append(" file=").append(r.fileName).append(" (").append(r.fileSize()).append(" bytes)");
            }
            out.println(sb);
        }
        printNew("appsflyer", AppsFlyerLib.getInstance().events);
        printNew("facebook event", AppEventsLogger.events);
        printNew("adwords conversion", AdWordsConversionReporter.reported);
        if (GameBegin.tracker != null) {
            printNew("GA hit", GameBegin.tracker.hits);
        }
        String config = "config: horizontal=" + GameBegin.isHorizontal + " autoRegister=" + GameBegin.autoRegister
                + " hidePayPage=" + GameBegin.hidePayPage + " margin=" + GameBegin.webViewMargin + " fortumo="
                + GameBegin.checkFortumo + " wechat=" + GameBegin.WXAppId + " playKey=" + GameBegin.base64GPKey
                + " appsFlyer=" + AppsFlyerLib.getInstance().devKey + " tyrantdb="
                + (GameBegin.configTyrantdb == null ? null : GameBegin.configTyrantdb.appId) + " GA="
                + (GameBegin.tracker == null ? null : GameBegin.tracker.trackingId) + " fansPage="
                + GameBegin.getFBFansPage() + " serverId=" + GameBegin.serverId + " lang=" + GameBegin.gameLang;
        if (!config.equals(configSeen)) {
            configSeen = config;
            out.println(config);
        }
    }

    private final Map<String, Integer> printed = new HashMap<String, Integer>();

    /** Prints the entries a stand-in has kept since the last report. */
    private void printNew(String what, List<?> kept) {
        Integer seen = printed.get(what);
        synchronized (kept) {
            for (int i = seen == null ? 0 : seen; i < kept.size(); i++) {
                out.println(what + ": " + kept.get(i));
            }
            printed.put(what, kept.size());
        }
    }

    /** Opens the activities the SDK started, and hands each finished one's result to its starter. */
    private void activities() {
        Intent started;
        while ((started = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            out.println("activity started: " + started);
            Activity starter = top();
            Class<?> cls = null;
            try {
                cls = started.getComponent() == null ? null : Class.forName(started.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                // an outside app: the player answers with "result"
            }
            if (cls != null && Activity.class.isAssignableFrom(cls) && cls != DemoActivity.class) {
                @SuppressWarnings("unchecked")
                Activity opened = Robolectric.buildActivity((Class<? extends Activity>) cls, started).setup().get();
                stack.add(opened);
                starters.put(opened, starter);
                startIntents.put(opened, started);
                objects.put(cls, opened);
            } else {
                pendingForResult = started;
                pendingStarter = starter;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i);
            if (activity.isFinishing()) {
                stack.remove(i);
                out.println("activity finished: " + activity.getClass().getSimpleName() + " result "
                        + shadowOf(activity).getResultCode());
                shadowOf(starters.remove(activity)).receiveResult(startIntents.remove(activity),
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
        }
    }

    /** Activity and dialog windows are reported as activities and dialogs. */
    private static boolean isDecor(View view) {
        return view.getClass().getSimpleName().equals("DecorView");
    }

    private static String describe(Object o) {
        if (o instanceof WebViewDialog) {
            WebView webView = Phone.webViewOf((View) o);
            return o.getClass().getSimpleName() + " " + (webView == null ? "" : cut(webView.getUrl()))
                    + (((View) o).getVisibility() == View.VISIBLE ? "" : " (hidden)");
        }
        if (o instanceof ProgressDialog) {
            return "ProgressDialog";
        }
        if (o instanceof AlertDialog) {
            return "AlertDialog \"" + shadowOf((AlertDialog) o).getTitle() + "\" \"" + shadowOf((AlertDialog) o).getMessage()
                    + "\"";
        }
        if (o instanceof Dialog && ((Dialog) o).getWindow() != null) {
            return o.getClass().getSimpleName() + " " + buttons(((Dialog) o).getWindow().getDecorView());
        }
        return o.getClass().getSimpleName();
    }

    /** The ids and texts of the buttons a dialog shows. */
    private static String buttons(View view) {
        if (view instanceof Button) {
            return view.getVisibility() != View.VISIBLE || view.getId() == View.NO_ID ? ""
                    : "[" + view.getResources().getResourceEntryName(view.getId()) + " \"" + ((Button) view).getText()
                            + "\"] ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(buttons(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static String cut(String s) {
        return s == null || s.length() <= 240 ? s : s.substring(0, 240) + "...";
    }

    /** Words of a command line; a "quoted" word keeps its spaces and is marked as text. */
    static List<String> tokens(String line) {
        List<String> words = new ArrayList<String>();
        Matcher m = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? "\u0000" + m.group(1).replace("\\\"", "\"") : m.group(2));
        }
        return words;
    }
}
