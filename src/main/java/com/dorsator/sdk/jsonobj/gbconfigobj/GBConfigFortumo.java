/*
 * Holds the fortumo section's serviceId and inAppSecret strings.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigFortumo {

    @JsonNode(key = "serviceId")
    public String serviceId;

    @JsonNode(key = "inAppSecret")
    public String inAppSecret;

}
