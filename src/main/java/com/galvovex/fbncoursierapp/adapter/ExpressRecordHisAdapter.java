/*
 * Binds a list of past send records (HisSendInfo) to list rows, one row per record. The adapter
 * keeps the caller's list by reference and reads it on every call, so changes to that list only
 * show after the caller calls notifyDataSetChanged. getView inflates a row once and caches its
 * child views in a ViewHolder stored as the view's tag. On reuse it fills those views with the
 * record's terminal name, waybill number, phone and take-out time, then picks a state label and
 * icon from the numeric send status.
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
import com.galvovex.fbncoursierapp.greendao.HisSendInfo;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

/**
 * 快递记录---历史信息---listview适配器
 */

public class ExpressRecordHisAdapter extends BaseAdapter {

    /**
     * Used only to inflate row layouts in getView.
     */
    private Context mContext;
    /**
     * Shared with the caller, not copied; getCount and getView read its current size and entries
     * each time.
     */
    private ArrayList<HisSendInfo> mList;

    public ExpressRecordHisAdapter(Context context, ArrayList<HisSendInfo> list) {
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
        // The row position serves as the id, so ids follow list order and change when entries are
        // inserted or removed ahead of a row.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once. The holder is stored as the tag so later reuse of this row
        // skips every findViewById call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_exprecord, null);
            holder = new ViewHolder();
            holder.tv_ot_terminal = (TextView) convertView.findViewById(R.id.tv_item_expr_first);
            holder.tv_ot_expcode = (TextView) convertView.findViewById(R.id.tv_item_expr_num);
            holder.tv_ot_state = (TextView) convertView.findViewById(R.id.tv_item_expr_state);
            holder.tv_ot_time = (TextView) convertView.findViewById(R.id.tv_item_expr_date);
            holder.iv_ot_stat = (ImageView) convertView.findViewById(R.id.iv_item_expr_state);
            holder.tv_ot_phone = (TextView) convertView.findViewById(R.id.tv_item_expr_phone);
            holder.ll_ot_contact = (AutoLinearLayout) convertView.findViewById(R.id.ll_item_expr_contact);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position comes from the list view and lies in 0 to getCount()-1; mList.get throws
        // IndexOutOfBoundsException if the list has shrunk since the last getCount.
        HisSendInfo data = mList.get(position);
        //终端名称
        holder.tv_ot_terminal.setText(data.getTerminalName());
        //运单号
        holder.tv_ot_expcode.setText("运单号: " + data.getOrderNum());
        //手机号
        holder.tv_ot_phone.setText("手机号: " + data.getPhone());
        //取出时间
        holder.tv_ot_time.setText(data.getTakeoutTime());

        // Send statuses 3 to 8 each map to their own label. All six use black text, hide the
        // contact row and show the same icon, so only the label tells them apart; for example,
        // status 4 shows "快递员取出".
        int state = data.getSendInformationSattus();
        switch(state){
            case 3:
                holder.tv_ot_state.setText("用户取件");
                holder.tv_ot_state.setTextColor(Color.BLACK);
                holder.ll_ot_contact.setVisibility(View.GONE);
                holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                break;
            case 4:
                holder.tv_ot_state.setText("快递员取出");
                holder.tv_ot_state.setTextColor(Color.BLACK);
                holder.ll_ot_contact.setVisibility(View.GONE);
                holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                break;
            case 5:
                holder.tv_ot_state.setText("管理员取出");
                holder.tv_ot_state.setTextColor(Color.BLACK);
                holder.ll_ot_contact.setVisibility(View.GONE);
                holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                break;
            case 6:
                holder.tv_ot_state.setText("应急取件");
                holder.tv_ot_state.setTextColor(Color.BLACK);
                holder.ll_ot_contact.setVisibility(View.GONE);
                holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                break;
            case 7:
                holder.tv_ot_state.setText("授权取件");
                holder.tv_ot_state.setTextColor(Color.BLACK);
                holder.ll_ot_contact.setVisibility(View.GONE);
                holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                break;
            case 8:
                holder.tv_ot_state.setText("取件码取件");
                holder.tv_ot_state.setTextColor(Color.BLACK);
                holder.ll_ot_contact.setVisibility(View.GONE);
                holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                break;
        }

        return convertView;
    }

    /**
     * Caches one row's child views so they are looked up once per inflated row; the fields are
     * package-private and set directly by getView. In this adapter the contact layout is only ever
     * hidden, and the phone number goes in its own text view.
     */
    static class ViewHolder {
        TextView tv_ot_terminal;
        TextView tv_ot_expcode;
        TextView tv_ot_state;
        ImageView iv_ot_stat;
        TextView tv_ot_time;
        TextView tv_ot_phone;
        AutoLinearLayout ll_ot_contact;
    }
}
