/*
 * Shows a tip with two choices. Going to real-name auth dismisses this dialog before onConfirm, so
 * whatever the listener opens next is not stacked on it. Exit only calls onExit, leaving the
 * dialog up.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

public class AuthTipDialog extends Dialog {

    public interface Listener {
        void onConfirm();

        void onExit();
    }

    public AuthTipDialog(Activity activity, String tip, final Listener listener) {
        super(activity);

        LinearLayout root = DialogManager.layout(this, tip);

        DialogManager.button(root, "前往实名认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });

        DialogManager.button(root, "退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit();
            }
        });
    }
}
