/*
 * Holds the upay section's four strings: appKey, secret, channelKey and buildDate, with buildDate
 * kept as text rather than as a date type.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigUPay {

    @JsonNode(key = "appKey")
    public String appKey;

    @JsonNode(key = "secret")
    public String secret;

    @JsonNode(key = "channelKey")
    public String channelKey;

    @JsonNode(key = "buildDate")
    public String buildDate;

}
