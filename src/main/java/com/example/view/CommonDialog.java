/*
 * Builds an untitled dialog on a transparent window that shows a message with cancel and OK
 * buttons. Cancel dismisses the dialog itself, while OK only calls the listener with this dialog,
 * so the listener decides whether the dialog closes.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.interfaces.OnOkCommonDialogListener;
import com.example.weijiaxiao.R;

public class CommonDialog extends Dialog {

	/**
	 * Reference to this dialog that the OK handler passes to the listener, because inside the
	 * anonymous handler a plain this means the handler.
	 */
	private CommonDialog dialog = this;

	public CommonDialog(Context context, String content,final OnOkCommonDialogListener listener) {
		super(context);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
		TextView tvCancel = (TextView) v.findViewById(io.rong.imkit.R.id.btn_cancel);
		TextView tvOk = (TextView) v.findViewById(R.id.btn_ok);
		TextView tvContent = (TextView) v.findViewById(R.id.dialog_content);
		LinearLayout linearLayout=(LinearLayout) v.findViewById(R.id.common_dialog_container);
		tvContent.setText(content);

		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonDialog.this.dismiss();
			}
		});
		
		tvOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onOk(dialog);
			}
		});
		
		
		// Must come before setContentView, since window features cannot be requested after content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.color.transparent_null);
		setContentView(linearLayout);
	}
}
