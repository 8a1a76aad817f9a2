/*
 * Binds one income row per DataBean into a RecyclerView. onCreateViewHolder inflates the row
 * layout and caches its views in a holder, and onBindViewHolder fills those views from the list
 * item at that position and wires up a tap. The adapter keeps the caller's own List by reference,
 * so each bind shows whatever that list holds at that moment. A tap goes to the single listener
 * registered through addItemClickListener, if there is one.
 */
package com.brinera.massagemat.xwt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinera.massagemat.R;

import java.util.List;

class XWTQueryInComeListAdapter extends RecyclerView.Adapter<XWTQueryInComeListAdapter.XWTQueryInComeListViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;

    /**
     * Stores the given list itself, not a copy. getItemCount and onBindViewHolder both read it, so
     * it must not be null.
     */
    public XWTQueryInComeListAdapter(Context context, List<XWTQueryInComeListEntity.DataBean> data) {
        mContext = context;
        mList = data;
        inflater = LayoutInflater.from(context);
    }

    private List<XWTQueryInComeListEntity.DataBean> mList;

    @Override
    public XWTQueryInComeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the row layout's params apply.
        View view = inflater.inflate(R.layout.item_xwtquery_income_list, parent, false);
        XWTQueryInComeListViewHolder viewHolder = new XWTQueryInComeListViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(XWTQueryInComeListViewHolder holder, int position) {
        final XWTQueryInComeListEntity.DataBean entity = mList.get(position);
        // Shows a 1-based index, so position 0 displays "1". The empty-string prefix turns the int
        // into text; setText with a bare int would treat it as a resource id.
        holder.tvID.setText("" + (position + 1));
        holder.tvMac.setText(entity.getMacaddr());
        holder.tvDriver.setText("主司机：" + entity.getName());
        // Each of the three amounts falls back to the "----" placeholder when its field is null or
        // empty, so a recycled row never keeps the previous row's figure.
        if (entity.getTotal_income() != null && !entity.getTotal_income().isEmpty()){
            holder.tvTotalMoney.setText(entity.getTotal_income());
        }else{
            holder.tvTotalMoney.setText("----");
        }
        if (entity.getToday_income() != null && !entity.getToday_income().isEmpty()){
            holder.tvTodayMoney.setText(entity.getToday_income());
        }else{
            holder.tvTodayMoney.setText("----");
        }
        if (entity.getYesterday_income() != null && !entity.getYesterday_income().isEmpty()){
            holder.tvYesterdayMoney.setText(entity.getYesterday_income());
        }else{
            holder.tvYesterdayMoney.setText("----");
        }
        // A new listener is attached on every bind so it captures this row's entity. mListener is
        // read at tap time, so a listener registered after binding still gets the tap, and with
        // none registered the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onItemClick(entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding only has to set text.
     */
    class XWTQueryInComeListViewHolder extends RecyclerView.ViewHolder {
        TextView tvID;
        TextView tvMac;
        TextView tvDriver;
        TextView tvTotalMoney;
        TextView tvYesterdayMoney;
        TextView tvTodayMoney;
        ImageView imgNext;
        RelativeLayout listLayout;

        public XWTQueryInComeListViewHolder(View itemView) {
            super(itemView);
            tvID = (TextView) itemView.findViewById(R.id.TextView_index);
            tvMac = (TextView) itemView.findViewById(R.id.TextView_id);
            tvDriver = (TextView) itemView.findViewById(R.id.TextView_macNum);
            tvTotalMoney = (TextView) itemView.findViewById(R.id.TextView_1);
            tvYesterdayMoney = (TextView) itemView.findViewById(R.id.TextView_2);
            tvTodayMoney = (TextView) itemView.findViewById(R.id.TextView_3);
            imgNext = (ImageView) itemView.findViewById(R.id.ImageView);
            listLayout = (RelativeLayout)itemView.findViewById(R.id.item_layout);
        }
    }

    private XWTQueryInComeListAdapter.onItemClickListener mListener;

    public interface onItemClickListener {
        void onItemClick(XWTQueryInComeListEntity.DataBean entity);
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void addItemClickListener(onItemClickListener listener) {
        mListener = listener;
    }
}
