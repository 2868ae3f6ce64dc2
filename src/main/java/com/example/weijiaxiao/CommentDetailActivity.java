/*
 * Shows one Comment passed as the "comment" parcelable extra, as sent by
 * CommentListActivity.onItemClick. The sender, student name, content and creation time fill four
 * TextViews. Without the extra only a toast is shown and the views keep their layout text.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.base.Comment;
import com.example.util.UtilsToast;

public class CommentDetailActivity extends MyActivity {
	private Comment mComment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_detail);
		Intent it = getIntent();
		if(it.hasExtra("comment")){
			mComment = (Comment)it.getParcelableExtra("comment");
			TextView sender = (TextView)findViewById(R.id.comment_detail_sender);
			sender.setText(mComment.getSenduser());
			TextView reciver = (TextView)findViewById(R.id.comment_detail_reciver);
			reciver.setText(mComment.getStudent_name());
			TextView content = (TextView)findViewById(R.id.comment_detail_content);
			content.setText(mComment.getContent());
			TextView time = (TextView)findViewById(R.id.comment_detail_time);
			time.setText(mComment.getCreate());
		}else{
			UtilsToast.showShortToast(this, "get intent data error");
		}
		
	}
	
	
	
	
	
	
	
	
	public void onGoBackClick(View v){
		finish();
	}
	

}
