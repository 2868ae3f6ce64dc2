/*
 * Loads comments from the URL given as the first argument and appends them to the caller's list.
 * It then reports through the listener: GET_COMMENT on success, or a toast plus GET_DATA_FAILED
 * when the reply is empty or cannot be parsed. A loading dialog covers the request and is
 * dismissed in both cases.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.base.Comment;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCommentListTask extends AsyncTask<String, Void, Boolean> {
    private static final String CONTENT = "content";
    private static final String CLAZZ = "class";
    private static final String SCHOOL = "school";
    private static final String STUDENT_NAME = "student_name";
    private static final String SENDER = "senduser";
    private static final String CREATE_TIME = "create";

    private Context mContext;
    private Dialog dialog;
    private OnTaskCompletedListener listener;
    /**
     * Caller's list; entries are appended and never cleared, so earlier contents remain.
     */
    private List<Comment> list;

    public GetCommentListTask(Context mContext, List<Comment> list,OnTaskCompletedListener listener) {
        this.mContext = mContext;
        this.list = list;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
    }

    // String content    点评内容
    // String clazz      班级
    // String school     学校
    // String student_name 孩子姓名
    // String senduser    发送者
    // String create        发送日期

    @Override
    protected Boolean doInBackground(String... arg0) {
        String result = HttpRequestUtil.getRequest(arg0[0]);
        if (!TextUtils.isEmpty(result)) {
            try {
                // The reply must be a JSON array of objects, each carrying all six keys.
                JSONArray jsonArray = new JSONArray(result);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws when a key is missing, which ends the loop with false.
                    String content = jsonObject.getString(CONTENT);
                    String clazz = jsonObject.getString(CLAZZ);
                    String school = jsonObject.getString(SCHOOL);
                    String student_name = jsonObject.getString(STUDENT_NAME);
                    String senduser = jsonObject.getString(SENDER);
                    String create = jsonObject.getString(CREATE_TIME);
                    Comment comment = new Comment(content,clazz,school,student_name,senduser,create);
                    // Comments added before a failing element stay in the list even though the
                    // result is false.
                    list.add(comment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog.dismiss();
        if (result) {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_COMMENT, "");
        } else {
            // The same text is shown for an empty reply and for a parse failure.
            UtilsToast.showShortToast(mContext,"analysis server data error");
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_DATA_FAILED, "");
        }
    }
}
