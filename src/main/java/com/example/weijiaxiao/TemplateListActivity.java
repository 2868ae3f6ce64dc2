/*
 * Lists comment templates fetched from the server and returns the content of the tapped template
 * to the caller. onCreate sets up the title, back button, adapter over list and a click handler,
 * then starts TemplateHttpTask with the fixed template URL. Rows whose "type" is "title" act as
 * headings and ignore taps; any other row finishes the page with result code 2 and its "content"
 * under the "template" extra. Slide animations run when the page opens and when it pauses.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.adapter.TemplateAdapter;
import com.example.mytasks.TemplateHttpTask;
import com.example.util.Globals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示评语模板
 * 
 */
public class TemplateListActivity extends MyActivity {
	/**
	 * Each row is a map with at least "type" and "content" keys; the click handler reads both.
	 */
	public List<HashMap<String, String>> list;
	private ListView templateList;				//评语列表
	public TemplateAdapter adapter = null;		//模板适配器
	public ProgressBar progressBar;				//进度条

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_list);
		overridePendingTransition(R.anim.enter, R.anim.exit);
		list = new ArrayList<HashMap<String, String>>();
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);			//获取进度条控件
		// 设置标题
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText("点评模版");
		ImageView goBack = (ImageView) findViewById(R.id.goBack);				//获取返回控件
		templateList = (ListView) findViewById(R.id.template_list);				//获取评语模板列表
		// 返回按钮关闭页面
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 初始化评语模板适配器
		adapter = new TemplateAdapter(getApplicationContext(),
				R.layout.list_student, R.id.student_name, list);
		//设置适配器
		templateList.setAdapter(adapter);
		//设置评语单击响应事件
		templateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 若不是标题则返回父界面
				if (!list.get(position).get("type").equals("title")) {
					Intent it = new Intent(TemplateListActivity.this,
							CommentPostActivity.class);
					//传递评语单行内容
					it.putExtra("template", list.get(position).get("content"));
					//回退到点评提交页面
					TemplateListActivity.this.setResult(2, it);
					TemplateListActivity.this.finish();
				}
			}

		});
		// 获取评语列表
		TemplateHttpTask task = new TemplateHttpTask(this);
		String url = Globals.DOMAIN + "index.php?r=webInterface/Commentmodel";
		//调用GET模拟任务
		task.execute(new String[] { url });
	}

	@Override
	protected void onPause() {
		// Plays the back animations when the page leaves the screen, pairing with the enter and
		// exit animations set in onCreate.
		overridePendingTransition(R.anim.enter_back, R.anim.exit_back);
		super.onPause();
	}
}
