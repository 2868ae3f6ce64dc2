/*
 * Lets the user tick students of one class and hands the ticked ones back to the caller. onCreate
 * reads the class id from the intent, builds the list URL and starts GetStudentListTask, which
 * fills the same list the adapter shows; the adapter also shares hs, the position-to-ticked map. A
 * row click flips that row's flag in hs and redraws. The confirm handler walks hs, copies the
 * ticked students into selectedList and finishes with RESULT_OK, putting them in the result intent
 * under "studentlist".
 */
package com.example.weijiaxiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.adapter.StudentListAdapter;
import com.example.base.Student;
import com.example.interfaces.OnTaskCompletedListener;
import com.example.mytasks.GetStudentListTask;
import com.example.util.APIs;
import com.example.util.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 班级学生选择页
 *
 */
public class StudentSelectActivity extends MyActivity implements OnTaskCompletedListener, AdapterView.OnItemClickListener {
	private ArrayList<Student> list;			//班级学生
	private ArrayList<Student> selectedList;	//已选学生
	private StudentListAdapter adapter;			//适配器
	/**
	 * Keys are row positions in list, so a flag refers to list.get(key); the map is shared with
	 * the adapter, which reads it when drawing rows.
	 */
	private HashMap<Integer,Boolean> hs;	//选择标记
	private String classId;					//班级号
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	setContentView(R.layout.student_select);
        super.onCreate(savedInstanceState);
		classId = getIntent().getStringExtra("classid");
		String url = APIs.getStudentList(classId);
		selectedList = new ArrayList<Student>();
		list = new ArrayList<Student>();
		hs = new HashMap<Integer,Boolean>();
		adapter = new StudentListAdapter(this, R.layout.list_item_student_list, list,hs);
		ListView lv = (ListView) findViewById(R.id.student_list_lv);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		//获取班内学生列表
    	new GetStudentListTask(this, list, this).execute(new String[] { url });
    }
    
    /**
     * 确认选择
     * @param view
     */
    public void onSelectStudentOrOkCLick(View view){
    	//得到已选学生列表
		Iterator<Map.Entry<Integer, Boolean>> it = hs.entrySet().iterator();
		// HashMap iteration order is unspecified, so selectedList need not follow the on-screen
		// order of the students.
		while (it.hasNext()) {
			Map.Entry<Integer, Boolean> entry = (Map.Entry<Integer, Boolean>) it
					.next();
			int key = entry.getKey();
			boolean val = entry.getValue();
			if (val)
				selectedList.add(list.get(key));
		}
		// With nothing ticked the page stays open and no result is set.
		if (selectedList.size() > 0) {
			//回退到点评提交页
			Intent intent = new Intent(StudentSelectActivity.this,CommentPostActivity.class);
			intent.putParcelableArrayListExtra("studentlist",
					selectedList);
			StudentSelectActivity.this.setResult(Activity.RESULT_OK, intent);
			StudentSelectActivity.this.finish();
		}
    }
    
    @Override
	public void onTaskCompleted(int taskNum, String result) {
		// 学生列表获取完成后刷新列表
		switch (taskNum) {
		case Globals.TaskCompeleteAction.GET_STUDENT_LIST:
			// The task fills list in place, the same object the adapter holds, so a notify is
			// enough to show the new rows.
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//一行的选择框
		CheckBox cbChoice = (CheckBox) view.findViewById(R.id.student_list_checkbox);
		//字典中该行的选择标记
		boolean	mStates = hs.get(position);
		//切换选择框状态
		cbChoice.setChecked(!mStates);
		// Storing the flipped flag keeps hs in step with the checkbox, so the row shows the same
		// state when the adapter redraws it.
		hs.put(position, !mStates);
		//刷新
		adapter.notifyDataSetChanged();
	}
}
