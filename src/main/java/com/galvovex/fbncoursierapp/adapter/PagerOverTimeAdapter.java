/*
 * Backs an expandable list of items grouped by terminal: each group is a RecycleExpressBean.Data
 * and its children are that group's sendList entries. Counts and lookups read straight from the
 * list given to the constructor, which is kept rather than copied, so later changes to it show
 * once notifyDataSetChanged is called. getGroupView and getChildView inflate a row layout only
 * when no recycled view is passed in, and keep its widgets in a holder stored as the view's tag.
 * Child rows take their label, colour and icon from tackBackStatus when it is set and from
 * sendStatus otherwise, and a failed-recycling row shows a contact area that places a call.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.RecycleExpressBean;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.ArrayList;

public class PagerOverTimeAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Shared with the caller; each group's sendList must be non-null, since getChildrenCount and
     * getChild dereference it without a check.
     */
    private ArrayList<RecycleExpressBean.Data> mList;

    public PagerOverTimeAdapter( Context context , ArrayList<RecycleExpressBean.Data> list) {
        this.mContext = context;
        mList = list;
    }

    @Override
    public int getGroupCount() {
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mList.get(groupPosition).sendList.size();
    }

    @Override
    public RecycleExpressBean.Data getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public RecycleExpressBean.Data.SendList getChild(int groupPosition, int childPosition) {
        return mList.get(groupPosition).sendList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, e.g. group 2 has id 2 and the first child of every
        // group has id 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        ViewHolderGroup holder;
        // A null view means a fresh row, so the layout is inflated and its widget looked up once
        // and stored in the tag; a reused view skips findViewById by reading that tag back.
        if(view == null){
            view = View.inflate(mContext, R.layout.item_exprecode_first, null);
            holder = new ViewHolderGroup();
            holder.tv_ot_terminal = view.findViewById(R.id.tv_item_expr_first);
            view.setTag(holder);
        }else {
            holder = (ViewHolderGroup) view.getTag();
        }

        RecycleExpressBean.Data bean = getGroup(groupPosition);
        holder.tv_ot_terminal.setText(bean.terminalName);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ViewHolderChild holer;
        // Same holder scheme as the group row, with five widgets; a reused child view must have
        // been made by this method so that its tag casts to ViewHolderChild.
        if(view == null){
            view = View.inflate(mContext, R.layout.item_exprecode_second, null);
            holer = new ViewHolderChild();
            holer.tv_ot_expcode = view.findViewById(R.id.tv_item_expr_num);
            holer.tv_ot_state = view.findViewById(R.id.tv_item_expr_state);
            holer.tv_ot_time =view.findViewById(R.id.tv_item_expr_date);
            holer.iv_ot_stat = view.findViewById(R.id.iv_item_expr_state);
            holer.ll_ot_contact = view.findViewById(R.id.ll_item_expr_contact);
            view.setTag(holer);
        }else {
            holer = (ViewHolderChild) view.getTag();
        }

        RecycleExpressBean.Data.SendList child = getChild(groupPosition, childPosition);
        holer.tv_ot_expcode.setText(child.orderNum);
        holer.tv_ot_time.setText(child.storeTime);
        // A null tackBackStatus means the item has no recycling status, so sendStatus picks the
        // row: 0 pending confirmation, 1 normal, 2 overtime, 3 picked up by the user, 4 taken out
        // by a courier, 5 taken out by an admin. Only 0 and 1 get their own icons; 2 to 5 all
        // share icon_07_home.
        if(child.tackBackStatus == null){
            switch (child.sendStatus){
                case 0:
                    holer.tv_ot_state.setText("待确认件");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    // Each branch hides the contact area again because a recycled view may come
                    // from a failed-recycling row where it was made visible.
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_06_home);
                    break;
                case 1:
                    holer.tv_ot_state.setText("正常件");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_19_recode);
                    break;
                case 2:
                    holer.tv_ot_state.setText("超时件");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
                case 3:
                    holer.tv_ot_state.setText("用户取件");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
                case 4:
                    holer.tv_ot_state.setText("快递员取出");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
                case 5:
                    holer.tv_ot_state.setText("管理员取出");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
            }
        }else {
            // tackBackStatus must hold a decimal integer, since Integer.parseInt throws
            // NumberFormatException otherwise; "1" gives the success row and "2" the failed row.
            int status = Integer.parseInt(child.tackBackStatus);
            switch (status) {
                case 1:
                    holer.tv_ot_state.setText("回收成功");
                    holer.tv_ot_state.setTextColor(Color.BLACK);
                    holer.ll_ot_contact.setVisibility(View.GONE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_07_home);
                    break;
                case 2:
                    holer.tv_ot_state.setText("回收失败");
                    // A failed recycle is the one case drawn in red with the contact area shown.
                    holer.tv_ot_state.setTextColor(Color.RED);
                    holer.ll_ot_contact.setVisibility(View.VISIBLE);
                    holer.iv_ot_stat.setImageResource(R.mipmap.icon_05_home);
                    // A new listener is set each time a failed row is bound, replacing any earlier
                    // one on the same reused view.
                    holer.ll_ot_contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                            int state = mTelephonyManager.getSimState();
                            // Dial customer service only when the SIM card is ready
                            switch (state) {
                                case TelephonyManager.SIM_STATE_READY:
                                    // The permission is checked at click time and not requested
                                    // here; without it a toast is shown and no call is made.
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        Toast.makeText(mContext, "打电话权限已被您禁止", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // ACTION_CALL places the call at once instead of opening the
                                    // dialer, which is why CALL_PHONE must be granted first.
                                    Intent Snintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                                    // mContext need not be an Activity, and starting an activity
                                    // from another kind of Context without FLAG_ACTIVITY_NEW_TASK
                                    // can throw AndroidRuntimeException.
                                    Snintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(Snintent);
                                    break;
                                case TelephonyManager.SIM_STATE_ABSENT:
                                    Toast.makeText(mContext, "请插入SIM卡", Toast.LENGTH_LONG).show();
                                    break;
                                // Any SIM state other than ready or absent, such as locked or
                                // unknown, only shows the read-failure toast.
                                default:
                                    Toast.makeText(mContext, "无法读取SIM卡", Toast.LENGTH_LONG).show();
                                    break;
                            }
                        }
                    });
                    break;
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child clicks reach the list's child click listener.
        return true;
    }

    static class ViewHolderGroup{
        TextView tv_ot_terminal;
    }

    static class ViewHolderChild{
        TextView tv_ot_expcode;
        TextView tv_ot_state;
        TextView tv_ot_time;
        ImageView iv_ot_stat;
        AutoLinearLayout ll_ot_contact;
    }
}
