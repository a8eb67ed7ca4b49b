/*
 * Stand-in for the ad SDK's native controller: it keeps, in order, what its event handler and its
 * confirmed-campaign handling are handed.
 */
package com.mbridge.msdk.mbnative.controller;

import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;
import java.util.List;

public class NativeController {

    public final List<Object> handled = new ArrayList<>();

    public int mode;

    public final EventHandler eventHandler = new EventHandler();

    public class EventHandler {
        public void handleCampaign(CampaignEx campaign, int mode) {
            handled.add("handleCampaign " + mode);
            handled.add(campaign);
        }
    }

    public static void handleCampaignConfirmed(NativeController controller, CampaignEx campaign) {
        controller.handled.add("handleCampaignConfirmed");
        controller.handled.add(campaign);
    }
}
