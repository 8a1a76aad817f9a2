/*
 * Verifies the user's phone by SMS before a withdrawal. One button asks the server to send a code
 * and is disabled until the reply comes. Next submits the typed code, and both requests run on
 * background threads that report through arg1 codes to mHandler on the UI thread. A successful
 * check opens the withdrawal screen; the code-8500 result opens password setup instead. Either
 * path first saves any "publicKey" from the reply through AccountKeeper, and this screen finishes
 * afterwards. onDestroy cancels the countdown and the progress dialog.
 */
package com.brinera.massagemat.ui.withdraw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.ValidTimeCount;
import com.brinera.massagemat.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawPhoneVaildActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edVaildEdit;
	private Button mTxVaild;
	private ValidTimeCount validTimeCount;
	/**
	 * The handler picks its branch by comparing msg.arg1 against these codes and
	 * CERTIFICATE_TIMEOUT, so every value must be unique.
	 */
	private int SET_SUCC = 1; // 短信发送成功
	private int SET_ERROR = 2; // 短信发送错误
	private int SET_TIMEOUT = 3; // 连接超时
	private int LOAD_SUCC = 4; // 验证码校验成功
	private int LOAD_ERROR = 5; // 验证码校验失败
	private int SET_APPLY_PSW = 6; // 需要设置密码
	private Dialog mProgressDialog;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after onDestroy are dropped.
			if (isDestroyed()) {
				return;
			}
			progressDialogDismiss();
			if (msg.arg1 == SET_SUCC) {// 短信验证发送成功
				// The countdown starts only once the server has accepted the request. Every
				// failure branch below re-enables the button instead.
				validTimeCount.start();
				UiUtils.toast(WithdrawPhoneVaildActivity.this, false,
						"短信验证码已发送！");
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {// 证书过时
				mTxVaild.setEnabled(true);
				String temp = (String) msg.obj;
				if (!temp.isEmpty()) {
					UiUtils.toast(WithdrawPhoneVaildActivity.this, false, temp);
				} else {
					loadMsgToast("9000", "");
				}
			} else if (msg.arg1 == SET_ERROR) { // 短信发送失败
				mTxVaild.setEnabled(true);
				String temp = (String) msg.obj;
				if (temp != null) {
					UiUtils.toast(WithdrawPhoneVaildActivity.this, false, temp);
				} else {
					UiUtils.toast(WithdrawPhoneVaildActivity.this, false,
							"短信发送失败！");
				}
			} else if (msg.arg1 == SET_TIMEOUT) {// 连接超时
				mTxVaild.setEnabled(true);
				UiUtils.toast(WithdrawPhoneVaildActivity.this, false,
						"服务器连接超时，请重试！");
			} else if (msg.arg1 == SET_APPLY_PSW) {
				Intent intent = new Intent(WithdrawPhoneVaildActivity.this,
						WithdrawSetPswActivity.class);
				startActivity(intent);
				finish();
			} else if (msg.arg1 == LOAD_SUCC) { // 校验成功
				Intent intent = new Intent(WithdrawPhoneVaildActivity.this,
						IncomeWithdrawNewActivity.class);
				startActivity(intent);
				finish();
			} else if (msg.arg1 == LOAD_ERROR) { // 校验失败
				String temp = (String) msg.obj;
				if (!temp.isEmpty()) {
					UiUtils.toast(WithdrawPhoneVaildActivity.this, false, temp);
				} else {
					UiUtils.toast(WithdrawPhoneVaildActivity.this, false,
							"加载错误");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_vaild);
		initView();
	}

	private void initView() {

		android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.Button_next).setOnClickListener(this);

		String content = getIntent().getStringExtra("phone");
		edVaildEdit = (EditText) findViewById(R.id.EditText_vaild);
		TextView text = (TextView) findViewById(R.id.text1);
		if (content != null) {
			// Masks the middle four of any run of eleven digits: "12345678901" becomes
			// "123****8901". A number of another length does not match and is shown unchanged.
			String temp = content.replaceAll("(\\d{3})\\d{4}(\\d{4})",
					"$1****$2");
			String contentStr = "本次操作需要短信验证，请输入" + temp + "收到的短信验证码";
			text.setText(contentStr);
		} else {
			String contentStr = "本次操作需要短信验证，请输入收到的短信验证码";
			text.setText(contentStr);
		}

		// 短信验证码防刷
		mTxVaild = (Button) findViewById(R.id.text_vaild_time);
		// The countdown is built with a 60000 ms total and a 1000 ms interval and is bound to the
		// request button.
		validTimeCount = new ValidTimeCount(60000, 1000, mTxVaild);
		mTxVaild.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the countdown from ticking on the button of a destroyed activity.
		validTimeCount.cancel();
		progressDialogDismiss();
	}

	// 消失进度提示框
	private void progressDialogDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button_next) {
			String sms = edVaildEdit.getText().toString().trim();
			if (sms.isEmpty()) {
				toastMsg("请先输入验证码！");
				return;
			}
			// Only the code check shows a progress dialog; the SMS request relies on the disabled
			// button instead.
			mProgressDialog = UiUtils.buildProgressDialog(this, 0,
					R.string.loading_text_default);
			new Thread(new Runnable() {
				@Override
				public void run() {
					vaildSMSHandler();
				}
			}).start();
		} else if (v.getId() == R.id.text_vaild_time) {// 获取短信验证码
			// Held until the reply: the countdown then holds it, a failure releases it.
			mTxVaild.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					requestSmsCode();
				}
			}).start();

		}
	}

	/**
	 * 验证短信的验证码
	 */
	private void vaildSMSHandler() {

		// Sent trimmed, as the emptiness check saw it.
		String sms = edVaildEdit.getText().toString().trim();
		// The field is read on the worker thread, just after the same trimmed value passed the
		// emptiness check.
		String jsonStr = WithdrawHttpUtils.getPhoneValidCode(this, sms, true);

		if (jsonStr == null) {
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			return;
		}

		try {
			JSONObject temp = new JSONObject(jsonStr);
			// On this result "data" is required: getJSONObject throws if it is missing, and the
			// catch reports SET_TIMEOUT. On 8500 the "data" object is optional.
			if (temp.get("result").equals("8200")) {
				JSONObject data = temp.getJSONObject("data");
				if (data.has("publicKey")) {
					String publickey = data.getString("publicKey");
					AccountKeeper.saveRSAPublicKey(this, publickey);
				}

				Message msg = new Message();
				msg.arg1 = LOAD_SUCC;
				mHandler.sendMessage(msg);
			} else if (temp.get("result").equals("8500")) {
				if (temp.has("data")) {
					JSONObject data = temp.getJSONObject("data");
					if (data.has("publicKey")) {
						String publickey = data.getString("publicKey");
						AccountKeeper.saveRSAPublicKey(this, publickey);
					}
				}

				Message msg = new Message();
				msg.arg1 = SET_APPLY_PSW;
				mHandler.sendMessage(msg);
			} else if (temp.get("result").equals("9000")) {// 证书过时
				Message msg = new Message();
				msg.arg1 = CERTIFICATE_TIMEOUT;
				// The server's "msg" goes with the message, so the handler shows that text when it
				// is present and otherwise calls loadMsgToast.
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.arg1 = LOAD_ERROR;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}

	}

	/**
	 * Runs on a worker thread and sends no user input; only the server's result code decides the
	 * outcome.
	 */
	private void requestSmsCode() {
		String jsonStr = WithdrawHttpUtils.getPhoneValid(this, true);

		if (jsonStr == null) {
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			return;
		}

		try {
			JSONObject temp = new JSONObject(jsonStr);
			if (temp.get("result").equals("8200")) {// 验证请求提交成功
				Message msg = new Message();
				msg.arg1 = SET_SUCC;
				mHandler.sendMessage(msg);
			} else if (temp.get("result").equals("9000")) {// 证书过时
				Message msg = new Message();
				msg.arg1 = CERTIFICATE_TIMEOUT;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.arg1 = SET_ERROR;
				msg.obj = temp.get("msg");
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			Message msg = new Message();
			msg.arg1 = SET_TIMEOUT;
			mHandler.sendMessage(msg);
			e.printStackTrace();
		}
	}
}
