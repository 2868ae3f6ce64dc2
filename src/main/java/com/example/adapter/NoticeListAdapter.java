/*
 * Shows notices in a list, filling a recycled row with each notice's title, content, class, sender
 * and creation time. The first row also shows a "new" marker. An attachment icon appears when the
 * notice's thumb field parses as a non-empty JSON array.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.base.Notice;
import com.example.weijiaxiao.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NoticeListAdapter extends ArrayAdapter<Notice>
{
    /**
     * The list given to the constructor; getView reads rows from it by position.
     */
    private ArrayList<Notice> noticelist;

    /**
     * Row layout to inflate; it must contain every view id looked up in getView.
     */
    private int               mResources;

    private LayoutInflater    inflater;

    public NoticeListAdapter(Context context, int textViewResourceId,
            ArrayList<Notice> arrayList)
    {
        super(context, textViewResourceId, arrayList);
        this.noticelist = arrayList;
        this.mResources = textViewResourceId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Caches the row's views in the row's tag so findViewById runs only when a row is first
     * inflated.
     */
    class Holder
    {
        public TextView  tile;
        public TextView  txtcontent;
        public TextView  txtclass;
        public TextView  txtsender;
        public TextView  txtTu;
        public TextView  txtCreateTime;
        public TextView  textNewTips;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (convertView == null)
        {
            holder = new Holder();
            convertView = inflater.inflate(mResources, null);

            holder.tile = (TextView) convertView
                    .findViewById(R.id.notice_title);
            holder.txtcontent = (TextView) convertView
                    .findViewById(R.id.notice_content);
            holder.txtclass = (TextView) convertView
                    .findViewById(R.id.notice_class);
            holder.txtsender = (TextView) convertView
                    .findViewById(R.id.notice_sender);
            holder.textNewTips = (TextView) convertView
                    .findViewById(R.id.new_tips);
            holder.txtTu = (TextView) convertView
                    .findViewById(R.id.notice_icon_img);
            holder.txtCreateTime = (TextView) convertView
                    .findViewById(R.id.notice_create_time_tv);

            convertView.setTag(holder);
        }
        holder = (Holder) convertView.getTag();
        // Both branches are needed, because a recycled view that last showed row 0 would otherwise
        // keep its marker. INVISIBLE still reserves the marker's space in the layout.
        if (position == 0)
        {
            holder.textNewTips.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.textNewTips.setVisibility(View.INVISIBLE);
        }
        try
        {
            // The thumb string is parsed as a JSON array: an empty array "[]" hides the icon, and
            // one or more entries show it.
            JSONArray jsonArray = new JSONArray(noticelist.get(position)
                    .getThumb());
            if (jsonArray.length() > 0)
            {
                holder.txtTu.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.txtTu.setVisibility(View.INVISIBLE);
            }
        }
        catch (JSONException e)
        {
            // A thumb that does not parse has no attachments to show.
            e.printStackTrace();
            holder.txtTu.setVisibility(View.INVISIBLE);
        }

        // Each text is reset on every bind, so a recycled row never shows the previous notice's
        // values.
        holder.tile.setText(noticelist.get(position).getTitle());
        holder.txtcontent.setText(noticelist.get(position).getContent());
        holder.txtclass.setText(noticelist.get(position).getClazz());
        holder.txtsender.setText(noticelist.get(position).getSenduser());
        holder.txtCreateTime.setText(noticelist.get(position).getCreate());
        return convertView;
    }

}
