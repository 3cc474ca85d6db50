/*
 * Started service that downloads an APK from the "url" extra with xUtils and then opens the system
 * installer on it. onStartCommand starts an asynchronous GET and returns at once. The callback
 * installs on success and shows a toast on error. In every case it stops the service with that
 * start's id once the request finishes. Every start saves to the same file path in the app's
 * Downloads directory.
 */
package com.tornerio.paoke.utils;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 下载新版本安装包，下载完成后打开安装界面
 * 启动时 Intent 带 "url"：安装包地址（服务器 checkVersion 返回的 downloarUrl）
 */
public class DownloadService extends Service {

    private static final String APK_NAME = "paoke.apk";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String url = intent.getStringExtra("url");
        File apk = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(apk.getAbsolutePath());
        // With auto-rename off, the file keeps APK_NAME instead of a name taken from the response;
        // with auto-resume off, a partial file is not continued.
        params.setAutoRename(false);
        params.setAutoResume(false);
        ToastTools.showShortToast(this, "正在下载新版本");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                install(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastTools.showShortToast(DownloadService.this, "下载失败，请稍后重试");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // onFinished follows success, error or cancel. Passing this start's id stops the
                // service only if no newer start has arrived since.
                stopSelf(startId);
            }
        });
        // If the process is killed, the service is not restarted, so an interrupted download is
        // not retried on its own.
        return START_NOT_STICKY;
    }

    /**
     * 打开系统的安装界面
     */
    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK is required because the activity is started from a Service context rather than
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
