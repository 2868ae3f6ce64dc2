/*
 * Downloads a JSON array of students and appends each one as a Student to the caller's list, with
 * a loading dialog shown meanwhile. doInBackground parses the reply from the URL in params[0] and
 * returns whether parsing finished. onPostExecute dismisses the dialog, then either tells the
 * listener GET_STUDENT_LIST or shows a parse-error toast. The caller owns the list and reads it
 * after the callback.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.base.Student;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStudentListTask extends AsyncTask<String, Integer, Boolean> {
    private static final String STUDENT_NAME = "name";
    private static final String STUDENT_PORTRAIT = "img";
    private static final String STUDENT_ID = "id";
    private static final String STUDENT_GENDER = "gender";

    Dialog dialog;
    private Context mContext;
    private List<Student> list;
    private OnTaskCompletedListener listener;

    public GetStudentListTask(Context context, List<Student> list, OnTaskCompletedListener listener) {
        mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String content = HttpRequestUtil.getRequest(params[0]);
        try {
            // Every element needs id, name, gender and img keys. The list is not cleared first, so
            // students are added after whatever it already holds.
            JSONArray jArray = new JSONArray(content);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jobj = jArray.getJSONObject(i);
                String id = jobj.getString(STUDENT_ID);
                String name = jobj.getString(STUDENT_NAME);
                String gender = jobj.getString(STUDENT_GENDER);
                String portrait = jobj.getString(STUDENT_PORTRAIT);
                Student student = new Student(id,portrait,name,gender);
                list.add(student);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            // Students parsed before the bad element stay in the list.
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        dialog.dismiss();
        if (result) {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_STUDENT_LIST, "");
        } else {
            UtilsToast.showShortToast(mContext,"analysis server data error");
        }
    }
}
