/*
 * Runs the withdrawal form. It takes an amount, requires the agreement checkbox, asks for a
 * password in a dialog, checks the password on a background thread, and then posts the withdrawal
 * on a second background thread. Worker threads never touch views: each one reports by sending a
 * Message whose arg1 is one of the int codes below, and mHandler picks the UI reaction from that
 * code. The onSave callback must fill payPsw and money before validPayPsw starts, because the
 * PAYPSW_SUCC branch later hands those fields to postWithdraw. postWithdraw creates
 * mProgressDialog, and the handler or onDestroy dismisses it.
 */
package com.brinera.massagemat.ui.withdraw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.CommEditDialog;
import com.brinera.massagemat.ui.commdialog.CommMsgDialog2;
import com.brinera.massagemat.ui.commdialog.CommSuccDialog;
import com.brinera.massagemat.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawNewActivity extends BaseActivity implements View.OnClickListener {
	private EditText edMoney; // 申请金额
	/**
	 * The handler compares msg.arg1 against each code in turn, so these values must stay distinct
	 * from each other and from CERTIFICATE_TIMEOUT; on a clash the branch tested first would win.
	 */
	private int WITHDRAW_SUCC = 1; // 申请成功
	private int WITHDRAW_ERROR = 2; // 申请失败
	private int PAYPSW_ERROR = 5; // 申请密码错误
	private int PAYPSW_SUCC = 6; // 申请密码正确
	private ImageView mImgSave;
	/**
	 * Mirrors the agreement checkbox. It is loaded from CommSpMgr at start and saved back on every
	 * toggle, and Next refuses to go on while it is false.
	 */
	private boolean mIsSave;
	private String payPsw = "";
	private String money = ""; // 申请金额，确认密码时取
	private Dialog mProgressDialog;

	/**
	 * Runs on the thread that created the activity, so dialogs and toasts may be shown here. A
	 * message that arrives after onDestroy is dropped. Every other message first dismisses the
	 * progress dialog, which does nothing when none is showing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			progressDialogDismiss();
			// Both buttons of the success dialog finish the activity, so the user cannot submit
			// the same form again.
			if (msg.arg1 == WITHDRAW_SUCC) {// 申请成功
				CommSuccDialog dialog = new CommSuccDialog(
						WithdrawNewActivity.this);
				dialog.setContent("操作成功!");
				dialog.setCloseActivity(true);
				dialog.show();
				dialog.setOnSetListener(new CommSuccDialog.OnSetListener() {
					@Override
					public void okListener() {
						WithdrawNewActivity.this.finish();
					}

					@Override
					public void closeListener() {
						WithdrawNewActivity.this.finish();
					}
				});
			} else if (msg.arg1 == WITHDRAW_ERROR) {
				String temp = (String) msg.obj;
				if (temp == null) {
					toastMsg("申请失败！");
				} else {
					toastMsg(temp);
				}
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
				loadMsgToast("9000", "");
			} else if (msg.arg1 == PAYPSW_ERROR) {
				toastMsg("申请密码错误！");
			} else if (msg.arg1 == PAYPSW_SUCC) {
				// The password check passed. The withdrawal reuses the password and amount
				// stored in payPsw and money when the dialog was saved.
				postWithdraw(payPsw);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_withdraw);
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
		findViewById(R.id.all_value).setOnClickListener(this);

		TextView value = (TextView) findViewById(R.id.value);
		String total = getIntent().getStringExtra("total");
		value.setText("可申请的总额为：¥" + total);
		edMoney = (EditText) findViewById(R.id.text_money);
		// Starts with the amount 100, and selection 3 puts the cursor after its three characters.
		edMoney.setText("100");
		edMoney.setSelection(3);

		// 只允许最大输入两位小数，超过忽略
		edMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String text = s.toString();
				// A leading dot is prefixed with zero: ".5" becomes "0.5" and the cursor goes to
				// 2+1=3. setText calls this watcher again with the new text.
				if (text.indexOf(".") == 0) {
					edMoney.setText("0" + s);
					edMoney.setSelection(text.length() + 1);
				}

				if (text.contains(".")) {
					int index = text.indexOf(".");
					// Keeps at most two digits after the dot. For "12.345" the dot is at index 2,
					// and since 2+3=5 is less than the length 6, the text is cut to "12.34". The
					// re-entrant call then finds nothing to cut.
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						edMoney.setText(text);
						edMoney.setSelection(text.length());
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(R.id.serive_arg).setOnClickListener(this);
		mIsSave = CommSpMgr.getSeriveArg(this);
		mImgSave = (ImageView) findViewById(R.id.ImageView_Save);
		mImgSave.setOnClickListener(this);
		mImgSave.setImageResource(mIsSave ? R.drawable.selected_selected_icon
				: R.drawable.selected_default_icon);

	}

	// 消失进度提示框
	private void progressDialogDismiss() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressDialogDismiss();
	}

	// 校验申请密码
	private void validPayPsw(final String content) {
		// A null reply, a non-success result and a JSON failure all become PAYPSW_ERROR. A reply
		// without "result" makes get throw, so it also ends in the catch.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = WithdrawHttpUtils.validPayPsw(
						WithdrawNewActivity.this, content, true);

				try {
					if (jsonStr == null) {
						Message msg = new Message();
						msg.arg1 = PAYPSW_ERROR;
						mHandler.sendMessage(msg);
						return;
					}

					JSONObject temp = new JSONObject(jsonStr);
					if (temp.get("result").equals("8200")) {// 密码正确
						Message msg = new Message();
						msg.arg1 = PAYPSW_SUCC;
						mHandler.sendMessage(msg);
					} else if (temp.get("result").equals("9000")) {// 证书过时
						Message msg = new Message();
						msg.arg1 = CERTIFICATE_TIMEOUT;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = PAYPSW_ERROR;
						msg.obj = temp.get("msg");
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.arg1 = PAYPSW_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button_next) {

			// The agreement gate comes before any amount check. The dialog's OK button only opens
			// the agreement screen and does not tick the box.
			if (!mIsSave) {
				// 请勾选服务协议
				CommMsgDialog2 dialog = new CommMsgDialog2(this);
				dialog.setMsg("请先阅读并勾选同意\n《乐控物联网系统服务使用说明》");
				dialog.show();
				dialog.setOnDialogClickListener(new CommMsgDialog2.OnCommDialogClickListener() {

					@Override
					public void onClickOk() {
						Intent intent = new Intent(WithdrawNewActivity.this,
								ServiceAgreementActivity.class);
						startActivity(intent);
					}
				});
				return;
			}

			// An empty amount is rejected, and so is any value below 1. For example "0.99" is
			// refused and "1" passes.
			if (edMoney.getText().toString() == null
					|| edMoney.getText().toString().isEmpty()) {
				toastMsg("申请金额不能为空！");
				return;
			} else if (Float.valueOf(edMoney.getText().toString()) < 1) {
				toastMsg("申请金额不能低于1元！");
				return;
			}

			// The password is never sent from here directly. The save callback records it together
			// with the current amount and then starts the check.
			CommEditDialog dialog = new CommEditDialog(WithdrawNewActivity.this);
			dialog.setTitle(getResources().getString(R.string.applyforPwd));
			dialog.setHint(getResources().getString(R.string.input_applyforPwd));
			dialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {
				@Override
				public void onSave(String content) {
					// Stored so the PAYPSW_SUCC branch can pass them to postWithdraw.
					payPsw = content;
					money = edMoney.getText().toString();
					validPayPsw(content);
				}
			});

			dialog.show();

		} else if (v.getId() == R.id.all_value) {
			// Fills the field with the full total passed in the intent, and the watcher then trims
			// it to two decimals.
			edMoney = (EditText) findViewById(R.id.text_money);
			String total = getIntent().getStringExtra("total");
			edMoney.setText(total);
		} else if (v.getId() == R.id.ImageView_Save) {
			// The toggle is saved at once, so the choice survives leaving the screen.
			mIsSave = !mIsSave;
			mImgSave.setImageResource(mIsSave ? R.drawable.selected_selected_icon
					: R.drawable.selected_default_icon);
			CommSpMgr.setSeriveArg(this, mIsSave);
		} else if (v.getId() == R.id.serive_arg) {
			Intent intent = new Intent(this, ServiceAgreementActivity.class);
			startActivity(intent);
		}
	}

	private void postWithdraw(final String psw) {
		// The progress dialog is shown before the thread starts, and whichever message comes back
		// dismisses it in the handler.
		mProgressDialog = UiUtils.buildProgressDialog(this, null, "正在申请，请稍等……");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The amount sent is the one checked when Next was pressed, kept in money when
				// the password was confirmed.
				String jsonStr = WithdrawHttpUtils.withdrawNoApprovePost(
						WithdrawNewActivity.this, psw, money, true);

				try {
					// A null reply sends WITHDRAW_ERROR with no obj, so the handler falls back to
					// its fixed failure text. The server's "msg" is passed on only when a reply
					// was parsed.
					if (jsonStr == null) {
						Message msg = new Message();
						msg.arg1 = WITHDRAW_ERROR;
						mHandler.sendMessage(msg);
						return;
					}

					JSONObject temp = new JSONObject(jsonStr);
					if (temp.get("result").equals("8200")) {// 申请成功
						Message msg = new Message();
						msg.arg1 = WITHDRAW_SUCC;
						mHandler.sendMessage(msg);
					} else if (temp.get("result").equals("9000")) {// 证书过时
						Message msg = new Message();
						msg.arg1 = CERTIFICATE_TIMEOUT;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = WITHDRAW_ERROR;
						msg.obj = temp.get("msg");
						mHandler.sendMessage(msg);
					}

				} catch (JSONException e) {
					Message msg = new Message();
					msg.arg1 = WITHDRAW_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
