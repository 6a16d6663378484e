/*
 * Binds current send records (CurSendInfo) to rows of the take-back list with an inflate-once
 * ViewHolder. Each row shows the terminal name (hidden when empty), grid number, waybill number,
 * store time and phone. A take-back status of exactly "2" marks the row as a failed take-back. Any
 * other value, including null, lets the numeric send status 0 to 2 pick the label and icon, as on
 * the home list. Nothing here makes the contact row visible or attaches a click handler.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

/**
 * 快递回收---listview适配器
 */

public class ExpressRecycleAdapter extends BaseAdapter {

    /**
     * Used only to inflate row layouts.
     */
    private Context mContext;
    /**
     * Shared with the caller by reference; call notifyDataSetChanged after changing it.
     */
    private ArrayList<CurSendInfo> mList;

    public ExpressRecycleAdapter(Context context, ArrayList<CurSendInfo> list) {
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
        // The position is used as the id, so ids track list order.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up children only for a fresh row, caching them in the tag; this
        // layout adds a grid-number text and a take-back layout to the home row's views.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_express_recycle, null);
            holder = new ViewHolder();
            holder.tv_ot_terminal = (TextView) convertView.findViewById(R.id.tv_item_recycle_terminal);
            holder.tv_ot_expcode = (TextView) convertView.findViewById(R.id.tv_item_recycle_num);
            holder.tv_ot_state = (TextView) convertView.findViewById(R.id.tv_item_recycle_state);
            holder.tv_ot_time = (TextView) convertView.findViewById(R.id.tv_item_recycle_date);
            holder.iv_ot_stat = (ImageView) convertView.findViewById(R.id.iv_item_recycle_state);
            holder.ll_ot_contact = (AutoLinearLayout) convertView.findViewById(R.id.ll_item_recycle_contact);
            holder.tv_ot_phone = (TextView) convertView.findViewById(R.id.tv_item_recycle_phone);
            holder.tv_ot_box = (TextView) convertView.findViewById(R.id.tv_item_recycle_box);
            holder.ll_ot_recycle = (AutoLinearLayout) convertView.findViewById(R.id.ll_item_recycle_recycle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CurSendInfo data = mList.get(position);
        // Both branches set visibility because recycled rows may carry a hidden terminal view from
        // an earlier record.
        if(FBNCAUtils.isEmpty(data.getTerminalName())){
            holder.tv_ot_terminal.setVisibility(View.GONE);
        } else {
            holder.tv_ot_terminal.setVisibility(View.VISIBLE);
            holder.tv_ot_terminal.setText(data.getTerminalName());
        }

        // Concatenation turns the grid id into text whatever its type; an object that is null
        // would print as "null".
        holder.tv_ot_box.setText("格口号: " + data.getStorageGridId());
        holder.tv_ot_expcode.setText("运单号: " + data.getOrderNum());
        holder.tv_ot_time.setText(data.getStoreTime());
        holder.tv_ot_phone.setText("手机号: " + data.getPhone());

        // Writes the raw take-back status to standard output on every bind, so scrolling repeats
        // it for each row shown.
        System.out.println("status==>" + data.getTakeBackStatus());

        // A failed take-back ("2") wins, as on the home list; a row with any other take-back
        // status shows its send status, 0 to 2 on this list.
        if(!"2".equals(data.getTakeBackStatus())){
            // Statuses 0, 1 and 2 set the label, black text, hidden contact row and an icon. For
            // example, 2 gives "超时件" with icon_07_home.
            int state = data.getSendInformationSattus();
            switch(state){
                case 0:
                    holder.tv_ot_state.setText("待确认件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_06_home);
                    break;
                case 1:
                    holder.tv_ot_state.setText("正常件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                    break;
                case 2:
                    holder.tv_ot_state.setText("超时件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
            }
        } else {
            // Matched as a string, so nothing is parsed here. Only "2" reaches it: the label, its
            // colour and the icon change, the contact row stays hidden.
            String state = data.getTakeBackStatus();
            switch(state){
                case "2":
                    holder.tv_ot_state.setText("回收失败");
                    holder.tv_ot_state.setTextColor(Color.RED);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_05_home);
                    break;
            }
        }
        return convertView;
    }

    /**
     * Caches a row's views, including the grid-number text and the take-back layout that the
     * layout for this list adds.
     */
    static class ViewHolder {
        TextView tv_ot_terminal;
        TextView tv_ot_expcode;
        TextView tv_ot_state;
        ImageView iv_ot_stat;
        TextView tv_ot_time;
        TextView tv_ot_phone;
        TextView tv_ot_box;
        AutoLinearLayout ll_ot_contact;
        AutoLinearLayout ll_ot_recycle;
    }
}
