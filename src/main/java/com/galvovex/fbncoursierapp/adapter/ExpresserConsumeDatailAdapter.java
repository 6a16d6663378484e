/*
 * Binds a list of consumption-detail rows to list items. Each item shows the terminal id, a use
 * count with the suffix 次, and an amount divided by 100 with the suffix 元. The adapter keeps the
 * list passed to the constructor by reference, so getCount, getItem and getView all read whatever
 * it holds when they are called.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ExpresserConsumeDetailBean;

import java.util.ArrayList;

/**
 * Lists ExpresserConsumeDetailBean.Data rows: terminal, number of uses and the amount spent (fen shown
 * as yuan).
 */
public class ExpresserConsumeDatailAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ExpresserConsumeDetailBean.Data> mList;

    public ExpresserConsumeDatailAdapter(Context mContext, ArrayList<ExpresserConsumeDetailBean.Data> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives zero items.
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
        // A view is inflated, and its three TextViews looked up, only when there is no view to
        // recycle; a recycled view brings its ViewHolder back through the tag.
        if (null == convertView) {
            convertView = View.inflate(mContext, R.layout.item_consume_detail, null);
            holder = new ViewHolder();
            holder.tv_terminal = (TextView) convertView.findViewById(R.id.tv_item_cd_terminal);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_item_cd_count);
            holder.tv_account = (TextView) convertView.findViewById(R.id.tv_item_cd_account);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpresserConsumeDetailBean.Data data = mList.get(position);
        holder.tv_terminal.setText(data.terminalId);
        holder.tv_count.setText(data.count + "次");
        // Dividing by 100.0 makes a double, so 1250 shows as "12.5元" and 100 shows as "1.0元".
        holder.tv_account.setText(String.valueOf(data.account / 100.0) + "元");
        return convertView;
    }

    static class ViewHolder {
        TextView tv_terminal, tv_count, tv_account;
    }
}
