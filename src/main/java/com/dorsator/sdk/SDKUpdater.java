/*
 * Checks the server for a game update and shows an update dialog. check stores the context and
 * listener in static fields and then fetches an UpdateObj on a background thread. If the status is
 * true and the version has not been ignored, it posts the data to a main-thread handler that
 * builds the dialog. In every other case the listener gets false. When the dialog closes, the
 * listener gets needUpload, which is true unless "later" or "ignore" was clicked. check must run
 * first, because the handler and the button listener read the context it stores.
 */
package com.dorsator.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dorsator.sdk.jsonobj.JsonResolver;
import com.dorsator.sdk.jsonobj.updateobj.UpdateDataObj;
import com.dorsator.sdk.jsonobj.updateobj.UpdateObj;
import com.dorsator.sdk.jsonobj.updateobj.UpdateTextObj;
import com.dorsator.webkit.R;

import java.util.HashMap;
import java.util.Map;

/**
 * SDKUpdater: Update game
 * <p>
 */
public class SDKUpdater {
    /**
     * Only force "1" shows the later and ignore buttons and respects a stored ignore. Any other
     * value, such as "2", hides those buttons and always shows the dialog.
     */
    public static final String TYPE_FORCE_ASK = "1";
    public static final String TYPE_FORCE_NOW = "2";
    public static final String KEY_IGNORE = "ignore";

    public static final String GP_URL = "https://play.google.com/store/apps/details?id=";
    private static Context context;
    private static GBListener listener;
    private static Dialog dialog;
    /**
     * Set only when the download button is shown, and read by its click.
     */
    private static String downloadUri;
    /**
     * Set to true each time the dialog is shown. Only the later and ignore buttons clear it before
     * dismissing.
     */
    private static boolean needUpload = false;

    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Starts as true so that a dismissal by any means other than later or ignore,
            // including dismiss(), reports that an upload is needed.
            needUpload = true;

            UpdateDataObj updateData = (UpdateDataObj)msg.obj;
            UpdateTextObj textObj = updateData.textObj;

            dialog = new Dialog(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs on every dismissal, including one from dismiss(), and reports the
                    // current needUpload value.
                    runListener(needUpload);
                }
            });
            dialog.setTitle(textObj.hint);

            View dialogView = LayoutInflater.from(context).inflate(R.layout.gb_dialog_button, null);
            DialogBtnListener listener = new DialogBtnListener();

            // An empty label hides the button. A null label throws NullPointerException here.
            if (textObj.ok.equals("")) {
                dialogView.findViewById(R.id.btn_gp).setVisibility(View.GONE);
            } else {
                Button gp = (Button)dialogView.findViewById(R.id.btn_gp);
                gp.setText(textObj.ok);
                gp.setOnClickListener(listener);
            }
            if (textObj.download.equals("")) {
                dialogView.findViewById(R.id.btn_download).setVisibility(View.GONE);
            } else {
                downloadUri = updateData.download;
                Button download = (Button)dialogView.findViewById(R.id.btn_download);
                download.setText(textObj.download);
                download.setOnClickListener(listener);
            }
            // For non-ask types only the store and download buttons can appear, and neither one
            // dismisses. Such a dialog stays open until dismiss() is called.
            if (updateData.force.equals(TYPE_FORCE_ASK)) {
                if (textObj.later.equals("")) {
                    dialogView.findViewById(R.id.btn_later).setVisibility(View.GONE);
                } else {
                    Button later = (Button)dialogView.findViewById(R.id.btn_later);
                    later.setText(textObj.later);
                    later.setOnClickListener(listener);
                }
                if (textObj.ignore.equals("")) {
                    dialogView.findViewById(R.id.btn_ignore).setVisibility(View.GONE);
                } else {
                    Button ignore = (Button)dialogView.findViewById(R.id.btn_ignore);
                    ignore.setText(textObj.ignore);
                    ignore.setOnClickListener(listener);
                }
            } else {
                dialogView.findViewById(R.id.btn_later).setVisibility(View.GONE);
                dialogView.findViewById(R.id.btn_ignore).setVisibility(View.GONE);
            }

            dialog.setContentView(dialogView);
            // Together with setCanceledOnTouchOutside(false), this stops the back key and outside
            // taps from closing the dialog.
            dialog.setCancelable(false);
            dialog.show();

            return false;
        }
    });


    public static boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the update info on a background thread and posts it to the main-thread handler,
     * which shows the dialog. Exceptions are printed and the listener gets false.
     */
    public static void check(Context context, final GBListener listener) {
        SDKUpdater.context = context;
        SDKUpdater.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                String param = URLConnectionHelper.makeUrlParam(map);

                try {
                    // A network failure, a parse failure or a null data field lands in the catch
                    // block, and the listener gets false.
                    UpdateObj obj = JsonResolver.fromJson(URLConnectionHelper.get(SDKUtil.URL_UPDATE, param), UpdateObj.class);

                    if (obj.status) {
                        boolean needUpdate = true;

                        if (obj.data.force.equals(TYPE_FORCE_ASK)) {
                            SharedPreferences pref = context.getSharedPreferences(SDKUtil.GB_UPDATE, Context.MODE_PRIVATE);
                            String ignoreVersion = pref.getString(KEY_IGNORE, "");
                            // If "1.2.0" was stored and gameVersion is "1.2.0", the dialog is
                            // skipped. Once gameVersion becomes "1.2.1", the values no longer
                            // match and the dialog shows again.
                            if (ignoreVersion != null && ignoreVersion.equals(GameBegin.gameVersion)) {
                                needUpdate = false;
                            }
                        }

                        if (needUpdate) {
                            // The dialog is built on the main looper, because the handler is bound
                            // to Looper.getMainLooper().
                            Message msg = handler.obtainMessage();
                            msg.obj = obj.data;
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            // In these paths the listener is called on the background thread,
                            // while the dismissal path calls it on the main thread.
                            runListener(false);
                        }
                    } else {
                        runListener(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runListener(false);
                }
            }
        }).start();
    }

    private static void runListener(boolean upload) {
        if (SDKUpdater.listener != null) {
            SDKUpdater.listener.afterCheckUpload(upload);
        }
    }

    public static void dismiss() {
        // Dismissing fires the OnDismissListener, which reports needUpload. Clearing the field
        // makes isShowing return false afterwards.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static class DialogBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_gp) {
                // Opens the Play Store page for this app's own package. The dialog stays open.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GP_URL + context.getApplicationContext().getPackageName())));
            } else if (id == R.id.btn_download) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUri)));
            } else if (id == R.id.btn_later) {
                // Cleared before dismissing so that onDismiss reports false.
                needUpload = false;
                dialog.dismiss();
            } else if (id == R.id.btn_ignore) {
                needUpload = false;
                SharedPreferences pref = context.getSharedPreferences(SDKUtil.GB_UPDATE, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // Stores the current game version, which check compares against on later ask-type
                // updates.
                editor.putString(KEY_IGNORE, GameBegin.gameVersion);
                editor.apply();
                dialog.dismiss();
            }
        }
    }
}
