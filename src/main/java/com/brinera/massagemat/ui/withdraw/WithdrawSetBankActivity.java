/*
 * Collects the holder name, ID number, card number and bank, then asks the server to add the card.
 * The button checks that the three text fields are not empty after trimming, builds a
 * PeopleBankInfo holding a BankCardInfo, and runs addBank on a new thread. addBank posts
 * WithdrawHttpUtils.addBankPost and reports through mHandler, which closes the screen on success
 * and otherwise toasts the server's message.
 */
package com.brinera.massagemat.ui.withdraw;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a bank card: holder name, ID number, card number and bank. The server checks the formats;
 * after it accepts the card the screen closes.
 */
public class WithdrawSetBankActivity extends BaseActivity {
	private EditText mEdName, mEdIdNumber, mEdCardNum;
	private Spinner mBankSpinner;
	private int SET_SUCC = 1;
	private int SET_ERROR = 2;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == SET_SUCC) {
				toastMsg("银行卡添加成功！");
				finish();
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
				loadMsgToast("9000", "");
			} else if (msg.arg1 == SET_ERROR) {
				toastMsg(msg.obj == null ? "添加失败，请重试！" : (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_bank);
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEdName = (EditText) findViewById(R.id.EditText_name);
		mEdIdNumber = (EditText) findViewById(R.id.EditText_idnumber);
		mEdCardNum = (EditText) findViewById(R.id.EditText_cardnum);
		mBankSpinner = (Spinner) findViewById(R.id.spinner_bank);
		findViewById(R.id.Button_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BankCardInfo card = new BankCardInfo();
				card.setCardNum(mEdCardNum.getText().toString().trim());
				// The bank name is the spinner's selected item as text; the server gets it as
				// bankName together with the card number.
				card.setBankName(mBankSpinner.getSelectedItem().toString());
				final PeopleBankInfo info = new PeopleBankInfo();
				info.setName(mEdName.getText().toString().trim());
				info.setCardIdNumber(mEdIdNumber.getText().toString().trim());
				info.setCardInfo(card);
				// Only emptiness is checked here: "  " trims to "" and is refused, while format
				// errors come back in the server's msg.
				if (info.getName().isEmpty() || info.getCardIdNumber().isEmpty() || card.getCardNum().isEmpty()) {
					toastMsg("请填写完整的银行卡信息！");
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs off the main thread because addBankPost posts synchronously and
						// blocks until the server answers.
						addBank(info);
					}
				}).start();
			}
		});
	}

	private void addBank(PeopleBankInfo info) {
		String jsonStr = WithdrawHttpUtils.addBankPost(this, info, true);
		Message msg = new Message();
		// Stays SET_ERROR with no text when the response is null or its body can't be parsed; the
		// handler then shows its own fallback toast.
		msg.arg1 = SET_ERROR;
		try {
			if (jsonStr != null) {
				JSONObject temp = new JSONObject(jsonStr);
				Object result = temp.get("result");
				msg.arg1 = result.equals("8200") ? SET_SUCC : result.equals("9000") ? CERTIFICATE_TIMEOUT : SET_ERROR;
				// The server's msg is shown only on error; on success the handler uses its own
				// text.
				msg.obj = temp.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandler.sendMessage(msg);
	}
}
