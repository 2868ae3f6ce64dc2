/*
 * Shows the text message input layout with the settings icon hidden; onGoBackClick closes the
 * screen.
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * 文本消息输入界面
 */
public class RCMessageInputActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_message_input);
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
