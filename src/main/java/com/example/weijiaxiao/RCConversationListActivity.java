/*
 * Shows the conversation list layout with the title bar's settings icon hidden; onGoBackClick
 * takes a View, so it fits a layout onClick handler, and closes the screen.
 */
package com.example.weijiaxiao;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

public class RCConversationListActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_conversation_list);
		ImageView setting = (ImageView) findViewById(R.id.talk_setting);
		setting.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * 返回到主窗口
	 */
	public void onGoBackClick(View v){
		this.finish();
	}
}
