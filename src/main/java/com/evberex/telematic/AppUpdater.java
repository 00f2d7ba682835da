/*
 * Downloads a file from a URL into an app-private "download" folder while a cancellable progress
 * dialog shows the percentage, then asks the system to install the result as an APK. startUpdate
 * stores the URL and opens the dialog, and the dialog starts a DownloadThread. That thread writes
 * the shared progress and savePath fields and posts messages to handler, which runs on the thread
 * that created this AppUpdater. Message 1 redraws the bar and message 2 runs installApk. The
 * Cancel button sets cancelled, which the download loop checks after every chunk.
 */
package com.evberex.telematic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUpdater {
    private ProgressBar progressBar;
    private Dialog dialog;
    /**
     * Directory holding the downloaded file. The download thread sets it before it posts message
     * 2, so installApk always sees it filled in.
     */
    private String savePath;
    /**
     * Set on the UI thread by Cancel and polled by the download loop. Nothing resets it, so after
     * a cancel this instance will not download again.
     */
    private boolean cancelled = false;
    /**
     * Percentage from 0 to 100, written by the download thread and read by handler on message 1.
     */
    private int progress;
    private String url = null;
    private Context context;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so progress updates
     * and the install start run there rather than on the download thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    installApk();
                    break;
                default:
                    break;
            }
        };
    };

    public AppUpdater(Context context){
        this.context=context;
    }

    public void startUpdate(String url) {
        this.url = url;
        showProgressDialog();
    }

    private void showProgressDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("更新");
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelled = true;
            }
        });
        dialog = builder.create();
        dialog.show();
        // Started only after show(), so dialog exists before the thread can dismiss it.
        startDownload();
    }

    private void startDownload() {
        DownloadThread thread = new DownloadThread();
        thread.start();
    }

    private class DownloadThread extends Thread {
        public void run() {
            // A null or empty URL closes the dialog at once, without touching storage or the
            // network.
            if (url == null || url.length() <= 0){
                dialog.dismiss();
                return;
            }
            try {
                String storePath;
                // Uses the app's external files directory when external storage is mounted,
                // otherwise internal storage.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    storePath = context.getExternalFilesDir(null) + "/";
                } else {
                    storePath = context.getFilesDir() + "/";
                }

                savePath = storePath + "download";
                URL urlDownload = new URL(url);
                HttpURLConnection connection = (HttpURLConnection)urlDownload.openConnection();
                connection.connect();
                // Is -1 when the server sends no length, and the progress formula below handles
                // that case.
                int max = connection.getContentLength();
                InputStream is = connection.getInputStream();
                File file = new File(savePath);
                if (!file.exists()) {
                    file.mkdir();
                }

                // The file keeps the last path segment of the URL as its name, so the same name
                // can be rebuilt later in installApk.
                String fileName = getFileName(url);
                File apkFile = new File(savePath, fileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                byte[] bytes = new byte[1024];
                int len;
                int count = 0;
                do{
                    len = is.read(bytes);
                    // The last read gives -1, and a server may send no length (-1).
                    if (len > 0) {
                        count += len;
                    }
                    // Example: max = 2048 and count = 1024 gives (1024/2048)*100 = 50. When max is
                    // unknown the bar stays at 0.
                    progress = max > 0 ? (int)(((float)count / max) * 100) : 0;
                    handler.sendEmptyMessage(1);
                    if (len > 0) {
                        fos.write(bytes, 0, len);
                    }else{
                        // The install is triggered only at end of stream. A cancel leaves the loop
                        // without message 2, so nothing is installed.
                        handler.sendEmptyMessage(2);
                        break;
                    }
                }while(!cancelled);
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs after success, cancel and any caught exception alike.
            dialog.dismiss();
        }
    }

    private String getFileName(String url) {
        String fileName = "";
        int len = url.length();
        for(int i = len - 1; i >= 0; i--){
            if(url.substring(i, i + 1) != null && url.substring(i, i + 1).equals("/")){
                fileName = url.substring(i + 1, url.length());
                break;
            }
        }
        return fileName;
    }

    private void installApk() {
        String fileName = getFileName(url);
        // An empty name means there is no file to open, so nothing is launched.
        if (fileName == null || fileName.length() <= 0)
            return;

        File file = new File(savePath, fileName);
        if (!file.exists()) {
            return;
        }

        // From API 24 on, the file is shared through a FileProvider content URI with a read grant.
        // The authority string must match a provider that is declared for this app.
        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.evberex.telematic.provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            //执行动作
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //执行的数据类型
            intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
            context.startActivity(intent);
        }
    }
}
