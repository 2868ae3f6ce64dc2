/*
 * Posts a comment to the server. The caller's map supplies the fields and the target URL.
 * doInBackground wraps the fields in a JSON body under "comment" and reads the reply, and
 * onPostExecute hides the loading dialog and toasts the outcome. Success also notifies the
 * listener with POST_COMMENT; failure only shows a toast.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPostTask  extends AsyncTask<String, Void, Boolean> {
    private static final String CONTENT = "content";
    private static final String SCHOOL_ID = "schoolid";
    private static final String CLASS_ID = "classid";
    private static final String SENDER_ID = "senduid";
    private static final String FLAG = "flag";
    private static final String STUDENT_ID = "studentid";
    private static final String ERROR = "error";

    private Context mContext;
    private Dialog dialog;
    private OnTaskCompletedListener listener;
    private HashMap<String, String> hs;

    /**
     * hs must hold the keys named by the constants plus "url"; its studentid value is JSON array
     * text such as "[12,13]".
     */
    public CommentPostTask(Context mContext, OnTaskCompletedListener listener, HashMap<String, String> hs) {
        this.mContext = mContext;
        this.listener = listener;
        this.hs = hs;
    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "点评发送中...");
    }

    @Override
    protected Boolean doInBackground(String... arg0) {
        try {

            // schoolid  int 否   学校id      如014
            // classid  int 否   班级id     如3
            // flag string  否   发给所有人标志 值为1时发给所有人 [1,max] case类型
            // senduid int 是   发件人id     如543
            // studentid json 是   一个json整型的数据。如 [12,13,…]      case类型
            // content string 是   点评内容
            JSONObject student_job = new JSONObject();

            student_job.put(CONTENT, hs.get(CONTENT));
            student_job.put(SCHOOL_ID, hs.get(SCHOOL_ID));
            student_job.put(CLASS_ID, hs.get(CLASS_ID));
            student_job.put(SENDER_ID, hs.get(SENDER_ID));
            student_job.put(FLAG, hs.get(FLAG));

            // Parsing the id text into a JSONArray sends a real array rather than a string;
            // malformed text throws and the task yields false.
            JSONArray st_json_str = new JSONArray(hs.get(STUDENT_ID));

            student_job.put(STUDENT_ID, st_json_str);

            JSONObject job = new JSONObject();
            job.put("comment", student_job);

            String result = HttpRequestUtil.postRequest(hs.get("url"), job);
            // An empty or null reply counts as failure without any parsing.
            if (TextUtils.isEmpty(result)) {
                return false;
            } else {
                JSONObject jsonObj = new JSONObject(result);
                // get throws when the reply has no "error" member, and the catch turns that into
                // false.
                Object err_ob = jsonObj.get(ERROR);
                // Only an error value whose text is exactly "[]" means success; for example ["bad
                // id"] gives false.
                if (!err_ob.toString().equals("[]")) {
                    return false;
                }
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The dialog created in onPreExecute is dismissed on either outcome.
        dialog.dismiss();
        if (result) {
            UtilsToast.showShortToast(mContext,"发送成功");
            listener.onTaskCompleted(Globals.TaskCompeleteAction.POST_COMMENT,"");

        } else {
            UtilsToast.showLongToast(mContext, "发送失败");
        }
    }
}
