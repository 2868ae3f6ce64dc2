/*
 * Binds each Friend of a list to one row made from the layout passed to the constructor, which
 * must hold a TextView chat_friend_name and an ImageView chat_friend_portrait. The two views are
 * looked up once, when a row is first inflated, and kept in a Holder set as the row's tag. Each
 * bind sets the name and has the shared ImageLoader singleton load the portrait URL into the row,
 * using display options built once in the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.base.Friend;
import com.example.weijiaxiao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Friends of one chat group, each row with the friend's portrait and name.
 */
public class ChatFriendsAdapter extends ArrayAdapter<Friend>
{
    /**
     * The list handed to super, so position in getView indexes the same items the base adapter
     * counts.
     */
    private ArrayList<Friend> list;
    private LayoutInflater    inflater;
    /**
     * Used as the row layout to inflate, not as a TextView id.
     */
    private int               mResource;
    /**
     * Built once and shared by every row.
     */
    private DisplayImageOptions options;

    public ChatFriendsAdapter(Context context, int textViewResourceId,
            ArrayList<Friend> objects)
    {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        mResource = textViewResourceId;
        list = objects;
        // The default portrait is shown while loading, for an empty URI and on failure.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.portrait)
                .showImageForEmptyUri(R.drawable.portrait)
                .showImageOnFail(R.drawable.portrait).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Caches the row's views so findViewById runs only when a row is first inflated.
     */
    class Holder
    {
        TextView  name;
        ImageView portrait;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Holder holder;
        // Null means there is no recycled row to reuse; a recycled row already carries its Holder.
        if (convertView == null)
        {
            holder = new Holder();
            convertView = inflater.inflate(mResource, null);
            holder.name = (TextView) convertView
                    .findViewById(R.id.chat_friend_name);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.chat_friend_portrait);
            convertView.setTag(holder);
        }
        // Reading the tag here covers both a new row and a recycled one.
        holder = (Holder) convertView.getTag();
        Friend friend = list.get(position);
        holder.name.setText(friend.getfName());
        // Runs on every bind, including recycled rows, so the image from the row's previous friend
        // is always replaced.
        ImageLoader.getInstance().displayImage(friend.getPortrait(),
                holder.portrait, options);
        return convertView;
    }
}
