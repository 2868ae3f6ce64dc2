/*
 * Binds Homework items to card rows that show title, content, creation time, class, a 发布人 line and
 * an image. Images are displayed by Universal Image Loader using one DisplayImageOptions built in
 * the constructor and shared by all rows. Rows are reused through a ViewHolder kept in the view's
 * tag. Each bind also sets the image's corners and scale type and alternates the row background by
 * position.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.base.Homework;
import com.example.view.SelectableRoundedImageView;
import com.example.weijiaxiao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class HomeworkListAdapter extends ArrayAdapter<Homework> {

    private DisplayImageOptions options;
    private LayoutInflater inflater = null;
    private int resource;
    private ArrayList<Homework> homeworklist = new ArrayList<Homework>();// 作业列表

    class ViewHolder {
        SelectableRoundedImageView image;// 展示图片
        TextView txtTitle;// 标题
        TextView txtcontent;// 内容
        TextView txtclass;// 班级
        TextView txtsenduser;// 发布人
        TextView txtcreatetime;// 创建时间
        LinearLayout itemContainer;
    }

    public HomeworkListAdapter(Context context, int textViewResourceId,
            ArrayList<Homework> homeworks) {
        super(context, textViewResourceId, homeworks);
        // 初始化数据
        homeworklist = homeworks;
        resource = textViewResourceId;
        inflater = LayoutInflater.from(context);
        // Built once so every displayImage call shares it. A placeholder shows while loading and
        // for an empty URI, and ic_error shows on failure. Images are cached in memory and on
        // disk, EXIF orientation is honoured, and RGB_565 uses two bytes per pixel instead of
        // ARGB_8888's four.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholderimage)
                .showImageForEmptyUri(R.drawable.placeholderimage)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Homework iHomework = homeworklist.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(resource, null);
            holder.txtTitle = (TextView) convertView
                    .findViewById(R.id.homeworklist_title);
            holder.txtcontent = (TextView) convertView
                    .findViewById(R.id.homeworklist_content);
            holder.txtcreatetime = (TextView) convertView
                    .findViewById(R.id.homeworklist_create);
            holder.txtclass = (TextView) convertView
                    .findViewById(R.id.homeworklist_class);
            holder.txtsenduser = (TextView) convertView
                    .findViewById(R.id.homeworklist_senduser);
            holder.image = (SelectableRoundedImageView) convertView
                    .findViewById(R.id.show_image);
            holder.itemContainer = (LinearLayout) convertView
                    .findViewById(R.id.homework_list_item_container);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();
        holder.txtTitle.setText(iHomework.getTitle());
        holder.txtcontent.setText(iHomework.getContent());
        holder.txtcreatetime.setText(iHomework.getCreate());
        holder.txtclass.setText(iHomework.getClazz());
        holder.txtsenduser.setText("发布人：" + iHomework.getSenduser());
        // Corner radii and scale type are applied on every bind, not only at inflation, so each
        // row gets them whichever view it reuses.
        holder.image.setCornerRadiiDP(10, 0, 10, 0);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only an exactly empty URL uses the bundled default image. Any other value goes to the
        // image loader, which shows its placeholder while loading and ic_error if loading fails.
        if ("".equals(iHomework.getUrl())) {
            holder.image.setImageResource(R.drawable.default_homework);
        } else {
            ImageLoader.getInstance().displayImage(iHomework.getUrl(),
                    holder.image, options);
        }
        // Both branches set a background so a recycled row matches its new parity; here even
        // positions use the _even drawable.
        if (position % 2 == 0) {
            holder.itemContainer
                    .setBackgroundResource(R.drawable.list_item_homework_corner_bg_even);
        } else {
            holder.itemContainer
                    .setBackgroundResource(R.drawable.list_item_homework_corner_bg_odd);
        }
        return convertView;
    }

}
