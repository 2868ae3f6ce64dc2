/*
 * Reads a device's settings from the URL given as the first argument. The reply is first tried as
 * a JSON array whose first string marks an unknown or unbound device. Otherwise it is read as an
 * object with a state code: its "sos", "qin" and "white" sub-objects are copied as string maps
 * into the caller's groups map, and its "fixed" value is kept. onPostExecute uses the state field,
 * not the returned text, to choose between a toast and the GET_DEVICE_SETTING callback, which
 * carries fixed.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:获取设备设置
 */
public class GetDeviceSettingTask extends AsyncTask<String, Void, String> {

    private static final String OK = "ok";
    private HashMap<String, HashMap<String, String>> groups;
    private OnTaskCompletedListener listener;
    private Context mContext;
    private Dialog dialog;

    /**
     * Stays 0 unless an object reply was parsed; any value except 200 counts as failure in
     * onPostExecute.
     */
    private int state = 0;
    /**
     * Stays "0" when the reply has no "fixed" key.
     */
    private String fixed = "0";

    public GetDeviceSettingTask(
            HashMap<String, HashMap<String, String>> groups,
            OnTaskCompletedListener listener, Context context) {
        this.groups = groups;
        this.listener = listener;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "获取设备数据中...");
    }

    @Override
    protected String doInBackground(String... arg0) {
        String result = HttpRequestUtil.getRequest(arg0[0]);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonArray = new JSONArray(result);
                String tmp = jsonArray.getString(0);
                // The "noexist" message is toasted, since state is still 0.
                if (tmp.equals("noexist")) {
                    return "该设备号不存在，请重新设置。";
                } else if (tmp.equals("nobind")) {
                    // An empty result with state 0 makes onPostExecute show nothing and skip the
                    // listener.
                    return "";
                }

            } catch (JSONException e1) {
                // An object reply makes the array parse throw; that is expected and falls through
                // to the object branch.
                Log.d("获取设备", "可允许的错误，原因为正确的和非正确的返回格式不同。");
            }
            try {
                JSONObject parentObject = new JSONObject(result);
                state = parentObject.getInt("state");
                // For a non-200 state, the server's state_msg becomes the toast text.
                if (state != 200) {
                    return parentObject.getString("state_msg");
                } else {
                    Iterator<String> myIt = parentObject.keys();
                    while (myIt.hasNext()) {
                        String parentKey = myIt.next();
                        // Only these three keys hold sub-objects; each replaces any earlier map
                        // under the same key in groups.
                        if (parentKey.equals("sos") || (parentKey.equals("qin") | parentKey.equals("white"))) {
                            JSONObject sonJsonOb = parentObject.getJSONObject(parentKey);
                            Iterator<String> it = sonJsonOb.keys();
                            HashMap<String, String> hs = new HashMap<>();
                            while (it.hasNext()) {
                                String sonKey = it.next();
                                // Every value inside a group must be a JSON string for this cast.
                                String sonValue = (String) sonJsonOb.get(sonKey);
                                hs.put(sonKey, sonValue);
                            }
                            groups.put(parentKey, hs);
                        } else if (parentKey.equals("fixed")) {
                            fixed = parentObject.getString(parentKey);
                        }
                    }
                    return OK;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return "analysis server data error";
            }
        } else {
            return "repsonse data is empty";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();
        if (state != 200) {
            // Empty text, as after "nobind", suppresses the toast.
            if (!TextUtils.isEmpty(result))
                UtilsToast.showShortToast(mContext, result);
        } else {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_DEVICE_SETTING, fixed);
        }
    }

}
