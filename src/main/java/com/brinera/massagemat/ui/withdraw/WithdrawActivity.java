/*
 * Runs a withdrawal screen: it shows one bank card, takes an amount checked against the available
 * total from the intent, requires the service agreement box to be ticked, and then asks for a
 * password. Cards come from the "bankInfo" extra or, when that gives none, from a server query
 * started in onStart. The card query, password check and withdrawal each run on a worker thread
 * that never touches views. Each turns the JSON "result" into an arg1 code and posts it to
 * mHandler, which updates the screen. A confirmed password chains into the withdrawal, using the
 * password and amount kept in payPsw and money.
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
import android.widget.Button;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener {
	private Button mWithdrawBtn;
	private ImageView image_icon;
	private TextView cardNo;
	private EditText edMoney;
	private String total;
	/**
	 * Card sent with the withdrawal: the first card of the list, or the one returned by the
	 * selection screen.
	 */
	private PeopleBankInfo mCurBankInfo;
	private ImageView mImgSave;
	/**
	 * Agreement tick state, loaded from CommSpMgr in initView and saved on each toggle; the
	 * withdraw button refuses to proceed while it is false.
	 */
	private boolean mIsSave;
	private List<PeopleBankInfo> mBankCardList = new ArrayList<PeopleBankInfo>();
	private Dialog mProgressDialog;
	/**
	 * Codes the worker threads put in msg.arg1 and mHandler matches on; the seven values declared
	 * here all differ.
	 */
	private int WITHDRAW_SUCC = 1;
	private int WITHDRAW_ERROR = 2;
	private int QUERY_BANK_SUCC = 3;
	private int QUERY_BANK_ERROR = 4;
	private int PAYPSW_ERROR = 5;
	private int NETWORK_ERROR = 7;
	private int PAYPSW_SUCC = 6;
	/**
	 * payPsw and money are set in onSave just before validPayPsw and are read only once
	 * PAYPSW_SUCC arrives.
	 */
	private String payPsw="";
	private String money="";
	private boolean selectBank=false;
	/**
	 * Index returned by the selection screen and passed back to it as "position"; 0 matches the
	 * first card shown by default.
	 */
	private int selectBankPosition=0;

	/**
	 * This handler is created on the UI thread, so every branch here may touch views. A message that
	 * arrives after onDestroy is dropped. Each other message first closes any open progress dialog.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			progressDialogDismiss();
			if (msg.arg1 == WITHDRAW_SUCC) {
				CommSuccDialog dialog = new CommSuccDialog(WithdrawActivity.this);
				dialog.setContent("申请操作成功!");
				dialog.setCloseActivity(true);
				dialog.show();
				// Both buttons finish the activity, so after a success the screen closes whichever
				// one is pressed.
				dialog.setOnSetListener(new CommSuccDialog.OnSetListener() {

					@Override
					public void okListener() {
						finish();
					}

					@Override
					public void closeListener() {
						finish();
					}
				});
			} else if (msg.arg1 == WITHDRAW_ERROR) {
				String temp = (String) msg.obj;
				// obj is null when the response was null or not parsable JSON, hence the generic
				// text.
				if (temp == null) {
					toastMsg("申请失败！");
				} else {
					toastMsg(temp);
				}
			} else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
				// A "9000" answer from any of the three requests ends here, and only that code is
				// passed on.
				loadMsgToast("9000", "");
			} else if (msg.arg1 == PAYPSW_ERROR) {
				toastMsg("申请密码错误！");
			} else if (msg.arg1 == NETWORK_ERROR) {
				toastMsg("网络连接失败，请稍后再试！");
			} else if (msg.arg1 == PAYPSW_SUCC) {
				// The server accepted the password, so the same stored password is now sent again
				// with the withdrawal itself, with the amount stored in money.
				postWithdraw(payPsw);
			} else if (msg.arg1 == QUERY_BANK_ERROR) {
				String temp = (String) msg.obj;
				if (temp == null) {
					toastMsg("查询失败！");
				} else {	cardNo.setText("点击添加银行卡");
					toastMsg(temp);
				}
			} else if (msg.arg1 == QUERY_BANK_SUCC) {
				// The first card becomes current whether the list came from the intent or from
				// queryBank.
				if (mBankCardList != null && mBankCardList.size() > 0) {
					PeopleBankInfo info = mBankCardList.get(0);

					mCurBankInfo = info;

					/**
					 * 这个部分需要拉去存储的银行卡图标
					 */
					image_icon.setImageResource(BankIconUtils.getBankIcon(info.getCardInfo().getBankName()));

					// Only the last four digits are shown, e.g. "1234567890123456" gives "3456"
					// and the text "尾号为3456的" plus the bank name.
					String num = info.getCardInfo().getCardNum().substring(info.getCardInfo().getCardNum().length() - 4,
							info.getCardInfo().getCardNum().length());
					cardNo.setText("尾号为" + num + "的" + info.getCardInfo().getBankName());
					mWithdrawBtn.setEnabled(true);
				} else {
					// With no cards the withdraw button stays disabled until a later query finds
					// one.
					image_icon.setImageResource(R.drawable.logo_bank);
					cardNo.setText("点击添加银行卡");
					mWithdrawBtn.setEnabled(false);
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every RESULT_OK is taken as a card choice; the only startActivityForResult here is the
		// card selection.
		if (resultCode == RESULT_OK) {
			mCurBankInfo=(PeopleBankInfo)data.getSerializableExtra("card") ;
			// A missing "position" falls back to 0, the first card.
			selectBankPosition=data.getIntExtra("position",0);
			PeopleBankInfo info=mCurBankInfo;
			image_icon.setImageResource(BankIconUtils.getBankIcon(info.getCardInfo().getBankName()));
			cardNo = ((TextView) findViewById(R.id.text_num));

			String num = info.getCardInfo().getCardNum().substring(info.getCardInfo().getCardNum().length() - 4,
					info.getCardInfo().getCardNum().length());
			cardNo.setText("尾号为" + num + "的" + info.getCardInfo().getBankName());

			selectBank=false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw);

		// The caller is expected to pass the card list as a serializable extra.
		mBankCardList = (List<PeopleBankInfo>) getIntent().getSerializableExtra("bankInfo");
		if (mBankCardList != null && mBankCardList.size() > 0) {
			mCurBankInfo = mBankCardList.get(0);
			// The QUERY_BANK_SUCC branch shows this card once initView has found the views.
			Message msg = new Message();
			msg.arg1 = QUERY_BANK_SUCC;
			mHandler.sendMessage(msg);
		} else {
			// A fresh empty list when the extra is absent keeps the size() calls in onStart and
			// onClick from meeting null.
			mBankCardList = new ArrayList<PeopleBankInfo>();
		}
		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the screen, so coming back from WithdrawSetBankActivity
		// with no cards queries again; once cards are known no further query is made.
		if (mBankCardList.size() == 0) {
			queryBank();
		}
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.Button_next).setOnClickListener(this);
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.all_value).setOnClickListener(this);

		mWithdrawBtn = (Button) findViewById(R.id.Button_next);
		image_icon = ((ImageView) findViewById(R.id.image_icon));
		cardNo = ((TextView) findViewById(R.id.text_num));
		// 剩余值
		TextView value = (TextView) findViewById(R.id.value);
		// Available amount as a string; onClick parses it with Float.valueOf for the upper bound.
		total = getIntent().getStringExtra("total");
		value.setText("可申请的总额为：¥" + total);
		edMoney = (EditText) findViewById(R.id.text_money);
		// Default amount 100, with the caret placed after its three digits.
		edMoney.setText("100");
		edMoney.setSelection(3);
		edMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				String text = s.toString();
				// 判断小数点后只能输入两位
				if (text.indexOf(".") == 0) {
					edMoney.setText("0" + s);
					edMoney.setSelection(text.length() + 1);
				}
				if (text.contains(".")) {
					int index = text.indexOf(".");
					// More than two decimals are cut, e.g. "12.345": index 2, 5 < 6, so "12.34";
					// on re-entry 5 < 5 is false and nothing changes.
					if (index + 3 < text.length()) {
						text = text.substring(0, index + 3);
						edMoney.setText(text);
						edMoney.setSelection(text.length());
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.serive_arg).setOnClickListener(this);
		// The agreement tick survives across visits because it is read from and written to
		// CommSpMgr.
		mIsSave = CommSpMgr.getSeriveArg(this);
		mImgSave = (ImageView) findViewById(R.id.ImageView_Save);
		mImgSave.setOnClickListener(this);
		mImgSave.setImageResource(mIsSave ? R.drawable.selected_selected_icon :
				R.drawable.selected_default_icon);

	}

	private void progressDialogDismiss() {
		// Nulling the field makes repeated calls harmless; every handler message and onDestroy
		// call this.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Late handler messages are dropped after destroy, so the dialog is closed here instead.
		progressDialogDismiss();
	}

	private void validPayPsw(final String content){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on the worker thread; a null response is reported as a network failure.
				String jsonStr = WithdrawHttpUtils.validPayPsw(WithdrawActivity.this, content,true);
				try {
					if (jsonStr == null) {
						Message msg = new Message();
						msg.arg1 = NETWORK_ERROR;
						mHandler.sendMessage(msg);
						return;
					}
					JSONObject temp = new JSONObject(jsonStr);
					// get throws JSONException when "result" or "msg" is missing, which the catch
					// also reports as NETWORK_ERROR.
					if (temp.get("result").equals("8200")) {
						Message msg = new Message();
						msg.arg1 = PAYPSW_SUCC;
						mHandler.sendMessage(msg);
					} else if (temp.get("result").equals("9000")) {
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
					msg.arg1 = NETWORK_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Button_next) {
			/**
			 * 判断卡号
			 */
			if(cardNo.getText().toString().trim().equals("点击添加银行卡")){
				toastMsg("请添加银行卡！");
				return;
			}

			// OK in this dialog only opens the agreement screen; the tick itself is changed only
			// through ImageView_Save.
			if (!mIsSave) {
				CommMsgDialog2 dialog = new CommMsgDialog2(this);
				dialog.setMsg("请先阅读并勾选同意\n《蓝湾智控系统服务使用说明》");
				dialog.show();
				dialog.setOnDialogClickListener(new CommMsgDialog2.OnCommDialogClickListener() {

					@Override
					public void onClickOk() {
						Intent intent = new Intent(WithdrawActivity.this, ServiceAgreementActivity.class);
						startActivity(intent);
					}
				});
				return;
			}

			/**
			 * Money值不能为空，并判其大小
			 */
			if ((edMoney.getText().toString() == null || edMoney.getText().toString().isEmpty())) {
				toastMsg("申请金额不能为空！");
				return;
			}
			// Compared as floats, e.g. with total "250.50": "0.5" fails the lower bound, "300" the
			// upper, and "1" to "250.5" pass.
			float num = Float.valueOf(edMoney.getText().toString());
			if (num < 1) {
				toastMsg("申请金额不能低于1元！");
				return;
			}
			if (num > Float.valueOf(total)) {
				toastMsg("申请金额不能超出可申请总额！");
				return;
			}

			CommEditDialog dialog = new CommEditDialog(this);
			dialog.setTitle(this.getResources().getString(R.string.applyforPwd));
			dialog.setHint(this.getResources().getString(R.string.input_applyforPwd));
			// Nothing is sent until the password dialog is saved, and the amount is re-read from
			// the field at that moment.
			dialog.setOnEditListener(new CommEditDialog.OnSaveContentListener() {

				@Override
				public void onSave(String content) {
					// Kept so the PAYPSW_SUCC branch can send them with the withdrawal.
					payPsw=content;
					money=edMoney.getText().toString();
					validPayPsw(content);
				}
			});
			dialog.show();
		} else if (v.getId() == R.id.all_value) {
			// Fills the field with the full available total; the watcher still trims anything past
			// two decimals.
			edMoney = (EditText) findViewById(R.id.text_money);
			String total = getIntent().getStringExtra("total");
			edMoney.setText(total);
		} else if (v.getId() == R.id.layout1) {
			// With cards, the selection screen gets the list and current position and answers
			// through onActivityResult; without, the set-bank screen is started without a result
			// and the new card is picked up by the query in onStart.
			if (mBankCardList != null && mBankCardList.size() > 0) {
				selectBank=true;
				Intent intent = new Intent(this, WithdrawSelectBankActivity.class);
				intent.putExtra("bankInfo", (Serializable) mBankCardList);
				intent.putExtra("position", selectBankPosition);
				startActivityForResult(intent, 0);
			} else {
				Intent intent = new Intent(this, WithdrawSetBankActivity.class);
				intent.putExtra("activity", true);
				startActivity(intent);
			}
		} else if (v.getId() == R.id.ImageView_Save) {
			// The toggle is shown and persisted at once.
			mIsSave = !mIsSave;
			mImgSave.setImageResource(mIsSave ? R.drawable.selected_selected_icon :
					R.drawable.selected_default_icon);
			CommSpMgr.setSeriveArg(this, mIsSave);
		} else if (v.getId() == R.id.serive_arg) {
			Intent intent = new Intent(this, ServiceAgreementActivity.class);
			startActivity(intent);
		}
	}

	private void postWithdraw(final String psw) {
		// The progress dialog stays until the handler receives this thread's message.
		mProgressDialog = UiUtils.buildProgressDialog(this, null, "正在申请，请稍等……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The amount is the one checked when the button was pressed, kept in money when
				// the password was confirmed.
				String jsonStr = WithdrawHttpUtils.withdrawPost(WithdrawActivity.this, mCurBankInfo, psw,
						money,true);
				try {
					// A null response gives WITHDRAW_ERROR without obj, shown as the generic
					// failure text.
					if (jsonStr == null) {
						Message msg = new Message();
						msg.arg1 = WITHDRAW_ERROR;
						mHandler.sendMessage(msg);
						return;
					}
					JSONObject temp = new JSONObject(jsonStr);
					// Only "8200" counts as success and leads to the closing success dialog.
					if (temp.get("result").equals("8200")) {
						Message msg = new Message();
						msg.arg1 = WITHDRAW_SUCC;
						mHandler.sendMessage(msg);
					} else if (temp.get("result").equals("9000")) {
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

	private void queryBank() {
		// Same dialog-then-message pattern as postWithdraw.
		mProgressDialog = UiUtils.buildProgressDialog(this, null, "正在查询银行卡信息，请稍等……");
		new Thread(new Runnable() {
			@Override
			public void run() {
				String jsonStr = WithdrawHttpUtils.queryUserBankInfoPost(WithdrawActivity.this,true);
				try {
					if (jsonStr == null) {
						Message msg = new Message();
						msg.arg1 = QUERY_BANK_ERROR;
						mHandler.sendMessage(msg);
						return;
					}
					JSONObject temp = new JSONObject(jsonStr);
					if (temp.get("result").equals("8200")) {
						JSONArray tempJSONArray = temp.getJSONArray("data");
						// Clearing first keeps a repeated query from duplicating cards.
						mBankCardList.clear();
						for (int i = 0; i < tempJSONArray.length(); i++) {
							JSONObject data = tempJSONArray.getJSONObject(i);
							BankCardInfo info = new BankCardInfo();
							// Each entry must carry every key read here, or getString throws and
							// the query ends as QUERY_BANK_ERROR; card fields go to BankCardInfo,
							// holder fields to PeopleBankInfo.
							info.setBankCode(data.getString("bankCode"));
							info.setBankName(data.getString("bankName"));
							info.setBankType(data.getString("bankType"));
							info.setType(data.getString("type"));
							info.setCardNum(data.getString("cardNo"));

							PeopleBankInfo bankInfo = new PeopleBankInfo();
							bankInfo.setName(data.getString("name"));
							bankInfo.setCardIdNumber(data.getString("cardIdNumber"));
							bankInfo.setCardInfo(info);

							mBankCardList.add(bankInfo);
						}
						// An empty "data" array still sends QUERY_BANK_SUCC, which then shows the
						// placeholder and disables the button.
						Message msg = new Message();
						msg.arg1 = QUERY_BANK_SUCC;
						mHandler.sendMessage(msg);
					} else if (temp.get("result").equals("9000")) {
						Message msg = new Message();
						msg.arg1 = CERTIFICATE_TIMEOUT;
						msg.obj = temp.get("msg");
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = QUERY_BANK_ERROR;
						msg.obj = temp.get("msg");
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					Message msg = new Message();
					msg.arg1 = QUERY_BANK_ERROR;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}).start();
	}

}
