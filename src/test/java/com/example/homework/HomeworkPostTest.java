/*
 * Robolectric tests of the teacher's homework posting screen, reached by logging in as a teacher
 * and tapping the assign-homework tile. They fill the form through its pickers and the finish-time
 * dialog, add pictures from the camera and the album through a popup, and record voice notes
 * through a record popup. They then check what the server fixture stores and what the screen's own
 * list of posted homework shows. Dialog answering and holding or releasing background tasks come
 * from inherited helpers; openPost, addPictureButton, record and last at the bottom are shared by
 * the tests.
 */
package com.example.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import com.example.util.MMediaPlayer;
import com.example.weijiaxiao.HomeworkPostActivity;
import com.example.weijiaxiao.R;

import schoolserver.SchoolServer;

public class HomeworkPostTest extends HomeworkTestSupport {

	@Test
	public void teacherPostsHomeworkWithPicturesAndVoice() throws Exception {
		HomeworkPostActivity post = openPost();
		post.findViewById(R.id.homework_post_class).performClick();
		// The class picker is answered by tapping inside it; the chosen class name then fills the
		// form's class field.
		answer(post, pick -> tapClass(pick, 0, 0));
		assertEquals("一年级1班", text(post, R.id.homework_post_class));
		post.findViewById(R.id.homework_post_course).performClick();
		answer(post, pick -> tapRow((ListView) pick.findViewById(R.id.select_course), 0));
		assertEquals("语文", text(post, R.id.homework_post_course));
		((EditText) post.findViewById(R.id.homework_post_title)).setText("背诵课文");
		((EditText) post.findViewById(R.id.homework_post_content)).setText("背诵第四课。");
		post.findViewById(R.id.finishtime_container_ll).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		addPictureButton(post).performClick();
		popupView(R.id.take_photo_tv).performClick();
		answerCamera(post, 64);
		addPictureButton(post).performClick();
		popupView(R.id.pick_pic_tv).performClick();
		answerAlbum(post, new File(RuntimeEnvironment.getApplication().getCacheDir(), "album1.jpg"));
		// One camera picture plus one album picture gives two grid entries.
		assertEquals(2, ((GridView) post.findViewById(R.id.add_pic)).getAdapter().getCount());

		post.findViewById(R.id.add_record_ll).performClick();
		// 1100 ms is long enough to keep the note; the voice-note test shows that 100 ms is
		// dropped.
		record(1100);
		ListView voices = (ListView) post.findViewById(R.id.voice_lv);
		assertEquals(1, voices.getAdapter().getCount());
		// The recorder stand-in writes no sound: give the file a few bytes to upload.
		try (FileOutputStream out = new FileOutputStream(((java.util.Map<?, ?>) voices.getAdapter().getItem(0)).get("audiourl").toString())) {
			out.write(new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		}

		ListView posted = (ListView) post.findViewById(R.id.homework_post_lv);
		// A row from the fixture is already listed before this post.
		assertEquals(1, posted.getChildCount());
		// Background tasks are held so the list can be checked mid-reload.
		java.util.List<Runnable> held = holdTasks();
		post.findViewById(R.id.homework_post_submit).performClick();
		sentWhileTheReloadIsHeld(held);
		assertEquals(0, posted.getChildCount()); // no stale row while the list reloads
		// Releasing the held tasks lets the upload and the reload finish, then the success toast
		// shows.
		letGo(held);
		assertEquals("作业发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject hw = last(SchoolServer.store().table("homework"));
		assertEquals("背诵课文", hw.getString("title"));
		// Class id 101 and course id 1 are the ids behind the class and course picked in the form.
		assertEquals("101", hw.getString("classid"));
		assertEquals("1", hw.getString("courseid"));
		assertEquals(2, hw.getJSONArray("imgs").length());
		assertEquals(1, hw.getJSONArray("audios").length());
		// The reloaded list fills asynchronously, so the test waits before reading its first row.
		waitFor(() -> posted.getAdapter().getCount() > 0);
		View row = posted.getAdapter().getView(0, null, posted);
		assertEquals("背诵课文", text(row, R.id.homeworklist_title));
		assertEquals("一年级 1班", text(row, R.id.homeworklist_class));
		// Only the date shape of the creation time is checked, since the time comes from the
		// server's clock.
		assertTrue(text(row, R.id.homeworklist_create).matches("\\d{4}-\\d{2}-\\d{2} .*"));
		// A successful post clears the title field for the next entry.
		assertEquals("", text(post, R.id.homework_post_title));
	}

	@Test
	public void postStopsAtTheFirstMissingField() throws Exception {
		HomeworkPostActivity post = openPost();
		int before = SchoolServer.store().table("homework").length();
		// Collects the toast from each of four submits, each made with one more field filled.
		String[] said = new String[4];
		post.findViewById(R.id.homework_post_submit).performClick();
		said[0] = ShadowToast.getTextOfLatestToast();
		((EditText) post.findViewById(R.id.homework_post_title)).setText("预习");
		post.findViewById(R.id.homework_post_submit).performClick();
		said[1] = ShadowToast.getTextOfLatestToast();
		((EditText) post.findViewById(R.id.homework_post_content)).setText("预习第五课。");
		post.findViewById(R.id.homework_post_submit).performClick();
		said[2] = ShadowToast.getTextOfLatestToast();
		post.findViewById(R.id.homework_post_class).performClick();
		answer(post, pick -> tapClass(pick, 1, 0));
		post.findViewById(R.id.homework_post_submit).performClick();
		said[3] = ShadowToast.getTextOfLatestToast();
		// Each submit reports only the first missing field, in the order title, content, class,
		// finish time.
		assertEquals("[标题为空，请输入, 内容为空，请输入, 请选择班级, 请选择完成作业时间]", java.util.Arrays.toString(said));
		settle();
		// Nothing reached the server, because every submit stopped at validation.
		assertEquals(before, SchoolServer.store().table("homework").length());
	}

	@Test
	public void deletingAPictureInThePreviewDropsThatPicture() throws Exception {
		HomeworkPostActivity post = openPost();
		addPictureButton(post).performClick();
		popupView(R.id.take_photo_tv).performClick();
		answerCamera(post, 50);
		addPictureButton(post).performClick();
		popupView(R.id.pick_pic_tv).performClick();
		answerAlbum(post, new File(RuntimeEnvironment.getApplication().getCacheDir(), "album2.jpg"));
		GridView grid = (GridView) post.findViewById(R.id.add_pic);
		// Tapping the second picture opens the preview screen for a result, carrying that
		// picture's path.
		tapRow(grid, 1);
		android.content.Intent asked = shadowOf(post).peekNextStartedActivityForResult().intent;
		String second = asked.getStringExtra("image_path");
		// Deleting in the preview removes that picture from the grid and deletes its file, while
		// the first picture's file stays.
		answer(post, detail -> detail.findViewById(R.id.imgs_delete).performClick());
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(new File("/sdcard/myImage/0.jpg").exists());
		assertTrue(!new File(second).exists());
	}

	@Test
	public void voiceNotesTooShortAreDroppedAndKeptOnesPlayAndDelete() throws Exception {
		// Every media source reports a 3000 ms length, so playback can start on the fixture files.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		HomeworkPostActivity post = openPost();
		ListView voices = (ListView) post.findViewById(R.id.voice_lv);
		post.findViewById(R.id.add_record_ll).performClick();
		// A 100 ms hold is rejected with a toast and adds nothing.
		record(100);
		assertEquals("录入时间过短，未录入", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.add_record_ll).performClick();
		// The popup is captured before it is cancelled, so its recorder can be read from the field
		// afterwards.
		android.widget.PopupWindow cancelled = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popupView(R.id.cancel_tv).performClick();
		assertEquals(0, voices.getAdapter().getCount());
		android.media.MediaRecorder mic = org.robolectric.util.ReflectionHelpers.getField(cancelled, "recorder");
		// Cancelling releases the recorder.
		assertEquals(org.robolectric.shadows.ShadowMediaRecorder.STATE_RELEASED, shadowOf(mic).getState());

		post.findViewById(R.id.add_record_ll).performClick();
		record(1100);
		assertEquals(View.VISIBLE, voices.getVisibility());
		ViewGroup row = (ViewGroup) voices.getAdapter().getView(0, null, voices);
		// Tapping a row plays its note through the shared player.
		voices.performItemClick(row, 0, 0);
		assertTrue(MMediaPlayer.mediaPlayer.isPlaying());
		File voice = new File(((java.util.Map<?, ?>) voices.getAdapter().getItem(0)).get("audiourl").toString());
		assertTrue(voice.exists());
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		assertEquals(0, voices.getAdapter().getCount());
		assertEquals(View.GONE, voices.getVisibility());
		assertTrue(!voice.exists());
	}

	@Test
	public void everyRecordedVoiceNoteShowsAndOneSwipesAway() throws Exception {
		HomeworkPostActivity post = openPost();
		ListView voices = (ListView) post.findViewById(R.id.voice_lv);
		for (int i = 0; i < 3; i++) {
			post.findViewById(R.id.add_record_ll).performClick();
			record(1100);
		}
		// All three notes are laid out as rows with height, so none is squeezed out.
		assertEquals(3, voices.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(voices.getChildAt(i).getHeight() > 0);
		}
		Object third = voices.getAdapter().getItem(2);
		ViewGroup row = (ViewGroup) voices.getChildAt(1);
		// The touch starts at 80% of the middle row's width, halfway down it.
		float x = row.getWidth() * 0.8f, y = row.getTop() + row.getHeight() / 2f;
		voices.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 200 px drag to the left reveals the row's delete button.
		voices.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		voices.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, x - 200, y, 0));
		settle();
		((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
		settle();
		assertEquals(2, voices.getChildCount());
		// The third note moving to index 1 shows that the swiped middle row was the one removed.
		assertEquals(third, voices.getAdapter().getItem(1));
	}

	static HomeworkPostActivity openPost() {
		Activity main = login("13900000001", true);
		main.findViewById(R.id.assign_homework).performClick();
		return follow(main, HomeworkPostActivity.class);
	}

	static View addPictureButton(Activity post) {
		View grid = post.findViewById(R.id.add_pic);
		ViewGroup parent = (ViewGroup) grid.getParent();
		// The add-picture button is the view just before the grid in the same parent, so
		// reordering the layout breaks this lookup.
		return parent.getChildAt(parent.indexOfChild(grid) - 1);
	}

	/** Holds the record button of the open RecordPopupWindow for ms, then lets go. */
	static void record(long ms) throws Exception {
		// A long click starts recording. The sleep uses real time because the kept length is
		// measured by the clock between press and release.
		View button = popupView(R.id.imgv_record);
		button.performLongClick();
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		settle();
	}

	static JSONObject last(JSONArray table) throws Exception {
		// Returns the most recently stored row; on an empty table, getJSONObject(-1) throws
		// JSONException.
		return table.getJSONObject(table.length() - 1);
	}
}
