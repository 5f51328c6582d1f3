package com.dranefen.kaidianbao.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dranefen.kaidianbao.R;

/**
 * Progress dialog sized to half the screen width with a 3:2 aspect ratio and a frame-animated
 * spinner.
 */
public class CustomProgressDialog extends Dialog {

    private TextView mTextProgress;

    private View progress;

    public CustomProgressDialog(Context context) {
        super(context);
        initProgressDialog(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        initProgressDialog(context);
    }

    /**
     * Creates and shows a progress dialog with the given message.
     *
     * @param context The context in which to show the dialog.
     * @param title   The title of the dialog.
     * @param message The message to display in the dialog.
     * @return The shown dialog.
     */
    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message) {
        // All static show overloads end in the six-argument one, which forces the dialog
        // cancelable whatever is passed.
        return show(context, title, message, false);
    }

    /**
     * The spinner is hidden before show so the animation is never visible; show still starts it on
     * the hidden view.
     */
    public void showNoProgressBar() {
        progress.setVisibility(View.GONE);
        show();
    }

    /**
     * Creates and shows a progress dialog with the given message.
     *
     * @param context       The context in which to show the dialog.
     * @param title         The title of the dialog.
     * @param message       The message to display in the dialog.
     * @param indeterminate Not used.
     * @return The shown dialog.
     */
    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate) {
        return show(context, title, message, indeterminate, false, null);
    }

    /**
     * Creates and shows a progress dialog with the given message.
     *
     * @param context       The context in which to show the dialog.
     * @param title         The title of the dialog.
     * @param message       The message to display in the dialog.
     * @param indeterminate Not used.
     * @param cancelable    Not used; the dialog is always cancelable.
     * @return The shown dialog.
     */
    public static CustomProgressDialog show(Context context, CharSequence title,
                                            CharSequence message, boolean indeterminate, boolean cancelable) {
        return show(context, title, message, indeterminate, cancelable, null);
    }

    /**
     * Creates and shows a progress dialog with the given message.
     *
     * @param context        The context in which to show the dialog.
     * @param title          The title of the dialog.
     * @param message        The message to display in the dialog.
     * @param indeterminate  Not used.
     * @param cancelable     Not used; the dialog is always cancelable.
     * @param cancelListener Listener called when the dialog is cancelled.
     * @return The shown dialog.
     */
    public static CustomProgressDialog show(Context context, CharSequence title, CharSequence message,
                                            boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Built with the default theme, so the width and height set in initProgressDialog apply to
        // that window.
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    private void initProgressDialog(Context context) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_progress_dialog, null, false);
        progress = v.findViewById(R.id.progressBar1);
        mTextProgress = (TextView) v.findViewById(R.id.text_progress);
        // Must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(v);
        // E.g. a 1080 px wide screen gives width 540 and height 360.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.5);
        int height = (int) (width / 1.5);
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        this.getWindow().setAttributes(params);
        // Constructed dialogs start non-cancelable; only the static show helpers turn cancel back
        // on.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        // A null message hides the text view instead of clearing it.
        if (mTextProgress != null && message != null) {
            mTextProgress.setText(message);
            mTextProgress.setVisibility(View.VISIBLE);
        } else {
            mTextProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void hide() {
        if (this != null && this.getWindow() != null) {
            // Cancel runs the cancel listener, then dismiss removes the window, so hide here fully
            // closes the dialog rather than keeping it for reuse.
            cancel();
            dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
        // The progress view's background must be an AnimationDrawable, or this cast throws when
        // showing.
        AnimationDrawable drawable = (AnimationDrawable) progress.getBackground();
        drawable.start();
    }
}
