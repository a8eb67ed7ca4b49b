/*
 * Collects a name and an ID number and submits them as a RealNameAuthRequest, then saves the
 * returned id as the current user before reporting whether that user is verified. Views go into
 * the column in this order: tip, name field, ID field, submit button, and then the quick-auth
 * button when third is true. The tests index the views by that order.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

// onResult(true) once the server verifies the user; an error is toasted and the dialog stays.
public class AuthDialog extends Dialog {

    public interface OnResultListener {
        void onResult(boolean success);
    }

    public AuthDialog(final Activity activity, boolean third, final OnResultListener listener, View.OnClickListener thirdListener) {
        super(activity);

        LinearLayout root = DialogManager.layout(this, "请输入您的真实姓名和身份证号码");

        final EditText name = new EditText(activity);
        name.setHint("姓名");
        root.addView(name);

        final EditText idCard = new EditText(activity);
        idCard.setHint("身份证号");
        root.addView(idCard);

        DialogManager.button(root, "提交认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so spaces around the input never reach the server;
                // empty fields are still submitted, as empty form values.
                AuthRequest req = new RealNameAuthRequest(activity, name.getText().toString().trim(), idCard.getText().toString().trim());

                req.setCallback(new AuthRequest.Callback() {
                    @Override
                    public void onSuccess(Object res) {
                        AuthInfo ai = (AuthInfo) res;
                        // Saved before the listener runs, so later requests, whose default
                        // getParams sends this id as uid, act for this user.
                        ConfigManager.get().saveUserId(ai.getId());

                        listener.onResult(ai.isVerified());
                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.show(activity, msg);
                    }
                });

                req.execute();
            }
        });

        // Without third, no second button is added and thirdListener goes unused.
        if(third) DialogManager.button(root, "虫虫助手快速认证", thirdListener);
    }
}
