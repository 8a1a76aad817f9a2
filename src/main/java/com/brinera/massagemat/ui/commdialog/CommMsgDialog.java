/*
 * A titleless dialog with a message and two buttons whose labels can be set. Any click closes it
 * first. The listener then hears onClickOk for the OK button and onClickCancel for any other
 * click.
 */
package com.brinera.massagemat.ui.commdialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brinera.massagemat.R;

/** A question with an OK and a cancel button; either closes the dialog. */
public class CommMsgDialog extends Dialog implements View.OnClickListener {

    public interface OnCommDialogClickListener {
        void onClickOk();
        void onClickCancel();
    }

    private final TextView mMsg;
    private final Button mOk, mCancel;
    private OnCommDialogClickListener mListener;

    public CommMsgDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comm_msg);
        mMsg = (TextView) findViewById(R.id.comm_msg_text);
        mOk = (Button) findViewById(R.id.comm_msg_ok);
        mCancel = (Button) findViewById(R.id.comm_msg_cancel);
        mOk.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    public void setMsg(String msg) {
        mMsg.setText(msg);
    }

    public void setBtnLabel(String ok, String cancel) {
        mOk.setText(ok);
        mCancel.setText(cancel);
    }

    public void setOnDialogClickListener(OnCommDialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Closed first, so it closes even when no listener is set.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Compared by reference, so any view other than mOk is reported as cancel.
        if (v == mOk) {
            mListener.onClickOk();
        } else {
            mListener.onClickCancel();
        }
    }
}
