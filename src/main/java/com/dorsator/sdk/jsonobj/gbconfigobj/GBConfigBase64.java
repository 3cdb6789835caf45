/*
 * Response shape with status, code and message, where data is held as a plain string rather than a
 * nested object as in GBConfigObj.
 */
package com.dorsator.sdk.jsonobj.gbconfigobj;

import com.dorsator.sdk.jsonobj.JsonNode;

public class GBConfigBase64 {

    @JsonNode(key = "status")
    public boolean status;

    @JsonNode(key = "code")
    public String code;

    @JsonNode(key = "message")
    public String message;

    @JsonNode(key = "data")
    public String data;


}
