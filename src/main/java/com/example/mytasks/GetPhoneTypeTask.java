/*
 * doInBackground returns either the raw reply or an error text, and the isOk flag set alongside it
 * decides how onPostExecute uses that string. On success the listener gets the whole reply body as
 * payload.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the server's state for the request in params[0]; on 200 the listener gets GET_PHONE_TYPE,
 * otherwise a toast shows a message.
 */
public class GetPhoneTypeTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private OnTaskCompletedListener listener;
    private Dialog dialog;
    /**
     * Set only when the reply parses and state is 200.
     */
    private boolean isOk = false;

    public GetPhoneTypeTask(Context context, OnTaskCompletedListener listener) {
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据效验中...");
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpRequestUtil.getRequest(params[0]);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("state") == 200) {
                    // result stays as the full JSON reply text, which becomes the listener's
                    // payload.
                    isOk = true;
                } else {
                    // A state other than 200 replaces result with the server's state_msg for the
                    // toast.
                    result = jsonObject.getString("state_msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that cannot be parsed, or lacks "state" or "state_msg", yields a fixed
                // error text.
                result = "analysis server data error";
            }
        } else {
            // A null or empty reply yields a fixed text, so the toast never shows an empty
            // message.
            result = "repsonse data is empty";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        dialog.dismiss();
        if (isOk) {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_PHONE_TYPE, s);
        } else {
            // Shows whichever error text doInBackground produced.
            UtilsToast.showShortToast(this.mContext, s);
        }

    }

}
