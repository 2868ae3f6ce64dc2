/*
 * A Robolectric test of the parent's homework reading path. Opening the list clears the homework
 * unread mark, and a refresh shows newly seeded homework. Its detail then opens the picture pager
 * and a popup voice player.
 */
package com.example.homework;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ListView;

import java.io.File;
import java.util.List;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.example.util.MMediaPlayer;
import com.example.weijiaxiao.HomeworkDetailActivity;
import com.example.weijiaxiao.HomeworkListActivity;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.ViewPagerSampleActivity;

public class HomeworkReadTest extends HomeworkTestSupport {

	@Test
	public void parentReadsHomeworkWithPicturesAndVoice() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		SharedPreferences marks = RuntimeEnvironment.getApplication().getSharedPreferences("message_mark", 0);
		// The mark is set to 2 so the check after opening proves the list resets it to 0.
		marks.edit().putInt("homework_notif_mark", 2).commit();
		Activity main = login("13800000001", false);
		main.findViewById(R.id.assign_homework).performClick();
		HomeworkListActivity list = follow(main, HomeworkListActivity.class);
		assertEquals(0, marks.getInt("homework_notif_mark", -1));
		ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor(() -> lv.getAdapter().getCount() == 1);

		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File picture = new File(dir, "moon.jpg");
		writeJpeg(picture, 30, 20);
		File voice = new File(dir, "moon.aac");
		Files.write(voice.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		// Seeds a homework row with one picture and one voice note, using the files written above.
		seed("homework", new JSONObject().put("title", "观察月亮").put("content", "今晚观察月亮的形状。").put("schoolid", "1")
				.put("classid", "101").put("senduid", "1").put("finishtime", "2030-01-02 08:00:00").put("courseid", "1")
				.put("flag", "1"), picture, voice);
		assertEquals(1, lv.getChildCount());
		List<Runnable> held = holdTasks();
		list.onRefresh();
		// Runs the refresh's main-thread work while its background tasks are still held.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getChildCount()); // no stale row to tap while the list reloads
		letGo(held);
		// After release, the list holds the fixture's row plus the seeded one.
		waitFor(() -> lv.getAdapter().getCount() == 2);

		tapRow(lv, 0);
		HomeworkDetailActivity detail = follow(list, HomeworkDetailActivity.class);
		assertEquals("观察月亮", text(detail, R.id.detail_homework_title));
		assertEquals("班级：一年级 1班", text(detail, R.id.detail_homework_clazz));
		assertEquals("完成时间：2030-01-02 08:00:00", text(detail, R.id.detail_homework_finish));
		detail.findViewById(R.id.img_info).performClick();
		Intent pictures = started(detail);
		// The detail passes the picture list as the orgimg extra, one entry here, which the pager
		// shows as one page.
		assertEquals(1, pictures.getStringArrayListExtra("orgimg").size());
		ViewPagerSampleActivity pager = (ViewPagerSampleActivity) start(pictures);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());

		held = holdTasks();
		detail.findViewById(R.id.audio_info).performClick();
		popupView(R.id.imgv_play_pause).performClick(); // before the recordings have loaded: nothing to play yet
		letGo(held);
		// The loading bar hides once the recordings have loaded, so play works from here on.
		waitFor(() -> popupView(R.id.pbar_loading).getVisibility() == View.GONE);
		View playPause = popupView(R.id.imgv_play_pause);
		playPause.performClick();
		assertTrue(MMediaPlayer.mediaPlayer.isPlaying());
		playPause.performClick();
		assertFalse(MMediaPlayer.mediaPlayer.isPlaying());
		popupView(R.id.imgv_next).performClick();
		assertTrue(MMediaPlayer.mediaPlayer.isPlaying());
		SeekBar seek = (SeekBar) popupView(R.id.voice_sb);
		seek.setProgress(50);
		// setProgress does not fire onStopTrackingTouch, so the listener is called by hand to make
		// the player seek.
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		settle();
		int position = MMediaPlayer.mediaPlayer.getCurrentPosition(); // half of the 3 s note, plus what played since
		assertTrue(position >= 1500 && position < 2000);
	}
}
