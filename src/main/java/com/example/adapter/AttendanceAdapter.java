/*
 * Binds Attendance records to list rows that show a student's name, formatted in and out times, a
 * check-in button and an optional selection checkbox. getView reuses inflated rows through a
 * ViewHolder. It writes the current position into the checkbox and button tags, so click listeners
 * created once per inflated row act on whichever record the row shows now. Checkbox states live in
 * the caller-supplied cBoxList map, keyed by position, which the caller can read back. Confirming
 * one check-in hands that student's id, in a one-element list, to the
 * OnPostAttendanceListExcuteListener.
 */
package com.example.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.base.Attendance;
import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AttendanceAdapter extends ArrayAdapter<Attendance> {

    private LayoutInflater inflater = null;
    private List<Attendance> data;
    private int resource;
    private boolean isCheckBoxVisible = false;
    /**
     * Selection state by row position. A position is added as false the first time it is bound,
     * and checkbox clicks flip it. The caller owns the map and passes it in.
     */
    private HashMap<Integer, Boolean> cBoxList;
    private OnPostAttendanceListExcuteListener listExcuteListener;
    private Activity mContext;
    private String teacherId;

    public AttendanceAdapter(Activity context, int resource,
            List<Attendance> objects, HashMap<Integer, Boolean> cBoxList,
            String teacherId, OnPostAttendanceListExcuteListener listExcuteListener) {
        super(context, resource, objects);
        this.mContext = context;
        this.cBoxList = cBoxList;
        this.teacherId = teacherId;
        this.listExcuteListener = listExcuteListener;
        inflater = LayoutInflater.from(context);
        data = objects;
        this.resource = resource;
    }

    public boolean isCheckBoxVisible() {
        return isCheckBoxVisible;
    }

    /**
     * The flag is read only in getView, so a change appears only after the list redraws, for
     * example after notifyDataSetChanged.
     */
    public void setCheckBoxVisible(boolean isCheckBoxVisible) {
        this.isCheckBoxVisible = isCheckBoxVisible;
    }

    class ViewHolder {
        TextView nameTv;
        TextView inTimeTv;
        TextView outTimeTv;
        TextView checkInTv;
        CheckBox checkBox;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null);
            holder.nameTv = (TextView) convertView.findViewById(R.id.student_name);
            holder.inTimeTv = (TextView) convertView.findViewById(R.id.into_school);
            holder.outTimeTv = (TextView) convertView.findViewById(R.id.out_school);
            holder.checkInTv = (TextView) convertView
                    .findViewById(R.id.check_in_tv);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.muti_cbox);
            // Reads the position from the tag set during binding rather than capturing it, because
            // a recycled row keeps this listener while showing other positions. Toggling flips the
            // stored flag and redraws, so the checked state always comes from cBoxList.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    if (cBoxList.get(pos)) {
                        cBoxList.put(pos, false);
                    } else {
                        cBoxList.put(pos, true);
                    }
                    notifyDataSetChanged();
                }
            });
            // Asks for confirmation before checking one student in. Only the 签到 button acts: it
            // passes the student's id as a one-element list to the listener. 取消 just closes the
            // dialog.
            holder.checkInTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    final Attendance clicked = data.get(pos);
                    String message = "给\"" + clicked.getName() + "\"签到吗？";
                    new AlertDialog.Builder(mContext)
                            .setMessage(message)
                            .setNegativeButton("签到",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            List<String> list = new ArrayList<String>();
                                            list.add(clicked.getId());
                                            listExcuteListener.onExcute(list);
                                        }
                                    })
                            .setNeutralButton("取消",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                        }
                                    }).show();
                }

            });

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Attendance attendance = data.get(position);
        holder.nameTv.setText(attendance.getName());
        // Refreshed on every bind so the button's listener resolves the record currently shown.
        holder.checkInTv.setTag(position);
        // An empty in-time means the student is not checked in. Both branches restyle checkInTv
        // because a recycled row keeps the previous row's text, color and background.
        if (TextUtils.isEmpty(attendance.getInTime())) {
            holder.inTimeTv.setText("未签到");
            holder.inTimeTv.setTextColor(Color.RED);
            holder.checkInTv.setText("签到");
            holder.checkInTv.setTextColor(Color.BLACK);
            holder.checkInTv.setBackgroundResource(R.drawable.global_btn_bg_corner);
        } else {
            holder.checkInTv.setText("已签到");
            holder.checkInTv.setTextColor(mContext.getResources().getColor(R.color.global_font_gray));
            holder.checkInTv.setBackgroundResource(R.color.transparent_null);
            String time = "";
            Calendar calendar = Calendar.getInstance();
            long longtime = 0;
            // Times are parsed as decimal seconds. A value that fails to parse leaves longtime at
            // 0, and the finally block then shows 格式错误, as it does for a literal "0".
            try {
                longtime = Long.parseLong(attendance.getInTime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (longtime == 0) {
                    holder.inTimeTv.setText("格式错误");
                    holder.inTimeTv.setTextColor(Color.BLACK);
                } else {
                    // Converts seconds to milliseconds and shows HH:mm in the device's default
                    // time zone; e.g. in a UTC zone "3660" becomes 3660000 ms and reads 01:01.
                    calendar.setTimeInMillis(longtime * 1000);
                    time = String.format("%02d:%02d",
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE));
                    holder.inTimeTv.setText(time);
                    holder.inTimeTv.setTextColor(Color.BLACK);
                }

            }
        }
        // The out time follows the same parsing and display rules as the in time but leaves
        // checkInTv untouched.
        if (TextUtils.isEmpty(attendance.getOutTime())) {
            holder.outTimeTv.setText("未签到");
            holder.outTimeTv.setTextColor(Color.RED);
        } else {
            String time = "";
            Calendar calendar = Calendar.getInstance();
            long longtime = 0;
            try {
                longtime = Long.parseLong(attendance.getOutTime());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (longtime == 0) {
                    holder.outTimeTv.setText("格式错误");
                    holder.outTimeTv.setTextColor(Color.BLACK);
                } else {
                    calendar.setTimeInMillis(longtime * 1000);
                    time = String.format("%02d:%02d",
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE));
                    holder.outTimeTv.setText(time);
                    holder.outTimeTv.setTextColor(Color.BLACK);
                }
            }
        }

        // Positions not yet in the map default to unchecked and are recorded, so the map gains an
        // entry for every row that has been displayed.
        if (cBoxList.containsKey(position)) {
            holder.checkBox.setChecked(cBoxList.get(position));
        } else {
            cBoxList.put(position, false);
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setTag(position);
        // The checkbox appears only in selection mode and only for students without an in time, so
        // only students not yet checked in can be picked.
        if (isCheckBoxVisible) {
            if (TextUtils.isEmpty(attendance.getInTime())) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Callback that receives the ids of students to check in; getView always passes a list holding
     * one id.
     */
    public interface OnPostAttendanceListExcuteListener {
        /**
         * 执行操作
         */
        void onExcute(List<String> idList);
    }
}
