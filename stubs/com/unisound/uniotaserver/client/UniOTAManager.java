// Stand-in for the maker's update service. checkVersion asks the cloud stand-in instead of the address the app gives
// (POST {HttpUtils.getCloudUrl()}/ota/checkVersion with appKey and versionCode) and turns its answer
// {"hasUpdate","versionName","description","url","size","md5"?} into the version result the app reads.
// startDownloadTask fetches the package through OkHttp into the task's folder, reporting DOWNLOAD_PROGRESS and
// END_DOWNLOAD (ALREADY_DOWNLOAD when the file is already there). Every report arrives on the main thread.
package com.unisound.uniotaserver.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unisound.unikar.karlibrary.okhttp.HttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UniOTAManager {
    private static final String TAG = "UniOTAManager";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final int ERROR_CHECK = 1;
    private static final int ERROR_DOWNLOAD = 2;
    /** Progress is reported at most once per this many bytes (and at the end). */
    private static final long PROGRESS_STEP = 32 * 1024;

    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private UniOTAManagerListener mListener;
    private volatile Call mDownloadCall;

    public void setListener(UniOTAManagerListener listener) {
        mListener = listener;
    }

    public void checkVersion(final VersionInfo versionInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("appKey", versionInfo.getAppkey());
                body.addProperty("versionCode", parseVersionCode(versionInfo.getVersionInfo()));
                Log.i(TAG, "check " + versionInfo.getVersionCheckUrl() + " at the cloud stand-in");
                Request request = new Request.Builder()
                        .url(HttpUtils.getCloudUrl() + "/ota/checkVersion")
                        .post(RequestBody.create(JSON, body.toString()))
                        .build();
                try (Response response = mClient.newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    if (getInt(answer, "errorCode") != 0) {
                        reportError(ERROR_CHECK, getString(answer, "message"));
                        return;
                    }
                    JsonObject result = new JsonObject();
                    boolean hasUpdate = answer.has("hasUpdate") && answer.get("hasUpdate").getAsBoolean();
                    result.addProperty("returncode", hasUpdate ? 1 : 0);
                    result.addProperty("version", getString(answer, "versionName"));
                    result.addProperty("downloadurl", getString(answer, "url"));
                    result.addProperty("filesize", answer.has("size") ? answer.get("size").getAsLong() : 0L);
                    result.addProperty("md5", getString(answer, "md5"));
                    result.addProperty("releasenote", getString(answer, "description"));
                    reportResult(new UniOTAResult(result, null));
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "check failed", e);
                    reportError(ERROR_CHECK, String.valueOf(e.getMessage()));
                }
            }
        }, "ota-check").start();
    }

    public void startDownloadTask(final DownLoadTaskInfo taskInfo) {
        stopDownloadTask(taskInfo);
        final File target = new File(taskInfo.getSaveFilePath(), taskInfo.getSavefileName());
        final Call call = mClient.newCall(new Request.Builder().url(taskInfo.getFileDownloadUrl()).build());
        mDownloadCall = call;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isComplete(target, taskInfo)) {
                    reportEvent(UniOTAEvent.Event.ALREADY_DOWNLOAD, target.length(), taskInfo.getFileSize());
                    return;
                }
                File part = new File(target.getPath() + ".part");
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength() > 0 ? body.contentLength() : taskInfo.getFileSize();
                    target.getParentFile().mkdirs();
                    long done = 0;
                    long reported = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            if (done - reported >= PROGRESS_STEP) {
                                reported = done;
                                reportEvent(UniOTAEvent.Event.DOWNLOAD_PROGRESS, done, total);
                            }
                        }
                    }
                    reportEvent(UniOTAEvent.Event.DOWNLOAD_PROGRESS, done, total);
                    if (!part.renameTo(target) || !isComplete(target, taskInfo)) {
                        target.delete();
                        throw new IOException("size or md5 does not match");
                    }
                    if (mDownloadCall == call) {
                        mDownloadCall = null;
                    }
                    reportEvent(UniOTAEvent.Event.END_DOWNLOAD, done, total);
                    JsonObject task = new JsonObject();
                    task.addProperty("filePath", target.getAbsolutePath());
                    task.addProperty("fileSize", target.length());
                    reportResult(new UniOTAResult(null, task));
                } catch (IOException | RuntimeException e) {
                    part.delete();
                    if (call.isCanceled()) {
                        Log.i(TAG, "download stopped");
                    } else {
                        Log.e(TAG, "download failed", e);
                        reportError(ERROR_DOWNLOAD, String.valueOf(e.getMessage()));
                    }
                }
            }
        }, "ota-download").start();
    }

    public void stopDownloadTask(DownLoadTaskInfo taskInfo) {
        Call call = mDownloadCall;
        mDownloadCall = null;
        if (call != null) {
            call.cancel();
        }
    }

    /** The file is there with the expected size, and the expected md5 when one is given. */
    private static boolean isComplete(File file, DownLoadTaskInfo taskInfo) {
        if (!file.isFile() || (taskInfo.getFileSize() > 0 && file.length() != taskInfo.getFileSize())) {
            return false;
        }
        return TextUtils.isEmpty(taskInfo.getMd5()) || taskInfo.getMd5().equalsIgnoreCase(md5(file));
    }

    private static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            return "";
        }
    }

    private static int parseVersionCode(String versionInfo) {
        try {
            return Integer.parseInt(versionInfo.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int getInt(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? 0 : element.getAsInt();
    }

    private static String getString(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private void reportEvent(final UniOTAEvent.Event type, long downloaded, long total) {
        final UniOTAEvent event = new UniOTAEvent(type, downloaded, total);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEvent(type, event);
                }
            }
        });
    }

    private void reportResult(final UniOTAResult result) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onResult(result);
                }
            }
        });
    }

    private void reportError(int code, String message) {
        final UniOTAError error = new UniOTAError(code, message);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(error);
                }
            }
        });
    }
}
