/*
 * Shows the score tables of the student at the "position" extra in the app's student list.
 * onCreate builds the score request URL from that entry, shows the progress bar and hands the URL
 * to HttpScoretable along with a reference to this activity. refleshActivity is public and parses
 * the public result field. Whoever calls it must set result to the JSON response first.
 * refleshActivity rebuilds score_table with one block per exam, each filled only with this
 * student's scores.
 */
package com.example.weijiaxiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.Globals;
import com.example.util.HttpScoretable;
import com.example.util.WjxApp;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentMarkActivity extends MyActivity {

	public ProgressBar pb;
	/**
	 * Response text read by refleshActivity. It starts empty, and parsing an empty string throws
	 * JSONException, which ends in the toast.
	 */
	public String result = "";
	private WjxApp myApp;
	/**
	 * The selected student's entry. Its "id" picks the student's scores inside each exam.
	 */
	private Map<String, String> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.student_mark);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		
		myApp = (WjxApp) getApplication();
		Intent it = getIntent();
		// A missing extra falls back to 0, the first student in the list.
		int position = it.getIntExtra("position", 0);
		map = myApp.getStudentList().get(position);
		
		TextView titleTv;
		titleTv = (TextView) findViewById(R.id.title_content);
		pb = (ProgressBar) findViewById(R.id.progressBar1);
		pb.setVisibility(View.VISIBLE);
		titleTv.setText("学生成绩");
		// The request carries the student's schoolid and id and the isTeacher flag, the same
		// parameters the attendance screen uses.
		String url = Globals.DOMAIN +"index.php?r=webInterface/score&schoolid="+map.get("schoolid")+"&userid="+map.get("id") + "&isteacher=" + myApp.getIsTeacher();
		HttpScoretable scoretable = new HttpScoretable();
		// HttpScoretable reaches back to this activity through its public activity field.
		scoretable.activity = this;
		scoretable.execute(url);
	}
	public void onGoBackClick(View view) {
		finish();
	}

	/**
	 * For each exam object it adds a title row holding the exam title and a right-aligned "school
	 * class" text. It then adds a nested table with a header row, a 1px divider and one row per
	 * course score. Expected keys per exam are title, school, class and studentlist, and per score
	 * course, score, avg and top.
	 */
	@SuppressLint("RtlHardcoded")
	public void refleshActivity() {
		try {
			JSONArray jArray = new JSONArray(result);
			TableLayout scoreTable = (TableLayout) findViewById(R.id.score_table);
			// Clears earlier content first, so a repeated call redraws the tables rather than
			// appending a second copy.
			scoreTable.removeAllViewsInLayout();
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject json_data = jArray.getJSONObject(i);
				TableRow titleRow=new TableRow(this);
				  titleRow.setBackgroundResource(R.color.greendan);
				  titleRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				  TextView title=new TextView(this);
				  String titleText=json_data.getString("title");
				  title.setText(titleText);
				  title.setPadding(20,5,10,5);
				  title.setTextColor(0xFF000000);
				  title.setTextSize(17);
				  titleRow.addView(title);
				  
				  TextView school=new TextView(this);
				  String schoolName = json_data.getString("school");
				  String className = json_data.getString("class");
				  school.setText(schoolName+"  "+className);
				  school.setPadding(20,5,10,20);
				  school.setTextColor(0xff888888);
				  school.setGravity(Gravity.RIGHT);
				  school.setTextSize(14);
				  titleRow.addView(school);
				  scoreTable.addView(titleRow);
				  // Stretching all columns spreads the four cells of each row across the full
				  // width.
				  TableLayout tbl = new TableLayout(this);
				     tbl.setStretchAllColumns(true);
				  TableRow row=new TableRow(this);
				  TextView course=new TextView(this);
				  course.setText("科目");
				  course.setPadding(20,25,0,25);
				  course.setTextColor(0XFF444444);
				  course.setTextSize(16);
				  row.addView(course);
				  TextView mark=new TextView(this);
				  mark.setTextSize(16);
				    mark.setText("分数");
				    mark.setTextColor(0XFF444444);    
				    row.addView(mark);
				    TextView aver=new TextView(this);
				    aver.setText("平均分");
				    aver.setTextColor(0XFF444444);
				    aver.setTextSize(16);
				    row.addView(aver);
				    TextView max=new TextView(this);
				    max.setText("最高分");
				    max.setTextColor(0XFF444444);
				    max.setTextSize(16);
				    row.addView(max);
				   tbl.addView(row);
				   /* Add a View control */
				   View divider = new View(this);
				   // A one-pixel-high view spanning the width, used as a line under the header
				   // row.
				   TableRow.LayoutParams param = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
				   divider.setLayoutParams(param);
				   divider.setBackgroundResource(R.color.graybg1);
				   tbl.addView(divider);
				   JSONArray studentlist=json_data.getJSONArray("studentlist");
				   JSONArray arraylist = null;
				   // The loop does not break, so if studentid repeats, the last scorelist wins. If
				   // the student is absent, arraylist stays null.
				   for(int k=0;k<studentlist.length();k++){
					   String id =studentlist.getJSONObject(k).getString("studentid");
					   String localid = map.get("id");
					   if(id.equals(localid)){
					    arraylist =studentlist.getJSONObject(k).getJSONArray("scorelist");
					   }
				   }
				   // a table without this student has no score rows
				   for(int j=0;arraylist != null && j<arraylist.length();j++){
					   JSONObject json_data2 = arraylist.getJSONObject(j);
					   TableRow row1=new TableRow(this);
					   row1.setPadding(20,25,0,25);
					   TextView course2=new TextView(this);  
					    course2.setText(json_data2.getString("course"));
					    course2.setTextColor(0xff888888);
					    course2.setTextSize(16);
					    row1.addView(course2);
					    TextView mark2=new TextView(this);
					    mark2.setTextSize(16);
					    mark2.setText(json_data2.getString("score"));
					    mark2.setTextColor(0xff888888);
					    row1.addView(mark2);
					    TextView average = new TextView(this);
					    // The pattern has no required integer digit, so 85.456 shows as "85.46"
					    // and 0.5 as ".50".
					    DecimalFormat df = new DecimalFormat("###.00");
					    try {
						    average.setText(df.format(Double.parseDouble(json_data2.getString("avg"))));
					    } catch (NumberFormatException e) {
						    // no average yet (empty or not a number): shown as it came
						    average.setText(json_data2.getString("avg"));
					    }
					    average.setTextColor(0xff888888);
					    average.setTextSize(16);
					    row1.addView(average);
					    TextView heighestmark = new TextView(this);
					    heighestmark.setText(json_data2.getString("top"));
					    heighestmark.setTextColor(0xff888888);
					    heighestmark.setTextSize(16);
					    row1.addView(heighestmark);
					    tbl.addView(row1);
				   }
				   scoreTable.addView(tbl);
			}

		} catch (JSONException e) {

			// Any missing key or malformed result lands here. Exam blocks already added before the
			// error stay on screen.
			Toast.makeText(getApplicationContext(), " 课程未上传！", Toast.LENGTH_SHORT).show();

		}
	}

	@Override
	protected void onPause() {
		// Applies the back animation pair as the activity is paused.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
	}
}
