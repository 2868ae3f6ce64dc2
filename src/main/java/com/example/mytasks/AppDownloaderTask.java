/*
 * Downloads the file at the URL passed as the first execute argument into the app download
 * directory and shows a horizontal progress dialog meanwhile. On success it starts a view intent
 * that asks the system to install the file as an APK package. doInBackground stores the local path
 * in fileName, and onPostExecute later reads it, so the two steps share that field. Results pass
 * between them as the strings "success" and "failed"; failure shows a long toast.
 */
package com.example.mytasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.example.util.UtilStatic;
import com.example.util.UtilsFile;
import com.example.util.UtilsToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * app的下载任务
 * 
 */
public class AppDownloaderTask extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private ProgressDialog progressDialog;
    private String fileName;

    /**
     * The dialog is built on the caller's thread and is not cancelable, so it stays up until
     * onPostExecute dismisses it.
     */
    public AppDownloaderTask(Context context) {
        super();
        this.mContext = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... arg0) {
        // 获取apk在网络上的url的文本形式
        String apkUrl = arg0[0];
        InputStream input = null;
        FileOutputStream fileOutput = null;
        try {
            // 创建一个URL
            URL url = new URL(apkUrl);
            // 得到connection通过url
            URLConnection urlConn = url.openConnection();
            // 获取输入流
            input = urlConn.getInputStream();
            // Length reported by the server, used only as the denominator of the percentage.
            int file_size = urlConn.getContentLength();
            // 本地保存路径
            fileName = UtilsFile.getAppDownloadDir(mContext) + File.separator
                    + UtilStatic.getNameFromUrl(arg0[0]);
            File tmpFile = new File(fileName);
            fileOutput = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[1024];
            int numread = 0;
            int numwritten = 0;
            while ((numread = input.read(buffer)) != -1) {
                numwritten += numread;
                // 下载的百分比
                int percent = (int) (((float) numwritten / file_size) * 100);
                // Progress is published before each chunk is written, so the dialog can be one
                // chunk ahead of the file on disk.
                publishProgress(percent);
                fileOutput.write(buffer, 0, numread);
            }
            // 刷新缓存
            fileOutput.flush();
            return "success";
        } catch (Exception e) {
            e.printStackTrace();
            return "failed";
        } finally {
            try {
                if (fileOutput != null) {
                    fileOutput.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "failed";
            }
        }
    }

    // 在publishProgress()被调用以后执行
    @Override
    protected void onProgressUpdate(Integer... progress) {
        progressDialog.setProgress(progress[0]);
    }

    // 执行完成
    @Override
    protected void onPostExecute(String result) {
        progressDialog.dismiss();
        // Only "success" leads to installation; the existence check guards against the file having
        // gone before the intent is built.
        switch (result) {
            case "success":
                File file = new File(fileName);
                if (!file.exists()) {
                    Log.e("--安装提示--", "未找到安装包");
                } else {
                    // 安装该apk
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // 设置数据源，file是刚才存储文件的路径
                    intent.setDataAndType(Uri.fromFile(file),
                            "application/vnd.android.package-archive");
                    // Starting the intent from the task's context opens the system installer for
                    // the saved file.
                    mContext.startActivity(intent);
                }
                break;
            case "failed":
                UtilsToast.showLongToast(mContext, "下载失败，~~(>_<)~~");
                break;
            default:
                break;
        }
    }
}
