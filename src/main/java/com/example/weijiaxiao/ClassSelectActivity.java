/*
 * Groups the teacher's classes by grade in an ExpandableListView and routes the picked class
 * according to the "activityname" extra. packageData splits each class name at a space into grade
 * and class, builds one GroupClazz per grade, and sorts groups and classes as strings. onComplete
 * runs when the adapter reports a pick. For the syllabus and show screens it starts that screen
 * with the class id. For the four post screens it returns the class id and name with result code 1
 * and finishes.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.example.adapter.ClassSelectAdapter;
import com.example.base.Clazz;
import com.example.base.GroupClazz;
import com.example.util.WjxApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择班级
 * 
 */
public class ClassSelectActivity extends MyActivity implements
		ClassSelectAdapter.OnCompleteListener {
	private WjxApp myApp;
	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.class_select);
		super.onCreate(savedInstanceState);
		myApp = (WjxApp) getApplication();
		List<GroupClazz> list;
		
		// When getOpenAllClass is 0 only the renk class list is offered; any other value offers
		// the full class list.
		if(myApp.getOpenAllClass() == 0){
			list = packageData(myApp.getRenk_classList());
		}else{
			list = packageData(myApp.getClassList());
		}
		// 获取传递过来的参数
		activityName = this.getIntent().getStringExtra("activityname");
		ExpandableListView lv = (ExpandableListView) findViewById(R.id.expand_lv);
		ClassSelectAdapter adapter = new ClassSelectAdapter(list, this, this);
		lv.setAdapter(adapter);
	}

	/**
	 * 对班级数据进行分类打包
	 * 
	 * @param classList
	 * @return
	 */
	private List<GroupClazz> packageData(JSONArray classList) {
		HashMap<String, List<Clazz>> hs = new HashMap<String, List<Clazz>>();
		try {
			for (int i = 0; i < classList.length(); i++) {
				JSONObject jsonObject = classList.getJSONObject(i);
				String id = jsonObject.getString("id");
				String className = jsonObject.getString("name");
				// For example, "Grade1 Class2" gives grade "Grade1" and class "Class2". A name
				// with no space, or with two spaces, gives a length other than 2 and is left out
				// of the list.
				String[] temp = className.split(" ");
				if (temp.length == 2) {// 如果分隔得到的数组的长度是2，则表明班级名称分隔正确

					String clazz = temp[1];
					String grade = temp[0];
					// Classes with the same grade text share one list, so each grade becomes
					// exactly one group.
					if (hs.containsKey(grade)) {
						List<Clazz> list = hs.get(grade);
						Clazz clz = new Clazz(id, grade, clazz);
						list.add(clz);
					} else {
						List<Clazz> list = new ArrayList<Clazz>();
						Clazz clz = new Clazz(id, grade, clazz);
						list.add(clz);
						hs.put(grade, list);
					}
				}

			}
		} catch (JSONException e) {
			// A JSONException ends the loop, so only classes read before the bad entry are shown.
			e.printStackTrace();
		}
		List<GroupClazz> list = new ArrayList<GroupClazz>();
		Iterator<Map.Entry<String, List<Clazz>>> iterator = hs.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<Clazz>> entry = iterator.next();
			String key = entry.getKey();
			List<Clazz> val = entry.getValue();
			GroupClazz groupClazz = new GroupClazz(key, val);
			// 排序
			Collections.sort(groupClazz.getClazzs(), new Comparator<Clazz>() {

				@Override
				public int compare(Clazz lhs, Clazz rhs) {
					// Plain string order: class "10" sorts before class "9".
					return lhs.getClazz().compareTo(rhs.getClazz());
				}
			});
			list.add(groupClazz);
		}

		// HashMap iteration order is unspecified, so this sort is what fixes the order in which
		// grades appear.
		Collections.sort(list, new Comparator<GroupClazz>() {

			@Override
			public int compare(GroupClazz lhs, GroupClazz rhs) {
				return lhs.getGrade().compareTo(rhs.getGrade());
			}
		});
		return list;
	}

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void onGoBackClick(View v) {

		finish();
	}

	@Override
	public void onComplete(Clazz clazz) {
		Intent it = new Intent();
		// Names are compared with fully qualified class names. A name matching none of the
		// branches makes a tap do nothing.
		if (activityName.equals(SyllabusActivity.class.getName())) {
			it.setClass(this, SyllabusActivity.class);
			it.putExtra("classid", clazz.getId());
			try {
				// If the teacher JSON has no "schoolid", the exception is caught and
				// SyllabusActivity starts without that extra.
				it.putExtra("schoolid", myApp.getJsonTeacher().getString("schoolid"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			startActivity(it);
		} else if (activityName.equals(NoticePostActivity.class.getName())) {
			it.setClass(this, NoticePostActivity.class);
			it.putExtra("classid", clazz.getId());
			it.putExtra("classname", clazz.getGrade() + clazz.getClazz());
			// The caller receives result code 1 with "classid" and "classname". The name is grade
			// and class joined without a space, e.g. "Grade1Class2".
			this.setResult(1, it);
			finish();
		} else if (activityName.equals(HomeworkPostActivity.class.getName())) {
			it.setClass(this, HomeworkPostActivity.class);
			it.putExtra("classid", clazz.getId());
			it.putExtra("classname", clazz.getGrade() + clazz.getClazz());
			this.setResult(1, it);
			finish();
		} else if (activityName.equals(CommentPostActivity.class.getName())) {
			it.setClass(this, CommentPostActivity.class);
			it.putExtra("classid", clazz.getId());
			it.putExtra("classname", clazz.getGrade() + clazz.getClazz());
			this.setResult(1, it);
			finish();
		} else if (activityName
				.equals(WonderfulShowPostActivity.class.getName())) {
			it.setClass(this, WonderfulShowPostActivity.class);
			it.putExtra("classid", clazz.getId());
			it.putExtra("classname", clazz.getGrade() + clazz.getClazz());
			this.setResult(1, it);
			finish();
		} else if (activityName.equals(WonderfulShowActivity.class.getName())) {
			// The "isFirst" flag is written synchronously with commit before WonderfulShowActivity
			// is started.
			getSharedPreferences("teacherinfo", MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
			it.setClass(this, WonderfulShowActivity.class);
			it.putExtra("classid", clazz.getId());
			startActivity(it);
		}
	}
}
