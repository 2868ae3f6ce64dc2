/*
 * Records one voice clip while a button is held and then plays it back in the same dialog.
 * Pressing the button starts the recorder prepared in the constructor. Lifting the finger stops
 * it, loads the file into the player and shows the radio_bt table. From then on isCompletion makes
 * onTouch skip its recording steps, and taps only toggle playback. The three flags are shared by
 * the touch, click and completion callbacks, and recorder and player live until dismiss releases
 * them.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.example.util.UtilStatic;
import com.example.weijiaxiao.R;

import java.io.File;
import java.io.IOException;

public class RadioWindowDialog extends Dialog implements View.OnTouchListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener, View.OnLongClickListener {
	private TextView radio_cancel, radio_ok;
	private TableLayout tableLayout;
	private LinearLayout linearLayout;
	private ImageView radio_button;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private File file;
	/**
	 * Starts true so that a tap before any recording exists does not try to play; only the finger
	 * lifting makes it false.
	 */
	private boolean isRecording = true;
	/**
	 * True means the next tap starts playback, false means it pauses.
	 */
	private boolean isPause = true;
	/**
	 * Once true it never resets, so each dialog records at most one clip.
	 */
	private boolean isCompletion = false;

	public RadioWindowDialog(Context context, int theme) {
		super(context, theme);
		super.setContentView(R.layout.radio_dialog);
		radio_cancel = (TextView) findViewById(R.id.radio_cancel);
		radio_ok = (TextView) findViewById(R.id.radio_ok);
		tableLayout = (TableLayout) findViewById(R.id.radio_bt);
		linearLayout = (LinearLayout) findViewById(R.id.radio_panel);
		radio_button = (ImageView) findViewById(R.id.radio_button);
		radio_button.setOnTouchListener(this);
		radio_button.setOnClickListener(this);
		radio_button.setOnLongClickListener(this);
		radio_cancel.setOnClickListener(this);
		radio_ok.setOnClickListener(this);
        recorder = new MediaRecorder();
        initRecorder();

		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		
		getWindow().setWindowAnimations(R.style.voiceAlertDialogAnimation);  // 添加动画

	}
	private void initPlayer(){
		try {
			player.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * MediaRecorder needs this order: audio source, then output format, then encoder and output
	 * file, then prepare; start is valid only after prepare.
	 */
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

	private void startRecord() {
		recorder.start();
	}

	/**
	 * After stop the file is complete, so the player is pointed at it and prepared before any tap
	 * can call start.
	 */
	private void endRecord() {
		recorder.stop();
		
		try {
			player.setDataSource(file.getPath());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		initPlayer();

	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true marks the long press as handled, so no click follows when the finger
		// lifts after a long hold; a short tap still reaches onClick after onTouch has ended the
		// recording, and isRecording is already false by then.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button: {
			if (!isRecording) {
				if (isPause) {
					isPause = false;
					player.start();
					radio_button.setImageResource(R.drawable.there_is_a_button);
				} else {
					isPause = true;
					player.pause();
					radio_button.setImageResource(R.drawable.play_button);
				}
			}
			break;
		}
		case R.id.radio_cancel:{
			dismiss();
			break;
		}

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// After the first recording every touch skips this block, so the button then acts only
		// through onClick.
		if(!isCompletion){

			switch (v.getId()) {
			case R.id.radio_button: {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isRecording = true;
					radio_button.setImageResource(R.drawable.press_the_icon);
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					isRecording = false;
					isCompletion = true;
					linearLayout.setBackgroundColor(0xffd7d7d7);
					radio_button.setImageResource(R.drawable.play_button);
					tableLayout.setVisibility(View.VISIBLE);
					endRecord();
					break;
				}
				break;
			}
			
			}
		}
		// Returning false lets the view go on with its own handling, which produces the click and
		// long-press callbacks.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished player keeps its clip, so the next tap starts it again from the beginning.
		isPause = true;
		radio_button.setImageResource(R.drawable.play_button);
	}

	@Override
	public void dismiss() {
		// The microphone and the player are freed with the dialog.
		recorder.release();
		player.release();
		super.dismiss();
	}
	
}
