package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a RongCloud token from params[0] and passes it to the listener with GET_TOKEN.
 */
public class GetRongCloudTokenTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private OnTaskCompletedListener listener;

    public GetRongCloudTokenTask(Context context, OnTaskCompletedListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpRequestUtil.getRequest(params[0]);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // The response must be a JSON object with a "token" key; otherwise "" is returned.
            result = jsonObject.getString("token");
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // Only an empty string triggers the toast; any non-empty string goes to the listener.
        if (TextUtils.isEmpty(s))
            UtilsToast.showShortToast(mContext, "get rongcloud token failed");
        else
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_TOKEN, s);
    }
}
