/*
 * Changes the withdrawal payment password in two steps, each run on a new Thread. A tap on the
 * code button asks the server to send an SMS code using getSMSFromChange with "e3". The user then
 * enters the code and the new password twice, and the submit calls ChangePayPsw. Each worker
 * parses the JSON reply and posts a Message whose arg1 selects a branch in mHandler. The countdown
 * starts only after the server confirms a code was sent, and a successful change shows a dialog
 * that closes the screen.
 */
package com.brinera.massagemat.ui.withdraw;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.CommSuccDialog;
import com.brinera.massagemat.ui.commdialog.ValidTimeCount;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.view.EditTextWithClear;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawChangePswActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithClear mEdPsw,mEdPsw1;

    private EditText edVaildCode;

    private Button mTxVaild;

    private Dialog mProgressDialog;

    private ValidTimeCount validTimeCount;

    /**
     * Values for Message.arg1. They must stay distinct because handleMessage tests them in order,
     * with CERTIFICATE_TIMEOUT checked last.
     */
    private int SET_SUCC = 0;

    private int SET_ERROR = 1;

    private int GET_VALID_SUCC = 2;

    private int GET_VALID_ERROR = 3;

    private String payPsw="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_paypsw);
        payPsw = getIntent().getStringExtra("payPsw");
        initView();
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
        mEdPsw = (EditTextWithClear) findViewById(R.id.EditText_psw);
        mEdPsw1 = (EditTextWithClear) findViewById(R.id.EditText_psw1);
        edVaildCode = (EditText) findViewById(R.id.EditText_vaild);
        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        // 60000 ms in 1000 ms ticks is a 60-second countdown on mTxVaild. It is started only from
        // the GET_VALID_SUCC branch.
        validTimeCount = new ValidTimeCount(60000, 1000, mTxVaild);
        mTxVaild.setOnClickListener(this);
    }

    /**
     * No progress dialog is created for this request; each tap starts a separate request thread.
     */
    private void getValidCode() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr = WithdrawHttpUtils.getSMSFromChange(WithdrawChangePswActivity.this,
                        "e3",
                        true);
                try {

                    if (jsonStr == null) {
                        Message msg = new Message();
                        msg.arg1 = GET_VALID_ERROR;
                        mHandler.sendMessage(msg);
                        return;

                    }
                    JSONObject temp = new JSONObject(jsonStr);
                    if (temp.get("result").equals("8200")) {
                        Message msg = new Message();
                        msg.arg1 = GET_VALID_SUCC;
                        // getString throws JSONException when "msg" is missing, so even a "8200"
                        // reply without it is reported as GET_VALID_ERROR with no text.
                        msg.obj = temp.getString("msg");
                        mHandler.sendMessage(msg);
                    } else if (temp.get("result").equals("9000")) {
                        Message msg = new Message();
                        msg.arg1 = CERTIFICATE_TIMEOUT;
                        msg.obj = temp.getString("msg");
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.arg1 = GET_VALID_ERROR;
                        msg.obj = temp.getString("msg");
                        mHandler.sendMessage(msg);
                    }

                } catch (JSONException e) {
                    Message msg = new Message();
                    msg.arg1 = GET_VALID_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after onDestroy are dropped.
            if (isDestroyed()) {
                return;
            }
            // Every branch dismisses the progress dialog; the call is a no-op when none is showing.
            if (msg.arg1 == SET_SUCC) {
                progressDialogDismiss();
                CommSuccDialog dialog=new CommSuccDialog(WithdrawChangePswActivity.this);
                dialog.setContent("操作成功！");
                dialog.setCloseActivity(true);
                dialog.show();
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
            } else if (msg.arg1 == SET_ERROR) {
                progressDialogDismiss();
                String temp = (String) msg.obj;
                // Shows the server's "msg" text when present, otherwise a fixed failure text; obj
                // is null when there was no reply or the JSON failed to parse.
                if(temp == null || temp.isEmpty()){
                    toastMsg("设置失败，请重试！");
                }else{
                    toastMsg(temp);
                }
            } else if (msg.arg1 == GET_VALID_SUCC) {
                progressDialogDismiss();
                // Starting the countdown here, after a successful reply, means a failed send does
                // not start the countdown.
                validTimeCount.start();
                toastMsg("短信验证码发送成功！");
            } else if (msg.arg1 == GET_VALID_ERROR) {
                progressDialogDismiss();
                String temp=(String)msg.obj;
                if(temp == null || temp.isEmpty()){
                    toastMsg("短信验证码发送失败！");
                }else{
                    toastMsg(temp);
                }
            }else if(msg.arg1==CERTIFICATE_TIMEOUT){
                progressDialogDismiss();
                String temp=(String)msg.obj;
                // An empty server "msg" falls back to loadMsgToast with "9000"; otherwise the
                // server text is shown.
                if(temp.isEmpty()){
                    loadMsgToast("9000","");
                }else{
                    toastMsg(temp);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        validTimeCount.cancel();
        progressDialogDismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Button_next) {
            final String psw = mEdPsw.getText().toString().trim();
            String psw1 = mEdPsw1.getText().toString().trim();
            String code = edVaildCode.getText().toString().trim();
            // The checks run in a fixed order: code first, then a password length of 6 to 16
            // inclusive, then a match. For example, "abc12" (5 characters) fails, 16 characters
            // pass and 17 fail.
            if (code.isEmpty()) {
                toastMsg(R.string.acc_pls_input_valid_code);
                return;
            }
            if (psw.isEmpty()||psw.length()<6||psw.length()>16) {
                toastMsg(R.string.input_pwd_condition);
                return;
            }

            // Both values are trimmed first, so "123456 " matches "123456".
            if (psw1.isEmpty() || !psw.equals(psw1)) {
                toastMsg(R.string.pls_input_pwd_error);
                return;
            }
            // Shown before the thread starts and dismissed by whichever SET_* or
            // CERTIFICATE_TIMEOUT branch handles the reply.
            mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sent trimmed, as the checks above saw them.
                    String psw = mEdPsw.getText().toString().trim();
                    String code = edVaildCode.getText().toString().trim();
                    String jsonStr = WithdrawHttpUtils.ChangePayPsw(
                            WithdrawChangePswActivity.this,
                            code,
                            psw,
                            true);
                    try {

                        if (jsonStr == null) {
                            Message msg = new Message();
                            msg.arg1 = SET_ERROR;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        JSONObject temp = new JSONObject(jsonStr);
                        // Only the string "8200" matches, because get returns the raw JSON value;
                        // a numeric result falls to the else branch.
                        if (temp.get("result").equals("8200")) {
                            Message msg = new Message();
                            msg.arg1 = SET_SUCC;
                            mHandler.sendMessage(msg);
                        } else if (temp.get("result").equals("9000")) {
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            msg.obj = temp.getString("msg");
                            mHandler.sendMessage(msg);
                        }else {
                            Message msg = new Message();
                            msg.arg1 = SET_ERROR;
                            // A missing "msg" throws JSONException, and the catch then sends
                            // SET_ERROR with a null obj, which gives the fixed failure toast.
                            msg.obj = temp.getString("msg");
                            mHandler.sendMessage(msg);
                        }

                    } catch (JSONException e) {
                        Message msg = new Message();
                        msg.arg1 = SET_ERROR;
                        mHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (v.getId() == R.id.text_vaild_time) {
            getValidCode();
        }
    }

    /**
     * The null check makes repeated calls harmless; the handler branches and onDestroy all call
     * it.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
