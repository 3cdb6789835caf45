/*
 * Holds the GA section of the config; sessionTimeout is the only int and enableAdCollection the
 * only boolean, while the other fields are strings.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigGA {
    @JsonNode(key = "trackingId")
    public String trackingId;
    @JsonNode(key = "sessionTimeout")
    public int sessionTimeout;
    @JsonNode(key = "screenName")
    public String screenName;
    @JsonNode(key = "campaignData")
    public String campaignData;
    @JsonNode(key = "enableAdCollection")
    public boolean enableAdCollection;
}
