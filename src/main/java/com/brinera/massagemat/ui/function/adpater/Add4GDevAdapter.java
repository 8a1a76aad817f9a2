/*
 * Backs a list of selectable entries. setListData swaps in the caller's list and redraws. getView
 * shows each entry's name and a selected or default tick icon. A tap on a row passes its position
 * to the ClickedInterface, if one is set. The adapter never flips the selection itself, so the
 * icon changes only after the item changes and the list is redrawn.
 */
package com.brinera.massagemat.ui.function.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.commdialog.ClickedInterface;
import com.brinera.massagemat.ui.commdialog.CommPopData;

import java.util.ArrayList;
import java.util.List;

/** 从机列表: MAC 和勾选状态; 点一行把它的位置交给 ClickedInterface */
public class Add4GDevAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    /**
     * Starts empty, so getCount returns 0 before any data is set.
     */
    private List<CommPopData> mList = new ArrayList<>();
    private ClickedInterface mClickedInterface;

    public Add4GDevAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setClickedInterface(ClickedInterface clickedInterface) {
        mClickedInterface = clickedInterface;
    }

    public void setListData(List<CommPopData> list) {
        // Kept by reference, not copied, so later changes to the caller's list show on the next
        // redraw.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.item_add_4gdev, parent, false);
        CommPopData item = mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_dev_mac)).setText(item.getName());
        ((ImageView) convertView.findViewById(R.id.item_dev_select)).setImageResource(
                item.isSelect() ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
        // Set again on every bind, because a recycled row may last have shown a different
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickedInterface != null)
                    mClickedInterface.onClicked(position);
            }
        });
        return convertView;
    }
}
