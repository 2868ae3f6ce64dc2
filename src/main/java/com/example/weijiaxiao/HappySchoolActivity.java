/*
 * Shows a fixed layout titled 开心校园 and loads no data; its back button only closes the activity.
 */
package com.example.weijiaxiao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 开心校园
 */
public class HappySchoolActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_happy_school);
		((TextView) findViewById(R.id.title_content)).setText("开心校园");
	}

	public void onGoBackClick(View view) {
		finish();
	}
}
