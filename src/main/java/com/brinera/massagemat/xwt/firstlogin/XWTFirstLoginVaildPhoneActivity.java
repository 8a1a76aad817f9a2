/*
 * Verifies a phone number by SMS code during first login and, on success, opens the password reset
 * screen. If the starting intent carries a non-empty "mVailPhone" extra, that number is used as
 * is: the entry field is hidden and a code is requested at once. Otherwise the user types a
 * number, and CommUtils.checkMobile checks it before every request. Both requests post form fields
 * plus a "sign" value that Sign.getSignByList computes from parallel key and value lists. A send
 * the server accepts starts the ValidTimeCount on the send button, and a successful check passes
 * phone, user name and id to XWTLoginPswResetActivity and closes this screen.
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
 * 说明：验证手机号
 */

public class XWTFirstLoginVaildPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView mEdPhone;
    private Button mTxVaild;
    /**
     * Set once in onCreate; it chooses between the preset number and the typed one for every later
     * request.
     */
    private boolean isExsitPhone = false;
    private String mVailPhone;
    private EditTextWithClear mEdVaildCode;
    private ValidTimeCount validTimeCount;
    private String phoneNum = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_vailphone_xwt);
        mVailPhone = getIntent().getStringExtra("mVailPhone");
        // phoneNum only pre-fills the number field; it is never used to send a request directly.
        phoneNum = getIntent().getStringExtra("phone");
        if(mVailPhone!=null && !mVailPhone.isEmpty()){
            isExsitPhone = true;
        }else
            isExsitPhone = false;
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
        if(isExsitPhone){
            TextView mText = (TextView) findViewById(R.id.TextView_oldphone);
            mText.setText("验证码已发送到手机"+mVailPhone
                    +"，请查收!");
            findViewById(R.id.TextView_oldphone).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_about_phone).setVisibility(View.GONE);
            findViewById(R.id.TextView_area).setVisibility(View.GONE);
            // This first send runs before validTimeCount is assigned below. The success callback
            // that starts the countdown arrives on the main thread, so it can only run after
            // initView has returned.
            sendSMSHandle(mVailPhone);
        }else{
            findViewById(R.id.TextView_area).setVisibility(View.VISIBLE);
            findViewById(R.id.TextView_oldphone).setVisibility(View.GONE);
            findViewById(R.id.layout_about_phone).setVisibility(View.VISIBLE);
        }
        mEdPhone = (TextView) findViewById(R.id.EditText_num);
        mTxVaild = (Button) findViewById(R.id.text_vaild_time);
        mEdVaildCode = (EditTextWithClear) findViewById(R.id.EditText_vaild);
        // Given the send button. It is started only in the send callback when the server returns
        // code "0", not on the click itself.
        validTimeCount=new ValidTimeCount(60000, 1000, mTxVaild);
        mEdPhone.setText(phoneNum);
        mTxVaild.setOnClickListener(this);
        findViewById(R.id.Button_next).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // validTimeCount is always assigned in initView during onCreate. Cancelling it here stops
        // the countdown once the screen is gone.
        validTimeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The checks run in a fixed order. A typed number is checked first, and checkMobile
        // returning false stops here. Then the code must be exactly 6 characters: "12345" and
        // "1234567" are both rejected with a toast, and no request is made.
        if(v.getId()==R.id.Button_next){
            String code = mEdVaildCode.getText().toString();
            String phone;
            if(isExsitPhone){
                phone  = mVailPhone;
            }else{
                phone = mEdPhone.getText().toString();
                if(!CommUtils.checkMobile(this,phone)){
                    return;
                }
            }
            if(code == null || code.isEmpty()|| code.length()!=6){
                toastMsg("请先输入正确验证码！");
                return;
            }
            vailPhoneHandle(code,phone);
        }else if(v.getId() == R.id.text_vaild_time){
            if(isExsitPhone){
                sendSMSHandle(mVailPhone);
            }else{
                if(!CommUtils.checkMobile(this, mEdPhone.getText().toString())){
                    toastMsg("请正确填写新手机号码！");
                    return;
                }
                sendSMSHandle(mEdPhone.getText().toString());
            }
        }

    }
    private void sendSMSHandle(String mPhone) {
        long time = System.currentTimeMillis() ;//当前JAVA毫秒时间戳
        String timeNow =String.valueOf(time);

        Map<String,String> params =  new HashMap<String, String>();

        /**
         * 参数
         */
        params.put("phone", mPhone);

        // Only these AjaxParams are posted, with a 60000 ms timeout set below.
        AjaxParams ap = new AjaxParams();
        /**
         * 参数
         */
        ap.put("phone", mPhone);

        // keys and par are index-aligned: each value belongs to the key at the same index. The
        // resulting signature is then added to ap as one more field.
        List<String> keys = new ArrayList<String>();
        List<String> par = new ArrayList<String>();

        keys.add("phone");

        par.add(mPhone);

        String sign = Sign.getSignByList(keys, par);
        ap.put("sign", sign);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://pad.service-host.example/api/index/login/sendSms", ap,
                new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(String json) {
                        super.onSuccess(json);
                        Log.i("TAG", "onSuccess: =="+json);
                        try {
                            JSONObject result = new JSONObject(json);
                            String code = result.getString("code");
                            // Only code "0" starts the countdown. Any other code shows the
                            // server's "message" text. A reply that is not JSON, or that lacks
                            // "code" or "message", shows the generic send-failure toast.
                            if (code.equals("0")) {
                                validTimeCount.start();
                                Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }catch (JSONException e){
                            Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // Network or HTTP failures do not start the countdown.
                        Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * 验证手机号码
     */
    private void vailPhoneHandle(String code,final String mPhone) {
        // Sends the phone and code to the check endpoint. mPhone is final so the callback can
        // forward it to the next screen.
        AjaxParams ap = new AjaxParams();
        /**
         * 参数
         */
        ap.put("phone", mPhone);
        ap.put("vercode", code);

        List<String> keys = new ArrayList<String>();
        List<String> par = new ArrayList<String>();

        // The keys are listed alphabetically, phone then vercode, and par is filled in the same
        // order.
        keys.add("phone");
        keys.add("vercode");

        par.add(mPhone);
        par.add(code);

        String sign = Sign.getSignByList(keys, par);
        ap.put("sign", sign);

        FinalHttp fh = new FinalHttp();
        fh.configTimeout(60000);
        fh.post("https://pad.service-host.example/api/index/login/checklogin", ap,
                new AjaxCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(String json) {
                        Log.i("vailPhoneHandle", "onSuccess: =="+json);
                        super.onSuccess(json);
                        try {
                            JSONObject result = new JSONObject(json);
                            String code = result.getString("code");
                            // Success needs code "0", a "data" object, and an "s_number" inside
                            // it. s_number becomes the userName extra and data.id becomes the id
                            // extra. A missing "id" throws a JSONException, which ends in the
                            // generic failure toast.
                            if (code.equals("0")) {
                              if(result.has("data")){
                                  JSONObject tempObject = result.getJSONObject("data");
                                  if(tempObject.has("s_number")){
                                      String name = tempObject.getString("s_number");
                                      String id = tempObject.getString("id");
                                      Intent intent = new Intent(XWTFirstLoginVaildPhoneActivity.this,XWTLoginPswResetActivity.class);
                                      intent.putExtra("phone",mPhone);
                                      intent.putExtra("userName",name);
                                      intent.putExtra("id",id);
                                      startActivity(intent);
                                      // Finishing removes this screen from the back stack, so
                                      // leaving the reset screen does not return here.
                                      finish();
                                  }else{
                                      Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                                  }
                              }else{
                                  Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                              }
                            }else{
                                // Non-zero codes go to BaseActivity's loadMsgToast together with
                                // the server's "message". If that field is absent, the
                                // JSONException path shows the generic toast instead.
                                loadMsgToast(code, result.getString("message"));
                            }
                        }catch (JSONException e){
                            Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                        }

                    }
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        Toast.makeText(XWTFirstLoginVaildPhoneActivity.this, "验证失败！", Toast.LENGTH_SHORT).show();
                    }
                });

    }

}
