/*
 * Settings hub for withdrawals. The bank and password rows open their screens directly. The phone
 * row shows a CommEditDialog for the apply password, and validPayPsw checks it with the server on
 * a worker thread. The answer comes back to mHandler as a Message whose arg1 is one of the codes
 * below, and only on success does the handler open WithdrawChangePhoneActivity with the typed
 * password as "payPsw".
 */
package com.brinera.massagemat.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.CommEditDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Withdrawal settings: add a bank card, change the apply password, and move the bound phone. The
 * phone row first asks for the apply password and checks it with the server; the change screen gets
 * it as "payPsw".
 */
public class WithdrawSetActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Local result codes for mHandler's messages; a server "9000" answer uses the inherited
	 * CERTIFICATE_TIMEOUT instead.
	 */
	private int PAYPSW_SUCC = 1;
	private int PAYPSW_ERROR = 2;
	private int NETWORK_ERROR = 3;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == PAYPSW_SUCC) {
				Intent intent = new Intent(WithdrawSetActivity.this, WithdrawChangePhoneActivity.class);
				// Carries the password the server has just accepted on to the change screen.
				intent.putExtra("payPsw", (String) msg.obj);
				startActivity(intent);
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
				loadMsgToast("9000", "");
			} else if (msg.arg1 == PAYPSW_ERROR) {
				toastMsg("申请密码错误！");
			} else if (msg.arg1 == NETWORK_ERROR) {
				toastMsg("网络连接失败，请稍后再试！");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_set);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.layout_bank).setOnClickListener(this);
		findViewById(R.id.layout_psw).setOnClickListener(this);
		findViewById(R.id.layout_phone).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_bank) {
			startActivity(new Intent(this, WithdrawSetBankActivity.class));
		} else if (v.getId() == R.id.layout_psw) {
			startActivity(new Intent(this, WithdrawChangePswActivity.class));
		} else if (v.getId() == R.id.layout_phone) {
			CommEditDialog dialog = new CommEditDialog(this);
			dialog.setTitle(getResources().getString(R.string.applyforPwd));
			dialog.setHint(getResources().getString(R.string.input_applyforPwd));
			dialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
				@Override
				public void onSave(String content) {
					// The dialog text is sent as typed: nothing here trims it or checks its
					// length.
					validPayPsw(content);
				}
			});
			dialog.show();
		}
	}

	private void validPayPsw(final String psw) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = WithdrawHttpUtils.validPayPsw(WithdrawSetActivity.this, psw, true);
				Message msg = new Message();
				// A null response, or a body whose "result" can't be read, leaves NETWORK_ERROR.
				msg.arg1 = NETWORK_ERROR;
				try {
					if (jsonStr != null) {
						Object result = new JSONObject(jsonStr).get("result");
						// "8200" accepts the password, "9000" maps to CERTIFICATE_TIMEOUT, and any
						// other code counts as a wrong password.
						msg.arg1 = result.equals("8200") ? PAYPSW_SUCC
								: result.equals("9000") ? CERTIFICATE_TIMEOUT : PAYPSW_ERROR;
						// Attached to every parsed answer, but the handler reads it only for
						// PAYPSW_SUCC.
						msg.obj = psw;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
