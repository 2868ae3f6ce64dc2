/*
 * Lets the user tick friends from the "friends" extra. It then either creates a new discussion
 * with them or, when "isAdd" is true, adds them to the discussion named by "targetId". Check state
 * lives in hs, a map from list position to Boolean that the adapter shares. onItemClick flips an
 * entry, and onSelectOkCLick turns the true entries into friend ids. Both outcomes open the
 * discussion chat from the library's success callback and finish this screen. When adding, the
 * open conversation and its settings screen are finished as well.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.adapter.RCDiscussSelectAdapter;
import com.example.base.Friend;
import com.example.ui.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 讨论组/邀请成员的列表页面
 */
public class RCDiscussMemberSelectActivity extends Activity implements AdapterView.OnItemClickListener {

	private ArrayList<Friend> list;
	private ArrayList<Friend> selectedList;
    private RCDiscussSelectAdapter adapter;
    /**
     * Keyed by list position; the same map object is given to the adapter, so flips made in
     * onItemClick show when the list redraws.
     */
    private HashMap<Integer,Boolean> hs;

    private LoadingDialog mLoadingDialog = null;

	private boolean isAdd = false;		//是否为已有讨论组添加成员
	private String mTargetId, title;	
	private ImageView goBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_disucss_member_select);
		
		Intent it = getIntent();
		// Positions stored in hs index this list, so it must keep its order while the screen is
		// open.
		list = it.getParcelableArrayListExtra("friends");
		isAdd = it.getBooleanExtra("isAdd", false);
		mTargetId = it.getStringExtra("targetId");
		title = it.getStringExtra("title");
		
		selectedList = new ArrayList<Friend>();
        //存放选择状态
        hs = new HashMap<>();
        adapter = new RCDiscussSelectAdapter(this, R.layout.rc_list_item_discuss_select_list,list,hs);

        ListView lv = (ListView) findViewById(R.id.member_select_list_lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        
        //返回按钮监听事件
        goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RCDiscussMemberSelectActivity.this.finish();
			}
		});
	}

	/**
	 * 选择结束点击
	 */
	public void onSelectOkCLick(View v){
        // Positions marked true are collected in HashMap iteration order, which may differ from
        // list order. A second tap collects them afresh.
        selectedList.clear();
        Set<Map.Entry<Integer,Boolean>> set = hs.entrySet();
        Iterator<Map.Entry<Integer, Boolean>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Boolean> integerBooleanEntry = iterator.next();
            int key = integerBooleanEntry.getKey();
            boolean value = integerBooleanEntry.getValue();
            if (value) {
                selectedList.add(list.get(key));
            }

        }

        // With nothing ticked, the tap does nothing.
        if (selectedList.size() > 0) {

            // For example, ticking positions 0 and 2 of friends A, B, C gives the ids of A and C,
            // in map iteration order.
            List<String> ids = new ArrayList<>();

            for (int i = 0; i < selectedList.size(); i++) {
                ids.add(selectedList.get(i).getfId());
            }

            if(isAdd){
            	// An empty or null targetId skips the call, so adding mode without a target does
            	// nothing.
            	if (!TextUtils.isEmpty(mTargetId)) {
					RongIM.getInstance().getRongIMClient().addMemberToDiscussion(mTargetId,ids,new RongIMClient.OperationCallback() {

					        @Override
					        public void onSuccess() {

					        	if (mLoadingDialog != null) {
		                            mLoadingDialog.dismiss();
		                        }
					        	RongIM.getInstance().startDiscussionChat(RCDiscussMemberSelectActivity.this,mTargetId,title);
								// Both static instances must be set, meaning the conversation and
								// its settings screens were opened, before this callback runs.
								RCConversationActivity.rcConversationActivity_instace.finish();
								ConversationSettingActivity.conversationSettingActivity_Instace.finish();
								finish();
					        }

					        @Override
					        public void onError(RongIMClient.ErrorCode e) {
					        }

					});
				}
            }else{
            	// The new discussion is named "讨论组"; onSuccess receives its id s, which becomes
            	// the chat target.
            	RongIMClient.getInstance().createDiscussion("讨论组", ids, new RongIMClient.CreateDiscussionCallback() {
					@Override
					public void onSuccess(String s) {
						String title = "讨论组";
		                RongIM.getInstance().startDiscussionChat(RCDiscussMemberSelectActivity.this, s, title);
						finish();
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
					}
				});
            }
        }
    }
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
		CheckBox checkBox = (CheckBox) adapterView.findViewById(R.id.select_list_checkbox);
        boolean isChecked = hs.get(position);
        checkBox.setChecked(!isChecked);
        // The flipped value is stored before notifyDataSetChanged, so rows redrawn from hs show
        // the new state.
        hs.put(position, !isChecked);
        adapter.notifyDataSetChanged();
	}
}
