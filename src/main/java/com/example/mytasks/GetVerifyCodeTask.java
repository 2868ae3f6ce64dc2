/*
 * Requests a verification code and hands it, as a string, to the listener under the action number
 * chosen by the caller. doInBackground returns the code only when the JSON reply has an integer
 * code field. Any other reply yields null, which onPostExecute turns into a failure toast.
 */
package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVerifyCodeTask extends AsyncTask<String,Integer,String> {

    private Context mContext;
    private OnTaskCompletedListener taskCompletedListener;
    private int action;

    public GetVerifyCodeTask(Context context,int action,OnTaskCompletedListener listener)
    {
        this.action = action;
        this.mContext = context;
        this.taskCompletedListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = HttpRequestUtil.getRequest(params[0]);
        String s =null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A non-integer code makes getInt throw, which also leaves s null.
            if (jsonObject.has("code")){
                int code = jsonObject.getInt("code");
                s = String.valueOf(code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    protected void onPostExecute(String result) {
        if (TextUtils.isEmpty(result)){
            UtilsToast.showLongToast(mContext,"获取验证码失败");
        }else {
            taskCompletedListener.onTaskCompleted(action,result);
        }
    }


}
