/*
 * Binds current send records (CurSendInfo) to home-page list rows, using the same inflate-once
 * ViewHolder pattern as the history list. Each row shows the terminal name (hidden when empty),
 * waybill number, store time and phone. A non-empty take-back status decides the label, colour,
 * icon and contact row; otherwise the numeric send status 0 to 2 decides them. On a failed
 * take-back row the contact row becomes visible and clickable, and a click places a phone call
 * after checking the SIM state and the CALL_PHONE permission.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.greendao.CurSendInfo;
import com.galvovex.fbncoursierapp.utils.FBNCAUtils;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

/**
 * 快递记录---首页信息---listview适配器
 */

public class ExpressRecordHomeAdapter extends BaseAdapter {

    /**
     * Used to inflate rows and, in the click handler, to reach the telephony service, check the
     * permission, show toasts and start the call.
     */
    private Context mContext;
    /**
     * Kept by reference and read on every call, so the caller must call notifyDataSetChanged after
     * changing it.
     */
    private ArrayList<CurSendInfo> mList;

    public ExpressRecordHomeAdapter(Context context, ArrayList<CurSendInfo> list) {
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
        // The position doubles as the id, so ids shift when the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates the row and looks up its children only when no recycled view is passed in; the
        // holder rides on the view's tag for later reuse.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_exprecode_second, null);
            holder = new ViewHolder();
            holder.tv_ot_terminal = (TextView) convertView.findViewById(R.id.tv_item_expr_terminal);
            holder.tv_ot_expcode = (TextView) convertView.findViewById(R.id.tv_item_expr_num);
            holder.tv_ot_state = (TextView) convertView.findViewById(R.id.tv_item_expr_state);
            holder.tv_ot_time = (TextView) convertView.findViewById(R.id.tv_item_expr_date);
            holder.iv_ot_stat = (ImageView) convertView.findViewById(R.id.iv_item_expr_state);
            holder.ll_ot_contact = (AutoLinearLayout) convertView.findViewById(R.id.ll_item_expr_contact);
            holder.tv_ot_phone = (TextView) convertView.findViewById(R.id.tv_item_expr_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CurSendInfo data = mList.get(position);
        // Visibility is set in both branches because a recycled row may have hidden the terminal
        // text for an earlier record; without the VISIBLE call, a later record's name would stay
        // hidden.
        if(FBNCAUtils.isEmpty(data.getTerminalName())){
            holder.tv_ot_terminal.setVisibility(View.GONE);
        } else {
            holder.tv_ot_terminal.setVisibility(View.VISIBLE);
            holder.tv_ot_terminal.setText(data.getTerminalName());
        }
        holder.tv_ot_expcode.setText("运单号: " + data.getOrderNum());
        holder.tv_ot_time.setText(data.getStoreTime());
        holder.tv_ot_phone.setText("手机号: " + data.getPhone());

        // When FBNCAUtils.isEmpty reports the take-back status as empty, the send status picks the
        // row's look: 0 gives "待确认件" with icon_06_home, 1 gives "正常件", and 2 gives "超时件" with
        // icon_07_home. All three hide the contact row.
        if(FBNCAUtils.isEmpty(data.getTakeBackStatus())){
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
            // The take-back status is a numeric string; Integer.parseInt throws
            // NumberFormatException if it is not. 1 is taken back; 2 gives a red label and shows
            // the contact row.
            int status = Integer.parseInt(data.getTakeBackStatus());
            switch (status){
                case 1:
                    holder.tv_ot_state.setText("回收成功");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
                case 2:
                    holder.tv_ot_state.setText("回收失败");
                    holder.tv_ot_state.setTextColor(Color.RED);
                    holder.ll_ot_contact.setVisibility(View.VISIBLE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_05_home);
                    // A new listener is attached each time a failed row is bound, replacing any
                    // listener already set on this recycled view.
                    holder.ll_ot_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The SIM state is read on each click rather than when the row is
                            // bound, so a card inserted or removed after binding is taken into
                            // account.
                            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                            int simState = tm.getSimState();
                            if (simState == TelephonyManager.SIM_STATE_READY) {
                                // ACTION_CALL needs CALL_PHONE to be granted at run time, and
                                // startActivity throws SecurityException without it. The click
                                // therefore shows a toast and returns; nothing here requests the
                                // permission.
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(mContext, "打电话权限已被您禁止", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The call goes to a fixed number, not to the record's phone shown
                                // in the row.
                                Intent snIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                                // NEW_TASK is needed because mContext may not be an Activity, and
                                // starting an activity from a non-Activity context without this
                                // flag throws.
                                snIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(snIntent);
                            } else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
                                Toast.makeText(mContext, "请插入SIM卡", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, "无法读取SIM卡", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
            }
        }
        return convertView;
    }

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
