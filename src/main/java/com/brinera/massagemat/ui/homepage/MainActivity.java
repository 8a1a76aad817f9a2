/*
 * Switches four fragments from a bottom RadioGroup. Checking a tab finds its index in mTabIds and
 * shows the fragment at the same index in mFragments, so the two arrays must stay in the same
 * order. Each fragment is added on its first show and only hidden or shown after that, so its
 * views and state survive tab changes.
 */
package com.brinera.massagemat.ui.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.homepage.fragement.DevManagerFragement;
import com.brinera.massagemat.ui.homepage.fragement.MainFragement;
import com.brinera.massagemat.ui.homepage.fragement.MessageFragement;
import com.brinera.massagemat.ui.homepage.fragement.UserFragement;

/**
 * 主页: 底部四个标签 首页 / 设备 / 消息 / 我的
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Built together with the activity, so onResume can cast index 1 to DevManagerFragement even
     * before that tab has been shown.
     */
    private final Fragment[] mFragments = new Fragment[]{new MainFragement(), new DevManagerFragement(),
            new MessageFragement(), new UserFragement()};
    private final int[] mTabIds = new int[]{R.id.tab_home, R.id.tab_device, R.id.tab_message, R.id.tab_user};
    private Fragment mCurrent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        // The listener is set before check, so checking home runs onCheckedChanged and shows the
        // first fragment.
        tabs.check(R.id.tab_home);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < mTabIds.length; i++) {
            if (mTabIds[i] == checkedId) {
                showFragment(mFragments[i]);
            }
        }
    }

    /** 首次显示时添加, 其余隐藏 */
    private void showFragment(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent != null) {
            ft.hide(mCurrent);
        }
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(R.id.main_content, fragment);
        }
        // commitNow applies at once, so isAdded is already true on the next tab change and no
        // fragment is added twice.
        ft.commitNow();
        mCurrent = fragment;
    }

    @Override
    protected void onResume() {
        // After the base resume, the device fragment is refreshed on every resume, even while
        // another tab is showing; index 1 must stay that fragment.
        super.onResume();
        ((DevManagerFragement) mFragments[1]).refreshDeviceIfo();
    }
}
