/*
 * Lists students with a name, sex, portrait and selection checkbox. Portraits load through the
 * shared ImageLoader. Checkbox states are read from a caller-supplied map of row position to
 * checked flag, which getView seeds with false for rows it has not seen. No listener is set on the
 * checkbox here.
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

import com.example.base.Student;
import com.example.weijiaxiao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class StudentListAdapter extends ArrayAdapter<Student>
{
    private List<Student>     list;
    private LayoutInflater    inflater;
    private int               mResource;
    /**
     * Shared with the caller, which keeps it. Entries are keyed by position, so they stay with a
     * position rather than with a student.
     */
    private HashMap<Integer, Boolean> hs;
    private DisplayImageOptions options;
    public StudentListAdapter(Context context, int textViewResourceId,
            List<Student> objects,HashMap<Integer, Boolean> hs)
    {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        mResource = textViewResourceId;
        list = objects;
        this.hs = hs;

        // One options object serves every row. The portrait drawable is shown while loading, for
        // an empty URI and on failure, with memory and disk caching and 16-bit RGB_565 bitmaps.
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
        TextView  sex;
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
            holder.sex = (TextView) convertView
                    .findViewById(R.id.student_list_sex);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.student_list_portrait);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.student_list_checkbox);
            convertView.setTag(holder);
        }
        holder = (Holder) convertView.getTag();
        Student s = list.get(position);
        holder.name.setText(s.getName());
        // A sex code of "0" shows 男, and any other value shows 女. getSex must not return null, or
        // the equals call throws.
        holder.sex.setText("性别："+(s.getSex().equals("0") ? "男" : "女"));
        ImageLoader.getInstance().displayImage(s.getPortrait(),
                holder.portrait, options);
        // Example: on the first bind of row 3 the map has no key 3, so 3 is mapped to false and
        // the box is cleared. Later binds reuse the stored flag.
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
