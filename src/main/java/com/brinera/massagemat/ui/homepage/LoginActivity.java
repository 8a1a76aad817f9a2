/*
 * Login screen that checks the phone and password and posts them to the login service, sending an
 * MD5 hash of the password and a signature. It then stores the returned account data and picks the
 * next screen. The save-password and auto-login toggles are held in fields and also written to
 * CommSpMgr. The last login name and password are kept through AccountKeeper, which refills the
 * form on create and on every resume. A successful reply goes through onSaveData, which marks the
 * user logged in and opens a first-login, password-reset or main screen based on the returned
 * pwd_update_time.
 */
package com.brinera.massagemat.ui.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.api.CommSpMgr;
import com.brinera.massagemat.data.AccoutInfo;
import com.brinera.massagemat.data.AccoutInfoDao;
import com.brinera.massagemat.global.LoginInfo;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.utils.Sign;
import com.brinera.massagemat.utils.StringUtils;
import com.brinera.massagemat.utils.UiUtils;
import com.brinera.massagemat.utils.XWTMD5;
import com.brinera.massagemat.xwt.LoginEntity;
import com.brinera.massagemat.xwt.firstlogin.XWTFirstLoginVaildPhoneActivity;
import com.brinera.massagemat.xwt.firstlogin.XWTLoginPswResetActivity;
import com.brinera.massagemat.xwt.forgetpsd.XWTForgetPsdVaildPhoneActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "LoginActivity";
    /**
     * Request codes checked in onActivityResult; a RESULT_OK for either one closes this screen.
     */
    private static final int REQ_CODE_REGISTER = 1;
    private static final int REQ_CODE_FIND_PWD = 2;

    private EditText mEtMobile, mEtPwd;
    private TextView mTvFindPwd;

    private Button mBtnLogin;
    private ImageView mImgSavePwd, mImgAutoLogin;
    private ImageView mImgEye;


    /**
     * Loaded in onCreate and flipped by the toggle images. At login success, mIsSavePwd decides
     * whether the password is kept.
     */
    private boolean mIsSavePwd;
    private boolean mIsAutoLogin;
    private boolean mIsPwdShow = false;

    /**
     * Set in onStart of a login request, then dismissed and cleared in both result callbacks.
     */
    private Dialog mProgressDialog;

    private AccoutInfoDao mAccoutInfoDao;

    private String mVailPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mAccoutInfoDao = new AccoutInfoDao(this);
        Intent intent = getIntent();
        String shanghuid = intent.getStringExtra("shanghuid");
        // Without a shanghuid extra the toggles come from shared preferences; with one, they come
        // from the stored account whose shanghuid matches. Both stay false if no account matches
        // or the query fails.
        if (shanghuid == null) {
            mIsSavePwd = CommSpMgr.isRememberPwd(this);
            mIsAutoLogin = CommSpMgr.isAutoLogin(this);
        } else {
            try {
                List<AccoutInfo> mAccoutInfoList = mAccoutInfoDao.queryAll();
                for (AccoutInfo temp : mAccoutInfoList) {
                    if (temp.getShanghuid().equals(shanghuid)) {
                        mIsSavePwd = temp.isSavePwd();
                        mIsAutoLogin = temp.isAuto();
                        break;
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        findViews();
        initViews();
        // Marks the user as logged out each time this screen is created, before any automatic
        // login can set it back.
        AccountKeeper.setIsLogin(this, false);
    }

    private void findViews() {
        mEtMobile = (EditText) findViewById(R.id.EditText_Mobile);
        mEtPwd = (EditText) findViewById(R.id.EditText_Login_Pwd);
        mTvFindPwd = (TextView) findViewById(R.id.TextView_Find_Pwd);

        mBtnLogin = (Button) findViewById(R.id.Button_Login);
        mImgSavePwd = (ImageView) findViewById(R.id.ImageView_Save_Pwd);
        mImgAutoLogin = (ImageView) findViewById(R.id.ImageView_Auto_Login);
        mImgEye = (ImageView) findViewById(R.id.ImageView_eye);
    }

    private void initViews() {
        mTvFindPwd.setOnClickListener(this);

        mBtnLogin.setOnClickListener(this);
        mImgSavePwd.setOnClickListener(this);
        mImgAutoLogin.setOnClickListener(this);
        mImgEye.setOnClickListener(this);
        // The images show the field values, but the prefill and auto-login below read CommSpMgr
        // directly, so in the shanghuid path they can disagree with the images.
        mImgSavePwd.setImageResource(mIsSavePwd ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
        mImgAutoLogin.setImageResource(mIsAutoLogin ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);

        String mobile = AccountKeeper.getLastLoginName(this);
        mEtMobile.setText(mobile);

        if (CommSpMgr.isRememberPwd(this)) {
            String pwd = AccountKeeper.getPwd(this);
            mEtPwd.setText(pwd);
            // Auto-login needs remember-password on, auto-login on and a non-empty stored
            // password. The stored value is the plain text, which dataObtain hashes just like
            // typed input.
            if (CommSpMgr.isAutoLogin(this) && !StringUtils.isEmpty(pwd)) {
                dataObtain(mobile, pwd);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.TextView_Find_Pwd) {
            Intent intent = new Intent(LoginActivity.this, XWTForgetPsdVaildPhoneActivity.class);
            startActivity(intent);

        } else if (v.getId() == R.id.Button_Login) {
            doLogin();
        } else if (v.getId() == R.id.ImageView_Save_Pwd) {
            // Each toggle is saved as soon as it is clicked, not only after a successful login.
            mIsSavePwd = !mIsSavePwd;
            mImgSavePwd.setImageResource(mIsSavePwd ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
            CommSpMgr.setRememberPwd(this, mIsSavePwd);
        } else if (v.getId() == R.id.ImageView_Auto_Login) {
            mIsAutoLogin = !mIsAutoLogin;
            mImgAutoLogin.setImageResource(mIsAutoLogin ? R.drawable.selected_selected_icon : R.drawable.selected_default_icon);
            CommSpMgr.setAutoLogin(this, mIsAutoLogin);
        } else if (v.getId() == R.id.ImageView_eye) {
            mIsPwdShow = !mIsPwdShow;
            mImgEye.setImageResource(mIsPwdShow ? R.drawable.eye_select_icon : R.drawable.eye_unselect_icon);
            // Changing the input type moves the cursor, so the next lines put it back at the end
            // of the text.
            mEtPwd.setInputType(mIsPwdShow ? InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD));
            String pwd = mEtPwd.getText().toString();
            mEtPwd.setSelection(pwd != null ? pwd.length() : 0);
        }
}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply for one of the two request codes closes the screen; all other
        // results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_FIND_PWD || requestCode == REQ_CODE_REGISTER) {
            finish();
        }
    }

    private void doLogin() {
        String mobile = mEtMobile.getText().toString();
        String pwd = mEtPwd.getText().toString();

        // The password must be 6 to 16 characters, inclusive: 5 characters shows the condition
        // message, while 16 are sent.
        if (mobile != null && !mobile.isEmpty()) {
            if (pwd.length() >= 6 && pwd.length() <= 16) {
                dataObtain(mobile, pwd);
            } else {
                toastMsg(R.string.pls_input_pwd_condition);
            }
        } else {
            toastMsg(R.string.acc_pls_input_username);
        }
    }

    /**
     * The keys and values lists are parallel, so the signature input pairs phone with the username
     * and pwd with the password, in that order. The sign entry is added after it is computed and
     * is not part of its own input.
     */
    private AjaxParams initParams(String username, String password) {
        AjaxParams params = new AjaxParams();
        params.put("phone", username);
        params.put("pwd", password);

        List<String> keys = new ArrayList<String>();
        List<String> par = new ArrayList<String>();

        keys.add("phone");
        keys.add("pwd");

        par.add(username);
        par.add(password);

        String sign = Sign.getSignByList(keys, par);

        params.put("sign", sign);

        return params;
    }

    private void dataObtain(String username, String password) {
        FinalHttp fh = new FinalHttp();
        // Timeout in milliseconds, so one minute.
        fh.configTimeout(60000);

        String url = "https://pad.vendor.example/api/index/login/loginByphone";
        // Only the hash is sent. The plain password stays captured by the callback so it can be
        // stored on success.
        AjaxParams params = initParams(username, XWTMD5.Md5(password));

        fh.post(url, params, new AjaxCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the progress dialog that both callbacks later dismiss and clear.
                mProgressDialog = UiUtils.buildProgressDialog(LoginActivity.this, null, getString(R.string.logging));
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);

                Log.i(TAG, "onSuccess: ==" + json);

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                try {
                    JSONObject result = new JSONObject(json);
                    // Code 0 saves the name, saves the plain password only when remember-password
                    // is on (otherwise an empty one), then stores the account. Code 2 shows the
                    // message and still stores the account through onSaveData, but leaves the
                    // saved name and password as they were. Any other code only shows the message.
                    if (result.getInt("code") == 0) {
                        AccountKeeper.saveLoginName(LoginActivity.this, username);
                        AccountKeeper.savePwd(LoginActivity.this, mIsSavePwd ? password : "");
                        toastMsg(R.string.acc_login_success);
                        onSaveData(json);
                    } else if (result.getInt("code") == 2) {
                        String msg = result.getString("message");
                        if (msg.isEmpty()) {
                            toastMsg(R.string.acc_login_failure);
                        } else {
                            toastMsg(msg);
                        }
                        onSaveData(json);
                    } else {
                        String msg = result.getString("message");
                        if (msg.isEmpty()) {
                            toastMsg(R.string.acc_login_failure);
                        } else {
                            toastMsg(msg);
                        }
                    }
                } catch (JSONException e) {
                    AccountKeeper.savePwd(LoginActivity.this, "");
                    toastMsg(R.string.acc_login_parser_failure);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                Log.i(TAG, "onFailure: ==errorNo==" + errorNo + " strMsg==" + strMsg);

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                // A network or HTTP failure also clears the saved password, which stops the next
                // automatic login.
                AccountKeeper.savePwd(LoginActivity.this, "");
                toastMsg(R.string.acc_login_failure);
            }

        });

    }

    /**
     * Parses the whole reply into LoginEntity with Gson and copies its data into AccountKeeper
     * before deciding which screen comes next.
     */
    private void onSaveData(String json) {
        Gson gson = new Gson();

        LoginEntity loginEntity = gson.fromJson(json, LoginEntity.class);

        LoginEntity.DataBean entity = loginEntity.getData();




        AccountKeeper.setIsLogin(LoginActivity.this, true);
        AccountKeeper.saveUSER_TYPE(LoginActivity.this, entity.getType());
        AccountKeeper.saveUSER_ID(LoginActivity.this, entity.getId());
        AccountKeeper.saveUSER_NAME(LoginActivity.this, entity.getName());
        AccountKeeper.setShanghuName(LoginActivity.this, entity.getS_number());
        AccountKeeper.saveUSER_LEVEL(LoginActivity.this, entity.getLevel());

        // Appending an empty string turns the withdraw flag into text for storage.
        AccountKeeper.saveWithdrawFlag(LoginActivity.this, entity.getIs_withdraw() + "");
        AccountKeeper.saveToken(LoginActivity.this, entity.getToken());

        // In the branch that follows, pwd_update_time 0 opens the phone-check screen, 2 opens the
        // password reset screen, and any other value opens the main screen. Only that last branch
        // finishes this activity, so the other two leave it underneath in the task.
        Log.i(TAG, "onSaveData: ==" + entity.getPwd_update_time());

        // 是否是第一次登陆
        if (entity.getPwd_update_time() == 0) {
            Intent intent = new Intent(LoginActivity.this, XWTFirstLoginVaildPhoneActivity.class);
            // The user type is read back from the value saved earlier in this method. Type "2"
            // sends the tel field; any other type sends the mobile field.
            if (AccountKeeper.getUSER_TYPE(LoginActivity.this).equals("2")) {
                intent.putExtra("phone", entity.getTel());
            } else {
                intent.putExtra("phone", entity.getMobile());
            }
            startActivity(intent);
        } else if (entity.getPwd_update_time() == 2) {
            Intent intent = new Intent(LoginActivity.this, XWTLoginPswResetActivity.class);
            // This branch passes the phone typed into the form, not one from the reply.
            intent.putExtra("phone", mEtMobile.getText().toString());
            startActivity(intent);
        } else {//进入主页
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Fills LoginInfo from data only when code reads as the text 10000, and view is optional.
     * Otherwise it shows code and msg through loadMsgToast and returns null. msg is read first, so
     * a reply without it throws before the code check.
     */
    private LoginInfo dataJsonParser(String jsonStr) throws JSONException {

        LoginInfo loginInfo = new LoginInfo();
        JSONObject result = new JSONObject(jsonStr);
        loginInfo.setMsg(result.getString("msg"));

        if (result.getString("code").equals("10000")) {

            JSONObject tempObject = result.getJSONObject("data");
            loginInfo.setShanghuname(tempObject.getString("shanghuname"));
            loginInfo.setShanghuid(tempObject.getString("shanghuid"));
            loginInfo.setToken(tempObject.getString("token"));
            loginInfo.setPushswitch(tempObject.getString("pushswitch"));
            loginInfo.setShanghujibie(tempObject.getString("flag"));
            loginInfo.setWithdraw(tempObject.getString("withdraw"));
            if (tempObject.has("view")) {
                loginInfo.setView(tempObject.getString("view"));
            }
            return loginInfo;
        } else {
            loadMsgToast(result.getString("code"), result.getString("msg"));
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refills the form from stored values on every resume. Anything typed before leaving is
        // replaced by the saved name and, when remember-password is on, by the saved password.
        String mobile = AccountKeeper.getLastLoginName(this);
        mEtMobile.setText(mobile);

        if (CommSpMgr.isRememberPwd(this)) {
            String pwd = AccountKeeper.getPwd(this);
            mEtPwd.setText(pwd);
        }

    }

}
