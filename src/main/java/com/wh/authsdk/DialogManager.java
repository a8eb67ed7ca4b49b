/*
 * Builds and tracks the SDK's dialogs. layout makes a padded vertical column with the tip as its
 * first child and sets it as the dialog's content, and each button call appends to that column, so
 * child order follows call order. Every show method goes through show, which makes the dialog
 * non-cancelable, records it and remembers its class. findDialog and getSyncDialog look dialogs up
 * per activity.
 */
package com.wh.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the dialogs it shows, and the class of the last one, which AuthSDK restores on resume.
 */
public class DialogManager {

    private static volatile DialogManager mInstance;

    public static DialogManager get() {
        synchronized (DialogManager.class) {
            if(mInstance == null) mInstance = new DialogManager();
        }

        return mInstance;
    }

    private final List<Dialog> mDialogs = new ArrayList<>();

    private Class mCurrentDialogClass;

    static LinearLayout layout(Dialog dlg, String tip) {
        LinearLayout root = new LinearLayout(dlg.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        root.setPadding(48, 48, 48, 48);

        TextView text = new TextView(dlg.getContext());
        text.setText(tip);
        root.addView(text);

        dlg.setContentView(root);

        return root;
    }

    static void button(LinearLayout root, String text, View.OnClickListener listener) {
        Button btn = new Button(root.getContext());
        btn.setText(text);
        btn.setOnClickListener(listener);
        root.addView(btn);
    }

    private void show(Activity activity, Dialog dlg) {
        dlg.setOwnerActivity(activity);
        // Non-cancelable, so back or an outside tap cannot close it; only code, such as a button
        // handler or this manager, dismisses it.
        dlg.setCancelable(false);
        dlg.show();

        // A dialog dismissed by its own button stays in the list until clearDialogs or
        // onActivityDestroyed removes it.
        mDialogs.add(dlg);
        // Overwritten by each show, so it names the latest dialog even after that one is
        // dismissed.
        mCurrentDialogClass = dlg.getClass();
    }

    public void showAuthTipDialog(Activity activity, String tip, AuthTipDialog.Listener listener) {
        show(activity, new AuthTipDialog(activity, tip, listener));
    }

    public void showAdultTimeOverDialog(Activity activity, String tip, AdultTimeOverDialog.OnExitListener listener) {
        show(activity, new AdultTimeOverDialog(activity, tip, listener));
    }

    public void showAuthDialog(Activity activity, boolean third, AuthDialog.OnResultListener listener, View.OnClickListener thirdListener) {
        show(activity, new AuthDialog(activity, third, listener, thirdListener));
    }

    public void showUseThirdTipDialog(Activity activity, String tip, View.OnClickListener notRealNameListener, View.OnClickListener realNameListener) {
        show(activity, new ThirdAuthTipDialog(activity, tip, notRealNameListener, realNameListener));
    }

    public Class getCurrentDialogClass() {
        return mCurrentDialogClass;
    }

    public Dialog findDialog(Context context, Class clz) {
        for(Dialog dlg : mDialogs) {
            // Owner and class must match exactly, and the first match wins, which is the oldest
            // because show appends. A null clz matches nothing, so getSyncDialog gives null after
            // clearDialogs or before any show.
            if(dlg.getOwnerActivity() == context && dlg.getClass() == clz) return dlg;
        }

        return null;
    }

    public Dialog getSyncDialog(Context context) {
        return findDialog(context, mCurrentDialogClass);
    }

    public void clearDialogs() {
        // Unlike onActivityDestroyed, this also forgets the class, so nothing is restored on the
        // next resume.
        for(Dialog dlg : mDialogs) dlg.dismiss();

        mDialogs.clear();
        mCurrentDialogClass = null;
    }

    // Keeps mCurrentDialogClass, so that the next resume restores the dialog.
    public void onActivityDestroyed(Activity activity) {
        // Loops over a copy, because removing from mDialogs while iterating it would throw
        // ConcurrentModificationException.
        for(Dialog dlg : new ArrayList<>(mDialogs)) {
            if(dlg.getOwnerActivity() == activity) {
                dlg.dismiss();
                mDialogs.remove(dlg);
            }
        }
    }
}
