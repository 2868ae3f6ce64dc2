package com.example.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import com.example.ServerTestBase;
import com.example.weijiaxiao.ClassSelectActivity;
import com.example.weijiaxiao.LoginActivity;
import com.example.weijiaxiao.R;

import schoolserver.SchoolServer;

/** Logs in through LoginActivity and follows the screens the app starts; each test starts from the seed data. */
public abstract class SchoolTestBase extends ServerTestBase {

	@Before
	public void freshServer() throws Exception {
		SchoolServer.stop();
		SchoolServer.start();
	}

	/** Logs in as a user does (protocol agreed; 139… numbers as teachers) and starts the main screen the login opens. */
	protected static Activity login(String mobile) {
		typeLogin(mobile, "123456", mobile.startsWith("139"));
		return follow(null);
	}

	/** Waits for the next started screen (of the given class, when not null) and starts it. */
	protected static <T extends Activity> T follow(Class<T> expected) {
		Intent[] next = new Intent[1];
		waitFor(() -> next[0] != null || (next[0] = nextStarted()) != null);
		if (expected != null) {
			assertEquals(expected.getName(), next[0].getComponent().getClassName());
		}
		return start(next[0]);
	}

	/** All the texts shown under a view, each followed by "|". */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		find(v, t -> {
			if (t instanceof TextView) {
				sb.append(((TextView) t).getText()).append('|');
			}
			return false;
		});
		return sb.toString();
	}

	/** The first visible view under root that the test accepts, or null. */
	protected static View find(View root, Predicate<View> test) {
		if (root.getVisibility() == View.VISIBLE && test.test(root)) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = find(((ViewGroup) root).getChildAt(i), test);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected static View byText(View root, String text) {
		return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
	}

	/** Picks a class in ClassSelectActivity as a user does: opens the grades and taps the class. */
	protected static void pickClass(ClassSelectActivity picker, String name) {
		ExpandableListView lv = (ExpandableListView) picker.findViewById(R.id.expand_lv);
		for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
			lv.expandGroup(i);
		}
		settle();
		View row = byText(lv, name);
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
	}

	/** Hands a finished picker's result back to the screen that started it. */
	protected static void returnResult(Activity caller, Intent asked, Activity picker) {
		assertTrue(picker.isFinishing());
		shadowOf(caller).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		settle();
	}

	/** Clicks a button of the latest alert dialog. */
	protected static void clickDialog(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		settle();
	}

	/** Lays out the list's rows and taps the row at position. */
	protected static void tapRow(ListView list, int position) {
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		settle();
	}

	/** The list row (as shown) that holds the given text. */
	protected static View rowWith(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row with " + text + " in " + texts(list));
	}
}
