/*
 * Binds recharge record entries (ExpresserRegRecordBean.Data) to rows with an inflate-once
 * ViewHolder. The string rechargeType picks each row's prefix label, icon and type name. The row
 * then gets the order number, the amount scaled down by 100, and the recharge time. A type outside
 * "1" to "6" shows its raw text in place of the label and name.
 */
package com.galvovex.fbncoursierapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.fbncoursierapp.R;
import com.galvovex.fbncoursierapp.entity.ExpresserRegRecordBean;

import java.util.ArrayList;

public class ExpresserRegRecordAdapter extends BaseAdapter {
    /**
     * Used only to inflate the row layout.
     */
    private Context mContext;
    /**
     * Held by reference and read on each call, so list changes need notifyDataSetChanged from the
     * caller.
     */
    private ArrayList<ExpresserRegRecordBean.Data> mList;

    public ExpresserRegRecordAdapter(Context context, ArrayList<ExpresserRegRecordBean.Data> list) {
        this.mContext = context;
        this.mList = list;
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
        // The position is returned as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Builds the row and its holder only when nothing is recycled; reused rows take their
        // holder back from the tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_recharge_record, null);
            holder = new ViewHolder();
            holder.tv_regtype = (TextView) convertView.findViewById(R.id.tv_item_regr_typenum);
            holder.tv_sendId = (TextView) convertView.findViewById(R.id.tv_item_regr_num);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_item_regr_type);
            holder.iv_regtype = (ImageView) convertView.findViewById(R.id.iv_item_regr_typeimg);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_item_regr_date);
            holder.tv_account = (TextView) convertView.findViewById(R.id.tv_item_regr_sum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ExpresserRegRecordBean.Data data = mList.get(position);
        //充值方式 1 普通充值 2 包柜充值 3 优惠充值 4 用户赏金 5 平台充值 6 平台扣减
        switch (data.rechargeType) {
            case "1":
                //普通
                holder.tv_regtype.setText("充值编号: ");
                holder.iv_regtype.setImageResource(R.mipmap.icon_38_rgrecord);
                holder.tv_type.setText("普通充值");
                break;
            case "2":
                //包柜
                holder.tv_regtype.setText("包柜编号: ");
                holder.iv_regtype.setImageResource(R.mipmap.icon_39_rgrecord);
                holder.tv_type.setText("包柜充值");
                break;
            case "3":
                //优惠
                holder.tv_regtype.setText("充值编号: ");
                holder.iv_regtype.setImageResource(R.mipmap.icon_38_rgrecord);
                holder.tv_type.setText("优惠充值");
                break;
            case "4":
                //赏金
                holder.tv_regtype.setText("用户赏金: ");
                holder.iv_regtype.setImageResource(R.mipmap.icon_40_rgrecord);
                holder.tv_type.setText("用户赏金");
                break;
            case "5":
                //平台
                holder.tv_regtype.setText("充值编号: ");
                holder.iv_regtype.setImageResource(R.mipmap.reg_record_05);
                holder.tv_type.setText("平台充值");
                break;
            case "6":
                //平台
                holder.tv_regtype.setText("充值编号: ");
                holder.iv_regtype.setImageResource(R.mipmap.reg_record_05);
                holder.tv_type.setText("平台扣减");
                break;
            // Any other value is shown as-is: for example "9" gives the prefix "9: ", the type
            // name "9" and the icon_38_rgrecord icon.
            default:
                holder.tv_regtype.setText(data.rechargeType + ": ");
                holder.iv_regtype.setImageResource(R.mipmap.icon_38_rgrecord);
                holder.tv_type.setText(data.rechargeType );
                break;
        }
        // String.valueOf makes sure text is passed; if ordernum is numeric, setText(int) would
        // treat it as a resource id.
        holder.tv_sendId.setText(String.valueOf(data.ordernum));
        // The amount is multiplied by 10, then divided by 1000.00 as a double, which scales it
        // down by 100. For example, 250 becomes 2500 / 1000.00 = 2.5, shown as "2.5".
        holder.tv_account.setText(String.valueOf(data.money * 10 / 1000.00));
        holder.tv_time.setText(data.rechargeTime);
        return convertView;
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        TextView tv_regtype;
        TextView tv_sendId;
        TextView tv_type;
        ImageView iv_regtype;
        TextView tv_time;
        TextView tv_account;
    }
}
