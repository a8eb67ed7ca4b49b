/*
 * Expects cancel and close to leave the controller's record empty, and confirm to handle the
 * campaign first in the controller's mode and then as confirmed.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class NativeControllerDialogCallbackTest {

    @Test
    public void confirmHandlesTheCampaignInModeThenAsConfirmed() {
        NativeController controller = new NativeController();
        controller.mode = 2;
        CampaignEx campaign = new CampaignEx();
        NativeControllerDialogCallback callback = new NativeControllerDialogCallback(controller, campaign);

        callback.onCancel();
        callback.onClose();
        callback.onConfirm();

        // The record holds each call's label, including mode 2 set above, followed by the same
        // campaign object.
        assertEquals(Arrays.asList("handleCampaign 2", campaign, "handleCampaignConfirmed", campaign), controller.handled);
    }
}
