/*
 * Runs in three steps: the loading dialog is created before the background work, doInBackground
 * downloads and parses the array and resolves a thumbnail bitmap for each entry, and onPostExecute
 * dismisses the dialog before reporting to the listener. The caller's list is the only output; it
 * is changed on the background thread and read by the caller after the callback.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.base.Homework;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilStatic;
import com.example.view.DIYAlertDialogs;
import com.example.weijiaxiao.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses homework from params[0] into the caller's list and loads a thumbnail per entry; reports
 * GET_HOMEWORK on success and GET_DATA_FAILED on failure.
 */
public class GetHomeworkListTask extends AsyncTask<String, Integer, Boolean> {

    private final static String CONTENT = "content";
    private final static String RECORD = "orgaudio";
    private final static String CREATE = "create";
    private final static String SCHOOL = "school";
    private final static String CLAZZ = "class";
    private final static String SENDUSER = "senduser";
    private final static String TITLE = "title";
    private final static String THUMB = "thumb";
    private final static String ORGIMG = "orgimg";
    private final static String FINISH_TIME = "finish";

    /**
     * Reassigned for every entry, so after the loop it holds only the last entry's image or the
     * placeholder.
     */
    private Bitmap  bitmapImage = null;
    private Context mContext;
    /**
     * The caller's list, appended to. Entries added before a parse error remain.
     */
    private ArrayList<Homework> homeworklist;
    private OnTaskCompletedListener listener;
    private Dialog dialog;


    public GetHomeworkListTask(Context context,
            ArrayList<Homework> list,  OnTaskCompletedListener lis) {
        this.mContext = context;
        this.homeworklist = list;
        this.listener = lis;

    }

    @Override
    protected void onPreExecute() {
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
    }
    @Override
    protected Boolean doInBackground(String... params) {
        String result = HttpRequestUtil.getRequest(params[0]);
        // isEmpty is true for both null and "", so a missing reply returns false and ends up as
        // GET_DATA_FAILED.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray jsonarr = new JSONArray(result);
                for (int i = 0; i < jsonarr.length(); i++) {
                    JSONObject c = jsonarr.getJSONObject(i);
                    // getString throws when the key is absent, so an entry without "class" aborts
                    // the whole parse with false.
                    if (c.getString(CLAZZ) != null) {
                        String clazz = c.getString(CLAZZ);
                        String content = c.getString(CONTENT);
                        // Audio and original image are optional and default to ""; the other keys
                        // are required.
                        String audio = (c.has(RECORD) ? c.getString(RECORD): "");
                        String create = c.getString(CREATE);
                        String school = c.getString(SCHOOL);
                        String senduser = c.getString(SENDUSER);
                        String title = c.getString(TITLE);

                        String thumb = c.getString(THUMB);
                        String orgimg = (c.has(ORGIMG) ? c.getString(ORGIMG)  :"");
                        String finishtime = c.getString(FINISH_TIME);

                        // An empty thumb URL uses the placeholder drawable. Otherwise the image is
                        // downloaded on this background thread, and a null download result also
                        // falls back to the placeholder.
                        if(TextUtils.isEmpty(thumb)){
                            bitmapImage = BitmapFactory.decodeResource(
                                    mContext.getResources(),
                                    R.drawable.placeholderimage);
                        }else{
                            bitmapImage = UtilStatic.getNetWorkImageToBitmapByUrl(thumb);
                            if(bitmapImage==null){
                                bitmapImage = BitmapFactory.decodeResource(
                                        mContext.getResources(),
                                        R.drawable.placeholderimage);
                            }
                        }
                        // The Homework keeps the thumbnail URL string, not the decoded bitmap.
                        Homework homework = new Homework(finishtime, title,
                                content, create, senduser, clazz,school, thumb,orgimg,audio);
                        homeworklist.add(homework);

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // False on a parse error, leaving the entries already added in the list.
                return false;
            }
            // True also for an empty array.
            return true;
        } else {
            return false;
        }

    }

    @Override
    protected void onPostExecute(Boolean s) {
        // Failure is passed to the listener as GET_DATA_FAILED rather than shown here, so the
        // caller decides what to display.
        dialog.dismiss();
        if(s){
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_HOMEWORK, "");
        }else{
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_DATA_FAILED, "");
        }



    }
}
