/*
 * Supplies a fixed six-row side menu to a list view, pairing each label, read from string
 * resources when the adapter is built, with the icon at the same index in a parallel drawable
 * array. getView reuses row views through a holder kept in each view's tag, so the child views are
 * looked up only once per inflated row.
 */
package com.brinera.massagemat.ui.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.massagemat.R;

public class LeftMenuAdapter extends BaseAdapter {
	private Context mContext;

	private String[] mMenuArr = null;

	/**
	 * Icons are matched to labels by index, so this array must keep the same order and length as
	 * mMenuArr; getCount uses the label count, so a shorter icon array would throw out of bounds
	 * in getView.
	 */
	private int[] mMenuIconResArr = new int[] { R.drawable.master_manage_icon,
			R.drawable.warm_setting_icon, R.drawable.clear_cache_icon,
			R.drawable.update_version_icon, R.drawable.about_us_icon,
			R.drawable.cancelled_icon };

	/**
	 * -1 stands for no row selected until setSelectItem stores a position.
	 */
	private int selectItem = -1;

	public LeftMenuAdapter(Context context) {
		mContext = context;

		mMenuArr = new String[] { mContext.getString(R.string.menu_account_magage),
				mContext.getString(R.string.menu_warm_setting),
				mContext.getString(R.string.menu_clear_cache),
				mContext.getString(R.string.menu_update_version),
				mContext.getString(R.string.menu_about_us),
				mContext.getString(R.string.menu_logout) };
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public int getCount() {
		return mMenuArr.length;
	}

	@Override
	public Object getItem(final int position) {
		// Rows carry no item object, so callers must work from the position or the id, which
		// equals it.
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View v = convertView;
		GroupViewHolder holder;

		// Only a new view needs inflating and a holder; a recycled convertView already carries its
		// holder in its tag.
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_main_menu_group, null);

			holder = new GroupViewHolder();
			holder.imgIcon = (ImageView) v
					.findViewById(R.id.ImageView_Main_Menu_Icon);
			holder.tvName = (TextView) v
					.findViewById(R.id.TextView_Main_Menu_Name);
			holder.imgArrow = (ImageView) v
					.findViewById(R.id.ImageView_Main_Menu_Arrow);
			v.setTag(holder);
		}

		// Read back for both new and recycled rows, so one code path fills every row.
		holder = (GroupViewHolder) v.getTag();

		// icon
		holder.imgIcon.setImageResource(mMenuIconResArr[position]);

		// name
		holder.tvName.setText(mMenuArr[position]);

		return v;
	}

	static class GroupViewHolder {
		ImageView imgIcon;

		TextView tvName;

		ImageView imgArrow;
	}
}
