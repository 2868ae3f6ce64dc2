/*
 * Runs in three steps: onPreExecute creates the loading dialog, doInBackground appends parsed
 * Notice objects to the caller's list, and onPostExecute dismisses the dialog and reports the
 * outcome. The list is the only output; the listener receives "" as payload. Only a JSONException
 * makes the background step return false.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.base.Notice;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.view.DIYAlertDialogs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses notices from params[0] into the caller's list; reports GET_NOTICE on success and
 * GET_DATA_FAILED on a parse failure.
 */
public class GetNoticeListTask extends AsyncTask<String, Void, Boolean>

{
    private OnTaskCompletedListener listener;
    private Context mContext;
    /**
     * The caller's list, appended on the background thread. Notices added before a parse error
     * stay in it.
     */
    private List<Notice> list;
    private Dialog dialog;

    private final static String TAG_CLASS = "class";
    private final static String TAG_CONTENT = "content";
    private final static String TAG_CREATE = "create";
    private final static String TAG_SCHOOL = "school";
    private final static String TAG_SENDUSER = "senduser";
    private final static String TAG_TITLE = "title";
    private final static String TAG_THUMB = "thumb";
    /**
     * All eight keys are required here, including orgimg; any missing key aborts the parse with
     * false.
     */
    private final static String TAG_ORGIMG = "orgimg";

    public GetNoticeListTask(List<Notice> list, OnTaskCompletedListener lis, Context context) {
        this.list = list;
        this.listener = lis;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only params[0] is used, as the full request URL.
        String jsonStr = HttpRequestUtil.getRequest(params[0]);
        if (jsonStr != null)

            try {
                JSONArray jsonarr = new JSONArray(jsonStr);
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject c = jsonarr.getJSONObject(i);
                    // getString throws rather than returning null when the key is absent, so this
                    // check passes for every entry that has "class".
                    if (c.getString(TAG_CLASS) != null) {
                        String clazz = c.getString(TAG_CLASS);
                        String content = c.getString(TAG_CONTENT);
                        String create = c.getString(TAG_CREATE);
                        String school = c.getString(TAG_SCHOOL);
                        String senduser = c.getString(TAG_SENDUSER);
                        String title = c.getString(TAG_TITLE);
                        String thumb = c.getString(TAG_THUMB);
                        String orgimg = c.getString(TAG_ORGIMG);
                        // The argument order is title, content, class, school, sender, create,
                        // thumb, orgimg, and the last argument is passed as null.
                        Notice notice = new Notice(title, content, clazz,
                                school, senduser, create, thumb, orgimg, null);
                        list.add(notice);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Notices added before the error are not removed.
                return false;
            }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog.dismiss();
        if (result) {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_NOTICE, "");
        } else {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_DATA_FAILED, "");
        }
    }

}
