/*
 * Loads the list of video monitoring devices from the server and appends one MonitorDevice per
 * JSON array element to the caller's list, with a loading dialog shown meanwhile. doInBackground
 * returns null on success or an error text on failure. In onPostExecute, isOk decides whether the
 * listener gets GET_MONITOR_LIST or the text is toasted. The caller reads its own list after the
 * callback.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.base.MonitorDevice;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoMonotorDevicesTask extends AsyncTask<String,Void,String> {

    private static final String IP_ADR = "ip";
    private static final String PORT = "port";
    private static final String USER = "user";
    private static final String PWD = "psd";
    private static final String DEVICE_NAME = "camera_name";

    private Context mContext;
    private boolean isOk = false;
    private OnTaskCompletedListener listener;
    private List<MonitorDevice> list;
    private Dialog dialog;

    public GetVideoMonotorDevicesTask(OnTaskCompletedListener listener,List<MonitorDevice> list,Context context)
    {
        this.listener = listener;
        this.list = list;
        this.mContext = context;
    }


    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "初始化...");
    }

    @Override
    protected String doInBackground(String... params) {
        String result = HttpRequestUtil.getRequest(params[0]);
        String s = null;
        if (!TextUtils.isEmpty(result)){
            try {
                JSONArray jsonArray  = new JSONArray(result);
                for (int i = 0; i <jsonArray.length() ; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String ipAdr = jsonObject.getString(IP_ADR);
                    // The port arrives as a string and is parsed to an int here, so 554 in the
                    // reply becomes the number 554.
                    int port = Integer.parseInt(jsonObject.getString(PORT));
                    String user = jsonObject.getString(USER);
                    String pwd = jsonObject.getString(PWD);
                    String deviceName = jsonObject.getString(DEVICE_NAME);
                    MonitorDevice monitorDevice = new MonitorDevice(ipAdr,port,user,pwd,deviceName);
                    // The list is not cleared first, and devices parsed before a malformed element
                    // remain in it.
                    list.add(monitorDevice);
                }
                // Set only after every element has been parsed and added.
                isOk = true;
            } catch (JSONException e) {
                e.printStackTrace();
                s = "analysis server data error";
            }
        }else {
            s = "repsonse data is empty";
        }
        return s;
    }

    @Override
    protected void onPostExecute(String s) {
        dialog.dismiss();
        if (isOk){
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_MONITOR_LIST,"");
        }else {
            UtilsToast.showShortToast(mContext, s);
        }
    }
}
