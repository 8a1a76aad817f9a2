/*
 * Lists areas, one row per entry with the area name and a formatted chair count, reusing rows
 * through convertView. refreshData replaces the list by reference and redraws. getCount reads the
 * list's size with no null check, so both the constructor and refreshData need a non-null list.
 */
package com.brinera.massagemat.ui.function.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.protocol.PyAreaInfo;

import java.util.List;

/** 区域列表: 区域名和已放置的椅子数。持有调用方的列表, 不复制。 */
public class PyAreaAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final Context mContext;
    private List<PyAreaInfo> mList;

    public PyAreaAdapter(Context context, List<PyAreaInfo> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    public void refreshData(List<PyAreaInfo> list) {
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
        // Rows are reused, and every field is set on each call, so a recycled row shows no stale
        // text.
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_py_area, parent, false);
        // The count is passed through the dev_chair_count format string, so its wording comes from
        // resources; for example, 3 fills that string's placeholder with 3.
        PyAreaInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_area_name)).setText(info.getArea());
        ((TextView) convertView.findViewById(R.id.item_area_count)).setText(mContext.getString(R.string.dev_chair_count, info.getChairCount()));
        return convertView;
    }
}
