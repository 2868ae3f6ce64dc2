/*
 * Tests three UtilStatic helpers under Robolectric: a JSON round trip of student maps, a stable
 * sort of JSON objects by a numeric string key, and reading query parameters from a URL. The
 * private builders turn short strings into the maps and JSON arrays these helpers take, and read
 * the ids back so that order can be compared.
 */
package com.example.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilStaticTest {

	@Test
	public void studentInfoRoundTripGivesEqualMutableMaps() {
		List<Map<String, String>> students = new ArrayList<Map<String, String>>();
		students.add(student("11", "860000000000001", "一年级 1班"));
		// The second student has an empty imei, so the round trip must keep empty values as well.
		students.add(student("12", "", "小班 2班"));

		String json = UtilStatic.convertHashListToJsonStudenInfoList(students);
		List<Map<String, String>> back = UtilStatic.convertStudenInfoListToHashList(json);

		// List equality compares the maps' contents in order, so the conversion must keep both the
		// order and every key.
		assertEquals(students, back);
		// This put must not throw, so the returned maps have to be mutable as well as equal.
		back.get(1).put("imei", "860000000000002");
		assertEquals("860000000000002", back.get(1).get("imei"));
	}

	@Test
	public void integerBubbleSortOrdersByTheKeyAsNumbers() throws Exception {
		// Compared as strings, "10" would sort before "2". This order shows the key is compared as
		// a number.
		assertEquals(Arrays.asList("a", "b", "c"), ids(UtilStatic.IntegerBubbleSort(days("a:1", "b:2", "c:10"), "weekday")));
		assertEquals(Arrays.asList("c", "b", "a"), ids(UtilStatic.IntegerBubbleSort(days("a:10", "b:2", "c:1"), "weekday")));
		// equal days keep their order
		assertEquals(Arrays.asList("b", "a", "d", "c"), ids(UtilStatic.IntegerBubbleSort(days("a:3", "b:1", "c:5", "d:3"), "weekday")));
	}

	@Test
	public void getParamersFromUrlReadsTheQuery() {
		// Only the part after '?' is split, on '&' and then '='. The value keeps its slash, so "r"
		// maps to "webInterface/talk".
		HashMap<String, String> params = UtilStatic.getParamersFromUrl("http://school.example/index.php?r=webInterface/talk&type=share&id=7");
		assertEquals(3, params.size());
		assertEquals("webInterface/talk", params.get("r"));
		assertEquals("share", params.get("type"));
		assertEquals("7", params.get("id"));
		// A URL with no query gives an empty map rather than null.
		assertTrue(UtilStatic.getParamersFromUrl("http://school.example/talk.html").isEmpty());
	}

	private static Map<String, String> student(String id, String imei, String classname) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", id);
		map.put("imei", imei);
		map.put("classname", classname);
		// Each student also carries the same update-time field, so the round trip covers a fourth
		// key.
		map.put("last_homework_update_time", "2015-09-01 08:00:00");
		return map;
	}

	/**
	 * Each argument is "id:weekday", for example "c:10". The weekday is stored as a string, so the
	 * sort has to parse it.
	 */
	private static JSONArray days(String... idAndDay) throws Exception {
		JSONArray array = new JSONArray();
		for (String s : idAndDay) {
			String[] parts = s.split(":");
			array.put(new JSONObject().put("id", parts[0]).put("weekday", parts[1]));
		}
		return array;
	}

	/**
	 * Reads the ids back in array order, which is how the sort's result is compared.
	 */
	private static List<String> ids(JSONArray array) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			ids.add(array.getJSONObject(i).getString("id"));
		}
		return ids;
	}
}
