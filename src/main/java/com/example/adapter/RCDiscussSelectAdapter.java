/*
 * Lists friends with a name, a portrait and a checkbox for picking them. Portraits load through
 * the shared ImageLoader with a placeholder. The checkbox state comes from a map of row position
 * to checked flag that the caller supplies and keeps. getView only reads that map, adding false
 * for rows not yet in it, and sets no listener on the checkbox.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.Friend;
import com.example.weijiaxiao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class RCDiscussSelectAdapter extends ArrayAdapter<Friend>
{
    private ArrayList<Friend> list;
    private LayoutInflater    inflater;
    private int               mResource;
    /**
     * Owned by the caller and shared with it. Keys are row positions, not friends, so a changed
     * list order leaves the checks on the same positions.
     */
    private HashMap<Integer, Boolean> hs;
    private DisplayImageOptions options;
    public RCDiscussSelectAdapter(Context context, int textViewResourceId,
            ArrayList<Friend> objects,HashMap<Integer, Boolean> hs)
    {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        mResource = textViewResourceId;
        list = objects;
        this.hs = hs;

        // The portrait drawable stands in while loading, for an empty URI and on failure. Images
        // are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.portrait)
                .showImageForEmptyUri(R.drawable.portrait)
                .showImageOnFail(R.drawable.portrait).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
    class Holder
    {
        TextView  name;
        ImageView portrait;
        CheckBox  checkBox;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder = null;
        if (convertView == null)
        {
            holder = new Holder();
            convertView = inflater.inflate(mResource, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.student_list_name);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.student_list_portrait);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.select_list_checkbox);
            convertView.setTag(holder);
        }
        holder = (Holder) convertView.getTag();
        Friend s = list.get(position);
        holder.name.setText(s.getfName());
        ImageLoader.getInstance().displayImage(s.getPortrait(),
        		holder.portrait, options);
        // The checkbox is set on every bind, since a recycled row keeps the state of the row it
        // last showed.
        if (hs.containsKey(position))
        {
            holder.checkBox.setChecked(hs.get(position));
        }
        else
        {
            hs.put(position, false);
            holder.checkBox.setChecked(false);
        }
        return convertView;
    }
}
