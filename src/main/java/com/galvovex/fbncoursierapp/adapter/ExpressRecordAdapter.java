/*
 * Shows express delivery records as rows with terminal, waybill number, phone, a status label and
 * icon, and a storage or take-out time. The label depends on two fields: the string
 * tackBackStatus, where only "2" gets its own handling, and the integer sendInforStat. A failed
 * takeback whose sendInforStat is 0 to 2 turns the label red and shows a contact strip. Tapping
 * the strip checks the SIM state and the CALL_PHONE permission before starting a call. Rows are
 * reused through a ViewHolder, so the branches that set a state also reset the colour, icon and
 * strip visibility left by an earlier row.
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
import com.galvovex.fbncoursierapp.entity.ExpressRecodeBean;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class ExpressRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list comes from the constructor and is shared by reference with the caller.
     */
    private ArrayList<ExpressRecodeBean.Data> mList;

    public ExpressRecordAdapter(Context mContext, ArrayList<ExpressRecodeBean.Data> mList) {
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
        // Uses the position as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // A view is inflated and its lookups run only when no recycled row is offered.
            // Otherwise the holder is read back from the tag.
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
        // The entry is final because the anonymous click listener below captures it.
        final ExpressRecodeBean.Data data = mList.get(position);
        holder.tv_ot_terminal.setText(data.terminalName);
        // orderNum is shown with the waybill label, and phone is the record's own number.
        holder.tv_ot_expcode.setText("运单号: " + data.orderNum);
        holder.tv_ot_phone.setText("手机号: " + data.phone);
        // Only a failed takeback ("2") is labelled here. Empty, "1" and any other value fall to the
        // sendInforStat branch below.
        if ("2".equals(data.tackBackStatus)) {
            // The equals check above ensures the string is "2", so parseInt cannot throw here and
            // the switch always takes case 2.
            int status = Integer.parseInt(data.tackBackStatus);
            switch (status) {
                case 2:
                    holder.tv_ot_state.setText("回收失败");
                    // Non-short-circuit "|" evaluates all three comparisons, with the same result
                    // as "||". A failed takeback with sendInforStat 0 to 2 shows red with the
                    // contact row and the storage time.
                    if (0 == data.sendInforStat | 1 == data.sendInforStat | 2 == data.sendInforStat) {
                        holder.tv_ot_time.setText(data.storeTime);
                        holder.tv_ot_state.setTextColor(Color.RED);
                        holder.ll_ot_contact.setVisibility(View.VISIBLE);
                        holder.iv_ot_stat.setImageResource(R.mipmap.icon_05_home);
                        // The listener is replaced on each bind of such a row. Rows that hide the
                        // strip keep an older listener, but a GONE view receives no clicks.
                        holder.ll_ot_contact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The telephony service is looked up at click time, so the SIM
                                // state is read when the user taps.
                                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                                int state = tm.getSimState();
                                // A call is attempted only when the SIM is ready. The constant is
                                // static, so reading it through the instance gives the same value.
                                if (state == tm.SIM_STATE_READY){//检查手机里面是否插了SIM卡
                                    // A missing permission only shows a toast and stops; no
                                    // permission request is made here.
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(mContext, "打电话权限已被您禁止", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // The call goes to the fixed number in the literal, not to the
                                    // record's phone field.
                                    Intent snIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                                    // The new-task flag lets startActivity work when mContext is
                                    // not an Activity.
                                    snIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(snIntent);
                                }else if (state == tm.SIM_STATE_ABSENT){
                                    Toast.makeText(mContext, "请插入SIM卡", Toast.LENGTH_LONG).show();

                                }else {
                                    Toast.makeText(mContext, "无法读取SIM卡", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        // For sendInforStat 3 to 8, this replaces the "回收失败" label just set with
                        // the matching take-out label, black colour and take-out time. For any
                        // other value the label stays, while the colour, icon, time and strip keep
                        // what the reused row held.
                        switch (data.sendInforStat) {
                            case 3:
                                holder.tv_ot_state.setText("用户取件");
                                holder.tv_ot_state.setTextColor(Color.BLACK);
                                holder.ll_ot_contact.setVisibility(View.GONE);
                                holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                                holder.tv_ot_time.setText(data.takeOutTime);
                                break;
                            case 4:
                                holder.tv_ot_state.setText("快递员取出");
                                holder.tv_ot_state.setTextColor(Color.BLACK);
                                holder.ll_ot_contact.setVisibility(View.GONE);
                                holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                                holder.tv_ot_time.setText(data.takeOutTime);
                                break;
                            case 5:
                                holder.tv_ot_state.setText("管理员取出");
                                holder.tv_ot_state.setTextColor(Color.BLACK);
                                holder.ll_ot_contact.setVisibility(View.GONE);
                                holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                                holder.tv_ot_time.setText(data.takeOutTime);
                                break;
                            case 6:
                                holder.tv_ot_state.setText("应急取件");
                                holder.tv_ot_state.setTextColor(Color.BLACK);
                                holder.ll_ot_contact.setVisibility(View.GONE);
                                holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                                holder.tv_ot_time.setText(data.takeOutTime);
                                break;
                            case 7:
                                holder.tv_ot_state.setText("授权取件");
                                holder.tv_ot_state.setTextColor(Color.BLACK);
                                holder.ll_ot_contact.setVisibility(View.GONE);
                                holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                                holder.tv_ot_time.setText(data.takeOutTime);
                                break;
                            case 8:
                                holder.tv_ot_state.setText("取件码取件");
                                holder.tv_ot_state.setTextColor(Color.BLACK);
                                holder.ll_ot_contact.setVisibility(View.GONE);
                                holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                                holder.tv_ot_time.setText(data.takeOutTime);
                                break;
                            default:
                                break;
                        }


                    }
                    break;
                default:
                    break;
            }
        } else {
            // Without a failed takeback, states 0 to 2 show the storage time and 3 to 8 show the
            // take-out time.
            switch (data.sendInforStat) {
                case 0:
                    holder.tv_ot_state.setText("待确认件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_06_home);
                    holder.tv_ot_time.setText(data.storeTime);
                    break;
                case 1:
                    holder.tv_ot_state.setText("正常件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    // The normal state is the only one that uses this icon. States 0 and 2 to 8
                    // use the home icons.
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                    holder.tv_ot_time.setText(data.storeTime);
                    break;
                case 2:
                    holder.tv_ot_state.setText("超时件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    holder.tv_ot_time.setText(data.storeTime);
                    break;
                case 3:
                    holder.tv_ot_state.setText("用户取件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    // From state 3 on, the item has left the box, so the take-out time replaces
                    // the storage time.
                    holder.tv_ot_time.setText(data.takeOutTime);
                    break;
                case 4:
                    holder.tv_ot_state.setText("快递员取出");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    holder.tv_ot_time.setText(data.takeOutTime);
                    break;
                case 5:
                    holder.tv_ot_state.setText("管理员取出");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    holder.tv_ot_time.setText(data.takeOutTime);
                    break;
                case 6:
                    holder.tv_ot_state.setText("应急取件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    holder.tv_ot_time.setText(data.takeOutTime);
                    break;
                case 7:
                    holder.tv_ot_state.setText("授权取件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    holder.tv_ot_time.setText(data.takeOutTime);
                    break;
                case 8:
                    holder.tv_ot_state.setText("取件码取件");
                    holder.tv_ot_state.setTextColor(Color.BLACK);
                    holder.ll_ot_contact.setVisibility(View.GONE);
                    holder.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    holder.tv_ot_time.setText(data.takeOutTime);
                    break;
                default:
                    break;
            }

        }
        // The same view object is returned, so the recycled row is rebound in place.
        return convertView;
    }


    /**
     * Holds the seven views of one row, found once when it is inflated.
     */
    static class ViewHolder {
        TextView tv_ot_terminal, tv_ot_expcode, tv_ot_state, tv_ot_time,tv_ot_phone;
        ImageView iv_ot_stat;
        AutoLinearLayout ll_ot_contact;
    }

}
