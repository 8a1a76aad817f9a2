/*
 * Lets the user pick one of the cards passed in by the caller. The list "bankInfo" and the marked
 * index "position" come from the starting intent. The adapter draws each card with its bank icon,
 * bank name and last four digits, and a tap hands the chosen PeopleBankInfo and its index back
 * with RESULT_OK and closes the screen.
 */
package com.brinera.massagemat.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

import java.util.List;

/**
 * Lists the "bankInfo" cards with the one at "position" marked; a tap returns that card as "card"
 * and its index as "position".
 */
public class WithdrawSelectBankActivity extends BaseActivity {
	private List<PeopleBankInfo> mBankList;
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Unchecked cast: the caller must put a serializable List of PeopleBankInfo under this
		// key, since getCount and getView use it as it is.
		mBankList = (List<PeopleBankInfo>) getIntent().getSerializableExtra("bankInfo");
		// Without the extra, the first card is the one marked.
		mPosition = getIntent().getIntExtra("position", 0);
		ListView listView = (ListView) findViewById(R.id.list_bank);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mBankList.size();
			}

			@Override
			public Object getItem(int position) {
				return mBankList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are reused, and every view in the row is set below, so a recycled row
					// never keeps the previous card's icon or mark.
					convertView = getLayoutInflater().inflate(R.layout.item_select_bank, parent, false);
				}
				BankCardInfo card = mBankList.get(position).getCardInfo();
				// The label uses the last four characters: a card number ending in 6789 shows as
				// the bank name followed by （尾号6789）.
				String num = card.getCardNum();
				((ImageView) convertView.findViewById(R.id.image_icon)).setImageResource(BankIconUtils.getBankIcon(card.getBankName()));
				((TextView) convertView.findViewById(R.id.text_num)).setText(card.getBankName() + "（尾号" + num.substring(num.length() - 4) + "）");
				((ImageView) convertView.findViewById(R.id.image_select)).setImageResource(position == mPosition
						? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("card", mBankList.get(position));
				data.putExtra("position", position);
				// The caller reads "card" and "position" in onActivityResult; leaving through the
				// toolbar finishes with no result set.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
