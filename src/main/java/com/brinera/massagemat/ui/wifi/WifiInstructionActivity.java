/*
 * Shows the WiFi setup instructions laid out in its layout; the only code wires the toolbar's back
 * arrow to finish.
 */
package com.brinera.massagemat.ui.wifi;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.brinera.massagemat.R;
import com.brinera.massagemat.ui.BaseActivity;

/**
 * WiFi 配网说明: the steps to put a device on WiFi, from the string resources.
 */
public class WifiInstructionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_instruction);

        Toolbar toolbar = (Toolbar) findViewById(R.id.Toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
