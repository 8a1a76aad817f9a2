/*
 * Shows the app's label and version name on an About screen whose toolbar arrow closes it.
 */
package com.brinera.massagemat.ui.menu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

/**
 * 关于我们: the app's name and version as the PackageManager reports them.
 */
public class AboutLuxconActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The label is the application label from the manifest, loaded through the PackageManager.
        PackageManager pm = getPackageManager();
        ((TextView) findViewById(R.id.text_app_name)).setText(getApplicationInfo().loadLabel(pm));
        // If the lookup throws, only the trace is printed and the version view keeps whatever text
        // the layout set.
        try {
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            ((TextView) findViewById(R.id.text_version)).setText(getString(R.string.about_version, info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
