/*
 * Checks a remote server for a newer app version, offers it in a dialog, downloads the package
 * with a progress dialog and opens the system installer when the download ends. update() must run
 * first: it stores the context, builds a main-looper Handler and a new OTA manager, and the
 * manager's listener drives everything after that. A version result with returncode 1 fills
 * mTaskInfo and posts the update dialog. Confirming the update registers a network listener and
 * starts the download, and progress events update or close the progress dialog. A network loss
 * (status -1) swaps the progress dialog for a popup that resumes the download once the network is
 * back, and the end of the download removes the listener and installs the file if its size
 * matches.
 */
package com.brinelor.robot.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelor.robot.R;
import com.brinelor.robot.application.YLApplication;
import com.unisound.uniotaserver.client.DownLoadTaskInfo;
import com.unisound.uniotaserver.client.UniOTAError;
import com.unisound.uniotaserver.client.UniOTAEvent;
import com.unisound.uniotaserver.client.UniOTAManager;
import com.unisound.uniotaserver.client.UniOTAManagerListener;
import com.unisound.uniotaserver.client.UniOTAResult;
import com.unisound.uniotaserver.client.VersionInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**更新工具类
 */
public class YLUpdateAgentUtils {
    /**
     * One shared instance holds the dialogs, task and context, so every caller of getInstance
     * works on the same update state.
     */
    private static YLUpdateAgentUtils updateAgent;
    private UniOTAManager mManager;
    /**
     * Download description built from the last version check; null means nothing to download, and
     * both download buttons check it before starting.
     */
    private DownLoadTaskInfo mTaskInfo;
    /**
     * Context from the latest update() call, used for dialogs, the storage path and starting the
     * installer.
     */
    private Context mContext;
    private VersionInfo mVersionInfo;
    private Handler handler;
    String TAG = "YLUpdateAgentUtils";
    private final int NOT_UPDATE = 1; // 不更新
    private final int HAS_UPDATE = 2; // 更新
    private final int DOWNLOAD_PROGRESS = 3;
    Dialog dialog;
    ProgressDialog mProgressDialog;
    /**
     * Last reported downloaded size, so the retry path can reopen the progress dialog where it
     * stopped instead of at 0.
     */
    int down_progress;
    PopupWindow wifi_dialog;

    /**
     * Synchronized so two threads cannot each see null and create separate instances.
     */
    public static synchronized YLUpdateAgentUtils getInstance() {
        if (updateAgent == null) {
            updateAgent = new YLUpdateAgentUtils();
        }
        return updateAgent;
    }

    /**
     * 请求更新
     */
    public void update(Context context) {
        mContext = context;
        // Bound to the main looper so that posted runnables, and the dialogs they open, run on the
        // UI thread; a new handler replaces the old one on each update() call.
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DOWNLOAD_PROGRESS:
                        int progress = msg.arg1;
                        down_progress = progress;
                        int max = msg.arg2;
                        if (mProgressDialog != null) {
                            Log.i(TAG + "setDownloadProgress", "progress:" + progress + "----max:" + max);
                            // Once the downloaded size reaches the total (e.g. 5000 of 5000) the
                            // dialog closes. Otherwise max is set before progress because the
                            // progress bar clamps progress to the current max.
                            if (progress >= max) {
                                mProgressDialog.dismiss();
                            } else {
                                mProgressDialog.setMax(max);
                                mProgressDialog.setProgress(progress);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        mVersionInfo = new VersionInfo();
        mVersionInfo.setAppkey("YOUR_APP_KEY");
        mVersionInfo.setVersionInfo(YLUtils.getVersion(context) + "");
        mVersionInfo.setVersionCheckUrl("http://otav2.hivoice.cn:80/rest/v1/data/check_update");
        // The listener is attached before checkVersion so the version result has somewhere to go.
        initUpdateListener();
        if (mManager != null) {
            mManager.checkVersion(mVersionInfo);
        }
    }

    /**
     * 更新提示框
     */
    private void updateDialog(boolean isHasUpdate, String messages) {
        // Closes an update dialog left showing by an earlier check so only one is on screen;
        // errors from dismiss are ignored.
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
            } catch (Exception e) {
            }
        }
        dialog = new Dialog(mContext, R.style.dialog);
        View view = View.inflate(mContext, R.layout.yl_dialog_update_app, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        final Button ok = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        TextView dialog_promote1 = (TextView) view.findViewById(R.id.dialog_promote1);
        final TextView dialog_promote2 = (TextView) view.findViewById(R.id.dialog_promote2);
        ok.setText("确定");
        cancel.setText("取消");
        // With an update, the second text line shows the release note and the ok button gets the
        // update label; otherwise only the first line is shown.
        if (isHasUpdate) {
            dialog_promote1.setText("有新的更新版本，确定更新吗？");
            ok.setText("更新");
            dialog_promote2.setVisibility(View.VISIBLE);
            dialog_promote2.setText(messages);
        } else {
            dialog_promote1.setText("没有新的更新版本?");
        }
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click decides by the button's label, so only the update case starts a
                // download. The network listener is registered before starting so that a drop
                // during the download can open the retry popup. The progress dialog opens at 0
                // with the expected file size as its max.
                if (ok.getText().toString().equals("更新")) {
                    if (mManager != null && mTaskInfo != null) {
                        YLApplication.getInstance().addOnNetWorkChangeListener(onNetWorkChangeListener);
                        mManager.startDownloadTask(mTaskInfo);
                        down_progress = 0;
                        downloadProgressDialog(0, (int) mTaskInfo.getFileSize());
                    }
                }
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * wifi环境不存在的提示框
     */
    private void showWIFIUnableDialog() {
        // A popup that is already showing is closed and replaced, so repeated network losses do
        // not stack popups.
        if (wifi_dialog != null) {
            if (wifi_dialog.isShowing()) {
                wifi_dialog.dismiss();
                wifi_dialog = null;
            }
        }
        // 利用layoutInflater获得View
        View view = LayoutInflater.from(mContext).inflate(R.layout.yl_dialog_wifi_unable, null);
        wifi_dialog = new PopupWindow(view);
        Button btn_set = (Button) view.findViewById(R.id.btn_set);
        btn_set.setText(mContext.getResources().getText(R.string.sure));
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only when the network is available again: it restarts the task and reopens
                // the progress dialog at the last saved progress; otherwise a toast is shown and
                // the popup stays.
                if (YLUtils.isNetworkAvailable(mContext)) {
                    wifi_dialog.dismiss();
                    if (mManager != null && mTaskInfo != null) {
                        mManager.startDownloadTask(mTaskInfo);
                        downloadProgressDialog(down_progress, (int) mTaskInfo.getFileSize());
                    }
                } else {
                    YLToaster.showShortToast(mContext, R.string.network_unable);
                }
            }
        });
        TextView text_back = (TextView) view.findViewById(R.id.text_back);
        text_back.setVisibility(View.GONE);
        // Consumes every touch on the full-screen content so touches do not reach the screen
        // beneath the popup.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        wifi_dialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        wifi_dialog.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        wifi_dialog.setTouchable(true);
        wifi_dialog.setFocusable(true);
        wifi_dialog.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0);
        wifi_dialog.setBackgroundDrawable(dw);
        // Casts mContext to Activity to anchor the popup on its window, so update() must have been
        // given an Activity for this path to work.
        wifi_dialog.showAtLocation(((Activity) mContext).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    /**
     * 下载apk文件进度条显示
     */
    private void downloadProgressDialog(int progress, int max) {
        // Closes the network popup and any previous progress dialog so that only one of them is
        // visible at a time.
        if (wifi_dialog != null) {
            if (wifi_dialog.isShowing()) {
                wifi_dialog.dismiss();
                wifi_dialog = null;
            }
        }
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setTitle("下载");
        mProgressDialog.setMessage("正在下载");
        mProgressDialog.setIcon(R.drawable.yl_icon_add);
        mProgressDialog.setProgress(progress);// 设置进度条进度
        mProgressDialog.setMax(max);// 设置进度条最大值
        // The stop button halts the download task before closing the dialog.
        mProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "停止", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mManager.stopDownloadTask(mTaskInfo);
                if (mProgressDialog != null) {
                    // cancel, not dismiss: the cancel listener stops the network watch too
                    mProgressDialog.cancel();
                }
            }
        });
        mProgressDialog.setIndeterminate(false);// 设置ProgressDialog 的进度条是否不明确
        // A back-key cancel also goes through the cancel listener below, which stops watching the
        // network.
        mProgressDialog.setCancelable(true);// 设置ProgressDialog 是否可以按退回按键取消
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                YLApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
            }
        });
        mProgressDialog.show();
    }

    /**
     * 初始化更新对象
     */
    private void initUpdateListener() {
        // A fresh manager is made on each update() call; the listener handles progress events,
        // download completion and the version-check result.
        mManager = new UniOTAManager();
        mManager.setListener(new UniOTAManagerListener() {
            @Override
            public void onEvent(UniOTAEvent.Event type, UniOTAEvent event) {
                Log.e(TAG + "1", "Event type = " + event.toJsonString());
                if (type == UniOTAEvent.Event.DOWNLOAD_PROGRESS) { //下载过程进度
                    Message message = handler.obtainMessage();
                    message.what = DOWNLOAD_PROGRESS;
                    // Downloaded and total sizes are cast to int to fit the message arguments.
                    message.arg1 = (int) event.getDownloadFileSize();
                    message.arg2 = (int) event.getFileSize();
                    handler.handleMessage(message);
                } else if (type == UniOTAEvent.Event.ALREADY_DOWNLOAD) { // 已经下载完更新包
                    installed();
                } else if (type == UniOTAEvent.Event.END_DOWNLOAD) { // 结束下载更新包
                    installed();
                }
            }

            @Override
            public void onError(UniOTAError error) {
                Log.e(TAG + "2", error.toJsonString());
            }

            @Override
            public void onResult(UniOTAResult result) {
                // The version result is read as JSON; returncode 1 is the case with an update and
                // fills the download task from its fields.
                if (result.getVersionInfoResult() != null) {
                    // VERSIONINFO事件
                    try {
                        final JSONObject jsonResult = new JSONObject(result.getVersionInfoResult().toJsonString());
                        if (jsonResult.getInt("returncode") == 1) { // 有更新
                            final String url = jsonResult.getString("downloadurl");
                            int size = jsonResult.getInt("filesize");
                            String md5 = jsonResult.getString("md5");
                            final String releaseNote = jsonResult.getString("releasenote");
                            String version = jsonResult.getString("version");
                            mTaskInfo = new DownLoadTaskInfo();

                            mTaskInfo.setFileDownloadUrl(url);
                            // The package is saved in the app's external files directory as the
                            // version plus a fixed suffix; installed() rebuilds this same path to
                            // find the file.
                            mTaskInfo.setSaveFilePath(mContext.getExternalFilesDir(null).getAbsolutePath());
                            mTaskInfo.setSavefileName(version + "-KAR.apk");
                            mTaskInfo.setFileSize(size);
                            mTaskInfo.setMd5(md5);
                            Log.i(TAG, "size:" + size);
                            // Posted to the main-looper handler so the dialog is built on the UI
                            // thread; mTaskInfo is checked again when the runnable runs.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTaskInfo != null) {
                                        updateDialog(true, releaseNote);
                                    }
                                }
                            });
                        } else {
                            // Clearing the task means neither download button can start a download
                            // for an outdated check.
                            mTaskInfo = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mTaskInfo != null) {
                                        updateDialog(false, "");
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed result is only printed and no dialog is shown.
                        e.printStackTrace();
                    }
                    Log.e(TAG + "3", result.getVersionInfoResult().toJsonString());
                }
                if (result.getTaskInfoResult() != null) {
                    // TASKINFO事件
                    Log.e(TAG + "4", result.getTaskInfoResult().toJsonString());
                }

            }
        });
    }

    /**
     * Registered only between confirming the update and the end or cancel of the download. Status
     * -1 is treated as loss of network: the progress dialog is closed and the retry popup takes
     * its place.
     */
    YLApplication.OnNetWorkChangeListener onNetWorkChangeListener = new YLApplication.OnNetWorkChangeListener() {
        @Override
        public void onNetWorkStatusChange(int status) {
            Log.i(TAG, "OnNetWorkChangeListener:status:" + status);
            // -1: 网络不可用
            if (status == -1) {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                }
                showWIFIUnableDialog();
            }
        }
    };

    /**
     * 安装apk应用
     */
    private void installed() {
        // Removed first so that network changes after the download cannot reopen the retry popup.
        YLApplication.getInstance().removeOnNetWorkChangeListener(onNetWorkChangeListener);
        if (mTaskInfo != null) {
            String filePath = mContext.getExternalFilesDir(null).getAbsolutePath() + File.separator + mTaskInfo.getSavefileName();
            File file = new File(filePath);
            // Installs only a complete file: it must exist and its length must equal the expected
            // size (e.g. 5242880 bytes), so a partial download is left alone.
            if (file.exists() && file.length() == mTaskInfo.getFileSize()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // A file URI with the package-archive type opens the system installer, and
                // NEW_TASK lets the activity start from a context that is not an Activity.
                intent.setDataAndType(Uri.parse("file://" + filePath),
                        "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }
}
