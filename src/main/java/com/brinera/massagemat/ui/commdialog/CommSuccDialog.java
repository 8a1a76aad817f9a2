/*
 * A success notice dialog. The constructor inflates the layout, wires both buttons to onClick and
 * installs the cancel listener, so the content, the close flag and the listener can be set before
 * or after show. A button tap always dismisses the dialog and then reports to the listener, if one
 * is set. A cancel reports nothing to the listener, and outside touches are switched off, so a
 * cancel comes from the back key; it finishes the host only when the flag is set.
 */
package com.brinera.massagemat.ui.commdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brinera.massagemat.R;

/**
 * A success notice with an OK button and a close mark. With setCloseActivity(true), closing it
 * by the back key also closes the activity behind it.
 */
public class CommSuccDialog extends Dialog implements View.OnClickListener {

    /**
     * Both callbacks run after the dialog has already been dismissed.
     */
    public interface OnSetListener {
        void okListener();
        void closeListener();
    }

    private final TextView mContent;
    private OnSetListener mListener;
    private boolean mCloseActivity;

    public CommSuccDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comm_succ);
        setCanceledOnTouchOutside(false);
        mContent = (TextView) findViewById(R.id.comm_succ_text);
        findViewById(R.id.comm_succ_ok).setOnClickListener(this);
        findViewById(R.id.comm_succ_close).setOnClickListener(this);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The context is captured at construction; if it is not an Activity, the flag has
                // no effect.
                if (mCloseActivity && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void setContent(String content) {
        mContent.setText(content);
    }

    public void setCloseActivity(boolean closeActivity) {
        mCloseActivity = closeActivity;
    }

    public void setOnSetListener(OnSetListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // dismiss does not trigger the cancel listener, so a button tap never finishes the
        // activity, whatever the flag.
        dismiss();
        if (mListener == null) {
            return;
        }
        // Any view other than the OK button, here the close mark, goes to closeListener.
        if (v.getId() == R.id.comm_succ_ok) {
            mListener.okListener();
        } else {
            mListener.closeListener();
        }
    }
}
