/*
 * First-time setup of the apply password. The button checks the length and that both fields match.
 * setPayPsw then runs on a worker thread, posts WithdrawHttpUtils.setPayPsw with the password
 * encrypted, and turns the "result" code into a Message for mHandler. On "8200" the withdrawal
 * home opens and on "8600" the settings open; in both cases this screen shows the server's msg and
 * closes.
 */
package com.brinera.massagemat.ui.withdraw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the apply password the first time (typed twice, 6-16 characters). Afterwards the withdrawal
 * home opens, or the settings when the server still misses the bank data ("8600").
 */
public class WithdrawSetPswActivity extends BaseActivity {
	private EditText mEdPsw, mEdPsw1;
	private int SET_SUCC = 1;
	private int SET_BANK = 2;
	private int SET_ERROR = 3;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SET_SUCC || msg.arg1 == SET_BANK) {
				toastMsg((String) msg.obj);
				startActivity(new Intent(WithdrawSetPswActivity.this,
						msg.arg1 == SET_SUCC ? IncomeWithdrawNewActivity.class : WithdrawSetActivity.class));
				// Finishing keeps this setup screen out of the back stack once the password is
				// set.
				finish();
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
				loadMsgToast("9000", "");
			} else if (msg.arg1 == SET_ERROR) {
				toastMsg(msg.obj == null ? "设置失败，请重试！" : (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_paypsw);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEdPsw = (EditText) findViewById(R.id.EditText_psw);
		mEdPsw1 = (EditText) findViewById(R.id.EditText_psw1);
		findViewById(R.id.Button_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String psw = mEdPsw.getText().toString().trim();
				// The length is counted after trimming: "abc12" (5 characters) and any
				// 17-character text are refused, while lengths 6 to 16 pass.
				if (psw.length() < 6 || psw.length() > 16) {
					toastMsg(R.string.input_pwd_condition);
					return;
				}
				// The second field is trimmed the same way, so the two entries may differ only in
				// whitespace at the ends.
				if (!psw.equals(mEdPsw1.getText().toString().trim())) {
					toastMsg(R.string.pls_input_pwd_error);
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						setPayPsw(psw);
					}
				}).start();
			}
		});
	}

	private void setPayPsw(String psw) {
		String jsonStr = WithdrawHttpUtils.setPayPsw(this, psw, true);
		Message msg = new Message();
		// A null response or an unreadable body leaves SET_ERROR with no text, and the handler
		// then shows its fallback toast.
		msg.arg1 = SET_ERROR;
		try {
			if (jsonStr != null) {
				JSONObject temp = new JSONObject(jsonStr);
				Object result = temp.get("result");
				// "8200" means done, "8600" means done but the bank data is still missing, "9000"
				// maps to the inherited CERTIFICATE_TIMEOUT, and any other code is an error.
				msg.arg1 = result.equals("8200") ? SET_SUCC : result.equals("8600") ? SET_BANK
						: result.equals("9000") ? CERTIFICATE_TIMEOUT : SET_ERROR;
				msg.obj = temp.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
	}
}
