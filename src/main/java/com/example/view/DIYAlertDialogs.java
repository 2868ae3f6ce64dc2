package com.example.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.util.UtilDensity;
import com.example.weijiaxiao.R;

/**
 * Ready-made dialogs: a loading dialog for background work and a one-button tip.
 */
public class DIYAlertDialogs {

	/**
	 * Builds and shows a loading dialog with a spinner and msg. The dialog is already showing when
	 * it is returned, so the caller only dismisses it when the work is done. A touch outside does
	 * not close it; the back key does.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = UtilDensity.dp2px(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(UtilDensity.dp2px(context, 8));
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView tipText = new TextView(context);
		tipText.setText(msg);
		tipText.setTextColor(Color.parseColor("#212121"));
		tipText.setTextSize(16);
		tipText.setPadding(0, UtilDensity.dp2px(context, 10), 0, 0);
		layout.addView(tipText);

		Dialog loadingDialog = new Dialog(context);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.getWindow().setBackgroundDrawableResource(R.color.transparent_null);
		loadingDialog.setContentView(layout);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		return loadingDialog;
	}

	/**
	 * Shows msg in a dialog titled 提示. Its one button closes it, as any AlertDialog button does.
	 */
	public static void showTipDialog(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
