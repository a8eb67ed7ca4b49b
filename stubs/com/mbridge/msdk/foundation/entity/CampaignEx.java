/* Stand-in for the ad SDK's campaign. */
package com.mbridge.msdk.foundation.entity;

public class CampaignEx {
}
