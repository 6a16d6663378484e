/*
 * Lists the cabinet groups from a payment result, one row per group, with its rental period and a
 * line about extra compensation days only when the entry has any. Rows are reused through a
 * ViewHolder kept as the view tag, and count, items and ids come straight from the list passed to
 * the constructor.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.BaoGuiYuePayBean;

import java.util.ArrayList;

public class BaoGuiPaySuccessAdapter extends BaseAdapter {
    private Context mContext;

    public BaoGuiPaySuccessAdapter(Context mContext, ArrayList<BaoGuiYuePayBean.Data> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * This is the constructor's list, held by reference rather than copied.
     */
    private ArrayList<BaoGuiYuePayBean.Data> mList;

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_baogui_success, null);
            holder = new ViewHolder();
            holder.tv_tips = (TextView) convertView.findViewById(R.id.tv_item_bg_time);
            holder.tv_discounts = (TextView) convertView.findViewById(R.id.tv_item_bg_discounts);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaoGuiYuePayBean.Data data = mList.get(position);
        // The value is compared as text, so only exactly "0" hides the line and anything else,
        // such as "00", shows it.
        if ("0".equals(data.compensateTime)) {
            // Visibility is set in both branches because a recycled row keeps whatever its
            // previous entry left.
            holder.tv_discounts.setVisibility(View.GONE);
        }else {
            holder.tv_discounts.setVisibility(View.VISIBLE);
            holder.tv_discounts.setText("(因部分格口占用额外增补" + data.compensateTime + "天优惠!)");
        }
        // For orderNum 2 this reads "第2组柜子期限: <start> 至 <end>".
        holder.tv_tips.setText("第"+data.orderNum + "组柜子期限: " + data.rentStartTime + " 至 " + data.rentEndTime);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_discounts, tv_tips;
    }
}
