/*
 * Drives the school-roll card screen under Robolectric as a logged-in parent would: it opens the
 * card for student 1, changes fields, family members and the portrait through the card's own
 * views, dialogs and popup, then opens a new card to check what the server kept. Every test
 * reaches the screen through open(), which waits for the family list's adapter, so edits never
 * race the card's load. The portrait tests rely on the MediaFiles provider registered before
 * login. assertPortraitUploaded checks the upload flag, the server's student row, the served file
 * and a reloaded card in that order.
 */
package com.example.school;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import com.example.base.SchoolRollInfo;
import com.example.util.Globals;
import com.example.view.ModifyRelationShipAlertDialog;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.SchoolRollCardActivity;

import schoolserver.SchoolServer;

public class SchoolRollCardTest extends SchoolTestBase {

	/**
	 * Runs before each test, after the base class has restarted the server from its seed data.
	 */
	@Before
	public void loginParent() {
		// Registers MediaFiles under the media store authority, so MediaStore queries and scanFile
		// calls from both the card and the tests reach this fake provider.
		Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		// Any storage-state check the card makes before writing a photo file sees external storage
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A number without the teacher prefix, so the login runs as a parent.
		login("13800000001");
	}

	/**
	 * Edits every kind of field, swipes the seeded family row aside and deletes it, saves, and
	 * expects a freshly loaded card to show the edits and only the added member.
	 */
	@Test
	public void editedCardIsSavedAndShownOnReopening() {
		SchoolRollCardActivity card = open();
		ListView family = (ListView) card.findViewById(R.id.school_roll_relationship_lv);
		// The seed gives the child one family member; texts joins each visible text with a
		// trailing "|".
		assertEquals("父亲|张伟|38|工程师|", texts(family));
		((EditText) card.findViewById(R.id.school_roll_name_et)).setText("张明明");
		((EditText) card.findViewById(R.id.school_roll_nation_et)).setText("回族");
		// Months are passed 1-based; pickDate subtracts one for DatePicker, so 6 becomes June and
		// reads back as 2018-06-01.
		pickDate(card, R.id.school_roll_birth_et, 2018, 6, 1);
		pickDate(card, R.id.school_roll_to_school_time_et, 2024, 9, 2);
		((Spinner) card.findViewById(R.id.gender_sp)).setSelection(1);
		// After this the list has two rows, with the seeded member still at child 0, the row
		// swiped below.
		addMember(card, "母亲", "李娜", "36", "教师");
		View row = family.getChildAt(0);
		// Touch point: the first row's vertical middle, 80% across the list (a 480 px wide list
		// gives x = 384), so the leftward drag starts inside the row.
		float y = row.getTop() + row.getHeight() / 2f, x = family.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		// Each step is {action, offset}: the offset is both milliseconds after the down event and
		// pixels moved left, so the row is dragged 200 px left over 200 ms.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_UP, 200 } }) {
			// MotionEvent.obtain takes down time, event time, action, x, y and meta state.
			family.dispatchTouchEvent(MotionEvent.obtain(t, t + step[1], step[0], x - step[1], y, 0));
		}
		// Lets the list finish handling the swipe before the row's inner views are used.
		settle();
		((ViewGroup) ((ViewGroup) family.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
		settle();
		byText(card.getWindow().getDecorView(), "保存").performClick();
		// Reopening before the success toast could read the card before the save reached the
		// server.
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));

		// A new activity loads from the server again, so the checks read stored data and not the
		// first screen's fields.
		SchoolRollCardActivity again = open();
		assertEquals("张明明|回族|2018-06-01|2024-09-02", text(again, R.id.school_roll_name_et) + "|" + text(again, R.id.school_roll_nation_et)
				+ "|" + text(again, R.id.school_roll_birth_et) + "|" + text(again, R.id.school_roll_to_school_time_et));
		assertEquals(1, ((Spinner) again.findViewById(R.id.gender_sp)).getSelectedItemPosition());
		assertEquals("母亲|李娜|36|教师|", texts(again.findViewById(R.id.school_roll_relationship_lv)));
	}

	/**
	 * Covers the camera path when the device destroys and recreates the card while the camera is
	 * open; only the saved state links the new card to the photo.
	 */
	@Test
	public void portraitFromTheCameraIsUploadedAndShownOnReopening() throws Exception {
		SchoolRollCardActivity card = open();
		Intent camera = choosePicture(card, R.id.take_photo_tv);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// This Uri came from the fake media store, so querying its DATA column returns the file
		// path the camera is expected to fill.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File shot;
		try (Cursor c = card.getContentResolver().query(output, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			shot = new File(c.getString(0));
			// A blank 600 x 800 JPEG stands in for the shot; only its bytes are compared later.
			writeImage(shot, 600, 800);
		}
		// the phone destroys the card while the camera is in front, and recreates it from what it saved
		Bundle saved = new Bundle();
		// onSaveInstanceState is protected, hence the reflective call; the bundle holds only what
		// the card chose to save.
		ReflectionHelpers.callInstanceMethod(Activity.class, card, "onSaveInstanceState", ClassParameter.from(Bundle.class, saved));
		// The same intent keeps the student id, and setup(saved) runs the restore path of a
		// recreated activity.
		SchoolRollCardActivity again = Robolectric.buildActivity(SchoolRollCardActivity.class, card.getIntent()).setup(saved).get();
		waitFor(() -> ((ListView) again.findViewById(R.id.school_roll_relationship_lv)).getAdapter() != null);
		// The camera answers RESULT_OK with no data intent, so the recreated card must find the
		// photo from its restored state alone.
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		assertPortraitUploaded(again, shot);
	}

	@Test
	public void portraitFromTheAlbumIsUploadedAndShownOnReopening() throws Exception {
		// Covers the album path: the picked picture is turned into a separate file in the cache,
		// and that file is what must reach the server.
		SchoolRollCardActivity card = open();
		Intent album = choosePicture(card, R.id.pick_pic_tv);
		assertEquals(Intent.ACTION_PICK, album.getAction());
		File picked = new File(card.getCacheDir(), "album.jpg");
		writeImage(picked, 800, 600);
		// scanFile reaches MediaFiles.call, which returns a content Uri numbered by scan order;
		// the picked file's Uri is the result's data.
		shadowOf(card).receiveResult(album, Activity.RESULT_OK, new Intent().setData(MediaStore.scanFile(card.getContentResolver(), picked)));
		// Exactly one derived file starting with oneinch_ must exist after the pick, and its
		// bytes, not the album file's, must be uploaded.
		File[] oneInch = card.getCacheDir().listFiles((dir, name) -> name.startsWith("oneinch_"));
		assertEquals(1, oneInch.length);
		assertPortraitUploaded(card, oneInch[0]);
	}

	@Test
	public void familyMembersAreAtMostThreeAndABlankOneIsNotAdded() {
		// While tasks are held the first card cannot load; the count of 1 after a fresh open shows
		// that the early add was not stored.
		List<Runnable> held = holdTasks();
		SchoolRollCardActivity loading = start(new Intent(RuntimeEnvironment.getApplication(), SchoolRollCardActivity.class).putExtra("studentid", "1"));
		addMember(loading, "母亲", "李娜", "36", "教师"); // before the card has loaded
		letGo(held);
		SchoolRollCardActivity card = open();
		ListView family = (ListView) card.findViewById(R.id.school_roll_relationship_lv);
		// All four fields are blank, or only a space in the name, so nothing is added and the
		// count stays at the seeded member.
		addMember(card, "", " ", "", "");
		assertEquals(1, family.getAdapter().getCount());
		addMember(card, "母亲", "李娜", "36", "教师");
		addMember(card, "奶奶", "王芳", "65", "");
		// Seeded member plus two added reaches the limit of three.
		assertEquals(3, family.getAdapter().getCount());
		// A fourth tap only shows the limit toast and leaves the list at three.
		byText(card.getWindow().getDecorView(), "添加").performClick();
		assertEquals("最多能添加三个家庭成员关系", ShadowToast.getTextOfLatestToast());
		assertEquals(3, family.getAdapter().getCount());
	}

	/** As StudentListActivity starts it for a child. */
	private static SchoolRollCardActivity open() {
		// A non-null adapter on the family list is taken as the sign that the card has loaded;
		// settle then lets rows lay out before callers touch them.
		SchoolRollCardActivity card = start(new Intent(RuntimeEnvironment.getApplication(), SchoolRollCardActivity.class).putExtra("studentid", "1"));
		waitFor(() -> ((ListView) card.findViewById(R.id.school_roll_relationship_lv)).getAdapter() != null);
		settle();
		return card;
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	/**
	 * Opens the field's date dialog with a click and sets the date on the dialog's DatePicker; the
	 * negative button is the one that applies it here, as the saved dates show.
	 */
	private static void pickDate(Activity card, int field, int year, int month, int day) {
		card.findViewById(field).performClick();
		((DatePicker) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(year, month - 1, day);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
	}

	private static void addMember(Activity card, String relation, String name, String age, String work) {
		byText(card.getWindow().getDecorView(), "添加").performClick();
		// Cast to the app's dialog type to reach its input fields; the negative button then
		// submits the member.
		ModifyRelationShipAlertDialog dialog = (ModifyRelationShipAlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getRelationShipEt().setText(relation);
		dialog.getNameEt().setText(name);
		dialog.getAgeEt().setText(age);
		dialog.getWorkPositionEt().setText(work);
		clickDialog(DialogInterface.BUTTON_NEGATIVE);
	}

	/** Taps the portrait, then the popup's camera or album entry; returns what that starts. */
	private static Intent choosePicture(SchoolRollCardActivity card, int entry) {
		card.findViewById(R.id.school_roll_portrait_imgv).performClick();
		// The popup is kept in a private field of the card, read by reflection; the portrait tap
		// must have shown it.
		PopupWindow menu = ReflectionHelpers.getField(card, "menuWindow");
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(entry).performClick();
		// Returns the intent started for a result, so the caller can later answer it with
		// receiveResult.
		return shadowOf(card).getNextStartedActivityForResult().intent;
	}

	private static void writeImage(File file, int w, int h) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void assertPortraitUploaded(SchoolRollCardActivity card, File sent) throws Exception {
		// The card clears its private isUploading flag when the upload ends; the checks below
		// would race it otherwise.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(card, "isUploading"));
		// The server's first student row is student 1; its stored portrait path must be relative
		// and under upload/.
		String path = SchoolServer.store().table("students").getJSONObject(0).getString("headimg");
		assertTrue(path, path.startsWith("upload/"));
		// Fetching through the app's own base URL shows that the server serves back exactly the
		// bytes sent.
		try (InputStream in = new URL(Globals.DOMAIN + path).openStream()) {
			assertArrayEquals(Files.readAllBytes(sent.toPath()), in.readAllBytes());
		}
		// The reloaded card's portrait must be a full address ending in the stored path, e.g. path
		// upload/a.jpg gives ".../upload/a.jpg".
		SchoolRollInfo shown = ReflectionHelpers.getField(open(), "schoolRollInfo");
		assertTrue(shown.getPortrait(), shown.getPortrait().endsWith("/" + path));
	}

	/** The device's media store: a scanned file gets a content Uri whose DATA column is its path. */
	public static class MediaFiles extends ContentProvider {
		/**
		 * Scanned paths in scan order; the path at index n - 1 belongs to the Uri ending in n.
		 */
		private final List<String> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Every call is treated as a scan whatever the method name: the first path gets
			// .../media/1, the second .../media/2.
			files.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Ignores projection and selection and always returns one DATA row; an id outside
			// 1..size throws.
			c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
