/*
 * Shows one notice received in the intent as a Parcelable: its title, content and creation time,
 * plus a gallery of thumbnails. The thumbnail list comes from a JSON array in the notice. If that
 * array is empty, the gallery container is hidden. Tapping a thumbnail parses the notice's
 * full-size image array and opens ViewPagerSampleActivity at the tapped position.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.example.adapter.NoticeListDetailGralleryAdapter;
import com.example.base.Notice;
import com.example.util.UtilsToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeDetailActivity extends MyActivity implements AdapterView.OnItemClickListener {
	private Gallery gallery;
	private Notice notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		((TextView) findViewById(R.id.title_content))
				.setText("通知公告");

		// 分解用户点击进入的页面，传来的数据为整条通知记录
		Intent intent = this.getIntent();
		@SuppressWarnings("deprecation")
		Parcelable parcelable = intent.getParcelableExtra("noticeitem");
		// Without the notice extra, only an error toast shows, and gallery and notice stay null.
		if (parcelable != null) {
			gallery = (Gallery) findViewById(R.id.detail_notice_gallery);
			TextView title = (TextView) findViewById(R.id.detail_notice_title);
			TextView content = (TextView) findViewById(R.id.detail_notice_content);
			TextView createtime = (TextView) findViewById(R.id.detail_notice_create_time_tv);
			notice = (Notice) parcelable;
			title.setText(notice.getTitle());
			content.setText(notice.getContent());
			createtime.setText(notice.getCreate());
			// 是否显示图片
			chkShowImage(notice);
		} else {
			UtilsToast.showLongToast(this, "get intent data error");
		}
	}

	// 是否显示图片
	private void chkShowImage(Notice notice) {
		try {
			// The thumb field must parse as a JSON array. If it doesn't, a toast reports it and
			// the gallery stays without an adapter.
			JSONArray jsonArray = new JSONArray(notice.getThumb());
			if (jsonArray.length() > 0) {
				List<String> list = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					list.add(jsonArray.get(i).toString());
				}
				gallery.setAdapter(new NoticeListDetailGralleryAdapter(list,
						NoticeDetailActivity.this));
				gallery.setOnItemClickListener(this);
			} else {
				findViewById(R.id.detail_notice_gallery_container).setVisibility(
						View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			UtilsToast.showShortToast(this, "analysis server data error");
		}
	}

	public void onGoBackClick(View view) {
		finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// The gallery position is passed as the start index, so the full-size list is expected in
		// the same order as the thumbnails.
		String orgimgs = notice.getOrgimg();
		ArrayList<String> list = new ArrayList<String>();
		try {
			// If parsing fails, the viewer still opens with whatever images were collected so far.
			JSONArray jsonArray = new JSONArray(orgimgs);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent it = new Intent(this, ViewPagerSampleActivity.class);
		it.putStringArrayListExtra("orgimg", list);
		it.putExtra("position", position);
		startActivity(it);
	}
}
