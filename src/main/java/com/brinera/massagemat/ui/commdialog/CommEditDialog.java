/*
 * A titleless dialog with a title line, one EditText, an eye icon and OK and cancel buttons. The
 * caller sets the title and hint, can call setTransformationMethod and setEyeImage, and then shows
 * it. OK trims the text and, if nothing is left, shows the hint as a toast and stays open.
 * Otherwise it closes and hands the trimmed text to the listener. The eye calls setHidden, which
 * keeps mHidden, the EditText's transformation and the icon in step.
 */
package com.brinera.massagemat.ui.commdialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinera.massagemat.R;

/** Asks for one line of text (a password, a MAC address) and hands it to the listener on OK. */
public class CommEditDialog extends Dialog implements View.OnClickListener {

    public interface OnSaveContentListener {
        void onSave(String content);
    }

    private final TextView mTitle;
    private final EditText mEdit;
    private final ImageView mEye;
    /**
     * Starts false, so the text is readable until setTransformationMethod is called.
     */
    private boolean mHidden;
    private OnSaveContentListener mListener;

    public CommEditDialog(Context context) {
        super(context);
        // Must come before setContentView, because the platform rejects requesting a window
        // feature once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comm_edit);
        mTitle = (TextView) findViewById(R.id.comm_edit_title);
        mEdit = (EditText) findViewById(R.id.comm_edit_text);
        mEye = (ImageView) findViewById(R.id.comm_edit_eye);
        mEye.setOnClickListener(this);
        findViewById(R.id.comm_edit_ok).setOnClickListener(this);
        findViewById(R.id.comm_edit_cancel).setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the title goes into the layout's own text view, since the window title bar
        // is removed.
        mTitle.setText(title);
    }

    public void setHint(String hint) {
        mEdit.setHint(hint);
    }

    /** Shows or hides the eye that toggles whether the text is readable. */
    public void setEyeImage(boolean show) {
        mEye.setVisibility(show ? View.VISIBLE : View.GONE);
        // The icon is picked from mHidden, so it matches whether this is called before or after
        // setTransformationMethod.
        mEye.setImageResource(mHidden ? R.drawable.eye_unselect_icon : R.drawable.eye_select_icon);
    }

    /** Shows the text as password dots. */
    public void setTransformationMethod() {
        setHidden(true);
    }

    private void setHidden(boolean hidden) {
        mHidden = hidden;
        mEdit.setTransformationMethod(hidden ? PasswordTransformationMethod.getInstance()
                : HideReturnsTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the switch between dots and plain
        // text.
        mEdit.setSelection(mEdit.getText().length());
        mEye.setImageResource(hidden ? R.drawable.eye_unselect_icon : R.drawable.eye_select_icon);
    }

    public void setOnEditListener(OnSaveContentListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.comm_edit_eye) {
            setHidden(!mHidden);
        } else if (v.getId() == R.id.comm_edit_ok) {
            // Trimmed, so "  ab " is passed on as "ab" and input of only spaces counts as empty.
            String content = mEdit.getText().toString().trim();
            if (content.isEmpty()) {
                Toast.makeText(getContext(), mEdit.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            // Closed before the listener runs, so the listener is free to open another dialog.
            dismiss();
            if (mListener != null) {
                mListener.onSave(content);
            }
        } else {
            // Cancel, or any other view, only closes the dialog; the listener gets nothing.
            dismiss();
        }
    }
}
