/*
 * Top-level config response: status, code and message, plus the nested GBConfigData under key
 * data.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigObj {

    @JsonNode(key = "status")
    public boolean status;

    @JsonNode(key = "code")
    public String code;

    @JsonNode(key = "message")
    public String message;

    @JsonNode(key = "data")
    public GBConfigData data;

}
