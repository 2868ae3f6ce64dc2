/*
 * Shows a bottom popup where holding the record button captures one voice note, and reports
 * afterwards whether a usable clip was made. Recording starts only once the press becomes a long
 * click. Lifting the finger closes the popup in every case, and after a long click it first stops
 * the recorder, measures the length and deletes a clip shorter than one second. The caller reads
 * isCompletion, isTimeEnough, getCurrentVoicePath and getCurrentVoiceTime once the popup is gone.
 * Cancel closes it with isCompletion false.
 */
package com.example.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.util.UtilStatic;
import com.example.weijiaxiao.R;

import java.io.File;
import java.io.IOException;

public class RecordPopupWindow extends PopupWindow implements View.OnTouchListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnLongClickListener {
	private View v;
	private TextView recordCancelBtn;
	private ImageView recordBtn;
	private MediaRecorder recorder;
	private File file;
	private boolean isCompletion = false;// 录音是否已完成
	/**
	 * Becomes false when a finished clip was shorter than one second.
	 */
	private boolean isTimeEnough = true;
	/**
	 * Set by onLongClick, so the finger lifting knows whether the recorder was actually started.
	 */
	private boolean isLongClick = false;
	private long startTime;
	private long finalTime;
	private String currentVoicePath;
	/**
	 * Length of the last recording in milliseconds, kept even when the clip was too short and
	 * deleted.
	 */
	private long currentVoiceTime;

	public RecordPopupWindow(Context context) {
		v = LayoutInflater.from(context)
				.inflate(R.layout.record_popup_window, null);
		// 设置弹出窗体的View
		setContentView(v);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置弹出窗体宽度填满、高度自适应
		this.setWindowLayoutMode(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.recordPopupWindowAnimation);
		recordCancelBtn = (TextView) v.findViewById(R.id.cancel_tv);
		recordBtn = (ImageView) v.findViewById(R.id.imgv_record);
		recordCancelBtn.setOnClickListener(this);

		recordBtn.setOnTouchListener(this);
		recordBtn.setOnClickListener(this);
		recordBtn.setOnLongClickListener(this);

		recorder = new MediaRecorder();
		initRecorder();
	}

	private void initRecorder() {
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		file = UtilStatic.checkOrCreateRadioFile();
		recorder.setOutputFile(file.getPath());

		try {
			recorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 开始录音
	private void startRecord() {
		startTime = System.currentTimeMillis();
		recorder.start();
	}

	// 结束录音
	private void endRecord() {
		finalTime = System.currentTimeMillis();
		// The length is in milliseconds and uses integer division, so 850 ms gives 0 and counts as
		// too short, while 1200 ms gives 1 and is kept.
		long time = finalTime - startTime;
		currentVoiceTime = time;
		recorder.stop();
		if (time/1000 < 1) {
			isTimeEnough = false;
			UtilStatic.delFile(file.getPath());
		}
		// isCompletion turns true and the path is stored even for a deleted short clip, so callers
		// must also check isTimeEnough.
		isCompletion = true;
		setCurrentVoicePath(file.getPath());
		// A released recorder cannot start again, so each popup records at most once.
		recorder.release();
	}

	@Override
	public boolean onLongClick(View v) {
		// Recording begins only after the long-press timeout, so a quick tap never starts the
		// recorder.
		isLongClick = true;
		startRecord();
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_tv: {
			isCompletion = false;
			dismiss();
			break;
		}
		}
	}

	@Override
	public void dismiss() {
		// The recorder was prepared on opening and holds the microphone until released, also when
		// nothing was recorded (releasing it twice does no harm).
		recorder.release();
		super.dismiss();
	}

	// 播放结束时重置播放器
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.imgv_record: {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordBtn.setImageResource(R.drawable.press_the_icon);
				break;
			case MotionEvent.ACTION_UP:
				// Without a long click the popup just closes and isCompletion stays false.
				if (isLongClick) {
					endRecord();
				}
				recordBtn.setImageResource(R.drawable.un_press_the_icon);
				dismiss();
				break;
			}
			break;
		}

		}
		// Returning false keeps the view's own touch handling running, which is what detects the
		// long click.
		return false;
	}

	public String getCurrentVoicePath() {
		return currentVoicePath;
	}

	public void setCurrentVoicePath(String currentVoicePath) {
		this.currentVoicePath = currentVoicePath;
	}

	public long getCurrentVoiceTime() {
		return currentVoiceTime;
	}

	public void setCurrentVoiceTime(long currentVoiceTime) {
		this.currentVoiceTime = currentVoiceTime;
	}

	public boolean isCompletion() {
		return isCompletion;
	}

	public void setCompletion(boolean isCompletion) {
		this.isCompletion = isCompletion;
	}

	public boolean isTimeEnough() {
		return isTimeEnough;
	}

	public void setTimeEnough(boolean isTimeEnough) {
		this.isTimeEnough = isTimeEnough;
	}
	
}
