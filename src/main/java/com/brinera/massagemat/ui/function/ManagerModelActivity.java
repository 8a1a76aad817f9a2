/*
 * Hosts a device-list fragment in this screen's content container.
 */
package com.brinera.massagemat.ui.function;

import android.os.Bundle;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;
import com.brinera.massagemat.ui.homepage.fragement.DevManagerFragement;

/** 添加从机后显示设备列表: 承载 DevManagerFragement, 它的返回箭头关闭本页 */
public class ManagerModelActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_model);
        // Added only on a fresh start; after recreation the fragment manager restores it itself,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.manager_model_content, new DevManagerFragement()).commit();
    }
}
