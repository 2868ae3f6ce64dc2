/*
 * Exercises the class album screens under Robolectric against the seeded school server, which the
 * base class restarts before each test. Parents reach an album through the child list and teachers
 * through the class picker or directly by class id. The tests cover viewing pictures, refreshing,
 * deleting, recreating the screen and posting a new album. Results are checked both in the list
 * rows and in the server's albums table. Posting runs the full result chain: camera, post form,
 * class picker, then back to the album list. That chain depends on writePicture, which leaves a
 * real JPEG where the camera was told to save, and on MediaScanner, which stands in for the media
 * provider under its authority.
 */
package com.example.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.search.geocode.GeoCoder;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.weijiaxiao.ClassSelectActivity;
import com.example.weijiaxiao.ImageViewDetail;
import com.example.weijiaxiao.R;
import com.example.weijiaxiao.StudentListActivity;
import com.example.weijiaxiao.ViewPagerSampleActivity;
import com.example.weijiaxiao.WonderfulShowActivity;
import com.example.weijiaxiao.WonderfulShowPostActivity;

import schoolserver.SchoolServer;

public class ClassAlbumTest extends AlbumTestBase {

	private static ListView albums(WonderfulShowActivity show) {
		return (ListView) show.findViewById(R.id.wonderful_show_lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks the first class of the first grade (一年级 1班, class 101) in ClassSelectActivity. */
	private static ClassSelectActivity pickFirstClass(Intent it) {
		ClassSelectActivity select = Robolectric.buildActivity(ClassSelectActivity.class, it).setup().get();
		ExpandableListView lv = (ExpandableListView) select.findViewById(R.id.expand_lv);
		lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv).performClick();
		return select;
	}

	@Test
	public void parentOpensTheClassAlbumFromTheChildList() {
		// A parent with several children. The activityname extra tells the child list which screen
		// to open once a child is picked.
		login("13800000003", false);
		Intent it = new Intent(app(), StudentListActivity.class).putExtra("activityname", WonderfulShowActivity.class.getName());
		StudentListActivity children = Robolectric.buildActivity(StudentListActivity.class, it).setup().get();
		shadowOf((ListView) children.findViewById(R.id.student_list)).performItemClick(0);
		WonderfulShowActivity show = follow(WonderfulShowActivity.class);
		ListView lv = albums(show);
		// Albums load in the background, so the test waits until one row has been laid out.
		// getChildCount counts only rows on screen.
		waitFor(() -> lv.getChildCount() == 1);
		View row = lv.getChildAt(0);
		assertEquals("运动会", text(row, R.id.description));
		assertEquals("王丽", text(row, R.id.name));
		assertEquals("学校操场", text(row, R.id.position));
		// A parent sees neither the per-album delete icon nor the add button in the title bar.
		assertEquals(View.GONE, row.findViewById(R.id.delete_imgv).getVisibility());
		assertEquals(View.GONE, show.findViewById(R.id.right_imagv).getVisibility());

		GridView thumbs = (GridView) row.findViewById(R.id.album);
		assertEquals(2, thumbs.getAdapter().getCount());
		// Tapping the second of two thumbnails must open the viewer with both pictures and
		// positioned at index 1.
		thumbs.performItemClick(null, 1, 1);
		ViewPagerSampleActivity viewer = follow(ViewPagerSampleActivity.class);
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Background work is held back while the list refreshes. After the main looper runs, the
		// list must be empty rather than still showing the old row. Once the work is released, the
		// single album comes back.
		List<Runnable> held = holdTasks();
		show.onRefresh();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getChildCount()); // no stale row while the list reloads
		letGo(held);
		waitFor(() -> lv.getChildCount() == 1);
	}

	@Test
	public void teacherDeletesAnAlbumOpenedThroughTheClassPicker() throws Exception {
		login("13900000001", true);
		pickFirstClass(new Intent(app(), ClassSelectActivity.class).putExtra("activityname", WonderfulShowActivity.class.getName()));
		WonderfulShowActivity show = follow(WonderfulShowActivity.class);
		ListView lv = albums(show);
		waitFor(() -> lv.getChildCount() == 1);
		// Deletion goes through a confirm dialog, and in that dialog the negative button is the
		// one that deletes.
		lv.getChildAt(0).findViewById(R.id.delete_imgv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// One seeded album existed, so the adapter and the server table must both be empty
		// afterwards.
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(0, SchoolServer.store().table("albums").length());
		// A fresh reload from the server must not bring the deleted album back.
		show.onRefresh();
		settle();
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	public void teacherPostsAnAlbumWithACameraPictureAndThePlace() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		login("13900000001", true);
		// This flag is set in the teacher preferences before the album screen is built, as
		// openAlbums also does.
		app().getSharedPreferences("teacherinfo", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
		Intent open = new Intent(app(), WonderfulShowActivity.class).putExtra("classid", "101");
		WonderfulShowActivity show = Robolectric.buildActivity(WonderfulShowActivity.class, open).setup().get();
		waitFor(() -> albums(show).getChildCount() == 1);

		// The add button shows a popup, and its take-photo entry should launch the image capture
		// intent for a result.
		show.findViewById(R.id.right_imagv).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.take_photo_tv).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// No camera runs in the test, so a real JPEG is written to the output path the screen
		// chose. RESULT_OK is then delivered with null data, which means the screen must read the
		// file from that path.
		writePicture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(show).receiveResult(camera.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult toPost = shadowOf(show).getNextStartedActivityForResult();
		WonderfulShowPostActivity post = Robolectric.buildActivity(WonderfulShowPostActivity.class, toPost.intent).setup().get();
		// One picture gives two grid cells. The grid holds one cell per picture plus one extra
		// cell, which is why the delete test later sees 1 cell after its only picture is removed.
		assertEquals(2, ((GridView) post.findViewById(R.id.add_pic)).getAdapter().getCount());

		((View) post.findViewById(R.id.class_name).getParent()).performClick();
		ShadowActivity.IntentForResult select = shadowOf(post).getNextStartedActivityForResult();
		ClassSelectActivity picker = pickFirstClass(select.intent);
		// The picker's result code and intent are passed back to the post screen, as the framework
		// would deliver them.
		shadowOf(post).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("一年级1班", text(post.getWindow().getDecorView(), R.id.class_name));
		((EditText) post.findViewById(R.id.description_et)).setText("春游");

		// A last known GPS fix and a geocoder answer are planted so that the post fills in its
		// address from them.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(38.4872);
		fix.setLongitude(106.2309);
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Address place = new Address(Locale.CHINA);
		place.setAddressLine(0, "银川市兴庆区解放街");
		shadowOf(GeoCoder.getPlatformGeocoder()).setFromLocation(Collections.singletonList(place));
		post.findViewById(R.id.rightBtn).performClick();
		waitFor(post::isFinishing);
		// A successful send finishes the post screen with result code 1234.
		assertEquals(1234, shadowOf(post).getResultCode());

		JSONArray stored = SchoolServer.store().table("albums");
		// The new album is the last row of the albums table. Its class id is stored as the number
		// 101, and it holds exactly one picture.
		JSONObject album = stored.getJSONObject(stored.length() - 1);
		assertEquals("春游", album.getString("descrip"));
		assertEquals("银川市兴庆区解放街", album.getString("address"));
		assertEquals(101, album.getInt("classid"));
		assertEquals(1, album.getJSONArray("pics").length());

		// Returning 1234 to the album list makes it reload. The new album then appears as the
		// first of two rows.
		shadowOf(show).receiveResult(toPost.intent, 1234, null);
		waitFor(() -> albums(show).getChildCount() == 2);
		assertEquals("春游", text(albums(show).getChildAt(0), R.id.description));
	}

	@Test
	public void deletingAnAlbumWhoseRowWasReusedRemovesTheTappedAlbum() throws Exception {
		login("13900000001", true);
		// A second album is added through the server API before the screen opens, so the list
		// starts with two rows.
		HttpRequestUtil.postRequest(Globals.DOMAIN + "index.php?r=webInterface/albumsadd", new JSONObject().put("teacherid", "1")
				.put("classid", "101").put("descrip", "春游").put("address", "公园"));
		ActivityController<WonderfulShowActivity> screen = openAlbums();
		ListView lv = albums(screen.get());
		waitFor(() -> lv.getChildCount() == 2);
		View row = lv.getChildAt(1);
		String tapped = text(row, R.id.description);
		// The second row is asked for deletion and confirmed before the request completes.
		row.findViewById(R.id.delete_imgv).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Rebinding the same row view to position 0, as scrolling would, checks that deletion
		// removes the album that was tapped and not the one the reused row now shows.
		lv.getAdapter().getView(0, row, lv); // scrolled: the row now shows the other album
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, lv.getAdapter().getCount());
		// One album remains, and it must not be the one that was tapped.
		assertNotEquals(tapped, text(lv.getAdapter().getView(0, null, lv), R.id.description));
	}

	@Test
	public void recreatedAlbumScreenShowsTheAlbumsAgain() {
		login("13900000001", true);
		ActivityController<WonderfulShowActivity> screen = openAlbums();
		waitFor(() -> albums(screen.get()).getChildCount() == 1);
		// recreate rebuilds the activity, and the new instance must load the albums again by
		// itself.
		screen.recreate(); // as when the phone is turned
		waitFor(() -> albums(screen.get()).getChildCount() == 1);
	}

	/** The class album of class 101, as the main screen opens it. */
	private static ActivityController<WonderfulShowActivity> openAlbums() {
		app().getSharedPreferences("teacherinfo", Context.MODE_PRIVATE).edit().putBoolean("isFirst", true).commit();
		// setup runs the screen through create, start and resume, and the controller is returned
		// so a test can recreate the screen.
		return Robolectric.buildActivity(WonderfulShowActivity.class, new Intent(app(), WonderfulShowActivity.class).putExtra("classid", "101")).setup();
	}

	@Test
	public void aPostNeedsTextClassAndAPicture() throws Exception {
		login("13900000001", true);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.jpg");
		writePicture(picture.getPath());
		// The post form starts with this single picture from the pic extra.
		Intent it = new Intent(app(), WonderfulShowPostActivity.class).putExtra("pic", picture.getPath());
		WonderfulShowPostActivity post = Robolectric.buildActivity(WonderfulShowPostActivity.class, it).setup().get();
		View send = post.findViewById(R.id.rightBtn);
		// The checks run in a fixed order: description first, then class, then picture. Each send
		// stops at the first check that fails.
		send.performClick();
		assertEquals("请输入相册描述", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.description_et)).setText("春游");
		send.performClick();
		assertEquals("请选择班级", ShadowToast.getTextOfLatestToast());

		((View) post.findViewById(R.id.class_name).getParent()).performClick();
		ShadowActivity.IntentForResult select = shadowOf(post).getNextStartedActivityForResult();
		ClassSelectActivity picker = pickFirstClass(select.intent);
		shadowOf(post).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		GridView grid = (GridView) post.findViewById(R.id.add_pic);
		// Position 0 is the picture's cell, and tapping it opens a preview for a result.
		grid.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult preview = shadowOf(post).getNextStartedActivityForResult();
		ImageViewDetail detail = Robolectric.buildActivity(ImageViewDetail.class, preview.intent).setup().get();
		detail.findViewById(R.id.imgs_delete).performClick();
		shadowOf(post).receiveResult(preview.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// Deleting the picture in the preview removes the file from disk. The grid then drops to
		// its one extra cell, so a send now fails the picture check.
		assertFalse(picture.exists());
		assertEquals(1, grid.getAdapter().getCount());
		send.performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
	}

	/** The device's media provider as far as a camera intent needs it: a file it is asked to scan is answered with its URI. */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String arg, Bundle extras) {
			// The camera flow's call to the provider is answered with a file URI for the path
			// passed in arg, under EXTRA_STREAM. The other overrides return empty values.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private static void writePicture(String path) throws Exception {
		// The camera's output folder may not exist yet, so the parent directories are created
		// first.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			// A 64 by 48 bitmap compressed as a quality-90 JPEG gives the screens a file that
			// decodes as a real image.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
