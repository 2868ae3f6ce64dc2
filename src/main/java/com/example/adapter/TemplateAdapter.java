/*
 * Lists template entries from maps whose "type" value picks the style. "title" rows show the
 * "title" value large on one background; all other rows show the "content" value smaller on
 * another background. Rows always inflate template_item, whatever layout ids are passed to the
 * constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.weijiaxiao.R;

import java.util.HashMap;
import java.util.List;

public class TemplateAdapter extends ArrayAdapter<HashMap<String, String>>
{
    private List<HashMap<String, String>> list;
    private LayoutInflater inflater = null;
    
    public TemplateAdapter(Context context,
            int resource,
            int textViewResourceId,
            List<HashMap<String, String>> objects)
    {
        // The resource ids only reach the superclass; getView below is overridden and inflates its
        // own layout.
        super(context, resource, textViewResourceId, objects);
        this.list = objects;
        inflater = LayoutInflater.from(context);
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HashMap<String, String> hashMap = list.get(position);
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.template_item, null);
            holder.textView = (TextView)convertView.findViewById(R.id.template_item);
            convertView.setTag(holder);
        }
        
        holder = (ViewHolder) convertView.getTag();
        // Every map needs a "type" key, since equals is called on its value. Text, background and
        // size are all set in both branches, so a recycled row fully switches style.
        if (hashMap.get("type").equals("title"))
        {
            holder.textView.setText(hashMap.get("title"));
            holder.textView.setBackgroundResource(R.color.greendan);
            // setTextSize with a single number is in scaled pixels: 20sp for titles versus 16sp
            // for content.
            holder.textView.setTextSize(20);
        }
        else
        {
            holder.textView.setText(hashMap.get("content"));
            holder.textView.setBackgroundResource(R.color.graybg);
            holder.textView.setTextSize(16);
        }
        
        return convertView;
    }
    
    class ViewHolder{
        TextView textView;
    }
    
}
