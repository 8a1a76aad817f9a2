/*
 * Lets a user who passed SMS verification set a new password. The phone, user name and id arrive
 * as intent extras from XWTFirstLoginVaildPhoneActivity. The button checks the two password
 * entries, hashes the password with XWTMD5.Md5_32, and posts it with those extras and a Sign
 * signature. A progress dialog shows while the request runs and is dismissed on success, on
 * failure, or when the screen is destroyed. The screen closes only when the server answers code
 * "0".
 */
package com.brinera.massagemat.xwt.firstlogin;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.utils.XWTMD5;
import com.brinera.massagemat.view.EditTextWithClear;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：密码找回
 */

public class XWTLoginPswResetActivity extends BaseActivity implements View.OnClickListener {

    private EditTextWithClear mEdPsw,mEdPsw1;
    private Dialog mProgressDialog;
    private String phone = "";
    private String userName = "";
    private String userID = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xwt_loginpsw_change);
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
        // These three values are only read here and are passed unchanged into the request.
        phone = getIntent().getStringExtra("phone");
        userName = getIntent().getStringExtra("userName");
        userID = getIntent().getStringExtra("id");
        mEdPsw = (EditTextWithClear) findViewById(R.id.EditText_psw);
        mEdPsw1 = (EditTextWithClear) findViewById(R.id.EditText_psw1);
    }

    @Override
    protected void onDestroy() {
        // Covers a request still in flight when the screen goes away. The callbacks then find null
        // and skip their own dismiss.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.Button_next){
            String psw = mEdPsw.getText().toString();
            String psw1 = mEdPsw1.getText().toString();
            // The length must be 6 to 16 characters inclusive: "12345" fails, while "123456" and
            // any 16-character entry pass.
            if(psw == null || psw.isEmpty()||psw.length()<6||psw.length()>16){
                toastMsg(R.string.input_pwd_condition);
                return;
            }
            // The match is compared only after the length check passes, so a mismatch message
            // never hides a length problem.
            if(psw1==null ||!psw.equals(psw1)){
                toastMsg(R.string.pls_input_pwd_error);
                return;
            }
            // Only the value returned by XWTMD5.Md5_32 is passed on, never the typed text.
            modefyPswHandler(XWTMD5.Md5_32(psw));
        }

    }

    private void modefyPswHandler(String newPsw) {
        AjaxParams ap = new AjaxParams();
        /**
         * 参数
         */

        ap.put("id", userID);
        ap.put("user_name", userName);
        ap.put("phone", phone);
        ap.put("pwd", newPsw);

        List<String> keys = new ArrayList<String>();
        List<String> par = new ArrayList<String>();

        // The keys are in alphabetical order (id, phone, pwd, user_name), which differs from the
        // order the fields were added to ap. par must follow the keys' order, index by index.
        keys.add("id");
        keys.add("phone");
        keys.add("pwd");
        keys.add("user_name");

        par.add(userID);
        par.add(phone);
        par.add(newPsw);
        par.add(userName);

        String sign = Sign.getSignByList(keys, par);
        ap.put("sign", sign);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://pad.service-host.example/api/index/login/changepwd", ap,
                new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Built when the request starts, so the dialog field is set before either
                        // result callback can run.
                        mProgressDialog = UiUtils.buildProgressDialog(XWTLoginPswResetActivity.this, null,"正在修改密码，请稍后……");
                    }

                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        try {
                            // Dismissed before parsing, so a malformed reply does not leave the
                            // dialog open.
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                                mProgressDialog = null;
                            }
                            JSONObject result = new JSONObject(json);
                            String code = result.getString("code");
                            if (code.equals("0")) {
                                finish();
                            }else{
                                // This endpoint's error text is read from "msg", not "message". If
                                // "msg" is absent, the JSONException path shows the generic
                                // failure toast.
                                loadMsgToast(code, result.getString("msg"));
                            }
                        }catch (JSONException e){
                            Toast.makeText(XWTLoginPswResetActivity.this, R.string.pwd_modify_fail, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                            mProgressDialog = null;
                        }
                        Toast.makeText(XWTLoginPswResetActivity.this, R.string.pwd_modify_fail, Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
