/*
 * Shows the given tip with one exit button whose click only calls onExit; the dialog itself is not
 * dismissed, so it stays up until the listener or DialogManager closes it.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class AdultTimeOverDialog extends Dialog {

    public interface OnExitListener {
        void onExit();
    }

    public AdultTimeOverDialog(Activity activity, String tip, final OnExitListener listener) {
        super(activity);

        DialogManager.button(DialogManager.layout(this, tip), "退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onExit();
            }
        });
    }
}
