/*
 * Builds the class-grouped contact list for chat on a background thread. It reuses the list
 * already held by the app object if there is one; otherwise it posts the distinct class ids from
 * the app's class list to the server and turns each class in the reply into a group of parent and
 * teacher entries. The id-to-name map filled while collecting ids supplies each group's name when
 * the reply is parsed. A successful fetch stores the list on the app and returns "ok", which
 * onPostExecute reports to the listener as GET_FRIENDS; any other result shows a failure toast.
 */
package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.base.Friend;
import com.example.base.GroupFriends;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.WjxApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFriendsTask extends AsyncTask<String, Void, String>{
    private WjxApp mApp;
    private Context mContext;
    private OnTaskCompletedListener listener;
    /**
     * Either replaced by the app's cached list or appended to while parsing; on success this same
     * instance is handed to the app.
     */
    private List<GroupFriends> group_Friends = new ArrayList<GroupFriends>();
    //班级id与班级名对应的集合
    private HashMap<String, String> class_list = new HashMap<String, String>();
    /**
     * POST target for the class-id list, built from Globals.DOMAIN.
     */
    private String url = Globals.DOMAIN +"index.php?r=webInterface/getclassfreinds";

    public GetFriendsTask(WjxApp app, Context context, OnTaskCompletedListener lis) {
        this.mApp = app;
        this.mContext = context;
        this.listener = lis;

    }

    @Override
    protected String doInBackground(String... params) {
        // Stays "" unless a path reaches "ok"; onPostExecute treats every other value as failure.
        String result = "";
        // 如果内存中有对象，直接取值
        if (mApp.getGroup_Friends() != null) {
            // Cached path: no network call, and the listener is told of success straight away.
            group_Friends = mApp.getGroup_Friends();
            result = "ok";
        } else {
            // 如果木有，重新获取
            JSONArray classArray = mApp.getRenk_classList();
            int classLenth = classArray.length();
            // Holds each entry's id as an int, by position in the class list; it is only used for
            // the duplicate check below.
            int[] classArr = new int[classLenth];

            List<Integer> sendIdList = new ArrayList<Integer>();// 存放发送时所需的班级id列表
            boolean alreadyListed;
            try {
                // 班级id存入sendIdList 发送时使用，id对应班级名称存入class_list
                for (int i = 0; i < classLenth; i++) {
                    JSONObject jsonObject = classArray.getJSONObject(i);
                    String id = jsonObject.getString("id");
                    String name = jsonObject.getString("name");
                    // A class with an empty name gets a fixed placeholder label, so every sent id
                    // has a non-empty group name.
                    name = "".equals(name)? "该班级不存在" : name;

                    classArr[i] = Integer.parseInt(id);

                    // Linear scan over the ids already queued, so each class id is sent once. For
                    // example, ids "3", "5", "3" give sendIdList [3, 5], and class 3 keeps the
                    // name from its first entry.
                    alreadyListed = false;
                    for (int index = 0; index < sendIdList.size(); index++) {
                        if (classArr[i] == sendIdList.get(index)) {
                            alreadyListed = true;
                        }
                    }
                    if (!alreadyListed) {
                        sendIdList.add(classArr[i]);
                        class_list.put(id, name);
                    }
                }

                JSONObject postJsonObject = new JSONObject();
                JSONArray classjsonArray = new JSONArray();

                for (int i = 0; i < sendIdList.size(); i++) {
                    // 把数组转换为JSONArray
                    classjsonArray.put(sendIdList.get(i));

                }

                // Request body has the shape {"clsid":[3,5]}, with the ids as numbers rather than
                // strings.
                postJsonObject.put("clsid", classjsonArray);
                String data = HttpRequestUtil.postRequest(url,postJsonObject);
                // A null or empty reply returns "" before anything is cached, which leads to the
                // failure toast.
                if (TextUtils.isEmpty(data)) {
                    return result;
                }

                // The reply must be a JSON array with one object per class, each holding "id",
                // "parents" and "teacher".
                JSONArray jsonArray = new JSONArray(data);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);

                    URL aURL = null;
                    try {
                        // Only the host of Globals.DOMAIN is used, as a prefix for the group id
                        // below.
                        aURL = new URL(Globals.DOMAIN);

                    } catch (MalformedURLException e1) {
                        e1.printStackTrace();
                    }

                    // 根据获取得班级id从Map中取出班级名称，定义一个变量保存到内存中
                    String classid = jo.getString("id");
                    // The name is looked up with the raw id, before the id is rewritten. An id
                    // that was never sent yields a null group name.
                    String groupName = class_list.get(classid);
                    // Group id is "<host>_<id>"; for example, host "h" and class id "5" give
                    // "h_5".
                    classid = aURL.getHost() + "_" + jo.getString("id");

                    ArrayList<Friend> friends = new ArrayList<Friend>();
                    // 取出家长列表
                    JSONArray parientsArray = new JSONArray(jo.get(
                            "parents").toString());
                    // 取出单个家长
                    for (int j = 0; j < parientsArray.length(); j++) {
                        JSONObject friendJO = parientsArray
                                .getJSONObject(j);
                        Friend friend = new Friend();
                        // The mobile number serves as the friend id. The name gets a parent
                        // suffix, the portrait is a fixed image under DOMAIN, and isTeacher is set
                        // to 0.
                        friend.setfId(friendJO.getString("mobile"));
                        friend.setfName(friendJO.getString("name") + "家长");
                        friend.setfPname(friendJO.getString("pname"));
                        friend.setPortrait(Globals.DOMAIN
                                + "/images/boy.png");
                        friend.setIsTeacher(0);
                        friends.add(friend);
                    }

                    // 取出老师列表
                    JSONArray teachersArray = new JSONArray(jo.get(
                            "teacher").toString());
                    // Teachers also use the mobile number as id and get a teacher suffix and a
                    // different fixed portrait. Neither pname nor isTeacher is set on them here.
                    for (int k = 0; k < teachersArray.length(); k++) {
                        JSONObject friendJO = teachersArray.getJSONObject(k);
                        Friend friend = new Friend();
                        friend.setfId(friendJO.getString("mobile"));
                        friend.setfName(friendJO.getString("name") + "老师");
                        friend.setPortrait(Globals.DOMAIN+"/images/tman.png");
                        friends.add(friend);
                    }

                    // Every group gets this same fixed portrait address.
                    String group_portrait = "http://img5.duitang.com/uploads/item/201412/06/20141206111714_FnMuW.jpeg";
                    GroupFriends groupFriends = new GroupFriends(classid,
                            friends, groupName, group_portrait);
                    group_Friends.add(groupFriends);
                }
                // Reached only when every class parsed; a JSONException anywhere leaves result as
                // "" and nothing cached. The app holds this same list instance, and later runs of
                // this task return it instead of fetching.
                mApp.setGroup_Friends(group_Friends);
                result = "ok";
            } catch (JSONException e) {
              // Groups appended before the error stay in group_Friends but are not passed to the
              // app, and result stays "".
              e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * The list itself is not passed to the listener; the payload is "" and the data is on the app
     * object.
     */
    @Override
    protected void onPostExecute(String result) {
        //获取列表成功，后续操作
        if (result.equals("ok"))
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_FRIENDS, "");
        else {
            // Shown for an empty reply and for a parse error alike.
            Toast.makeText(mContext, "获取好友信息失败", Toast.LENGTH_LONG).show();
        }

    }

}
