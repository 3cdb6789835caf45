/*
 * Holds the wx section's appId; GBConfigData binds this class under key wx.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigWechat {

    @JsonNode(key = "appId")
    public String appId;

}
