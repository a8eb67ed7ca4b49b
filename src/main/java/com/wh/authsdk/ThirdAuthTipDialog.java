/*
 * Shows the helper-app choice and wires each button straight to the caller's listener; neither
 * click dismisses this dialog.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

public class ThirdAuthTipDialog extends Dialog {

    public ThirdAuthTipDialog(Activity activity, String tip, View.OnClickListener notRealNameListener, View.OnClickListener realNameListener) {
        super(activity);

        LinearLayout root = DialogManager.layout(this, tip);
        DialogManager.button(root, "我未实名，前往认证", notRealNameListener);
        DialogManager.button(root, "我已实名，快速认证", realNameListener);
    }
}
