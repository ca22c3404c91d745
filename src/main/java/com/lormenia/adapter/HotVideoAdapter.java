/*
 * Feeds an adapter view with hot video entries, each row showing a thumbnail and a title, and
 * tapping a row opens VideoDetailsActivity for that entry. The list starts as null and is replaced
 * whole through setList, which also asks the view to redraw; getCount treats a null list as empty.
 * Rows are recycled, with their child views cached in a ViewHolder kept as the row's tag.
 */
package com.lormenia.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormenia.R;
import com.lormenia.activity.VideoDetailsActivity;
import com.lormenia.net.bean.HotVideoModule;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotVideoAdapter extends BaseAdapter{
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    private List<HotVideoModule> list;
    private int screenWidth;
    public HotVideoAdapter(Context context, int width) {
        this.context = context;
        screenWidth = width;
    }

    public List<HotVideoModule> getList() {
        return list;
    }

    public void setList(List<HotVideoModule> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no list yet, zero rows are reported, so getView and getItem are not reached for a
        // null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the view lookups happen only for a new row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_hot_video, null);
            holder.hotVideoBtn = (RelativeLayout) convertView.findViewById(R.id.hot_video_rl);
            holder.draweeView = (SimpleDraweeView) convertView.findViewById(R.id.detail_hotvideo_img);
            holder.title = (TextView) convertView.findViewById(R.id.detail_hotvideo_title);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HotVideoModule hotVideoModule = list.get(position);
        // The listener is set again on every bind, so a recycled row opens the entry it now shows
        // rather than the one it first showed.
        holder.hotVideoBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("DuanZiID", hotVideoModule.getDuanZiID());
                bundle.putInt("Type", 2);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }

        });
        RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams) holder.draweeView.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // Height is half the given width minus 80 pixels; a width of 1080 gives 460.
        layoutParams.height = screenWidth / 2  - 80;
        holder.draweeView.setLayoutParams(layoutParams);
        imageLoader.displayImage(hotVideoModule.getImageURL().trim(), holder.draweeView);
        holder.title.setText(hotVideoModule.getTitle());
        return convertView;
    }

    private class ViewHolder{
        RelativeLayout hotVideoBtn;
        SimpleDraweeView draweeView;
        TextView title;
    }

}
