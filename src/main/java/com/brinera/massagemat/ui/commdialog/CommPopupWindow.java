/*
 * The caller's list is held as is, without a copy. The adapter draws from it, and a tap writes the
 * ticks into its rows, so the caller sees the new choice in its own list. The tap then closes the
 * popup and reports the position to the ClickedInterface set by setOnClicked. If none is set, the
 * pick is still ticked but nothing is told.
 */
package com.brinera.massagemat.ui.commdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinera.massagemat.R;

import java.util.List;

/**
 * A pick list of CommPopData rows in a PopupWindow; the tapped row becomes the ticked one and its
 * position is reported. It wraps the PopupWindow rather than extending it: the platform jar's
 * hidden showAtLocation(IBinder, ...) makes a call with findViewById(...) ambiguous otherwise.
 */
public class CommPopupWindow {

    private final PopupWindow mPopup;
    private final List<CommPopData> mItems;
    private ClickedInterface mClicked;

    public CommPopupWindow(final Context context, List<CommPopData> items) {
        // The last argument makes the popup focusable, so it takes key input and the back key can
        // close it.
        mPopup = new PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_comm_list, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mItems = items;
        // A background drawable is set because, on older platform versions, a PopupWindow without
        // one ignores outside touches and the back key.
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        ListView list = (ListView) mPopup.getContentView().findViewById(R.id.comm_pop_list);
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() { return mItems.size(); }

            @Override
            public Object getItem(int position) { return mItems.get(position); }

            @Override
            public long getItemId(int position) { return position; }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row view is reused, and a new row is inflated only when there is none
                // to reuse.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_comm_pop, parent, false);
                }
                CommPopData item = mItems.get(position);
                ((TextView) convertView.findViewById(R.id.comm_pop_name)).setText(item.getName());
                ((ImageView) convertView.findViewById(R.id.comm_pop_select)).setImageResource(
                        item.isSelect() ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
                return convertView;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: tapping position 2 of 4 rows leaves only row 2 ticked and clears
                // the other three.
                for (int i = 0; i < mItems.size(); i++) {
                    mItems.get(i).setSelect(i == position);
                }
                // Refreshes the rows so the new tick shows the next time the popup is opened.
                adapter.notifyDataSetChanged();
                mPopup.dismiss();
                if (mClicked != null) {
                    // The position is passed boxed as an Integer, so the listener has to cast the
                    // Object back.
                    mClicked.onClicked(position);
                }
            }
        });
    }

    public void setOutsideTouchable(boolean touchable) {
        mPopup.setOutsideTouchable(touchable);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        mPopup.showAtLocation(parent, gravity, x, y);
    }

    public void setOnClicked(ClickedInterface clicked) {
        mClicked = clicked;
    }
}
