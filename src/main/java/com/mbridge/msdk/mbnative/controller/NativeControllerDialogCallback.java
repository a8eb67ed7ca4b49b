/*
 * Reacts to a dialog shown for one campaign: confirming passes the campaign to the controller's
 * event handler and then to its confirmed step, while cancelling or closing does nothing.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.widget.dialog.DialogListener;

final class NativeControllerDialogCallback implements DialogListener {

    final NativeController controller;
    final CampaignEx campaign;

    NativeControllerDialogCallback(NativeController controller, CampaignEx campaign) {
        this.controller = controller;
        this.campaign = campaign;
    }

    @Override
    public final void onConfirm() {
        // The mode is read when the user confirms rather than when the callback is built, so a
        // mode change while the dialog is open still applies.
        controller.eventHandler.handleCampaign(campaign, controller.mode);

        NativeController.handleCampaignConfirmed(controller, campaign);
    }

    @Override
    public final void onCancel() {

    }

    @Override
    public final void onClose() {

    }
}
