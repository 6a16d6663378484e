/*
 * Binds notification entries (HomeInformBean.Data) to rows with an inflate-once ViewHolder. Each
 * row shows the creation time, the message title and a bracketed type tag. The tag's text comes
 * from the type field and its colour from messageState.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.HomeInformBean;

import java.util.ArrayList;

/**
 * 首页消息通知---listview适配器
 */

public class HomeInformAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, so the caller must call notifyDataSetChanged after changing it.
     */
    private ArrayList<HomeInformBean.Data> mList;

    public HomeInformAdapter(Context context, ArrayList<HomeInformBean.Data> list) {
        this.mContext = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_inform, null);
            holder = new ViewHolder();
            // The view with the "title" id holds the type tag, and the "content" view holds the
            // message title.
            holder.tv_hi_type = (TextView) convertView.findViewById(R.id.tv_item_inform_title);
            holder.tv_hi_title = (TextView) convertView.findViewById(R.id.tv_item_inform_content);
            holder.tv_hi_time = (TextView) convertView.findViewById(R.id.tv_item_inform_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HomeInformBean.Data data = mList.get(position);
        holder.tv_hi_time.setText(data.createTime);
        holder.tv_hi_title.setText(data.messageTitle);

        int mesState = data.messageState;
        int mesType = data.type;

        // State 0 gives a red tag; 1 and any other value give black. Every case sets the colour so
        // a recycled red row does not stay red for a black entry.
        switch (mesState){
            case 0:
                holder.tv_hi_type.setTextColor(Color.RED);
                break;
            case 1:
                holder.tv_hi_type.setTextColor(Color.BLACK);
                break;
            default:
                holder.tv_hi_type.setTextColor(Color.BLACK);
                break;
        }
        // Only type 1 is tagged 【公告】; every other value, 0 included, gets 【消息提醒】.
        if (mesType == 1){
            holder.tv_hi_type.setText("【公告】");
        } else {
            holder.tv_hi_type.setText("【消息提醒】");
        }
        return convertView;
    }

    /**
     * Caches the three text views of one row.
     */
    static class ViewHolder {
        TextView tv_hi_type;
        TextView tv_hi_title;
        TextView tv_hi_time;
    }
}
