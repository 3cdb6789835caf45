/*
 * Holds the tyrantdb section: appId and channel strings plus its own debug flag, separate from
 * GBConfigData.debug.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigTyrantdb {

    @JsonNode(key = "appId")
    public String appId;

    @JsonNode(key = "channel")
    public String channel;

    @JsonNode(key = "debug")
    public boolean debug;

}
