/*
 * Asks the server for a school's invite count via the URL in params[0] while a loading dialog is
 * shown. doInBackground turns the reply into either the count or an error text and sets a flag,
 * and onPostExecute reads that flag to choose between an alert dialog with the count and a toast.
 */
package com.example.mytasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInviteCountTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private Dialog dialog;
    /**
     * Set only in doInBackground when state is 200, and read in onPostExecute to choose the
     * branch.
     */
    private boolean isOk = false;

    private static final String COUNT = "count";
    private static final String STATE_MSG = "state_msg";
    private static final String STATE = "state";

    public GetInviteCountTask(Context context) {
        this.mContext = context;

    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "发送中...");
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpRequestUtil.getRequest(params[0]);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt(STATE) == 200) {
                isOk = true;
                // result becomes the count on state 200 and the server's state_msg otherwise. On a
                // parse error it keeps the raw reply text.
                result = jsonObject.getString(COUNT);
            } else {
                result = jsonObject.getString(STATE_MSG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // For example, state 500 with state_msg "x" toasts "x", and an empty reply gives the
        // generic short toast.
        dialog.dismiss();
        if (isOk) {
            new AlertDialog.Builder(mContext).setMessage(
                    "该校邀请人数（" + s + "）人").show();

        } else {
            if (TextUtils.isEmpty(s))
                UtilsToast.showShortToast(mContext, "analysis server data error");
            else
                UtilsToast.showLongToast(mContext,s);
        }

    }
}
