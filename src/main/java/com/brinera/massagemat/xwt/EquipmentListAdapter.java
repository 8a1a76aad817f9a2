/*
 * Binds a list of equipment entries to RecyclerView rows. onCreateViewHolder inflates
 * item_equipmentlist, and the holder caches its four views. onBindViewHolder then fills those
 * views from the entry at each position. The adapter keeps the list it was given, so the item
 * count and binding both read that same list.
 */
package com.brinera.massagemat.xwt;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brinera.massagemat.R;

import java.util.List;

public class EquipmentListAdapter extends RecyclerView.Adapter<EquipmentListAdapter.EquipmentViewHolder> {
    /**
     * This is the reference the caller passed in, not a copy, so changes to it show only after the
     * caller notifies the adapter.
     */
    private List<EquipmentListEntity.DataBean> mList;
    private Context mContext;
    private LayoutInflater inflater;

    public EquipmentListAdapter(Context context, List<EquipmentListEntity.DataBean> mList) {
        this.mList = mList;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public EquipmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_equipmentlist, parent, false);
        EquipmentViewHolder holder = new EquipmentViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(EquipmentViewHolder holder, int position) {
        EquipmentListEntity.DataBean entity = mList.get(position);
        // The row number is one-based: position 0 shows "1".
        holder.button.setText(position+1+"");
        holder.tv_mac.setText(entity.getMacaddr());
        holder.tv_name.setText("主司机："+entity.getDriver_name());
        holder.tv_company.setText(entity.getMerchant_name());
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so binding does not repeat findViewById.
     */
    class EquipmentViewHolder extends RecyclerView.ViewHolder {
        Button button;
        TextView tv_mac;
        TextView tv_name;
        TextView tv_company;
        public EquipmentViewHolder(View itemView) {
            super(itemView);
            button = (Button) itemView.findViewById(R.id.id_item_equipmentlist_btn);
            tv_mac = (TextView) itemView.findViewById(R.id.id_item_equipmentlist_mac);
            tv_name = (TextView) itemView.findViewById(R.id.id_item_equipmentlist_name);
            tv_company = (TextView) itemView.findViewById(R.id.id_item_equipmentlist_company);

        }
    }
}
