/*
 * Shows the current send records from CurSendInfo objects, using the same row layout and holder as
 * the express record list but a different choice of status. An empty takeback status makes the
 * integer send status 0 to 2 pick the label. Otherwise the parsed takeback status picks it: 1
 * means success, and 2 means failure with a red label and a contact strip that starts a call after
 * checking the SIM and the CALL_PHONE permission. The time field always shows the storage time,
 * and rows are reused through the ViewHolder tag.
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

public class ExpressRecordCurAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is held by reference, so edits to it show once the adapter is notified.
     */
    private ArrayList<CurSendInfo> mList;

    public ExpressRecordCurAdapter(Context mContext, ArrayList<CurSendInfo> mList) {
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
        // The position is returned as the id, so ids change when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // The lookups run only for newly inflated rows. Reused rows get the holder back from
            // their tag.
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
        // The entry is final so the anonymous listener can capture it.
        final CurSendInfo data = mList.get(position);
        holder.tv_ot_terminal.setText(data.getTerminalName());
        holder.tv_ot_expcode.setText("运单号: " + data.getOrderNum());
        holder.tv_ot_phone.setText("手机号: " + data.getPhone());
        // The storage time is set before any branch, so every row shows it whatever its state.
        holder.tv_ot_time.setText(data.getStoreTime());
        if (FBNCAUtils.isEmpty(data.getTakeBackStatus())) {
            // Only send states 0 to 2 have labels here. Other values leave the reused row's label,
            // colour and icon as they were.
            switch (data.getSendInformationSattus()) {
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
                default:
                    break;
            }
        } else if (!FBNCAUtils.isEmpty(data.getTakeBackStatus())) {
            // A non-numeric takeback status makes Integer.parseInt throw a NumberFormatException.
            // Numbers other than 1 and 2 fall to default and set nothing.
            int status = Integer.parseInt(data.getTakeBackStatus());
            switch (status) {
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
                    // The listener is set each time a failed row is bound. Other rows hide the
                    // strip with GONE, so a stale listener cannot be tapped.
                    holder.ll_ot_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                            int state = tm.getSimState();
                            // The call path runs only for a ready SIM, and the static constant is
                            // read through the instance.
                            if (state == tm.SIM_STATE_READY) {//检查手机里面是否插了SIM卡
                                // Without the permission, a toast is shown and the method returns;
                                // nothing requests the permission here.
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(mContext, "打电话权限已被您禁止", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // The call dials the fixed literal number, not the record's phone.
                                Intent snIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                                // The new-task flag is needed because mContext might not be an
                                // Activity.
                                snIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(snIntent);
                            } else if (state == tm.SIM_STATE_ABSENT) {
                                Toast.makeText(mContext, "请插入SIM卡", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(mContext, "无法读取SIM卡", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
        return convertView;
    }


    static class ViewHolder {
        TextView tv_ot_terminal, tv_ot_expcode, tv_ot_state, tv_ot_time, tv_ot_phone;
        ImageView iv_ot_stat;
        AutoLinearLayout ll_ot_contact;
    }

}
