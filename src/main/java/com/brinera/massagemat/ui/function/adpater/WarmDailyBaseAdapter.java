/*
 * Shows one warning-log row per entry: the 1-based position, name, MAC address and type
 * description. setData replaces the list by reference and redraws. Rows are inflated from the
 * stored context when needed and recycled through convertView.
 */
package com.brinera.massagemat.ui.function.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.protocol.WarnDailyData;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警日志列表: 每行序号, 设备名称, MAC 和报警状态
 */
public class WarmDailyBaseAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Empty until setData, so an adapter with no data yet shows zero rows.
     */
    private List<WarnDailyData> mList = new ArrayList<>();

    public WarmDailyBaseAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<WarnDailyData> list) {
        mList = list;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_daily_warn, parent, false);
        }
        // The index is position + 1, so the first row shows 1; it follows list order, not any
        // field of the entry.
        WarnDailyData data = mList.get(position);
        ((TextView) convertView.findViewById(R.id.daily_index)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.daily_name)).setText(data.getName());
        ((TextView) convertView.findViewById(R.id.daily_mac)).setText(data.getMacaddr());
        ((TextView) convertView.findViewById(R.id.daily_state)).setText(data.getTypeDes());
        return convertView;
    }
}
