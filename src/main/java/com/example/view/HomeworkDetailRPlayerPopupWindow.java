/*
 * Full-screen popup that plays a list of homework voice recordings, with previous, next and
 * play/pause buttons, a seek bar and a tappable list. On creation, a LoadingAudioTask turns each
 * URL in urlList into a local file, reusing a saved copy or downloading it, then fills
 * recordPathList and tList for the adapter. Playback goes through MMediaPlayer, and progress is
 * read from its static mediaPlayer field. A one-second timer posts to handleProgress to move the
 * seek bar and the current time. markTrupet keeps each row's "mark" in step with the playing
 * index.
 */
package com.example.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.adapter.HomeworkDetailRecordAdapter;
import com.example.util.MMediaPlayer;
import com.example.util.UtilStatic;
import com.example.util.UtilTime;
import com.example.weijiaxiao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作业详情语音播放UI
 */
public class HomeworkDetailRPlayerPopupWindow extends PopupWindow implements
		OnClickListener, OnItemClickListener,OnCompletionListener {
	private Context mContext;
	private ProgressBar pBar;
	private TextView tvCurrTime, tvDuration;
	private SeekBar seekBar;
	private ImageView playPauseBtn;
	private HomeworkDetailRecordAdapter adapter;
	/**
	 * recordPathList and tList are filled together on the main thread once the loader is done, one
	 * entry per recording at the same index. currentAudioPos indexes both.
	 */
	private List<String> recordPathList = new ArrayList<String>();
	/**
	 * Input rows; the loader reads each entry's "audiourl" value.
	 */
	private List<HashMap<String, String>> urlList = new ArrayList<HashMap<String, String>>();
	private MMediaPlayer mediaPlayer;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private List<HashMap<String, String>> tList = new ArrayList<HashMap<String, String>>();
	/**
	 * Index of the current recording; playNext and playPre wrap it around both ends.
	 */
	private int currentAudioPos = 0;

	/**
	 * Created without a looper argument, so messages are handled on the thread that built the
	 * popup, where the views can be updated.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			int position = MMediaPlayer.mediaPlayer.getCurrentPosition();
			int duration = MMediaPlayer.mediaPlayer.getDuration();
			if (duration > 0) {
				// 计算进度（获取进度条最大刻度*当前音频位置／当前音频的总长度）
				long pos = seekBar.getMax() * position / duration;
				seekBar.setProgress((int) pos);
				// The position is in milliseconds, so it is divided down to seconds for display.
				tvCurrTime.setText(UtilTime.formatSecondTommss(position / 1000));
			}
		}
	};

	public HomeworkDetailRPlayerPopupWindow(Context context,
			List<HashMap<String, String>> urlList, String title) {

		View v = LayoutInflater.from(context).inflate(
				R.layout.homework_detail_mplayer_pop_window, null);
		setContentView(v);

		this.urlList = urlList;
		mContext=context;
		setFocusable(true);
		setWindowLayoutMode(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		setAnimationStyle(R.style.recordPopupWindowAnimation);
		ColorDrawable dw = new ColorDrawable(0xd0000000);
		setBackgroundDrawable(dw);
		ImageView preBtn = (ImageView) v.findViewById(R.id.imgv_pre);
		ImageView nextBtn = (ImageView) v.findViewById(R.id.imgv_next);
		playPauseBtn = (ImageView) v.findViewById(R.id.imgv_play_pause);
		ImageView goBackBtn = (ImageView)v.findViewById(R.id.goBack);
		TextView titleBtn= (TextView) v.findViewById(R.id.tv_title);
		titleBtn.setText(title);
		pBar = (ProgressBar) v.findViewById(R.id.pbar_loading);

		seekBar = (SeekBar) v.findViewById(R.id.voice_sb);
		seekBar.setMax(100);
		// 拖动进度条：松开时跳到对应的位置
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			public void onStartTrackingTouch(SeekBar bar) {
			}

			public void onStopTrackingTouch(SeekBar bar) {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					// Seeks only while playing. For example, a release at 50 of 100 on a 120000 ms
					// track jumps to 60000 ms; a release while paused leaves the position
					// unchanged.
					MMediaPlayer.mediaPlayer.seekTo(MMediaPlayer.mediaPlayer.getDuration() * bar.getProgress() / bar.getMax());
				}
			}
		});

		tvCurrTime = (TextView) v.findViewById(R.id.curr_time_tv);
		tvDuration = (TextView) v.findViewById(R.id.duration_time_tv);

		LoadingAudioTask LoadAudioTask = new LoadingAudioTask();
		LoadAudioTask.execute();
		ListView playList = (ListView) v.findViewById(R.id.lv_record_list);
		adapter = new HomeworkDetailRecordAdapter(mContext,R.layout.list_item_homework_record_player,tList);
		playList.setAdapter(adapter);
		playList.setOnItemClickListener(this);

		preBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		playPauseBtn.setOnClickListener(this);
		goBackBtn.setOnClickListener(this);
		mediaPlayer = new MMediaPlayer();
	}

	private void createTimerAndRun() {
		// Cancelling first keeps at most one progress task alive, and a cancelled Timer cannot be
		// scheduled again, so a new one is built each time.
		cancelTimer();
		if (mTimer == null) {
			mTimer = new Timer();
		}
		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				public void run() {
					if (mediaPlayer != null && mediaPlayer.isPlaying()
							&& !seekBar.isPressed()) {
						handleProgress.sendEmptyMessage(0); // 发送消息
					}
				}
			};
		}

		mTimer.schedule(mTimerTask, 0, 1000);
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		// The play controls wait until the recordings have loaded.
		if (v.getId() != R.id.goBack && recordPathList.isEmpty()) {
			return;
		}

		switch (v.getId()) {
		case R.id.goBack:
			goBack();
			break;
		case R.id.imgv_pre:
			playPre();
			break;
		case R.id.imgv_play_pause:
			playOrPause();
			break;
		case R.id.imgv_next:
			playNext();
			break;
		}
	}
	private void goBack(){
		dismiss();
	}
	/**
	 * Starts the recording at currentAudioPos from the beginning and shows its length, read from
	 * the file, as mm:ss.
	 */
	private void play() {
		String path = recordPathList.get(currentAudioPos);
		mediaPlayer.play(path, this);
		long time =UtilStatic.getDurationOfSound(mContext, new File(path));
		tvDuration.setText(UtilTime.formatSecondTommss(time/1000));
	}

	private void playOrPause() {
		// When nothing has been loaded yet or the last track finished, the current index is
		// started from the beginning rather than resumed.
		if (mediaPlayer.getCurrentAudioPath().equals("") ||mediaPlayer.isComplete()) {
			playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
			markTrupet("on");
			play();
			createTimerAndRun();
			return;
		}
		
		// Otherwise this toggles between pause and resume, switching the icon, the row mark and
		// the progress timer together.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playPauseBtn.setImageResource(R.drawable.homework_voice_btn_suspended);
			markTrupet("stop");
			cancelTimer();
		} else {
			mediaPlayer.play();
			playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
			markTrupet("on");
			createTimerAndRun();
		}
	}

	private void playNext() {
		playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
		// Wraps around: with 3 recordings, next from index 2 goes to 0.
		if (currentAudioPos < recordPathList.size() - 1) {
			currentAudioPos++;
			play();
		} else {
			currentAudioPos = 0;
			play();
		}
		markTrupet("on");
		createTimerAndRun();
	}

	private void playPre() {
		playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
		// Wraps the other way: previous from index 0 goes to the last index, for example 2 of 3.
		if (currentAudioPos > 0) {
			currentAudioPos--;
			play();
		} else {
			currentAudioPos = recordPathList.size() - 1;
			play();
		}
		markTrupet("on");
		createTimerAndRun();
	}

	/**
	 * The tapped row becomes current first. Tapping the row already loaded pauses, resumes or
	 * restarts it the way playOrPause does, and any other row starts from the beginning.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		currentAudioPos = position;
		String path = recordPathList.get(position);
		// 如果是新的录音文件，则播放；如果是当前播放的录音文件，则切换播放状态
		if (mediaPlayer.getCurrentAudioPath().equals(path)) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				markTrupet("stop");
				playPauseBtn.setImageResource(R.drawable.homework_voice_btn_suspended);
				cancelTimer();
			} else {
				// A finished track is restarted through play() because onCompletion stopped the
				// player.
				if(mediaPlayer.isComplete()){
					playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
					play();
					markTrupet("on");
					createTimerAndRun();
				}else{
					playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
					mediaPlayer.play();
					markTrupet("on");
					createTimerAndRun();
				}
				
			}
		} else {
			playPauseBtn.setImageResource(R.drawable.homework_voice_btn_play);
			play();
			markTrupet("on");
			createTimerAndRun();
		}

	}
	

	/**
	 * Resets the UI to a stopped state and sets the complete flag, so the next play tap or row tap
	 * restarts through play() instead of resuming the stopped player.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		markTrupet("stop");
		seekBar.setProgress(seekBar.getMax());
		tvCurrTime.setText("00:00");
		cancelTimer();
		playPauseBtn.setImageResource(R.drawable.homework_voice_btn_suspended);
		mediaPlayer.setPlaying(false);
		mediaPlayer.setComplete(true);
		mp.stop();
	}

	@Override
	public void dismiss() {
		// Stops audio and the progress timer before closing, so nothing keeps playing or posting
		// once the popup is gone.
		mediaPlayer.stop();
		cancelTimer();
		super.dismiss();
	}

	/**
	 * 设置选中播放项：播放时选中的语音为播放状态，其他为停止
	 * @param type
	 */
	private void markTrupet(String type) {
		// Every row is visited on each call, so a mark left on an earlier recording is cleared
		// back to "off".
		for (int i = 0; i < tList.size(); i++) {
			if (i == currentAudioPos) {
				tList.get(currentAudioPos).put("mark", type);
			} else {
				tList.get(i).put("mark", "off");
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does the slow work, finding or downloading each file and reading its length, off the main
	 * thread.
	 */
	class LoadingAudioTask extends AsyncTask<String, Integer, String> {
		// Filled off the main thread, then handed to the lists the list view reads.
		private List<String> paths = new ArrayList<String>();
		private List<HashMap<String, String>> times = new ArrayList<HashMap<String, String>>();

		@Override
		protected String doInBackground(String... arg0) {
			
			for (int i = 0; i < urlList.size(); i++) {
				File file;
				String fileName = UtilStatic.getNameFromUrl(urlList.get(i).get("audiourl"));
				// Reuses a copy already saved under the name taken from the URL; otherwise the
				// file is downloaded.
				if (UtilStatic.isHomeworkAudioExit(fileName)) {
					file = UtilStatic.getAudioPath(fileName);
				} else {
					file = UtilStatic.downloadNetAudioByUrl(urlList.get(i).get(
							"audiourl"));
				}
				long time =UtilStatic.getDurationOfSound(mContext, file);
				String t=UtilTime.formatMillTimeTohhmmss(time);
				HashMap<String, String> hs = new HashMap<String, String>();
				// Every row starts unmarked; markTrupet changes it once playback begins.
				hs.put("mark", "off");
				hs.put("time", t);
				times.add(hs);
				paths.add(file.getPath());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread and gives both lists the same number of entries in the same
			// order, so one index reaches the path and its row.
			tList.addAll(times);
			recordPathList.addAll(paths);
			pBar.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

}
