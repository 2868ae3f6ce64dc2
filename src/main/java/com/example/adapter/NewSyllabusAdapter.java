/*
 * Builds a timetable list in which each row is a grid with one column per day. Row 0 holds the
 * weekday names, rows 1 to 4 hold the first four lessons, row 5 is an afternoon separator, and
 * later rows hold the remaining lessons shifted by one. The lesson rows draw on the map of lesson
 * number to per-day entries. Every row inflates the same header layout and toggles its grid, label
 * and separator, so any recycled view fits any row. Each lesson row gets a fresh
 * SyllabusGridViewAdapter over that lesson's list.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.view.MeasuredGridView;
import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSyllabusAdapter extends BaseAdapter
{
    /**
     * Keyed by lesson number starting at 1; each list feeds the grid of that lesson's row.
     */
    private HashMap<Integer, List<String>> hs = new HashMap<Integer, List<String>>();
    private LayoutInflater                 inflater;
    /**
     * The header reads this array from index 0, so an mMaxWeekCount above 7 would run past its
     * end.
     */
    private String[]                       weeks   = new String[]
                                                   {
            "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"
                                                   };
    /**
     * Index 0 is blank so that a lesson number indexes its own label directly; the ten labels cap
     * the lesson rows at position 11.
     */
    private String[]                       lessons = new String[]
                                                   {
            "", "第一节", "第二节", "第三节", "第四节", "第五节", "第六节", "第七节", "第八节", "第九节", "第十节"
                                                   };
    /**
     * Sets both the column count of every grid and how many weekday names the header row shows.
     */
    private int                            mMaxWeekCount;
    private Context                        mContext;
    
    public NewSyllabusAdapter(Context context,
            HashMap<Integer, List<String>> hs, int maxWeekCount)
    {
        inflater = LayoutInflater.from(context);
        this.hs = hs;
        this.mMaxWeekCount = maxWeekCount;
        this.mContext = context;
    }
    
    @Override
    public int getCount()
    {
        // Example: 8 lessons give 8 + 2 = 10 rows (header, four morning lessons, separator, four
        // afternoon lessons). 4 lessons give 4 + 1 = 5 rows with no separator, because the
        // separator only comes after the fourth lesson.
        int count = 0;
        if (hs.size() > 4)
        {
            count = hs.size() + 2;
        }
        else
        {
            count = hs.size() + 1;
        }
        return count;
    }
    
    @Override
    public Object getItem(int position)
    {
        return hs.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    class Holder
    {
        TextView        textView;
        MeasuredGridView gridView;
        TextView        textViewPm;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (position == 0)
        {
            // All branches inflate the same layout and set the same kind of tag, so a view
            // recycled from another branch already holds a usable Holder.
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.syllabus_header, null);
                holder.gridView = (MeasuredGridView) convertView
                        .findViewById(R.id.syllabus_gv);
                holder.gridView.setNumColumns(mMaxWeekCount);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.syllabus_tv);
                holder.textViewPm = (TextView) convertView
                        .findViewById(R.id.syllabus_pm);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            // Visibility is reset on every bind because a recycled view may come from the
            // separator row, which hides the grid and label.
            holder.gridView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textViewPm.setVisibility(View.GONE);
            holder.textView.setText("日期");
            // Takes the first mMaxWeekCount day names, starting from Monday.
            List<String> strings = new ArrayList<String>();
            for (int i = 0; i < mMaxWeekCount; i++)
            {
                strings.add(weeks[i]);
            }
            
            SyllabusGridViewAdapter adapter = new SyllabusGridViewAdapter(
                    mContext, R.layout.syllabus_week_tv,
                    strings);
            holder.gridView.setAdapter(adapter);
        }
        else if (position < 5)
        {
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.syllabus_header, null);
                holder.gridView = (MeasuredGridView) convertView
                        .findViewById(R.id.syllabus_gv);
                holder.gridView.setNumColumns(mMaxWeekCount);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.syllabus_tv);
                holder.textViewPm = (TextView) convertView
                        .findViewById(R.id.syllabus_pm);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            holder.gridView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textViewPm.setVisibility(View.GONE);
            // Positions 1 to 4 equal lesson numbers, so both the label and the map key use the
            // position unchanged.
            holder.textView.setText(lessons[position]);
            SyllabusGridViewAdapter adapter = new SyllabusGridViewAdapter(
                    mContext, R.layout.syllabus_course_tv,
                    hs.get(position));
            holder.gridView.setAdapter(adapter);
        }
        else if (position == 5)
        {
            // 第五行只显示下午分隔栏，之后的课程行下标需减一
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.syllabus_header, null);
                holder.gridView = (MeasuredGridView) convertView
                        .findViewById(R.id.syllabus_gv);
                holder.gridView.setNumColumns(mMaxWeekCount);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.syllabus_tv);
                holder.textViewPm = (TextView) convertView
                        .findViewById(R.id.syllabus_pm);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            // Only the afternoon marker stays visible; this row binds no lesson data.
            holder.gridView.setVisibility(View.GONE);
            holder.textView.setVisibility(View.GONE);
            holder.textViewPm.setVisibility(View.VISIBLE);
            holder.textView.setText(lessons[position]);
        }
        else if (position < 12)
        {
            if (convertView == null)
            {
                holder = new Holder();
                convertView = inflater
                        .inflate(R.layout.syllabus_header, null);
                holder.textView = (TextView) convertView
                        .findViewById(R.id.syllabus_tv);
                holder.gridView = (MeasuredGridView) convertView
                        .findViewById(R.id.syllabus_gv);
                holder.gridView.setNumColumns(mMaxWeekCount);
                holder.textViewPm = (TextView) convertView
                        .findViewById(R.id.syllabus_pm);
                convertView.setTag(holder);
            }
            holder = (Holder) convertView.getTag();
            holder.gridView.setVisibility(View.VISIBLE);
            holder.textView.setVisibility(View.VISIBLE);
            holder.textViewPm.setVisibility(View.GONE);
            // Example: position 6 shows lessons[5] and hs.get(5), the fifth lesson, because row 5
            // is taken by the separator. Position 11 reaches the last label, lessons[10].
            holder.textView.setText(lessons[position - 1]);
            SyllabusGridViewAdapter adapter = new SyllabusGridViewAdapter(
                    mContext, R.layout.syllabus_course_tv,
                    hs.get(position - 1));
            holder.gridView.setAdapter(adapter);
        }
        // Positions above 11 (more than the ten lessons that have labels) match no branch, so
        // convertView is returned without binding.
        return convertView;
    }
}
