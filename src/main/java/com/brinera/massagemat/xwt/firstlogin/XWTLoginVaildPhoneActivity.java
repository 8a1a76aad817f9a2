/*
 * Verifies a phone number by SMS code during first login and hands the account on to
 * XWTLoginPswResetActivity. onCreate reads an optional "mVailPhone" extra. When it is present the
 * number is fixed, the entry row is hidden and a code is requested at once; otherwise the user
 * types a number that CommUtils.checkMobile must accept. The resend button and the next button
 * share onClick: resend posts a signed sendSms request and, on a "0" reply, starts validTimeCount,
 * while next checks the six-character code and posts phone plus code to checklogin. A "0" reply
 * carrying data.s_number forwards phone, s_number and id as extras and closes this screen.
 */
package com.brinera.massagemat.xwt.firstlogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.commdialog.ValidTimeCount;
import com.brinera.massagemat.utils.CommUtils;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.view.EditTextWithClear;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证手机号码
 */
public class XWTLoginVaildPhoneActivity extends BaseActivity implements View.OnClickListener{
    private EditTextWithClear mEdPhone, mEdVaildCode;
    private Button mTxVaild;
    private String mVailPhone; //需要验证的手机号码
    private ValidTimeCount validTimeCount;
    private boolean isExsitPhone = false; //手机号码存在,不需要再重新输入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vailphone);
        mVailPhone = getIntent().getStringExtra("mVailPhone");
        // Both null and "" fall into manual-entry mode, so a caller must pass a non-empty number
        // to skip typing.
        if(mVailPhone != null && !mVailPhone.isEmpty())
        {
            isExsitPhone = true;
        }else
            isExsitPhone = false;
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
        // Fixed mode shows the sent-to notice instead of the input row and fires the first SMS
        // request without a tap; manual mode waits for the resend button.
        if (isExsitPhone) {
            TextView mText = (TextView) findViewById(R.id.TextView_oldphone);
            mText.setText("验证码已发送到手机" + mVailPhone + "，请查收!");
            findViewById(R.id.TextView_oldphone).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_about_phone).setVisibility(View.GONE);
            findViewById(R.id.TextView_area).setVisibility(View.GONE);
            //自动发送验证码
            sendSMSHandle(mVailPhone);
        } else {
            findViewById(R.id.TextView_area).setVisibility(View.VISIBLE);
            findViewById(R.id.TextView_oldphone).setVisibility(View.GONE);
            findViewById(R.id.layout_about_phone).setVisibility(View.VISIBLE);
        }
        mEdPhone = (EditTextWithClear) findViewById(R.id.EditText_num);
        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        mEdVaildCode = (EditTextWithClear) findViewById(R.id.EditText_vaild);
        // Built with 60000 ms total, 1000 ms step and the resend button; it is started only from
        // the success branch of the send callback, never directly by a tap.
        validTimeCount = new ValidTimeCount(60000, 1000, mTxVaild);
        mTxVaild.setOnClickListener(this);
        findViewById(R.id.Button_next).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Ends any count started by a successful send when the activity is destroyed.
        validTimeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.Button_next)
        {
            // The phone is resolved before the code is checked, so in manual mode an invalid typed
            // number returns first and the code message appears only once the number passes.
            String code = mEdVaildCode.getText().toString();
            String phone;
            if (isExsitPhone) {
                phone = mVailPhone;
            } else {
                phone = mEdPhone.getText().toString();
                if (!CommUtils.checkMobile(this, phone)) return;
            }
            // Only an exactly six-character code passes: "12345" or "1234567" toasts and stops
            // with no request, and the characters are not checked to be digits.
            if(code == null || code.isEmpty() || code.length() != 6)
            {
                toastMsg("请先输入正确验证码！");
                return;
            }
            vailPhoneHandle(code, phone); //验证手机号
        }else if(view.getId() == R.id.text_vaild_time)
        {
            // Fixed mode resends to mVailPhone; manual mode rereads the field, so editing the
            // number and tapping resend targets the new number.
            if(isExsitPhone){
                sendSMSHandle(mVailPhone);
            }else
            {
                //判断手机号码是否正确
                if (!CommUtils.checkMobile(this, mEdPhone.getText().toString())) {
                    toastMsg("请正确填写新手机号码！");
                    return;
                }
                //重新发送验证码
                sendSMSHandle(mEdPhone.getText().toString());
            }
        }

    }

    /**
     * 发送手机验证码
     */
    private void sendSMSHandle(String mPhone){
        long time = System.currentTimeMillis();
        String timeStamp = String.valueOf(time);

        Map<String, String> map = new HashMap<String, String>();
        map.put("phone",mPhone);
        //请求参数
        AjaxParams params = new AjaxParams();
        params.put("phone", mPhone);
        //创建完成

        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("phone");
        par.add(mPhone);
        String str = Sign.getSignByList(keys, par);
        params.put("sign",str);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(1000 * 60);
        // Asynchronous POST with the 60 s timeout set just before; the outcome arrives only
        // through the callbacks below.
        fh.post("https://api.example/api/index/login/sendSms", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.i("TAG", "onSuccess: ==" + t);
                try {
                    JSONObject result = new JSONObject(t);
                    // org.json's getString also turns a numeric 0 into "0", so either form counts
                    // as success; a missing "code" throws JSONException and lands in the catch.
                    if (result.getString("code").equals("0")) {
                        validTimeCount.start();
                        //开始计时
                        Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Any other code shows the server's "message" text; if that key is absent,
                        // the catch shows the generic failure toast instead.
                        Toast.makeText(XWTLoginVaildPhoneActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts phone and vercode, signed like sendSMSHandle with keys phone then vercode; both
     * parameters are final so the callback can read mPhone.
     */
    private void vailPhoneHandle(final String code, final String mPhone){

        //请求参数
        AjaxParams params = new AjaxParams();
        params.put("phone", mPhone);
        params.put("vercode", code);
        //创建完成

        List<String> keys = new ArrayList<>();
        List<String> par = new ArrayList<>();
        keys.add("phone");
        keys.add("vercode");
        par.add(mPhone);
        par.add(code);
        String str = Sign.getSignByList(keys, par);
        params.put("sign",str);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(1000 * 60);
        fh.post("https://api.example/api/index/login/checklogin", params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String t) {
                Log.i("vailPhoneHandle", "onSuccess: ==" + t);
                super.onSuccess(t);
                try {
                    JSONObject result = new JSONObject(t);
                    if (result.getString("code").equals("0")) {
                        // Success needs code "0" and a data object holding s_number; any missing
                        // piece ends in the same failure toast and the screen stays open.
                        if(result.has("data"))
                        {
                            JSONObject tempObject = result.getJSONObject("data");
                            if(tempObject.has("s_number"))
                            {
                                String name = tempObject.getString("s_number");
                                // If data has s_number but no id, getString throws, so the catch
                                // runs and the next screen is not started.
                                String id = tempObject.getString("id");
                                //跳转到重置密码页面
                                Intent intent = new Intent(XWTLoginVaildPhoneActivity.this, XWTLoginPswResetActivity.class);
                                intent.putExtra("phone", mPhone);
                                intent.putExtra("userName", name);
                                intent.putExtra("id", id);
                                startActivity(intent);
                                finish();
                            }else
                            {
                                Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                            }
                        }else
                        {
                            Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // A non-zero code is handed with the server message to BaseActivity's
                        // loadMsgToast.
                        loadMsgToast(result.getString("code"),result.getString("message"));
                    }
                } catch (JSONException e) {
                    Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // A network or HTTP failure gives the same toast as a rejected code.
                Toast.makeText(XWTLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
