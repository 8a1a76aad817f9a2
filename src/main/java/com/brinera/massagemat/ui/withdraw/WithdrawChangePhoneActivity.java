/*
 * Runs the two-step phone change for withdrawals, sending each request on a new Thread. On
 * creation it asks the server for an SMS code for the currently bound number. Once the user enters
 * the new number and that code, a second request has a code sent to the new number. Submitting the
 * six-digit new code, the new number and the "payPsw" intent extra calls ChangePhone. Each worker
 * parses the JSON reply and posts a Message whose arg1 picks a branch in mHandler, which shows a
 * toast or a success dialog that closes the screen.
 */
package com.brinera.massagemat.ui.withdraw;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.CommSuccDialog;
import com.brinera.massagemat.ui.commdialog.ValidTimeCount;
import com.brinera.massagemat.utils.CommUtils;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.view.EditTextWithClear;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawChangePhoneActivity extends BaseActivity implements  View.OnClickListener{

    /**
     * mEdOldVaildCode takes the code sent to the bound number; the new-number request is refused
     * while it is empty.
     */
    private EditTextWithClear mEdPhone,mEdOldVaildCode;

    private EditTextWithClear mEdVaildCode;

    /**
     * mTxVaild requests the code for the new number and mOldTxVaild re-requests the code for the
     * bound number; each drives its own ValidTimeCount below.
     */
    private Button mTxVaild,mOldTxVaild;

    private Dialog mProgressDialog;

    private ValidTimeCount validTimeCount;

    private ValidTimeCount validOldTimeCount;

    /**
     * These values go into Message.arg1 and are tested in an if-else chain in handleMessage, so
     * two equal values would send both kinds of message to the earlier branch.
     */
    private int SMS_SUCC=1;

    private int SMS_ERROR=0;

    private int SET_SUCC=2;

    private int SET_ERROR=3;

    private int GET_VALID_SUCC=4;
    private int GET_VALID_ERROR=5;

    /**
     * getStringExtra returns null when the extra is absent, which replaces this default; the value
     * is passed unchanged to ChangePhone.
     */
    private String payPsw="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        payPsw=getIntent().getStringExtra("payPsw");
        initView();
        // The bound-number code is requested on every creation without a tap. initView must run
        // first because it creates validOldTimeCount.
        getOldValidCode();
        validOldTimeCount.start();

    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mEdPhone = (EditTextWithClear)findViewById(R.id.EditText_num);
        mTxVaild=(Button)findViewById(R.id.text_vaild_time);
        mEdVaildCode=(EditTextWithClear)findViewById(R.id.EditText_vaild);
        // 60000 ms in 1000 ms ticks gives 60 one-second ticks on the button passed in.
        validTimeCount=new ValidTimeCount(60000,1000,mTxVaild);

        mOldTxVaild=(Button)findViewById(R.id.text_vaild_time1);
        mEdOldVaildCode=(EditTextWithClear)findViewById(R.id.EditText_vaild1);

        validOldTimeCount=new ValidTimeCount(60000,1000,mOldTxVaild);

        mTxVaild.setOnClickListener(this);
        mOldTxVaild.setOnClickListener(this);
        findViewById(R.id.Button_next).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both countdowns and dismisses any progress dialog so nothing stays attached to the
        // destroyed activity.
        validTimeCount.cancel();
        validOldTimeCount.cancel();
        progressDialogDismiss();
    }

    /**
     * Workers only post Messages here; toasts and dialogs run on the thread that created this
     * Handler. Messages that arrive after onDestroy are dropped.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isDestroyed()) {
                return;
            }
            // SMS_* messages come from the new-number request, GET_VALID_* from getOldValidCode
            // and SET_* from the submit. Only the SET_* branches dismiss the progress dialog,
            // because only the submit creates one.
            if (msg.arg1 == SMS_SUCC) {
                toastMsg("短信验证码已发送！");
            } else if (msg.arg1 == SMS_ERROR) {
                // The server's "msg" text when the worker set one, otherwise null, which gives the
                // fixed retry toast.
                String temp=(String)msg.obj;
                if(temp==null){
                    toastMsg("短信发送失败，请重试！");
                }else{
                    toastMsg(temp);
                }
            } else if (msg.arg1 == GET_VALID_SUCC) {
                toastMsg("短信发送成功！");
            }  else if (msg.arg1 == GET_VALID_ERROR) {
                String temp=(String)msg.obj;
                if(temp==null){
                    toastMsg("短信发送失败，请重试！");
                }else{
                    toastMsg(temp);
                }
            } else if (msg.arg1 == SET_SUCC) {
                progressDialogDismiss();
                CommSuccDialog dialog=new CommSuccDialog(WithdrawChangePhoneActivity.this);
                dialog.setContent("操作成功！");
                // Both listener callbacks call finish as well, so either button on the dialog
                // closes this screen.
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
                toastMsg("设置失败，请重试！");
            } else if (msg.arg1 == CERTIFICATE_TIMEOUT) {
                loadMsgToast("9000", "");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Validation runs on the UI thread; nothing is sent unless the number passes checkMobile
        // and the code is exactly six characters.
        if(v.getId()==R.id.Button_next){
            String phone=mEdPhone.getText().toString();
            String code=mEdVaildCode.getText().toString();
            if(!CommUtils.checkMobile(this,phone)){
                return;
            }
            // The length must be exactly 6, so "12345" and "1234567" are both rejected with a
            // toast.
            if(code==null||code.isEmpty()||code.length()!=6){
                toastMsg("请先输入正确验证码！");
                return;
            }

            // Built before the thread starts and dismissed in the SET_SUCC or SET_ERROR branch.
            mProgressDialog = UiUtils.buildProgressDialog(this, 0, R.string.loading_text_default);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The fields are read again here rather than taken from the checks above.
                    String phone=mEdPhone.getText().toString();
                    String code=mEdVaildCode.getText().toString();
                    String jsonStr= WithdrawHttpUtils.ChangePhone(
                            WithdrawChangePhoneActivity.this,
                            code,
                            phone,
                            payPsw,
                            true);
                    try {
                        if (jsonStr == null) {
                            Message msg = new Message();
                            msg.arg1 = SET_ERROR;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        JSONObject temp = new JSONObject(jsonStr);
                        // get returns the raw JSON value, so only the string "8200" matches; a
                        // numeric 8200 comes back as an Integer and falls to the else branch. A
                        // reply without "result" throws JSONException and ends as SET_ERROR.
                        if (temp.get("result").equals("8200")) {
                            Message msg = new Message();
                            msg.arg1 = SET_SUCC;
                            mHandler.sendMessage(msg);
                        } else if (temp.get("result").equals("9000")) {
                            Message msg = new Message();
                            msg.arg1 = CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.arg1 = SET_ERROR;
                            // A reply without "msg" throws JSONException here, which the catch
                            // also turns into SET_ERROR.
                            msg.obj = temp.get("msg");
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

        }else if(v.getId()==R.id.text_vaild_time){
            String code=mEdOldVaildCode.getText().toString();
            // The new number must pass checkMobile and the bound-number code must be non-empty;
            // its length is not checked here.
            if(!CommUtils.checkMobile(this,mEdPhone.getText().toString())||code==null||code.isEmpty()){
                toastMsg("请填写新手机号码和绑定手机的验证码！");
                return;
            }
            // The countdown starts before the request is sent, whatever its outcome.
            validTimeCount.start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String code=mEdOldVaildCode.getText().toString();
                    String phone=mEdPhone.getText().toString();
                    String jsonStr= WithdrawHttpUtils.getNewPhoneValid(
                            WithdrawChangePhoneActivity.this,
                            code,
                            phone,
                            true);
                    try{
                        if(jsonStr==null) {
                            Message msg=new Message();
                            msg.arg1=SMS_ERROR;
                            mHandler.sendMessage(msg);
                            return;
                        }
                        JSONObject temp=new JSONObject(jsonStr);
                        if(temp.get("result").equals("8200")){
                            Message msg=new Message();
                            msg.arg1=SMS_SUCC;
                            mHandler.sendMessage(msg);
                        }else if(temp.get("result").equals("9000")){
                            Message msg=new Message();
                            msg.arg1=CERTIFICATE_TIMEOUT;
                            mHandler.sendMessage(msg);
                        }else{
                            Message msg=new Message();
                            msg.arg1=SMS_ERROR;
                            msg.obj=temp.get("msg");
                            mHandler.sendMessage(msg);
                        }
                    }catch(JSONException e){
                        Message msg=new Message();
                        msg.arg1=SMS_ERROR;
                        mHandler.sendMessage(msg);
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if(v.getId()==R.id.text_vaild_time1){
            // Restarts the bound-number countdown and then sends a fresh request.
            validOldTimeCount.start();
            getOldValidCode();
        }
    }

    /**
     * Requests a code for the currently bound number with the argument "mf". No msg.obj is set on
     * any path, so the handler always shows its fixed failure text.
     */
    private void getOldValidCode(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonStr=WithdrawHttpUtils.getSMSFromChange(WithdrawChangePhoneActivity.this,
                        "mf",
                        true);
                try{
                    if(jsonStr==null) {
                        Message msg=new Message();
                        msg.arg1=GET_VALID_ERROR;
                        mHandler.sendMessage(msg);
                        return;
                    }
                    JSONObject temp=new JSONObject(jsonStr);
                    if(temp.get("result").equals("8200")){
                        Message msg=new Message();
                        msg.arg1=GET_VALID_SUCC;
                        mHandler.sendMessage(msg);
                    }else if(temp.get("result").equals("9000")){
                        Message msg=new Message();
                        msg.arg1=CERTIFICATE_TIMEOUT;
                        mHandler.sendMessage(msg);
                    }else{
                        Message msg=new Message();
                        msg.arg1=GET_VALID_ERROR;
                        mHandler.sendMessage(msg);
                    }
                }catch(JSONException e){
                    Message msg=new Message();
                    msg.arg1=GET_VALID_ERROR;
                    mHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The null check lets the handler branches and onDestroy both call this safely, in any order
     * and more than once.
     */
    private void progressDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
