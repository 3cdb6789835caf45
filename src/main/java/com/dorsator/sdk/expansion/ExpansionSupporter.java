/*
 * Manages a game's APK expansion (OBB) files. It checks that each described file exists, starts
 * the downloader library's service when any file is missing, and relays the service's state and
 * progress to a DownloadListener. It can also verify each file's MD5 in the background for a
 * ValidationListener, and extract the expansion zip into a folder for an UnzipListener. One
 * instance is shared through a static field. The host activity adds listeners, calls execute, and
 * forwards onStart, onStop and onDestroy, so service callbacks arrive only while the client stub
 * is connected.
 */
package com.dorsator.sdk.expansion;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Messenger;

import com.dorsator.sdk.SDKUtil;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.ExpansionZipFile;
import unnamed.ExpansionZipSupport;

public class ExpansionSupporter implements IDownloaderClient {

    /**
     * Cleared only by onDestroy.
     */
    private static ExpansionSupporter instance = null;
    private ValidationListener validationListener;
    private DownloadListener downloadListener;
    private Activity activity;
    /**
     * Null until onServiceConnected runs, so pauseDownload and continueDownload do nothing before
     * the service binds.
     */
    private IDownloaderService mRemoteService;
    private IStub mDownloaderClientStub;
	private static String base64PublicKey;
	private ObbFile[] obbs;


	/**
	 * The key is also copied into ExpansionDownloaderService's static field before the client stub
	 * for that service is created.
	 */
	public ExpansionSupporter(Activity context, String base64PublicKey, ObbFile[] obbs) {
        activity = context;
        this.obbs = obbs;
        this.base64PublicKey = base64PublicKey;
        ExpansionDownloaderService.BASE64_PUBLIC_KEY = base64PublicKey;
        mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, ExpansionDownloaderService.class);
    }

    /**
     * A later call keeps the first activity and key and replaces only obbs.
     */
    public static ExpansionSupporter getInstance(Activity context, String base64PublicKey, ObbFile[] obbs) {

        if (instance == null) {
            instance = new ExpansionSupporter(context, base64PublicKey, obbs);
        } else {
            instance.obbs = obbs;
        }

        return instance;
    }

    public ExpansionSupporter addValidationListener(ValidationListener listener) {
        validationListener = listener;
        return this;
    }

    public ExpansionSupporter addDownloadListener(DownloadListener listener) {
        downloadListener = listener;
        return this;
    }


    /**
     * Missing files lead to a download only if a download listener was added. Present files are
     * validated only if a validation listener was added. With neither listener, nothing happens.
     */
    public void execute() {
        if (!expansionFilesDelivered()) {
            if (downloadListener != null) {
                download();
            }
        } else {
            if (validationListener != null) {
                validateObbFilesByMD5();
            }
        }
    }

    public void onServiceConnected(Messenger m) {
        // Registers this client's messenger with the service, so state and progress messages come
        // back to onDownloadStateChanged and onDownloadProgress.
        mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
    }

    public void onDownloadStateChanged(int newState) {
        setState(newState);
        if (downloadListener != null) {
            downloadListener.onDownloadStateChanged(newState);
        }
    }

    private void setState(int newState) {
        // Logs the library's text for the state code.
        SDKUtil.log(activity.getResources().getString(Helpers.getDownloaderStringResourceIDFromState(newState)));
    }

    public void onDownloadProgress(DownloadProgressInfo progress) {
        if (downloadListener != null) {
            downloadListener.onDownloadProgress(progress);
        }
    }

    public void pauseDownload() {
        if (mRemoteService != null) mRemoteService.requestPauseDownload();
    }

    public void continueDownload() {
        if (mRemoteService != null) mRemoteService.requestContinueDownload();
    }

    /**
     * An empty obbs array counts as delivered.
     */
    boolean expansionFilesDelivered() {
        for (ObbFile obb : obbs) {
            String fileName = Helpers.getExpansionAPKFileName(activity, obb.mIsMain, obb.mFileVersion);
            if (!Helpers.doesFileExist(activity, fileName, obb.mFileSize, false)) {
                return false;
            }
        }
        return true;
    }

    public void download() {
        try {
            Intent launchIntent = activity.getIntent();
            // The notification reopens this activity class with the launch intent's action and
            // categories. CLEAR_TOP removes any activities stacked above it.
            Intent intentToLaunchThisActivityFromNotification = new Intent(activity, activity.getClass());
            intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

            if (launchIntent.getCategories() != null) {
                for (String category : launchIntent.getCategories()) {
                    intentToLaunchThisActivityFromNotification.addCategory(category);
                }
            }
            // Build PendingIntent used to open this activity from
            // Notification
            PendingIntent pendingIntent = PendingIntent.getActivity(activity,
                    0, intentToLaunchThisActivityFromNotification,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Request to start the download
            int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(activity, pendingIntent,
                    ExpansionDownloaderService.class);

            if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
                // nothing more to do here either way
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The download is not started, and no listener is told about it.
            SDKUtil.log("Cannot find own package! MAYDAY!");
            e.printStackTrace();
        }
    }

	/**
	 * When no instance exists yet, this creates one with a null key, which also sets the service's
	 * key field to null.
	 */
	public static void validateObbFiles(Activity activity, ValidationListener listener, ObbFile[] files) {
		ExpansionSupporter
				.getInstance(activity, null, files)
				.addValidationListener(listener)
				.validateObbFilesByMD5();
	}

	public void validateObbFilesByMD5() {
        AsyncTask<Object, Integer, Boolean> task = new AsyncTask<Object, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                // This callback and the progress and result callbacks below run on the UI thread,
                // so the listener may touch views.
                if (validationListener != null) {
                    validationListener.onPreExecute();
                }
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object... params) {
                // Progress is published before each file is checked, so four files report 0, 25,
                // 50 and 75, then 100 only if all of them pass. An empty obbs array skips the loop
                // and returns true without dividing by zero.
                int count = 0, total = obbs.length;
                for (ObbFile obb : obbs) {
                    // Set by onDestroy. After cancel, AsyncTask calls onCancelled instead of
                    // onPostExecute, so the listener receives no result.
                    if (mCancelValidation) {
                        cancel(false);
                        return false;
                    }
                    publishProgress((count++ * 100 / total));
                    String fileName = Helpers.getExpansionAPKFileName(activity, obb.mIsMain, obb.mFileVersion);
                    // The first file that fails this check or the MD5 comparison ends the loop
                    // with false.
                    if (!Helpers.doesFileExist(activity, fileName, obb.mFileSize, false)) {    //先判断文件是否存在
                        return false;
                    } else {
                        String filePath = Helpers.generateSaveFileName(activity, fileName);
                        SDKUtil.log(filePath);
                        SDKUtil.log("validate start");
                        try {
                            String md5 = SDKUtil.fileMD5(filePath);    //判断校验是否过期
                            SDKUtil.log("md5: " + md5);
                            // The hashes are compared ignoring case, so upper- or lowercase hex
                            // both match.
                            if (obb.mFileMD5.equalsIgnoreCase(md5)) {
                                continue;
                            } else {
                                return false;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    }
                }
                publishProgress(100);
                SDKUtil.log("validate end");
                return true;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (validationListener != null) {
                    validationListener.onProgressUpdate(values[0]);
                }
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (validationListener != null) {
                    validationListener.onPostExecute(aBoolean);
                }
                super.onPostExecute(aBoolean);
            }
        };
        task.execute(new Object());
    }

    public void unZip(String outputFileUrl, final UnzipListener listener) {
        AsyncTask<String, Integer, Boolean> unZipTask = new AsyncTask<String, Integer, Boolean>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onPreExecute();
                }
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(String... params) {
                String path = params[0];
                // The first element supplies the main version and the second the patch version; a
                // missing element is passed as 0.
                int mainVersion = obbs.length > 0 ? obbs[0].mFileVersion : 0;
                int patchVersion = obbs.length > 1 ? obbs[1].mFileVersion : 0;
                try {
                    ExpansionZipFile expansionFile = ExpansionZipSupport.getExpansionZipFile(activity, mainVersion, patchVersion);
                    if (expansionFile != null) {
                        //读取zip文件，并解压，SDK内部自己处理。
                        //copy file from zip to out put file
                        ExpansionZipFile.Entry[] entries = expansionFile.getAllEntries();
                        int current = 0;
                        int count = entries.length;
                        publishProgress(0);
                        for (ExpansionZipFile.Entry e : entries) {
                            // Integer percent before each entry. An empty entry list skips the
                            // loop, so there is no division by zero.
                            publishProgress(current++ * 100 / count);
                            String name = e.mFileName;
                            String savePath = path + "/" + name;
                            File file = new File(savePath);
                            // Canonical paths resolve ".." parts, so an entry named ../a.txt
                            // resolves outside the output folder and is skipped.
                            if (!isInsideDirectory(new File(path + "/"), file)) {
                                SDKUtil.log("skip entry outside output folder: " + name);
                                continue;
                            }
                            // Existing files and folders are left as they are, not overwritten.
                            if (!file.exists()) {
                                // Names ending in '/' become folders. An empty name also matches,
                                // since both sides are -1, and resolves to the output folder
                                // itself.
                                if (name.lastIndexOf('/') == name.length() - 1) {
                                    file.mkdirs();
                                } else {
                                    InputStream inputStream = expansionFile.getInputStream(name);
                                    copyInputStreamToFile(inputStream, file);
                                }
                            }
                        }
                        publishProgress(100);
                        return true;
                    } else {
                        SDKUtil.log("too bad, no expansion file found");
                        return false;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                if (listener != null) {
                    listener.onProgressUpdate(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (listener != null) {
                    listener.onPostExecute(aBoolean);
                }
            }
        };
        unZipTask.execute(outputFileUrl);
    }


	/**
	 * Needs at least one element in obbs; its version is used as main, and 0 as patch.
	 */
	public String[] getExpansionFiles() {
		return ExpansionZipSupport.getExpansionFiles(activity, obbs[0].mFileVersion, 0);
	}



	/*IOUtil methods*/


    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // The separator is added before the prefix test, so a base of /out/data does not accept
        // /out/data2/x. A target equal to the base is accepted.
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }


    private int copyInputStreamToFile(InputStream source, File destination)
            throws IOException {
        // Takes ownership of source and closes it even when the copy fails. The returned 0 carries
        // no information.
        try {
            FileOutputStream output = openOutputStream(destination, false);
            try {
                copy(source, output);
                output.close();
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } finally {
            try {
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return 0;
    }


    private int copy(InputStream input, OutputStream output) throws IOException {
        long count = 0L;
        byte[] buffer = new byte[4096];
        int n;
        // Copies in 4 KB chunks until read returns -1. The byte count is returned, or -1 once it
        // exceeds Integer.MAX_VALUE.
        for (; -1 != (n = input.read(buffer)); count += n) {
            output.write(buffer, 0, n);
        }
        return count > Integer.MAX_VALUE ? -1 : (int) count;
    }

    private FileOutputStream openOutputStream(File file, boolean append) throws IOException {
        if (file.exists()) {
            if (file.isDirectory()) {
                throw new IOException("File \'" + file + "\' exists but is a directory");
            }
            if (!file.canWrite()) {
                throw new IOException("File \'" + file + "\' cannot be written to");
            }
        } else {
            File parent = file.getParentFile();
            // mkdirs also returns false when the folder already exists, so isDirectory decides
            // whether that is a real failure.
            if (parent != null && !parent.mkdirs() && !parent.isDirectory()) {
                throw new IOException("Directory \'" + parent + "\' could not be created");
            }
        }
        // With append false, an existing file is truncated.
        return new FileOutputStream(file, append);
    }



    public void onStart() {
        // Connecting the stub lets service callbacks reach this client; onStop disconnects it
        // again.
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.connect(activity);
        }
    }

    public void onStop() {
        if (null != mDownloaderClientStub) {
            mDownloaderClientStub.disconnect(activity);
        }
    }

    public void onDestroy() {
        // A running validation stops at its next file. The shared instance is dropped, so the next
        // getInstance builds a new one with the activity it is given.
        mCancelValidation = true;
        instance = null;
    }

    /**
     * Volatile because onDestroy writes it on the UI thread while validation reads it on a worker
     * thread.
     */
    private volatile boolean mCancelValidation = false;
    private static final float SMOOTHING_FACTOR = 0.005f;
}
