package com.brinera.massagemat.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.brinera.massagemat.R;
import com.brinera.massagemat.global.ActivityManager;

/** Base of the app's activities: registers with ActivityManager and shows toasts. */
public class BaseActivity extends AppCompatActivity {

    /** Message.arg1 for a "9000" answer (client certificate not valid); above the local codes 0..9. */
    public static final int CERTIFICATE_TIMEOUT = 9000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void toastMsg(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void toastMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows the server's message; without one, the text for the answer code. */
    public void loadMsgToast(String code, String msg) {
        if (msg != null && !msg.isEmpty()) {
            toastMsg(msg);
        } else if ("9000".equals(code)) {
            toastMsg(R.string.core_certificate_timeout);
        } else {
            toastMsg(getString(R.string.core_load_fail_code, code));
        }
    }
}
