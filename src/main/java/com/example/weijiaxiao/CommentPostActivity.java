/*
 * Lets a teacher write a comment about chosen students, and shows the comments already posted.
 * Class, student and template choices come back through onActivityResult, which fills classId,
 * studentListId and the text fields. classId has to be set before students can be picked.
 * Submitting builds form fields with APIs.postComment and runs CommentPostTask; its completion
 * callback empties commentList and runs GetCommentListTask again, whose completion only redraws
 * the adapter. commentList is shared by the adapter, the list task and the item click that opens a
 * comment's detail.
 */
package com.example.weijiaxiao;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.adapter.CommentListAdapter;
import com.example.base.Comment;
import com.example.base.Student;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.CommentPostTask;
import com.example.mytasks.GetCommentListTask;
import com.example.util.APIs;
import com.example.util.Globals;
import com.example.util.UtilsToast;
import com.example.util.WjxApp;
import com.example.view.MeasuredListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//发表点评
public class CommentPostActivity extends MyActivity implements OnTaskCompletedListener,AdapterView.OnItemClickListener {
	private TextView selectStudent,selectClass;
	private EditText content;
	private WjxApp myApp;
	private String classId;//班级id
	private String schoolid;//学校id
	private String teacherid;//老师id
	private ScrollView sv;
	/**
	 * Shared by the adapter and by every GetCommentListTask, so the view and the tasks use one
	 * list; a clicked row's position indexes straight into it.
	 */
	private ArrayList<Comment> commentList=new ArrayList<Comment>();
	private CommentListAdapter adapter;
	/**
	 * Ids of the most recently picked students, rebuilt on each student result and sent to the
	 * server in ArrayList text form.
	 */
	private ArrayList<Integer> studentListId=new ArrayList<Integer>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_post);
		overridePendingTransition(R.anim.enter, R.anim.exit);  
		myApp=(WjxApp)getApplication();
		selectStudent=(TextView)findViewById(R.id.select_student);
		selectClass=(TextView)findViewById(R.id.select_class);
		content=(EditText)findViewById(R.id.content);
		TextView tv=(TextView)findViewById(R.id.title_content);
		tv.setText("发布点评");
		sv=(ScrollView)findViewById(R.id.scroll_view);
		sv.smoothScrollTo(0,0);//滚动到scrollview顶部
		JSONObject jobTeacher=myApp.getJsonTeacher();
		// Both ids come from the teacher JSON held by the application object; if either is
		// missing, a toast is shown and the comment list is neither set up nor loaded.
		try{
			schoolid=jobTeacher.getString("schoolid");
			teacherid=jobTeacher.getString("id");
		}catch (JSONException  e) {
			e.printStackTrace();
			UtilsToast.showShortToast(this, "get weijiaxiaoapp variable error");
			return;
		}
		//加载点评列表
		MeasuredListView listView=(MeasuredListView)findViewById(R.id.comment_post_lv);
		adapter = new CommentListAdapter(this, R.layout.list_item_comment_list, commentList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		String url=APIs.getCommentList(schoolid,teacherid,myApp.getIsTeacher());
		// The task is handed the same commentList the adapter shows and reports back through
		// onTaskCompleted.
		new GetCommentListTask(this,commentList,this).execute(url);
	}
//	选择模板
	public void onSelectTemplateClick(View view){
		Intent it=new Intent(getApplicationContext(), TemplateListActivity.class);
		// Request code 2; the chosen text comes back under result code 2 and replaces whatever is
		// in the content field.
		startActivityForResult(it, 2);
	}
	//	班级选择点击事件
	public void onSelectClassClick(View view){
		Intent it=new Intent(this, ClassSelectActivity.class);
		it.putExtra("activityname", CommentPostActivity.class.getName());
		// Request code 1 is also used for student selection; onActivityResult tells the two apart
		// by result code only, where 1 means a class.
		startActivityForResult(it, 1);
	}
	//	提交内容
	public void onSubmitCommentClick(View view){
		String mContent=content.getText().toString();
		// selectStudent only gets text from a student result, so an empty label means no student
		// was chosen yet.
		if(mContent.isEmpty()){
			UtilsToast.showLongToast(this, "内容不能为空");
		}
		else if(selectStudent.getText().toString().isEmpty()){
			UtilsToast.showLongToast(this, "请选择点评学生");
		}else{
			// studentListId.toString() uses ArrayList's format, e.g. ids 12 and 34 become "[12,
			// 34]".
			HashMap<String,String> hs=APIs.postComment(mContent, schoolid, classId, teacherid, studentListId.toString(), "1");
			CommentPostTask task=new CommentPostTask(this,this,hs);
			task.execute();
		}
	}
	//	选择学生
	public void onSelectStudentClick(View view){
		// classId is set only by a class result, so students cannot be chosen before a class.
		if(TextUtils.isEmpty(classId)){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("请选择班级！");
			builder.setPositiveButton("确定", null);
			builder.show();
		}else{
			Intent it=new Intent(this, StudentSelectActivity.class);
			it.putExtra("classid", classId);
			startActivityForResult(it, 1);
		}
	}
	@SuppressWarnings("unchecked")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    //requestCode  请求码
	    //resultCode    返回码
	    //intent        目标
		if(resultCode==RESULT_OK){
			// RESULT_OK carries the student list; names are each followed by ';', so students A
			// and B show as "A;B;", and every id must parse as an int.
			ArrayList<Student> list=data.<Student>getParcelableArrayListExtra("studentlist");
			String temp="";
			// Cleared first so a new selection replaces the earlier ids instead of adding to them.
			studentListId.clear();
			for(int i=0;i<list.size();i++){
				temp+=list.get(i).getName()+";";
				studentListId.add(Integer.parseInt(list.get(i).getId()));
			}
			selectStudent.setText(temp);
		}else if(resultCode==1){//选择的班级
			if(data!=null){
				classId=data.getStringExtra("classid");
				String classname=data.getStringExtra("classname");
				selectClass.setText(classname);
			}
		}else if(resultCode==2){//选择的模板
			if(data!=null){
				String template=data.getStringExtra("template");
				content.setText(template);
			};
		}
	}
	public void onGoBackClick(View view){
		finish();
	}
	@Override
	public void onTaskCompleted(int which, String result) {
		switch (which) {
		// The list task was given commentList itself, so the adapter only needs to be told to
		// redraw.
		case Globals.TaskCompeleteAction.GET_COMMENT:adapter.notifyDataSetChanged();
			break;
		case Globals.TaskCompeleteAction.POST_COMMENT:
			String url=APIs.getCommentList(schoolid,teacherid,myApp.getIsTeacher());
			// Emptied before the same list goes to a new GetCommentListTask, so the reload starts
			// from no rows.
			commentList.clear();
			new GetCommentListTask(this,commentList,this).execute(url);
			break;
		}
	}
	@Override
	protected void onPause() {
		// Back animations for leaving, paired with the enter animations set in onCreate.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it=new Intent(this,CommentDetailActivity.class);
		// Comment is passed as an intent extra, so it has to be Parcelable or Serializable.
		it.putExtra("comment", commentList.get(position));
		startActivity(it);
	}
}
