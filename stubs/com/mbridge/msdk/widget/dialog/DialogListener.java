/* Stand-in for the ad SDK's dialog listener. */
package com.mbridge.msdk.widget.dialog;

public interface DialogListener {
    void onConfirm();

    void onCancel();

    void onClose();
}
