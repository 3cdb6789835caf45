package com.dorsator.demo;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.dorsator.sdk.SDKUtil;
import com.dorsator.sdk.expansion.DownloadListener;
import com.dorsator.sdk.expansion.ExpansionDownloaderService;
import com.dorsator.sdk.expansion.ExpansionListener;
import com.dorsator.sdk.expansion.ExpansionSupporter;
import com.dorsator.sdk.expansion.ObbFile;
import com.dorsator.sdk.expansion.UnzipListener;
import com.dorsator.sdk.expansion.ValidationListener;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part in APK expansion files, under Robolectric: it puts OBB files where Android keeps
 * them and runs the SDK's download service as Android would (bound by the SDK's client, started by
 * its download request). Its listeners write every call into {@link DemoActivity#calls}.
 */
public class ObbPhone {
    /** The supporter the last {@link #expansionListener()} was given. */
    public static ExpansionSupporter supporter;

    private static ServiceController<ExpansionDownloaderService> service;
    private static int startsSeen;

    /** Creates the SDK's download service and lets the SDK bind it; call before apkExpansion. */
    public static void installService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ExpansionDownloaderService.class);
        service = Robolectric.buildService(ExpansionDownloaderService.class, bind).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                service.get().onBind(bind));
        startsSeen = 0;
    }

    /** Hands the service the download requests the SDK sent it since the last call; returns how many. */
    public static int runStartedServices() {
        List<Intent> started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        int count = 0;
        for (; startsSeen < started.size(); startsSeen++) {
            Intent intent = started.get(startsSeen);
            // A bind is listed too; only a start request carries the PendingIntent.
            if (service != null && intent.hasExtra(DownloaderService.EXTRA_PENDING_INTENT)) {
                service.withIntent(intent).startCommand(0, ++count);
            }
        }
        return count;
    }

    /**
     * Makes OBB zip kind ("main" or "patch") of this version where Android keeps the game's OBB
     * files. entries: "name=text;name=text" (a name ending in "/" is a folder). Returns its ObbFile
     * text "kind:version:size:md5".
     */
    public static String makeObb(String kind, int version, String entries) throws IOException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        File file = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/" + pkg + "/" + kind + "." + version + "." + pkg + ".obb");
        file.getParentFile().mkdirs();
        // One fixed local time for every entry: the same entries give the same size and md5 on any day.
        long time = new GregorianCalendar(2026, Calendar.JANUARY, 1).getTimeInMillis();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries.split(";")) {
            int eq = entry.indexOf('=');
            ZipEntry zipEntry = new ZipEntry(eq < 0 ? entry : entry.substring(0, eq));
            zipEntry.setTime(time);
            zip.putNextEntry(zipEntry);
            if (eq >= 0) {
                zip.write(entry.substring(eq + 1).getBytes("UTF-8"));
            }
            zip.closeEntry();
        }
        zip.close();
        return kind + ":" + version + ":" + file.length() + ":" + SDKUtil.fileMD5(file.getPath());
    }

    /** ObbFile[] from "kind:version:size:md5,kind:version:size:md5" (kind "main" or "patch"). */
    public static ObbFile[] obbFiles(String text) {
        String[] items = text.split(",");
        ObbFile[] obbs = new ObbFile[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] f = items[i].trim().split(":");
            obbs[i] = new ObbFile("main".equals(f[0]), Integer.parseInt(f[1]), Long.parseLong(f[2]), f[3]);
        }
        return obbs;
    }

    public static ExpansionListener expansionListener() {
        return new ExpansionListener() {
            @Override
            public void after(ExpansionSupporter instance) {
                supporter = instance;
                DemoActivity.calls.add("after(ExpansionSupporter)");
            }
        };
    }

    public static DownloadListener downloadListener() {
        return new DownloadListener() {
            @Override
            public void onDownloadStateChanged(int newState) {
                DemoActivity.calls.add("onDownloadStateChanged(" + newState + ")");
            }

            @Override
            public void onDownloadProgress(DownloadProgressInfo progress) {
                DemoActivity.calls.add("onDownloadProgress()");
            }
        };
    }

    public static ValidationListener validationListener() {
        return new ValidationListener() {
            @Override
            public void onPreExecute() {
                DemoActivity.calls.add("validation.onPreExecute()");
            }

            @Override
            public void onProgressUpdate(Integer progress) {
                DemoActivity.calls.add("validation.onProgressUpdate(" + progress + ")");
            }

            @Override
            public void onPostExecute(Boolean result) {
                DemoActivity.calls.add("validation.onPostExecute(" + result + ")");
            }
        };
    }

    public static UnzipListener unzipListener() {
        return new UnzipListener() {
            @Override
            public void onPreExecute() {
                DemoActivity.calls.add("unzip.onPreExecute()");
            }

            @Override
            public void onProgressUpdate(Integer progress) {
                DemoActivity.calls.add("unzip.onProgressUpdate(" + progress + ")");
            }

            @Override
            public void onPostExecute(Boolean result) {
                DemoActivity.calls.add("unzip.onPostExecute(" + result + ")");
            }
        };
    }
}
