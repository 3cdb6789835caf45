/*
 * Holds the single AppsFlyer devKey string, bound through JsonNode key devKey.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigAppsFlyer {

    @JsonNode(key = "devKey")
    public String devKey;

}
