/*
 * Static helpers that build AppCompat alert dialogs, show them, and return them. Every other
 * public method ends up in createAndShowDialog, which fixes the alert theme and makes the dialog
 * non-cancelable. The confirm variants add the R.string.hint title and a BackKeyExitListener, so
 * pressing back on them finishes the owning activity. showMessageDialog passes no key listener, so
 * back does nothing there.
 */
package com.fendabex.android.invest.ui.common.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fendabex.android.invest.R;
import com.fendabex.android.invest.ui.common.base.activity.BaseActivity;

public class AlertDialogs {

    /**
     * 显示信息对话框
     *
     * @param activity        activity
     * @param title           对话框标题
     * @param msg             对话框内容
     * @param positiveLabel   确定按钮文字
     * @param positiveOnClick 确定点击回调
     */
    public static AlertDialog showMessageDialog(BaseActivity activity, String title, String msg, String positiveLabel,
                                                final DialogInterface.OnClickListener positiveOnClick) {
        // Passes null for the negative button and the key listener. Because the dialog is
        // non-cancelable, back neither closes it nor finishes the activity.
        return createAndShowDialog(activity, title, msg, positiveLabel, positiveOnClick, null, null, null);
    }

    /**
     * 取消或确认对话框
     *
     * @param activity         activity
     * @param msg              对话框内容
     * @param positiveLabel    确定按钮文字
     * @param positiveListener 确定点击回调
     */
    public static AlertDialog showConfirmCancelDialog(BaseActivity activity, String msg, String positiveLabel, final DialogInterface.OnClickListener positiveListener) {
        return createAndShowDialog(activity, activity.getString(R.string.hint), msg, positiveLabel, positiveListener, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cancel button only dismisses the dialog. Back still finishes the
                        // activity through the BackKeyExitListener passed below.
                        dialog.dismiss();
                    }
                }, new BackKeyExitListener(activity));
    }

    /**
     * 确认对话框，同 {@link #showConfirmCancelDialog}
     */
    public static AlertDialog showConfirmDialog(BaseActivity activity, String msg, String positiveLabel, final DialogInterface.OnClickListener positiveListener) {
        return showConfirmCancelDialog(activity, msg, positiveLabel, positiveListener);
    }

    /**
     * 显示自定义提示信息对话框
     *
     * @param activity         activity
     * @param msg              对话框内容
     * @param positiveLabel    确定按钮文字
     * @param positiveListener 确定点击回调
     * @param negativeLabel    取消按钮文字
     * @param negativeListener 取消按钮回调
     */
    public static AlertDialog showCustomButtonDialog(BaseActivity activity, String msg, String positiveLabel, final DialogInterface.OnClickListener positiveListener,
                                                     String negativeLabel, final DialogInterface.OnClickListener negativeListener) {

        return createAndShowDialog(activity, activity.getString(R.string.hint), msg, positiveLabel, positiveListener,
                negativeLabel, negativeListener, new BackKeyExitListener(activity));
    }

    /**
     * 创建并显示对话框
     */
    public static AlertDialog createAndShowDialog(BaseActivity activity, String tile, String msg, String positiveLabel, final DialogInterface.OnClickListener positiveListener, String negativeLabel,
                                                  final DialogInterface.OnClickListener negativeListener, DialogInterface.OnKeyListener keyListener) {
        // setCancelable(false) blocks closing by back or by an outside touch, so the keyListener
        // argument is the only back-key handling. A null keyListener leaves back with no effect.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(tile).setMessage(msg).setPositiveButton(positiveLabel, positiveListener)
                .setNegativeButton(negativeLabel, negativeListener).setCancelable(false).setOnKeyListener(keyListener)
                .create();
        // show() runs before returning, so callers receive an already visible dialog.
        dialog.show();
        return dialog;
    }
}
