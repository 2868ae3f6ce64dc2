/*
 * Checks the server for a newer app version and prompts the user to update. The constructor reads
 * the installed version name, and doInBackground stores the number, status and url fields of the
 * JSON reply. onPostExecute compares the two dotted versions part by part. When the server's
 * version is higher, it shows either an optional dialog that opens the download address or a
 * non-cancelable one that starts AppDownloaderTask. A failed or incomplete reply is only logged.
 */
package com.example.mytasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.example.util.HttpRequestUtil;
import com.example.util.UtilStatic;
import com.example.util.UtilsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateInfoTask extends AsyncTask<String, Integer, String> {

    private String server_v;//服务器APP版本号
    private String isForceUpdate;//0:建议更新 1：强制更新
    private String version;
    private Context mContext;
    /**
     * Download address from the reply, read later by the dialog buttons; it stays null if the
     * reply lacks it.
     */
    String url;

    public GetUpdateInfoTask(Context context) {
        mContext = context;
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = packInfo.versionName;//本地app版本号
    }


    @Override
    protected void onPreExecute() {
        // Only warns; the request still runs when offline.
        if (!UtilStatic.isConnect(mContext)) {
            UtilsToast.showLongToast(mContext, "当前无网络，请查看网络连接");
        }
    }

    @Override
    protected String doInBackground(String... params) {
        String content = HttpRequestUtil.getRequest(params[0]);
        try {
            JSONObject jsonObject = new JSONObject(content);
            server_v = jsonObject.getString("number");
            isForceUpdate = jsonObject.getString("status");
            url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the raw reply. The parsed values travel through the fields, which stay null if
        // parsing failed before reaching them.
        return content;
    }

    @Override
    protected void onPostExecute(String s) {
        // a reply without the version or its status counts as no update information
        if (TextUtils.isEmpty(s) || server_v == null || isForceUpdate == null) {
            Log.d("更新", "获取跟新信息失败");
        } else {
            // The split uses a regex character class because a bare dot would match any character.
            String[] v1 = version.split("[.]");
            String[] v2 = server_v.split("[.]");
            boolean isNeedToUpdate = false;

            // Versions with other than three parts never prompt. Example: local 1.2.3 against
            // server 1.3.0 ties on 1, then 2 < 3 sets isNeedToUpdate. Local 1.3.0 against server
            // 1.2.9 stops at 3 > 2 and stays false.
            if (v1.length == 3 && v2.length == 3) {

                if (Integer.parseInt(v1[0]) < Integer.parseInt(v2[0])) {
                    isNeedToUpdate = true;
                } else if (Integer.parseInt(v1[0]) == Integer.parseInt(v2[0])) {
                    if (Integer.parseInt(v1[1]) < Integer.parseInt(v2[1])) {
                        isNeedToUpdate = true;
                    } else if (Integer.parseInt(v1[1]) == Integer.parseInt(v2[1])) {
                        if (Integer.parseInt(v1[2]) < Integer.parseInt(v2[2])) {
                            isNeedToUpdate = true;
                        }
                    }
                }
            }

            if (isNeedToUpdate) {
                int forceType =-1;

                // Status 0 maps to type 1, the optional dialog, and status 1 maps to type 0, the
                // forced dialog. Any other value maps to -1, which only shows a toast.
                switch (isForceUpdate) {
                    case "0":
                        forceType =1;
                        break;
                    case "1":
                        forceType =0;
                        break;
                    default:
                        forceType =-1;
                }

                switch (forceType) {
                    case 0:
                        alertForceUpdateDialog();
                        break;
                    case 1:
                        alertUpdateDialog();
                        break;
                    default:
                        UtilsToast.showLongToast(mContext, "get isForceUpdate failed");
                        break;
                }

            }
        }
    }

    private void alertUpdateDialog() {

        new AlertDialog.Builder(mContext).setTitle("版本更新提示").setMessage("亲，有新版本，是否更新呢？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (TextUtils.isEmpty(url)) {
                            UtilsToast.showLongToast(mContext, "获取服务器下载地址失败。");
                        } else {
                            // ACTION_VIEW hands the address to an app that can view it; the
                            // dialog's cancel button just closes the dialog.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);
                        }
                    }
                }).setNegativeButton("取消", null).show();//不更新，只是关闭对话框
    }

    private void alertForceUpdateDialog() {

        // There is no negative button and setCancelable(false) is set, so the back key or a tap
        // outside cannot dismiss this prompt.
        new AlertDialog.Builder(mContext).setTitle("版本更新提示").setMessage("亲，请更新新版本")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(url)) {
                            UtilsToast.showLongToast(mContext, "获取服务器下载地址失败。");
                        } else {

                            // The download runs in its own AsyncTask, started here on the UI
                            // thread where execute must be called.
                            AppDownloaderTask appDownloaderTask = new AppDownloaderTask(mContext);
                            appDownloaderTask.execute(url);

                        }
                    }
                }).setCancelable(false).show();
    }
}
