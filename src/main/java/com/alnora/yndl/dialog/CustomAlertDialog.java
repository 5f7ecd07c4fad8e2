/*
 * Builds a themed Android dialog from one fixed layout and adds setters for a title, a message,
 * custom content and two buttons. The constructor inflates the layout, keeps references to its
 * views, and hides the message and the button row. Each piece then stays hidden until its setter
 * makes it visible. The content-view overrides add views into a container inside that layout
 * instead of replacing it. Button clicks go through a wrapper that runs the caller's listener and
 * then dismisses the dialog, and dismiss acts only while the dialog is showing and its activity is
 * not finishing.
 */
package com.alnora.yndl.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.yndl.R;

public class CustomAlertDialog extends Dialog {

    private ViewGroup mTitleContainer;
    private TextView mTitle;
    private TextView mMessage;
    private Button mNegativeButton;
    private Button mPositiveButton;
    private ViewGroup mOperationButtonContainer;

    private ViewGroup mCustomViewContainer;

    public CustomAlertDialog(Context context) {
        this(context, R.style.custom_dialog_style);
    }

    public CustomAlertDialog(Context context,  int theme) {
        super(context, theme);
        // The title feature has to be requested before init installs the content view, because
        // Android rejects window-feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.dialog_custom_alertdialog_two, null);
        // This calls super directly because this class overrides setContentView to add into
        // mCustomViewContainer, and that field is still null at this point.
        super.setContentView(view);

        ViewGroup dialogMain = (ViewGroup) view.findViewById(R.id.dialog_main);
        mCustomViewContainer = (ViewGroup) view.findViewById(R.id.dialog_custom_view_container);

        mTitleContainer = (ViewGroup) view.findViewById(R.id.dialog_title_container);
        mTitle = (TextView) view.findViewById(R.id.dialog_title);
        mMessage = (TextView) view.findViewById(R.id.dialog_message);

        mOperationButtonContainer = (ViewGroup) view.findViewById(R.id.dialog_operation_button_container);
        mNegativeButton = (Button) view.findViewById(R.id.dialog_negative_button);
        mPositiveButton = (Button) view.findViewById(R.id.dialog_positive_button);

        // Message
        mMessage.setVisibility(View.GONE);

        // BUTTON
        mOperationButtonContainer.setVisibility(View.GONE);
        // Both buttons start hidden. The name and listener setters each show the container and
        // their own button, so a dialog that never calls them has no button row.
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setVisibility(View.GONE);
    }

    /**
     * This hides the negative button and gives the positive button a lone-button background. A
     * later negative name or listener call shows the negative button again but does not restore
     * that background.
     */
    public void setNegativeButtonGone() {
        mNegativeButton.setVisibility(View.GONE);
        mPositiveButton.setBackgroundResource(R.drawable.rounded_corners_pop_right_left);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view is inflated with a null parent, so the layout root's own layout params are not
        // applied. Each call appends after any view already in the container, so repeated calls
        // stack views.
        View view = View.inflate(getContext(), layoutResID, null);
        mCustomViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view) {
        mCustomViewContainer.addView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        mCustomViewContainer.addView(view, params);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title container becomes visible on each call, so setting a title always shows the
        // title row.
        mTitleContainer.setVisibility(View.VISIBLE);
        mTitle.setText(title);
    }

    public void setIcon(int resId) {
        setIcon(getContext().getResources().getDrawable(resId));
    }

    public void setIcon(Drawable drawable) {
        mTitleContainer.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setMessage(CharSequence message) {
        mMessage.setVisibility(View.VISIBLE);
        mMessage.setText(message);
    }

    public void setNegativeName(CharSequence name) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        // A null or empty name falls back to the text_dialog_cancle string. For example,
        // setNegativeName(0) passes null, and the button shows that string.
        mNegativeButton.setText(TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
    }


    public void setNegativeName(int nameId) {
        // An id of 0 is treated as no name, so there is no resource lookup with 0.
        setNegativeName(nameId == 0 ? null : getContext().getString(nameId));
    }

    public void setNegativeClickListener(final View.OnClickListener listener) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setOnClickListener(new OperationButtonClickListener(listener));
    }

    public void setPositiveName(CharSequence name) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mPositiveButton.setVisibility(View.VISIBLE);
        // This uses the same fallback string as the negative button when the name is null or
        // empty.
        mPositiveButton.setText(
                TextUtils.isEmpty(name) ? getContext().getString(R.string.text_dialog_cancle) : name);
    }

    public void setPositiveName(int nameId) {
        setPositiveName(nameId == 0 ? null : getContext().getString(nameId));
    }

    /**
     * The listener may be null, and the wrapper still dismisses the dialog on click.
     */
    public void setPositiveClickListener(final View.OnClickListener listener) {
        mOperationButtonContainer.setVisibility(View.VISIBLE);
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setOnClickListener(new OperationButtonClickListener(listener));
    }

    @Override
    public void dismiss() {
        // If the hosting activity is finishing, this returns without dismissing. The isShowing
        // check below makes repeated dismiss calls do nothing.
        if(getContext() instanceof Activity
                && ((Activity) getContext()).isFinishing()){
            return;
        }
        if(isShowing()){
            super.dismiss();
        }
    }

    /**
     * This is an inner, non-static class, so onClick can call the enclosing dialog's dismiss.
     */
    class OperationButtonClickListener implements View.OnClickListener {

        private View.OnClickListener listener;
        public OperationButtonClickListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onClick(v);
            }
            // Dismiss runs after the caller's listener, so the listener still sees the dialog as
            // showing. If the listener throws, dismiss is not reached.
            dismiss();
        }
    }
}
