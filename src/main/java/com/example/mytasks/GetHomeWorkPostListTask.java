/*
 * Fetches posted homework with a GET to params[0] and appends one Homework per reply entry to the
 * list the caller passed in. A loading dialog is created in onPreExecute before the background
 * work starts, and onPostExecute dismisses it, so the two must run in that order. The background
 * step returns true or false, and onPostExecute turns that into a listener call or a toast.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.base.Homework;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeWorkPostListTask extends
        AsyncTask<String, Void, Boolean> {

    private Context mContext;
    private OnTaskCompletedListener listener;
    /**
     * The caller's list, filled on the background thread. Entries added before a parse error are
     * kept.
     */
    private List<Homework> arrayList;

    /**
     * Reply keys. The audio and original-image keys are optional; all the others must be present.
     */
    private static final String TAG_AUDIO = "orgaudio";
    private static final String TAG_ORGIMG = "orgimg";
    private static final String TAG_THUMB = "thumb";
    private static final String TAG_SCHOOL = "school";
    private static final String TAG_CLASS = "class";
    private static final String TAG_CREATE = "create";
    private static final String TAG_SENDUSER = "senduser";
    private static final String TAG_CONTENT = "content";
    private static final String TAG_TITLE = "title";
    private static final String TAG_FINISH = "finish";
    private Dialog dialog;

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before doInBackground runs; onPostExecute dismisses it.
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
    }


    public GetHomeWorkPostListTask(Context context, List<Homework> list, OnTaskCompletedListener lis) {
        this.mContext = context;
        this.arrayList = list;
        this.listener = lis;

    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first parameter is used, as the full request URL.
        String jsonStr = HttpRequestUtil.getRequest(params[0]);

        if (jsonStr != null) {
            try {
                JSONArray jsonarr = new JSONArray(jsonStr);
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject c = jsonarr.getJSONObject(i);
                    // getString throws when "class" is absent instead of returning null, so such
                    // an entry ends the whole parse through the catch and returns false.
                    if (c.getString(TAG_CLASS) != null) {
                        String clazz = c.getString(TAG_CLASS);

                        String content = c.getString(TAG_CONTENT);
                        String create = c.getString(TAG_CREATE);
                        String senduser = c.getString(TAG_SENDUSER);
                        String school = c.getString(TAG_SCHOOL);
                        String title = c.getString(TAG_TITLE);
                        String thumb = c.getString(TAG_THUMB);

                        // Missing optional fields default to "", while any missing required field
                        // aborts the parse.
                        String orgimg = "";
                        if (c.has(TAG_ORGIMG))
                            orgimg = c.getString(TAG_ORGIMG);
                        String finish = c.getString(TAG_FINISH);
                        String audio = "";
                        if (c.has(TAG_AUDIO))
                            audio = c.getString(TAG_AUDIO);
                        // The constructor takes finish time first and audio last, which is not the
                        // order the fields are read in.
                        Homework homework = new Homework(finish, title, content,
                                create, senduser, clazz, school, thumb, orgimg,
                                audio);
                        arrayList.add(homework);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // False after a parse error, even if earlier entries were already added to the
                // list.
                return false;
            }

        } else {
            return false;
        }
        // True also for an empty array, which adds nothing to the list.
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Dismissed on both outcomes; success reports GET_POST_HOMEWORK and failure only shows a
        // toast.
        dialog.dismiss();
        if(result){
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_POST_HOMEWORK, "");

        }else{
            UtilsToast.showShortToast(mContext, "获取数据失败");

        }

    }

}
