/*
 * Shows the withdrawable total and leads to the withdrawal screens. onStart fetches the total on a
 * worker thread through WithdrawHttpUtils.queryTotalPost and posts one Message to mHandler, which
 * runs on the main thread and stores the total in mTotal and the text view. onClick reads mTotal:
 * the two application buttons are refused until a query has succeeded, and after that they pass
 * the total on as the "total" extra. The settings button works at any time.
 */
package com.brinera.massagemat.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdrawal home: shows the withdrawable total, queried from the server each time the screen
 * starts, and leads to the application without a card (申请), to a bank card (银行卡申请) and to the
 * settings (设置). The two applications get the total as "total".
 */
public class IncomeWithdrawNewActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTotalText;
	private String mTotal;
	private int QUERY_SUCC = 1;
	private int QUERY_ERROR = 2;

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the views; the worker
	 * thread only builds the Message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == QUERY_SUCC) {
				mTotal = (String) msg.obj;
				mTotalText.setText("¥" + mTotal);
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
				loadMsgToast("9000", "");
			} else if (msg.arg1 == QUERY_ERROR) {
				toastMsg(msg.obj == null ? "查询失败！" : (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income_withdraw_new);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTotalText = (TextView) findViewById(R.id.text_total);
		findViewById(R.id.btn_apply).setOnClickListener(this);
		findViewById(R.id.btn_bank_apply).setOnClickListener(this);
		findViewById(R.id.btn_set).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs in onStart rather than onCreate, so the total is fetched again each time the screen
		// comes back, such as after an application screen closes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = WithdrawHttpUtils.queryTotalPost(IncomeWithdrawNewActivity.this, true);
				Message msg = new Message();
				// Starts as an error with no text, and stays so for a null response or a JSON
				// error; the handler then falls back to its own "查询失败！" toast.
				msg.arg1 = QUERY_ERROR;
				try {
					if (jsonStr != null) {
						JSONObject temp = new JSONObject(jsonStr);
						if (temp.get("result").equals("8200")) {
							msg.arg1 = QUERY_SUCC;
							msg.obj = temp.getJSONObject("data").getString("total");
						} else if (temp.get("result").equals("9000")) {
							msg.arg1 = CERTIFICATE_TIMEOUT;
						} else {
							msg.obj = temp.getString("msg");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_set) {
			startActivity(new Intent(this, WithdrawSetActivity.class));
			return;
		}
		// mTotal stays null until a query has succeeded, so no application can open without a
		// total.
		if (mTotal == null) {
			toastMsg("可申请总额未查到，请稍后再试！");
			return;
		}
		// btn_apply opens WithdrawNewActivity; the only other button that reaches this line is
		// btn_bank_apply, which opens WithdrawActivity.
		Intent intent = new Intent(this, v.getId() == R.id.btn_apply ? WithdrawNewActivity.class : WithdrawActivity.class);
		intent.putExtra("total", mTotal);
		startActivity(intent);
	}
}
