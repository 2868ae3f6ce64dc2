/*
 * Shows a list of timetable entries, each a map of named values. A map holding "class" is drawn as
 * a highlighted row with the school on the left and the class on the right. Any other map shows
 * its "week" and "count" values. A null entry leaves the row's views as they were.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.weijiaxiao.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课程表适配器
 * 
 */
public class SyllabusAdapter extends ArrayAdapter<HashMap<String, Object>>
{
    private ArrayList<HashMap<String, Object>> arrayList;
    private int                                mResource;
    
    private LayoutInflater                     inflater;
    
    public SyllabusAdapter(Context context, int textViewResourceId,
            ArrayList<HashMap<String, Object>> objects)
    {
        super(context, textViewResourceId, objects);
        this.arrayList = objects;
        this.mResource = textViewResourceId;
        inflater = LayoutInflater.from(context);
        
    }
    
    /**
     * Caches the row's two labels and image in the view tag, so the lookup happens once per
     * inflated row.
     */
    class Holder
    {
        TextView  left;
        TextView  right;
        ImageView img;
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        Holder holder = null;
        
        if (view == null)
        {
            view = inflater.inflate(mResource, null);
            holder = new Holder();
            holder.left = (TextView) view.findViewById(R.id.syllabus_item_left);
            holder.right = (TextView) view
                    .findViewById(R.id.syllabus_item_right);
            holder.img = (ImageView) view.findViewById(R.id.imageView1);
            
            view.setTag(holder);
        }
        HashMap<String, Object> hs = arrayList.get(position);
        holder = (Holder) view.getTag();
        if (hs != null)
        {
            // A map with "class" must also hold "school", and other maps must hold "week" and
            // "count", because toString on a missing value throws.
            if (hs.containsKey("class"))
            {
                // The padding is in pixels, while the label size is set in dip and so scales with
                // screen density.
                view.setPadding(10, 10, 10, 10);
                view.setBackgroundResource(R.color.greendan);
                holder.img.setVisibility(View.INVISIBLE);
                holder.left.setText(hs.get("school").toString());
                holder.left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                holder.right.setText(hs.get("class").toString());
                holder.right.setTextColor(Color.BLACK);
            }
            else
            {
                holder.left.setText(hs.get("week").toString());
                holder.right.setText(hs.get("count").toString());
                
            }
            
        }
        
        return view;
    }
    
}
