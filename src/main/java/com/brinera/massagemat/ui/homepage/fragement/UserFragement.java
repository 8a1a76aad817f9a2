/*
 * Builds the account page. It shows the stored user name and shows the transaction-history row
 * only when the stored view flag ends with "1". One onClick switch sends each row's click to a
 * screen, a web page or an action. Logout closes the tracked activities, clears the saved password
 * and login flag, then opens the login screen. Clear cache asks in a dialog first and wipes both
 * internal and external cache only on confirm.
 */
package com.brinera.massagemat.ui.homepage.fragement;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.api.AccountKeeper;
import com.brinera.massagemat.global.ActivityManager;
import com.brinera.massagemat.ui.commdialog.CommMsgDialog;
import com.brinera.massagemat.ui.function.ManageRefundActivity;
import com.brinera.massagemat.ui.function.WebViewActivity;
import com.brinera.massagemat.ui.homepage.LoginActivity;
import com.brinera.massagemat.ui.menu.AboutLuxconActivity;
import com.brinera.massagemat.ui.menu.AccountInfoActivity;
import com.brinera.massagemat.ui.wifi.WifiInstructionActivity;
import com.brinera.massagemat.utils.DataCleanManager;
import com.brinera.massagemat.xwt.firstlogin.XWTLoginVaildPhoneActivity;

public class UserFragement extends Fragment implements View.OnClickListener {
    private View mContentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_user, null);

        initView();
        return mContentView;
    }

    private void initView() {
        TextView name = (TextView) mContentView.findViewById(R.id.user_name);
        name.setText(AccountKeeper.getUSER_NAME(getActivity()));
        // endsWith matches the last character, so flags such as "1" and "01" show the row, and
        // every other value hides it.
        if (AccountKeeper.getViewShow(getActivity()).endsWith("1")) {
            mContentView.findViewById(R.id.layout_use_withdraw).setVisibility(View.VISIBLE);
        } else {
            mContentView.findViewById(R.id.layout_use_withdraw).setVisibility(View.GONE);
        }
        mContentView.findViewById(R.id.manager_pwd_text).setOnClickListener(this);
        //退款管理
        mContentView.findViewById(R.id.manager_refund_text).setOnClickListener(this);
        //关于我们
        mContentView.findViewById(R.id.layout_about_us).setOnClickListener(this);
        //清除缓存
        mContentView.findViewById(R.id.layout_clear_cache).setOnClickListener(this);
        //认证
        mContentView.findViewById(R.id.layout_about_approve).setOnClickListener(this);
        //账户管理
        mContentView.findViewById(R.id.layout_use_manager).setOnClickListener(this);
        //退出
        mContentView.findViewById(R.id.Button_logout).setOnClickListener(this);
        //交易历史
        mContentView.findViewById(R.id.layout_use_withdraw).setOnClickListener(this);
    }

    /**
     * Starts the given screen with no extras; the cases that pass data build their own intents.
     */
    private void jumpActivity(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button_logout:
                // Tracked activities are closed first; then the password is blanked and the login
                // flag set to false before the login screen opens, and the host activity is
                // finished explicitly.
                ActivityManager.getInstance().finishAllActivity();
                AccountKeeper.savePwd(getActivity(), "");
                AccountKeeper.setIsLogin(getActivity(), false);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;

            case R.id.layout_about_us:
                jumpActivity(AboutLuxconActivity.class);
                break;

            case R.id.layout_about_approve:
                // The approve row opens the WiFi instruction screen.
                startActivity(new Intent(getActivity(), WifiInstructionActivity.class));
                break;

            case R.id.manager_refund_text:
                jumpActivity(ManageRefundActivity.class);
                break;

            case R.id.layout_use_manager:
                startActivity(new Intent(getActivity(), AccountInfoActivity.class));
                break;

            case R.id.manager_pwd_text:
                //修改密码
                Intent changePwdIntent = new Intent(getActivity(), XWTLoginVaildPhoneActivity.class);
                startActivity(changePwdIntent);
                break;

            // Opens the history page in a web view, with the stored merchant id added to the URL
            // as the shanghuid query parameter.
            case R.id.layout_use_withdraw:
                Intent historyIntent = new Intent(getActivity(), WebViewActivity.class);
                historyIntent.putExtra("url", "http://history.massage-vendor.example/AppHistory/history.html?shanghuid=" + AccountKeeper.getShanghuId(getActivity()));
                startActivity(historyIntent);
                break;

            case R.id.layout_clear_cache:
                // Nothing is cleared until the user confirms; cancel only closes the dialog.
                final CommMsgDialog msgDialog = new CommMsgDialog(getActivity());
                msgDialog.setMsg("是否清除缓存？");
                msgDialog.setBtnLabel("确定", "取消");
                msgDialog.setOnDialogClickListener(new CommMsgDialog.OnCommDialogClickListener() {

                    @Override
                    public void onClickOk() {
                        // Both caches are wiped, then the success toast appears without checking
                        // any result from the clean calls.
                        DataCleanManager.cleanInternalCache(getActivity());
                        DataCleanManager.cleanExternalCache(getActivity());
                        Toast.makeText(getActivity(), R.string.cache_success,
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });
                msgDialog.show();
                break;

        }
    }


}
