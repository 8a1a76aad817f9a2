/*
 * Sets a new password for the account named by the "phone", "userName" and "id" extras that
 * XWTForgetPsdVaildPhoneActivity sends after SMS verification. Tapping next checks the two
 * entries, hashes the first with XWTMD5.Md5_32 and posts id, user name, phone and hash with a
 * sign. mProgressDialog is created in the request's onStart and dismissed and nulled in onSuccess,
 * onFailure or onDestroy, each checking for null first. A "0" reply simply closes the screen.
 */
package com.brinera.massagemat.xwt.forgetpsd;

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
 * 重置密码
 */
public class XWTForgetPsdResetActivity extends BaseActivity implements View.OnClickListener{
    private EditTextWithClear mEdPsw, mEdPsw1;
    private Dialog mProgressDialog;
    /**
     * These start as "" but initView replaces them with getStringExtra results, which are null
     * when an extra is absent.
     */
    private String phone = "", userName = "", userID = "";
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
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.Button_next).setOnClickListener(this);
        phone = getIntent().getStringExtra("phone");
        userName = getIntent().getStringExtra("userName");
        userID = getIntent().getStringExtra("id");
        mEdPsw = (EditTextWithClear) findViewById(R.id.EditText_psw);
        mEdPsw1 = (EditTextWithClear) findViewById(R.id.EditText_psw1);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity if it is destroyed while
        // the request is still running.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.Button_next)
        {
            String psw = mEdPsw.getText().toString();
            String psw1 = mEdPsw1.getText().toString();
            // Accepts 6 to 16 characters inclusive, so "abc12" (5 characters) and any 17-character
            // entry get the same message.
            if (psw == null || psw.isEmpty() || psw.length() < 6 || psw.length() > 16) {
                toastMsg(R.string.input_pwd_condition);
                return;
            }
            // The confirmation must match exactly; length is checked only on the first entry
            // because a match makes the second identical.
            if (psw1 == null || !psw.equals(psw1)) {
                toastMsg(R.string.pls_input_pwd_error);
                return;
            }
            // Only the hash is passed on, so the typed password never goes into the request.
            modefyPswHandler(XWTMD5.Md5_32(psw));
        }
    }

    /**
     * 修改密码
     */
    private void modefyPswHandler(final String newPsw){

        //请求参数
        AjaxParams params = new AjaxParams();
        params.put("id", userID);
        params.put("user_name", userName);
        params.put("phone", phone);
        params.put("pwd", newPsw);
        //创建完成

        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("id");
        keys.add("phone");
        keys.add("pwd");
        keys.add("user_name");
        par.add(userID);
        par.add(phone);
        par.add(newPsw);
        par.add(userName);
        String str = Sign.getSignByList(keys, par);
        params.put("sign",str);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(1000 * 60);
        fh.post("https://api.example/api/index/login/changepwd", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Assigned in onStart so the dialog covers the whole request; both result
                // callbacks dismiss it before doing anything else.
                mProgressDialog = UiUtils.buildProgressDialog(XWTForgetPsdResetActivity.this,null, "正在修改密码，请稍后……");
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    JSONObject result = new JSONObject(t);
                    // Code "0" closes the screen with no message; other codes go to loadMsgToast
                    // with the "msg" field.
                    if (result.getString("code").equals("0")) {
                      finish();
                    } else {
                        loadMsgToast(result.getString("code"),result.getString("msg"));
                    }
                } catch (JSONException e) {
                    // This also runs when the reply lacks "code", or lacks "msg" on a non-zero
                    // code.
                    Toast.makeText(XWTForgetPsdResetActivity.this, R.string.pwd_modify_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                Toast.makeText(XWTForgetPsdResetActivity.this, R.string.pwd_modify_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
