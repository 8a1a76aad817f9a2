/*
 * Backs a list of income rows, one per XWTQueryTotalIncomeBean.DataBean, showing a 1-based row
 * number, a name, an equipment count and three income figures, with "----" for any empty figure.
 * setData replaces the rows and addData extends them, and each call triggers a redraw. If the
 * adapter is built with isNextFlag true, every row shows an arrow image and its layout is
 * clickable. The adapter receives that click itself, finds the item from the position stored in
 * the view's tag, and passes it to the registered OnListItemClickListener.
 */
package com.brinera.massagemat.xwt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.xwt.bean.XWTQueryTotalIncomeBean;

import java.util.ArrayList;
import java.util.List;

public class XWTQueryTotalListAdpater extends BaseAdapter implements View.OnClickListener{
    private List<XWTQueryTotalIncomeBean.DataBean> mInfoList;
    private Context mContext;
    /**
     * Set once at construction; it decides both whether the arrow image shows and whether rows
     * react to clicks.
     */
    private boolean isNextFlag;
    private OnListItemClickListener mListener;
    public interface OnListItemClickListener{
        void onClick(XWTQueryTotalIncomeBean.DataBean info);
    }
    public XWTQueryTotalListAdpater(Context context,boolean isNextFlag){
        this.mContext = context;
        mInfoList = new ArrayList<>();
        this.isNextFlag = isNextFlag;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the adapter keeps the caller's
     * own list, so a later addData appends into that same list.
     */
    public void setData(List<XWTQueryTotalIncomeBean.DataBean> mInfoList) {
        if(mInfoList == null){
            return;
        }
        this.mInfoList = mInfoList;
        notifyDataSetChanged();
    }

    /**
     * Appends the new rows in order after the existing ones. A null list is ignored, and an empty
     * list only triggers a redraw.
     */
    public void addData(List<XWTQueryTotalIncomeBean.DataBean> mAddInfoList){
        if(mAddInfoList == null){
            return;
        }
        for (XWTQueryTotalIncomeBean.DataBean data:mAddInfoList) {
            mInfoList.add(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mInfoList == null) ? 0 : mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XWTQueryTotalIncomeBean.DataBean data = mInfoList.get(position);
        // Each call inflates a fresh row, so any field left unset shows the layout's own text,
        // such as the equipment count when it is empty.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_owner,null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        // The row number is 1-based: position 0 shows "1".
        String index = ""+(position+1);
        holder.tvID.setText(index);
        holder.tvName.setText(data.getName());
        if(!TextUtils.isEmpty(data.getEquipment_num())){
            holder.tvMacNum.setText("设备数：（"+data.getEquipment_num()+"）");
        }
        if(TextUtils.isEmpty(data.getTotal_income())){
            holder.tvTotalMoney.setText("----");
        }else {
            holder.tvTotalMoney.setText(data.getTotal_income());
        }
        if(TextUtils.isEmpty(data.getToday_income())){
            holder.tvTodayMoney.setText("----");
        }else {
            holder.tvTodayMoney.setText(data.getToday_income());
        }
        if(TextUtils.isEmpty(data.getYesterday_income())){
            holder.tvYesterdayMoney.setText("----");
        }else {
            holder.tvYesterdayMoney.setText(data.getYesterday_income());
        }
        // Click handling is wired only in this branch, so with isNextFlag false the rows never
        // reach onClick. The position tag lets onClick find the item without holding the row's
        // data.
        if(isNextFlag){
            holder.listLayout.setOnClickListener(this);
            holder.listLayout.setTag(position);
            holder.imgNext.setVisibility(View.VISIBLE);
        }else{
            holder.imgNext.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the row layout is given this listener. Its tag is the Integer position set in
        // getView.
        if(v.getId() == R.id.item_layout){
            Integer pos = (Integer) v.getTag();
            XWTQueryTotalIncomeBean.DataBean data = mInfoList.get(pos);
            if(mListener!= null){
                mListener.onClick(data);
            }
        }
    }

    public void setOnListItemClickListener(OnListItemClickListener mListener){
        this.mListener = mListener;
    }

    /**
     * Looks up a row's child views once per inflated row. tvName is bound to TextView_id, and the
     * money fields map to TextView_1 (total), TextView_2 (yesterday) and TextView_3 (today).
     */
    public class ViewHolder{
        TextView tvID, tvName,tvMacNum, tvTotalMoney,tvYesterdayMoney,tvTodayMoney;
        RelativeLayout listLayout;
        ImageView imgNext;
        public ViewHolder(View itemView){
            tvID = (TextView) itemView.findViewById(R.id.TextView_index);
            tvName = (TextView) itemView.findViewById(R.id.TextView_id);
            tvMacNum = (TextView) itemView.findViewById(R.id.TextView_macNum);
            tvTotalMoney = (TextView) itemView.findViewById(R.id.TextView_1);
            tvYesterdayMoney = (TextView) itemView.findViewById(R.id.TextView_2);
            tvTodayMoney = (TextView) itemView.findViewById(R.id.TextView_3);
            imgNext = (ImageView) itemView.findViewById(R.id.ImageView);
            listLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
        }
    }
}
