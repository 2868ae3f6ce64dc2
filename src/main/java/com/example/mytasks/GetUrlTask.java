/*
 * Asks the server for a URL and passes it to the listener with action GET_URL when the reply
 * reports state 200; otherwise it toasts a message. The returned string serves two purposes: it
 * holds the URL on success or an error text on failure, and isOk tells them apart in
 * onPostExecute.
 */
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

public class GetUrlTask extends AsyncTask<String,Void,String> {

    private OnTaskCompletedListener listener;
    private Context mContext;
    private boolean isOk = false;

    public GetUrlTask(OnTaskCompletedListener listener,Context context)
    {
        this.listener = listener;
        mContext = context;
    }


    @Override
    protected String doInBackground(String... params) {
        String content = HttpRequestUtil.getRequest(params[0]);
        String url = null;
        if (!TextUtils.isEmpty(content)){

            try {
                JSONObject jsonObject = new JSONObject(content);
                int state = jsonObject.getInt("state");
                // For any other state the result stays null and no server message is read.
                if (state == 200){
                    isOk =true;
                    url = jsonObject.getString("url");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                url = "analysis server data error";
            }
        }else {
            url = "repsonse data is empty";
        }

        return url;
    }


    @Override
    protected void onPostExecute(String s) {
        if (isOk){
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_URL,s);
        }else {
            UtilsToast.showShortToast(mContext, s);
        }
    }
}
