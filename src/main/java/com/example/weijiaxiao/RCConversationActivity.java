package com.example.weijiaxiao;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.WjxApp;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * 单聊、群聊、系统会话界面
 */
public class RCConversationActivity extends FragmentActivity {
	
	private String targetId, title,targetIds; 
	private ImageView setting;
	private Conversation.ConversationType mConversationType;
	
	/**
	 * Set to the newest instance in every onCreate; RCDiscussMemberSelectActivity calls finish()
	 * on it after adding discussion members.
	 */
	public static RCConversationActivity rcConversationActivity_instace = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WjxApp mApp = (WjxApp) getApplication();
        rcConversationActivity_instace = this;
        
        if(mApp.getToken() == null){
	 		Intent it = new Intent(this,LoginActivity.class);
	 		startActivity(it);
	 		finish();
		}
        setContentView(R.layout.rc_conversation);
		// getData() must be non-null, so this activity has to be started with a URI.
		title = getIntent().getData().getQueryParameter("title");
        TextView mTitle = (TextView) findViewById(R.id.title_content);
        mTitle.setText(title);
        
        setting = (ImageView) findViewById(R.id.talk_setting);
        setting.setVisibility(View.VISIBLE);
	}
	
	/**
    * 会话设置按钮点击事件。
    */
	public void onTalk_SettingClick(View v){
    	Intent it = getIntent();
    	targetId = it.getData().getQueryParameter("targetId"); 
    	// Without targetId only a toast is shown, asking the user to re-enter the chat; no
    	// settings screen opens.
    	if(targetId==null){
    		Toast.makeText(this, "信息获取失败、请重新进入聊天室", Toast.LENGTH_LONG).show();
    	}else{
    		targetIds = it.getData().getQueryParameter("targetIds"); 
        	title = getIntent().getData().getQueryParameter("title");
    		// 得到通话类型，得到后“private” “group” “discussion”;
            mConversationType = Conversation.ConversationType.valueOf(it.getData().getLastPathSegment().toUpperCase(Locale.ENGLISH));
            // The type's getName() value becomes the path segment after conversationSetting, and
            // both ids are carried forward as query parameters.
            Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationSetting")
                    .appendPath(mConversationType.getName())
                    .appendQueryParameter("targetId", targetId)
                    .appendQueryParameter("targetIds", targetIds)
                    .build();
            
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.putExtra("title", title);
            // The enum goes in as a Serializable extra alongside the URI.
            intent.putExtra("mConversationType", mConversationType);
            intent.setData(uri);
            startActivity(intent);
    	}
		
	}
	
	/**
	 * 返回到主窗口
	 */
	public void onGoBackClick(View v){
		this.finish();
	}
	
}
