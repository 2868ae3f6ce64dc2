/*
 * Downloads a timetable as a JSON array of course entries and lays it out as a grid in the
 * caller's map. The map is keyed by lesson number, and each value lists one cell per week in week
 * order. doInBackground first groups entries by lesson and week in hs while tracking the largest
 * lesson and week seen. It then walks lessons 1..maxLesson and weeks 1..maxWeek to fill sortedHs,
 * padding gaps with a single space. onPostExecute tells the listener GET_SYLLABUS on success or
 * shows a toast otherwise; no dialog is shown. getMaxWeek and getMaxLesson give the grid size once
 * the task has run.
 */
package com.example.mytasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.example.interfaces.OnTaskCompletedListener;
import com.example.util.Globals;
import com.example.util.HttpRequestUtil;
import com.example.util.UtilsToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSyllabusTask extends AsyncTask<String, View, Boolean> {

    private static final String COURSE = "course";
    private static final String WEEK = "week";
    private static final String LESSON = "lesson";
    private static final String SCHOOL = "school";
    private static final String CLAZZ = "class";


    /**
     * Intermediate map of lesson to (week to course); a later entry for the same lesson and week
     * overwrites the earlier one.
     */
    private HashMap<Integer, HashMap<Integer, String>> hs = new HashMap<>();
    /**
     * Caller-owned output, filled in place.
     */
    private HashMap<Integer, List<String>> sortedHs;
    private OnTaskCompletedListener listener;
    private Context mContext;
    private int maxWeek;
    private int maxLesson;
    public GetSyllabusTask(HashMap<Integer, List<String>> sortedHs, OnTaskCompletedListener listener, Context context)
    {
        this.sortedHs = sortedHs;
        this.listener = listener;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String content = HttpRequestUtil.getRequest(params[0]);
        if (TextUtils.isEmpty(content)) {
            return false;
        } else {
            try {
                int maxW = 0;
                int maxL = 0;
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // The class and school keys must be present or the whole reply fails, although
                    // their values are not stored.
                    String clazz = jsonObject.getString(CLAZZ);
                    String school = jsonObject.getString(SCHOOL);
                    int lesson = jsonObject.getInt(LESSON);
                    int week = jsonObject.getInt(WEEK);
                    String course = jsonObject.getString(COURSE);

                    if (week > maxW) {
                        maxW = week;
                    }

                    if (lesson > maxL) {
                        maxL = lesson;
                    }

                    if (hs.containsKey(lesson)) {
                        hs.get(lesson).put(week, course);
                    } else {
                        HashMap<Integer, String> hs2 = new HashMap<>();
                        hs2.put(week, course);
                        hs.put(lesson, hs2);
                    }
                }
                setMaxWeek(maxW);
                setMaxLesson(maxL);

                // Rows and columns start at 1, so entries with lesson or week 0 or below reach hs
                // but never the grid. Example: entries (lesson 1, week 2, Math) and (lesson 2,
                // week 1, Art) give maxL 2 and maxW 2. sortedHs becomes {1: [space, Math], 2:
                // [Art, space]}.
                for (int i = 1; i <= maxL; i++) {
                    for (int j = 1; j <= maxW; j++) {

                        // If the caller's map already holds a row for this lesson, cells are
                        // appended to it rather than replacing it, so a reused map grows on each
                        // run.
                        if (sortedHs.containsKey(i)) {
                            if (hs.containsKey(i) && hs.get(i).containsKey(j)) {
                                sortedHs.get(i).add(hs.get(i).get(j));
                            } else {
                                sortedHs.get(i).add(" ");
                            }
                        } else {
                            List<String> list = new ArrayList<>();
                            if (hs.containsKey(i) && hs.get(i).containsKey(j)) {
                                list.add(hs.get(i).get(j));
                            } else {
                                list.add(" ");
                            }
                            sortedHs.put(i, list);
                        }
                    }

                }

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            listener.onTaskCompleted(Globals.TaskCompeleteAction.GET_SYLLABUS, "");
        } else {
            UtilsToast.showShortToast(mContext,"获取成绩失败");
        }
    }

    public int getMaxWeek() {
        return maxWeek;
    }

    public void setMaxWeek(int maxWeek) {
        this.maxWeek = maxWeek;
    }

    public int getMaxLesson() {
        return maxLesson;
    }

    public void setMaxLesson(int maxLesson) {
        this.maxLesson = maxLesson;
    }
}
