/*
 * A titleless notice with a message and two buttons. Every click closes it. Only the OK button is
 * passed on to the listener, and only if one is set.
 */
package com.brinera.massagemat.ui.commdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brinera.massagemat.R;

/** A notice with a "查看" button (reported) and a "关闭" button (just closes). */
public class CommMsgDialog2 extends Dialog implements View.OnClickListener {

    public interface OnCommDialogClickListener {
        void onClickOk();
    }

    private final TextView mMsg;
    private OnCommDialogClickListener mListener;

    public CommMsgDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comm_msg2);
        mMsg = (TextView) findViewById(R.id.comm_msg2_text);
        findViewById(R.id.comm_msg2_ok).setOnClickListener(this);
        findViewById(R.id.comm_msg2_close).setOnClickListener(this);
    }

    public void setMsg(String msg) {
        mMsg.setText(msg);
    }

    public void setOnDialogClickListener(OnCommDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // A click on close, or any click with no listener set, only dismisses the dialog.
        if (v.getId() == R.id.comm_msg2_ok && mListener != null) {
            mListener.onClickOk();
        }
    }
}
