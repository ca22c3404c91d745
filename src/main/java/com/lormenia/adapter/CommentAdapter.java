/*
 * Binds a list of CommentModule items to item_comment rows of a list view. setList replaces the
 * list and refreshes; a null list shows no rows. getView reuses recycled rows through a ViewHolder
 * kept in the row's tag, and avatars load through Universal-Image-Loader with one options set
 * built in the constructor.
 */
package com.lormenia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormenia.R;
import com.lormenia.net.bean.CommentModule;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 热门评论: one row per CommentModule with avatar, name, content and likes.
 */
public class CommentAdapter extends BaseAdapter {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context context;
    private List<CommentModule> list;

    public CommentAdapter(Context context) {
        this.context = context;
        // Shared by every row: the default avatar shows while loading, for a null or empty URL and
        // on failure; bitmaps get rounded corners of radius 90 and are cached in memory and on
        // disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_default_avatar)
                .showImageForEmptyUri(R.drawable.img_default_avatar)
                .showImageOnFail(R.drawable.img_default_avatar)
                .displayer(new RoundedBitmapDisplayer(90))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
    }

    public void setList(List<CommentModule> list) {
        // The list is kept by reference; later changes to it need another setList or
        // notifyDataSetChanged to appear.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so layout params on the row's root in XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_comment, null);
            holder.userAvatar = (ImageView) convertView.findViewById(R.id.comment_user_avatar);
            holder.userName = (TextView) convertView.findViewById(R.id.comment_user_name);
            holder.content = (TextView) convertView.findViewById(R.id.comment_text);
            holder.likeCount = (TextView) convertView.findViewById(R.id.comment_like_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentModule commentModule = list.get(position);
        String avatar = commentModule.getUserAvatar();
        // The URL is trimmed before loading; a null avatar stays null and shows the default image.
        imageLoader.displayImage(avatar == null ? null : avatar.trim(), holder.userAvatar, options);
        holder.userName.setText(commentModule.getUserName());
        holder.content.setText(commentModule.getContent());
        // Turned into text first, since an int passed straight to setText would be taken as a
        // string resource id.
        holder.likeCount.setText(String.valueOf(commentModule.getCommentCount()));
        return convertView;
    }

    private class ViewHolder {
        ImageView userAvatar;
        TextView userName;
        TextView content;
        TextView likeCount;
    }
}
