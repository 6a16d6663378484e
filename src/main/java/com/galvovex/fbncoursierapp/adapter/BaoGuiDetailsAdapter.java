/*
 * Binds a list of rental detail records to ListView rows, each showing terminal, order id, box
 * numbers, an amount and the rental period. getView reuses a recycled row through a ViewHolder
 * kept as the view's tag, so findViewById runs only when a row is first inflated. getCount,
 * getItem and getItemId read the list passed to the constructor, so changes to that list appear
 * once the adapter is notified.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.BaoGuiDatailsBean;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;

import java.util.ArrayList;

public class BaoGuiDetailsAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list is held by reference, so the caller and the adapter share one list.
     */
    private ArrayList<BaoGuiDatailsBean.Data> mList;

    public BaoGuiDetailsAdapter(Context mContext, ArrayList<BaoGuiDatailsBean.Data> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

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
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            // Inflating without a parent is what lets the ListView attach the row itself; the
            // holder is created only here and stored as the tag.
            convertView = View.inflate(mContext, R.layout.item_baogui_detail, null);
            holder = new ViewHolder();
            holder.tv_terminal = (TextView) convertView.findViewById(R.id.tv_item_bd_terminal);
            holder.tv_sendId = (TextView) convertView.findViewById(R.id.tv_item_bd_num);
            holder.tv_box = (TextView) convertView.findViewById(R.id.tv_item_bd_box);
            holder.tv_account = (TextView) convertView.findViewById(R.id.tv_item_bd_cost);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_bd_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BaoGuiDatailsBean.Data data = mList.get(position);
        holder.tv_terminal.setText(data.terminalName);
        holder.tv_sendId.setText(data.orderId);
        if (!FBNCAUtils.isEmpty(data.orderNum)) {
            // Each comma becomes a box suffix and one suffix is appended at the end, so "3,5"
            // becomes "3 号柜，5" and then "3 号柜，5 号柜".
            holder.tv_box.setText(data.orderNum.replaceAll(",", " 号柜，") + " 号柜");
        }else {
            holder.tv_box.setText("无柜号信息");
        }


        // Multiplying by 10 and then dividing by 1000.0 divides by 100 in floating point, so a
        // pValue of 250 shows as "2.5元".
        holder.tv_account.setText(String.valueOf(data.pValue * 10 / 1000.0) + "元");
        holder.tv_time.setText(data.rentStartTime + " — " + data.rentEndTime);
        return convertView;
    }

    /**
     * Caches the five text views of one row so a recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView tv_terminal, tv_sendId, tv_box, tv_account, tv_time;
    }
}
