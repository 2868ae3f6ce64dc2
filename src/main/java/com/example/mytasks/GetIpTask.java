/*
 * Fetches the list of schools and hosts from params[0] and saves the raw reply to preferences
 * under "iplist". Several entries open a single-choice dialog. One entry reports its host at once,
 * with the action passed to the constructor as the event code. A null or empty reply reports
 * ANCTION_CANCEL. An empty array or a parse error reports nothing to the listener.
 */
package com.example.mytasks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsSP;
import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取服务器ip
 */
public class GetIpTask extends AsyncTask<String, Integer, String> {

    private Context mContext;
    /**
     * Null until a row is clicked; written by the list listener and read by the confirm button.
     */
    private String selectedHost;
    /**
     * Host for each dialog row, at the same index as that row's name.
     */
    private List<String> hostList = new ArrayList<String>();
    private OnTaskCompletedListener completedListener;
    /**
     * Echoed back to the listener as the event code, with the chosen host as payload.
     */
    private int action;

    public GetIpTask(Context context, int action, OnTaskCompletedListener listener) {
        this.mContext = context;
        this.completedListener = listener;
        this.action = action;
    }

    @Override
    protected String doInBackground(String... params) {
        String content = HttpRequestUtil.getRequest(params[0]);
        return content;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty response reports ANCTION_CANCEL, the same code as cancelling the school
        // choice.
        if (result == null || result.equals("")) {
            completedListener.onTaskCompleted(Globals.TaskCompeleteAction.ANCTION_CANCEL, "");
            Toast.makeText(mContext, "无法获取ip", Toast.LENGTH_SHORT).show();

        } else {
            // 保存获取到的ip
            saveLocalIp(result);

            JSONArray joArray;
            try {
                joArray = new JSONArray(result);
                // The branch depends on the count: above one the user chooses; exactly one is used
                // directly.
                if (joArray.length() > 1) {
                    selectSchool(result);
                } else if (joArray.length() == 1) {
                    String host = joArray.getJSONObject(0).getString("host");
                    completedListener.onTaskCompleted(action, host);
                }
            } catch (JSONException e) {
                // The raw text has already been saved by this point even though it failed to
                // parse.
                e.printStackTrace();
            }

        }

    }

    private void saveLocalIp(String result) {
        // Stores the reply text exactly as received, before any parsing.
        UtilsSP.put(mContext, "iplist", result);
    }

    // 返回多个学校时，弹出 alertdialog 选择学校
    private void selectSchool(String result) throws JSONException {
        JSONArray ipArray = new JSONArray(result);
        int lenght = ipArray.length();
        String[] items = new String[lenght];
        for (int i = 0; i < lenght; i++) {
            try {
                items[i] = ipArray.getJSONObject(i).getString("name");
                hostList.add(ipArray.getJSONObject(i).getString("host"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        new AlertDialog.Builder(mContext)
                .setTitle("请选择学校")
                .setIcon(R.drawable.home)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row index, used to pick the host.
                        selectedHost = hostList.get(which);
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedHost == null) {
                    // Confirming without choosing a school is the same as cancelling.
                    completedListener.onTaskCompleted(Globals.TaskCompeleteAction.ANCTION_CANCEL, "");
                } else {
                    // Reports the chosen host with the caller's action.
                    completedListener.onTaskCompleted(action, selectedHost);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling reports ANCTION_CANCEL, the same as a failed fetch.
                completedListener.onTaskCompleted(Globals.TaskCompeleteAction.ANCTION_CANCEL, "");
                dialog.dismiss();
            }
        }).show();
    }

}
