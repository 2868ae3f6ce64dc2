/*
 * Shows a single introduction image for a feature chosen by the int "func_type" extra. onCreate
 * reads the code and passes it, with the ImageView, to selectImgToShow, which sets the matching
 * drawable.
 */
package com.example.weijiaxiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.util.Globals;
import com.example.util.UtilsToast;

/**
 * 点击主界面中的功能图标后用于显示各个功能列表的作用界面
 * 
 * 根据intent 的值来确定是要加载那张图片
 */
public class ShowFunctionActivity extends MyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_function);
		
		// 接收功能图标传过来的编号
		Intent intent = getIntent();
		// NONE marks a missing "func_type" extra.
		int functionType = intent.getIntExtra("func_type", Globals.ShowFunctionType.NONE);
		
		// 由编号来确定展示哪张图片
		ImageView imgv = (ImageView) findViewById(R.id.show_func_imgv);
		// Runs once in onCreate, so the image stays fixed for the life of the activity, and a
		// different code needs a new launch.
		selectImgToShow(functionType, imgv);
	}
	
	/** 由功能编号确定显示哪张图片作用功能简介 */
	private void selectImgToShow(int fnType, ImageView imgv) {
		// Each function type picks one intro image, and NONE shows an error toast. Any other
		// code leaves the ImageView as the layout set it.
		switch (fnType) {
		// Also reached when a caller passes NONE explicitly, since here a missing extra and NONE
		// look the same.
		case Globals.ShowFunctionType.NONE:
			UtilsToast.showShortToast(this, "Intent 数据错误。");
			break;
		// Adding a feature means a new constant in Globals.ShowFunctionType and a case with its
		// drawable here.
		case Globals.ShowFunctionType.CLASS_COURSE:
			imgv.setImageResource(R.drawable.show_func_classcourse);
			break;
		case Globals.ShowFunctionType.FIND_STUDENT: //寻找学生
			imgv.setImageResource(R.drawable.show_func_find_stu);
			break;
		case Globals.ShowFunctionType.NOTICE: //通知
			imgv.setImageResource(R.drawable.show_func_notice);
			break;
		case Globals.ShowFunctionType.HOMEWORK: // 作业
			imgv.setImageResource(R.drawable.show_func_homework);
			break;
		case Globals.ShowFunctionType.REPORT:
			imgv.setImageResource(R.drawable.show_func_report); // 成绩
			break;
		case Globals.ShowFunctionType.COMMMENT: // 评语
			imgv.setImageResource(R.drawable.show_func_comment);
			break;
		case Globals.ShowFunctionType.ATTENDENCE:
			imgv.setImageResource(R.drawable.show_func_attendence); // 考勤
			break;
		case Globals.ShowFunctionType.CONTACT: 
			imgv.setImageResource(R.drawable.show_func_contact); //通讯录
			break;
		case Globals.ShowFunctionType.QUANZI:
			imgv.setImageResource(R.drawable.show_func_quanzi); // 圈子
			break;
		case Globals.ShowFunctionType.HOMEWORK_POST: // 老师作业发布
			imgv.setImageResource(R.drawable.show_func_homework_post);
			break;
		case Globals.ShowFunctionType.NOTICE_POST: // 发布通知
			imgv.setImageResource(R.drawable.show_func_notice_post);
			break;
		case Globals.ShowFunctionType.COMMENT_POST: // 老师评语
			imgv.setImageResource(R.drawable.show_func_comment_post);
			break;
		case Globals.ShowFunctionType.COOKBOOK: //电子食谱
			imgv.setImageResource(R.drawable.show_func_cookbook);
			break;
		case Globals.ShowFunctionType.SCHOOL_SITE:
			imgv.setImageResource(R.drawable.show_func_school_site);
			break;
		default:
			break;
		}
	}

	/** 添加返回上层activity */
	public void onGoBackClick(View view) {
		// Closes only this activity, so the screen that launched it comes back.
		finish();
	}

}
