/*
 * Fetches one student's school-roll record over HTTP and copies it into the caller's
 * SchoolRollInfo, then either notifies the listener or shows a toast. onPreExecute opens a loading
 * dialog. doInBackground requests the URL given as the first execute argument, parses the JSON
 * reply and fills the shared object. onPostExecute closes the dialog and reports the outcome.
 * Success is signalled through the isOk and stateMsg fields rather than the returned string, which
 * only carries a local error message. The listener receives no data with GET_SCHOOL_ROLL, so the
 * caller reads the filled object it passed in.
 */
package com.example.mytasks;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.example.base.SchoolRollInfo;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;
import com.example.view.DIYAlertDialogs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchoolRollInfoTask extends AsyncTask<String,Void,String> {

    /**
     * Keys of the top-level reply object; the family key holds an array of relatives.
     */
    private static final String NAME = "name";
    private static final String BIRTHDAY = "birthday";
    private static final String MOBILE = "mobile";
    private static final String ID_CARD = "idcard";
    private static final String PORTRAIT = "headimg";
    private static final String FAMLIY_ADDRESS = "familyaddress";
    private static final String FAMILY_ORIGIN = "originaddress";
    private static final String TO_SCHOOL_TIME = "inschool";
    private static final String GENDER = "gender";
    private static final String FAMILY = "family";
    private static final String NATION = "nation";
    private static final String POLICE_STATION = "police";

    /**
     * Keys inside each relative object of the family array; the name key is the same text as the
     * top-level NAME key.
     */
    private static final String FAMILY_SHIP_AGE = "age";
    private static final String FAMILY_SHIP_NAME = "name";
    private static final String FAMILY_SHIP_RELATION = "relation";
    private static final String FAMILY_SHIP_WORK = "work";

    private Dialog dialog;
    private Context mContext;
    private OnTaskCompletedListener listener;
    /**
     * Set on the worker thread once the reply reports state 200; onPostExecute uses it to choose
     * between the listener and a toast.
     */
    private boolean isOk = false;
    private SchoolRollInfo schoolRollInfo;
    private int state;
    /**
     * Server-supplied text for a non-200 state; it stays null when the request or parsing fails.
     */
    private String stateMsg;

    public GetSchoolRollInfoTask(SchoolRollInfo schoolRollInfo,Context context,OnTaskCompletedListener listener)
    {
        this.schoolRollInfo = schoolRollInfo;
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Kept in a field so onPostExecute can dismiss it once the request finishes.
        dialog = DIYAlertDialogs.createLoadingDialog(mContext, "数据加载中...");
    }

    @Override
    protected String doInBackground(String... params) {
        // params[0] is the request URL, so execute must be given at least one argument.
        String content = HttpRequestUtil.getRequest(params[0]);
        String error =null;
        if (!TextUtils.isEmpty(content)){

            try {
                JSONObject jsonObject = new JSONObject(content);
                // A reply without an integer state throws JSONException and is reported as a parse
                // error.
                state = jsonObject.getInt("state");
                if (state == 200){
                    isOk =true;
                    schoolRollInfo.setBirthday(jsonObject.getString(BIRTHDAY));
                    schoolRollInfo.setFamilyAddress(jsonObject.getString(FAMLIY_ADDRESS));
                    schoolRollInfo.setFamilyOrigin(jsonObject.getString(FAMILY_ORIGIN));
                    schoolRollInfo.setName(jsonObject.getString(NAME));
                    schoolRollInfo.setNation(jsonObject.getString(NATION));
                    schoolRollInfo.setGender(jsonObject.getString(GENDER));
                    schoolRollInfo.setMobile(jsonObject.getString(MOBILE));
                    schoolRollInfo.setIdCard(jsonObject.getString(ID_CARD));
                    schoolRollInfo.setToSchoolTime(jsonObject.getString(TO_SCHOOL_TIME));
                    schoolRollInfo.setPortrait(jsonObject.getString(PORTRAIT));
                    schoolRollInfo.setPoliceStation(jsonObject.getString(POLICE_STATION));

                    // Each element becomes an inner FamilyRelationShip bound to this
                    // schoolRollInfo. The list is built fresh and handed over in one set call, so
                    // a two-element array yields a two-entry list.
                    JSONArray familyJsonArray = jsonObject.getJSONArray(FAMILY);
                    List<SchoolRollInfo.FamilyRelationShip> shipList= new ArrayList<>();
                    for (int i = 0; i <familyJsonArray.length() ; i++) {
                        JSONObject json = familyJsonArray.getJSONObject(i);
                        SchoolRollInfo.FamilyRelationShip familyRelationShip = schoolRollInfo.new FamilyRelationShip();
                        familyRelationShip.setAge(json.getString(FAMILY_SHIP_AGE));
                        familyRelationShip.setName(json.getString(FAMILY_SHIP_NAME));
                        familyRelationShip.setRaletion(json.getString(FAMILY_SHIP_RELATION));
                        familyRelationShip.setWork(json.getString(FAMILY_SHIP_WORK));
                        shipList.add(familyRelationShip);
                    }

                    schoolRollInfo.setShipList(shipList);

                }else {
                    // No record field is filled in this branch; error stays null, so the toast
                    // falls back to this server message.
                    stateMsg = jsonObject.getString("state_msg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                error = "analysis server data error";
            }
        }else {
            error = "repsonse data is empty";
        }
        // Null both on success and in the non-200 case; only local failures produce text here.
        return error;

    }

    @Override
    protected void onPostExecute(String s) {
        dialog.dismiss();
        if (isOk){
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_SCHOOL_ROLL,"");
        }else {
            // the server's message, or what went wrong with its reply
            UtilsToast.showShortToast(mContext, stateMsg != null ? stateMsg : s);
        }
    }

}
